/*
 * Static helpers for app version info, a device-derived id, a password-style check, an ID card
 * check and sizing a ListView to fit all its rows.
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class StringUtil {

	public static String getCurentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getCurentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * nameUUIDFromBytes is deterministic, so the same seven build fields always give the same
	 * UUID, and devices that share all seven get equal ids.
	 */
	public static String getUniquePsuedoID() {
		String dev = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT;
		return UUID.nameUUIDFromBytes(dev.getBytes()).toString();
	}

	public static boolean isContainAll(String str) {
		// Accepts 8 to 20 ASCII letters and digits with at least one of each; for example,
		// "abc12345" passes and "abcdefgh" fails.
		return str != null && str.matches("(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{8,20}");
	}

	public static String IDCardValidate(String id) throws ParseException {
		if (id == null || id.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		if (!id.matches("[0-9]{17}[0-9Xx]")) {
			return "身份证号码除最后一位外，都应为数字，最后一位为数字或X。";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		// Characters 6–13 must form a real yyyyMMdd date. Non-lenient parsing with a ParsePosition
		// returns null for values such as month 13 instead of throwing.
		Date birth = f.parse(id.substring(6, 14), new ParsePosition(0));
		if (birth == null) {
			return "身份证生日无效。";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(birth);
		// Birth years before 1900 and dates after the current time are rejected.
		if (c.get(Calendar.YEAR) < 1900 || birth.after(new Date())) {
			return "身份证生日不在有效范围。";
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		// Weighted sum of the first 17 digits; sum % 11 indexes the check string, and a lower-case
		// x counts as X. For example, a sum of 189 gives 189 % 11 = 2, so the last character must
		// be X.
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
			return "身份证无效，不是合法的身份证号码";
		}
		// Every outcome is a message string, so callers tell valid from invalid by comparing the
		// text.
		return "合法的身份证号";
	}

	public static void setListViewHeight(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for example, 3 rows of 50 px with 1 px
		// dividers give 152.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}

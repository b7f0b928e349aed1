/*
 * Covers entries of the Mine tab: red packets for two accounts, the about screen's version check
 * with its storage permission, notices, help, customer service, feedback and the licence page.
 * open taps an entry, asserts which activity the sent intent names and starts that class with the
 * same intent, so a test can step on from the screen it returns. about additionally grants storage
 * access once the about screen is open.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/** Clicks an entry of the Mine tab and starts the screen it opens, with the intent it sent. */
	static Activity open(Activity from, int id, Class<? extends Activity> c) {
		from.findViewById(id).performClick();
		Intent i = next(from);
		// Asserting the target first makes a wrong entry fail here instead of starting the wrong
		// screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static Activity about() {
		Activity a = open(start(MineActivity.class, null), R.id.mine_about_newjoun_rl, MineAboutJowinActivity.class);
		// Granted after the screen opens but before any tap, so the version check needs no
		// permission request.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return a;
	}

	@Test
	public void redPacketsOfTheUserAreListed() {
		loginAs("13800000001", "tk13800000001a");
		Activity a = open(start(MineActivity.class, null), R.id.mine_red_encelope_rl, MineDiscountActivity.class);
		waitFor(() -> shown(a).contains("(此红包可在定制公交使用)"));
		assertTrue(shown(a), shown(a).contains("10元") && shown(a).contains("有效期：2030-12-31") && shown(a).contains("未使用"));
	}

	@Test
	public void userWithoutRedPacketsIsTold() {
		loginAs("13900000002", "tk13900000002b");
		open(start(MineActivity.class, null), R.id.mine_red_encelope_rl, MineDiscountActivity.class);
		// An account without red packets gets only this toast.
		waitFor(() -> "暂无优惠劵或优惠卡".equals(toast()));
	}

	@Test
	public void updateCheckAsksStorageThenFindsTheAppCurrent() {
		Activity a = open(start(MineActivity.class, null), R.id.mine_about_newjoun_rl, MineAboutJowinActivity.class);
		assertTrue(shown(a).contains("当前版本号:2.0"));
		a.findViewById(R.id.mine_ab_version).performClick();
		// Without the permission the first tap only requests storage access; the second tap, after
		// granting it, performs the check.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		a.findViewById(R.id.mine_ab_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(toast()));
	}

	@Test
	public void olderReleaseIsOfferedTheUpdate() {
		// Version 1 is older than the server release, so the check offers the update.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 1;
		Activity a = about();
		a.findViewById(R.id.mine_ab_version).performClick();
		waitFor(() -> dialog() != null);
		assertEquals("修复已知问题，优化购票流程。", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Read from the application's shadow here, not from the activity's.
		Intent s = shadowOf(app()).getNextStartedService();
		assertEquals("http://api.transport.example:3002/files/app.apk", s.getStringExtra("url"));
	}

	@Test
	public void noticesAndHelpOpen() {
		Activity a = about();
		open(a, R.id.mine_ab_gg, GongGaoActivity.class);
		Activity h = open(a, R.id.mine_ab_help, HelpActivity.class);
		waitFor(() -> shown(h).contains("如何退票？"));
		assertTrue(shown(h).contains("在我的订单中打开订单，点击退票，票款按退票规则退回原支付账户。"));
	}

	@Test
	public void customerServiceShowsAndDialsTheNumber() {
		Activity k = open(about(), R.id.mine_ab_kf, KfServiceActivity.class);
		waitFor(() -> shown(k).contains("400-555-0101"));
		k.findViewById(R.id.kf_phone).performClick();
		Intent dial = next(k);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-555-0101", dial.getDataString());
	}

	@Test
	public void feedbackIsSentAndThanked() {
		loginAs("13800000001", "tk13800000001a");
		Activity a = open(start(MineActivity.class, null), R.id.mine_feedback_rl, MineYjfkActivity.class);
		// Mine passes the logged-in phone to the feedback screen as username.
		assertEquals("13800000001", a.getIntent().getStringExtra("username"));
		((EditText) a.findViewById(R.id.yjfk_content)).setText("希望增加夜班车");
		a.findViewById(R.id.yjfk_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		loginAs("13800000001", "tk13800000001a");
		Activity a = open(start(MineActivity.class, null), R.id.mine_feedback_rl, MineYjfkActivity.class);
		a.findViewById(R.id.yjfk_submit).performClick();
		// The empty check toasts at once, so no wait is needed, and the screen stays open.
		assertEquals("请输入您的意见或建议", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void licencePageLoadsItsUrl() {
		Activity a = open(start(MineActivity.class, null), R.id.yezz, WebViewActivity.class);
		WebView w = a.findViewById(R.id.web_view);
		// The licence entry opens WebViewActivity on a fixed page URL.
		assertEquals("http://api.appvendor.example/html/yyzz.html", shadowOf(w).getLastLoadedUrl());
	}
}

/*
 * Lets the user pick a travel date from a month calendar. onCreate asks the server how many
 * presale days the city in the "cityId" extra allows. showMonths then builds a caption and a
 * seven-column grid for each month, from the current month through the month of the last presale
 * day. monthCells supplies each month's days padded to whole Sunday-first weeks, and addCell turns
 * each into a view; only days from today to the last presale day can be clicked. Dates travel as
 * yyyy-MM-dd strings and are compared as text.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.DateInfo;
import com.example.utils.AnalyJson;
import com.example.utils.DensityUtil;
import com.example.utils.StringUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择乘车日期：今天和预售期内的日期可选，选中后以结果码20和"cxrq"(yyyy-MM-dd)返回
 */
public class CalendarActivity extends FinalActivity {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.calendar_months)
	private LinearLayout months;

	/**
	 * Shared by every date string here; its zero-padded year-month-day order makes
	 * String.compareTo agree with date order, which showMonths and monthCells rely on.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.calendar);
		title.setText("选择日期");
		back.setOnClickListener(v -> finish());
		AjaxParams params = DensityUtil.getParams(this, new HashMap<String, String>());
		params.put("cityID", getIntent().getStringExtra("cityId"));
		new FinalHttp().get(StringUrl.Preselldays + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				int days = 0;
				try {
					// Any failure to read preselldays from the first "Table" row leaves days at 0,
					// so only today is selectable; the failure callback gives the same result.
					days = Integer.parseInt(AnalyJson.getJsonList(t.toString(), "Table").get(0).getString("preselldays"));
				} catch (Exception e) {
				}
				showMonths(days);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showMonths(0);
			}
		});
	}

	/** 从本月到预售期最后一天所在的月，每月一个七列的日期表 */
	private void showMonths(int days) {
		String today = format.format(new Date());
		// If today is the 20th of a 31-day month and days is 30, last is the 19th of the next
		// month.
		String last = format.format(getBeforeAfterDate(today, days));
		Calendar month = Calendar.getInstance();
		// Starting from day 1 lets each loop step move from one month start to the next, which the
		// while test compares against last.
		month.set(Calendar.DAY_OF_MONTH, 1);
		do {
			addCell(months, month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", null);
			List<DateInfo> cells = monthCells(month, today, last);
			LinearLayout row = null;
			// The first seven cells are weekday captions, Sunday first to match monthCells; every
			// seventh cell opens a new row added to months.
			for (int i = 0; i < 7 + cells.size(); i++) {
				if (i % 7 == 0) {
					row = new LinearLayout(this);
					months.addView(row);
				}
				addCell(row, i < 7 ? "日一二三四五六".substring(i, i + 1) : null, i < 7 ? null : cells.get(i - 7));
			}
			// The do-while always shows the current month; a further month is added only while its
			// first day is on or before last, so days 0 gives one month.
			month.add(Calendar.MONTH, 1);
		} while (format.format(month.getTime()).compareTo(last) <= 0);
	}

	private List<DateInfo> monthCells(Calendar month, String today, String last) {
		List<DateInfo> cells = new ArrayList<DateInfo>();
		Calendar c = (Calendar) month.clone();
		// Steps back to the Sunday that starts the week of the 1st: if the 1st is a Wednesday
		// (DAY_OF_WEEK 4), it adds 1 - 4 = -3 days.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		do {
			DateInfo d = new DateInfo();
			d.setYear(c.get(Calendar.YEAR));
			d.setMonth(c.get(Calendar.MONTH) + 1);
			d.setDate(c.get(Calendar.DAY_OF_MONTH));
			d.setDateString(format.format(c.getTime()));
			d.setThisMonth(c.get(Calendar.MONTH) == month.get(Calendar.MONTH));
			d.setThisDay(d.getDateString().equals(today));
			// Selectable only inside this month and between today and last inclusive; padding days
			// from neighbouring months never are.
			d.setWork(d.isThisMonth() && d.getDateString().compareTo(today) >= 0 && d.getDateString().compareTo(last) <= 0);
			cells.add(d);
			// The loop ends only when the last row is full and the date has left the month. For a
			// 31-day month starting on Wednesday, 3 leading days plus 31 days give 34 cells, and
			// one day of the next month brings the total to 35.
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while (cells.size() % 7 != 0 || c.get(Calendar.MONTH) == month.get(Calendar.MONTH));
		return cells;
	}

	/** 一格：标题文字，或一天（本月以外的格子留空，预售期外的日子灰色不可选） */
	private void addCell(LinearLayout parent, String text, final DateInfo d) {
		TextView v = new TextView(this);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 20, 0, 20);
		// Padding days keep a null text and stay empty. Caption cells pass d as null and keep
		// their text.
		if (d != null && d.isThisMonth()) {
			text = d.isThisDay() ? "今天" : String.valueOf(d.getDate());
			v.setTag(d.getDateString());
			v.setTextColor(d.isWork() ? Color.BLACK : Color.LTGRAY);
			if (d.isWork())
				v.setOnClickListener(view -> {
					setResult(20, new Intent().putExtra("cxrq", d.getDateString()));
					finish();
				});
		}
		v.setText(text);
		// Month captions span the full width of months; cells in a week row get width 0 and weight
		// 1 so the seven share the row equally.
		parent.addView(v, new LinearLayout.LayoutParams(parent == months ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
				LinearLayout.LayoutParams.WRAP_CONTENT, parent == months ? 0 : 1));
	}

	/** 给定日期(yyyy-MM-dd)前后days天的日期 */
	public static Date getBeforeAfterDate(String date, int days) {
		Calendar cal = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps the current time, so the result is still now
			// plus days.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}
}

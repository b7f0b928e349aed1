package com.example.newjowinway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;

public class CalendarActivity extends FinalActivity {

	/** 给定日期(yyyy-MM-dd)前后days天的日期 */
	public static Date getBeforeAfterDate(String date, int days) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}
}

/*
 * Holds one line's data. The constructor sets the six fields the list row shows, and line id,
 * state, style, city and school are filled in later through setters. All values are kept as
 * strings, including price and type.
 */
package com.example.model;

/**
 * 一条定制公交/校车线路
 */
public class CustomizedModel {
	/**
	 * May be null; CustomizedAdapter then shows only the time.
	 */
	private String dateTime;
	private String time;// 发车时间
	private String type;// 1 我的发起 2 我的参与
	private String start;
	private String end;
	/**
	 * Stored as text and shown with a yuan sign in front; for example, "12" shows "￥12".
	 */
	private String price;
	private String lineid;
	private String linestate;
	private String dz_style;// dzgj 定制公交 dzxc 定制校车
	private String cityID;
	private String school_id;

	public CustomizedModel(String dateTime, String time, String type,
			String start, String end, String price) {
		this.dateTime = dateTime;
		this.time = time;
		this.type = type;
		this.start = start;
		this.end = end;
		this.price = price;
	}
	public String getDateTime() {
		return dateTime;
	}
	public String getTime() {
		return time;
	}
	public String getType() {
		return type;
	}
	public String getStart() {
		return start;
	}
	public String getEnd() {
		return end;
	}
	public String getPrice() {
		return price;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getLinestate() {
		return linestate;
	}
	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}
	public String getDz_style() {
		return dz_style;
	}
	public void setDz_style(String dz_style) {
		this.dz_style = dz_style;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
}

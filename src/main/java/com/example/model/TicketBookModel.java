/*
 * Serializable record for one run. The constructor sets thirteen values; the departure date,
 * special departure time and child fare are added later through setters and stay null until then.
 * All values are strings, including fares and mileage.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 一个班次：上下车站、票价、车次、发车时间、余票
 */
public class TicketBookModel implements Serializable {
	private String id;
	private String start;// 上车站 skzmc
	private String end;// 下车站 zdzmc
	private String yhpj;// 优惠票价
	/**
	 * The list row shows this full fare, not yhpj.
	 */
	private String qppj;// 全票价
	private String cc;// 车次
	private String start_time;// HH:mm 或 HH:mm(tsfcsj)
	private String sp;// 有票/无票
	/**
	 * skzbm and zdzbm are codes paired with the station names in start and end.
	 */
	private String skzbm;
	private String zdzbm;
	private String lc;// 里程
	private String cx;// 车型
	private String cityID;
	private String fcsjDate;// yyyy-MM-dd
	/**
	 * Filled only through setTsfcsj; start_time may already include it in parentheses.
	 */
	private String tsfcsj;
	private String etpj;// 儿童票价

	public TicketBookModel(String id, String start, String end, String yhpj,
			String qppj, String cc, String start_time, String sp, String skzbm,
			String zdzbm, String lc, String cx, String cityID) {
		this.id = id;
		this.start = start;
		this.end = end;
		this.yhpj = yhpj;
		this.qppj = qppj;
		this.cc = cc;
		this.start_time = start_time;
		this.sp = sp;
		this.skzbm = skzbm;
		this.zdzbm = zdzbm;
		this.lc = lc;
		this.cx = cx;
		this.cityID = cityID;
	}
	public String getId() {
		return id;
	}
	public String getStart() {
		return start;
	}
	public String getEnd() {
		return end;
	}
	public String getYhpj() {
		return yhpj;
	}
	public String getQppj() {
		return qppj;
	}
	public String getCc() {
		return cc;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getSp() {
		return sp;
	}
	public String getSkzbm() {
		return skzbm;
	}
	public String getZdzbm() {
		return zdzbm;
	}
	public String getLc() {
		return lc;
	}
	public String getCx() {
		return cx;
	}
	public String getCityID() {
		return cityID;
	}
	public String getFcsjDate() {
		return fcsjDate;
	}
	public void setFcsjDate(String fcsjDate) {
		this.fcsjDate = fcsjDate;
	}
	public String getTsfcsj() {
		return tsfcsj;
	}
	public void setTsfcsj(String tsfcsj) {
		this.tsfcsj = tsfcsj;
	}
	public String getEtpj() {
		return etpj;
	}
	public void setEtpj(String etpj) {
		this.etpj = etpj;
	}
}

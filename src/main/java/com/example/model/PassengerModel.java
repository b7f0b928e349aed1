/*
 * Serializable so that whole objects travel as Intent extras, such as "passitem" for the edit
 * screen and the "qpr" list returned by the picker. The constructor fields hold the core data;
 * attendant, second contact, class, grade and city come later through setters.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 乘客（或学生）。学生沿用同一构造：s_id、姓名、性别、联系电话1、余额、0、0、联系人1。
 */
public class PassengerModel implements Serializable {
	private String s_id;
	private String passName;
	private String passId;// 证件号（学生为性别）
	private String passPhone;
	private float price;
	/**
	 * AddPassenger maps this to a radio button by array index, so it must be 0 to 3; 0 and 1 both
	 * select the first type.
	 */
	private int type;// 1 成人 2 儿童 3 免票儿童
	private int blingIcon;// 0 不可选 1 可选
	private String passengerIDKey;// PassengerID（学生为联系人1）
	/**
	 * attendID is the accompanying adult's key; AddPassenger sends it back as adultPassengerID
	 * when the form is saved.
	 */
	private String attendID;
	private String attendName;
	private String attendCID;
	private String contactname2;
	private String contacttel2;
	/**
	 * Class and grade are set only for students and fill the s_class and s_grade form fields.
	 */
	private String s_class;
	private String s_grade;
	private String city;

	/**
	 * Student records reuse this constructor, so passId holds sex text, which AddPassenger
	 * compares with "女".
	 */
	public PassengerModel(String s_id, String passName, String passId,
			String passPhone, float price, int type, int blingIcon,
			String passengerIDKey) {
		this.s_id = s_id;
		this.passName = passName;
		this.passId = passId;
		this.passPhone = passPhone;
		this.price = price;
		this.type = type;
		this.blingIcon = blingIcon;
		this.passengerIDKey = passengerIDKey;
	}
	public String getS_id() {
		return s_id;
	}
	public String getPassName() {
		return passName;
	}
	public String getPassId() {
		return passId;
	}
	public String getPassPhone() {
		return passPhone;
	}
	public float getPrice() {
		return price;
	}
	public int getType() {
		return type;
	}
	public int getBlingIcon() {
		return blingIcon;
	}
	public void setBlingIcon(int blingIcon) {
		this.blingIcon = blingIcon;
	}
	public String getPassengerIDKey() {
		return passengerIDKey;
	}
	public String getAttendID() {
		return attendID;
	}
	public void setAttendID(String attendID) {
		this.attendID = attendID;
	}
	public String getAttendName() {
		return attendName;
	}
	public void setAttendName(String attendName) {
		this.attendName = attendName;
	}
	public String getAttendCID() {
		return attendCID;
	}
	public void setAttendCID(String attendCID) {
		this.attendCID = attendCID;
	}
	public String getContactname2() {
		return contactname2;
	}
	public void setContactname2(String contactname2) {
		this.contactname2 = contactname2;
	}
	public String getContacttel2() {
		return contacttel2;
	}
	public void setContacttel2(String contacttel2) {
		this.contacttel2 = contacttel2;
	}
	public String getS_class() {
		return s_class;
	}
	public void setS_class(String s_class) {
		this.s_class = s_class;
	}
	public String getS_grade() {
		return s_grade;
	}
	public void setS_grade(String s_grade) {
		this.s_grade = s_grade;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}

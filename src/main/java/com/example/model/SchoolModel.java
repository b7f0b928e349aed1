/*
 * Serializable school record built once through its constructor. Its coordinates are kept as
 * strings, so using them as numbers needs parsing.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 学校：编号、名称、坐标
 */
public class SchoolModel implements Serializable {
	private String school_id;
	private String school_name;
	private String latitude;
	private String longitude;

	public SchoolModel(String school_id, String school_name, String latitude,
			String longitude) {
		this.school_id = school_id;
		this.school_name = school_name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getSchool_id() {
		return school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}

/*
 * Mutable banner record with a no-arg constructor and a setter for every field, so it can be
 * filled one field at a time.
 */
package com.example.model;

/**
 * 轮播广告：图片、跳转地址、时间、标题
 */
public class VenueDetailPagerModel {
	private String pic;
	/**
	 * url is the link target, kept apart from the image in pic.
	 */
	private String url;
	private String time;
	private String title;

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}

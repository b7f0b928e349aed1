/*
 * Read-only record built through its constructor; the list row reads the amount, validity, flag
 * and service type, all kept as strings.
 */
package com.example.model;

/**
 * 我的红包：金额、使用期限、状态、适用业务
 */
public class MineDiscount {
	private String id;
	private String discount;
	private String usedate;
	/**
	 * Shown as given in the status column.
	 */
	private String fg;
	private String serviceType;

	public MineDiscount(String id, String discount, String usedate, String fg,
			String serviceType) {
		this.id = id;
		this.discount = discount;
		this.usedate = usedate;
		this.fg = fg;
		this.serviceType = serviceType;
	}
	public String getDiscount() {
		return discount;
	}
	public String getUsedate() {
		return usedate;
	}
	public String getFg() {
		return fg;
	}
	public String getServiceType() {
		return serviceType;
	}
}

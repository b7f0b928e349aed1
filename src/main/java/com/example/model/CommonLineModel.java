/*
 * Start and end city pair with value equality, so two lines with the same cities match in sets,
 * maps and list lookups.
 */
package com.example.model;

/**
 * 常用线路：出发城市与到达城市。Gson 写出的键为 start、end。
 */
public class CommonLineModel {
	private String start;
	private String end;

	public CommonLineModel() {
	}
	public CommonLineModel(String start, String end) {
		this.start = start;
		this.end = end;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	@Override
	public int hashCode() {
		// Null-safe: a null city contributes 0, so a model with both cities null hashes to 0,
		// consistent with equals treating null as equal to null.
		return 31 * (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CommonLineModel))
			return false;
		CommonLineModel o = (CommonLineModel) obj;
		return (start == null ? o.start == null : start.equals(o.start))
				&& (end == null ? o.end == null : end.equals(o.end));
	}
}

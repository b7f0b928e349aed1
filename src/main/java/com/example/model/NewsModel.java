/*
 * Serializable holder for one news item: id, time, title, content and type, all strings. equals
 * and hashCode compare id, title, content and type without null errors, but leave out newtime. So
 * two items that differ only in time are equal and hash alike, for example when they are put into
 * a set or checked for duplicates.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 新闻数据封装对象
 * 
 */
public class NewsModel implements Serializable{
	private String nid;//新闻ID
	public String getNewtime() {
		return newtime;
	}
	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}
	private String newtime;//新闻消息时间
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getNewtitle() {
		return newtitle;
	}
	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}
	public String getNewscontent() {
		return newscontent;
	}
	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}
	public String getNews_type() {
		return news_type;
	}
	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}
	private String newtitle;//新闻标题
	private String newscontent;//新闻内容
	private String news_type;//新闻类型
	/**
	 * newtime is not included in this text.
	 */
	@Override
	public String toString() {
		return "NewsModel [nid=" + nid + ", newtitle=" + newtitle
				+ ", newscontent=" + newscontent + ", news_type=" + news_type
				+ "]";
	}
	/**
	 * Each null field adds 0; the fields combined are the same four that equals compares, so equal
	 * objects share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((news_type == null) ? 0 : news_type.hashCode());
		result = prime * result + ((newscontent == null) ? 0 : newscontent.hashCode());
		result = prime * result + ((newtitle == null) ? 0 : newtitle.hashCode());
		result = prime * result + ((nid == null) ? 0 : nid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to a plain NewsModel.
		if (getClass() != obj.getClass())
			return false;
		NewsModel other = (NewsModel) obj;
		// Two nulls count as equal; a null and a non-null value do not.
		if (news_type == null) {
			if (other.news_type != null)
				return false;
		} else if (!news_type.equals(other.news_type))
			return false;
		if (newscontent == null) {
			if (other.newscontent != null)
				return false;
		} else if (!newscontent.equals(other.newscontent))
			return false;
		if (newtitle == null) {
			if (other.newtitle != null)
				return false;
		} else if (!newtitle.equals(other.newtitle))
			return false;
		if (nid == null) {
			if (other.nid != null)
				return false;
		} else if (!nid.equals(other.nid))
			return false;
		return true;
	}
	
}

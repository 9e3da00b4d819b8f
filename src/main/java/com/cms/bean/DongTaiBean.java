package com.cms.bean;

/**
 * One news item (unit news) the home page banner shows, as fastjson reads it.
 */
public class DongTaiBean {
	private int NewsId;
	private String Icon;
	private String Title;
	private String Describe;

	public int getNewsId() {
		return NewsId;
	}

	public void setNewsId(int newsId) {
		this.NewsId = newsId;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		this.Icon = icon;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getDescribe() {
		return Describe;
	}

	public void setDescribe(String describe) {
		this.Describe = describe;
	}

}

/*
 * Holds one announcement's id, title, creation time string and Readed int as plain fields, with a
 * getter and setter for each so a JSON mapper can fill them by property name.
 */
package com.cms.adapter.bean;

/**
 * One announcement of the personal page, as fastjson reads it.
 */
public class AnnouncementItem {
	private int AnnouncementId;
	private String Title;
	private String CreateTime;
	private int Readed;

	public int getAnnouncementId() {
		return AnnouncementId;
	}

	public void setAnnouncementId(int announcementId) {
		this.AnnouncementId = announcementId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public int getReaded() {
		return Readed;
	}

	public void setReaded(int readed) {
		this.Readed = readed;
	}

}

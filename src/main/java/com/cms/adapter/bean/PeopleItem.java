/*
 * Holds a user id, real name, avatar and Sex code as plain fields with getters and setters; it
 * mirrors People except that its name property is spelled RealName.
 */
package com.cms.adapter.bean;

/**
 * One person the related people adapter shows.
 */
public class PeopleItem {
	private int UserId;
	private String RealName;
	private String Avatar;
	private int Sex;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		this.RealName = realName;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		this.Avatar = avatar;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		this.Sex = sex;
	}

}

/*
 * Carries a person's numeric user id, real name, avatar string and Sex code as plain fields with
 * getters and setters; the Sex int is stored as given and never mapped to a label.
 */
package com.cms.adapter.bean;

/**
 * One person of the related people list, as fastjson reads it.
 */
public class People {
	private int UserId;
	private String Realname;
	private String Avatar;
	private int Sex;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}

	public String getRealname() {
		return Realname;
	}

	public void setRealname(String realname) {
		this.Realname = realname;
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

/*
 * Holds one user id and name with plain accessors; it is Serializable with a fixed
 * serialVersionUID, so instances can be written to object streams.
 */
package com.cms.bean;

import java.io.Serializable;

/**
 * One undertaking user of a notice.
 */
public class UndertakeUsersBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int UserId;
	private String UserName;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

}

package com.cms.adapter.bean;

import java.util.List;

/**
 * The data of the home page's user banner: the nearby users (userList), the users with recent
 * activity (user2List), and the type of the list set last ("0" nearby, "1" recent activity).
 */
public class BannerUser {
	private String type;
	private List<UserItem> userList;
	private List<UserItem> user2List;

	public void setType(String type) {
		this.type = type;
	}

	public List<UserItem> getUserList() {
		return userList;
	}

	public void setUserList(List<UserItem> userList) {
		this.userList = userList;
	}

	public List<UserItem> getUser2List() {
		return user2List;
	}

	public void setUser2List(List<UserItem> user2List) {
		this.user2List = user2List;
	}
}

package com.cms.activity.jiaoliuhui.bean;

/**
 * One meeting type offered when an exchange meeting is created.
 */
public class MeetingType {
	private int id;
	private String name;
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}

/*
 * Wraps a list of users, each with an id, a name, a sex code, an avatar, a company and a phone
 * number. There are only getters and setters, with no logic.
 */
package com.cms.activity.zixun.bean;

import java.util.List;

/**
 * The users a teacher may serve (/Ke/GetMyMaybeServerUserJson), as fastjson reads it.
 */
public class ServiceObjectListBean {
	/**
	 * The list stays null until setPageData runs, so callers should check it before iterating.
	 */
	private List<PageData> PageData;

	public List<PageData> getPageData() {
		return PageData;
	}

	public void setPageData(List<PageData> pageData) {
		this.PageData = pageData;
	}

	/**
	 * One user.
	 */
	public static class PageData {
		private int UserId;
		private String RealName;
		/**
		 * Sex is an int code, and its values are not defined here.
		 */
		private int Sex;
		private String Avatar;
		private String Company;
		private String MobilePhone;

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

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			this.Sex = sex;
		}

		public String getAvatar() {
			return Avatar;
		}

		public void setAvatar(String avatar) {
			this.Avatar = avatar;
		}

		public String getCompany() {
			return Company;
		}

		public void setCompany(String company) {
			this.Company = company;
		}

		public String getMobilePhone() {
			return MobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.MobilePhone = mobilePhone;
		}

	}

}

/*
 * Holds one home page message: a few public list-row fields, ten private message fields with plain
 * accessors, and three nested types for the replying user, the theme and the receivers. No method
 * checks, converts or links values, so each getter returns exactly what its setter stored.
 */
package com.cms.bean;

import java.util.List;

/**
 * One message of the home page message list (/SystemMessage/GetSystemMessageJson), as fastjson reads it.
 * itemType, loadingState and loadingText mark the list's loading row.
 */
public class ShouYeXiaoXiBean {
	/**
	 * These three are public and have no getter or setter, unlike the fields below. A new instance
	 * starts with itemType and loadingState at 0 and loadingText null.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;

	private int ModuleId;
	private int DataId;
	/**
	 * DataId and DataIdStr are stored separately, and nothing keeps them in step, so setting one
	 * leaves the other as it was.
	 */
	private String DataIdStr;
	private int NewMsg;
	private String SendTimeStr;
	/**
	 * The field, getter and setter all use the spelling MessageTpye, so a rename must change all
	 * three together to keep the pair matching.
	 */
	private int MessageTpye;
	private String Message;
	/**
	 * ReplyUser and ThemeInfo hold single nested objects and stay null until set, so a caller must
	 * check them before reading their fields.
	 */
	private ReplyUser ReplyUser;
	private ThemeInfo ThemeInfo;
	/**
	 * getToUsers returns the stored list itself, so changes made through it show in this object;
	 * it is null until set.
	 */
	private List<ToUsers> ToUsers;

	public int getModuleId() {
		return ModuleId;
	}

	public void setModuleId(int moduleId) {
		this.ModuleId = moduleId;
	}

	public int getDataId() {
		return DataId;
	}

	public void setDataId(int dataId) {
		this.DataId = dataId;
	}

	public String getDataIdStr() {
		return DataIdStr;
	}

	public void setDataIdStr(String dataIdStr) {
		this.DataIdStr = dataIdStr;
	}

	public int getNewMsg() {
		return NewMsg;
	}

	public void setNewMsg(int newMsg) {
		this.NewMsg = newMsg;
	}

	public String getSendTimeStr() {
		return SendTimeStr;
	}

	public void setSendTimeStr(String sendTimeStr) {
		this.SendTimeStr = sendTimeStr;
	}

	public int getMessageTpye() {
		return MessageTpye;
	}

	public void setMessageTpye(int messageTpye) {
		this.MessageTpye = messageTpye;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public ReplyUser getReplyUser() {
		return ReplyUser;
	}

	public void setReplyUser(ReplyUser replyUser) {
		this.ReplyUser = replyUser;
	}

	public ThemeInfo getThemeInfo() {
		return ThemeInfo;
	}

	public void setThemeInfo(ThemeInfo themeInfo) {
		this.ThemeInfo = themeInfo;
	}

	public List<ToUsers> getToUsers() {
		return ToUsers;
	}

	public void setToUsers(List<ToUsers> toUsers) {
		this.ToUsers = toUsers;
	}

	/**
	 * The user whose reply the message tells of.
	 */
	public static class ReplyUser {
		/**
		 * These four fields repeat the first four of ThemeInfo, but the two classes share no
		 * common type, so each is filled separately.
		 */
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

	/**
	 * The item (theme) the message belongs to.
	 */
	public static class ThemeInfo {
		private int UserId;
		private String RealName;
		private String Avatar;
		private int Sex;
		private String Title;
		/**
		 * Participants is a single String, not a list like the outer ToUsers.
		 */
		private String Participants;
		private int GlobalNo;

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

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			this.Title = title;
		}

		public String getParticipants() {
			return Participants;
		}

		public void setParticipants(String participants) {
			this.Participants = participants;
		}

		public int getGlobalNo() {
			return GlobalNo;
		}

		public void setGlobalNo(int globalNo) {
			this.GlobalNo = globalNo;
		}

	}

	/**
	 * One user the message went to.
	 */
	public static class ToUsers {
		private int UserId;

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			this.UserId = userId;
		}

	}

}

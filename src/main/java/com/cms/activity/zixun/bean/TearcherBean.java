/*
 * Groups a teacher's data into a Grade, a PageData profile, the enterprise's units in CorConfig
 * and the teacher's prices in TeaConfig. Only CorConfig and TeaConfig implement Serializable. They
 * can be put into an Intent or a Bundle on their own, but TearcherBean and PageData cannot. Every
 * member is a plain field with a getter and a setter that store and return values unchanged.
 */
package com.cms.activity.zixun.bean;

import java.io.Serializable;

/**
 * A consulting teacher (/api/ke/GetTeacherInfoJson), as fastjson reads it.
 */
public class TearcherBean {
	/**
	 * Grade is an int that stays 0 until it is set. Its scale is not defined here.
	 */
	private int Grade;
	/**
	 * The three nested objects stay null until set, so callers should check them before reading
	 * their fields.
	 */
	private PageData TeacherInfo;
	private CorConfig Config;
	private TeaConfig TeacherConfig;

	public int getGrade() {
		return Grade;
	}

	public void setGrade(int grade) {
		this.Grade = grade;
	}

	public PageData getTeacherInfo() {
		return TeacherInfo;
	}

	public void setTeacherInfo(PageData teacherInfo) {
		this.TeacherInfo = teacherInfo;
	}

	public CorConfig getConfig() {
		return Config;
	}

	public void setConfig(CorConfig config) {
		this.Config = config;
	}

	public TeaConfig getTeacherConfig() {
		return TeacherConfig;
	}

	public void setTeacherConfig(TeaConfig teacherConfig) {
		this.TeacherConfig = teacherConfig;
	}

	/**
	 * The teacher's profile.
	 */
	public static class PageData {
		/**
		 * This PageData is a different class from ServiceObjectListBean.PageData even though the
		 * simple name is the same. Code that uses both must qualify one of them.
		 */
		private int UserId;
		private String UserName;
		private String RealName;
		private int Sex;
		private String Avatar;
		private String RoleName;
		private String DepartName;
		private String Position;
		private String Field;
		private String Introduction;
		private String VideoUrl;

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

		public String getRoleName() {
			return RoleName;
		}

		public void setRoleName(String roleName) {
			this.RoleName = roleName;
		}

		public String getDepartName() {
			return DepartName;
		}

		public void setDepartName(String departName) {
			this.DepartName = departName;
		}

		public String getPosition() {
			return Position;
		}

		public void setPosition(String position) {
			this.Position = position;
		}

		public String getField() {
			return Field;
		}

		public void setField(String field) {
			this.Field = field;
		}

		public String getIntroduction() {
			return Introduction;
		}

		public void setIntroduction(String introduction) {
			this.Introduction = introduction;
		}

		public String getVideoUrl() {
			return VideoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.VideoUrl = videoUrl;
		}

	}

	/**
	 * The consulting units of the enterprise.
	 */
	public static class CorConfig implements Serializable {
		/**
		 * The fixed id stops Java serialization from deriving one from the class shape, so a
		 * change to this class does not by itself break reading data that was stored earlier.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * These are the same unit counts as CorpConfigDataBean.Config, without its ConfigId,
		 * Spaces, StartTime and EndTime.
		 */
		private int Slots;
		private int Words;
		private int Audios;
		private int Videos;

		public int getSlots() {
			return Slots;
		}

		public void setSlots(int slots) {
			this.Slots = slots;
		}

		public int getWords() {
			return Words;
		}

		public void setWords(int words) {
			this.Words = words;
		}

		public int getAudios() {
			return Audios;
		}

		public void setAudios(int audios) {
			this.Audios = audios;
		}

		public int getVideos() {
			return Videos;
		}

		public void setVideos(int videos) {
			this.Videos = videos;
		}

	}

	/**
	 * The teacher's prices.
	 */
	public static class TeaConfig implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The prices are Integer, not int, so a price that was never set is null, which differs
		 * from 0. Unboxing a null price into an int throws NullPointerException.
		 */
		private Integer SlotMoney;
		private Integer WordMoney;
		private Integer AudioMoney;
		private Integer VideoMoney;
		/**
		 * IsEnable is a primitive, so it reads false until setIsEnable(true) runs.
		 */
		private boolean IsEnable;

		public Integer getSlotMoney() {
			return SlotMoney;
		}

		public void setSlotMoney(Integer slotMoney) {
			this.SlotMoney = slotMoney;
		}

		public Integer getWordMoney() {
			return WordMoney;
		}

		public void setWordMoney(Integer wordMoney) {
			this.WordMoney = wordMoney;
		}

		public Integer getAudioMoney() {
			return AudioMoney;
		}

		public void setAudioMoney(Integer audioMoney) {
			this.AudioMoney = audioMoney;
		}

		public Integer getVideoMoney() {
			return VideoMoney;
		}

		public void setVideoMoney(Integer videoMoney) {
			this.VideoMoney = videoMoney;
		}

		public boolean isEnable() {
			return IsEnable;
		}

		public void setIsEnable(boolean isEnable) {
			this.IsEnable = isEnable;
		}

	}

}

/*
 * Holds a response's code, message and nested Config. Each setter stores its value as given and
 * each getter returns it, with no checks or derived values.
 */
package com.cms.activity.zixun.bean;

/**
 * The consulting settings of the enterprise (/Api/Consult/GetConsultConfigJson), as fastjson reads it.
 */
public class CorpConfigDataBean {
	private int code;
	private String msg;
	/**
	 * The field has the same name as its nested type. Java keeps type names and variable names
	 * apart, so getConfig and setConfig use this field.
	 */
	private Config Config;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Config getConfig() {
		return Config;
	}

	public void setConfig(Config config) {
		this.Config = config;
	}

	/**
	 * The consulting units and hours.
	 */
	public static class Config {
		/**
		 * Every int here stays 0 until its setter runs, so a missing value cannot be told apart
		 * from a real 0.
		 */
		private int ConfigId;
		private int Slots;
		private int Spaces;
		private int Words;
		private int Audios;
		private int Videos;
		/**
		 * No code ties StartTime to EndTime, and either may hold any int.
		 */
		private int StartTime;
		private int EndTime;

		public int getConfigId() {
			return ConfigId;
		}

		public void setConfigId(int configId) {
			this.ConfigId = configId;
		}

		public int getSlots() {
			return Slots;
		}

		public void setSlots(int slots) {
			this.Slots = slots;
		}

		public int getSpaces() {
			return Spaces;
		}

		public void setSpaces(int spaces) {
			this.Spaces = spaces;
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

		public int getStartTime() {
			return StartTime;
		}

		public void setStartTime(int startTime) {
			this.StartTime = startTime;
		}

		public int getEndTime() {
			return EndTime;
		}

		public void setEndTime(int endTime) {
			this.EndTime = endTime;
		}

	}

}

/*
 * Builds the XML text for one media item attached to a task: a "taskmedia" element that is always
 * self-closed and carries only attributes. Ids, type and duration are written when positive. Path,
 * file name, extension and the two timestamps are written when non-null. The client attribute
 * follows the same positive rule but starts at 3.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TaskMediaInfo extends BaseModel {

	public static final String ELEMENT_NAME = "taskmedia";

	// 任务
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_MEDIA_TYPE = "mediatype";
	public static final String ATTRIBUTE_MEDIA_PATH = "mediapath";
	public static final String ATTRIBUTE_TIME_LENGTH = "timelength";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_FILE_NAME = "filename";
	public static final String ATTRIBUTE_FILE_EXT = "fileext";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_CLIENT = "client";

	/**
	 * All numeric fields use 0 as "unset": toXML skips any that are not positive.
	 */
	private int id;
	private int userid;
	private long taskid;
	private int mediatype;
	private String mediapath;
	private int timelength;
	private String createtime;
	private String filename;
	private String fileext;
	private String updatetime;
	/**
	 * Defaults to 3, so client is written on every element unless set to 0 or below.
	 */
	private int client = 3;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskId) {
		this.taskid = taskId;
	}

	public int getMediaType() {
		return mediatype;
	}

	public void setMediaType(int mediaType) {
		this.mediatype = mediaType;
	}

	public String getMediaPath() {
		return mediapath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediapath = mediaPath;
	}

	public int getTimeLength() {
		return timelength;
	}

	public void setTimeLength(int timeLength) {
		this.timelength = timeLength;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreateTime(String createTime) {
		this.createtime = createTime;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String fileName) {
		this.filename = fileName;
	}

	public String getFileExt() {
		return fileext;
	}

	public void setFileExt(String fileExt) {
		this.fileext = fileExt;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (taskid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		if (mediatype > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MEDIA_TYPE, mediatype);
		if (mediapath != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MEDIA_PATH, mediapath);
		if (timelength > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TIME_LENGTH, timelength);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_TIME, createtime);
		if (filename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_NAME, filename);
		if (fileext != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_EXT, fileext);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);

		// Checked last, so client is always the final attribute when present.
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);

		sb.append("/>");

		return sb.toString();
	}

}

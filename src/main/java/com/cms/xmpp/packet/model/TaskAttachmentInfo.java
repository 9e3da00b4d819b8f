/*
 * Holds one file attached to a task and writes it as a self-closing taskatt element. Setters fill
 * the fields, and toXML turns each set field into an attribute through the inherited
 * GenerateSimpleXmlAttribute, in declaration order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One attachment of a task.
 */
public class TaskAttachmentInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The attribute names are lower case while the fields are camel case, so taskId is written as
	 * taskid, fileId as fileid, and so on.
	 */
	public static final String ELEMENT_NAME = "taskatt";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_TASKID = "taskid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_PATH = "path";
	public static final String ATTRIBUTE_FILEID = "fileid";
	public static final String ATTRIBUTE_FILEEXT = "fileext";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int id;
	/**
	 * taskId is a long while id, userId and client are int; all four are written only when above
	 * zero.
	 */
	private long taskId;
	private int userId;
	/**
	 * name, path, fileId, fileExt and createTime are kept as strings and written only when not
	 * null.
	 */
	private String name;
	private String path;
	private String fileId;
	private String fileExt;
	private String createTime;
	private int client;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Builds the opening tag, the attributes, then '/>'. For example, id 0, taskId 88, name set
	 * and client 1 gives a taskatt element with taskid, name and client; the zero id is left out
	 * as if it were unset.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (taskId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASKID, taskId);
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userId);
		if (name != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		if (path != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PATH, path);
		if (fileId != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILEID, fileId);
		if (fileExt != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILEEXT, fileExt);
		if (createTime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createTime);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		sb.append("/>");
		return sb.toString();
	}
}

/*
 * Builds the XML text for a "taskmedias" element that groups task media items. The element carries
 * read, delete, id, task id and client attributes, each written when positive. An empty list
 * self-closes it. Otherwise, each TaskMediaInfo added through addTaskMedia is nested, in insertion
 * order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskMediasInfo extends BaseModel {

	public static final String ELEMENT_NAME = "taskmedias";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int id;
	private long taskid;
	private int isdel;
	private int isread;
	/**
	 * Never null here. getTaskMedias returns this same list, so items added through it also appear
	 * in the output.
	 */
	private List<TaskMediaInfo> medias = new ArrayList<TaskMediaInfo>();
	private int client = 3;

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskId) {
		this.taskid = taskId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<TaskMediaInfo> getTaskMedias() {
		return medias;
	}

	public void addTaskMedia(TaskMediaInfo media) {
		this.medias.add(media);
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
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (taskid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);

		if (this.medias.size() > 0) {
			sb.append(">");

			for (TaskMediaInfo item : this.medias)
				sb.append(item.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else
			sb.append("/>");

		return sb.toString();
	}

}

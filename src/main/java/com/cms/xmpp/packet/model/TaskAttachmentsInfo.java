/*
 * Serializes a task's attachment set into a taskatts XML element: setters fill the flags, ids and
 * list, then toXML writes each positive numeric field as an attribute and nests each attachment's
 * own toXML output in insertion order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskAttachmentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "taskatts";

	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int isread;
	private int isdel;
	private long taskid;
	private int id;
	private List<TaskAttachmentInfo> taskatts = new ArrayList<TaskAttachmentInfo>();
	/**
	 * Defaults to 3, so toXML writes the client attribute unless a caller sets it to zero or
	 * below.
	 */
	private int client = 3;
	
	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskid) {
		this.taskid = taskid;
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the field itself, so adding to or clearing the returned list changes what toXML
	 * emits.
	 */
	public List<TaskAttachmentInfo> getTaskAtts() {

		return taskatts;
	}

	public void addTaskAtt(TaskAttachmentInfo taskatt) {
		this.taskatts.add(taskatt);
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
		// Zero and negative values count as unset and are left out; a new object given only taskid
		// 7 yields just the taskid and client attributes.
		if(isread>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if(isdel>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if(taskid>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		}
		if(id>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if(client>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		
		// With no attachments the element self-closes; otherwise the children go between the open
		// and close tags.
		if (taskatts.size() > 0) {
			sb.append(">");
			for (TaskAttachmentInfo entry : taskatts) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}

}

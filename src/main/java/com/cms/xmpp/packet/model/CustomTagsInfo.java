/*
 * Builds the "tags" element. The read flag, task, request and help-request ids, and client become
 * attributes. Each CustomTagInfo added through addCustomTag is serialized inside, in insertion
 * order. Opening and closing tags are always written separately, so an empty list still gives an
 * open/close pair rather than a self-closing tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义标签
 *
 */
public class CustomTagsInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "tags";
	
	public static final String ATTRIBUTE_TASKID = "taskid";
	public static final String ATTRIBUTE_REQUESTID = "requestid";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_IS_READ = "isread";
	
	public static final String ATTRIBUTE_ASKHELPID = "askhelpid";
	
	private long taskid;
	private long requestid;
	/**
	 * client defaults to 3, so an object with nothing else set serializes with only a client
	 * attribute.
	 */
	private int client = 3;
	private int isread;
	private int askhelpid;
	
	private List<CustomTagInfo> customTags = new ArrayList<CustomTagInfo>();
	
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public long getTaskId() {
		return taskid;
	}
	public void setTaskId(long taskId) {
		this.taskid = taskId;
	}
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestId) {
		this.requestid = requestId;
	}
	/**
	 * Returns the live list, so callers can also add to or clear it directly. There is no setter
	 * that replaces the list.
	 */
	public List<CustomTagInfo> getCustomTags() {
		return customTags;
	}
	/**
	 * No null or duplicate check: adding the same tag twice serializes it twice, and adding null
	 * makes toXML throw when it calls item.toXML().
	 */
	public void addCustomTag(CustomTagInfo customTags) {
		this.customTags.add(customTags);
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	
	public int getAskhelpid() {
		return askhelpid;
	}
	public void setAskhelpid(int askhelpid) {
		this.askhelpid = askhelpid;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Attributes appear in the order isread, taskid, requestid, askhelpid, client. Each is
		// written only when positive, so 0 means not set; taskid and requestid are long while
		// askhelpid is int.
		if(isread > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ,isread);
		}
		if(taskid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASKID,taskid);
		}
		if(requestid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUESTID,requestid);
		}
		if(askhelpid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ASKHELPID, askhelpid);
		}
		if(client > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		sb.append(">");
		if(customTags.size() > 0){
			for(CustomTagInfo item : customTags){
				sb.append(item.toXML());
			}
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
}

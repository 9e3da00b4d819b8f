/*
 * Serializes one custom tag as a "tag" element. id, name and client become attributes. Up to three
 * nested tag objects (task, request and help-request) are then appended as children, each only
 * when non-null. The element always has a separate closing tag, even with no children.
 * CustomTagsInfo concatenates these inside its "tags" element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CustomTagInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "tag";
	
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_TAG_ID = "tagid";
	public static final String ATTRIBUTE_TAG_NAME = "tagname";
	
	public static final String FIELD_TASK_TAG = "tasktag";
	public static final String FIELD_REQUEST_TAG = "requesttag";
	
	//求助对应的标签名
	public static final String FIELD_ASKHELP_TAG = "askhelptag";
	
	private int id;
	private String name;
	/**
	 * client starts at 3, so a new tag emits client 3 unless it is set to 0 or less.
	 */
	private int client = 3;
	private TaskTagInfo tasktag;
	private RequestTagInfo requesttag;
	
	// 求助
	private SeekHelpTagInfo seekHelpTagInfo;
	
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
	public TaskTagInfo getTaskTag() {
		return tasktag;
	}
	public void setTaskTag(TaskTagInfo taskTag) {
		this.tasktag = taskTag;
	}
	public RequestTagInfo getRequestTag() {
		return requesttag;
	}
	public void setRequestTag(RequestTagInfo requestTag) {
		this.requesttag = requestTag;
	}
	
	public SeekHelpTagInfo getSeekHelpTagInfo() {
		return seekHelpTagInfo;
	}
	public void setSeekHelpTagInfo(SeekHelpTagInfo seekHelpTagInfo) {
		this.seekHelpTagInfo = seekHelpTagInfo;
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
		// id is written only when positive, and name only when non-null.
		if(id > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID,id);
		}
		if(name != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME,name);
		}
		if(client > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		sb.append(">");
		// The children are written in a fixed order: task tag, request tag, then help-request tag.
		// If more than one is set, all of them appear side by side.
		if(tasktag != null){
			sb.append(tasktag.toXML());
		}
		if(requesttag != null){
			sb.append(requesttag.toXML());
		}
		if(seekHelpTagInfo != null){
			sb.append(seekHelpTagInfo.toXML());
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
	
}

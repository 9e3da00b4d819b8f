/*
 * Carries the fields of a share between a source and a target and turns the ones that are set into
 * XML attribute text. toXML appends each field through the inherited GenerateSimpleXmlAttribute
 * helper, but writes no element name or angle brackets. Its result is therefore only an attribute
 * list that has to sit inside a tag. Each field has its own "unset" marker, and clone gives a copy
 * through the superclass clone.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerShareInfo extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 3856223304999673112L;

	public static String ELMENT_SOURCE = "source";
	/**
	 * source, target and result use -1 as their unset marker, so 0 is a real value for them and is
	 * written.
	 */
	private int source = -1;

	public static String ELMENT_SOURCEID = "sourceid";
	private int sourceId;

	public static String ELMENT_TARGET = "target";
	private int target = -1;

	public static String ELMENT_TARGETID = "targetid";
	private int targetId;

	public static String ELMENT_CLIENT = "client";
	/**
	 * client starts at 3, so it is written by default; only an explicit 0 drops it.
	 */
	private int client = 3;

	public static String ELMENT_RESULT = "result";
	private int result = -1;

	public static String ELMENT_TITLE = "title";
	private String title;

	public static String ELMENT_CONTENT = "body";
	private String content;

	public static String ELMENT_ATTCHCHAT = "attachchat";
	private String attachChat;
	/**
	 * attchList and userid are never written by toXML; they are only set and read through Java
	 * code.
	 */
	private ArrayList<String> attchList;
	
	public int  userid;

	/**
	 * 转换为XMPP——XML报文格式
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		// For example, source=0 with sourceId=0 writes source but not sourceId, because the two
		// fields use different unset markers.
		if (source != -1) {
			GenerateSimpleXmlAttribute(sb, ELMENT_SOURCE, source);
		}

		if (sourceId != 0) {
			GenerateSimpleXmlAttribute(sb, ELMENT_SOURCEID, sourceId);
		}

		if (target != -1) {
			GenerateSimpleXmlAttribute(sb, ELMENT_TARGET, target);
		}

		if (targetId != 0) {
			GenerateSimpleXmlAttribute(sb, ELMENT_TARGETID, targetId);
		}

		if (client != 0) {
			GenerateSimpleXmlAttribute(sb, ELMENT_CLIENT, client);
		}

		if (result != -1) {
			GenerateSimpleXmlAttribute(sb, ELMENT_RESULT, result);
		}

		if (title != null) {
			GenerateSimpleXmlAttribute(sb, ELMENT_TITLE, title);
		}

		if (content != null) {
			GenerateSimpleXmlAttribute(sb, ELMENT_CONTENT, content);
		}

		if (attachChat != null) {
			GenerateSimpleXmlAttribute(sb, ELMENT_ATTCHCHAT, attachChat);
		}

		return sb.toString();
	}

	/**
	 * If the superclass clone throws CloneNotSupportedException, the stack trace is printed and
	 * null is returned instead of an exception, so callers must check for null.
	 */
	@Override
	public Object clone() {
		InnerShareInfo o = null;
		try {
			o = (InnerShareInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachChat() {
		return attachChat;
	}

	public void setAttachChat(String attachChat) {
		this.attachChat = attachChat;
	}

	/**
	 * @return the attchList
	 */
	public ArrayList<String> getAttchList() {
		return attchList;
	}

	/**
	 * @param attchList
	 *            the attchList to set
	 */
	public void setAttchList(ArrayList<String> attchList) {
		this.attchList = attchList;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}

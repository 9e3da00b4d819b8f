/*
 * Represents a single work item as a self-closing work element with up to four attributes. toXML
 * writes each int field when it is non-zero, negatives included, and the title when it is
 * non-null. A default instance therefore yields a bare work element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class WorkInfo extends BaseModel {

	public static final String ELEMENT_NAME = "work";
	public static final String ATTRIBUTE_MODULEID = "moduleid";
	public static final String ATTRIBUTE_DATAID = "dataid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_ISDESTROY = "isdestroy";

	/**
	 * These are the values for isdestroy and their display texts. Because toXML skips zero, an
	 * item set to UNDESTORY carries no isdestroy attribute, while DESTORY writes it as 1.
	 */
	public static final int DESTORY = 1;
	public static final String DESTORY_TEXT="已经完成。";
	public static final int UNDESTORY = 0;
	public static final String UNDESTORY_TEXT="即将超时,请速去完成";
	
	private int moduleid;
	private int dataid;
	private String title;
	private int isdestroy;
	
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// The test is for non-zero rather than greater than zero, so a negative moduleid is still
		// written.
		if (moduleid != 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MODULEID, moduleid);
		}
		if (dataid != 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DATAID, dataid);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
		}
		if (isdestroy != 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISDESTROY, isdestroy);
		}
		buf.append("/>");
		return buf.toString();
	}

	public int getModuleid() {
		return moduleid;
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}

	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsdestroy() {
		return isdestroy;
	}

	public void setIsdestroy(int isdestroy) {
		this.isdestroy = isdestroy;
	}

}

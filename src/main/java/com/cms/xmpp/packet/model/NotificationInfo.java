/*
 * Models a "notify" XMPP element describing one notification, with all of its data written as
 * attributes of a single self-closing tag. Callers build it with the no-arg constructor or with an
 * id, fill the rest through setters or the public flag fields, then call toXML. Unlike the other
 * numeric fields, typeid is written even when zero, so a freshly built object never produces a
 * bare tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * <code>NotificationInfo</code>
 */
public class NotificationInfo extends BaseModel {

	public static final String ELEMENT_NAME = "notify"; // 消息根
	/**
	 * Despite the ELEMENT_ prefix, toXML uses these two names as attribute names on the notify
	 * tag, not as child elements.
	 */
	public static final String ELEMENT_isfollow = "isfollow"; //是否关注者
	public static final String ELEMENT_isat = "isat"; //是否@模块

	public static final String ATTRIBUTE_ID = "id"; // 添加或者修改的ID
	public static final String ATTRIBUTE_MODULE_ID = "moduleid"; // 模块ID
	public static final String ATTRIBUTE_ROOT_ID = "rootid"; // 子id
	public static final String ATTRIBUTE_DATA_ID = "dataid"; // 数据id
	public static final String ATTRIBUTE_SEND_TIME = "sendtime"; // 消息提醒时间
	public static final String ATTRIBUTE_MESSAGE = "message"; // 备注
	public static final String ATTRIBUTE_TAGID = "tagid"; // 提醒类型
	public static final String ATTRIBUTE_TYPEID = "typeid"; // 类型ID
	public static final String ATTRIBUTE_STATUS = "status";
	public static final String ATTRIBUTE_ISFINE = "isfine"; // 是否精华
	public static final String ATTRIBUTE_isviewed = "isviewed"; // 是否已查看
	public static final String ATTRIBUTE_MODULENAME = "ModuleName";
	private long id;
	private int moduleid;
	private long dataid;
	private String sendtime;
	private int tagid;
	private int typeid;
	private String message;
	private long rootid;
	/**
	 * Public flag fields read directly by toXML; each is written only when greater than zero, so a
	 * value of 0 looks the same as not set.
	 */
	public int isfine;
	public int isviewed;
	public int isfollow;
	public int isat;

	/** 构造函数 */
	public NotificationInfo() {

	}

	/**
	 * Sets only the id and leaves every other field at its default. toXML on new
	 * NotificationInfo(5) writes just the id attribute and typeid as 0.
	 */
	public NotificationInfo(long id) {
		this.id = id;
	}

	/** Getter Method */
	public long getDataid() {
		return dataid;
	}

	public long getId() {
		return id;
	}

	public int getModuleid() {
		return moduleid;
	}

	/** Setter Method */
	public void setDataid(long dataid) {
		this.dataid = dataid;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getRootid() {
		return rootid;
	}

	public void setRootid(long rootid) {
		this.rootid = rootid;
	}

	/**
	 * Attributes follow the fixed order below; longs and ints are checked against zero and Strings
	 * against null before being written.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.id > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, this.id);
		if (this.moduleid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MODULE_ID,
					this.moduleid);
		if (this.dataid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DATA_ID, this.dataid);
		if (sendtime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEND_TIME, sendtime);

		if (tagid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TAGID, tagid);
		// This test uses >= 0, unlike the > 0 used elsewhere, so the default typeid of 0 is always
		// written and only a negative typeid is left out.
		if (typeid >= 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPEID, typeid);
		if (message != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MESSAGE, message);
		if (rootid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ROOT_ID, rootid);
		if (isfine > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISFINE, isfine);
		if (isviewed > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isviewed, isviewed);
		if (isfollow > 0)
			this.GenerateSimpleXmlAttribute(buf, ELEMENT_isfollow, isfollow);
		if (isat > 0)
			this.GenerateSimpleXmlAttribute(buf, ELEMENT_isat, isat);
		// Closes with " />", so the element never has children or text.
		buf.append(" />");
		return buf.toString();
	}
}

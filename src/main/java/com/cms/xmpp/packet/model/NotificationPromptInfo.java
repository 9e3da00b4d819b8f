/*
 * Models a "prompt" XMPP element for a timed reminder. The ids and time are written as attributes
 * and the message text as a child element. Callers fill it through the constructors and setters,
 * then call toXML, which reads the fields at call time.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * <code>NotificationPromptInfo</code>
 */
public class NotificationPromptInfo extends BaseModel {

	public static final String ELEMENT_NAME = "prompt"; // 消息根

	public static final String ATTRIBUTE_ID = "id"; // 添加或者修改的ID
	public static final String ATTRIBUTE_MODULE_ID = "moduleid"; // 模块ID
	public static final String ATTRIBUTE_ROOT_ID = "rootid"; // 子id
	public static final String ATTRIBUTE_DATA_ID = "dataid"; // 数据id
	public static final String ATTRIBUTE_PROMP_TIME = "prompttime"; // 消息提醒时间
	public static final String ATTRIBUTE_MESSAGE = "message"; // 备注

	private long id;
	private int moduleid;
	private long dataid;
	private String prompttime;
	private String message;
	/**
	 * An int here, so setRootid takes an int, and toXML writes it only when greater than zero.
	 */
	private int rootid;

	/** 构造函数 */
	public NotificationPromptInfo() {

	}

	public NotificationPromptInfo(long id) {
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

	public String getPrompttime() {
		return prompttime;
	}

	public void setPrompttime(String prompttime) {
		this.prompttime = prompttime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}

	/**
	 * Always writes an open and end tag pair. The start tag is closed with '>' before the message
	 * child is added, so the child sits inside the element rather than among its attributes. With
	 * only id = 3 and message = "hi" set, the result has an id attribute and one message child.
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
		if (prompttime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PROMP_TIME,
					prompttime);

		if (this.rootid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ROOT_ID, rootid);
		buf.append(">");
		// A null message leaves the element empty between its tags rather than making it
		// self-closing.
		if (message != null)
			this.GenerateSimpleXmlChild(buf, ATTRIBUTE_MESSAGE, message);
		buf.append(String.format("</%s>", ELEMENT_NAME));
		return buf.toString();
	}
}

/*
 * Carries one do-not-disturb period and writes it as a self-closing pushset element. The id is
 * written only above zero and each time string only when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One do-not-disturb period.
 */
public class PushsetDisturbInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "pushset";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_STIME = "stime";
	public static final String ATTRIBUTE_ETIME = "etime";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	private int id;
	/**
	 * Start and end are kept as unparsed strings. Nothing here checks their format or that the end
	 * comes after the start.
	 */
	private String stime;
	private String etime;
	private String createtime;
	private String updatetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Attributes appear in the order id, stime, etime, createtime, updatetime. For example, id 0
	 * with stime and etime set gives just those two attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (stime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STIME, stime);
		if (etime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ETIME, etime);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		sb.append("/>");
		return sb.toString();
	}
}

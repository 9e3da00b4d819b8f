/*
 * Holds one society type and writes it as a self-closing societytype element whose attributes come
 * from the fields that are set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One society type.
 */
public class SocietyTypeInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "societytype";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_TYPENAME = "typename";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_ISDEL = "isdel";

	private int typeid;
	private String typename;
	private String updatetime;
	/**
	 * isdel is an int, so it is written only when above zero; 0 leaves it out, the same as an
	 * unset value.
	 */
	private int isdel;

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * Adds typeid and isdel only when above zero, and typename and updatetime only when not null,
	 * in that order. typeid 5 with typename set gives a societytype element with just those two
	 * attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (typeid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		if (typename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPENAME, typename);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		sb.append("/>");
		return sb.toString();
	}
}

/*
 * Carries one announcement type's id, name, update time and disabled flag, and writes them as one
 * empty announcementtype element. Each attribute still at its default is left out.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One announcement type.
 */
public class AnnouncementTypeInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "announcementtype";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_TYPENAME = "typename";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_DISABLED = "disabled";

	private int typeId;
	private String typeName;
	private String updatetime;
	private boolean disabled;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// The tag is opened without '>' so the attributes fall inside it and "/>" closes it empty.
		// Unlike the query packets, this element carries no namespace.
		sb.append(String.format("<%s", ELEMENT_NAME));
		// An id of 0 or below counts as unset, so a type with id 0 loses its id in the XML.
		if (typeId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeId);
		// A null name or update time is skipped, while an empty string is still passed on as an
		// attribute.
		if (typeName != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPENAME, typeName);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		// The flag is written only when true, so a false flag and a missing one give the same XML.
		if (disabled)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISABLED, disabled);
		sb.append("/>");
		return sb.toString();
	}
}

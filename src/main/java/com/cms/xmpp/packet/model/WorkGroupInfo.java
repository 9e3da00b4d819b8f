/*
 * Holds one group name and writes it as a self-closing group element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One group of a work send list.
 */
public class WorkGroupInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "group";
	public static final String ATTRIBUTE_NAME = "name";

	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * groupName is written under the attribute name; when it is null the result is a bare group
	 * element with no attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (groupName != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, groupName);
		sb.append("/>");
		return sb.toString();
	}
}

/*
 * Wraps a list of LearnTypeInfo entries in a learntypes element with optional isread and maxtime
 * attributes. toXML writes the attributes, then appends each entry's own XML in list order, or
 * self-closes the element when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

//共享学习类型
public class LearnTypesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "learntypes";

	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";

	private int isread;
	private String maxtime;

	/**
	 * Initialised empty so that addType and toXML work without setTypes. toXML calls size() on
	 * this list, so it must not be set to null.
	 */
	private List<LearnTypeInfo> types = new ArrayList<LearnTypeInfo>();

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<LearnTypeInfo> getTypes() {
		return types;
	}

	public void setTypes(List<LearnTypeInfo> types) {
		this.types = types;
	}

	public void addType(LearnTypeInfo type) {
		this.types.add(type);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREAD, isread);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		}
		if (types.size() > 0) {
			sb.append(">");
			for (LearnTypeInfo entry : types) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}

/*
 * Holds an isread flag, a maxtime string and a list of SocietyTypeInfo children, and writes them
 * out as one societytypes XML element. toXML adds an attribute only when its field is set, then
 * appends each child's own toXML output in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区信息
 */
public class SocietyTypesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "societytypes";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";

	private int isread;
	private String maxtime;
	/**
	 * Starts as an empty list so addType can be called right away.
	 */
	private List<SocietyTypeInfo> types = new ArrayList<SocietyTypeInfo>();

	/**
	 * @return the isread
	 */
	public int getIsread() {
		return isread;
	}

	/**
	 * @param isread
	 *            the isread to set
	 */
	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * @return the maxtime
	 */
	public String getMaxtime() {
		return maxtime;
	}

	/**
	 * @param maxtime
	 *            the maxtime to set
	 */
	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	/**
	 * @return the types
	 */
	public List<SocietyTypeInfo> getTypes() {
		return types;
	}

	/**
	 * @param types
	 *            the types to set
	 */
	public void setTypes(List<SocietyTypeInfo> types) {
		this.types = types;
	}

	/**
	 * @param type
	 */
	public void addType(SocietyTypeInfo type) {
		types.add(type);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// Zero and negative values both leave the attribute out.
		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAXTIME, maxtime);
		}
		// With no types the tag self-closes, as in <societytypes/> when isread is 0 and maxtime is
		// null. With types, the children sit inside an open and close tag pair.
		if (types.size() > 0) {
			buf.append(">");
			// 拼接子包
			for (SocietyTypeInfo entry : types) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}

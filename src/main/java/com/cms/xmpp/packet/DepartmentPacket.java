/*
 * Carries department entries in the "mos:iq:depart" namespace, with an optional maxtime attribute.
 * getChildElementXML writes the DepartmentInfo entries as children through their toXML.
 * getDepartments returns the live list that addDepartment fills.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Packet that contains the departments.
 */
public class DepartmentPacket extends IQ {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:depart";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";

	private String maxtime;

	private List<DepartmentInfo> departments = new ArrayList<DepartmentInfo>();

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<DepartmentInfo> getDepartments() {
		return departments;
	}

	public void addDepartment(DepartmentInfo department) {
		departments.add(department);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		if (maxtime != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAX_TIME, maxtime));
		}

		// With no departments the element is self-closed, for example <query
		// xmlns="mos:iq:depart"/> when maxtime is null. Otherwise the children go between an
		// explicit opening and closing tag.
		if (departments.size() > 0) {
			sb.append(">");
			for (DepartmentInfo entry : departments) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}
}

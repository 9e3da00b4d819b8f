/*
 * Models a "plancounts" XMPP element that wraps a list of PlanCountInfo children. Callers add
 * entries with addPlanCount, or through the live list returned by getPlanCounts, and then call
 * toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PlanCountsInfo extends BaseModel {

	/* static variable */
	public static final String ELEMENT_NAME = "plancounts";
	/* child */
	private final List<PlanCountInfo> plancounts;

	/* constructor */
	public PlanCountsInfo() {
		// The list is created once here and the field is final, so it is never null and toXML can
		// call size() on it safely.
		this.plancounts = new ArrayList<PlanCountInfo>();
	}

	/* getter & setter */
	public List<PlanCountInfo> getPlanCounts() {
		return this.plancounts;
	}

	public void addPlanCount(PlanCountInfo plancount) {
		this.plancounts.add(plancount);
	}

	/* override methods */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives a self-closing plancounts tag. Otherwise each entry's own toXML
		// output is appended in list order between an open and end tag.
		if (this.plancounts.size() > 0) {
			buf.append(">");
			for (PlanCountInfo entry : this.plancounts) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}

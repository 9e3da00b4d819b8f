/*
 * Builds a Smack IQ for the mos:iq:plan namespace. Its query element carries optional day, uid,
 * id, isdel, client, issearch and keyword attributes, followed by one child per CalendarPlanInfo
 * rendered by that object's own toXML. Plans are collected through addPlans before
 * getChildElementXML is called.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CalendarPlanInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class CalendarPlanPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:plan";
	public static final String ELEMENT_PLANS_NAME = "plan";

	public static final String ATTRIBUTE_DAY = "day";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_U_id = "uid";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public final static String ATTRIBUTE_CLIENT = "client";
	public final static String ATTRIBUTE_keyword = "keyword";
	public final static String ATTRIBUTE_issearch = "issearch";

	//是搜索请求,0、普通请求  1、搜索请求
	public  int issearch;
	/**
	 * Written escaped when non-null; issearch and keyword are public fields set directly, unlike
	 * the private fields that have accessors.
	 */
	public String keyword;

	private String day;

	private List<CalendarPlanInfo> plans;

	private int userId;

	private long planId;

	private int isDel;

	private int client;

	/**
	 * Returns the live list, so changes made through it show up in the next serialization.
	 */
	public List<CalendarPlanInfo> getPlans() {
		return plans;
	}

	public void addPlans(CalendarPlanInfo planInfo) {
		this.plans.add(planInfo);
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * The list must exist before addPlans is called, and client defaults to 3, so the client
	 * attribute is sent unless it is set to zero or below.
	 */
	public CalendarPlanPacket() {
		this.plans = new ArrayList<CalendarPlanInfo>();
		this.client = 3;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		if (this.day != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_DAY, escapeXml(day)));

		// Numeric attributes are written only when positive; for example, userId 7 and planId 0
		// give uid="7" with no id attribute.
		if (this.userId > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_U_id, userId));

		if (this.planId > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ID, planId));

		if (this.isDel > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_IS_DEL, isDel));

		if (this.client > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_CLIENT, client));
		}

		if (this.issearch>0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearch, issearch));
		}

		if (this.keyword!=null){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_keyword, escapeXml(keyword)));
		}

		// The start tag is always closed with > and paired with an end tag, even when there are no
		// plans.
		sb.append(">");

		if (this.plans.size() > 0) {
			for (CalendarPlanInfo plan : plans) {
				sb.append(plan.toXML());
			}
		}

		sb.append(String.format("</%s>", ELEMENT_NAME));

		return sb.toString();
	}

	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Holds one calendar plan and renders it as a single "plan" XML element through toXML, which is
 * inherited from BaseModel. Callers fill the fields through the setters and then call toXML, which
 * reads them in a fixed order. Numeric fields become attributes only when greater than zero, and
 * string fields only when not null. Subject and description become child elements after the start
 * tag is closed. Nothing is validated or converted on the way, so times, user id lists and
 * attachments go out as whatever strings were set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class CalendarPlanInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "plan";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_U_ID = "uid";
	/**
	 * "uids" carries the userIds string as given, while "uid" carries the single numeric userId.
	 */
	public static final String ATTRIBUTE_U_IDS = "uids";
	public static final String ATTRIBUTE_U_NAME = "uname";
	public static final String ATTRIBUTE_C_U_ID = "c_uid";
	public static final String ATTRIBUTE_S_TIME = "stime";
	public static final String ATTRIBUTE_E_TIME = "etime";
	public static final String ATTRIBUTE_IS_ALL_DAY = "isallday";
	public static final String ATTRIBUTE_LOCATION = "location";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String FIELD_SUBJECT = "subject";
	public static final String FIELD_DESCRIPTION = "description";
	
	public static final String ATTRIBUTE_subordinate="subordinate";
	public static final String ATTRIBUTE_subordinatename="subordinatename";
	public static final String ATTRIBUTE_atts="atts";
	
	/**
	 * Zero counts as "not set" here and in the other int fields, because toXML omits any value
	 * that is not positive.
	 */
	private long planId;
	private int userId;
	private String location;
	private String startTime;
	private String endTime;
	private int isAllDay;
	private String userIds;
	private int createUserId;
	private String subject;
	private String description;
	/**
	 * Starts at 3, so a fresh object still writes client="3"; only setting it to zero or below
	 * drops the attribute.
	 */
	private int client = 3;
	private String subordinate;
	private String atts;
	private String subordinatename;
	private String uname;//发起人
	
	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSubordinatename() {
		return subordinatename;
	}

	public void setSubordinatename(String subordinatename) {
		this.subordinatename = subordinatename;
	}

	public String getAtts() {
		return atts;
	}

	public void setAtts(String atts) {
		this.atts = atts;
	}

	public String getSubordinate() {
		return subordinate;
	}

	public void setSubordinate(String subordinate) {
		this.subordinate = subordinate;
	}


	
	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();
		// The start tag is left open so the attribute helper calls below can add to it before the
		// closing ">" is appended.
		result.append(String.format("<%s", ELEMENT_NAME));
		if (planId > 0) {
			// Example: planId 0, userId 7, client left at 3 and everything else unset gives
			// "<plan" with only the uid and client attributes, then "></plan>".
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_ID, planId);
		}
		if (userId > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_U_ID, userId);
		}
		if (location != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_LOCATION, location);
		}
		if (startTime != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_S_TIME, startTime);
		}
		if (endTime != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_E_TIME, endTime);
		}
		// An all-day value of 0 cannot be told apart from unset, so only positive values reach the
		// output.
		if (isAllDay > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_IS_ALL_DAY, isAllDay);
		}
		if (userIds != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_U_IDS, userIds);
		}
		if (createUserId > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_C_U_ID, createUserId);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_CLIENT, client);
		}	
		if (subordinate != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_subordinate, subordinate);
		}
		if (atts != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_atts, atts);
		}
		// Every attribute must be appended before this line; anything added after it would land in
		// the element body.
		result.append(">");
		// Subject and description go through the child helper rather than the attribute helper, so
		// they appear as nested elements inside the plan element, subject first.
		if (subject != null) {
			GenerateSimpleXmlChild(result, FIELD_SUBJECT, subject);
		}
		if (description != null) {
			GenerateSimpleXmlChild(result, FIELD_DESCRIPTION, description);
		}
		result.append(String.format("</%s>", ELEMENT_NAME));
		return result.toString();
	}

}

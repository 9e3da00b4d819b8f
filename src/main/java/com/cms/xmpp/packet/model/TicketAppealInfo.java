/*
 * Models an `appeal` XML element for a ticket: the ticket and appeal ids, the ticket and appeal
 * state objects, a client code, percents, and the appeal date, content and reply fields. `toXML`
 * writes each field as an attribute when it is set. Ints must be above zero, while the object and
 * string fields only need to be non-null. Whether appeal content is present decides whether the
 * element gets a child and a closing tag or is self-closing.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TicketAppealInfo extends BaseModel {
	public static final String ELEMENT_NAME = "appeal";
	public static final String ATTRIBUTE_TICKET_ID = "ticketid";
	public static final String ATTRIBUTE_APPEAL_ID = "appealid";
	/**
	 * Serves both as an attribute name and as the child element name in `toXML`.
	 */
	public static final String ATTRIBUTE_APPEALDATE_TIME = "date";
	public static final String ATTRIBUTE_APPEAL_CONTENT = "content";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_STATE = "state";
	public static final String ATTRIBUTE_ASTATE = "astate";
	public static final String ATTRIBUTE_PERCENTS = "percents";
	public static final String ATTRIBUTE_REPLYTYPEID = "replytypeid";
	public static final String ATTRIBUTE_REPLY_USERID = "replyuserid";
	private int ticketId;
	/**
	 * State objects rather than strings; `toXML` hands the objects themselves to
	 * `GenerateSimpleXmlAttribute`, so what appears depends on how that helper renders them. For
	 * `TicketAppealState`, `toString` gives its lowercase value.
	 */
	private TicketState ticketState;
	private TicketAppealState appealState;
	private int appealId;
	/**
	 * Defaults to 3, so `client` is written unless a caller sets it to 0 or less.
	 */
	private int client = 3;
	private String percents;
	private String appealdatetime;// 申诉时间
	private String appealcontent;// 申诉内容
	private String replyuserid;// 申诉回复人员id
	private String replytypeid; // 申诉回复人员类型id

	public int getTicketId() {
		return ticketId;
	}

	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}

	public TicketState getTicketState() {
		return ticketState;
	}

	public void setTicketState(TicketState ticketState) {
		this.ticketState = ticketState;
	}

	public TicketAppealState getAppealState() {
		return appealState;
	}

	public void setAppealState(TicketAppealState appealState) {
		this.appealState = appealState;
	}

	public int getAppealId() {
		return appealId;
	}

	public void setAppealId(int appealId) {
		this.appealId = appealId;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Same pattern as the other models: open the tag, append the attributes that are set in a
	 * fixed order, then finish as either a parent or a self-closing element.
	 */
	@Override
	public String toXML() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (ticketId > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TICKET_ID,
					ticketId);
		}
		if (ticketState != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_STATE,
					ticketState);
		}
		if (appealState != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ASTATE,
					appealState);
		}
		if (appealId > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_APPEAL_ID,
					appealId);
		}
		// Unlike `TasksInfo`, these string checks do not trim, so an empty or whitespace-only
		// string is still written as an attribute.
		if (appealdatetime != null) {
			GenerateSimpleXmlAttribute(stringBuilder,
					ATTRIBUTE_APPEALDATE_TIME, appealdatetime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_CLIENT, client);
		}
		if (percents != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_PERCENTS,
					percents);
		}
		if (appealcontent != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_APPEAL_CONTENT,
					appealcontent);
		}
		// 申诉回复人员id
		if (replyuserid != null) {
			GenerateSimpleXmlAttribute(stringBuilder,
					ATTRIBUTE_REPLY_USERID, replyuserid);
		}
		// 申诉回复人员类型id
		if (replytypeid != null) {
			GenerateSimpleXmlAttribute(stringBuilder,
					ATTRIBUTE_REPLYTYPEID, replytypeid);
		}

		// `appealcontent` alone picks the element form. When non-null, the element is closed with
		// an explicit end tag around a content child built by the inherited
		// `GenerateSimpleXmlChild`; when null, the element ends with `/>` and has no children.
		if (appealcontent != null) {
			stringBuilder.append(">");
			// 申诉内容
			GenerateSimpleXmlChild(stringBuilder, ATTRIBUTE_APPEAL_CONTENT,
					appealcontent);
			stringBuilder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			stringBuilder.append("/>");
		}
		return stringBuilder.toString();
	}

	public String getPercents() {
		return percents;
	}

	public void setPercents(String percents) {
		this.percents = percents;
	}

	public String getAppealdatetime() {
		return appealdatetime;
	}

	public void setAppealdatetime(String appealdatetime) {
		this.appealdatetime = appealdatetime;
	}

	public String getAppealcontent() {
		return appealcontent;
	}

	public void setAppealcontent(String appealcontent) {
		this.appealcontent = appealcontent;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplytypeid() {
		return replytypeid;
	}

	public void setReplytypeid(String replytypeid) {
		this.replytypeid = replytypeid;
	}

}

/*
 * Carries one ticket and writes it as a self-closing "ticket" element, with one attribute for each
 * field that is set. Type, state, appeal and penalty are held as typed objects, among them
 * TicketType and TicketState from this package, and are passed to the serializer as objects. The
 * other fields are plain numbers and strings filled through setters. Several attribute names
 * differ from field names, such as cdate for createDate, type for ticketType and penalty for
 * penaltyType.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TicketInfo extends BaseModel {
	public static final String ELEMENT_NAME = "ticket";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_TICKET_NO = "ticketno";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_CDATE = "cdate";
	public static final String ATTRIBUTE_REASON = "reason";
	public static final String ATTRIBUTE_PVALUE = "pvalue";
	public static final String ATTRIBUTE_PENALTY = "penalty";
	public static final String ATTRIBUTE_STATE = "state";
	public static final String ATTRIBUTE_APPEAL = "appeal";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_EXECREASON = "execreason";
	public static final String ATTRIBUTE_ISOVER = "isover";
	public static final String ATTRIBUTE_FROM_ID = "fromid";
	public static final String ATTRIBUTE_EXCECPERCENT = "execpercent";

	/**
	 * Only a positive id is serialized, so 0 acts as the unset value.
	 */
	private int id;
	private String ticketno;
	private TicketType ticketType;
	private String createDate;
	private String reason;
	/**
	 * Written only when strictly above 0.0. Zero, negative values and NaN are left out, because
	 * every comparison with NaN is false.
	 */
	private double pvalue;
	private PenaltyType penaltyType;
	private TicketState state;
	private TicketAppealState appeal;
	private int userid;
	private String updatetime;
	private String execreason;
	/**
	 * Written as isover only when positive, so an explicit 0 and the unset default look the same
	 * in the XML.
	 */
	private int isover;
	private int fromId;
	/**
	 * Sent under the attribute execpercent, whose constant is spelled ATTRIBUTE_EXCECPERCENT.
	 */
	private int execpercent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The accessors are camel-cased (getTicketNo, getUserId, getUpdateTime, getExecReason), while
	 * the fields behind them are all lower case.
	 */
	public String getTicketNo() {
		return ticketno;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketno = ticketNo;
	}

	public TicketType getTicketType() {
		return ticketType;
	}

	public void setTicketType(TicketType ticketType) {
		this.ticketType = ticketType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public double getPvalue() {
		return pvalue;
	}

	public void setPvalue(double pvalue) {
		this.pvalue = pvalue;
	}

	public PenaltyType getPenaltyType() {
		return penaltyType;
	}

	public void setPenaltyType(PenaltyType penaltyType) {
		this.penaltyType = penaltyType;
	}

	public TicketState getState() {
		return state;
	}

	public void setState(TicketState state) {
		this.state = state;
	}

	public TicketAppealState getAppeal() {
		return appeal;
	}

	public void setAppeal(TicketAppealState appeal) {
		this.appeal = appeal;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public String getExecReason() {
		return execreason;
	}

	public void setExecReason(String execReason) {
		this.execreason = execReason;
	}

	public int getIsover() {
		return isover;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getExecpercent() {
		return execpercent;
	}

	public void setExecpercent(int execpercent) {
		this.execpercent = execpercent;
	}
	
	/**
	 * Emits attributes in declaration order and skips null objects and non-positive numbers. An
	 * object with nothing set yields "<ticket/>". Typed fields are passed as objects, so the
	 * inherited helper decides their text form.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.id > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, this.id);
		}
		if (this.ticketno != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TICKET_NO, this.ticketno);
		}
		if (this.ticketType != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPE, this.ticketType);
		}
		if (this.createDate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CDATE, this.createDate);
		}
		if (this.reason != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REASON, this.reason);
		}
		if (this.pvalue > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PVALUE, this.pvalue);
		}
		if (this.penaltyType != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PENALTY, this.penaltyType);
		}
		if (this.state != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATE, this.state);
		}
		if (this.appeal != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_APPEAL, this.appeal);
		}
		if (this.userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, this.userid);
		}
		if (this.updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, this.updatetime);
		}
		if (this.execreason != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXECREASON, this.execreason);
		}
		if(isover>0){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISOVER,this.isover);
		}
		if (this.fromId > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FROM_ID, this.fromId);
		}
		if (this.execpercent > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXCECPERCENT, this.execpercent);
		}
		buf.append("/>");
		return buf.toString();
	}
}

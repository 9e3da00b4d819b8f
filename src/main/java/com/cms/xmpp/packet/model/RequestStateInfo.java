/*
 * Carries a state change for one request and renders it as a requeststate XML element. Request id,
 * state, client and the three string values become attributes when set. Content, an optional
 * nested RequestReplyInfo and a list of RequestUserInfo contacts become children, written in that
 * order. Callers set values, add users with addRequestUser, then call toXML, which reflects the
 * values at call time.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 请示的状态信息对象
 */
public class RequestStateInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requeststate";

	public static final String FIELD_CONTENT = "content";

	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_STATE = "state";
	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String AttRIBUTE_ATT_IDS="attachmentids";

	public static final String ATTRIBUTE_FINISHDATE = "finishdate";
	public static final String ATTRIBUTE_REPLYDATE = "replydate";
	private long requestid;
	private int state;
	private String content;
	/**
	 * Starts empty and is only appended to; getRequestUsers hands out this same list.
	 */
	private List<RequestUserInfo> requestusers = new ArrayList<RequestUserInfo>();
	private RequestReplyInfo reply;

	private String attachmentids;

	private String finishdate;

	private String replydate;

	/**
	 * Defaults to 3, so the client attribute appears unless it is set to zero or below.
	 */
	private int client = 3;

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the requestusers
	 */
	public List<RequestUserInfo> getRequestUsers() {
		return requestusers;
	}

	/**
	 * @param requestuser
	 */
	public void addRequestUser(RequestUserInfo requestuser) {
		this.requestusers.add(requestuser);
	}

	/**
	 * @return the reply
	 */
	public RequestReplyInfo getReply() {
		return reply;
	}

	/**
	 * @param reply
	 *            the reply to set
	 */
	public void setReply(RequestReplyInfo reply) {
		this.reply = reply;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getReplydate() {
		return replydate;
	}

	public void setReplydate(String replydate) {
		this.replydate = replydate;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		// Only codes above zero are written, so a state of 0, the code of RequestState.New, leaves
		// out the state attribute entirely.
		if (state > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);

		if (attachmentids != null)
			GenerateSimpleXmlAttribute(sb, AttRIBUTE_ATT_IDS, attachmentids);

		if (finishdate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FINISHDATE, finishdate);

		if (replydate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLYDATE, replydate);

		// Any one of content, a user or a reply opens a body; with none of them the element ends
		// with />.
		if (this.content != null || this.requestusers.size() > 0// 联系人数量大于0
				|| this.reply != null) {// 有回复信息
			sb.append(">");
			if (this.content != null) {
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT, this.convertXMLKeyword(this.content), FIELD_CONTENT));
			}
			if (this.reply != null) {
				// The reply is written before the users even though the condition lists users
				// first, so the child order is content, reply, users.
				sb.append(this.reply.toXML());
			}
			if (this.requestusers.size() > 0) {
				for (RequestUserInfo entry : this.requestusers) {
					sb.append(entry.toXML());
				}
			}

			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}

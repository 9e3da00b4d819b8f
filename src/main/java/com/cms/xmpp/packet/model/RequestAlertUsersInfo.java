/*
 * Builds the XML for a request-alert-users packet. Setters fill flag, id, date and text fields,
 * and toXML turns the ones that are set into attributes of one element. The element body combines
 * the content text, an optional nested reply and a list of alert users, and the reply and each
 * alert user render themselves through their own toXML. Fields only need to be filled before toXML
 * is called; there is no other call order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RequestAlertUsersInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestalertusers";

	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";

	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_IDS = "ids";
	
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";
	public static final String ATTRIBUTE_OLDREPLYDATE = "oldreplydate";
	
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String FIELD_CONTENT = "content";
	public int getIsRead() {
		return isread;
	}
	public void setIsRead(int isread) {
		this.isread = isread;
	}
	private int isread;

	public int getIsAdd() {
		return isadd;
	}
	public void setIsAdd(int isadd) {
		this.isadd = isadd;
	}
	private int isadd;
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	private int isdel;
	
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	private long requestid;
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	private int userid;
	
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	private String ids;
	
	public String getReplyDate() {
		return replydate;
	}
	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}
	private String replydate;
	

	public String getContent() {
		return content;
	}
	public void setContent(String _content) {
		this.content = _content;
	}
	private String content;
	
	private RequestReplyInfo reply;
	
	public RequestReplyInfo getReply() {
		return reply;
	}
	public void setReply(RequestReplyInfo _reply) {
		this.reply = _reply;

	}

	/**
	 * Starts empty and is never cleared. getAlertUsers returns this same list, so entries added
	 * through it also appear in the output.
	 */
	private List<RequestAlertUserInfo> alertusers = new ArrayList<RequestAlertUserInfo>();
	
	public List<RequestAlertUserInfo> getAlertUsers() {
		return alertusers;
	}
	public void addAlertUser(RequestAlertUserInfo alertuser) {
		alertusers.add(alertuser);
	}
	
	/**
	 * Defaults to 3, so the client attribute is written unless a caller sets it to zero or below.
	 */
	private int client = 3;
	
	public int getClient() {
		return client;
	}
	public void setClient(int _client) {
		client = _client;
	}

	private String attachmentIds;
	
	public String getAttachmentIds() {
		return attachmentIds;
	}
	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}
	
	private int isedit;
	
	public int getIsedit() {
		return isedit;
	}
	public void setIsedit(int _isedit) {
		this.isedit = _isedit;
	}
	
	private String  oldreplydate;
	
	public String getOldreplydate() {
		return oldreplydate;
	}
	public void setOldreplydate(String _oldreplydate) {
		this.oldreplydate = _oldreplydate;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
	    // The start tag is left open so the optional attributes can follow; it is closed later by
	    // either ">" or "/>".
	    sb.append(String.format("<%s", ELEMENT_NAME));

		// A numeric field counts as unset at zero or below and is skipped. A string field is
		// skipped only when null, so an empty string is still written. Attributes always come out
		// in this fixed order, whatever order the setters ran in.
		if (isread > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if(requestid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		}
		if (userid  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if (ids != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDS, ids);
		}
		if (replydate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_DATE, replydate);
		}
		if (attachmentIds != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attachmentIds);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (oldreplydate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_OLDREPLYDATE, oldreplydate);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}

	    
		// A body is written only when at least one child part exists; otherwise the element
		// self-closes. Example: with only requestid 7 set and client left at 3, the output is the
		// start tag, then the requestid and client attributes, then "/>".
		if (content != null || reply !=null || alertusers.size() > 0) {
			 sb.append(">");
			if (content != null) {
				// Content passes through convertXMLKeyword before it is wrapped in a content
				// element. Content comes first, then the reply, then the alert users in list
				// order.
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT, convertXMLKeyword(content), FIELD_CONTENT));
			}
			if (reply !=null) {
				sb.append(reply.toXML());
			}
			if (alertusers.size() > 0) {
				for(RequestAlertUserInfo entry : alertusers) {			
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

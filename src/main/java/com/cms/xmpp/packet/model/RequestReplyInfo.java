/*
 * Holds the data of one request reply and renders it as a requestreply XML element through toXML.
 * Scalar values become attributes, written only when set: numbers when above zero and strings when
 * not null, in the fixed order of the checks below. The values content, roleName and departName
 * become child elements, followed by the XML of each RequestCommentInfo added to the comments
 * list. Callers fill the object through setters or the public fields, add comments with
 * addComment, then call toXML. Nothing is validated or cached, so each call reflects the current
 * field values.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RequestReplyInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestreply";

	public static final String FIELD_CONTENT = "content";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_REF_CONTENT = "refcontent";
	public static final String ATTRIBUTE_REPLY_TIME = "replytime";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_ATTIDS = "attids";
	public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
	public static final String ATTRIBUTE_REF_IDS = "refids";
	public static final String ATTRIBUTE_BASE_ID = "baseid";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_SYSTEMCONTENT="systemcontents";

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	public static final String ATTRIBUTE_gratuitymoney = "gratuitymoney";
	public static final String ATTRIBUTE_gratuitynumber="gratuitynumber";
	public static final String ATTRIBUTE_agreement="agreement";
	public static final String ATTRIBUTE_smsremindreplyer="smsremindreplyer";
	public static final String ATTRIBUTE_smsreminduserids="smsreminduserids";

	public static final String COLUMN_avatar="avatar";
	public static final String COLUMN_departName="departname";
	public static final String COLUMN_realname="realname";
	public static final String COLUMN_roleName="rolename";
	/**
	 * Numeric fields default to zero, which toXML treats as absent, so a zero id or userid is
	 * never sent.
	 */
	private int id;
	private long requestid;
	private int userid;
	private String content;
	private String refcontent;
	private String replytime;
	private int istop;
	private String attids;
	private int globalno;
	private String refids;
	private int baseid;
	private String updatetime;
	private int isdel;
	/**
	 * Public fields are set directly by callers and read directly by toXML, with the same zero and
	 * null rules as the private ones.
	 */
	public String username;
	public int sex;
	public String avatar;

	public int gratuitymoney;
	public int gratuitynumber;
	public int agreement;
	public int smsremindreplyer;
	public String smsreminduserids;
	/**
	 * 回复人角色
	 */
	public String roleName;
	/**
	 * 回复人部门
	 */
	public String departName;
	/**
	 * 回复人真实姓名
	 */
	public String realname;

	/**
	 * 回复列表
	 */
	private List<RequestCommentInfo> comments = new ArrayList<RequestCommentInfo>();

	/**
	 * Defaults to 3, so the client attribute is written unless a caller sets it to zero or below.
	 */
	private int client = 3;

	private  String  systemcontents;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRefContent() {
		return refcontent;
	}

	public void setRefContent(String refcontent) {
		this.refcontent = refcontent;
	}

	public String getReplyTime() {
		return replytime;
	}

	public void setReplyTime(String replytime) {
		this.replytime = replytime;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int istop) {
		this.istop = istop;
	}

	public String getAttIds() {
		return attids;
	}

	public void setAttIds(String attids) {
		this.attids = attids;
	}

	public int getGlobalNo() {
		return globalno;
	}

	public void setGlobalNo(int globalno) {
		this.globalno = globalno;
	}

	public String getRefIds() {
		return refids;
	}

	public void setRefIds(String refids) {
		this.refids = refids;
	}

	public int getBaseId() {
		return baseid;
	}

	public void setBaseId(int baseid) {
		this.baseid = baseid;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * @return the comments
	 */
	public List<RequestCommentInfo> getComments() {
		// Returns the list object itself, not a copy, so entries added through it are also
		// serialized by toXML.
		return comments;
	}

	/**
	 * @param comment
	 */
	public void addComment(RequestCommentInfo comment) {
		// Appends in call order, which is the order the comments appear inside the element;
		// duplicates are kept, and a null entry would make toXML throw NullPointerException when
		// it calls entry.toXML().
		this.comments.add(comment);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getSystemcontents() {
		return systemcontents;
	}

	public void setSystemcontents(String systemcontents) {
		this.systemcontents = systemcontents;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// The start tag is left open so attributes can be appended; it is closed later either by >
		// with children or by />.
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Each check skips default values: an int or long is emitted only above zero and a String
		// only when not null, so an empty string is still written as an attribute.
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (refcontent != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_CONTENT, refcontent);
		if (replytime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_TIME, replytime);
		if (istop > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
		if (attids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTIDS, attids);
		if (globalno > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GLOBAL_NO, globalno);
		if (refids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_IDS, refids);
		if (baseid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_BASE_ID, baseid);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);

		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (systemcontents != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SYSTEMCONTENT, systemcontents);

		//基本信息 begin
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		//基本信息 end

		if (gratuitymoney > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitymoney,gratuitymoney);
		if (gratuitynumber > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitynumber,gratuitynumber);
		if (agreement > 0 )
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_agreement,agreement);
		if (smsremindreplyer > 0 )
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsremindreplyer,smsremindreplyer);
		if (smsreminduserids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsreminduserids,smsreminduserids);
		// A body is opened only if there is child content. For example, with content "ok", no
		// comments and no role or department, the output is the open tag, its attributes, >, one
		// content element and the closing requestreply tag; with none of the four set it ends as a
		// self-closing element.
		if (roleName != null || departName != null || this.content != null || this.comments.size() > 0) {
			sb.append(">");
			if (this.content != null) {
				// The text goes through the inherited convertXMLKeyword before it is placed
				// between the tags, unlike attribute values, which are passed straight to
				// GenerateSimpleXmlAttribute.
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT, this.convertXMLKeyword(this.content), FIELD_CONTENT));
			}

			if (roleName != null) {
				sb.append(String.format("<%s>%s</%s>", COLUMN_roleName, this.convertXMLKeyword(roleName), COLUMN_roleName));
			}
			if (departName != null) {
				sb.append(String.format("<%s>%s</%s>", COLUMN_departName, this.convertXMLKeyword(departName), COLUMN_departName));
			}

			// Each comment renders its own element via its toXML and is nested after content,
			// roleName and departName, in list order.
			if (this.comments.size() > 0) {
				for (RequestCommentInfo entry : this.comments) {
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

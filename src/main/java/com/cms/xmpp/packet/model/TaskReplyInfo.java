/*
 * Models one task reply: its author, task and reply ids, content, quoting, timestamps, flags,
 * recipient and reward fields, plus a list of TaskCommentInfo entries. toXML turns it into a
 * taskreply element where scalar fields become attributes when set. content, roleName and
 * departName become child elements, followed by each comment's own XML. Fields are filled through
 * setters or, for the public ones, directly, and nothing here validates them. What gets sent
 * depends only on which values are non-null or positive when toXML is called.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务回复
 */
@Deprecated
public class TaskReplyInfo extends BaseModel {
	/**
	 * toXML uses COLUMN_realname as an attribute name, and COLUMN_roleName and COLUMN_departName
	 * as child element names.
	 */
	public static final String COLUMN_avatar = "avatar";
	public static final String COLUMN_realname = "realname";
	public static final String COLUMN_roleName = "rolename";
	public static final String COLUMN_departName = "departname";

	public static final String ELEMENT_NAME = "taskreply";
	/**
	 * Names the child element that carries the reply text, which is written inside the tag rather
	 * than as an attribute.
	 */
	public static final String FIELD_CONTENT = "content";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_REF_CONTENT = "refcontent";
	public static final String ATTRIBUTE_REPLY_TIME = "replytime";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_ATT_IDS = "attids";
	/**
	 * toXML writes the tousers field under this name.
	 */
	public static final String ATTRIBUTE_TO_USER = "touser";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_to_USERNAME = "tousername";
	public static final String ATTRIBUTE_to_AVATAR = "toavatar";
	public static final String ATTRIBUTE_to_SEX = "tosex";
	public static final String ATTRIBUTE_SYSTEM_CONTENTS = "systemcontents";
	public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
	public static final String ATTRIBUTE_REF_IDS = "refid";
	public static final String ATTRIBUTE_BASE_ID = "baseid";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";
	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
	public static final String ATTRIBUTE_isenshrined = "isenshrined";
	public static final String ATTRIBUTE_agreement = "agreement";
	public static final String ATTRIBUTE_gratuitymoney = "gratuitymoney";
	public static final String ATTRIBUTE_gratuitynumber = "gratuitynumber";

	/**
	 * Never reassigned, so getComments never returns null and returns the live list. addComment
	 * appends in call order, which is also the order the comments appear in toXML.
	 */
	private List<TaskCommentInfo> comments = new ArrayList<TaskCommentInfo>();

	private int userid;
	private long taskid;
	/**
	 * Written as the id attribute, and only when positive.
	 */
	private int replyid;
	private String content;
	private String refcontent;
	private String replytime;
	private int istop;
	private String attids;
	/**
	 * Set through setToUser, read through getToUsers, and sent as the touser attribute.
	 */
	private String tousers;
	private int globalno;
	private String refids; // 引用的序号
	private int baseid;// 基础项目号
	private String updatetime;
	private int isdel;
	private int isenshrined;
	/**
	 * Defaults to 3, so every reply carries client=3 in toXML unless the value is set to 0 or
	 * below.
	 */
	private int client = 3;
	private String systemcontents;

	/**
	 * The public fields below are set directly. In toXML their strings are written when non-null
	 * and their ints when positive, except roleName and departName, which become child elements
	 * instead of attributes.
	 */
	public String username;
	public String avatar;
	public int sex;
	public String tousername;
	public String toavatar;
	public int tosex;
	public String realname;// 回复的真实姓名

	public String departName;// 回复的部门
	public String roleName;// 回复的角色
	public int smsremindreplyer;// 是否给回复者发送短信
	public String smsreminduserids;// 被短信提醒的用户ids
	public int agreement;// 是否同意了 谈文明倡议
	public int gratuitymoney;// 悬赏金额
	public int gratuitynumber;// 可采纳的人数

	public int getIsenshrined() {
		return isenshrined;
	}

	public void setIsenshrined(int isenshrined) {
		this.isenshrined = isenshrined;
	}

	public int getReplyId () {
		return replyid;
	}

	public void setReplyId (int id) {
		this.replyid = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskId) {
		this.taskid = taskId;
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

	public void setRefContent(String refContent) {
		this.refcontent = refContent;
	}

	public String getReplyTime() {
		return replytime;
	}

	public void setReplyTime(String replyTime) {
		this.replytime = replyTime;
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

	public void setAttIds(String attIds) {
		this.attids = attIds;
	}

	public String getToUsers() {
		return tousers;
	}

	public void setToUser(String toUsers) {
		this.tousers = toUsers;
	}

	public int getGlobalNo() {
		return globalno;
	}

	public void setGlobalNo(int globalNo) {
		this.globalno = globalNo;
	}

	public String getRefIds() {
		return refids;
	}

	public void setRefIds(String refIds) {
		this.refids = refIds;
	}

	public int getBaseId() {
		return baseid;
	}

	public void setBaseId(int baseId) {
		this.baseid = baseId;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public List<TaskCommentInfo> getComments() {
		return comments;
	}

	public void addComment(TaskCommentInfo comment) {
		comments.add(comment);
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
		// Attributes follow in a fixed order. Numeric fields are skipped at 0 or below and string
		// fields only when null, so an empty string is still passed on.
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (replyid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, replyid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (taskid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		// Attribute values are handed to GenerateSimpleXmlAttribute as they are; only the child
		// element text further down is run through convertXMLKeyword here.
		if (refcontent != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_CONTENT, refcontent);
		}
		if (replytime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_TIME, replytime);
		if (istop > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
		if (attids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attids);
		if (tousers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TO_USER, tousers);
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
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SYSTEM_CONTENTS,
					systemcontents);
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		if (tousername != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_to_USERNAME, tousername);
		if (toavatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_to_AVATAR, toavatar);
		if (tosex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_to_SEX, tosex);
		if (smsremindreplyer > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsremindreplyer,
					smsremindreplyer);
		if (smsreminduserids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsreminduserids,
					smsreminduserids);
		if (isenshrined > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isenshrined, isenshrined);
		// realname is written as an attribute under the COLUMN_realname name, not as a child
		// element like roleName and departName.
		if (realname != null)
			GenerateSimpleXmlAttribute(sb, COLUMN_realname, realname);
		if (gratuitymoney > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitymoney,
					gratuitymoney);
		if (gratuitynumber > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitynumber,
					gratuitynumber);
		if (agreement > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_agreement, agreement);

		// Self-closes when there is no child content at all. For example, a reply with only
		// replyid 12 and the default client gives a taskreply element with id and client
		// attributes, ended by />. Setting roleName alone is enough to switch to the open/close
		// form.
		if (roleName == null && departName == null && content == null
				&& comments.size() <= 0) {
			sb.append("/>");
			return sb.toString();
		}
		sb.append(">");

		// Children are written in the order content, rolename, departname, then comments. Each of
		// the three text values goes through convertXMLKeyword before being placed between its
		// tags, and a null value omits that element.
		if (content != null)
			sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT,
					convertXMLKeyword(content), FIELD_CONTENT));
		if (roleName != null)
			sb.append(String.format("<%s>%s</%s>", COLUMN_roleName,
					convertXMLKeyword(roleName), COLUMN_roleName));
		if (departName != null)
			sb.append(String.format("<%s>%s</%s>", COLUMN_departName,
					convertXMLKeyword(departName), COLUMN_departName));
		// Each comment supplies its own serialised XML, which is appended as it is inside this
		// element.
		if (comments.size() > 0) {
			for (TaskCommentInfo entry : comments) {
				sb.append(entry.toXML());
			}
		}

		// The closing tag always uses ELEMENT_NAME, matching the opening tag written at the start.
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

}

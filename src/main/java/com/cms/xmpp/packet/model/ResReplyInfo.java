/*
 * Serializes a single reply as a "resreply" element. Identifiers, timestamps, flags and the
 * replying user's name, avatar, sex, department and role go into attributes, while the reply text
 * and any attached ResCommentInfo records become child content. Most fields are set through
 * setters; username, avatar and sex are public fields. toXML reads the fields in a fixed order and
 * skips zero-or-negative numbers and null strings. ResRepliesInfo and ResStateInfo embed the
 * result of toXML as their children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResReplyInfo extends BaseModel {

	public final static String ELEMENT_NAME = "resreply";

	public final static String FIELD_CONTENT = "content";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_RESPONSIVE_ID = "responsiveid";
	public static final String ATTRIBUTE_SYSTEMCONTENTS = "systemcontents";
	public static final String ATTRIBUTE_REPLY_TIME = "replytime";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_ATT_IDS = "attids";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
	/**
	 * The refids field is written under the singular attribute name "refid".
	 */
	public static final String ATTRIBUTE_REF_IDS = "refid";
	public static final String ATTRIBUTE_BASE_ID = "baseid";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	// rolename=\"\" departname=\"\"
	public static final String ATTRIBUTE_rolename = "rolename";
	public static final String ATTRIBUTE_departname = "departname";

	// 回复编码
	private int replyid;

	// 用户编码
	private int userid;

	// 任务编码
	private long responsiveid;

	// 系统内容
	private String systemcontents;

	// 任务内容
	private String content;

	// 回复时间
	private String replytime;

	// 置顶 0-不置顶 1-置顶
	private int istop;

	// 附件编码串
	private String attids;

	// 创建时间
	private String createtime;

	// 编码
	private int globalno;

	// 引用编码列表
	private String refids;

	// 基础编码
	private int baseid;

	// 修改时间
	private String updatetime;

	// 是否删除
	private int isdel;

	// 备注
	private List<ResCommentInfo> comments = new ArrayList<ResCommentInfo>();

	/**
	 * Defaults to 3, so every reply carries client="3" unless a caller sets zero or below to
	 * suppress it.
	 */
	private int client = 3;

	
	/**
	 * 用户名称
	 */
	public String username;

	/**
	 * 用户头像
	 */
	public String avatar;

	/**
	 * 用户性别
	 */
	public int sex;

	/**
	 * 岗位
	 */
	private String rolename;

	/**
	 * 部门
	 */
	private String departname;

	
	
	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSystemcontents() {
		return systemcontents;
	}

	public void setSystemcontents(String systemcontents) {
		this.systemcontents = systemcontents;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getGlobalno() {
		return globalno;
	}

	public void setGlobalno(int globalno) {
		this.globalno = globalno;
	}

	public String getRefids() {
		return refids;
	}

	public void setRefids(String refids) {
		this.refids = refids;
	}

	public int getBaseid() {
		return baseid;
	}

	public void setBaseid(int baseid) {
		this.baseid = baseid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public List<ResCommentInfo> getComments() {
		return comments;
	}

	/**
	 * Stores the caller's list itself. It must not be null, because toXML calls size on it and
	 * addComment adds to it.
	 */
	public void setComments(List<ResCommentInfo> comments) {
		this.comments = comments;
	}

	public void addComment(ResCommentInfo comment) {
		this.comments.add(comment);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// The reply's own id is written under the short attribute name "id". Like the other
		// numeric fields it is omitted at 0, so a reply still holding the default id carries no id
		// attribute.
		if ((getReplyid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, replyid);
		}
		if ((getUserid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if ((getResponsiveid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVE_ID, responsiveid);
		}

		if ((getSystemcontents() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SYSTEMCONTENTS, systemcontents);
		}

		if ((getReplytime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_TIME, replytime);
		}

		if ((getIstop() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
		}

		if ((getAttids() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attids);
		}

		if ((getCreatetime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_TIME, createtime);
		}

		if ((getGlobalno() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GLOBAL_NO, globalno);
		}

		if ((getRefids() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_IDS, refids);
		}

		if ((getBaseid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_BASE_ID, baseid);
		}

		if ((getUpdatetime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}

		// isdel appears only when positive, so a reply with 0 produces the same output as one
		// whose flag was never set.
		if ((getIsdel() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}

		if ((getClient() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		
		// username, avatar and sex have no accessors, so toXML reads the public fields directly.
		if ((username != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		
		if ((avatar != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		
		// sex is written only when positive, so 0, the int default, leaves the attribute out.
		if ((sex > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}
		
		if((getDepartname() != null)){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departname, departname);
		}
		
		if((getRolename() != null)){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rolename, rolename);
		}
		
		

		// The element stays open if there is text or at least one comment: content comes first,
		// then the comments in list order. An element with only comments still gets a separate
		// closing tag, while one with neither collapses to "/>".
		if ((getContent() != null || getComments().size() > 0)) {
			sb.append(">");
			if (getContent() != null) {
				// Only the text goes through convertXMLKeyword before being wrapped in its own
				// content element; attribute values are left to GenerateSimpleXmlAttribute.
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT, convertXMLKeyword(getContent()), FIELD_CONTENT));
			}

			if (comments.size() > 0) {
				for (ResCommentInfo entry : comments) {
					// Each comment renders itself, so the format of nested comments depends on
					// ResCommentInfo.toXML.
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

/*
 * Holds one enshrine record with module, content, title, attachment and user fields, mostly behind
 * getters and setters, and serializes part of them with toXML into a self-closing enshrineinfo
 * element. EnshrinesInfo gathers these records and nests their XML. active is always written,
 * module whenever it is at least 0, and the other emitted fields only when positive or non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class EnshrineInfo extends BaseModel {
	public static final String ELEMENT_NAME = "enshrineinfo";

	public static final String ATTRIBUTE_ENSHRINEID = "enshrineid";
	public static final String ATTRIBUTE_ACTIVE = "active";
	public static final String ATTRIBUTE_MODULE = "module";
	public static final String ATTRIBUTE_MODULEID = "moduleid";
	/**
	 * The attribute name is fromuserId with a capital I, unlike the other all-lower-case names,
	 * and XML attribute names are case-sensitive.
	 */
	public static final String ATTRIBUTE_FROMUSERID = "fromuserId";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	public static final String ATTRIBUTE_UPDATEDATE = "updatedate";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_PARENTID = "parentid";
	public static final String ATTRIBUTE_ATTACHMENTS = "attachments";
	public static final String ATTRIBUTE_ISENSHRINE = "isenshrine";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_FROMUSERNAME = "fromusername";
	public static final String ATTRIBUTE_fromuseravatar = "fromuseravatar";
	public static final String ATTRIBUTE_fromusersex = "fromusersex";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * 主键
	 */
	private int enshrineid;

	/**
	 * 是否有效
	 */
	private boolean active;

	/**
	 * 模块
	 */
	private int module;
	/**
	 * 模块标识符
	 */
	private int moduleid;
	/**
	 * 收藏者
	 */
	private int fromuserId;
	/**
	 * 收藏内容
	 */
	private String contents;
	/**
	 * 收藏时间
	 */
	private String updatedate;

	/**
	 * 标题
	 */
	private String title;
	/**
	 * 父级模型搜索标识符
	 */
	private int parentid;
	/**
	 * 附件
	 */
	private String attachments;

	/**
	 * 是否收藏
	 */
	private boolean isenshrine;

	/**
	 * 收藏人ID
	 */
	private int userid;

	/**
	 * 收藏人名
	 */
	private String fromusername;
	
	/**
	 * 收藏人头像
	 */
	public String fromuseravatar;
	
	/**
	 * fromusersex and fromuseravatar are public with no accessors, so callers assign them
	 * directly; fromusersex is written only when it is above 0.
	 */
	public int fromusersex;

	private String username;

	/**
	 * 头像
	 */
	private String avatar;

	/**
	 * 性别
	 */
	private int sex;

	/**
	 * These are plain accessors over the private fields; the boolean isenshrine gets the getter
	 * isIsenshrine because of the is prefix.
	 */
	public int getEnshrineid() {
		return enshrineid;
	}

	public void setEnshrineid(int enshrineid) {
		this.enshrineid = enshrineid;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getModuleid() {
		return moduleid;
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}

	public int getFromuserId() {
		return fromuserId;
	}

	public void setFromuserId(int fromuserId) {
		this.fromuserId = fromuserId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public boolean isIsenshrine() {
		return isenshrine;
	}

	public void setIsenshrine(boolean isenshrine) {
		this.isenshrine = isenshrine;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * This accessor pair is named FromUsername while the field is fromusername, so bean tools that
	 * derive property names from accessors see fromUsername.
	 */
	public String getFromUsername() {
		return fromusername;
	}

	public void setFromUsername(String fromusername) {
		this.fromusername = fromusername;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		// enshrineid is written only when positive, so a record whose id is 0 carries no id
		// attribute.
		if (enshrineid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ENSHRINEID, enshrineid);
		// active is written unconditionally, so even false appears in the output.
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ACTIVE, active);
		// module uses > -1 instead of > 0, so 0, which is also the default for an unset int, is
		// written and only negatives such as -1 are left out. For example, a new instance with
		// nothing set still emits active false and module 0.
		if (module > -1)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MODULE, module);
		if (moduleid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MODULEID, moduleid);
		if (fromuserId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FROMUSERID, fromuserId);
		if (contents != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTS, contents);
		if (updatedate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATEDATE, updatedate);
		if (title != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		if (parentid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PARENTID, parentid);
		if (attachments != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENTS, attachments);
		// Only the fromuser name, avatar and sex are written here; isenshrine and the record's own
		// userid, username, avatar and sex have constants and accessors but never reach the XML.
		if (fromusername != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FROMUSERNAME, fromusername);
		if(fromuseravatar != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_fromuseravatar, fromuseravatar);
		}
		if(fromusersex > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_fromusersex, fromusersex);
		}
		sb.append("/>");
		return sb.toString();
	}
}

/*
 * Represents one comment on a society thread and renders it as a societycomment XML element whose
 * children are attachment elements. Scalars are set through setters or the public username, avatar
 * and sex fields, and attachments are added with addAttments. toXML writes the attributes, then
 * nests each attachment's own XML. The attachment list starts empty in the constructor.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietyCommentInfo extends BaseModel {
	public static final String ELEMENT_NAME = "societycomment";
	public static final String ATTRIBUTE_COMMENT_ID="commentid";
	public static final String ATTRIBUTE_THREAD_ID="threadid";
	public static final String ATTRIBUTE_POST_ID="postid";
	public static final String ATTRIBUTE_USER_ID="userid";
	public static final String ATTRIBUTE_CONTENTS="content";
	public static final String ATTRIBUTE_CREATE_TIME="createtime";
	public static final String ATTRIBUTE_UPDATE_TIME="updatetime";
	public static final String ATTRIBUTE_IS_DEL="isdel";	
	public static final String ATTRIBUTE_CLIENT="client";	
	public static final String ATTRIBUTE_ATT_IDS="attids";
	public static final String ATTRIBUTE_USERNAME="username";
	public static final String ATTRIBUTE_AVATAR="avatar";
	public static final String ATTRIBUTE_SEX="sex";
	/**
	 * The three ids are longs while userid is an int; all are written only when above zero.
	 */
	private long commentid;
	private long threadid;
	private long postid;
	private int userid;
	private String content;
	private String createtime;
	private String updatetime;
	private int isdel;	
	private int client;	
	/**
	 * attids is sent as one string attribute independently of attments; toXML neither derives one
	 * from the other nor checks that they agree.
	 */
	private String attids;
	/**
	 * Must stay non-null, since toXML calls size() on it and addAttments appends to it.
	 */
	private List<SocietyAttachmentInfo> attments;
	public String username;//评论人姓名
	public String avatar;//评论消息人头像
	public int sex;//用户性别
	public SocietyCommentInfo() {
		this.attments=new ArrayList<SocietyAttachmentInfo>();
	}
	
	public long getCommentid() {
		return commentid;
	}
	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}
	
	public long getThreadid() {
		return threadid;
	}
	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}
	public long getPostid() {
		return postid;
	}
	public void setPostid(long postid) {
		this.postid = postid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	public String getAttids() {
		return attids;
	}
	public void setAttids(String attids) {
		this.attids = attids;
	}
	/**
	 * Hands out the live list, so edits made through it change later toXML output.
	 */
	public List<SocietyAttachmentInfo> getAttments() {
		return attments;
	}
	public void setAttments(List<SocietyAttachmentInfo> attments) {
		this.attments = attments;
	}
	
	/**
	 * Appends without checking for duplicates, to whichever list setAttments last installed.
	 */
	public void addAttments(SocietyAttachmentInfo attment) {
		this.attments.add(attment);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (commentid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_COMMENT_ID, commentid);
		}
		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}
		if (postid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_POST_ID, postid);
		}	
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
		}
		if (content != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONTENTS, content);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_TIME, createtime);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		if (attids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATT_IDS, attids);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
		}
		// Attachments make the element open, hold each attachment element in list order and close
		// with </societycomment>; with none, the tag self-closes.
		if (attments.size()>0) {
			buf.append(">");
			for (SocietyAttachmentInfo entry : attments) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}

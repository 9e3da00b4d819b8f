/*
 * Serializes a comment query or result batch into a taskcomments XML element. Callers set
 * operation flags, ids, a maxtime string and paging values, and append TaskCommentInfo entries.
 * toXML writes each set scalar as an attribute and embeds each comment's own toXML output in the
 * order the comments were appended.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "taskcomments";

	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_CLIENT = "client";
	
	/**
	 * 当前页
	 */
	public static final String ATTRIBUTE_page = "page";
	
	/**
	 * 页面大小
	 */
	public static final String ATTRIBUTE_pagesize = "pagesize";
	
	
	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int id;
	private int replyid;
	/**
	 * Starts empty and only grows through setComments; getComments returns this same list.
	 */
	private List<TaskCommentInfo> comments = new ArrayList<TaskCommentInfo>();
	private String maxtime;
	/**
	 * Defaults to 3, so client is written unless a caller sets it to zero or below.
	 */
	private int client = 3;
	private int page;
	private int pagesize;

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReplyId() {
		return replyid;
	}

	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}

	public List<TaskCommentInfo> getComments() {

		return comments;
	}

	/**
	 * Appends one comment rather than replacing the list; calling it twice with the same object
	 * emits that comment twice.
	 */
	public void setComments(TaskCommentInfo comment) {
		this.comments.add(comment);
	}

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// A value of zero or below is treated as unset and omitted; maxtime is omitted only when
		// null.
		if(isread>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if(isadd>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if(isedit>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}
		if(isdel>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if(id>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if(replyid>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}
		if(maxtime!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if(client>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		
		// The paging attributes are checked separately: page 2 with pagesize 0 writes page and no
		// pagesize attribute.
		if(page>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_page, page);
		}
		if(pagesize>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_pagesize, pagesize);
		}
		// An empty comment list gives a self-closing element; otherwise each TaskCommentInfo is
		// serialized in list order between the open and close tags, and a comment with null text
		// appears as its own self-closing taskcomment.
		if (comments.size() > 0) {
			sb.append(">");
			for (TaskCommentInfo entry : comments) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}

}

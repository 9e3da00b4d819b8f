/*
 * Builds the XML for a request-comments packet. Flags, ids, a max time and paging values become
 * optional attributes, and the collected RequestCommentInfo objects are rendered one after another
 * as the body through each one's toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RequestCommentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestcomments";

	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";

	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_page = "page";
	public static final String ATTRIBUTE_pagesize = "pagesize";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	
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
	
	public int getIsEdit() {
		return isedit;
	}
	public void setIsEdit(int isedit) {
		this.isedit = isedit;
	}
	private int isedit;
	
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	private int isdel;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	private int id;
	
	public int getReplyId() {
		return replyid;
	}
	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}
	private int replyid;
	
	
	/**
	 * Grown only through setComments. getComments returns this same list, so changes made through
	 * it show up in the next toXML.
	 */
	private List<RequestCommentInfo> comments = new ArrayList<RequestCommentInfo>();
	
	public List<RequestCommentInfo> getComments() {
		return comments;
	}
	/**
	 * Each call appends one comment and keeps the earlier ones. Passing the same object twice
	 * writes that comment twice.
	 */
	public void setComments(RequestCommentInfo comment) {
		comments.add(comment);
	}
	
	public String getMaxTime() {
		return maxtime;
	}
	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}
	private String maxtime;
	
	/**
	 * Defaults to 3, so client is written unless it is set to zero or below.
	 */
	private int client = 3;
	
	public int getClient() {
		return client;
	}
	public void setClient(int _client) {
		client = _client;
	}

	/**
	 * page and pagesize stay at 0 until set, and at 0 they are left out, so output with no paging
	 * values carries neither attribute.
	 */
	private int page;
	
	public int getPage() {
		return page;
	}
	public void setPage(int _page) {
		this.page = _page;
	}
	
	private int pagesize;
	
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int _pagesize) {
		this.pagesize = _pagesize;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
	    sb.append(String.format("<%s", ELEMENT_NAME));

		// Every int attribute is skipped at zero or below, and maxtime is skipped only when null;
		// the order is fixed as written here. Example: with only page 2 and pagesize 20 set, the
		// attributes are client 3, page 2 and pagesize 20 in that order.
		if (isread  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (id > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if (replyid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if (client  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		if (page  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_page, page);
		}
		if (pagesize  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_pagesize, pagesize);
		}
		// Comments are written in insertion order between the start and end tags; an empty list
		// makes the element self-close.
		if (comments.size() > 0) {
			 sb.append(">");
			
				for(RequestCommentInfo entry : comments) {			
					sb.append(entry.toXML());
				}
			
			 sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
	        sb.append("/>");
		}
		
		return sb.toString();
	}
}

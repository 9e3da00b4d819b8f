/*
 * Wraps a list of procedurecomment elements in a procedurecomments element. The flags, ids,
 * maxtime and client code become attributes, each written only when positive or non-null. Each
 * held comment's own toXML output is nested in list order. The client code starts at 3, so it is
 * sent unless changed to a value of 0 or less.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AssemblyCommentsInfo extends BaseModel{

	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int id;
	private int replyid;
	private String maxtime;
	private List<AssemblyCommentInfo> comments = new ArrayList<AssemblyCommentInfo>();
	/**
	 * Starts at 3, so toXML sends client="3" unless a setter lowers it to 0 or less.
	 */
	private int client = 3;
	public static final String ELEMENT_NAME = "procedurecomments";
	
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_CLIENT = "client";
	
	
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
	public List<AssemblyCommentInfo> getComments() {
		return comments;
	}
	/**
	 * Despite its name, this adds the one given comment to the end of the list and keeps the
	 * comments already there. Calling it twice with the same object writes that comment twice.
	 */
	public void setComments(AssemblyCommentInfo comment) {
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

	@Override
	public String toXML() {
		StringBuilder bodyBuilder = new StringBuilder(); 
		bodyBuilder.append(String.format("<%s", ELEMENT_NAME));
		
		if(isread > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_IS_READ, isread);
		}
		if(isadd > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_IS_ADD, isadd);
		}
		if(isedit > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_IS_EDIT, isedit);
		}
		if(isdel > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_IS_DEL, isdel);
		}
		if(id > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ID, id);
		}
		if(replyid > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_REPLY_ID, replyid);
		}
		if(maxtime != null)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if(client > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_CLIENT, client);
		}
		
		// With no comments the element closes itself. Otherwise each comment's own
		// procedurecomment XML, including its commentcontent child, is nested between the start
		// and end tags.
		if(comments.size() > 0)
		{
			 bodyBuilder.append(">");
			 for (final AssemblyCommentInfo entry : comments) 
			 {
				 bodyBuilder.append(entry.toXML());
			 }
			 bodyBuilder.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			bodyBuilder.append("/>");
		}
		return bodyBuilder.toString();
	}
}

/*
 * Wraps a list of MeetingCommentInfo entries in a comments element. Its attributes carry read,
 * add, edit and delete flags, an id, a reply id, a max time and a client code. Callers add entries
 * through setComments, then call toXML. toXML writes each positive integer and a non-null maxtime
 * as attributes, then appends every entry's XML in insertion order, or self-closes the element
 * when there are no entries.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MeetingCommentsInfo extends BaseModel {
	
	public final static String ELEMENT_NAME = "comments";
	public final static String ATTRIBUTE_IS_READ = "isread";
	public final static String ATTRIBUTE_IS_ADD = "isadd";
	public final static String ATTRIBUTE_IS_EDIT = "isedit";	
	public final static String ATTRIBUTE_IS_DEL = "isdel";
	public final static String ATTRIBUTE_ID = "id";
	public final static String ATTRIBUTE_MAX_TIME = "maxtime";
	public final static String ATTRIBUTE_REPLY_ID = "replyid";
	public final static String ATTRIBUTE_CLIENT = "client";
	
	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int id;
	private int replyid;
	private String maxtime;
	/**
	 * Defaults to 3, so the client attribute is written unless the value is set to 0 or below.
	 */
	private int client=3;
	private List<MeetingCommentInfo> comments = new ArrayList<MeetingCommentInfo>();
	
	public int getIsRead(){
		return isread;
	}
	
	public void setIsRead(int isRead){
		this.isread = isRead;
	}
	public int getIsAdd(){
		return isadd;
	}
	
	public void setIsAdd(int isAdd){
		this.isadd = isAdd;
	}
	public int getIsEdit(){
		return isedit;
	}
	
	public void setIsEdit(int isEdit){
		this.isedit = isEdit;
	}
	public int getIsDel(){
		return isdel;
	}
	
	public void setIsDel(int isDel){
		this.isdel = isDel;
	}
	public int getId(){
		return id;
	}
	
	public void setId(int id){
		this.id = id;
	}
	public int getReplyId(){
		return replyid;
	}
	
	public void setReplyId(int replyid){
		this.replyid = replyid;
	}
	public List<MeetingCommentInfo> getComments(){
		return comments;
	}
	
	/**
	 * Despite the set prefix, this appends one comment to the existing list, so calling it twice
	 * yields two entries. This class has no setter that replaces the list.
	 */
	public void setComments(MeetingCommentInfo comment){
		this.comments.add(comment);
	}
	
	public String getMaxTime(){
		return maxtime;
	}
	
	public void setMaxTime(String maxtime){
		this.maxtime = maxtime;
	}
	
	public int getClient(){
		return client;
	}
	
	public void setClient(int client){
		this.client = client;
	}
	
	@Override
	public String toXML(){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}		
		if (isadd > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isdel > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (id > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if (replyid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}
		if (maxtime != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if (client > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		// For example, with two comments added, the output is the opening tag with its attributes,
		// a closing bracket, both comment elements in order, and then the closing comments tag.
		if(comments.size()>0){
			sb.append(">");
			
			for (MeetingCommentInfo entry : comments) {
				sb.append(entry.toXML());
			}
			
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		
		return sb.toString();
	}
}

/*
 * Wraps a list of society comments together with read, add, edit and delete flags and a comment
 * id, and serializes them as one societycomments XML element. addComment or setComments fill the
 * list, which starts empty. toXML nests each comment's own societycomment output inside.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietyCommentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "societycomments";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_COMMENT_ID = "commentid";
	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private long commentid;
	/**
	 * Must be non-null when toXML runs, because its size decides between a self-closing tag and a
	 * nested body.
	 */
	private List<SocietyCommentInfo> comments;

	public SocietyCommentsInfo() {
		this.comments=new ArrayList<SocietyCommentInfo>();
	}	
		
	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public long getCommentid() {
		return commentid;
	}

	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}

	public List<SocietyCommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<SocietyCommentInfo> comments) {
		this.comments = comments;
	}
	
	public void addComment(SocietyCommentInfo comment) {
		this.comments.add(comment);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (commentid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_COMMENT_ID, commentid);
		}
		if (comments.size()>0) {
			buf.append(">");
			for (SocietyCommentInfo entry : comments) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}

/*
 * Holds the access flags, the comment position and the course for a batch of comments, together
 * with the comment list itself, and renders them as a comments XML element. toXML writes each int
 * attribute only when it is positive and maxtime only when it is non-null. It then either
 * self-closes the element or nests each LearnCommentInfo's own XML inside it.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论集合
 */
public class LearnCommentsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "comments";

	/**
	 * 是否可读
	 */
	public static final String ATTRIBUTE_IS_READ = "isread";
	private int isread;

	/**
	 * 是否可新增
	 */
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	private int isadd;

	/**
	 * 是否可编辑
	 */
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	private int isedit;

	/**
	 * 是否可删除
	 */
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	private int isdel;

	/**
	 * 操作到哪条评论
	 */
	public static final String ATTRIBUTE_COMMENTID = "commentid";
	private int commentid;
	/**
	 * 课件id
	 */
	public static final String ATTRIBUTE_COURSEID = "courseid";
	private int courseid;
	/**
	 * 最大评论时间
	 */
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	private String maxtime;

	/**
	 * 评论数据
	 */
	private List<LearnCommentInfo> comments = new ArrayList<LearnCommentInfo>();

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

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<LearnCommentInfo> getComments() {
		return comments;
	}

	/**
	 * A null list makes both addComment and toXML throw NullPointerException, since neither checks
	 * for null.
	 */
	public void setComments(List<LearnCommentInfo> comments) {
		this.comments = comments;
	}

	public void addComment(LearnCommentInfo info) {
		this.comments.add(info);
	}

	/**
	 * The test is > 0 rather than != 0, so negative values are dropped as well as zero. When the
	 * list is non-empty, the opening tag is closed with ">" and the items are appended in list
	 * order before the end tag. For example, isread=1 with two comments gives a start tag carrying
	 * isread, then the two comment XML strings, then the end tag; an empty list gives a
	 * self-closing tag.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (isread > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}

		if (isadd > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}

		if (isedit > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}

		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}

		if (commentid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENTID, commentid);
		}

		if (courseid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSEID, courseid);
		}

		if (maxtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		}

		if (comments.size() > 0) {
			sb.append(">");
			for (LearnCommentInfo commentInfo : comments) {
				sb.append(commentInfo.toXML());
			}

			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

}

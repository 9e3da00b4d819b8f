/*
 * Wraps a batch of ArticleCommentInfo entries in an articlecomments element, together with int
 * flags, a comment id, an article id and a maxtime value. toXML puts the flags and ids on the
 * opening tag. It then either nests each comment's own XML in list order or, when the list is
 * empty, closes the tag at once.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "articlecomments";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_ISADD = "isadd";
	public static final String ATTRIBUTE_ISEDIT = "isedit";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_COMMENTID = "commentid";
	public static final String ATTRIBUTE_ARTICLEID = "articleid";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";

	/**
	 * The is* flags, like the ids, are written only when positive, so any value of 1 or more turns
	 * the matching attribute on.
	 */
	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int commentid;
	private int articleid;
	private String maxtime;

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

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	/**
	 * comments is declared after the accessors but is still initialised with the object, so
	 * addComment works on a fresh instance. setComments can swap in another list, and a null one
	 * makes toXML throw at size().
	 */
	private List<ArticleCommentInfo> comments = new ArrayList<ArticleCommentInfo>();

	public List<ArticleCommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<ArticleCommentInfo> comments) {
		this.comments = comments;
	}

	public void addComment(ArticleCommentInfo entity) {
		comments.add(entity);
	}

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISREAD, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISADD, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISEDIT, isedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISDEL, isdel);
		}
		if (commentid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_COMMENTID, commentid);
		}
		if (articleid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ARTICLEID, articleid);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MAXTIME, maxtime);
		}
		// For example, isread 1 with two comments yields an opening tag carrying isread, then both
		// comment elements, then the closing tag; with no comments, the same attributes end in
		// "/>".
		if (comments.size() > 0) {
			buffer.append(">");
			for (ArticleCommentInfo entity : comments) {
				buffer.append(entity.toXML());
			}

			buffer.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buffer.append("/>");
		}
		return buffer.toString();
	}
}

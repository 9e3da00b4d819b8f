/*
 * Holds one attachment, tied to a post id or a comment id, and writes it as one self-closing
 * attachment element through toXML. Each set field becomes an attribute through the inherited
 * GenerateSimpleXmlAttribute, in the order the fields are declared, and nothing is nested inside.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One attachment of a society post or comment.
 */
public class SocietyAttachmentInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "attachment";
	public static final String ATTRIBUTE_POSTID = "postid";
	public static final String ATTRIBUTE_COMMENTID = "commentid";
	public static final String ATTRIBUTE_ATTID = "attid";
	public static final String ATTRIBUTE_ATTNAME = "attname";
	public static final String ATTRIBUTE_CONTENTTYPE = "contenttype";
	public static final String ATTRIBUTE_FILEEXT = "fileext";
	public static final String ATTRIBUTE_FILEID = "fileid";
	public static final String ATTRIBUTE_ORIGIN = "origin";
	public static final String ATTRIBUTE_SIZE = "size";

	/**
	 * postid and commentid are long and the other numbers are int. Every number is written only
	 * when above zero, so an attachment of a post, with commentid left at 0, carries no commentid
	 * attribute.
	 */
	private long postid;
	private long commentid;
	private int attid;
	/**
	 * String fields are written only when not null; an empty name still gives an attname
	 * attribute.
	 */
	private String attname;
	private String contenttype;
	private String fileext;
	private String fileid;
	private int origin;
	private int size;

	public long getPostid() {
		return postid;
	}

	public void setPostid(long postid) {
		this.postid = postid;
	}

	public long getCommentid() {
		return commentid;
	}

	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}

	public int getAttid() {
		return attid;
	}

	public void setAttid(int attid) {
		this.attid = attid;
	}

	public String getAttname() {
		return attname;
	}

	public void setAttname(String attname) {
		this.attname = attname;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getFileext() {
		return fileext;
	}

	public void setFileext(String fileext) {
		this.fileext = fileext;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Adds the opening tag, each set attribute, then '/>'. For example, postid 12, attid 3,
	 * attname set and size 2048, with the rest at their defaults, gives an attachment element with
	 * postid, attid, attname and size, in that order. A size of 0 would drop the size attribute.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (postid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_POSTID, postid);
		if (commentid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENTID, commentid);
		if (attid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTID, attid);
		if (attname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTNAME, attname);
		if (contenttype != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTTYPE, contenttype);
		if (fileext != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILEEXT, fileext);
		if (fileid != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILEID, fileid);
		if (origin > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ORIGIN, origin);
		if (size > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		sb.append("/>");
		return sb.toString();
	}
}

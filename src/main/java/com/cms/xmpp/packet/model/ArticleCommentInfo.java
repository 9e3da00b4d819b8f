/*
 * Represents one comment on an article, with its author's display details and reply-target ids,
 * and serialises it as a self-closing articlecomment element. All state sits in private fields
 * reached through getters and setters. toXML reads those fields directly and emits an attribute
 * for each one that is set. The comment text travels as the contents attribute rather than as
 * element text, so the element never has children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ArticleCommentInfo extends BaseModel {
	public static final String ELEMENT_NAME = "articlecomment";
	public static final String ATTRIBUTE_COMMENTID = "commentid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ARTICLEID = "articleid";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	public static final String ATTRIBUTE_CREATEDATE = "createdate";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_TO_USERID = "touserid";
	public static final String ATTRIBUTE_TO_COMMENTID = "tocommentid";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int commentid;
	private int userid;
	private int articleid;
	private String contents;
	private String createdate;
	private String updatetime;
	/**
	 * touserid and tocommentid default to 0 and are then omitted from the XML, so a comment with
	 * neither set carries no to-attributes.
	 */
	private int touserid;
	private int tocommentid;
	private int isdel;
	private String username;
	private int sex;
	private String avatar;
	private int client;

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getToUserid() {
		return touserid;
	}

	public void setToUserid(int touserid) {
		this.touserid = touserid;
	}

	public int getToCommentid() {
		return tocommentid;
	}

	public void setToCommentid(int tocommentid) {
		this.tocommentid = tocommentid;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		// Every int field, ids and flags alike, is written only when greater than zero, so 0 and
		// negative values are both treated as unset; for example, isdel 1 emits isdel and isdel 0
		// emits nothing.
		if (commentid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_COMMENTID, commentid);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USERID, userid);
		}
		if (articleid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ARTICLEID, articleid);
		}
		// contents is emitted as an attribute, so the comment text sits inside the opening tag;
		// toXML itself does no escaping of that text before passing it on.
		if (contents != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CONTENTS, contents);
		}
		if (createdate != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CREATEDATE, createdate);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UPDATETIME, updatetime);
		}
		if (touserid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_TO_USERID, touserid);
		}
		if (tocommentid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_TO_COMMENTID,
					tocommentid);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISDEL, isdel);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SEX, sex);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CLIENT, client);
		}
		// Attribute order follows the if-chain above, not the order the fields are declared, so
		// client comes last. The tag closes with "/>" whether or not any attribute was added.
		buffer.append("/>");
		return buffer.toString();
	}
}

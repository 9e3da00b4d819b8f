/*
 * Represents one comment and renders it as a comment element through toXML. The comment holds its
 * id, reply and root links, author, timestamps, deletion and new flags, a client code and
 * attachment ids. Scalar fields become attributes: integers only when greater than zero, Strings
 * only when non-null. The comment text is the only value written as child content. It goes inside
 * a contents element after passing through the inherited convertXMLKeyword helper.
 * MeetingCommentsInfo collects these objects and concatenates their XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class MeetingCommentInfo extends BaseModel {

	public final static String ELEMENT_NAME = "comment";
	public final static String ATTRIBUTE_ID = "commentid";
	public final static String ATTRIBUTE_USER_ID = "userid";
	public final static String ATTRIBUTE_REPLY_ID = "replyid";
	public final static String ATTRIBUTE_IS_DEL = "isdelete";
	public final static String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public final static String ATTRIBUTE_ATT_IDS = "attachmentids";
	public final static String ATTRIBUTE_CLIENT = "client";
	public final static String ATTRIBUTE_isnew = "isnew";
	public final static String ATTRIBUTE_createdate = "createdate";
	public final static String ATTRIBUTE_rootid = "rootid";


	/**
	 * Names the child element that holds the comment text; it is not an attribute name.
	 */
	public final static String FIELD_COMMENT_CONTENT = "contents";

	private int id;
	private int replyid;
	private String commentcontent;
	private int isdel;
	private String createdate;
	private String updatetime;
	private int userid;
	/**
	 * Defaults to 3, so a client attribute is written unless a caller sets the value to 0 or
	 * below.
	 */
	private int client = 3;
	private String attIds;
	private int isnew;
	private int rootid;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReplyId() {
		return replyid;
	}

	public void setReplyId(int replyId) {
		this.replyid = replyId;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public String getCommentContent() {
		return commentcontent;
	}

	public void setCommentContent(String commentContent) {
		this.commentcontent = commentContent;
	}

	/**
	 * The comment-time accessors read and write createdate, which toXML writes under the
	 * createdate attribute.
	 */
	public String getCommentTime() {
		return createdate;
	}

	public void setCommentTime(String commentTime) {
		this.createdate = commentTime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
	
	public String getAttIds() {
		return attIds;
	}

	public void setAttIds(String attIds) {
		this.attIds = attIds;
	}
	
	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}
	

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if (replyid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}		
		if (userid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if (createdate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createdate, createdate);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		if (attIds != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attIds);
		}
		if (isnew > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isnew, isnew);
		}
		if (rootid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rootid, rootid);
		}
		// When text is present, the element is opened, the converted text is wrapped in a contents
		// element, and the comment tag is closed explicitly. Null text gives a self-closing
		// element with attributes only. An empty string still takes the first branch and yields an
		// empty contents element.
		if (commentcontent != null) {
			sb.append(">");
			sb.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent),
					FIELD_COMMENT_CONTENT));
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}

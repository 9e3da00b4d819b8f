/*
 * Models one comment on a subject, with ids, dates, delete and new flags, attachment ids and SMS
 * reminder settings, and turns it into an XML element. The type given at construction picks the
 * element name: 1 gives exchangemeetingcomment, anything else gives subjectcomment, and toXML
 * applies the same test to the closing tag. Numeric attributes appear only when positive and
 * String ones only when non-null. The comment text, when present, becomes a child element rather
 * than an attribute.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SubjectCommentInfo extends BaseModel {

	public static final String ELEMENT_NAME = "subjectcomment";
	/**
	 * Element name used in place of ELEMENT_NAME when type is 1.
	 */
	public static final String ELEMENT_exchangemeeting_NAME = "exchangemeetingcomment";

	// 评论ID

	public static final String ATTRIBUTE_ID = "commentid";

	// 上级回复ID
	public static final String ATTRIBUTE_REPLY_ID = "replyid";

	// 评论用户ID
	public static final String ATTRIBUTE_USER_ID = "userid";

	// 评论时间
	public static final String ATTRIBUTE_createdate = "createdate";

	// 是否删除
	public static final String ATTRIBUTE_IS_DEL = "isdelete";

	// 更新时间
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";

	// 来源
	public static final String ATTRIBUTE_CLIENT = "client";

	// 附件ID串
	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";

	public static final String ATTRIBUTE_isnew = "isnew";

	public static final String ATTRIBUTE_rootid = "rootid";

	// 评论内容
	public static final String FIELD_COMMENT_CONTENT = "commentcontent";

	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
	
	public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";

	// 编号
	private int id;
	// 上级回复ID
	private int replyid;
	// 用户ID
	private int userid;
	// 评论时间
	private String createdate;
	// 是否删除
	private int isdel;
	// 更新时间
	private String updatetime;
	// 评论内容
	private String commentcontent;
	// 来源
	private int client;
	// 附件ID
	private String attIds;
	// 是否新评论
	private int isnew;
	private int rootid;
	/**
	 * Set only by the one-argument constructor. The no-argument constructor leaves it at 0, which
	 * selects the subjectcomment element name.
	 */
	private int type;
	// 短信提醒
	public String smsreminduserids;
	/**
	 * Public like smsreminduserids and without accessors. It is written as an attribute only when
	 * above zero.
	 */
	public int smsremindreplyer;
	

	/**
	 * Leaves client at 0, so a comment built this way carries no client attribute unless setClient
	 * is called.
	 */
	public SubjectCommentInfo(int type) {
		this.type = type;
	}

	/**
	 * Sets client to 3 and leaves type at 0, so by default the output is a subjectcomment element
	 * that carries a client attribute.
	 */
	public SubjectCommentInfo() {
		this.client = 3;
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
	 * The comment-time accessors read and write createdate, which toXML emits under the createdate
	 * attribute name.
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

	/**
	 * Attribute order: commentid, replyid, userid, createdate, isdelete, updatetime, client,
	 * attachmentids, isnew, rootid, smsreminduserids, smsremindreplyer. Example: new
	 * SubjectCommentInfo() with id 12 and null content gives a subjectcomment tag with commentid
	 * and client attributes, closed by />.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		if (this.type == 1)
			buf.append(String.format("<%s", ELEMENT_exchangemeeting_NAME));
		else
			buf.append(String.format("<%s", ELEMENT_NAME));

		if (id > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, id);
		}

		if (replyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REPLY_ID, replyid);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
		}

		if (createdate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createdate, createdate);
		}
		// The field isdel is written under the attribute name isdelete, not isdel.
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		if (attIds != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATT_IDS, attIds);
		}
		if (isnew > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isnew, isnew);
		}
		if (rootid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rootid, rootid);
		}
		if (smsreminduserids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsreminduserids, smsreminduserids);
		}
		if (smsremindreplyer > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
		}

		// 评论内容为复杂XML元素[避免特殊字符问题，需转义处理]
		if (commentcontent != null) {
			// Closing the opening tag first lets the content child sit inside the element.
			// convertXMLKeyword from BaseModel processes the text before it is placed between the
			// commentcontent tags.
			buf.append(">");
			buf.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent),
					FIELD_COMMENT_CONTENT));
			// The closing name must match the one chosen at the start of toXML, which both places
			// ensure by testing type the same way.
			if (this.type == 1)
				buf.append(String.format("</%s>", ELEMENT_exchangemeeting_NAME));
			else
				buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}

		return buf.toString();
	}
}

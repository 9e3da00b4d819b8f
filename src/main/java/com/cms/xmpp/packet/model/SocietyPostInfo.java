package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区帖子
 */
public class SocietyPostInfo extends BaseModel {

	/**
	 * Serializes to a societypost element. Attachments and comments become child elements, and
	 * every other field becomes an attribute.
	 */
	public static final String ELEMENT_NAME = "societypost";

	public static final String ATTRIBUTE_POST_ID = "postid";
	public static final String ATTRIBUTE_THREAD_ID = "threadid";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
	public static final String ATTRIBUTE_ATT_IDS = "attids";

	/**
	 * The author fields are public and set directly instead of through accessors, but toXML still
	 * writes them under the same rules as the private fields.
	 */
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	private long postid;
	private long threadid;
	private String contents;
	private int userid;
	private String createtime;
	private String updatetime;
	private int client;
	private int isdel;
	private int globalno;
	private String attids;

	/**
	 * Both lists start empty and must stay non-null. toXML reads their sizes without a null check,
	 * so passing null to setAttments or setComments would make it throw.
	 */
	private List<SocietyAttachmentInfo> attments = new ArrayList<SocietyAttachmentInfo>();
	private List<SocietyCommentInfo> comments = new ArrayList<SocietyCommentInfo>();

	public String username;
	public String avatar;
	public int sex;

	/**
	 * @return the postid
	 */
	public long getPostid() {
		return postid;
	}

	/**
	 * @param postid
	 *            the postid to set
	 */
	public void setPostid(long postid) {
		this.postid = postid;
	}

	/**
	 * @return the threadid
	 */
	public long getThreadid() {
		return threadid;
	}

	/**
	 * @param threadid
	 *            the threadid to set
	 */
	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}

	/**
	 * @return the contents
	 */
	public String getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * @return the userid
	 */
	public int getUserid() {
		return userid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * @return the createtime
	 */
	public String getCreatetime() {
		return createtime;
	}

	/**
	 * @param createtime
	 *            the createtime to set
	 */
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * @return the updatetime
	 */
	public String getUpdatetime() {
		return updatetime;
	}

	/**
	 * @param updatetime
	 *            the updatetime to set
	 */
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * @return the client
	 */
	public int getClient() {
		return client;
	}

	/**
	 * @param client
	 *            the client to set
	 */
	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * @return the isdel
	 */
	public int getIsdel() {
		return isdel;
	}

	/**
	 * @param isdel
	 *            the isdel to set
	 */
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * @return the globalno
	 */
	public int getGlobalno() {
		return globalno;
	}

	/**
	 * @param globalno
	 *            the globalno to set
	 */
	public void setGlobalno(int globalno) {
		this.globalno = globalno;
	}

	/**
	 * @return the attids
	 */
	public String getAttids() {
		return attids;
	}

	/**
	 * @param attids
	 *            the attids to set
	 */
	public void setAttids(String attids) {
		this.attids = attids;
	}

	/**
	 * @return the attments
	 */
	public List<SocietyAttachmentInfo> getAttments() {
		// Returns the live list, so anything added through it appears in the next toXML.
		return attments;
	}

	/**
	 * @param attments
	 *            the attments to set
	 */
	public void setAttments(List<SocietyAttachmentInfo> attments) {
		this.attments = attments;
	}

	/**
	 * @param attment
	 */
	public void addAttment(SocietyAttachmentInfo attment) {
		this.attments.add(attment);
	}

	/**
	 * @return the comments
	 */
	public List<SocietyCommentInfo> getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(List<SocietyCommentInfo> comments) {
		this.comments = comments;
	}

	/**
	 * @param comment
	 */
	public void addComment(SocietyCommentInfo comment) {
		this.comments.add(comment);
	}

	/**
	 * Numeric fields are written only when positive, so 0 or a negative value leaves the attribute
	 * out. String fields are written whenever non-null, even when empty.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		int size = 0;
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (postid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_POST_ID, postid);
		}
		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}

		if (contents != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONTENTS, contents);
		}

		if (userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_TIME, createtime);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (globalno > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_GLOBAL_NO, globalno);
		}
		if (attids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATT_IDS, attids);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
		}
		// Attachments and comments are counted together. One attachment and no comments gives a
		// size of 1 and an open and close tag pair. A size of 0 gives a self-closing element.
		// Attachments are always written before comments.
		size = attments.size() + comments.size();
		if (size <= 0) {
			buf.append("/>");
		} else {
			buf.append(">");
			for (SocietyAttachmentInfo entry : attments) {
				buf.append(entry.toXML());
			}
			for (SocietyCommentInfo entry : comments) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}
		return buf.toString();
	}
}

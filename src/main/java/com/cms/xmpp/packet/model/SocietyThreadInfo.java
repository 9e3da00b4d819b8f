package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 社区主题
 */
public class SocietyThreadInfo extends BaseModel implements Serializable {

	/**
	 * Serializes to a societythread element. Every field is an attribute, and unlike societypost
	 * this element never has children.
	 */
	public static final String ELEMENT_NAME = "societythread";

	public static final String ATTRIBUTE_THREAD_ID = "threadid";
	public static final String ATTRIBUTE_SOCIETY_ID = "societyid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_LOOK_NUM = "looknum";
	public static final String ATTRIBUTE_POST_NUM = "postnum";
	/**
	 * The constant name and the wire name differ. The attribute actually written is lastman, so
	 * match the string, not the constant name.
	 */
	public static final String ATTRIBUTE_LAST_POST_MAN = "lastman";
	public static final String ATTRIBUTE_NEW_NUMS = "newnums";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	public static final String ATTRIBUTE_ATT_IDS = "attids";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_IS_VOTE = "isvote";

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * Fixed so that Java serialization keeps accepting stored or transmitted instances after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 2360549840079906664L;

	/**
	 * -1 marks an unset id. toXML tests for > -1, so a thread id of 0 is still written, while
	 * societyid, userid and the other numbers are dropped at 0.
	 */
	private long threadid = -1;
	private int societyid;
	private String title;
	private int isdel;
	private int userid;
	private String createtime;
	private String updatetime;
	private int istop;
	private int looknum;
	private int postnum;
	private int lastman;
	private int newnums;
	private int isvote;
	private String contents;
	private String attids;
	private int client;

	/**
	 * Public, as in SocietyPostInfo, and written by toXML under the same rules as the private
	 * fields.
	 */
	public String username;
	public String avatar;
	public int sex;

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
	 * @return the societyid
	 */
	public int getSocietyid() {
		return societyid;
	}

	/**
	 * @param societyid
	 *            the societyid to set
	 */
	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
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
	 * @return the istop
	 */
	public int getIstop() {
		return istop;
	}

	/**
	 * @param istop
	 *            the istop to set
	 */
	public void setIstop(int istop) {
		this.istop = istop;
	}

	/**
	 * @return the looknum
	 */
	public int getLooknum() {
		return looknum;
	}

	/**
	 * @param looknum
	 *            the looknum to set
	 */
	public void setLooknum(int looknum) {
		this.looknum = looknum;
	}

	/**
	 * @return the postnum
	 */
	public int getPostnum() {
		return postnum;
	}

	/**
	 * @param postnum
	 *            the postnum to set
	 */
	public void setPostnum(int postnum) {
		this.postnum = postnum;
	}

	/**
	 * @return the lastman
	 */
	public int getLastman() {
		return lastman;
	}

	/**
	 * @param lastman
	 *            the lastman to set
	 */
	public void setLastman(int lastman) {
		this.lastman = lastman;
	}

	/**
	 * @return the newnums
	 */
	public int getNewnums() {
		return newnums;
	}

	/**
	 * @param newnums
	 *            the newnums to set
	 */
	public void setNewnums(int newnums) {
		this.newnums = newnums;
	}

	/**
	 * @return the isvote
	 */
	public int getIsvote() {
		return isvote;
	}

	/**
	 * @param isvote
	 *            the isvote to set
	 */
	public void setIsvote(int isvote) {
		this.isvote = isvote;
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
	 * Apart from threadid, numbers appear only when positive. Strings appear whenever non-null,
	 * including empty ones.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// This is the only numeric check that lets 0 through. Any negative id is left out, not
		// just -1.
		if (threadid > -1) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}
		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
		}

		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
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
		if (istop > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_TOP, istop);
		}
		if (looknum > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LOOK_NUM, looknum);
		}
		if (postnum > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_POST_NUM, postnum);
		}
		if (lastman > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LAST_POST_MAN, lastman);
		}
		if (newnums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NEW_NUMS, newnums);
		}
		if (isvote > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_VOTE, isvote);
		}
		if (contents != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONTENTS, contents);
		}

		if (attids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATT_IDS, attids);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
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

		// Always self-closing, because this type carries no child elements.
		buf.append("/>");
		return buf.toString();
	}
}

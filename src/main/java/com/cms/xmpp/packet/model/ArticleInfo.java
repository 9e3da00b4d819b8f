/*
 * Holds one article, with its counters, user lists, forward details and author details, plus a
 * list of attachment models, and turns it into an article element. Callers fill the fields through
 * setters or, for the public fields, by direct assignment. They add ArticleAttachmentInfo items
 * through addAttachment, and then call toXML. toXML writes each attribute only when it is present,
 * meaning a number greater than zero or a string that is not null. When the list is empty the
 * element closes itself; otherwise it wraps the children. Some state kept for the publish screens
 * (mediaStr, uploadFilePaths and cacheAttachment) is never read by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;
import java.util.ArrayList;

/**
 * One colleague-circle article.
 */
public class ArticleInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * toXML uses these constants as the attribute names, in the order listed here. Changing a
	 * value changes the attribute name on the wire for every serialized article.
	 */
	public static final String ELEMENT_NAME = "article";
	public static final String ATTRIBUTE_ARTICLEID = "articleid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	public static final String ATTRIBUTE_ATTIDS = "attids";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_COLLECTCOUNT = "collectcount";
	public static final String ATTRIBUTE_COLLECTUSERS = "collectusers";
	public static final String ATTRIBUTE_COMMENTCOUNT = "commentcount";
	public static final String ATTRIBUTE_CREATEDATE = "createdate";
	public static final String ATTRIBUTE_EXPERIENCE = "experience";
	public static final String ATTRIBUTE_PRAISECOUNT = "praisecount";
	public static final String ATTRIBUTE_PRAISEUSERS = "praiseusers";
	public static final String ATTRIBUTE_TRANSCOUNT = "transcount";
	public static final String ATTRIBUTE_TRANSUSERS = "transusers";
	public static final String ATTRIBUTE_TRANSID = "transid";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_TRANSUSER = "transuser";
	public static final String ATTRIBUTE_TRANSTITLE = "transtitle";
	public static final String ATTRIBUTE_ISCOMMENT = "iscomment";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_TRANSUSERNAMES = "transusernames";
	public static final String ATTRIBUTE_COLLECTUSERNAMES = "collectusernames";
	public static final String ATTRIBUTE_PRAISEUSERNAMES = "praiseusernames";
	public static final String ATTRIBUTE_TRANSUSERNAME = "transusername";
	public static final String ATTRIBUTE_ROLEID = "roleid";
	public static final String ATTRIBUTE_ROLENAME = "rolename";

	/**
	 * Each int field uses zero to mean "not set". The "> 0" checks in toXML leave zero out, so a
	 * real value of zero can never be sent.
	 */
	private int articleid;
	private String title;
	private String contents;
	private String attids;
	private int userid;
	private int isdel;
	private int collectcount;
	private String collectusers;
	private int commentcount;
	private String createdate;
	private String experience;
	private int praisecount;
	private String praiseusers;
	private int transcount;
	private String transusers;
	private int transid;
	private String updatetime;
	private int transuser;
	private String transtitle;
	/**
	 * This field is camel-cased, but toXML writes it under the lower-case name "iscomment".
	 */
	private int isComment;
	private int client;
	private String username;
	private String avatar;
	private int sex;
	/**
	 * These public fields have no accessors and are assigned directly. toXML still writes them
	 * under the same rules as the private fields: strings when not null, roleid only when greater
	 * than zero.
	 */
	public String transusernames;
	public String collectusernames;
	public String praiseusernames;
	public String transusername;
	public int roleid;
	public String rolename;
	// The draft the publish screens keep (SerializableUtils); never sent.
	private String mediaStr;
	/**
	 * This has only a setter here, and toXML never writes it. It travels only with the object
	 * itself.
	 */
	private String[] uploadFilePaths;
	/**
	 * The getter and setter hand over the same list reference, not a copy. toXML never writes this
	 * list; only the separate attachments list is serialized.
	 */
	private ArrayList<Attachment> cacheAttachment;
	/**
	 * This list is final and created with the object, so it is never null and toXML can call
	 * isEmpty on it without a check. getAttachments returns this same list, so items a caller adds
	 * or removes through it change the next toXML output.
	 */
	private final ArrayList<ArticleAttachmentInfo> attachments = new ArrayList<ArticleAttachmentInfo>();

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public String getCollectusers() {
		return collectusers;
	}

	public void setCollectusers(String collectusers) {
		this.collectusers = collectusers;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public String getPraiseusers() {
		return praiseusers;
	}

	public void setPraiseusers(String praiseusers) {
		this.praiseusers = praiseusers;
	}

	public int getTranscount() {
		return transcount;
	}

	public void setTranscount(int transcount) {
		this.transcount = transcount;
	}

	public String getTransusers() {
		return transusers;
	}

	public void setTransusers(String transusers) {
		this.transusers = transusers;
	}

	public int getTransid() {
		return transid;
	}

	public void setTransid(int transid) {
		this.transid = transid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getTransuser() {
		return transuser;
	}

	public void setTransuser(int transuser) {
		this.transuser = transuser;
	}

	public String getTranstitle() {
		return transtitle;
	}

	public void setTranstitle(String transtitle) {
		this.transtitle = transtitle;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setMediaStr(String mediaStr) {
		this.mediaStr = mediaStr;
	}

	public void setUploadFilePaths(String[] uploadFilePaths) {
		this.uploadFilePaths = uploadFilePaths;
	}

	public ArrayList<Attachment> getCacheAttachment() {
		return cacheAttachment;
	}

	public void setCacheAttachment(ArrayList<Attachment> cacheAttachment) {
		this.cacheAttachment = cacheAttachment;
	}

	public ArrayList<ArticleAttachmentInfo> getAttachments() {
		return attachments;
	}

	/**
	 * A null item is dropped here. This keeps the toXML loop from calling toXML on a null element.
	 */
	public void addAttachment(ArticleAttachmentInfo item) {
		if (item != null)
			attachments.add(item);
	}

	@Override
	public String toXML() {
		// The attribute order follows the statements below, starting with articleid and ending
		// with rolename. Any reordering or new attribute must be placed within this sequence.
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// For example, a new unsaved article with articleid 0 and userid 12 writes only userid
		// among these two. Counters such as praisecount or commentcount at 0 are left out in the
		// same way.
		if (articleid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ARTICLEID, articleid);
		if (title != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		if (contents != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTS, contents);
		if (attids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTIDS, attids);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		if (collectcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COLLECTCOUNT, collectcount);
		if (collectusers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COLLECTUSERS, collectusers);
		if (commentcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENTCOUNT, commentcount);
		if (createdate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATEDATE, createdate);
		if (experience != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXPERIENCE, experience);
		if (praisecount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PRAISECOUNT, praisecount);
		if (praiseusers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PRAISEUSERS, praiseusers);
		if (transcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSCOUNT, transcount);
		if (transusers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSUSERS, transusers);
		if (transid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSID, transid);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		if (transuser > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSUSER, transuser);
		if (transtitle != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSTITLE, transtitle);
		if (isComment > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISCOMMENT, isComment);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		if (transusernames != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSUSERNAMES, transusernames);
		if (collectusernames != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COLLECTUSERNAMES, collectusernames);
		if (praiseusernames != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PRAISEUSERNAMES, praiseusernames);
		if (transusername != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRANSUSERNAME, transusername);
		if (roleid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ROLEID, roleid);
		if (rolename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ROLENAME, rolename);
		// When there are attachments, the start tag is closed with ">", each child's own toXML
		// output is appended in list order, and a matching end tag follows. For example, two added
		// attachments give one article element holding two attachment elements.
		if (!attachments.isEmpty()) {
			sb.append(">");
			for (ArticleAttachmentInfo item : attachments)
				sb.append(item.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			// With no attachments, the element closes itself and has no body.
			sb.append("/>");
		}
		return sb.toString();
	}
}

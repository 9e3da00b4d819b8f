/*
 * Describes a query or update over the replies of one help request and serializes it as an XML
 * element. The element name comes from repliesType, which defaults to askhelpreplies and can be
 * switched, for example to otherreplies, with setRepliesType. toXML writes each flag, id, time and
 * paging field as an attribute when its test passes, then nests the XML of every SeekHelpReplyInfo
 * in replies or closes the tag at once. Callers set the fields and add replies before calling
 * toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpRepliesInfo extends BaseModel {
	public static final String ELEMENT_NAME = "askhelpreplies";
	public static final String ELEMENT_NAME_OTHER = "otherreplies";
	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_IS_HANG = "ishang";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_REF = "isref";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_AT = "isat";
	public static final String ATTRIBUTE_IS_ATT = "isatt";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ASK_HELP_ID = "askhelpid";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAX_ID = "maxid";
	public static final String ATTRIBUTE_MIN_ID = "minid";
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";
	
	public static final String ATTRIBUTE_pagesize = "pagesize";
	public static final String ATTRIBUTE_page = "page";
	
	/**
	 * Each of these flags is written only when above zero, so 0 means leave the attribute out.
	 */
	private int isadd;// int
	private int isdel;// int
	private int istop;// int
	private int ishang;// int
	private int isref;// int
	private int isedit;// int
	private int isread;// int
	/**
	 * A long id, written only when positive.
	 */
	private long askhelpid;// long
	private String maxtime;
	private String mintime;
	
	public int isat;
	public int isatt;
	
	/**
	 * Paging values, each written only when above zero; the defaults of 0 send no paging
	 * attributes.
	 */
	public int page;
	public int pagesize;

	private List<SeekHelpReplyInfo> replies = new ArrayList<SeekHelpReplyInfo>();
	/**
	 * Names both the opening and the closing tag, so one setRepliesType call keeps the pair
	 * matched.
	 */
	private String repliesType = ELEMENT_NAME;

	/**
	 * Defaults to 3, so client is sent unless it is set to zero or below.
	 */
	private int client = 3;
	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isAdd) {
		this.isadd = isAdd;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int isTop) {
		this.istop = isTop;
	}

	public int getIsHang() {
		return ishang;
	}

	public void setIsHang(int isHang) {
		this.ishang = isHang;
	}

	public int getIsRef() {
		return isref;
	}

	public void setIsRef(int isRef) {
		this.isref = isRef;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isEdit) {
		this.isedit = isEdit;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	public long getAskHelpId() {
		return askhelpid;
	}

	public void setAskHelpId(long askHelpId) {
		this.askhelpid = askHelpId;
	}


	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxTime) {
		this.maxtime = maxTime;
	}

	public String getMintime() {
		return mintime;
	}

	public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	public List<SeekHelpReplyInfo> getReplies() {
		return replies;
	}

	public void setReplies(List<SeekHelpReplyInfo> replies) {
		this.replies = replies;
	}

	public void addReply(SeekHelpReplyInfo seekHelpReplyInfo) {
		this.replies.add(seekHelpReplyInfo);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Range and pull controls. toXML writes maxId and minId whenever they are zero or more, so
	 * with the defaults both go out as 0.
	 */
	private int maxId;
	private int minId;
	private int pullType;
	private int cleardata;
	
	public int getMaxId() {
		return maxId;
	}

	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}

	public int getMinId() {
		return minId;
	}

	public void setMinId(int minId) {
		this.minId = minId;
	}

	public int getPullType() {
		return pullType;
	}

	public void setPullType(int pullType) {
		this.pullType = pullType;
	}

	public int getCleardata() {
		return cleardata;
	}

	public void setCleardata(int cleardata) {
		this.cleardata = cleardata;
	}

	@Override
	public String toXML() {
		StringBuilder sbXml = new StringBuilder();
		// The tag name is taken from repliesType rather than ELEMENT_NAME, so the same builder
		// serves both element names.
		sbXml.append(String.format("<%s", repliesType));
		if(isadd > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_ADD, isadd);
		if(isdel > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_DEL, isdel);
		if(istop > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_TOP, istop);
		if(ishang > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_HANG, ishang);
		if(isref > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_REF, isref);
		if(isedit > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_EDIT, isedit);
		if(isread > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_READ, isread);
		if(askhelpid > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ASK_HELP_ID, askhelpid);
		if(maxtime != null)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_MAXTIME, maxtime);
		if(mintime != null)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_MINTIME, mintime);
		if(client > 0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CLIENT, client);
		}
		// maxId and minId use >= 0, unlike the flags above, so only a negative value leaves them
		// out.
		if(maxId >= 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_MAX_ID, maxId);
		if(minId >= 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_MIN_ID, minId);
			// This call sits outside both if statements, so pulltype is written on every call,
			// including the default 0.
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_PULL_TYPE, pullType);
		if(cleardata > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CLEAR_DATA, cleardata);
		
		if(isat>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_AT, isat);
		}
		if(isatt>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_ATT, isatt);
		}

		if(page>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_page, page);
		}
		if(pagesize>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_pagesize, pagesize);
		}
		
		// Three replies give three child outputs in list order between the tags; an empty list
		// ends the element with "/>".
		if (replies.size() > 0) {
			sbXml.append(">");
			for (SeekHelpReplyInfo xml : replies) {
				sbXml.append(xml.toXML());
			}
			sbXml.append(String.format("</%s>", repliesType));
		} else {
			sbXml.append("/>");
		}
		return sbXml.toString();
	}

	public String getRepliesType() {
		return repliesType;
	}

	/**
	 * No check is made on the value; a null or empty name passes straight into the tag text.
	 */
	public void setRepliesType(String repliesType) {
		this.repliesType = repliesType;
	}
}

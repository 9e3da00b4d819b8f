/*
 * Models the "works" XMPP payload for a work-list query and its result, and turns its filter
 * fields and a list of MyApplyWorkListResInfo entries into an XML string. Callers fill fields
 * through setters or the public fields, add each result entry with setResInfos, and call toXML
 * once everything is set. toXML writes the filter fields as attributes of the works element and
 * nests each entry's own toXML output inside it. The entry list is created with the object and
 * shared by getResInfos and setResInfos, so the order of setResInfos calls is the order in which
 * the child elements appear.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;
import java.util.List;

// 我审批的任务消息列表
public class MyApplyWorkListInfo extends ReviewMainIconInfo {
	public static final String ELEMENT_NAME = "works";
	public static final String ATTRIBUTE_ISGETWORKLIST = "isgetworklist";
	public static final String ATTRIBUTE_NUMS = "nums";
	public static final String ATTRIBUTE_WORKID = "workid";
	public static final String ATTRIBUTE_TYPES = "types";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_STATUS = "status";
	public static final String ATTRIBUTE_FLOWSTEPTYPE = "flowsteptype";
	public static final String ATTRIBUTE_CREATEUSERID = "createuserid";
	public static final String ATTRIBUTE_STIME = "stime";
	public static final String ATTRIBUTE_ETIME = "etime";
	public static final String ATTRIBUTE_FSTIME = "fstime";
	public static final String ATTRIBUTE_FETIME = "fetime";
	public static final String ATTRIBUTE_ATTACHMENT = "attachment";

	/**
	 * The attribute name here is "projectids" although the field it carries is projectid; toXML
	 * writes that field under this name.
	 */
	public static final String ATTRIBUTE_projectid = "projectids";
	public static final String ATTRIBUTE_categoryid = "categoryid";
	public static final String ATTRIBUTE_rank = "rank";
	public static final String ATTRIBUTE_projecttitle = "projecttitle";
	public static final String ATTRIBUTE_categoryname = "categoryname";
	public static final String ATTRIBUTE_projectcount = "projectcount";

	private int isgetworklist;
	private int nums;
	private int workid;
	private int types;
	/**
	 * Public fields that toXML reads directly, alongside the private ones. A null projectid is
	 * left out of the XML, and so is a categoryid or rank of zero or below.
	 */
	public String projectid;
	public int categoryid;
	public int rank;
	public String projecttitle;
	public String categoryname;
	private String keyword;
	private int status;
	private String flowsteptype;
	private int createuserid;
	private String stime;
	private String etime;
	private String fstime;
	private String fetime;
	private String attachment;
	/**
	 * Created here and never replaced in this class, so it is never null. getResInfos returns this
	 * same list, so changes made through it also show up in toXML.
	 */
	private List<MyApplyWorkListResInfo> resInfos = new ArrayList<MyApplyWorkListResInfo>();

	public int getIsgetworklist() {
		return isgetworklist;
	}

	public void setIsgetworklist(int isgetworklist) {
		this.isgetworklist = isgetworklist;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFlowsteptype() {
		return flowsteptype;
	}

	public void setFlowsteptype(String flowsteptype) {
		this.flowsteptype = flowsteptype;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getFstime() {
		return fstime;
	}

	public void setFstime(String fstime) {
		this.fstime = fstime;
	}

	public String getFetime() {
		return fetime;
	}

	public void setFetime(String fetime) {
		this.fetime = fetime;
	}

	public List<MyApplyWorkListResInfo> getResInfos() {
		return resInfos;
	}

	/**
	 * Appends rather than replaces: each call adds one entry to the end of resInfos, and passing
	 * the same entry twice writes it twice. A null argument is stored as is, and toXML would then
	 * throw a NullPointerException when it calls item.toXML().
	 */
	public void setResInfos(MyApplyWorkListResInfo resInfo) {
		this.resInfos.add(resInfo);
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * Builds the text in a fixed order: opening tag, attributes, the '>' that closes the start
	 * tag, children, then the end tag. Each int field is written only when greater than zero and
	 * each String only when non-null, so zero and negative numbers cannot be sent. For example,
	 * with nums = 20, keyword = "abc" and everything else at its default, only the nums and
	 * keyword attributes are written, and an empty resInfos gives a works element with nothing
	 * between its tags.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (isgetworklist > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISGETWORKLIST,
					isgetworklist);
		if (nums > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NUMS, nums);
		if (workid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_WORKID, workid);
		if (types > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPES, types);
		if (categoryid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_categoryid,
					categoryid);
		if (projectid != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_projectid, projectid);
		if (rank > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rank, rank);
		if (projecttitle != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_projecttitle,
					projecttitle);
		if (categoryname != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_categoryname,
					categoryname);
		if (keyword != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_KEYWORD, keyword);
		if (status > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATUS, status);
		if (flowsteptype != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FLOWSTEPTYPE,
					flowsteptype);
		if (createuserid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATEUSERID,
					createuserid);
		if (stime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STIME, stime);
		if (etime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ETIME, etime);
		if (fstime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FSTIME, fstime);
		if (fetime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FETIME, fetime);
		if (attachment != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTACHMENT,
					attachment);
		// The start tag is closed even when no child follows, so the result is always an open and
		// end tag pair, never a self-closing element.
		buf.append(">");
		if (this.resInfos != null && this.resInfos.size() > 0)
			for (MyApplyWorkListResInfo item : this.resInfos)
				buf.append(item.toXML());
		buf.append(String.format("</%s>", ELEMENT_NAME));
		return buf.toString();
	}

}

/*
 * Carries the parameters of a subject list request or response and renders them as a subjects XML
 * element. Callers set filter, paging and flag fields through setters and append SubjectInfo
 * children with addRequest. toXML then writes each set field as an attribute and nests each
 * child's own toXML output. The element closes itself when there are no children and gets a
 * separate closing tag otherwise.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SubjectsInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "subjects";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_ID = "subjectid";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_userrole = "userrole";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_type = "type";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_IS_SEARCH = "isserach";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_TAG_ID = "tagid";
	public static final String ATTRIBUTE_pulltype = "pulltype";
	public static final String ATTRIBUTE_starttime ="starttime";
	public static final String ATTRIBUTE_endtime="endtime";
	public static final String ATTRIBUTE_ISSUMMARIZE="issummarize";
	public static final String ATTRIBUTE_ISCANCEL="iscancel";
	public static final String ATTRIBUTE_ISJOINUSER="isjoinuser";
	public static final String ATTRIBUTE_ADDJOINUSER="addjoinuser";

	private int isread;
	private int isadd;
	private int isedit;
	/**
	 * Held as a long and written under the attribute name subjectid, not id.
	 */
	private long id;
	private int userid;
	private String mintime;
	private String maxtime;
	private int userrole;
	private int state;
	private int type;
	private String keyword;
	private int isSearch;
	private int page;
	private int size;
	private int tagid;
	/**
	 * pulltype, starttime and endtime are free-form strings; this class does not check their
	 * format and only skips them when null.
	 */
	private String pulltype;
	private String starttime;
	private String endtime;
	private int issummarize;
	private int iscancel;
	private int isjoinuser;
	private int addjoinuser;
	

	
	public int getIsRead()
	{
		return isread;
	}

	public void setIsRead(int isRead)
	{
		this.isread = isRead;
	}
	public int getIsAdd()
	{
		return isadd;
	}

	public void setIsAdd(int isAdd)
	{
		this.isadd = isAdd;
	}
	public int getIsEdit()
	{
		return isedit;
	}

	public void setIsEdit(int isEdit)
	{
		this.isedit = isEdit;
	}
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public int getUserId()
	{
		return userid;
	}

	public void setUserId(int userId)
	{
		this.userid = userId;
	}
	public String getMinTime()
	{
		return mintime;
	}

	public void setMinTime(String minTime)
	{
		this.mintime = minTime;
	}
	public String getMaxTime()
	{
		return maxtime;
	}

	public void setMaxTime(String maxTime)
	{
		this.maxtime = maxTime;
	}
	public String getKeyWord()
	{
		return keyword;
	}

	public void setKeyWord(String keyWord)
	{
		this.keyword = keyWord;
	}

	/**
	 * Child subjects, kept in insertion order. getRequests hands back this same list, so items a
	 * caller adds to it also appear in the toXML output.
	 */
	private List<SubjectInfo> requests = new ArrayList<SubjectInfo>();

	public List<SubjectInfo> getRequests()
	{
		return requests;
	}

	/**
	 * Null is not rejected here; a null entry would make toXML throw when it calls toXML on that
	 * entry.
	 */
	public void addRequest(SubjectInfo request)
	{
		this.requests.add(request);
	}

	/**
	 * Defaults to 3, so the client attribute is present unless it is set to zero or below.
	 */
	private int client = 3;

	public int getClient()
	{
		return client;
	}

	public void setClient(int client)
	{
		this.client = client;
	}
	
	public int getIsSearch()
	{
		return isSearch;
	}

	public void setIsSearch(int isSearch)
	{
		this.isSearch = isSearch;
	}

	

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getPulltype() {
		return pulltype;
	}

	public void setPulltype(String pulltype) {
		this.pulltype = pulltype;
	}

	
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	
	
	public int getUserrole() {
		return userrole;
	}

	public void setUserrole(int userrole) {
		this.userrole = userrole;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	
	
	
	public int getIssummarize() {
		return issummarize;
	}

	public void setIssummarize(int issummarize) {
		this.issummarize = issummarize;
	}

	public int getIscancel() {
		return iscancel;
	}

	public void setIscancel(int iscancel) {
		this.iscancel = iscancel;
	}

	public int getIsjoinuser() {
		return isjoinuser;
	}

	public void setIsjoinuser(int isjoinuser) {
		this.isjoinuser = isjoinuser;
	}
	
	public int getAddjoinuser() {
		return addjoinuser;
	}

	public void setAddjoinuser(int addjoinuser) {
		this.addjoinuser = addjoinuser;
	}

	@Override
	public String toXML()
	{
		// Each int flag or id is written only when above zero, so a zero cannot be sent. Strings
		// are tested only for null, so an empty keyword or time is still written as an empty
		// attribute. Attributes come out in the order checked here, not the order of the
		// constants.
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (isadd > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		if (isedit > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if(page >0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page);
		if(size >0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (mintime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINTIME, mintime);
		if (maxtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		if(userrole > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userrole, userrole);
		if(state > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_state, state);
		if(type > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_type, type);
		if(keyword!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEYWORD, keyword);
		if(isSearch > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_SEARCH, isSearch);
		if(tagid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TAG_ID, tagid);
		// isdetail and ATTRIBUTE_IS_DETAIL are declared after this method; Java lets members be
		// used before their declaration in the class body.
		if(isdetail > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DETAIL, isdetail);
		if(iscancel >0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISCANCEL, iscancel);
		if(isjoinuser >0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISJOINUSER, isjoinuser);	
		if(addjoinuser >0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDJOINUSER, addjoinuser);	
		
		if(client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (pulltype != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_pulltype, pulltype);
		if (starttime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_starttime, starttime);
		if (endtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endtime, endtime);
		// Unlike the other ints, issummarize is written for any non-zero value, so a negative
		// setting such as -1 still appears as an attribute.
		if(issummarize != 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISSUMMARIZE, issummarize);
		// With children, the start tag is closed and each SubjectInfo's XML is appended in list
		// order before the closing subjects tag. For example, two added subjects give the start
		// tag, their two toXML strings in sequence, then the closing tag; an empty list gives a
		// single self-closing element.
		if (requests.size() > 0)
		{
			sb.append(">");
			for (SubjectInfo entry : requests)
			{
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
		{
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * Set through setIsdetail and written as the isdetail attribute only when above zero.
	 */
	private int isdetail;
	public int getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(int isdetail) {
		this.isdetail = isdetail;
	}
	public static final String ATTRIBUTE_IS_DETAIL = "isdetail";
}

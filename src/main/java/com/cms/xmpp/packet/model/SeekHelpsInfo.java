/*
 * Builds the askhelpinfos request element from a set of optional query fields and an optional list
 * of SeekHelpInfo children. Callers fill the fields through setters or the public fields, add
 * children with addSeekHelp, and then call toXML. toXML writes a field as an attribute only when
 * it holds a usable value: most ints only when above zero, and strings only when they are non-null
 * and not blank. Attributes come out in the order of the checks in toXML, not in the order the
 * name constants are declared.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpsInfo extends BaseModel {
	
	/** 请求根节点 */
	public static final String ELEMENT_NAME		= "askhelpinfos";
	/**
	 * Holds the child entries that toXML writes between the open and close tags. It starts empty,
	 * so an object built without children becomes a self-closing element. It must stay non-null,
	 * because addSeekHelp and toXML call methods on it directly.
	 */
	private List<SeekHelpInfo> seekHelpInfos = new ArrayList<SeekHelpInfo>();
	
	public static final String ATTRIBUTE_ID		= "id";
	public static final String ATTRIBUTE_TAG_ID	= "tagid";
	
	public static final String ATTRIBUTE_IS_TITLE	= "istitle";
	
	public static final String ATTRIBUTE_IS_CONTENT	= "iscontent";
	
	public static final String ATTRIBUTE_IS_isbofu	= "isbofu";
	
	public static final String ATTRIBUTE_IS_iscopyfor	= "iscopyfor";
	
	public static final String ATTRIBUTE_IS_islevelfor	= "islevel";
	
	public static final String ATTRIBUTE_IS_DETAIL	= "isdetail";
	
	
	public static final String ATTRIBUTE_IS_READ		= "isread";
	/**
	 * These ints back the istitle, iscontent, isbofu, iscopyfor and islevel attributes. toXML
	 * sends each one only when it is greater than zero, so 0 and negative values both leave the
	 * attribute out.
	 */
	private int istitle, iscontent, isbofu, iscopyfor, islevel;
	public static final String ATTRIBUTE_MAX_TIME	= "maxtime";
	public static final String ATTRIBUTE_MIN_TIME	= "mintime";
	public static final String ATTRIBUTE_USER_ID	= "userid";
	/**
	 * Kept as strings and sent as given. toXML skips them when they are null or blank after
	 * trimming, so "  " is handled the same as null.
	 */
	private String maxTime;
	private String minTime;
	
	private int userid;
	
	
	
	private	int isRead;
	/**
	 * Starts at 0, which toXML treats as unset. No page attribute is sent until a caller sets a
	 * positive page such as 1.
	 */
	private	int page	= 0;
	private	int size;
	private int myRole;
	private String addtimes;
	private String addtimee;
	private int askHelpState;
	private String keyword;
	/** 发送请求端类型 */
	public static final String ATTRIBUTE_CLIENT	= "client";
	/**
	 * Sent as the client attribute only when non-blank. Unlike SeekHelpstateInfo it has no
	 * default, so a new object leaves it out.
	 */
	private String client;
	
	private int id;
	private int tagid;
	private String issearch;
	private String finishDatee;
	private String finishDates;
	
	private int isdetail;
	public static final String ATTRIBUTE_PAGE	= "page";
	public static final String ATTRIBUTE_SIZE	= "size";
	
	public static final String ATTRIBUTE_ISSEARCH	= "issearch";
	public static final String ATTRIBUTE_KEYWORD	= "keyword";
	public static final String ATTRIBUTE_ROLE	= "myrole";
	
	public static final String ATTRIBUTE_ADDTIMES	= "addtimes";
	public static final String ATTRIBUTE_ADDTIMEE	= "addtimee";
	public static final String ATTRIBUTE_FINISHDATEE	= "finishdatee";
	public static final String ATTRIBUTE_FINISHDATES	= "finishdates";
	public static final String ATTRIBUTE_ASKSTATE	= "askhelpstate";
	/**
	 * These public fields have no accessors. toXML sends workprojectid and isdate under literal
	 * attribute names, and fast under ATTRIBUTE_fast.
	 */
	public	String workprojectid;
	public	int fast;
	public	int isdate;
	
	public static final String ATTRIBUTE_fast	= "fast";
	
	

	public int getIstitle() {
		return istitle;
	}

	public void setIstitle(int istitle) {
		this.istitle = istitle;
	}

	public int getIscontent() {
		return iscontent;
	}

	public void setIscontent(int iscontent) {
		this.iscontent = iscontent;
	}

	public int getIsbofu() {
		return isbofu;
	}

	public void setIsbofu(int isbofu) {
		this.isbofu = isbofu;
	}

	public int getIscopyfor() {
		return iscopyfor;
	}

	public void setIscopyfor(int iscopyfor) {
		this.iscopyfor = iscopyfor;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	
	
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the next toXML.
	 */
	public List<SeekHelpInfo> getSeekHelpInfos() {
		return seekHelpInfos;
	}

	/**
	 * Replaces the list reference outright. A null argument would make later addSeekHelp and toXML
	 * calls throw NullPointerException.
	 */
	public void setSeekHelpInfos(List<SeekHelpInfo> seekHelpInfos) {
		this.seekHelpInfos = seekHelpInfos;
	}
	
	public void addSeekHelp(SeekHelpInfo postInfo) {
		this.seekHelpInfos.add(postInfo);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public int getIslevel() {
		return islevel;
	}

	public void setIslevel(int islevel) {
		this.islevel = islevel;
	}

	public int getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(int isdetail) {
		this.isdetail = isdetail;
	}

	/**
	 * Builds the element text in one pass. It writes "<askhelpinfos", then passes each attribute
	 * whose guard holds to GenerateSimpleXmlAttribute, then ends with either "/>" or the children
	 * and a closing tag. For example, id 5, page 1, size 20 and no children yield the start tag
	 * with id, page and size attributes in that order, followed by "/>". With id 0 the id
	 * attribute is simply absent.
	 */
	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();  
		buffer.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ID, id);
		}
		
		// Strings go through a trim check, so a whitespace-only value counts as empty and is not
		// sent.
		if (issearch != null && !issearch.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISSEARCH, issearch);
		}
		
		if (page > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_PAGE, page);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SIZE, size);
		}
		if (keyword != null && !keyword.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_KEYWORD, keyword);
		}
		if (myRole > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ROLE, myRole);
		}
		if (addtimes != null && !addtimes.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ADDTIMES, addtimes);
		}
		if (addtimee != null && !addtimee.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ADDTIMEE, addtimee);
		}
		if (finishDatee != null && !finishDatee.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FINISHDATEE, finishDatee);
		}
		if (finishDates != null && !finishDates.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FINISHDATES, finishDates);
		}
		if (askHelpState > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ASKSTATE, askHelpState);
		}
		
		if (client != null && !client.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CLIENT, client);
		}
		
		
		
		if (minTime != null && !minTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MIN_TIME, minTime);
		}
		
		
		if (maxTime != null && !maxTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MAX_TIME, maxTime);
		}
		
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID, userid);
		}
		
		// TextUtils.isEmpty does not trim, so a whitespace-only workprojectid is still sent,
		// unlike the trimmed string checks above.
		if (!TextUtils.isEmpty(workprojectid)) {
			GenerateSimpleXmlAttribute(buffer, "workprojectid", workprojectid);
		}
		
		if (tagid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_TAG_ID, tagid);
		}
		
		if(isRead > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_READ, isRead);
		}
		
		if(isdetail > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_DETAIL, isdetail);
		}
		
		
		if(istitle > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_TITLE, istitle);
		}
		
		if(iscontent > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_CONTENT, iscontent);
		}
		
		if(isbofu > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_isbofu, isbofu);
		}
		
		if(iscopyfor > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_iscopyfor, iscopyfor);
		}
		
		if(islevel > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_islevelfor, islevel);
		}
		// fast is tested against zero rather than above zero, so a negative value is sent. Every
		// other int in this method must be positive to be written.
		if(fast != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_fast, fast);
		}
		
		if(isdate > 0) {
			GenerateSimpleXmlAttribute(buffer, "isdate", isdate);
		}
		
		
		
		
		// The children decide the element's form. With at least one entry, the start tag is closed
		// with ">", each SeekHelpInfo's own toXML is appended in list order, and the matching
		// close tag follows. With no entries the element self-closes.
		if (this.seekHelpInfos.size() > 0) {
			buffer.append(">");
			for (SeekHelpInfo entry : this.seekHelpInfos) {
				buffer.append(entry.toXML());
			}
			buffer.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buffer.append("/>");
		}
		return buffer.toString();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getMyRole() {
		return myRole;
	}

	public void setMyRole(int myRole) {
		this.myRole = myRole;
	}

	public int getAskHelpState() {
		return askHelpState;
	}

	public void setAskHelpState(int askHelpState) {
		this.askHelpState = askHelpState;
	}

	public String getAddtimes() {
		return addtimes;
	}

	public void setAddtimes(String addtimes) {
		this.addtimes = addtimes;
	}

	public String getAddtimee() {
		return addtimee;
	}

	public void setAddtimee(String addtimee) {
		this.addtimee = addtimee;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getIssearch() {
		return issearch;
	}

	public void setIssearch(String issearch) {
		this.issearch = issearch;
	}

	public String getFinishDatee() {
		return finishDatee;
	}

	public void setFinishDatee(String finishDatee) {
		this.finishDatee = finishDatee;
	}

	public String getFinishDates() {
		return finishDates;
	}

	public void setFinishDates(String finishDates) {
		this.finishDates = finishDates;
	}


}

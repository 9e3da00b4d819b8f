/*
 * Describes a query or batch over exchange meetings and renders it as an exchangemeetings XML
 * element that can wrap child meeting entries. Callers set filter, paging and flag fields through
 * the setters and append ExchangeMeetingInfo children with addRequest. They then call toXML, which
 * passes each present field to the inherited GenerateSimpleXmlAttribute helper and nests each
 * child's own toXML output. Ints and the long id count as present when above zero, strings when
 * non-null, and issummarize whenever it is non-zero.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ExchangeMeetingsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "exchangemeetings";
	public static final String ATTRIBUTE_ID = "exchangemeetingid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_userrole = "userrole";
	public static final String ATTRIBUTE_type = "type";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_starttime = "starttime";
	public static final String ATTRIBUTE_endtime = "endtime";

	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_TAG_ID = "tagid";
	public static final String ATTRIBUTE_IS_SEARCH = "isserach";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_pulltype = "pulltype";
	public static final String ATTRIBUTE_ISSUMMARIZE = "issummarize";


	public static final String ATTRIBUTE_ISCANCEL = "iscancel";
	public static final String ATTRIBUTE_ISJOINUSER = "isjoinuser";
	public static final String ATTRIBUTE_ISJOINDEPART = "isjoindepart";
	public static final String ATTRIBUTE_ADDJOINUSER = "addjoinuser";
	public static final String ATTRIBUTE_IS_DETAIL = "isdetail";
	public static final String ATTRIBUTE_isjoinleaderuser = "isjoinleaderuser";

	private int isread;
	private int page;
	private int size;
	private int userid;
	private int userrole;
	private int state;
	private int type;
	private String mintime;
	private String maxtime;
	private String keyword;
	private long id;
	private String endtime;
	private String starttime;
	private int isSearch;
	private int isadd;
	private int isedit;
	private int tagid;
	private String pulltype;
	private int isdetail;
	private int issummarize;

	
	
	private int iscancel;
	private int isjoinuser;
	private int isjoindepart;
	private int addjoinuser;
	/**
	 * Public field with no getter or setter in this class, so it is read and assigned directly;
	 * toXML writes it only when it is above zero.
	 */
	public int  isjoinleaderuser;
	
	
	/**
	 * Children that toXML nests inside the element in insertion order; being a plain ArrayList, it
	 * keeps duplicates.
	 */
	private List<ExchangeMeetingInfo> requests = new ArrayList<ExchangeMeetingInfo>();
	/**
	 * Defaults to 3, so client is emitted unless it is changed to 0 or below.
	 */
	private int client = 3;
	
	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isAdd) {
		this.isadd = isAdd;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isEdit) {
		this.isedit = isEdit;
	}

	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public String getMinTime() {
		return mintime;
	}

	public void setMinTime(String minTime) {
		this.mintime = minTime;
	}

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxTime) {
		this.maxtime = maxTime;
	}
	
	public String getKeyWord() {
		return keyword;
	}

	public void setKeyWord(String keyWord) {
		this.keyword = keyWord;
	}

	/**
	 * Returns the live list, so adding to it directly affects toXML exactly as addRequest does.
	 */
	public List<ExchangeMeetingInfo> getRequests() {
		return requests;
	}

	/**
	 * Appends without a null check; a null entry would make toXML throw a NullPointerException
	 * when it calls toXML on that child.
	 */
	public void addRequest(ExchangeMeetingInfo request) {
		this.requests.add(request);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}


	public int getIsSearch() {
		return isSearch;
	}

	public void setIsSearch(int isSearch) {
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

	/**
	 * isjoindepart has only this setter and no getter here, so its value surfaces only as the
	 * isjoindepart attribute in toXML.
	 */
	public void setIsJoinDepart(int isJoinDepart) {
		this.isjoindepart = isJoinDepart;
	}

	public int getAddjoinuser() {
		return addjoinuser;
	}

	public void setAddjoinuser(int addjoinuser) {
		this.addjoinuser = addjoinuser;
	}

	/**
	 * Attribute order follows the checks: isread, isadd, isedit, exchangemeetingid, page, size,
	 * userid, mintime, maxtime, userrole, state, type, keyword, the ATTRIBUTE_IS_SEARCH flag,
	 * tagid, isdetail, iscancel, isjoinuser, isjoindepart, addjoinuser, client, pulltype,
	 * isjoinleaderuser, starttime, endtime, issummarize. For example, setPage(2) and setSize(20)
	 * on a fresh object with no children give page, size and client=3 on a self-closing element.
	 */
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (isread  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_READ,
					isread );
		}
		if (isadd > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_ADD,
					isadd );
		}
		if (isedit > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_EDIT,
					isedit );
		}
		if (id > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ID, id);
		}
		if (page  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PAGE,
					page );
		}
		if (size > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SIZE,
					size);
		}
		if (userid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USER_ID,
					userid);
		}
		// String filters here and below (mintime, maxtime, keyword, pulltype, starttime, endtime)
		// are dropped only when null; an empty string still produces an attribute.
		if (mintime != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_MINTIME, 
					mintime);
		}
		if (maxtime != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_MAXTIME,
					maxtime);
		}
		if (userrole > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_userrole, 
					userrole);
		}
		if (state > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_state, 
					state);
		}
		if (type > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_type, 
					type);
		}
		if (keyword != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_KEYWORD, 
					keyword);
		}
		if (isSearch  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_SEARCH,
					isSearch);
		}
		if (tagid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TAG_ID,
					tagid);
		}

		if (isdetail> 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_DETAIL,
					isdetail);
		}
		if (iscancel > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ISCANCEL,
					iscancel);
		}
		if (isjoinuser > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ISJOINUSER,
					isjoinuser);
		}
		if (isjoindepart > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ISJOINDEPART,
					isjoindepart);
		}		
		if (addjoinuser > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ADDJOINUSER,
					addjoinuser);
		}
		
		if (client > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_CLIENT,
					client);
		}
		if (pulltype != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_pulltype,
					pulltype);
		}
		if (isjoinleaderuser > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_isjoinleaderuser,
					isjoinleaderuser);
		}
		if (starttime != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_starttime, 
					starttime);
		}
		if (endtime != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_endtime, 
					endtime);
		}
		// This is the only != 0 test in the method, so a negative issummarize such as -1 is
		// written, whereas a negative value in any other int field is dropped.
		if (issummarize != 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ISSUMMARIZE,
					issummarize);
		}
		
		
		// With at least one child, the start tag is closed with > and an explicit end tag follows
		// the children. With none, it collapses to a self-closing tag, so an empty request and one
		// with children differ in shape.
		if (requests.size() > 0) {
			xml.append(">");

			// Each child renders itself; this loop adds no separator or wrapper between children.
			for (ExchangeMeetingInfo request : requests) {
				xml.append(request.toXML());
			}

			xml.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xml.append("/>");
		}

		return xml.toString();
	}

	public int getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(int isdetail) {
		this.isdetail = isdetail;
	}

}

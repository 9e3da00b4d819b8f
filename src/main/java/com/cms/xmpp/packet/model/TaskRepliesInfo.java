/*
 * Describes a batch of task replies. It carries flag, paging, time-window and id-range fields plus
 * a list of TaskReplyInfo children, and toXML serialises them into one element named by
 * repliesType. Callers set the fields, add replies through setReply, then call toXML; each child
 * contributes its own toXML output inside the element. Most numeric fields are written only when
 * positive, but a few have their own rules, so a value of 0 does not always mean the attribute is
 * left out.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 一批Reply的父类
 */
@Deprecated
public class TaskRepliesInfo extends BaseModel {
	public static final String ELEMENT_NAME = "taskreplies";
	/**
	 * Alternative element name: passing it to setRepliesType makes toXML emit otherreplies instead
	 * of taskreplies for both the opening and closing tags.
	 */
	public static final String ELEMENT_NAME_OTHER = "otherreplies";

	public static final String ATTRIBUTE_IS_ADD = "isadd"; //是否为新增数据
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_IS_HANG = "ishang";
	public static final String ATTRIBUTE_IS_REF = "isref";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ATT = "isatt";
	public static final String ATTRIBUTE_IS_AT = "isat"; //是否有新的at
	public static final String ATTRIBUTE_MIN_ID = "minid";
	public static final String ATTRIBUTE_MAX_ID = "maxid";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_pagesize = "pagesize";
	public static final String ATTRIBUTE_page = "page";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";
	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
	

	private int istop;
	private int ishang;
	private int isref;
	private int isadd;
	private int isdel;
	private int isedit;
	private int isread;
	private long taskid;
	private String maxtime;
	private String mintime;
	private int userId;
	/**
	 * Defaults to 3, so toXML sends client=3 unless the value is set to 0 or below.
	 */
	private int client = 3;
	/**
	 * maxId and minId default to 0, and toXML writes them whenever they are >= 0. Both therefore
	 * go out as 0 unless set negative, which is the only way to leave them out.
	 */
	private int maxId;
	private int minId;
	private int pullType;
	private int cleardata;
	/**
	 * These four are public and set directly rather than through accessors; toXML writes each only
	 * when it is positive.
	 */
	public int isat;
	public int isatt;
	public int pagesize;
	public int page;

	/**
	 * Initialised empty and never reassigned, so getReplies never returns null. It returns the
	 * live list, and changes made to it show up in the next toXML.
	 */
	private List<TaskReplyInfo> replies = new ArrayList<TaskReplyInfo>();
	/**
	 * Supplies the element name for both the opening and the closing tag; it defaults to
	 * ELEMENT_NAME.
	 */
	private String repliesType = ELEMENT_NAME;

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int istop) {
		this.istop = istop;
	}

	public int getIsHang() {
		return ishang;
	}

	public void setIsHang(int ishang) {
		this.ishang = ishang;
	}

	public int getIsRef() {
		return isref;
	}

	public void setIsRef(int isref) {
		this.isref = isref;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskid) {
		this.taskid = taskid;
	}

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<TaskReplyInfo> getReplies() {
		return replies;
	}

	/**
	 * Appends rather than replaces: calling it twice keeps both replies, serialised in call order.
	 */
	public void setReply(TaskReplyInfo reply) {
		replies.add(reply);
	}
	
	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
	

	public String getMintime() {
		return mintime;
	}

	public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	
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
		StringBuilder sb = new StringBuilder();
		// Opens the tag without closing it so that attributes can be appended in a fixed order
		// before the tag is finished.
		sb.append(String.format("<%s", repliesType));
		if (isadd > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		if (istop > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
		// ishang is written only when it is exactly 1 or -1, so -1 can be sent while 0, 2 or any
		// other value is dropped. For example, ishang = -1 yields an ishang attribute, and ishang
		// = 2 yields none.
		if (ishang==1||ishang==-1)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_HANG, ishang);
		if (isref > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_REF, isref);
		if (isedit > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (taskid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		if (maxtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		if (mintime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINTIME, mintime);
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userId);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (maxId >= 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_ID, maxId);
		if (minId >= 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MIN_ID, minId);
		// pullType has no guard and is always written, even at its default of 0.
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PULL_TYPE, pullType);
		
		if(cleardata > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLEAR_DATA, cleardata);
		if(isat > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_AT, isat);
		}
		if(isatt > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ATT, isatt);
		}
		if(page > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_page, page);
		}
		if(pagesize > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_pagesize, pagesize);
		}
		
		// With no replies the element self-closes; otherwise each child's XML sits between the
		// opening and closing tags. For example, a default instance with taskid 7 and no replies
		// yields a taskreplies element carrying taskid, client 3, maxid 0, minid 0 and pulltype 0,
		// closed with />.
		if (replies.size() > 0){
			sb.append(">");
			for (TaskReplyInfo entry : replies) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", repliesType));
		}
		else {
			sb.append("/>");
		}
		return sb.toString();
	}

	public String getRepliesType() {
		return repliesType;
	}

	public void setRepliesType(String repliesType) {
		this.repliesType = repliesType;
	}

}

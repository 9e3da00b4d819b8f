/*
 * Represents a reply query, or a batch of replies, for one conference and writes it as a single
 * XML element whose tag name comes from repliesType. The is-flags, time bounds, ID bounds, pull
 * type and cleardata are set through setters. toXML writes them as attributes, then nests the
 * toXML output of each MeetingReplyInfo added with setReply. The rule for writing an attribute
 * differs by field: most are written only above zero or when not null, the ID bounds from zero up,
 * and pulltype every time. With no replies the element is self-closing.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/***
 * Replys。
 */
public class MeetingRepliesInfo extends BaseModel {
	/***
	 * ADD=添加
	 */
	public static final String ATTRIBUTE_IS_ADD = "isadd";

	/***
	 * DEL=删除
	 */
	public static final String ATTRIBUTE_IS_DEL = "isdel";

	/***
	 * TOP=置顶
	 */
	public static final String ATTRIBUTE_IS_TOP = "istop";
	/**
	 * HANG=挂起
	 */
	public static final String ATTRIBUTE_IS_HANG = "ishang";
	/**
	 * REF=刷新
	 */
	public static final String ATTRIBUTE_IS_REF = "isref";
	/***
	 * EDIT=修改
	 */
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	/***
	 * READ=已读
	 */
	public static final String ATTRIBUTE_IS_READ = "isread";
	/**
	 * 会议ID
	 */
	public static final String ATTRIBUTE_conferenceid = "conferenceid";
	/***
	 * 最小时间
	 */
	public static final String ATTRIBUTE_MINTIME = "mintime";

	/***
	 * 最大时间
	 */
	public static final String ATTRIBUTE_MAXTIME = "maxtime";

	/**
	 * 最大ID
	 */
	public static final String ATTRIBUTE_MAX_ID = "maxid";

	/**
	 * 最小ID
	 */
	public static final String ATTRIBUTE_MIN_ID = "minid";
	/**
	 * 拉取类型
	 */
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";

	/***
	 * 客户端
	 */
	public static final String ATTRIBUTE_CLIENT = "client";

	/**
	 * 清除缓存数据
	 */
	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
	/**
	 * toXML does not use this constant, because it takes the tag from repliesType; the two hold
	 * the same text by default.
	 */
	public static final String ELEMENT_NAME = "replys";

	/**
	 * Read and written through getRequestId and setRequestId rather than under its own name, and
	 * held as a long while the other IDs in this class are ints.
	 */
	private long conferenceid;

	private int isadd;
	private int isdel;
	private int istop;
	private int ishang;
	private int isref;
	private int isedit;
	private int isread;
	private String maxtime;
	private String mintime;
	/**
	 * maxId and minId start at 0, which toXML still writes; only a negative value leaves them out.
	 */
	private int maxId;
	private int minId;
	/**
	 * toXML writes pullType with no condition, so even the default 0 is sent.
	 */
	private int pullType;
	private int cleardata;
	/**
	 * Starts empty and only grows through setReply; toXML writes child elements only when it holds
	 * at least one reply.
	 */
	private List<MeetingReplyInfo> replies = new ArrayList<MeetingReplyInfo>();
	/**
	 * Element name for both the opening and the closing tag in toXML; setRepliesType renames the
	 * whole element.
	 */
	private String repliesType = "replys";
	/**
	 * Starts at 3, so the client attribute is written unless a caller sets it to 0 or below.
	 */
	private int client = 3;

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int mIsAdd) {
		this.isadd = mIsAdd;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int mIsDel) {
		this.isdel = mIsDel;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int mIsTop) {
		this.istop = mIsTop;
	}

	public int getIsHang() {
		return ishang;
	}

	public void setIsHang(int mIsHang) {
		this.ishang = mIsHang;
	}

	public int getIsRef() {
		return isref;
	}

	public void setIsRef(int mIsRef) {
		this.isref = mIsRef;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int mIsEdit) {
		this.isedit = mIsEdit;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int mIsRead) {
		this.isread = mIsRead;
	}

	/**
	 * @return the conference id
	 */
	public long getRequestId() {
		return conferenceid;
	}

	/**
	 * @param mRequestId
	 *            the conference id to set
	 */
	public void setRequestId(long mRequestId) {
		this.conferenceid = mRequestId;
	}

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String mMaxTime) {
		this.maxtime = mMaxTime;
	}

	/**
	 * Returns the list held by this object, not a copy, so edits made through it reach the next
	 * toXML call.
	 */
	public List<MeetingReplyInfo> getReplies() {
		return replies;
	}

	/**
	 * @param reply
	 *            the reply to add
	 */
	public void setReply(MeetingReplyInfo reply) {
		// Appends rather than replaces; the replies are written in the order they were added.
		this.replies.add(reply);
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
		StringBuilder buf = new StringBuilder();
		// Reads repliesType for the tag name; the closing tag at the end reads it again, so the
		// two tags share the same name.
		buf.append(String.format("<%s", repliesType));
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (istop > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_TOP, istop);
		}
		if (ishang > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_HANG, ishang);
		}
		if (isref > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_REF, isref);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
		}
		// The conference ID is a long and is left out when it is 0 or negative.
		if (conferenceid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_conferenceid,
					conferenceid);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAXTIME, maxtime);
		}
		if (mintime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MINTIME, mintime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		// With the defaults, both maxid and minid appear with value 0. Setting maxId to -1 drops
		// maxid while minid 0 stays.
		if (maxId >= 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_ID, maxId);
		}
		if (minId >= 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MIN_ID, minId);
		}
		// Written on every call, so the receiver always gets a pulltype value, 0 when it was never
		// set.
		GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PULL_TYPE, pullType);
		if (cleardata > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLEAR_DATA, cleardata);
		}
		// A new instance with nothing set writes client 3, maxid 0, minid 0 and pulltype 0, then
		// ends with "/>" because the list is empty.
		if (replies.size() > 0) {
			buf.append(">");
			for (MeetingReplyInfo entry : replies) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", repliesType));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

	public String getRepliesType() {
		return repliesType;
	}

	public void setRepliesType(String repliesType) {
		this.repliesType = repliesType;
	}

}

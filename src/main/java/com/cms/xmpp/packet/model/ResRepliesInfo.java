/*
 * Builds the "resreplies" XML element that wraps a batch of reply records. Its attributes carry
 * change flags, a task id, time and id bounds, a pull type and a clear-data flag. Callers fill the
 * fields through the setters, append children with addReply, then call toXML. toXML walks the
 * fields in a fixed order, writes only those that pass each field's own test, and nests each
 * ResReplyInfo's own XML inside. With no replies the element is written self-closing.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResRepliesInfo extends BaseModel {

	public final static String ELEMENT_NAME = "resreplies";

	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_TOP = "istop";
	public static final String ATTRIBUTE_IS_HANG = "ishang";
	public static final String ATTRIBUTE_IS_REF = "isref";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_READ = "isread";
	
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";
	
	
	public static final String ATTRIBUTE_RESPONSIVE_ID = "responsiveid";

	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_MINTIME = "mintime";

	public static final String ATTRIBUTE_MAX_ID = "maxid";
	public static final String ATTRIBUTE_MIN_ID = "minid";

	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
	
	// 是否是新增
	private int isadd;

	// 是否是删除
	private int isdel;

	// 是否是修改置顶
	private int istop;

	// 是否是修改挂起
	private int ishang;

	// 是否是修改引用编码列表
	private int isref;

	// 是否是修改
	private int isedit;

	// 是否是已读
	private int isread;

	private long responsiveid;

	private String maxtime;

	/**
	 * Holds the reply children that toXML nests, in insertion order. It starts empty and must stay
	 * non-null, since addReply and toXML call methods on it directly.
	 */
	private List<ResReplyInfo> resreply = new ArrayList<ResReplyInfo>();

	/**
	 * Defaults to 3, so the client attribute is written unless a caller sets it to zero or below.
	 */
	private int client = 3;

	private String mintime;

	/**
	 * Both default to 0, and toXML writes them whenever they are zero or more. An object that
	 * never sets them still sends maxid="0" and minid="0"; only a negative value drops them.
	 */
	private int maxId;
	private int minId;
	
	private int pullType;
	
	private int cleardata;
	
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

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<ResReplyInfo> getReplies() {
		return resreply;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes made through the
	 * caller's reference show up in toXML.
	 */
	public void setResreply(List<ResReplyInfo> resreply) {
		this.resreply = resreply;
	}

	public void addReply(ResReplyInfo reply) {
		this.resreply.add(reply);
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
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if ((getIsAdd() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if ((getIsDel() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}

		if ((getIsTop() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
		}

		// Unlike the other flags, ishang is written only when it is exactly 1 or -1. For example 2
		// or 0 is dropped, so -1 is the only negative value that is ever sent.
		if (getIsHang() == 1 || getIsHang() == -1) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_HANG, ishang);
		}

		if ((getIsRef() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_REF, isref);
		}

		if ((getIsEdit() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}

		if (getIsRead() > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}

		if ((getResponsiveid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVE_ID, responsiveid);
		}

		// Both time bounds are written whenever they are non-null; there is no range or format
		// check here.
		if ((getMaxTime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		}

		if ((getMintime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINTIME, mintime);
		}

		if ((getClient() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}

		if (maxId >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_ID, maxId);
		}
		if (minId >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MIN_ID, minId);
		}
		
		// pulltype is the one attribute written unconditionally, so its default 0 appears in every
		// output.
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PULL_TYPE, pullType);
		
		if(cleardata>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLEAR_DATA, cleardata);
		}
		

		// An element with children gets a separate closing tag. With an empty list, the tag is
		// closed as "/>" straight after the attributes.
		if (resreply.size() > 0) {
			sb.append(">");
			for (ResReplyInfo entry : resreply) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}

/*
 * Builds the list element for a work report's replies. Flags, time and ID bounds, paging values
 * and the pull type become attributes, and each RequestReplyInfo becomes a child. The element name
 * comes from repliesType, which defaults to "requestreplies" and can be changed through
 * setRepliesType, for example to ELEMENT_NAME_OTHER. toXML uses it for both the opening and the
 * closing tag. Replies accumulate through setReply, which appends, and the element is self-closed
 * when none were added.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作汇报更新信息
 * */
public class RequestRepliesInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "requestreplies";
	/**
	 * An alternative element name that a caller can pass to setRepliesType.
	 */
	public static final String ELEMENT_NAME_OTHER = "otherreplies";
	
	public static final String ATTRIBUTE_IS_ADD = "isadd";					//是否已添加 1- 是
	public static final String ATTRIBUTE_IS_DEL = "isdel";					//是否已删除 1- 是
	public static final String ATTRIBUTE_IS_TOP = "istop";					//是否已置顶 1- 是
	public static final String ATTRIBUTE_IS_REF = "isref";					//是否提交到审批中心 1- 是
	
	public static final String ATTRIBUTE_IS_HANG = "ishang";				//是否置顶 0-取消 1-置顶
	
	public static final String ATTRIBUTE_IS_EDIT = "isedit";				//是否允许编辑 1- 是
	public static final String ATTRIBUTE_IS_READ = "isread";				//是否已读 1- 是	
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";			//工作汇报编号
	public static final String ATTRIBUTE_MAXTIME = "maxtime";				//最后一次创建时间
	public static final String ATTRIBUTE_MINTIME = "mintime";				//第一次创建时间
	public static final String ATTRIBUTE_CLIENT = "client";					//客户端类型 (windows,android,iphone,pad,wap,web...)
	
	public static final String ATTRIBUTE_MAX_ID = "maxid";					//	主键最大ID
	public static final String ATTRIBUTE_MIN_ID = "minid";					//	主键最小ID
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";			//	0 - 热启动,上拉
	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";			//	请求获取的数据是否要求清空之前的数据 1： 是 0：否
	public static final String ATTRIBUTE_IS_AT = "isat";					//  是否有提及我的 1：是 0：否
	public static final String ATTRIBUTE_IS_ATT = "isatt";					//  是否显示给我的  1：是 0：否
	
	public static final String ATTRIBUTE_page = "page";					
	public static final String ATTRIBUTE_pagesize = "pagesize";			
	
	
	private int isadd;
	private int isdel;
	private int istop;
	private int ishang; 
	private int isref;
	private int isedit;
	private int isread;
	private long requestid;
	private String maxtime;
	private String mintime;
	private int client = 3;
	/**
	 * maxId and minId default to 0, and toXML writes them when they are >= 0. Both attributes
	 * therefore appear unless set to a negative value such as -1.
	 */
	private int maxId;	
	private int minId;	
	/**
	 * Written unconditionally, so pulltype is always present, even at its default of 0.
	 */
	private int pullType;
	private int cleardata;
	public int isat;
	public int isatt;
	/**
	 * Inserted verbatim into both the opening and the closing tags, so the two always match.
	 */
	private String repliesType = ELEMENT_NAME;
	public int page;
	public int pagesize;
	
 	/**
 	 * Filled only through setReply, which appends; getReplies returns this live list.
 	 */
 	private List<RequestReplyInfo> replies = new ArrayList<RequestReplyInfo>();
	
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
	
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	
	public String getMaxTime() {
		return maxtime;
	}
	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}
	
	public List<RequestReplyInfo> getReplies() {
		return replies;
	}
	/**
	 * Appends despite its name, so calling it twice yields two child replies.
	 */
	public void setReply(RequestReplyInfo reply) {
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
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", repliesType));
		if(isadd > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_ADD,this.isadd);
		}
		if(isdel > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_DEL,this.isdel);
		}
		if(istop > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_TOP,this.istop);
		}
		
		if(ishang > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_HANG,this.ishang);
		}
		
		if(isref > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_REF,this.isref);
		}
		if(isedit > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_EDIT,this.isedit);
		}
		if(isread > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_READ,this.isread);
		}
		if(requestid > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_REQUEST_ID,this.requestid);
		}
		if(maxtime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MAXTIME,this.maxtime);
		}
		if(mintime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MINTIME,this.mintime);
		}
		if(client > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CLIENT,this.client);
		}
		
		// Unlike the other numeric attributes, the check here is >= 0, so a fresh object writes
		// maxid 0 and minid 0.
		if(maxId >= 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MAX_ID,this.maxId);
		}
		
		if(minId >= 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MIN_ID,this.minId);
		}
		
		// No guard here, so every output carries pulltype.
		GenerateSimpleXmlAttribute(sb,ATTRIBUTE_PULL_TYPE,this.pullType);
		if(cleardata > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CLEAR_DATA,this.cleardata);
		}
		
		if(isat > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_AT,this.isat);
		}
		if(isatt > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_ATT,this.isatt);
		}
		if(page > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_page,this.page);
		}
		if(pagesize > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_pagesize,this.pagesize);
		}
		// Example: a fresh object yields "<requestreplies", then client 3, maxid 0, minid 0 and
		// pulltype 0, then "/>", because the replies list is empty.
		if(replies.size() > 0)
		{
			sb.append(">");
			for(RequestReplyInfo entry : replies){
				sb.append(entry.toXML());
			}
			// The closing tag reuses repliesType, so changing it before serialization renames both
			// ends together.
			sb.append(String.format("</%s>", repliesType));
		}
		else{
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

/*
 * Models a work report as the "request" element of an XMPP packet. It holds its times, state,
 * people-ID strings, text fields and nested reply, user, alert-user and tag objects. Callers fill
 * it through setters, adders and a few public fields, then call toXML. toXML writes each scalar as
 * an attribute only when it holds a non-default value, and appends the nested objects' own toXML
 * output as child elements. The lists are created with the object and handed out by reference, so
 * anything added through a getter is serialized too.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作汇报信息(主信息)
 * */
public class RequestInfo extends BaseModel {
	
	/**
	 * Used by toXML as both the opening and the closing tag name.
	 */
	public static final String ELEMENT_NAME = "request";
		
	public static final String ATTRIBUTE_ID = "id";							//主键(由主系统分配)
	public static final String ATTRIBUTE_ADD_TIME = "addtime";				//创建时间
	public static final String ATTRIBUTE_FINISH_DATE = "finishdate";		//截至日期 
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";			//上次回复时间
	public static final String ATTRIBUTE_LAST_TIME = "lasttime";			//创建时间或更新时间
	public static final String ATTRIBUTE_STATE = "state";					//工作汇报状态
	public static final String ATTRIBUTE_TBR = "tbr";						//子执行人IDs(例: userid,userid..)
	public static final String ATTRIBUTE_CBR = "cbr";						//协办人IDs(例: userid,userid..)
	public static final String ATTRIBUTE_CSR = "csr";						//审核人IDs(例: userid,userid..)
	public static final String ATTRIBUTE_CDR = "cdr";						//执行人Id
	public static final String ATTRIBUTE_GTCDR = "gtcdr";					//隇执行人Id
	public static final String ATTRIBUTE_isclose = "isclose";				//是否关闭
	
	public static final String ATTRIBUTE_ALERT_TEXT = "alerttext";				//提醒文本
	public static final String ATTRIBUTE_STATE_TEXT = "statetext";				//状态文本
	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";			//附件IDs(例: 1,2...)
	public static final String ATTRIBUTE_CLIENT = "client";					//客户端类型 (windows,android,iphone,pad,wap,web...)
	
	public static final String ATTRIBUTE_FLAG = "flag";	
	public static final String ATTRIBUTE_formatidstr = "formatidstr";	
	
	
	public static final String ATTRIBUTE_badge= "badge";	
	public static final String ATTRIBUTE_fromId= "fromid";	
	public static final String ATTRIBUTE_frommodule= "frommodule";	
	public static final String ATTRIBUTE_copy= "copyreplys";	
	
	
	public static final String ATTRIBUTE_workprojectcategoryid= "workprojectcategoryid";	
	/**
	 * The attribute name is plural while the field is the single string workprojectid; toXML
	 * writes it whenever the field is non-null.
	 */
	public static final String ATTRIBUTE_workprojectid= "workprojectids";	
	public static final String ATTRIBUTE_issendsmsremind= "issendsmsremind";	
	public static final String ATTRIBUTE_smsreminduserids= "smsreminduserids";	
	
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";
	
	private long id;
	private String addtime;
	private String finishdate;
	private String replydate;
	private String lasttime;	
	private int state;
	private String tbr;
	private String cbr;
	private String csr;
	private String cdr;
	private String gtcdr;
	/**
	 * These public ints are written by toXML only when greater than zero, so 0 and negative values
	 * leave their attributes out.
	 */
	public int isclose;
	public int copy;
	
	
	public int badge;
	public long fromId;
	public int frommodule;
	
	
	public int issendsmsremind;
	public String smsreminduserids;
	
	/**
	 * Unlike the other numeric fields, toXML writes this one whenever it is non-zero, so a value
	 * such as -1 still appears as an attribute.
	 */
	public int workprojectcategoryid;
	public String workprojectid;
	
	private String title;
	private String content;
	private String attachmentIds;
	
	private String alerttext;
	private String statetext;
	/**
	 * Serialized under the "flag" attribute name, not "alertflag", and only when greater than
	 * zero.
	 */
	private int alertflag;
	private String formatidstr;
	
	
	/**
	 * toXML writes none of these fields, and does not write projectInfos either.
	 */
	public int projectcount;
	public String projecttitle;
	public String categoryname;
	public int ishavetag;
	public int rank;
	public ArrayList<TaskProjectInfo> projectInfos=new ArrayList<TaskProjectInfo>();
	

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<TaskProjectInfo> getProjectInfos() {
		return projectInfos;
	}

	public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
		this.projectInfos = projectInfos;
	}

	
	/**
	 * Appends to the current list rather than replacing it. If setProjectInfos was given null,
	 * this throws NullPointerException.
	 */
	public void setProjectInfo(TaskProjectInfo projectInfo) {
		this.projectInfos.add(projectInfo);
	}
	
	
	/**
	 * toXML writes this as one nested child through its own toXML, after title and content and
	 * before the user lists.
	 */
	private RequestReplyInfo reply;
	private List<RequestUserInfo> requestusers = new ArrayList<RequestUserInfo>();
	private List<RequestAlertUserInfo> requestalertusers = new ArrayList<RequestAlertUserInfo>();
	
	/**
	 * Public and without a getter. When non-empty, its entries are grouped inside one tags
	 * element.
	 */
	public List<TagInfo> tagInfos = new ArrayList<TagInfo>();
	/**
	 * Defaults to 3, so toXML writes the client attribute unless the value is set to 0 or below.
	 */
	private int client = 3;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getAddTime() {
		return addtime;
	}
	public void setAddTime(String addtime) {
		this.addtime = addtime;
	}
	public String getFinishDate() {
		return finishdate;
	}
	public void setFinishDate(String finishdate) {
		this.finishdate = finishdate;
	}
	
	public String getReplyDate() {
		return replydate;
	}
	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}
	
	public String getLastTime() {
		return lasttime;
	}
	public void setLastTime(String lasttime) {
		this.lasttime = lasttime;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	

	public String getCdr() {
		return cdr;
	}
	public void setCdr(String cdr) {
		this.cdr = cdr;
	}
	

	public String getGtcdr() {
		return gtcdr;
	}
	public void setGtcdr(String gtcdr) {
		this.gtcdr = gtcdr;
	}
	
	public String getCbr() {
		return cbr;
	}
	public void setCbr(String cbr) {
		this.cbr = cbr;
	}
	
	public String getCsr() {
		return csr;
	}
	public void setCsr(String csr) {
		this.csr = csr;
	}
	
	public String getTbr() {
		return tbr;
	}
	public void setTbr(String tbr) {
		this.tbr = tbr;
	}
	
	public String getAlerttext() {
		return alerttext;
	}
	public void setAlerttext(String alerttext) {
		this.alerttext = alerttext;
	}
	
	public String getStatetext() {
		return statetext;
	}
	public void setStatetext(String statetext) {
		this.statetext = statetext;
	}
	
	public int getAlertflag() {
		return alertflag;
	}
	public void setAlertflag(int alertflag) {
		this.alertflag = alertflag;
	}
	
	/**
	 * Returns the live list, so entries added to it directly are serialized just like those added
	 * through addRequestUser.
	 */
	public List<RequestUserInfo> getRequestUsers() { 
		return this.requestusers;
	}
	
	public String getAttachmentIds() {
		return attachmentIds;
	}
	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}
	
	
	public void addRequestUser(RequestUserInfo requestuser){
		requestusers.add(requestuser);
	}
	
	public RequestReplyInfo getReply(){
		return this.reply;
	}
	public void setReply(RequestReplyInfo reply){
		this.reply = reply;
	}
	
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	
	public List<RequestAlertUserInfo> getRequestAlertUsers() { 
		return this.requestalertusers;
	}
	public void addRequestAlertUser(RequestAlertUserInfo requestalertuser){
		this.requestalertusers.add(requestalertuser);
	}
	public String getFormatidstr() {
		return formatidstr;
	}
	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}
	/**
	 * Attributes come out in the order of the if-chain below, not in the order the constants are
	 * declared.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// id and state are skipped at 0, so a report whose id is still 0 sends no id attribute.
		if(id > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ID, this.id);
		}
		// String attributes are checked for null only, so an empty string still reaches
		// GenerateSimpleXmlAttribute.
		if(addtime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ADD_TIME, this.addtime);
		}
		if(finishdate != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_FINISH_DATE, this.finishdate);
		}
		
		if(replydate != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_REPLY_DATE, this.replydate);
		}
		if(lasttime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_LAST_TIME, this.lasttime);
		}
		if(this.state > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_STATE, this.state);
		}
		if(this.cdr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CDR, this.cdr);
		}
		
		if(this.gtcdr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_GTCDR, this.gtcdr);
		}
		
		if(this.cbr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CBR, this.cbr);
		}
		if(this.csr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CSR, this.csr);
		}
		
		if(this.tbr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_TBR, this.tbr);
		}
		
		if(this.isclose > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_isclose, this.isclose);
		}
		
		if(attachmentIds != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ATT_IDS, this.attachmentIds);
		}
		if(this.client > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CLIENT,this.client);
		}
		if(this.alerttext != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ALERT_TEXT, this.alerttext);
		}
		if(this.statetext != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_STATE_TEXT, this.statetext);
		}
		if(this.alertflag > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_FLAG, this.alertflag);
		}
		if(this.formatidstr != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_formatidstr, this.formatidstr);
		}
		if(this.badge > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_badge, this.badge);
		}
		if(this.fromId > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_fromId, this.fromId);
		}
		if(this.frommodule > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_frommodule, this.frommodule);
		}
		if(this.copy > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_copy, this.copy);
		}
		
		if(this.workprojectcategoryid !=0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_workprojectcategoryid, this.workprojectcategoryid);
		}
		
		if(this.workprojectid != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_workprojectid, this.workprojectid);
		}
		
		if(this.issendsmsremind > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_issendsmsremind, this.issendsmsremind);
		}
		
		if(this.smsreminduserids != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_smsreminduserids, this.smsreminduserids);
		}
		
		// The element gets a body if any of these is present: title, content, a reply, or a
		// non-empty user, alert-user or tag list. Otherwise it is self-closed. For example, a
		// fresh object with only the default client 3 yields "<request", the client attribute,
		// then "/>".
		if(this.title != null || this.content != null || requestusers.size() > 0 || 
				requestalertusers.size() > 0 || this.reply != null || this.tagInfos.size() > 0)
		{
			sb.append(">");
			if(this.title != null){
				// Title and content text pass through the inherited convertXMLKeyword before being
				// placed between the tags. The nested objects' markup is appended as their own
				// toXML returns it.
				sb.append(String.format("<%s>%s</%s>", FIELD_TITLE,convertXMLKeyword(this.title),FIELD_TITLE));
			}
			if(this.content != null){
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT,convertXMLKeyword(this.content),FIELD_CONTENT));
			}
			if(this.reply != null){
				sb.append(this.reply.toXML());
			}
			
			// Request users are written before alert users, each entry through its own toXML.
			if(requestusers.size() > 0){
				for(RequestUserInfo entry : requestusers){
					sb.append(entry.toXML());
				}
			}
			if(requestalertusers.size() > 0){
				for(RequestAlertUserInfo entry : requestalertusers){
					sb.append(entry.toXML());
				}
			}
			if(tagInfos.size() > 0){
				// Tag entries are grouped under a single literal wrapper element, unlike the other
				// children, which sit directly under request.
				sb.append("<tags>");
				for(TagInfo entry : tagInfos){
					sb.append(entry.toXML());
				}
				sb.append("</tags>");
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else{
			// With no child content, the opening tag is closed in place.
			sb.append("/>");
		}
		return sb.toString();
	}
}

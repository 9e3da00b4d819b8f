/*
 * Builds the XML text for one task element, the "task" element, from a mutable task record that
 * callers fill through setters, public fields and list adders before calling toXML. Scalar fields
 * become attributes, each written only when it counts as set: a non-null string, or a number that
 * passes its own test. Title, content and autorestart become child elements. Task users, alert
 * users, tags and the reply are appended as their own XML. With none of these children present,
 * the element is self-closed.
 */
package com.cms.xmpp.packet.model;

import com.cms.adapter.ReportModel;
import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskInfo extends BaseModel {

	/**
	 * Used for both the opening "<task" and the closing "</task>", so changing it renames both
	 * tags.
	 */
	public static final String ELEMENT_NAME = "task";

	/**
	 * These two names are written as child elements inside the body, not as attributes.
	 */
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";

	// 任务
	public static final String ATTRIBUTE_ID = "id";
	/**
	 * Each ATTRIBUTE_ constant is the attribute name toXML writes for the field of the same
	 * meaning. Renaming a value changes the wire format, not the Java field.
	 */
	public static final String ATTRIBUTE_IS_DIRECT = "isdirect";
	public static final String ATTRIBUTE_IS_CLOSE = "isclose";
	public static final String ATTRIBUTE_ADD_TIME = "addtime";
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";
	public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
	public static final String ATTRIBUTE_LAST_TIME = "lasttime";
	/**
	 * toXML pairs these short names with fields: dbr with supersivion, cdr with executor, xzr with
	 * assistor, cbr with reportor, csr with copior and tbr with notifior.
	 */
	public static final String ATTRIBUTE_SUPERSIVION = "dbr";
	public static final String ATTRIBUTE_EXECUTOR = "cdr";
	public static final String ATTRIBUTE_ASSISTOR = "xzr";
	public static final String ATTRIBUTE_REPORTOR = "cbr";
	public static final String ATTRIBUTE_COPIOR = "csr";
	public static final String ATTRIBUTE_NOTIFIOR = "tbr";
	public static final String ATTRIBUTE_REQUEST_FROMID = "fromid";
	public static final String ATTRIBUTE_REQUEST_COPY = "copy";
	public static final String ATTRIBUTE_STATE = "state";
	public static final String ATTRIBUTE_ALERT_TEXT = "alerttext";
	public static final String ATTRIBUTE_STATE_TEXT = "statetext";
	public static final String ATTRIBUTE_summary = "summary";
	/**
	 * Carries the alertflag field. It is written only when alertflag is positive.
	 */
	public static final String ATTRIBUTE_FLAG = "flag";
	public static final String ATTRIBUTE_formatidstr = "formatidstr";
	/**
	 * Despite the ATTRIBUTE_ prefix, toXML emits autorestart as a child element inside the body,
	 * not as an attribute.
	 */
	public static final String ATTRIBUTE_autorestart = "autorestart";
	public static final String ATTRIBUTE_badge = "badge";
	public static final String ATTRIBUTE_important = "important";
	public static final String ATTRIBUTE_istop = "istop";
	// 项目分类id
	public static final String ATTRIBUTE_workprojectcategoryid = "workprojectcategoryid";
	/**
	 * Holds the plural name "workprojectids", while the field workprojectid is a single String
	 * sent as is.
	 */
	public static final String ATTRIBUTE_workprojectid = "workprojectids";
	public static final String ATTRIBUtE_ATTACHMENT_IDS = "attachmentids";
	public static final String ATTRIBUTE_ishavetag = "ishavetag";// 是否带有标签
	public static final String ATTRIBUTE_CLIENT = "client";
	// 微任务接收短信提醒
	public static final String ATTRIBUTE_issendsmsremind = "issendsmsremind";
	// 微任务接收短信提醒人的id集合
	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
	// 完成后文字数最小数量
	public static final String ATTRIBUTE_taskfinishwordnumber = "taskfinishwordnumber";
	// 完成后附件数最小数量
	public static final String ATTRIBUTE_taskfinishhaveatt = "taskfinishhaveatt";
	// 是否辅助工具过来请求
	public static final String ATTRIBUTE_frommodule = "frommodule";
	// 我的任务完成度
	public static final String ATTRIBUTE_mycompletionrate = "mycompletionrate";
	public static final String ATTRIBUTE_isscheduleremind = "isscheduleremind";// 微任务项目计划进度紧急进行提醒
	// 清单项视同完成
	public static final String ATTRIBUTE_taskdivisiondeemcompleted = "taskdivisiondeemcompleted";

	/**
	 * A non-null reply alone is enough to give the element a body. It is appended last, after
	 * tags, through its own toXML.
	 */
	private TaskReplyInfo reply;
	/**
	 * Written as the id attribute only when positive, so the default 0 leaves the id out.
	 */
	private long taskId;
	private int important;
	private String addtime;
	private String replydate;
	private String finishdate;
	private int isclose;
	/**
	 * Unlike most int fields, this one is written even at its default 0; only a negative value
	 * drops it.
	 */
	private int isdirect;
	private String lasttime;
	private String title;
	private String content;
	private String executor;
	private String supersivion;
	private String assistor;
	private String reportor;
	private String copior;
	private String notifior;
	public String workprojectid;
	private String attachmentids;
	public String smsreminduserids;
	public String categoryname;
	public int projectcount;
	public String projecttitle;
	public int taskfinishwordnumber;
	public int taskfinishhaveatt;
	public int frommodule;
	public int mycompletionrate;
	private long requestFromId;
	private int requestCopy;
	private int state;
	private String alerttext;
	private String statetext;
	/**
	 * Starts as an empty list and is never null here. getTaskUsers returns this same list, so
	 * entries added through the getter also reach the XML.
	 */
	private List<TaskUserInfo> taskusers = new ArrayList<TaskUserInfo>();
	private List<TaskAlertUserInfo> taskalertusers = new ArrayList<TaskAlertUserInfo>();
	private String summary;
	private int alertflag;
	private String formatidstr;
	public int taskdivisiondeemcompleted;
	private String autorestart;
	public int badge;
	public int istop;
	/**
	 * Public and mutable. toXML wraps its entries in a "<tags>" container, which a non-empty list
	 * forces into the body.
	 */
	public List<TagInfo> tagInfos = new ArrayList<TagInfo>();
	public int workprojectcategoryid;
	public int ishavetag;
	public int issendsmsremind;
	public int isscheduleremind;
	/**
	 * Has no setter. getReportModels returns this list itself, so callers fill it in place.
	 */
	private List<ReportModel> reportModels = new ArrayList<ReportModel>();
	public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();
	public int rank;

	public ArrayList<TaskProjectInfo> getProjectInfos() {
		return projectInfos;
	}

	/**
	 * Replaces the whole list, and later setProjectInfo calls append to the replacement. Passing
	 * null makes the next setProjectInfo throw a NullPointerException.
	 */
	public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
		this.projectInfos = projectInfos;
	}
	/**
	 * Appends to the list rather than replacing it, so repeated calls accumulate entries in call
	 * order.
	 */
	public void setProjectInfo(TaskProjectInfo projectInfo) {
		this.projectInfos.add(projectInfo);
	}
	/**
	 * Defaults to 3, so toXML writes the client attribute unless a caller sets it to 0 or below.
	 */
	private int client= 3;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addTime) {
		this.addtime = addTime;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replyDate) {
		this.replydate = replyDate;
	}

	public String getFinishDate() {
		return finishdate;
	}

	public void setFinishDate(String finishDate) {
		this.finishdate = finishDate;
	}

	public int getIsClose() {
		return isclose;
	}

	public void setIsClose(int isClose) {
		this.isclose = isClose;
	}

	public int getIsDirect() {
		return isdirect;
	}

	public void setIsDirect(int isDirect) {
		this.isdirect = isDirect;
	}

	public String getLastTime() {
		return lasttime;
	}

	public void setLastTime(String lastTime) {
		this.lasttime = lastTime;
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

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TaskUserInfo> getTaskUsers() {
		return taskusers;
	}

	/**
	 * Appends in call order, and toXML writes the users in that same order.
	 */
	public void addTaskUser(TaskUserInfo user) {
		this.taskusers.add(user);
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getSupersivion() {
		return supersivion;
	}

	public void setSupersivion(String supersivion) {
		this.supersivion = supersivion;
	}

	public String getAssistor() {
		return assistor;
	}

	public void setAssistor(String assistor) {
		this.assistor = assistor;
	}

	public String getReportor() {
		return reportor;
	}

	public void setReportor(String reportor) {
		this.reportor = reportor;
	}

	public String getCopior() {
		return copior;
	}

	public void setCopior(String copior) {
		this.copior = copior;
	}

	public String getNotifior() {
		return notifior;
	}

	public void setNotifior(String notifior) {
		this.notifior = notifior;
	}

	public TaskReplyInfo getReply() {
		return reply;
	}

	public void setReply(TaskReplyInfo reply) {
		this.reply = reply;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public List<TaskAlertUserInfo> getTaskAlertUsers() {
		return taskalertusers;
	}

	/**
	 * Alert users are appended after task users and before tags in the body.
	 */
	public void addTaskAlertUser(TaskAlertUserInfo user) {
		this.taskalertusers.add(user);
	}

	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}

	public long getRequestFromId() {
		return requestFromId;
	}

	public void setRequestFromId(long requestFromId) {
		this.requestFromId = requestFromId;
	}

	public int getRequestCopy() {
		return requestCopy;
	}

	public void setRequestCopy(int requestCopy) {
		this.requestCopy = requestCopy;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAlerttext() {
		return alerttext;
	}

	public void setAlerttext(String alerttext) {
		this.alerttext = alerttext;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public String getAutorestart() {
		return autorestart;
	}

	public void setAutorestart(String autorestart) {
		this.autorestart = autorestart;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	public int getIsHavetag() {
		return ishavetag;
	}

	public void setIsHavetag(int ishavetag) {
		this.ishavetag = ishavetag;
	}

	public List<ReportModel> getReportModels() {
		return reportModels;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (taskId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, taskId);
		if (addtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADD_TIME, addtime);
		if (replydate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_DATE, replydate);
		if (finishdate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FINISH_DATE, finishdate);
		if (isclose > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_CLOSE, isclose);
		if (isdirect >= 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DIRECT, isdirect);
		if (lasttime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LAST_TIME, lasttime);
		if (executor != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXECUTOR, executor);
		if (supersivion != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SUPERSIVION, supersivion);
		if (assistor != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ASSISTOR, assistor);
		if (reportor != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPORTOR, reportor);
		if (copior != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COPIOR, copior);
		if (notifior != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NOTIFIOR, notifior);
		// The test is non-zero rather than positive, so a negative category id is still written.
		if (workprojectcategoryid != 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectcategoryid,
					workprojectcategoryid);
		if (workprojectid != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectid,
					workprojectid);
		if (attachmentids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUtE_ATTACHMENT_IDS, attachmentids);
		if (summary != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_summary, summary);
		if (requestFromId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_FROMID,
					requestFromId);
		if (requestCopy > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_COPY, requestCopy);
		// Because client starts at 3, this attribute appears on every task element unless client
		// was lowered to 0 or below.
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (state > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		if (frommodule > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_frommodule, frommodule);
		if (alerttext != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ALERT_TEXT, alerttext);
		if (statetext != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE_TEXT, statetext);
		if (alertflag > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FLAG, alertflag);
		if (formatidstr != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_formatidstr, formatidstr);
		}
		if (taskdivisiondeemcompleted > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskdivisiondeemcompleted,
					taskdivisiondeemcompleted);
		if (badge > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_badge, badge);
		if (important > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_important, important);
		if (istop > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_istop, istop);

		if (issendsmsremind > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_issendsmsremind,
					issendsmsremind);
		if (smsreminduserids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsreminduserids,
					smsreminduserids);
		if (taskfinishwordnumber > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskfinishwordnumber,
					taskfinishwordnumber);
		if (taskfinishhaveatt > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskfinishhaveatt,
					taskfinishhaveatt);
		if (mycompletionrate > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_mycompletionrate,
					mycompletionrate);
		if (isscheduleremind > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isscheduleremind,
					isscheduleremind);

		// These fields decide whether the element gets a body. A title, content, autorestart, task
		// users, alert users, tags or a reply each open it; with none of them set the element ends in "/>".
		if (title != null || content != null || taskusers.size() > 0
				|| taskalertusers.size() > 0
				|| reply != null || autorestart != null 
				|| tagInfos.size()>0) {
			// The body children follow a fixed order: title, content, autorestart, task users,
			// alert users, tags, then reply. The ">" must come before them and the closing tag
			// after.
			sb.append(">");
			// Title, content and autorestart text pass through convertXMLKeyword before being
			// placed between tags. Attribute values instead go straight to
			// GenerateSimpleXmlAttribute.
			if (title != null)
				sb.append(String.format("<%s>%s</%s>", FIELD_TITLE,
						convertXMLKeyword(title), FIELD_TITLE));
			if (content != null)
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT,
						convertXMLKeyword(content), FIELD_CONTENT));
			if (autorestart != null)
				sb.append(String.format("<%s>%s</%s>", ATTRIBUTE_autorestart,
						convertXMLKeyword(autorestart), ATTRIBUTE_autorestart));

			// Task users are appended directly, with no wrapping element, each producing its own
			// XML.
			if (taskusers.size() > 0) {
				for (TaskUserInfo item : taskusers)
					sb.append(item.toXML());
			}

			if (taskalertusers.size() > 0) {
				for (TaskAlertUserInfo item : taskalertusers)
					sb.append(item.toXML());
			}

			// Only tags get a container element. An empty list writes nothing, not an empty
			// "<tags></tags>".
			if (tagInfos.size() > 0) {
				sb.append("<tags>");
				for (TagInfo item : tagInfos)
					sb.append(item.toXML());
				sb.append("</tags>");
			}
			if (reply != null)
				sb.append(reply.toXML());

			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else
			sb.append("/>");

		return sb.toString();
	}

}

/*
 * Holds one work task's data as a Serializable bean: ids, summary, rank, urgency, title, type,
 * reply and completion times, content, media, upload paths, per-role person lists, tags,
 * attachments, restart settings and project links. Most fields are private with plain getters and
 * setters that store and return references unchanged. A few SMS, completion and project-list
 * members are public fields used directly. The person, tag and project lists start empty, while
 * the other object fields start null until set.
 */
package com.cms.activity;

import com.cms.adapter.PersonInfo;
import com.cms.adapter.TaskTagAdapter;
import com.cms.attachment.Attachment;
import com.cms.db.model.TaskTypeInfoImpl;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorktaskInfo implements Serializable {

	/**
	 * A fixed serialization id keeps stored instances readable while the class stays compatible;
	 * Java serialization also needs each non-transient field's runtime value to be serializable.
	 */
	private static final long serialVersionUID = 1851170471534389558L;

	private long taskId;
	private String summary;
	private int rank;// 排序号
	private int taskDirect;
	private int important;// 紧急程度
	private String title;
	/**
	 * Public field read and written directly rather than through accessors, as is
	 * receivedSmsUserids below.
	 */
	public int canSendSms;
	public String receivedSmsUserids;// 可以接到短信提醒的用户id
	private TaskTypeInfoImpl taskType;
	/**
	 * Both Calendar fields start null until a setter stores one.
	 */
	private Calendar replyTime;
	private Calendar completeTime;
	private String content;
	private String mediaStr;
	/**
	 * The getter and setter pass this array reference through unchanged, so changes made through
	 * either side are shared.
	 */
	private String[] uploadFilePaths;
	/**
	 * The role lists and the tag list start as empty ArrayLists, so their getters return a
	 * non-null list unless a setter stores null.
	 */
	private List<PersonInfo> executors = new ArrayList<PersonInfo>();// 执行人员
	private List<PersonInfo> supersivions = new ArrayList<PersonInfo>();// 督导
	private List<PersonInfo> assistors = new ArrayList<PersonInfo>();// 协助
	private List<PersonInfo> reportors = new ArrayList<PersonInfo>();// 汇报给人
	private List<PersonInfo> copiors = new ArrayList<PersonInfo>();// 抄送给人
	private List<PersonInfo> notifiors = new ArrayList<PersonInfo>();// 通知给人
	private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
	private boolean isCopyRequestReplies;
	/**
	 * Unlike the lists above, attachments and restartModels start null, so callers must check for
	 * null before iterating.
	 */
	private ArrayList<Attachment> attachments;
	private ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels;

	/**
	 * Public ints accessed directly, 0 until assigned.
	 */
	public int taskfinishhaveatt;
	public int taskfinishwordnumber;
	public int taskdivisiondeemcompleted;

	/**
	 * Public and initialized empty, like the role lists.
	 */
	public List<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Project fields are declared here beside their accessors; they start null or 0.
	 */
	private String projecttitle;
	private int workprojectcategoryid;
	private String workprojectid;

	public String getProjecttitle() {
		return projecttitle;
	}

	public void setProjecttitle(String projecttitle) {
		this.projecttitle = projecttitle;
	}

	public int getWorkprojectcategoryid() {
		return workprojectcategoryid;
	}

	public void setWorkprojectcategoryid(int workprojectcategoryid) {
		this.workprojectcategoryid = workprojectcategoryid;
	}

	public String getWorkprojectid() {
		return workprojectid;
	}

	public void setWorkprojectid(String workprojectid) {
		this.workprojectid = workprojectid;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public TaskTypeInfoImpl getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskTypeInfoImpl taskType) {
		this.taskType = taskType;
	}

	public int getTaskDirect() {
		return taskDirect;
	}

	public void setTaskDirect(int taskDirect) {
		this.taskDirect = taskDirect;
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

	public Calendar getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Calendar replyTime) {
		this.replyTime = replyTime;
	}

	public Calendar getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Calendar completeTime) {
		this.completeTime = completeTime;
	}

	public List<TaskTagAdapter.TagInfo> getTagInfos() {
		return tagInfos;
	}

	public void setTagInfos(List<TaskTagAdapter.TagInfo> tagInfos) {
		this.tagInfos = tagInfos;
	}

	public List<PersonInfo> getExecutors() {
		return executors;
	}

	/**
	 * Each list setter stores the given list itself, not a copy, so later changes by the caller
	 * show up here.
	 */
	public void setExecutors(List<PersonInfo> executors) {
		this.executors = executors;
	}

	public List<PersonInfo> getSupersivions() {
		return supersivions;
	}

	public void setSupersivions(List<PersonInfo> supersivions) {
		this.supersivions = supersivions;
	}

	public List<PersonInfo> getAssistors() {
		return assistors;
	}

	public void setAssistors(List<PersonInfo> assistors) {
		this.assistors = assistors;
	}

	public List<PersonInfo> getReportors() {
		return reportors;
	}

	public void setReportors(List<PersonInfo> reportors) {
		this.reportors = reportors;
	}

	public List<PersonInfo> getCopiors() {
		return copiors;
	}

	public void setCopiors(List<PersonInfo> copiors) {
		this.copiors = copiors;
	}

	public List<PersonInfo> getNotifiors() {
		return notifiors;
	}

	public void setNotifiors(List<PersonInfo> notifiors) {
		this.notifiors = notifiors;
	}

	public String getMediaStr() {
		return mediaStr;
	}

	public void setMediaStr(String mediaStr) {
		this.mediaStr = mediaStr;
	}

	public String[] getUploadFilePaths() {
		return uploadFilePaths;
	}

	public void setUploadFilePaths(String[] uploadFilePaths) {
		this.uploadFilePaths = uploadFilePaths;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Follows the bean convention for a boolean: the getter keeps the "is" prefix and the setter
	 * drops it.
	 */
	public boolean isCopyRequestReplies() {
		return isCopyRequestReplies;
	}

	public void setCopyRequestReplies(boolean isCopyRequestReplies) {
		this.isCopyRequestReplies = isCopyRequestReplies;
	}

	public ArrayList<WorkTaskAutoRestartActivity.RestartModel> getRestartModels() {
		return restartModels;
	}

	public void setRestartModels(ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels) {
		this.restartModels = restartModels;
	}

}

/*
 * Holds one reply to a subject with its text, flags, attachments, author and role details,
 * gratuity counters, an agreement count, and two lists of comment beans. convertTo maps these
 * values onto a new SubjectReplyInfoImpl and takes the subject id from its argument when this
 * bean's own id is zero. It also turns the single target user id into the text field toUsers and
 * copies the new flag into the red dot flag as well. Neither comment list is passed on by
 * convertTo.
 */
package com.cms.bean;

import com.cms.db.model.SubjectReplyInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复任务的实体类
 */
public class SubjectReplyInfoBean implements Serializable{
	/**task id*/
	private long subjectid;
	private int userid;
	private String content;
	private String systemmsg;
	private int istop;
	private int replyid;
	private String attids;
	private List<AttBean> atts = new ArrayList<AttBean>();
	private int globalno;
	private int isdel;
	private String refids;
	private int baseid;
	private String updatetime;
	private int client;
	private int isnew;
	private String createdate;
	private int rootid;
	/**
	 * Public, and read by convertTo, which turns it into the string sent as toUsers.
	 */
	public int touserid;
	/**
	 * Set through setToUser and read through getToUsers; convertTo does not read this field.
	 */
	private String tousers;
	private String userName;
	private String avatar;
	private int sex;
	private String roleName;
	private String departName;
	private int topformid;
	private int state;
	private int isenshrined;
	private int roleid;
	/**
	 * Public like gratuitynumber, and convertTo copies both straight into the matching public
	 * fields of the impl.
	 */
	public int gratuitymoney;
	public int gratuitynumber;
	
	/**
	 * Reached through getSubjectcomment and setSubjectcomment; it starts as an empty list, as does
	 * exchangeMeetingcomment.
	 */
	private List<SubjectCommentInfoBean> comments = new ArrayList<SubjectCommentInfoBean>();
	private List<SubjectCommentInfoBean> exchangeMeetingcomment = new ArrayList<SubjectCommentInfoBean>(); // 会议纪要回复
	
	public int getIsenshrined() {
		return isenshrined;
	}
	public void setIsenshrined(int isenshrined) {
		this.isenshrined = isenshrined;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getReplyid() {
		return replyid;
	}
	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}
	public long getSubjectid() {
		return subjectid;
	}
	public void setSubjectid(long subjectid) {
		this.subjectid = subjectid;
	}
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSystemmsg() {
		return systemmsg;
	}
	/**
	 * The parameter is named refcontent, but its value is stored as systemmsg.
	 */
	public void setSystemmsg(String refcontent) {
		this.systemmsg = refcontent;
	}
	public int getIsTop() {
		return istop;
	}
	public void setIsTop(int istop) {
		this.istop = istop;
	}
	public String getAttIds() {
		return attids;
	}
	public void setAttIds(String attids) {
		this.attids = attids;
	}
	public int getGlobalNo() {
		return globalno;
	}
	public void setGlobalNo(int globalno) {
		this.globalno = globalno;
	}
	public String getRefIds() {
		return refids;
	}
	public void setRefIds(String refids) {
		this.refids = refids;
	}
	public int getBaseId() {
		return baseid;
	}
	public void setBaseId(int baseid) {
		this.baseid = baseid;
	}
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}

	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public int getTopformid() {
		return topformid;
	}
	public void setTopformid(int topformid) {
		this.topformid = topformid;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	public int getRootid() {
		return rootid;
	}
	public void setRootid(int rootid) {
		this.rootid = rootid;
	}
	public String getToUsers() {
		return tousers;
	}
	/**
	 * The setter name is singular while the getter is getToUsers; both work on the tousers field.
	 */
	public void setToUser(String tousers) {
		this.tousers = tousers;
	}
	public int getTouserid() {
		return touserid;
	}
	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getDepartName() {
		return departName;
	}
	public void setDepartName(String departName) {
		this.departName = departName;
	}
	public int getGratuitymoney() {
		return gratuitymoney;
	}
	public void setGratuitymoney(int gratuitymoney) {
		this.gratuitymoney = gratuitymoney;
	}
	public int getGratuitynumber() {
		return gratuitynumber;
	}
	public void setGratuitynumber(int gratuitynumber) {
		this.gratuitynumber = gratuitynumber;
	}
	public List<SubjectCommentInfoBean> getSubjectcomment() {
		return comments;
	}
	public void setSubjectcomment(List<SubjectCommentInfoBean> comment) {
		this.comments = comment;
	}
	public int getAgreement() {
		return agreement;
	}
	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}
	public List<AttBean> getAtts() {
		return atts;
	}
	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
	}
	
	public List<SubjectCommentInfoBean> getExchangeMeetingcomment() {
		return exchangeMeetingcomment;
	}
	
	public void setExchangeMeetingcomment(List<SubjectCommentInfoBean> exchangeMeetingcomment) {
		this.exchangeMeetingcomment = exchangeMeetingcomment;
	}
	
	/**
	 * Declared after the accessors that use it; convertTo copies it straight into the impl's
	 * agreement field.
	 */
	private int agreement; // 赞，排序区分 
	
	 /**
	  * A subject id of 0 counts as unset: with subjectid 0 and taskId 1001 the impl gets 1001, and
	  * a nonzero subjectid such as 88 is kept.
	  */
	 public SubjectReplyInfoImpl convertTo(long taskId) {
		SubjectReplyInfoImpl to = new SubjectReplyInfoImpl();
		// Reads the state field directly rather than through its getter; the result is the same.
		to.setState(state);
		to.setReplyid(this.getReplyid());
		to.setSubjectid(this.getSubjectid() != 0 ? this.getSubjectid() : taskId);
		to.setUserid(this.getUserId());
		to.setContent(this.getContent());
		to.setSystemmsg(this.getSystemmsg());
		to.setIstop(this.getIsTop());
		to.setAttids(this.getAttIds());
		to.setGlobalno(getGlobalNo());
		to.setRefids(this.getRefIds());
		to.setBaseid(this.getBaseId());
		to.setUpdatetime(this.getUpdateTime());
		to.setIsdel(this.getIsDel());
		to.setClient(this.getClient());
		to.setCreatedate(this.getCreatedate());
		to.setTopformid(this.getTopformid());
		to.setIsnew(this.getIsnew());
		to.setIsShowRedDot(this.getIsnew()); // 将数据库的消息状态映射到是否显示红色的点
		to.setRootid(this.getRootid());
		// The target user id becomes text by concatenating it with an empty string, so touserid 42
		// gives "42", and an unset 0 gives "0", not an empty value.
		to.setToUsers("" + this.getTouserid());
		to.setUsername(this.getUserName());
		to.setAvatar(this.getAvatar());
		to.setSex(this.getSex());
		to.setRoleName(this.getRoleName());
		to.setDepartName(this.getDepartName());
		// These five values are assigned to the impl's public fields rather than through setters.
		to.gratuitymoney = this.getGratuitymoney();
		to.gratuitynumber = this.getGratuitynumber();
		to.agreement = this.agreement;
		to.roleid = this.getRoleid();
		to.isenshrined = this.getIsenshrined();
		return to;
	}
}

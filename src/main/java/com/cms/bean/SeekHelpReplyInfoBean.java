/*
 * Carries one reply to a seek-help post with its tip totals, pin and favourite flags, attachments,
 * display fields and two comment lists, and maps it onto a SeekHelpReplyInfoImpl model through
 * convertTo. Unlike the request reply bean, the system contents go to their own model field
 * instead of standing in for a missing reference text. hangIsTop, the atts list, both comment
 * lists and the username, avatar and sex fields stay on the bean.
 */
package com.cms.bean;

import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeekHelpReplyInfoBean implements Serializable {
	/**
	 * These constant values match the public field names username, avatar and sex; this class does
	 * not read them.
	 */
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	/**
	 * Public tip totals, which convertTo copies straight into the model's fields.
	 */
	public int gratuitymoney;
	public int gratuitynumber;
	/**
	 * convertTo reads this field directly rather than through getAgreement.
	 */
	private int agreement;
	/** 标识 */
	private int id;
	/** 求助主键 */
	private long askhelpid;
	/** 回复人id */
	private int userid;
	/** 回复内容 */
	private String content;
	/** 回复时间 */
	private String replytime;
	/** 是否置顶，0：不置顶；1：置顶 */
	private int istop;
	/** 回复附件id，可为空,至多四个，用逗号分隔，例如（“163，164，165，166”） */ 
	private String attids;
	/**
	 * Starts as an empty list and is never copied by convertTo; getAtts returns the live list.
	 */
	private List<AttBean> atts = new ArrayList<AttBean>();
	/** 回复盖楼标识 */
	private int globalno;
	/** 引用附件标识 */
	private String refids;
	/** 0：默认值；其他：管理员置顶从（表示第XX位置顶的回复） */
	private int topfromid;
	/** 更新时间 */
	private String updatetime;
	/** 是否删除，0：未删除；1：已删除 */
	private int isdel;

	/** 系统自动回复的文字内容 */
	private String systemcontents;
	/** 所属部门名称 */
	private String departname;
	/** 角色名称 */
	private String rolename;

	/** 【追问答复】列表 */
	private List<SeekHelpReplyCommentInfo> comments = new ArrayList<SeekHelpReplyCommentInfo>();

	/** 【IOS用传】终端类型：0:other; 1:pc; 2:android; 3:ios; 4:wp  */
	private int client = 3;

	/** 标识 */
	private int baseid;

	/** 【IOS用传】 回复置顶：0：不置顶 1：顶部 2：中部，未回复不存在中部置顶 */
	private int hangIsTop;
	/** 被当前用户收藏：是否被当前用户收藏（0：未收藏；1：收藏；） */
	private int isenshrined;

	/** 追问答复 */
	private List<SeekHelpCommentInfoBean> comment = new ArrayList<SeekHelpCommentInfoBean>();
	/** 冗余的几个字段 **/
    public String avatar;
    /**
     * These fields are public, so they can be assigned without setters; none of the three has
     * accessors in this class.
     */
    public int sex;
    public String username;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAskhelpid() {
		return askhelpid;
	}

	public void setAskhelpid(long askhelpid) {
		this.askhelpid = askhelpid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public int getGlobalno() {
		return globalno;
	}

	public void setGlobalno(int globalno) {
		this.globalno = globalno;
	}

	public String getRefids() {
		return refids;
	}

	public void setRefids(String refids) {
		this.refids = refids;
	}

	public int getTopfromid() {
		return topfromid;
	}

	public void setTopfromid(int topfromid) {
		this.topfromid = topfromid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * Returns the live list. setComments can replace it with any list, including null, and
	 * getComments then returns that value.
	 */
	public List<SeekHelpReplyCommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<SeekHelpReplyCommentInfo> comments) {
		this.comments = comments;
	}

	public String getSystemcontents() {
		return systemcontents;
	}

	public void setSystemcontents(String systemcontents) {
		this.systemcontents = systemcontents;
	}

	/**
	 * Returns 3 unless setClient was called, because of the field initializer.
	 */
	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getHangIsTop() {
		return hangIsTop;
	}

	public void setHangIsTop(int hangIsTop) {
		this.hangIsTop = hangIsTop;
	}

	/**
	 * Exposes the comment field as the askhelpcomment property; it is separate from the comments
	 * list.
	 */
	public List<SeekHelpCommentInfoBean> getAskhelpcomment() {
		return comment;
	}

	public void setAskhelpcomment(List<SeekHelpCommentInfoBean> taskcomment) {
		this.comment = taskcomment;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public int getIsenshrined() {
		return isenshrined;
	}

	public void setIsenshrined(int isenshrined) {
		this.isenshrined = isenshrined;
	}

	public int getBaseid() {
		return baseid;
	}

	public void setBaseid(int baseid) {
		this.baseid = baseid;
	}

	public List<AttBean> getAtts() {
		return atts;
	}

	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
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

	public int getAgreement() {
		return agreement;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}

	/**
	 * Builds a fresh model on each call and leaves the bean unchanged. Unlike the comment beans,
	 * it takes the parent id from the bean's own askhelpid.
	 */
	public SeekHelpReplyInfoImpl convertTo(long taskId) {
		SeekHelpReplyInfoImpl to = new SeekHelpReplyInfoImpl();
		to.setId(getId());
		to.setAskhelpid(getAskhelpid());
		to.setUserid(getUserid());
		to.setContent(getContent());
		to.setReplytime(getReplytime());
		to.setIstop(getIstop());
		to.setAttids(getAttids());
		to.setGlobalno(getGlobalno());
		to.setRefids(getRefids());
		to.setTopfromid(getTopfromid());
		to.setUpdatetime(getUpdatetime());
		// The bean's isdel value is passed to the model's setIsdelete.
		to.setIsdelete(getIsdel());
		// Copied as is, with no fallback between the content fields.
		to.setSystemcontents(getSystemcontents());
		to.setClient(getClient());
		to.setDepartName(getDepartname());
		to.setRoleName(getRolename());
		// The favourite flag and base id are copied, while hangIsTop is not.
		to.setIsenshrined(getIsenshrined());
		to.setBaseid(getBaseid());
		// The tip totals and agreement go into the model's fields directly, not through setters.
		to.gratuitymoney = getGratuitymoney();
        to.gratuitynumber = getGratuitynumber();
        to.agreement = agreement;
		return to;
	}

}

/*
 * Holds one circle post with its author, repost, counter and flag data, and turns its attachment
 * list into two other attachment models. The list starts empty, and getConverAttachments and
 * getConverArticleAttachments each walk it once, building a new ArrayList on every call, so
 * changes to the returned lists never reach the bean. Both return an empty list when the field is
 * empty or has been set to null. All other members are plain accessors with no checks, so strings
 * such as IsDel and IsNew keep whatever value was set.
 */
package com.cms.bean;

import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.attachment.Attachment;
import com.cms.db.model.AttachmentInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class CircleSpaceBean {
	private int ArticleId;
	private int UserId;
	private String Title;
	private String Contents;
	private String Experience;
	private String CreateDate;
	private String UpdateTime;
	private String IsDel;
	private int TransId;
	private int CollectCount;
	private int TransCount;
	private int CommentCount;
	private int PraiseCount;
	private String MobileContent;
	private int Client;
	private String UserName;
	private String RealName;
	private int Sex;
	private int RoleId;
	private String RoleName;
	private String Avatar;
	private int TransUser;
	private String TransUserName;
	private String TransTitle;
	private String IsPraise;// 是否点赞(Y已点赞 N 未点赞)
	private int CommentNums;
	private String IsCollect;// 是否收藏(Y已收藏 N 未收藏)
	private String IsNew;
	private String AttachmentHtml;// 附件HTML
	private String AttachmentsList;// 附件集合
	/**
	 * Starts as an empty list so the conversion methods have something to iterate; setAttachment
	 * may still replace it with null, which both conversion methods treat like an empty list.
	 */
	private List<ZiXunBean.Attachmant> Attachment = new ArrayList<ZiXunBean.Attachmant>();
	private int RootId;//此条微圈属于哪个公司圈;
	private String CreateDateStr;//创建时间

	public List<ZiXunBean.Attachmant> getAttachment() {
		return Attachment;
	}

	/**
	 * Stores the caller's list itself, so later edits to that list are seen by both conversion
	 * methods.
	 */
	public void setAttachment(List<ZiXunBean.Attachmant> attachment) {
		Attachment = attachment;
	}

	/**
	 * Builds one Attachment per entry from its file id, extension and name, then calls
	 * parseFileType with the same extension; a list of three entries gives three Attachments in
	 * the same order.
	 */
	public List<Attachment> getConverAttachments() {
		List<Attachment> ts = new ArrayList<Attachment>();
		if (Attachment != null)
			for (ZiXunBean.Attachmant att : Attachment) {
				// Here Attachment names the imported class, not the field of the same name: Java
				// keeps type and variable names apart, so both can appear in this line.
				Attachment t = new Attachment(att.getAttachmentFileId(),
						att.getAttachmentFileExt(), att.getAttachmentName());
				t.parseFileType(att.getAttachmentFileExt());
				ts.add(t);
			}
		return ts;
	}

	/**
	 * Copies eleven properties of each entry, from file through module, into a fresh
	 * AttachmentInfoImpl; unlike getConverAttachments it makes no parseFileType call.
	 */
	public List<AttachmentInfoImpl> getConverArticleAttachments() {
		List<AttachmentInfoImpl> ts = new ArrayList<AttachmentInfoImpl>();
		if (Attachment != null)
			for (ZiXunBean.Attachmant att : Attachment) {
				AttachmentInfoImpl t = new AttachmentInfoImpl();
				// The entry's file field, not its name field, goes to setAttachmentFileName; the
				// name goes to setName below.
				t.setAttachmentFileName(att.getAttachmentFile());
				t.setAttId(att.getAttachmentId());
				t.setFileExt(att.getAttachmentFileExt());
				t.setFileId(att.getAttachmentFileId());
				t.setContentType(att.getAttachmentContentType());
				t.setName(att.getAttachmentName());
				t.setPath(att.getAttachmentPath());
				t.setUserId(att.getUserId());
				t.setUserName(att.getUserName());
				t.setOrigin(att.getAttachmentOrigin());
				t.setModule(att.getModule());
				ts.add(t);
			}
		return ts;
	}

	public int getArticleId() {
		return ArticleId;
	}

	public void setArticleId(int articleId) {
		ArticleId = articleId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}

	public String getExperience() {
		return Experience;
	}

	public void setExperience(String experience) {
		Experience = experience;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getIsDel() {
		return IsDel;
	}

	public void setIsDel(String isDel) {
		IsDel = isDel;
	}

	public int getTransId() {
		return TransId;
	}

	public void setTransId(int transId) {
		TransId = transId;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(int collectCount) {
		CollectCount = collectCount;
	}

	public int getTransCount() {
		return TransCount;
	}

	public void setTransCount(int transCount) {
		TransCount = transCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		PraiseCount = praiseCount;
	}

	public String getMobileContent() {
		return MobileContent;
	}

	public void setMobileContent(String mobileContent) {
		MobileContent = mobileContent;
	}

	public int getClient() {
		return Client;
	}

	public void setClient(int client) {
		Client = client;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getRoleId() {
		return RoleId;
	}

	public void setRoleId(int roleId) {
		RoleId = roleId;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public int getTransUser() {
		return TransUser;
	}

	public void setTransUser(int transUser) {
		TransUser = transUser;
	}

	public String getTransUserName() {
		return TransUserName;
	}

	public void setTransUserName(String transUserName) {
		TransUserName = transUserName;
	}

	public String getTransTitle() {
		return TransTitle;
	}

	public void setTransTitle(String transTitle) {
		TransTitle = transTitle;
	}

	/**
	 * Returns the raw string flag; no boolean view of it exists here, so callers compare the
	 * string themselves.
	 */
	public String getIsPraise() {
		return IsPraise;
	}

	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}

	/**
	 * CommentNums is a separate field from CommentCount; neither setter updates the other.
	 */
	public int getCommentNums() {
		return CommentNums;
	}

	public void setCommentNums(int commentNums) {
		CommentNums = commentNums;
	}

	public String getIsCollect() {
		return IsCollect;
	}

	public void setIsCollect(String isCollect) {
		IsCollect = isCollect;
	}

	public String getIsNew() {
		return IsNew;
	}

	public void setIsNew(String isNew) {
		IsNew = isNew;
	}

	public String getAttachmentHtml() {
		return AttachmentHtml;
	}

	public void setAttachmentHtml(String attachmentHtml) {
		AttachmentHtml = attachmentHtml;
	}

	public String getAttachmentsList() {
		return AttachmentsList;
	}

	public void setAttachmentsList(String attachmentsList) {
		AttachmentsList = attachmentsList;
	}

	public int getRootId() {
		return RootId;
	}

	public void setRootId(int rootId) {
		RootId = rootId;
	}

	public String getCreateDateStr() {
		return CreateDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		CreateDateStr = createDateStr;
	}

}

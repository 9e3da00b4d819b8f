/*
 * Models a task's reply listing as plain Serializable beans: a status code and message plus two
 * lists of ReplyData, where each reply carries its recipients, attachments and nested comments.
 * Most members are plain accessors. The one method with real logic is Attachmant.conver, which
 * turns a reply attachment into an Attachment for display: it picks a file type from the
 * extension, fills in the size or duration, and checks the upload cache for a local copy.
 * ReplyData identity is keyed on the reply id alone. The helper fields on ReplyData and Comment
 * are public and have no accessors, so other code reads and writes them directly.
 */
package com.cms.bean;

import com.cms.activity.FileListActivity;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TaskReplyBean implements Serializable {

	private int code;
	private String msg;
	/**
	 * Both lists start empty, so the getters return a list even when no setter has run. The
	 * setters replace the list reference rather than adding into the existing list.
	 */
	private List<ReplyData> ReplyData = new ArrayList<ReplyData>();
	private List<ReplyData> OtherReply = new ArrayList<ReplyData>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<ReplyData> getReplyData() {
		return ReplyData;
	}

	public void setReplyData(List<ReplyData> replyData) {
		this.ReplyData = replyData;
	}

	public List<ReplyData> getOtherReply() {
		return OtherReply;
	}

	public void setOtherReply(List<ReplyData> otherReply) {
		this.OtherReply = otherReply;
	}

	/**
	 * One attachment on a reply or comment. The identifier accessors cross over: setId stores the
	 * string id that getFileId returns, while getId returns the numeric AttachmentId that
	 * setAttachmentId writes.
	 */
	public static class Attachmant implements Serializable {
		private String id;
		private int AttachmentId;
		private String Name;
		private String Ext;
		private int Origin;
		private int Size;
		private String Time;
		private String Path;

		public int getId() {
			return AttachmentId;
		}

		public void setAttachmentId(int attachmentId) {
			this.AttachmentId = attachmentId;
		}

		public String getFileId() {
			return id;
		}

		public void setId(String fileId) {
			id = fileId;
		}

		public String getFileName() {
			return Name;
		}

		public void setName(String name) {
			this.Name = name;
		}

		public String getFileExt() {
			return Ext;
		}

		public void setExt(String ext) {
			this.Ext = ext;
		}

		public int getOrigin() {
			return Origin;
		}

		public void setOrigin(int origin) {
			this.Origin = origin;
		}

		public int getSize() {
			return Size;
		}

		public void setSize(int size) {
			this.Size = size;
		}

		public String getTime() {
			return Time;
		}

		public void setTime(String time) {
			this.Time = time;
		}

		public String getPath() {
			return Path;
		}

		public void setPath(String path) {
			this.Path = path;
		}

		/**
		 * Builds a new Attachment on every call. It starts in the wait-to-download state and moves
		 * to download-over only when the upload cache maps its fileid to a path that exists on
		 * disk.
		 */
		public Attachment conver() {
			CacheUploadFiles cacheUploadFiles = CacheUploadFiles
					.getInstance(BaseApplication.getContext());
			HashMap<String, CacheUploadFiles.UploadFile> hm = cacheUploadFiles
					.open();
			String fileName;
			// A null extension keeps the bare name. Otherwise the extension is appended as is, so
			// Name report with Ext .pdf gives report.pdf.
			if (Ext == null) {
				fileName = this.Name;
			} else {
				fileName = this.Name + this.Ext;
			}
			Attachment at = new Attachment(id, Ext, fileName);
			at.name = this.Name;
			at.origin = this.Origin;
			at.fileLength = this.Size;
			at.id = this.AttachmentId;
			// The type branches test the fileext of the constructed Attachment, not Ext directly.
			// The null case must come first because every later branch calls methods on fileext.
			if (at.fileext == null) {
				at.fileLength = this.getSize();
				at.fileType = AttState.TYPE_ATT;
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			} else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3")) {
				at.fileType = AttState.TYPE_MEDIA_VOICE;
				at.timeLength = this.getSize();
			} else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
				at.fileType = AttState.TYPE_MEDIA_VEDIO;
				at.timeLength = this.getSize();
			} else if (FileListActivity.isImageFile(at.fileext.replaceFirst(".", ""))) {
				at.fileType = AttState.TYPE_IMG;
				at.fileLength = this.getSize();
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			} else {
				// Any other extension becomes a generic attachment. Its size text joins the two
				// strings that getFormatFilesLength returns.
				at.fileLength = this.getSize();
				at.fileType = AttState.TYPE_ATT;
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			}
			at.state = AttState.STATE_WAIT_DOWNLOAD;

			// prefer the cached local copy when it still exists
			CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
			// A cache hit only supplies a path. With no entry, localPath stays whatever the
			// constructor left.
			if (uf != null) {
				at.localPath = uf.localFilePath;
			}
			if (at.localPath != null) {
				File f = new File(at.localPath);
				// Only when the file is on disk does the size text get recomputed from the real
				// file length, replacing any text built from Size above.
				if (f.exists()) {
					at.state = AttState.STATE_DOWNLOAD_OVER;
					String[] fileSize = FileListActivity.getFormatFilesLength(f.length());
					at.fileSize = fileSize[0] + fileSize[1];
				}
			}
			return at;
		}
	}

	/**
	 * A comment on a reply, with its own author fields and attachments.
	 */
	public static class Comment implements Serializable {
		private int Client;
		private String CommentContent;
		private int CommentId;
		private String CreateTime;
		private String UpdateTime;
		private boolean IsNew;
		private int UserId;
		private String UserName;
		private String Avatar;
		private int Sex;
		private List<Attachmant> Attachments = new ArrayList<Attachmant>();
		/**
		 * Public and also exposed through getMobileContents and setMobileContent; both routes
		 * reach the same field.
		 */
		public String MobileContent;
		private int ReplyId;
		private int GlobalNO;
		private boolean IsDelete;

		/*
		 * ++++帮助字段++++
		 */
		public List<Attachment> localAttachments = new ArrayList<Attachment>();
		/**
		 * Mirrors ReplyId. setReplyId writes both fields, but assigning this field directly leaves
		 * ReplyId and getReplyId unchanged.
		 */
		public int replyId;

		public int getClient() {
			return Client;
		}

		public void setClient(int client) {
			this.Client = client;
		}

		public String getCommentContent() {
			return CommentContent;
		}

		public void setCommentContent(String commentContent) {
			this.CommentContent = commentContent;
		}

		public int getCommentId() {
			return CommentId;
		}

		public void setCommentId(int commentId) {
			this.CommentId = commentId;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setCreateTime(String createTime) {
			this.CreateTime = createTime;
		}

		public String getUpdateTime() {
			return UpdateTime;
		}

		public void setUpdateTime(String updateTime) {
			this.UpdateTime = updateTime;
		}

		/**
		 * getIsNew and isNew read the same flag, and setIsNew and setNew both write it.
		 */
		public boolean getIsNew() {
			return IsNew;
		}

		public void setIsNew(boolean isNew) {
			this.IsNew = isNew;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			this.UserId = userId;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			this.UserName = userName;
		}

		public String getAvatar() {
			return Avatar;
		}

		public void setAvatar(String avatar) {
			this.Avatar = avatar;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			Sex = sex;
		}

		public List<Attachmant> getAttachments() {
			return Attachments;
		}

		public void setAttachments(List<Attachmant> attachments) {
			this.Attachments = attachments;
		}

		public String getMobileContents() {
			return MobileContent;
		}

		public void setMobileContent(String mobileContent) {
			this.MobileContent = mobileContent;
		}

		public int getReplyId() {
			return ReplyId;
		}

		public void setReplyId(int replyId) {
			this.ReplyId = replyId;
			this.replyId = ReplyId;
		}

		public int getGlobalNO() {
			return GlobalNO;
		}

		public void setGlobalNO(int globalNO) {
			GlobalNO = globalNO;
		}

		public boolean isNew() {
			return IsNew;
		}

		public void setNew(boolean isNew) {
			IsNew = isNew;
		}

		public boolean isDelete() {
			return IsDelete;
		}

		public void setDelete(boolean isDelete) {
			IsDelete = isDelete;
		}

	}

	/**
	 * A recipient entry, held in the ToUsers list of a reply.
	 */
	public static class User implements Serializable {
		private int UserId;
		private String UserName;

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			this.UserId = userId;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			this.UserName = userName;
		}

	}

	/**
	 * One reply with its author, counters, flags, recipients, attachments and comments. The helper
	 * fields further down are not part of equality.
	 */
	public static class ReplyData implements Serializable {
		private boolean Agreement;// 是否已赞
		private String Avatar;
		private int BaseId;
		private int BaseNo;
		private String BaseTime;
		private int Client;
		private String Identity;
		private String DeptName;
		private int GlobalNo;
		private int GratuityMoney;// 已打赏钱数
		private int GratuityNumber;// 已打赏次数
		private boolean IsDelete;
		private boolean IsEnshrined;
		private boolean IsTop;
		public String MobileContent;
		private String RefContent;
		private String ReplyContent;
		private int ReplyId;
		private String ReplyTime;
		private boolean IsNew;
		private int Sex;
		private String RoleName;
		private String SysContent;
		private int UserId;
		private String UserName;
		private int UserRoleId;

		private List<User> ToUsers = new ArrayList<User>();
		private List<Attachmant> Attachments = new ArrayList<Attachmant>();
		private List<Comment> TaskComments = new ArrayList<Comment>();

		/*
		 * ++++帮助字段++++
		 */
		public boolean isEmpty;
		public int headerId;
		public int shouldTopDisplay;
		public int shouldTopTitleDisplay;
		public long taskId;
		public int taskCreateUserId;
		/**
		 * Nothing in this class writes refReplyDatas, localAttachments or baseReplyData, so they
		 * keep their initial empty or null values until outside code fills them.
		 */
		public List<ReplyData> refReplyDatas = new ArrayList<ReplyData>();
		public List<Attachment> localAttachments = new ArrayList<Attachment>();
		public ReplyData baseReplyData;
		public String userStateName;
		public int isComment;
		public Comment commentInfoImpl;


		public int getUserRoleId() {
			return UserRoleId;
		}

		public void setUserRoleId(int userRoleId) {
			UserRoleId = userRoleId;
		}

		public int getBaseId() {
			return BaseId;
		}

		public void setBaseId(int baseId) {
			this.BaseId = baseId;
		}

		public int getReplyId() {
			return ReplyId;
		}

		public void setReplyId(int replyId) {
			this.ReplyId = replyId;
		}

		public int getGlobalNo() {
			return GlobalNo;
		}

		public void setGlobalNo(int globalNo) {
			this.GlobalNo = globalNo;
		}

		public int getBaseNo() {
			return BaseNo;
		}

		public void setBaseNo(int baseNo) {
			this.BaseNo = baseNo;
		}

		public String getReplyTime() {
			return ReplyTime;
		}

		public void setReplyTime(String replyTime) {
			this.ReplyTime = replyTime;
		}

		public String getBaseTime() {
			return BaseTime;
		}

		public void setBaseTime(String baseTime) {
			this.BaseTime = baseTime;
		}

		public int getClient() {
			return Client;
		}

		public void setClient(int client) {
			this.Client = client;
		}

		public boolean getIsNew() {
			return IsNew;
		}

		public void setIsNew(boolean isNew) {
			this.IsNew = isNew;
		}

		public boolean getIsTop() {
			return IsTop;
		}

		public void setIsTop(boolean isTop) {
			this.IsTop = isTop;
		}

		public String getRefContent() {
			return RefContent;
		}

		public void setRefContent(String refContent) {
			this.RefContent = refContent;
		}

		public String getReplyContent() {
			return ReplyContent;
		}

		public void setReplyContent(String replyContent) {
			this.ReplyContent = replyContent;
		}

		public String getSysContent() {
			return SysContent;
		}

		public void setSysContent(String sysContent) {
			this.SysContent = sysContent;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			this.UserId = userId;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			this.UserName = userName;
		}

		public String getAvatar() {
			return Avatar;
		}

		public void setAvatar(String avatar) {
			this.Avatar = avatar;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			this.Sex = sex;
		}

		public boolean getIsEnshrined() {
			return IsEnshrined;
		}

		public void setIsEnshrined(boolean isEnshrined) {
			this.IsEnshrined = isEnshrined;
		}

		public boolean getIsDelete() {
			return IsDelete;
		}

		public void setIsDelete(boolean isDelete) {
			this.IsDelete = isDelete;
		}

		public List<Attachmant> getAttachments() {
			return Attachments;
		}

		public void setAttachments(List<Attachmant> attachments) {
			this.Attachments = attachments;
		}

		public List<Comment> getTaskComments() {
			return TaskComments;
		}

		public void setTaskComments(List<Comment> taskComments) {
			this.TaskComments = taskComments;
		}

		public String getDeptName() {
			return DeptName;
		}

		public void setDeptName(String deptName) {
			DeptName = deptName;
		}

		public String getRoleName() {
			return RoleName;
		}

		public void setRoleName(String roleName) {
			RoleName = roleName;
		}

		public String getMobileContent() {
			return MobileContent;
		}

		public void setMobileContent(String mobileContent) {
			this.MobileContent = mobileContent;
		}

		public String getIdentity() {
			return Identity;
		}

		public void setIdentity(String identity) {
			Identity = identity;
		}

		public int getGratuityMoney() {
			return GratuityMoney;
		}

		public void setGratuityMoney(int gratuityMoney) {
			GratuityMoney = gratuityMoney;
		}

		public int getGratuityNumber() {
			return GratuityNumber;
		}

		public void setGratuityNumber(int gratuityNumber) {
			GratuityNumber = gratuityNumber;
		}

		public boolean isAgreement() {
			return Agreement;
		}

		public void setAgreement(boolean agreement) {
			Agreement = agreement;
		}

		public List<User> getToUsers() {
			return ToUsers;
		}

		public void setToUsers(List<User> toUsers) {
			this.ToUsers = toUsers;
		}

		@Override
		public boolean equals(Object o) {
			// Two replies are equal when their reply ids match, whatever their other fields, so
			// List.contains and remove treat a refreshed copy of reply 42 as the same entry. A
			// non-ReplyData argument falls through to Object identity.
			if (o instanceof ReplyData) {
				return ((ReplyData) o).getReplyId() == getReplyId();
			}
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			// Returns the reply id itself so that hashing agrees with equals. Changing ReplyId
			// while the object sits in a HashSet, or serves as a HashMap key, leaves it filed
			// under the old hash.
			return getReplyId();
		}
	}
}

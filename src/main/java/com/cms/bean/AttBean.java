/*
 * Holds one attachment record with fields named like its JSON keys, and converts it to the local
 * attachment model. Getters and setters only store and return values, with no checks, so a field
 * that is never set stays null or 0. convertTo copies all fourteen values across.
 */
package com.cms.bean;

import com.cms.db.model.AttachmentInfoImpl;
import java.io.Serializable;

/**
 * One attachment of a reply or comment in the JSON replies (Atts), as fastjson reads it.
 */
public class AttBean implements Serializable {
	/**
	 * Fixed so Java serialization does not derive the id from the class's shape; adding a field
	 * then does not by itself block reading older data.
	 */
	private static final long serialVersionUID = 1L;

	private int AttachmentId;
	private String AttachmentName;
	private String AttachmentFile;
	private String AttachmentFileId;
	private String AttachmentFileExt;
	private String AttachmentContentType;
	private String AttachmentPath;
	/**
	 * Kept as a long, matching setSize in convertTo.
	 */
	private long AttachmentSize;
	private int AttachmentOrigin;
	private int UserId;
	private String UserName;
	private int Client;
	/**
	 * Kept as the raw string; convertTo passes it on unparsed.
	 */
	private String CreateTime;
	private int Module;

	public int getAttachmentId() {
		return AttachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.AttachmentId = attachmentId;
	}

	public String getAttachmentName() {
		return AttachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.AttachmentName = attachmentName;
	}

	public String getAttachmentFile() {
		return AttachmentFile;
	}

	public void setAttachmentFile(String attachmentFile) {
		this.AttachmentFile = attachmentFile;
	}

	public String getAttachmentFileId() {
		return AttachmentFileId;
	}

	public void setAttachmentFileId(String attachmentFileId) {
		this.AttachmentFileId = attachmentFileId;
	}

	public String getAttachmentFileExt() {
		return AttachmentFileExt;
	}

	public void setAttachmentFileExt(String attachmentFileExt) {
		this.AttachmentFileExt = attachmentFileExt;
	}

	public String getAttachmentContentType() {
		return AttachmentContentType;
	}

	public void setAttachmentContentType(String attachmentContentType) {
		this.AttachmentContentType = attachmentContentType;
	}

	public String getAttachmentPath() {
		return AttachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.AttachmentPath = attachmentPath;
	}

	public long getAttachmentSize() {
		return AttachmentSize;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.AttachmentSize = attachmentSize;
	}

	public int getAttachmentOrigin() {
		return AttachmentOrigin;
	}

	public void setAttachmentOrigin(int attachmentOrigin) {
		this.AttachmentOrigin = attachmentOrigin;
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

	public int getClient() {
		return Client;
	}

	public void setClient(int client) {
		this.Client = client;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public int getModule() {
		return Module;
	}

	public void setModule(int module) {
		this.Module = module;
	}

	/**
	 * The attachment as the local attachment table keeps it.
	 */
	public AttachmentInfoImpl convertTo() {
		// Names differ between the two forms: AttachmentId goes to setAttId, AttachmentName to
		// setName and AttachmentFile to setAttachmentFileName. The other Attachment fields drop
		// their prefix, as Path goes to setPath. A field added here needs its own line below, or
		// the local record lacks it.
		AttachmentInfoImpl t = new AttachmentInfoImpl();
		t.setAttId(AttachmentId);
		t.setName(AttachmentName);
		t.setAttachmentFileName(AttachmentFile);
		t.setFileId(AttachmentFileId);
		t.setFileExt(AttachmentFileExt);
		t.setContentType(AttachmentContentType);
		t.setPath(AttachmentPath);
		t.setSize(AttachmentSize);
		t.setOrigin(AttachmentOrigin);
		t.setUserId(UserId);
		t.setUserName(UserName);
		t.setClient(Client);
		t.setCreateTime(CreateTime);
		t.setModule(Module);
		return t;
	}

}

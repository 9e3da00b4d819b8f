/*
 * Holds the fields of one request draft with get and set pairs and no logic, so that the whole
 * draft can be written out and read back by Java serialization.
 */
package com.cms.activity;

import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The draft of an edited request (诉求), kept by SerializableUtils while the user edits it; as
 * WorktaskInfo for tasks. Every field's type is Serializable.
 */
public class ResponsiveInfo implements Serializable {
	/**
	 * A fixed id lets a saved draft be read back after the class is rebuilt, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long responsiveid;
	private int intimity;
	private String title;
	private String content;
	private String atts;
	private String copyuserids;
	private String[] uploadFilePaths;
	/**
	 * Starts as an empty list, so it reads back non-null unless a setter replaces it with null;
	 * attachments and uploadFilePaths start as null.
	 */
	private List<PersonInfo> infocopyequest = new ArrayList<PersonInfo>();
	private ArrayList<Attachment> attachments;

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public int getIntimity() {
		return intimity;
	}

	public void setIntimity(int intimity) {
		this.intimity = intimity;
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

	public String getAtts() {
		return atts;
	}

	public void setAtts(String atts) {
		this.atts = atts;
	}

	public String getCopyuserids() {
		return copyuserids;
	}

	public void setCopyuserids(String copyuserids) {
		this.copyuserids = copyuserids;
	}

	public String[] getUploadFilePaths() {
		// Returns the stored array itself, so changes made by the caller alter this draft.
		return uploadFilePaths;
	}

	public void setUploadFilePaths(String[] uploadFilePaths) {
		this.uploadFilePaths = uploadFilePaths;
	}

	public List<PersonInfo> getInfocopyequest() {
		return infocopyequest;
	}

	public void setInfocopyequest(List<PersonInfo> infocopyequest) {
		this.infocopyequest = infocopyequest;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}
}

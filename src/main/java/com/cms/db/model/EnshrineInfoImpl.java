/*
 * Describes one EnshrineInfo row. Constants name the table and its columns, getCreateTableSql
 * builds the table, and each instance carries the row's values plus extra values that have no
 * column. Attachments appear twice. attachments is the stored string, while attachmentList and
 * imageAttachmentList hold Attachment objects that this table does not store, and nothing here
 * keeps the string and the lists in step. getUpgradeTableSql returns null for every version pair.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnshrineInfoImpl implements Serializable{

	private static final long serialVersionUID = 7924531845760299860L;
	public static final String TABLE_NAME = "EnshrineInfo";
	
	public static final String COLUMN_ENSHRINEID ="enshrineid";
	public static final String COLUMN_ACTIVE ="active";
	public static final String COLUMN_MODULE ="module";
	public static final String COLUMN_MODULEID  ="moduleid";
	/**
	 * The column name keeps the mixed case fromuserId, the same as the field.
	 */
	public static final String COLUMN_FROMUSERID ="fromuserId";
	public static final String COLUMN_UPDATEDATE ="updatedate";
	public static final String COLUMN_CONTENTS  ="contents";
	public static final String COLUMN_TITLE   ="title";
	public static final String COLUMN_PARENTID ="parentid";
	public static final String COLUMN_ATTACHMENTS = "attachments";
	
	private int enshrineid;
	/**
	 * userHead, sex, userName, loadingText, loadingState and itemType have no column in the table
	 * below and are carried only in memory.
	 */
	private String userHead;
	private int sex;

	private int module;//收藏模块
	/**
	 * Stored as text in a Varchar(100) column, apart from the two Attachment lists.
	 */
	private String attachments;//附件

	private int moduleid;//模块ID

	private int fromuserId;
    /**
     * Starts as an empty list, so getImageAttachmentList returns a list rather than null until a
     * setter passes null.
     */
    private List<Attachment> imageAttachmentList = new ArrayList<Attachment>();

	private String contents;
	private List<Attachment> attachmentList = new ArrayList<Attachment>();
	private String title;
	private int parentid;
	private boolean active;
	private String updatedate;
	
	public String loadingText;
	public int loadingState;
	public int itemType;
	private String userName;
	
	public static String getCreateTableSql()
	{
		// Built as one concatenated expression; enshrineid is the primary key and active is
		// declared BOOLEAN.
		return String.format("CREATE TABLE %s (", TABLE_NAME)
				 +String.format("%s INTEGER PRIMARY KEY", COLUMN_ENSHRINEID)
				 +String.format(",%s BOOLEAN", COLUMN_ACTIVE)
				 +String.format(",%s INTEGER", COLUMN_MODULE)
				 +String.format(",%s INTEGER", COLUMN_MODULEID)
				 +String.format(",%s INTEGER", COLUMN_FROMUSERID)
				 +String.format(",%s Varchar(20)", COLUMN_UPDATEDATE)
				 +String.format(",%s Text", COLUMN_CONTENTS)
				 +String.format(",%s Varchar(50)", COLUMN_TITLE)
				 +String.format(",%s INTEGER", COLUMN_PARENTID)
				 +String.format(",%s Varchar(100)",COLUMN_ATTACHMENTS)
				 + ")";
	}
	
	/**
	 * Returns null for every version pair, so no upgrade step is given for this table.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		return null;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public int getEnshrineid() {
		return enshrineid;
	}
	public void setEnshrineid(int enshrineid) {
		this.enshrineid = enshrineid;
	}
	public boolean getActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getModule() {
		return module;
	}
	public void setModule(int module) {
		this.module = module;
	}
	public int getModuleid() {
		return moduleid;
	}
	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}
	public int getFromuserId() {
		return fromuserId;
	}
	public void setFromuserId(int fromuserId) {
		this.fromuserId = fromuserId;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	

	public String getUpdatedate() {
		return updatedate;
	}
	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	

	public String getAttachments() {
		return attachments;
	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	/**
	 * Stores the reference passed in, replacing the initial empty list; the list is not copied, so
	 * later changes to it show here.
	 */
	public void setAttachmentList(List<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}
	
	public List<Attachment> getImageAttachmentList() {
		return imageAttachmentList;
	}

	/**
	 * Same as setAttachmentList: the given list reference replaces the initial empty list.
	 */
	public void setImageAttachmentList(List<Attachment> imageAttachmentList) {
		this.imageAttachmentList = imageAttachmentList;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	
}

/*
 * Describes one entry of the DiskFiles table. Constants name the columns, getCreateTableSql builds
 * the table, and each instance carries one row's values. Instances also hold in-memory state that
 * has no column: loading text and state, local path, progress, state, item type and selection.
 * Getter and setter names use camel case, such as getFileId and getRootId, while the fields and
 * columns are lower case, so the two don't match by name. getUpgradeTableSql returns null for
 * every version, so nothing here alters this table.
 */
package com.cms.db.model;

import java.io.Serializable;

public class DiskFilesInfoImpl implements Serializable{
	
	private static final long serialVersionUID = 1L;  
	public static final String TABLE_NAME = "DiskFiles";
	
	public static final String COLUMN_DISK_ID ="id";
	public static final String COLUMN_FILE_ID ="fileid";
	public static final String COLUMN_FOLDER_ID ="folderid";
	public static final String COLUMN_FILE_NAME ="filename";
	public static final String COLUMN_FILE_URL  ="fileurl";
	public static final String COLUMN_FILE_SIZE ="filesize";
	public static final String COLUMN_FILE_TYPE ="filetype";
	public static final String COLUMN_UPLOAD_USERID ="uploaduserid";
	
	public static final String COLUMN_UPLOAD_USERNAME ="uploadusername";
	public static final String COLUMN_TEAM_USERS ="teamusers";
	public static final String COLUMN_UPLOAD_DATE ="uploaddate";
	public static final String COLUMN_ROOT_ID ="rootid";
	public static final String COLUMN_DOWNLOADPOSITION ="downloadPosition";
	public static final String COLUMN_UPDTETIME = "updatetime";
	public static final String COLUMN_message="message";
	
	
	private int id;
	private int folderid;
	private int rootid;
	private int fileid;
	private String filename;
	private String fileurl;
	private long filesize;
	private String filetype;
	private int uploaduserid;
	private String uploadusername;
	private String teamusers;
	private String uploaddate;
	/**
	 * loadingText, loadingState, localPath, progress, state, itemType and isSelected have no
	 * column in the table built below. The public ones among them have no accessors and are set
	 * directly.
	 */
	public String loadingText;
	public int loadingState;
	public String localPath;
	/**
	 * Unlike the in-memory fields around it, this one has its own column and goes through
	 * setDownloadPosition and getDownloadPosition.
	 */
	private int downloadPosition;
	public int progress;
	public int state;
	private String updatetime;
	public int itemType;
	private boolean isSelected;
	private String message;
	
	public static String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// id is a plain INTEGER, not a primary key, so the table itself does not stop two rows
		// from sharing an id.
		sb.append(" ").append(COLUMN_DISK_ID).append(" INTEGER");
		// folderid is placed before fileid, so the column order differs from the order in which
		// the constants are declared.
		sb.append(",").append(COLUMN_FOLDER_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_FILE_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_FILE_NAME).append(" TEXT");
		sb.append(",").append(COLUMN_FILE_URL).append(" TEXT");
		sb.append(",").append(COLUMN_FILE_SIZE).append(" INTEGER");
		sb.append(",").append(COLUMN_FILE_TYPE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_UPLOAD_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_UPLOAD_USERNAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TEAM_USERS).append(" TEXT");
		sb.append(",").append(COLUMN_UPLOAD_DATE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_ROOT_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_DOWNLOADPOSITION).append(" INTEGER");
		// When an insert leaves updatetime out, the database fills it with the current timestamp;
		// the field holds the value as a String.
		sb.append(",").append(COLUMN_UPDTETIME).append(" DATETIME DEFAULT CURRENT_TIMESTAMP");
		sb.append(",").append(COLUMN_message).append(" TEXT");
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Returns null for every version pair, so this table has no upgrade step.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		return null;
	}
	
	
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDownloadPosition(int downloadPosition) {
		this.downloadPosition = downloadPosition;
	}

	public int getDownloadPosition() {
		return downloadPosition;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}
	public int getFolderid() {
		return folderid;
	}

	public int getFileId() {
		return fileid;
	}

	public void setFileId(int fileid) {
		this.fileid = fileid;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public String getFileUrl() {
		return fileurl;
	}

	public void setFileUrl(String fileurl) {
		this.fileurl = fileurl;
	}

	public long getFileSize() {
		return filesize;
	}

	public void setFileSize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileType() {
		return filetype;
	}

	public void setFileType(String filetype) {
		this.filetype = filetype;
	}

	public int getUploadUserId() {
		return uploaduserid;
	}

	public void setUploadUserId(int uploaduserid) {
		this.uploaduserid = uploaduserid;
	}

	public String getUploadUserName() {
		return uploadusername;
	}

	public void setUploadUserName(String uploadusername) {
		this.uploadusername = uploadusername;
	}

	public String getTeamUsers() {
		return teamusers;
	}

	public void setTeamUsers(String teamusers) {
		this.teamusers = teamusers;
	}

	public String getUploadDate() {
		return uploaddate;
	}

	public void setUploadDate(String uploaddate) {
		this.uploaddate = uploaddate;
	}

	public int getRootId() {
		return rootid;
	}

	public void setRootId(int rootid) {
		this.rootid = rootid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	/**
	 * Selection is not stored in any column, so it starts as false on each new instance.
	 */
	public void setSelected(boolean value) {
		this.isSelected = value;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

}

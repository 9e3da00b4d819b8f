/*
 * Describes one row of the attachments table and builds the SQL that creates that table.
 * getCreateTableSql joins the column-name constants into one CREATE TABLE statement, with attid as
 * the primary key. The fields hold the same values as those columns, though some names differ:
 * isDel holds isDeleted, and attachmentFileName holds attachmentFile. Instances are plain beans
 * whose setters store any value unchecked, and they are Serializable so they can be passed whole.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the attachments table (an attachment of an article).
 */
public class AttachmentInfoImpl implements Serializable {
	/**
	 * Serialized instances carry this number, and reading them back needs the same number here.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is the exact name used in the CREATE TABLE statement below, so renaming one
	 * changes the schema.
	 */
	public static final String TABLE_NAME = "attachments";
	public static final String COLUMN_ATTACHMENTFILE = "attachmentFile";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_CONTENTTYPE = "contenttype";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_FILEEXT = "fileext";
	public static final String COLUMN_FILEID = "fileid";
	public static final String COLUMN_ATTID = "attid";
	public static final String COLUMN_ISDELETED = "isDeleted";
	public static final String COLUMN_MODULE = "module";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ORIGIN = "origin";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_USERNAME = "userName";

	/**
	 * The first column gets an empty separator and every later one a leading comma, so the order
	 * of the appends is the column order. For example, the result begins "CREATE TABLE attachments
	 * (attachmentFile VARCHAR(50),client INTEGER,contenttype VARCHAR(50)" and ends ",userName
	 * VARCHAR(50))".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_ATTACHMENTFILE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_CONTENTTYPE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_CREATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_FILEEXT).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_FILEID).append(" VARCHAR(50)");
		// attid is the only key column, so each row needs a distinct attid.
		sb.append(",").append(COLUMN_ATTID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_ISDELETED).append(" INTEGER");
		sb.append(",").append(COLUMN_MODULE).append(" INTEGER");
		sb.append(",").append(COLUMN_NAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ORIGIN).append(" INTEGER");
		sb.append(",").append(COLUMN_PATH).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_SIZE).append(" INTEGER");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_USERNAME).append(" VARCHAR(50)");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for every pair of versions, so this class supplies no upgrade statement.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private String attachmentFileName;
	private int client;
	private String contentType;
	private String createTime;
	private String fileExt;
	private String fileId;
	private int attId;
	/**
	 * Holds the value of the isDeleted column.
	 */
	private int isDel;
	private int module;
	private String name;
	private int origin;
	private String path;
	/**
	 * A long, while the size column is declared INTEGER.
	 */
	private long size;
	private int userId;
	private String userName;

	public String getAttachmentFileName() {
		return attachmentFileName;
	}

	public void setAttachmentFileName(String attachmentFileName) {
		this.attachmentFileName = attachmentFileName;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getAttId() {
		return attId;
	}

	public void setAttId(int attId) {
		this.attId = attId;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

/*
 * Holds one attachment of a course, with its name, file id, extension, content type, size and
 * origin, and builds the learnattachment table. getUpgradeTableSql returns null for any versions,
 * so the table gets no migration statement. Fields map one to one onto columns, except that the
 * name field is stored in the attname column.
 */
package com.cms.db.model;

import java.io.Serializable;

//附件表
public class LearnAttachmentInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "learnattachment";
	public static final String COLUMN_COURSE_ID = "courseid";
	public static final String COLUMN_ATT_ID = "attid";
	public static final String COLUMN_ATT_NAME = "attname";
	public static final String COLUMN_FILE_ID = "fileid";
	public static final String COLUMN_FILE_EXT = "fileext";
	public static final String COLUMN_CONTENT_TYPE = "contenttype";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_ORIGIN="origin";
	/**
	 * 表创建语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {

		String CREATE_TABLE = String.format("CREATE TABLE %s (", TABLE_NAME);
		// courseid comes first but is not the key. attid is the primary key, so a course can have
		// many attachment rows while each attid appears only once.
		CREATE_TABLE += String.format("%s INTEGER", COLUMN_COURSE_ID);
		CREATE_TABLE += String.format(",%s INTEGER PRIMARY KEY", COLUMN_ATT_ID);
		// Declared widths are 300 characters for the name, 100 for the file id, 10 for the
		// extension and 50 for the content type.
		CREATE_TABLE += String.format(",%s VARCHAR(300)", COLUMN_ATT_NAME);
		CREATE_TABLE += String.format(",%s VARCHAR(100)",
				COLUMN_FILE_ID);
		CREATE_TABLE += String.format(",%s VARCHAR(10)",
				COLUMN_FILE_EXT);
		CREATE_TABLE += String.format(",%s VARCHAR(50)",
				COLUMN_CONTENT_TYPE);
		CREATE_TABLE += String.format(",%s INTEGER", COLUMN_SIZE);
		CREATE_TABLE += String.format(",%s INTEGER", COLUMN_ORIGIN);
		CREATE_TABLE += ")";
		return CREATE_TABLE;
	}

	/**
	 * 表升级语句
	 * 
	 * @param oldversion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldversion, int newVersion) {

		return null;
	}
	private int courseid;
	private int attId;
	/**
	 * This field is stored in the attname column; the field name and the column name differ.
	 */
	private String name;
	private String fileId;
	private String fileExt;
	private String contentType;
	/**
	 * size is an int, matching the INTEGER column, so it holds values only up to
	 * Integer.MAX_VALUE.
	 */
	private int size;
	private int origin;
	


	public int getAttId() {
		return attId;
	}


	public void setAttId(int attId) {
		this.attId = attId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getFileId() {
		return fileId;
	}


	public void setFileId(String fileId) {
		this.fileId = fileId;
	}


	public String getFileExt() {
		return fileExt;
	}


	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}


	public String getContentType() {
		return contentType;
	}


	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	


	public int getCourseid() {
		return courseid;
	}


	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}


	public int getSize() {
		return size;
	}


	public void setSize(int size) {
		this.size = size;
	}


	public int getOrigin() {
		return origin;
	}


	public void setOrigin(int origin) {
		this.origin = origin;
	}
	
}

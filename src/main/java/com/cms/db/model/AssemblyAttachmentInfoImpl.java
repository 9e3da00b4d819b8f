/*
 * Maps a file attached to a request, stored in the assemblyatt table, to a Serializable object.
 * The uploader's name and avatar are added for display. getCreateTableSql builds the table with id
 * as its primary key, and getUpgradeTableSql never changes it. The file is described by its name,
 * extension, file id and path, each stored as a separate text value. The class keeps no link
 * between these values beyond holding them together.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * Toast attachment
 */
public class AssemblyAttachmentInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "assemblyatt";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_REQUEST_ID = "requestid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_CREATE_TIME = "createtime";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FILE_EXT = "fileext";
    public static final String COLUMN_FILE_ID = "fileid";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_CLIENT = "client";

    /**
     * Yields CREATE TABLE assemblyatt (id INTEGER PRIMARY KEY,requestid INTEGER,userid
     * INTEGER,createtime VARCHAR(20),name VARCHAR(100),fileext VARCHAR(10),fileid
     * VARCHAR(100),path TEXT,client INTEGER NULL). Only path is TEXT with no declared length; name
     * and fileid are declared as 100 characters and fileext as 10. client is declared NULL, so a
     * row may leave it unset.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_REQUEST_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME));
        sb.append(String.format(",%s VARCHAR(100)", COLUMN_NAME));
        sb.append(String.format(",%s VARCHAR(10)", COLUMN_FILE_EXT));
        sb.append(String.format(",%s VARCHAR(100)", COLUMN_FILE_ID));
        sb.append(String.format(",%s TEXT", COLUMN_PATH));
        sb.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns null whatever the versions, so no column is ever added to this table through this
     * class.
     */
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }

    /**
     * Attachment ID
     * <proposal id></proposal>
     */
    private int id;
    /**
     * Notice ID
     * <proposal requestid></proposal>
     */
    private long requestid;
    /**
     * User ID
     * <proposal userid></proposal>
     */
    private int userid;
    /**
     *  The time <proposal createtime></proposal>
     */
    private String createtime;
    /**
     * Attachment name
     * <proposal name></proposal>
     */
    private String name;
    /**
     * Attachment Name Extension
     * <proposal fileext></proposal>
     */
    private String fileext;
    /**
     * FileId
     * <proposal fileid></proposal>
     */
    private String fileid;
    /**
     * Attachment path
     * <proposal path></proposal>
     */
    private String path;
    /**
     * 客户端
     * <proposal client></proposal>
     */
    private int client;

    /**
     * userName and avatar have no column in the table; they hold the uploader's display data and
     * are set by callers.
     */
    private String userName;

    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Keeps the request id as a long, the same type as requestid in AssemblyAlertUserInfoImpl.
     */
    public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getCreateTime() {
        return createtime;
    }

    public void setCreateTime(String createtime) {
        this.createtime = createtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileExt() {
        return fileext;
    }

    public void setFileExt(String fileext) {
        this.fileext = fileext;
    }

    public String getFileId() {
        return fileid;
    }

    public void setFileId(String fileid) {
        this.fileid = fileid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
    
}

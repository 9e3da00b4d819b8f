/*
 * Maps one row of the announcementatt table to a plain Java object. The COLUMN_ constants name the
 * columns. getCreateTableSql builds the CREATE TABLE statement from those constants, and
 * getUpgradeTableSql gives the ALTER statement that brings an older table up to the same shape.
 * The instance fields mirror the columns one to one. They are read and written through getters and
 * setters with no checks, so the object holds whatever a caller stores, including null strings.
 */
package com.cms.db.model;

/**
 * Announcement Attachment  Info
 */
public class AnnouncementAttachmentInfoImpl {
    public static final String TABLE_NAME = "announcementatt";

    public static final String COLUMN_ATTACHMENT_ID = "id";
    public static final String COLUMN_ANNOUNCEMENT_ID = "announcementid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_CREATE_TIME = "createtime";
    public static final String COLUMN_ATTACHMENT_NAME = "name";
    public static final String COLUMN_ATTACHMENT_URL = "attachmentUrl";
    public static final String COLUMN_SIZE = "size";

    /**
     * Appends one fragment per column, each after a leading comma, so only the first column has
     * none. With the constants above it yields CREATE TABLE announcementatt (id INTEGER PRIMARY
     * KEY,announcementid INTEGER,...,size INTEGER), where id is the single-column key.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ATTACHMENT_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_ANNOUNCEMENT_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME));
        sb.append(String.format(",%s VARCHAR(100)", COLUMN_ATTACHMENT_NAME));
        sb.append(String.format(",%s TEXT", COLUMN_ATTACHMENT_URL));
        sb.append(String.format(",%s INTEGER", COLUMN_SIZE));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns a single ALTER statement when the stored schema version is below 16; that statement
     * adds the size column that getCreateTableSql already includes. For 16 or above it returns
     * null, meaning no change. The to argument is not read, so upgrading from 10 to 12 still adds
     * size.
     */
    public static String getUpgradeTableSql(int from, int to) {
        if (from < 16) {
            return "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_SIZE + " INTEGER";
        }
        return null;
    }

    private int attachmentId;
    private int announcementId;
    private int userId;
    private String createTime;
    private String attachmentName;
    private String attachmentUrl;
    private int size;

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

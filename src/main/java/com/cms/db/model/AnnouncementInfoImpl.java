/*
 * Describes an announcement both as a row of the Announcements table and as an in-memory object.
 * The COLUMN_ constants feed getCreateTableSql, and the fields that match them are filled through
 * setters. userName, the two attachment lists, newTipCount and the public loadingState, itemType
 * and loadingText fields exist only on the object. Attachments are held as
 * AnnouncementAttachmentInfoImpl rows in announcementAtts and, separately, as Attachment objects
 * in convertedAtts. Nothing here converts one list into the other, so a caller must fill each.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

//公告
public class AnnouncementInfoImpl {
    public static final String TABLE_NAME = "Announcements";

    public static final String COLUMN_ANNOUNCEMENT_ID = "announcementid"; // announcement id
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_CREATE_USER_ID = "createuserid";
    public static final String COLUMN_CONTENT = "content";//  Content
    public static final String COLUMN_TTTLE = "title";//   Title
    public static final String COLUMN_TYPEID = "typeid";
    public static final String COLUMN_ISALLUSER = "isalluser";
    public static final String COLUMN_VIEW_USER_ID = "viewuserid";
    public static final String COLUMN_CREATETIME = "createtime"; // add time
    public static final String COLUMN_UPDTETIME = "updatetime"; // Update the time
    public static final String COLUMN_ISREAD = "isread"; // read


    /**
     * Unlike the attachment and type tables, this statement declares no primary key, so several
     * rows may share one announcementid. content and viewuserid are VARCHAR(500), title is
     * VARCHAR(50) and createtime is VARCHAR(16). updatetime alone is a DATETIME whose default is
     * CURRENT_TIMESTAMP, so the database fills it when an insert omits it. The space after the
     * opening parenthesis has no effect on the SQL.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(" ");
        sb.append(String.format("%s INTEGER", COLUMN_ANNOUNCEMENT_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_CREATE_USER_ID));
        sb.append(String.format(",%s VARCHAR(500)", COLUMN_CONTENT));
        sb.append(String.format(",%s VARCHAR(50)", COLUMN_TTTLE));
        sb.append(String.format(",%s INTEGER", COLUMN_TYPEID));
        sb.append(String.format(",%s INTEGER", COLUMN_ISALLUSER));
        sb.append(String.format(",%s VARCHAR(500)", COLUMN_VIEW_USER_ID));
        sb.append(String.format(",%s VARCHAR(16)", COLUMN_CREATETIME));
        sb.append(String.format(",%s DATETIME DEFAULT CURRENT_TIMESTAMP", COLUMN_UPDTETIME));
        sb.append(String.format(",%s INTEGER", COLUMN_ISREAD));
        sb.append(")");
        return sb.toString();
    }




    /**
     * Always returns null, so no schema version triggers an ALTER for this table; both arguments
     * are ignored.
     */
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }

    private int announcementId;
    private int userId;
    private int createUserId;
    private String content;
    private String title;
    private int typeId;
    private int isAllUser;
    /**
     * Held as text to match the VARCHAR(500) viewuserid column; this class never splits or parses
     * the value.
     */
    private String viewUserId;
    private String userName;
    private String createtime;
    private String updatetime;
    /**
     * Starts as an empty list rather than null, so getAnnouncementAtts returns a list a caller can
     * add to directly. setAnnouncementAtts replaces it with whatever it is given, null included.
     */
    private List<AnnouncementAttachmentInfoImpl> announcementAtts = new ArrayList<AnnouncementAttachmentInfoImpl>();
    private List<Attachment> convertedAtts = new ArrayList<Attachment>();
    private int isRead;


    /**
     * None of these four fields has a column in getCreateTableSql. loadingState, itemType and
     * loadingText are public and have no accessors in this class.
     */
    private int newTipCount;
    public int loadingState;
    public int itemType;
    public String loadingText;


    public AnnouncementInfoImpl() {

    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIsAllUser() {
        return isAllUser;
    }

    /**
     * Sets the isalluser value despite its name; it pairs with getIsAllUser.
     */
    public void setAllUser(int isAllUser) {
        this.isAllUser = isAllUser;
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

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViewUserId() {
        return viewUserId;
    }

    public void setViewUserId(String viewUserId) {
        this.viewUserId = viewUserId;
    }

    public List<AnnouncementAttachmentInfoImpl> getAnnouncementAtts() {
        return announcementAtts;
    }

    public void setAnnouncementAtts(List<AnnouncementAttachmentInfoImpl> announcementAtts) {
        this.announcementAtts = announcementAtts;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getNewTipCount() {
        return newTipCount;
    }

    public void setNewTipCount(int newTipCount) {
        this.newTipCount = newTipCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<Attachment> getConvertedAtts() {
        return convertedAtts;
    }

    public void setConvertedAtts(List<Attachment> convertedAtts) {
        this.convertedAtts = convertedAtts;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}

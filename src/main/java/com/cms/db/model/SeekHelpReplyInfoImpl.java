/*
 * Models one reply to a seek-help record and supplies the SQL for its local table, seekHelpReply.
 * The two reply subclasses reuse the inherited COLUMN_ names. Some fields match columns; the rest,
 * such as username, sex, attachments, comments, the comment count and the linked replies, exist
 * only in memory or in serialized copies. getCreateTableSql gives the full current schema,
 * getUpgradeTableSql brings an older table up to the same columns, and replies are identified in
 * collections by id alone.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeekHelpReplyInfoImpl implements Serializable {
    /**
     * Kept at 1 so a stored serialized reply still loads after fields change; fields it lacks read
     * as defaults.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "seekHelpReply";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_ASK_HELP_ID = "askhelpid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_REPLY_TIME = "replytime";
    public static final String COLUMN_IS_TOP = "istop";
    /**
     * The column name differs from its field, attids, and from the attachments list, which has no
     * column at all.
     */
    public static final String COLUMN_ATTIDS = "attachmentids";
    public static final String COLUMN_GLOBAL_NO = "globalno";
    public static final String COLUMN_REF_IDS = "refids";
    public static final String COLUMN_TOP_FROM_ID = "topfromid";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_SYSTEM_CONTENTS = "systemcontents";
    public static final String COLUMN_CLIENT = "client";
    public static final String CoLUMN_IS_DELETE = "isdelete";
    public static final String COLUMN_roleName = "roleName";
    public static final String COLUMN_departName = "departName";
    public static final String COLUMN_isenshrined = "isenshrined";
    public static final String COLUMN_baseid = "baseid";

    public static final String COLUMN_gratuitymoney = "gratuitymoney";
    public static final String COLUMN_gratuitynumber = "gratuitynumber";
    public static final String COLUMN_agreement = "agreement";

    private int id;
    /**
     * Of the public fields in this class, headerId, avatar, commentCount, commentInfoImpl,
     * isComment, seekHelpCreateUserId and topFromReplyInfoImpl have no column. Only gratuitymoney,
     * gratuitynumber and agreement map to columns.
     */
    public int headerId;
    /**
     * Held as a long although the matching column is INTEGER. SQLite INTEGER stores up to 64 bits,
     * so the full long range fits.
     */
    private long askhelpid;
    private int userid;
    private String content;
    private String refcontent;
    private String replytime;
    private int istop;
    private String attids;
    private int globalno;
    private String refids;
    private int isdelete;
    private int topfromid;
    private String updatetime;
    private String systemcontents;
    private int client;
    private String username;
    /**
     * Public and also reached through getAvatar and setAvatar, so both routes read and write the
     * same value.
     */
    public String avatar;
    private int isShowRedDot;

    /**
     * These have no accessors and map to the gratuitymoney, gratuitynumber and agreement columns
     * added for an oldVersion below 54.
     */
    public int gratuitymoney,gratuitynumber,agreement;
    private String roleName;
    private String departName;
    private String userStateName;
    private int isenshrined;
    private int baseid;
    private int sex;
    private int shouldTopDisplay;
    private int shouldTopTitleDisplay;

    public int getShouldTopDisplay() {
        return shouldTopDisplay;
    }

    public void setShouldTopDisplay(int shouldTopDisplay) {
        this.shouldTopDisplay = shouldTopDisplay;
    }

    public int getShouldTopTitleDisplay() {
        return shouldTopTitleDisplay;
    }

    public void setShouldTopTitleDisplay(int shouldTopTitleDisplay) {
        this.shouldTopTitleDisplay = shouldTopTitleDisplay;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsShowRedDot() {
        return isShowRedDot;
    }

    public void setIsShowRedDot(int isShowRedDot) {
        this.isShowRedDot = isShowRedDot;
    }

    /**
     * Starts empty. setAttachments stores the caller's list itself, and passing null there makes
     * getAttachments return null.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    public int commentCount;
    public SeekHelpCommentInfoImpl commentInfoImpl;
    public int isComment;
    public int seekHelpCreateUserId;

    /**
     * Default serialization writes these lists and topFromReplyInfoImpl along with the reply. A
     * serialized reply therefore carries its comments and linked replies, and every object inside
     * them must be Serializable.
     */
    private List<SeekHelpCommentInfoImpl> comments = new ArrayList<SeekHelpCommentInfoImpl>();
    public SeekHelpReplyInfoImpl topFromReplyInfoImpl;
    private List<SeekHelpReplyInfoImpl> refReplyInfos = new ArrayList<SeekHelpReplyInfoImpl>();
    private boolean isEmpty;

    /**
     * Lists all base columns plus the seven that getUpgradeTableSql adds, with the same types and
     * defaults. A fresh table and one upgraded from any older version therefore hold the same
     * columns.
     */
    public static String getCreateTableSql() {
        // INTEGER PRIMARY KEY makes id the SQLite row id, so storing a reply under an id already
        // present conflicts instead of adding a row.
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
                + String.format(",%s INTEGER", COLUMN_USER_ID)
                + String.format(",%s INTEGER", COLUMN_ASK_HELP_ID)
                + String.format(",%s TEXT", COLUMN_CONTENT)
                + String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)
                + String.format(",%s TEXT", COLUMN_ATTIDS)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)
                + String.format(",%s TEXT", COLUMN_REF_IDS)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_TOP_FROM_ID)
                + String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
                + String.format(",%s TEXT", COLUMN_SYSTEM_CONTENTS)
                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)
                + String.format(",%s INTEGER NULL", CoLUMN_IS_DELETE)
                + String.format(",%s TEXT", COLUMN_roleName)
                + String.format(",%s TEXT", COLUMN_departName)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_isenshrined)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_baseid)
                + String.format(",%s INTEGER", COLUMN_gratuitymoney)
                + String.format(",%s INTEGER", COLUMN_gratuitynumber)
                + String.format(",%s INTEGER", COLUMN_agreement)
                + ")";
        return sql;
    }

    /**
     * Every matching branch runs, so older versions receive all later columns as well; from 54
     * upward the result is null. TABLE_NAME here resolves statically to
     * seekHelpReply, even when this method is called through a subclass name.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        String updataSql = null;

        if (oldVersion < 45) {
            updataSql = "ALTER TABLE " + TABLE_NAME + " ADD roleName TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD departName TEXT;";
        }
        if(oldVersion < 49) {
            // In Java, concatenating onto a null String yields the text null, so the null case is
            // first swapped for an empty string. For oldVersion 47 this branch starts the result
            // with the isenshrined statement.
            updataSql = (updataSql == null ? "" : updataSql)
                    + "ALTER TABLE " + TABLE_NAME + " ADD isenshrined INTEGER DEFAULT 0;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD baseid INTEGER DEFAULT 0;";
        }
        // For oldVersion 50 only this branch matches, giving three ALTER statements; for
        // oldVersion 40 all three branches match, giving seven.
        if(oldVersion < 54) {
            updataSql = (updataSql == null ? "" : updataSql)
                    + "ALTER TABLE " + TABLE_NAME + " ADD gratuitymoney INTEGER;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD gratuitynumber INTEGER;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD agreement INTEGER;";
        }

        return updataSql;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAskhelpid() {
        return askhelpid;
    }

    public void setAskhelpid(long askhelpid) {
        this.askhelpid = askhelpid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefcontent() {
        return refcontent;
    }

    public void setRefcontent(String refcontent) {
        this.refcontent = refcontent;
    }

    public String getReplytime() {
        return replytime;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public String getAttids() {
        return attids;
    }

    public void setAttids(String attids) {
        this.attids = attids;
    }

    public int getGlobalno() {
        return globalno;
    }

    public void setGlobalno(int globalno) {
        this.globalno = globalno;
    }

    public String getRefids() {
        return refids;
    }

    public void setRefids(String refids) {
        this.refids = refids;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public int getTopfromid() {
        return topfromid;
    }

    public void setTopfromid(int topfromid) {
        this.topfromid = topfromid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getSystemcontents() {
        return systemcontents;
    }

    public void setSystemcontents(String systemcontents) {
        this.systemcontents = systemcontents;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public SeekHelpReplyInfoImpl getTopFromReplyInfoImpl() {
        return topFromReplyInfoImpl;
    }

    public void setTopFromReplyInfoImpl(
            SeekHelpReplyInfoImpl baseReplyInfoImpl) {
        this.topFromReplyInfoImpl = baseReplyInfoImpl;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<SeekHelpCommentInfoImpl> getComments() {
        return comments;
    }

    public void setComments(List<SeekHelpCommentInfoImpl> comments) {
        this.comments = comments;
    }

    public List<SeekHelpReplyInfoImpl> getRefReplyInfos() {
        return refReplyInfos;
    }

    public void setRefReplyInfos(List<SeekHelpReplyInfoImpl> refReplyInfos) {
        this.refReplyInfos = refReplyInfos;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getUserStateName() {
        return userStateName;
    }

    public void setUserStateName(String userStateName) {
        this.userStateName = userStateName;
    }

    /**
     * Reports only the flag set through setEmpty, not whether the content, attachments or comments
     * are empty.
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getIsenshrined() {
        return isenshrined;
    }

    public void setIsenshrined(int isenshrined) {
        this.isenshrined = isenshrined;
    }

    public int getBaseid() {
        return baseid;
    }

    public void setBaseid(int baseid) {
        this.baseid = baseid;
    }

    /**
     * Replies with the same id are equal regardless of content. Because instanceof accepts
     * subclasses, an other or temporary reply also equals a main-table reply with that id. Any
     * other object, including null, yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SeekHelpReplyInfoImpl) {
            SeekHelpReplyInfoImpl impl = (SeekHelpReplyInfoImpl) o;
            return impl.getId() == this.getId();
        }
        return super.equals(o);
    }

    /**
     * Returns id so it agrees with equals; id 7 hashes to 7 in every reply class.
     */
    @Override
    public int hashCode() {
        return getId();
    }

}

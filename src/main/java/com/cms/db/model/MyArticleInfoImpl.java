/*
 * Holds one row of the userarticle table, plus display state that is never stored, and builds the
 * SQL that creates or upgrades that table. The static getCreateTableSql and getUpgradeTableSql
 * both use the COLUMN_ constants, so renaming a constant changes the new schema and the upgrade
 * statements together. The instance fields fall into three groups: fields backed by a column,
 * fields the caller fills with attachments and per-viewer flags, and public or transient fields
 * used for list display and search highlighting. Equality and hashing depend on articleid alone,
 * so two instances with the same id count as one article in sets and maps.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyArticleInfoImpl implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The three loading texts start as empty strings rather than null, so a getter called before
     * any setter returns "".
     */
    private String tvLoading = "";
    private String tvLoading1 = "";
    private String tvLoading2 = "";
    /**
     * Table name shared by the create and upgrade SQL below; changing it leaves any existing table
     * under the old name.
     */
    public static final String TABLE_NAME = "userarticle";

    /**
     * Each COLUMN_ constant is the column name used in both the CREATE and the ALTER statements
     * below. The mixed-case ones, transusernames through rolename, are exactly the columns that
     * the upgrade path adds.
     */
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_ARTICLED_ID = "articleid";
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENTS = "contents";
    public static final String COLUMN_CREATEDATE = "createdate";
    public static final String COLUMN_UPDATETIME = "updatetime";
    public static final String COLUMN_ISDEL = "isdel";
    public static final String COLUMN_TRANSID = "transid";
    public static final String COLUMN_COLLECTCOUNT = "collectcount";
    public static final String COLUMN_TRANSCOUNT = "transcount";
    public static final String COLUMN_COMMENTCOUNT = "commentcount";
    public static final String COLUMN_PRAISECOUNT = "praisecount";
    public static final String COLUMN_COLLECTUSERS = "collectusers";
    public static final String COLUMN_TRANSUSERS = "transusers";
    public static final String COLUMN_PRAISEUSERS = "praiseusers";
    public static final String COLUMN_ATTIDS = "attids";
    public static final String COLUMN_EXPRIENCE = "experience";
    public static final String COLUMN_TRANSTITLE = "transtitle";
    public static final String COLUMN_TRANSUSER = "transuser";
    public static final String COLUMN_ISCOMMENT = "iscomment";
    public static final String COLUMN_transusernames = "transusernames";
    public static final String COLUMN_collectusernames = "collectusernames";
    public static final String COLUMN_praiseusernames = "praiseusernames";
    public static final String COLUMN_transusername = "transusername";
    public static final String COLUMN_roleid = "roleid";
    public static final String COLUMN_rolename = "rolename";
    /**
     * The fields client through transtitle map to columns, as do transuser, isComment, roleid and
     * the public name strings below. The attachment lists, the three boolean flags and
     * userTransName have no column, so the caller must fill them after loading.
     */
    private int client;
    private int articleid;
    private int userid;
    private String title;
    private String contents;
    private String createdate;
    private String updatetime;
    private int isdel;
    private int transid;
    private int collectcount;
    private int transcount;
    private int commentcount;
    private int praisecount;
    private String collectusers;
    private String transusers;
    private String praiseusers;
    private String attids;
    private String experience;
    private String transtitle;
    /**
     * The four attachment lists start as null. Their getters hand out the list object itself, so
     * changes a caller makes to it show up in this object.
     */
    private ArrayList<AttachmentInfoImpl> attachList;
    private ArrayList<AttachmentInfoImpl> picAttachList;
    private ArrayList<AttachmentInfoImpl> otherAttachList;
    private ArrayList<AttachmentInfoImpl> videoAttachList;
    private int transuser;
    /**
     * Per-viewer flags with no column; a new instance holds false in all three.
     */
    private boolean isPraised;
    private boolean isCollection;
    private boolean isTrans;
    private String userTransName;
    private int isComment;
    /**
     * roleid through rolename back the columns added during upgrade. They are public and have no
     * accessors, so they are read and written directly.
     */
    public int roleid;
    public String transusernames;
    public String collectusernames;
    public String praiseusernames;
    public String transusername;
    public String rolename;
    /**
     * Has no column and no accessor; a new instance holds 0 and null.
     */
    public int loadingState;
    public String loadingText;
    /**
     * Marked transient, so the three search texts are dropped by Java serialization and are null
     * after deserialization; they have no column either.
     */
    public transient CharSequence searchTitle;
    public transient CharSequence searchContent;
    public transient CharSequence searchTransTitle;
    /**
     * Has no column; a new instance holds 0 until a caller sets it.
     */
    public int itemType;
    /**
     * Builds one CREATE TABLE statement that lists every column, including the six that
     * getUpgradeTableSql adds, so a freshly created table needs no upgrade.
     */
    public static String getCreateTableSql() {
        StringBuffer sb = new StringBuffer();
        // The first column has no leading comma and every later column starts with one, so a new
        // column must be appended as ",%s TYPE" to keep the list valid. articleid is the INTEGER
        // PRIMARY KEY.
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME))
                .append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ARTICLED_ID)) // 表主键id
                .append(String.format(",%s Integer", COLUMN_USERID)) //用户标识
                .append(String.format(",%s TEXT", COLUMN_TITLE)) //标题
                .append(String.format(",%s TEXT", COLUMN_CONTENTS)) //文章内容
                .append(String.format(",%s Varchar(20)", COLUMN_CREATEDATE)) //发布时间
                .append(String.format(",%s Varchar(20)", COLUMN_UPDATETIME)) //更新时间
                .append(String.format(",%s INTEGER", COLUMN_ISDEL)) //是否删除
                .append(String.format(",%s INTEGER", COLUMN_TRANSID)) //转载或分享引用文章的标识
                .append(String.format(",%s INTEGER", COLUMN_COLLECTCOUNT)) //收藏人数
                .append(String.format(",%s INTEGER", COLUMN_TRANSCOUNT)) //转载数
                .append(String.format(",%s INTEGER", COLUMN_COMMENTCOUNT)) //评论数
                .append(String.format(",%s INTEGER", COLUMN_PRAISECOUNT)) //点赞数
                .append(String.format(",%s TEXT", COLUMN_COLLECTUSERS)) //收藏用户
                .append(String.format(",%s TEXT", COLUMN_TRANSUSERS)) //转载或分享用户
                .append(String.format(",%s TEXT", COLUMN_PRAISEUSERS)) //点赞用户
                .append(String.format(",%s TEXT", COLUMN_ATTIDS)) //附件标识
                .append(String.format(",%s TEXT", COLUMN_EXPRIENCE)) //经验值
                .append(String.format(",%s INTEGER", COLUMN_TRANSUSER)) //转载来源用户标识
                .append(String.format(",%s INTEGER", COLUMN_ISCOMMENT)) //是否允许评论
                .append(String.format(",%s TEXT", COLUMN_TRANSTITLE)) //转载来源文章标题
                .append(String.format(",%s INTEGER", COLUMN_CLIENT))//客户端类型
                .append(String.format(",%s TEXT", COLUMN_transusernames))
                .append(String.format(",%s TEXT", COLUMN_collectusernames))
                .append(String.format(",%s TEXT", COLUMN_praiseusernames))
                .append(String.format(",%s TEXT", COLUMN_transusername))
                .append(String.format(",%s INTEGER", COLUMN_roleid))
                .append(String.format(",%s TEXT", COLUMN_rolename));

        // The closing parenthesis is appended outside the chain, so new columns must go before
        // this line.
        sb.append(")");
        return sb.toString();

    }

    /**
     * Chooses statements by oldVersion only; newVersion is not read. Example: oldVersion 20 takes
     * the first branch and gets six ALTER statements; oldVersion 40 takes the second branch and
     * gets only roleid and rolename; oldVersion 51 or more gets null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        String upgradeSql = null;
        StringBuffer sql = null;
        // The branches are exclusive, so a table below 34 never reaches the second branch. The
        // first branch therefore repeats roleid and rolename itself.
        if (oldVersion < 34) {
            sql = new StringBuffer();
            // Each statement ends with a semicolon and all are appended to one buffer, so the
            // result holds several statements in a single string.
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_transusernames));
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_collectusernames));
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_praiseusernames));
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_transusername));
            sql.append(String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME, COLUMN_roleid));
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_rolename));

        } else if (oldVersion < 51) {
            sql = new StringBuffer();
            sql.append(String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME, COLUMN_roleid));
            sql.append(String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_rolename));
        }

        // When neither branch runs, sql stays null and the method returns null.
        if (sql != null) {
            upgradeSql = sql.toString();
        }

        return upgradeSql;
    }

    /**
     * The three tvLoading getters and setters only hold strings. A setter called with null
     * replaces the empty default with null.
     */
    public String getTvLoading() {
        return tvLoading;
    }

    public void setTvLoading(String tvLoading) {
        this.tvLoading = tvLoading;
    }

    public String getTvLoading1() {
        return tvLoading1;
    }

    public void setTvLoading1(String tvLoading) {
        this.tvLoading1 = tvLoading;
    }

    public String getTvLoading2() {
        return tvLoading2;
    }

    public void setTvLoading2(String tvLoading) {
        this.tvLoading2 = tvLoading;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getTransid() {
        return transid;
    }

    public void setTransid(int transid) {
        this.transid = transid;
    }

    public int getCollectcount() {
        return collectcount;
    }

    public void setCollectcount(int collectcount) {
        this.collectcount = collectcount;
    }

    public int getTranscount() {
        return transcount;
    }

    public void setTranscount(int transcount) {
        this.transcount = transcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public String getCollectusers() {
        return collectusers;
    }

    public void setCollectusers(String collectusers) {
        this.collectusers = collectusers;
    }

    public String getTransusers() {
        return transusers;
    }

    public void setTransusers(String transusers) {
        this.transusers = transusers;
    }

    public String getPraiseusers() {
        return praiseusers;
    }

    public void setPraiseusers(String praiseusers) {
        this.praiseusers = praiseusers;
    }

    public String getAttids() {
        return attids;
    }

    public void setAttids(String attids) {
        this.attids = attids;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public int getTransuser() {
        return transuser;
    }

    public void setTransuser(int transuser) {
        this.transuser = transuser;
    }

    public String getTranstitle() {
        return transtitle;
    }

    public void setTranstitle(String transtitle) {
        this.transtitle = transtitle;
    }

    public ArrayList<AttachmentInfoImpl> getAttachList() {
        return attachList;
    }

    public void setAttachList(ArrayList<AttachmentInfoImpl> attachList) {
        this.attachList = attachList;
    }

    public ArrayList<AttachmentInfoImpl> getPicAttachList() {
        return picAttachList;
    }

    public void setPicAttachList(ArrayList<AttachmentInfoImpl> picAttachList) {
        this.picAttachList = picAttachList;
    }

    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public void setTrans(boolean isTrans) {
        this.isTrans = isTrans;
    }

    public ArrayList<AttachmentInfoImpl> getOtherAttachList() {
        return otherAttachList;
    }

    public void setOtherAttachList(ArrayList<AttachmentInfoImpl> otherAttachList) {
        this.otherAttachList = otherAttachList;
    }

    public String getUserTransName() {
        return userTransName;
    }

    public void setUserTransName(String userTransName) {
        this.userTransName = userTransName;
    }

    public ArrayList<AttachmentInfoImpl> getVideoAttachList() {
        return videoAttachList;
    }

    public void setVideoAttachList(ArrayList<AttachmentInfoImpl> videoAttachList) {
        this.videoAttachList = videoAttachList;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    /**
     * Two articles are equal when their articleid values match, whatever their other fields hold.
     * For null or any other type, instanceof fails and super.equals compares identity, which
     * returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MyArticleInfoImpl) {
            return this.articleid == ((MyArticleInfoImpl) o).articleid;
        }
        return super.equals(o);
    }

    /**
     * Returning articleid keeps hashCode consistent with equals, because equal ids give equal
     * hashes; for example, id 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return articleid;
    }

}

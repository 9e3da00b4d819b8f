/*
 * Maps one recipient of a request in the assemblyalertuser table: which user it is, when they
 * replied, whether and when they read it, and a sort value. It also carries name, avatar and sex
 * for display. getCreateTableSql builds the table with a three-column primary key.
 * getUpgradeTableSql adds the looktime column to tables made before schema version 19.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * Proposition of addressee
 */
public class AssemblyAlertUserInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "assemblyalertuser";

    public static final String COLUMN_REQUEST_ID = "requestid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_REPLY_DATE = "replydate";
    public static final String COLUMN_IS_READ = "isread";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_LOOKTIME = "looktime";
    
    /**
     * The key is the triple requestid, userid and replydate, so one user may hold several rows for
     * one request as long as each has a different reply date. isread and sort default to 0 when an
     * insert leaves them out, so a new row counts as unread.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format("%s INTEGER", COLUMN_REQUEST_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_REPLY_DATE));
        sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_READ));
        sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_SORT));
        sb.append(String.format(", %s INTEGER NULL", COLUMN_CLIENT));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_LOOKTIME));
        sb.append(String.format(",PRIMARY KEY (%s,%s,%s)",
                COLUMN_REQUEST_ID, COLUMN_USER_ID, COLUMN_REPLY_DATE));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only a from value below 19 produces SQL, namely the ALTER that adds looktime as VARCHAR(20).
     * A from of 19 or more gives null, and to is not used.
     */
    public static String getUpgradeTableSql(int from, int to) {
        if (from < 19) {
            return "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_LOOKTIME + " VARCHAR(20)";
        }
        return null;
    }
  
    /**
     * 请求ID <proposal requestid></proposal>
     */
    private long requestid;
    /**
     * 接收人ID <proposal userid></proposal>
     */
    private int userid;
    /**
     * 回复时间 <proposal replydate></proposal>
     */
    private String replydate;
    /**
     * 是否已读, 已读：1, 未读：0 <proposal isread></proposal>
     */
    private int isread;
    /**
     * 排序  <proposal sort></proposal>
     */
    private int sort;
    /**
     * client  <proposal client></proposal>
     */
    private int client;
    /**
     *   用戶名
     */
    private String userName;
    /**
     * 头像
     */
    private String avater;
    /**
     * 性別
     */
    private int sex;
    /**
     * 阅读时间  <proposal looktime></proposal>
     */
    private String lookTime;

    /**
     * Returns the request id as a long, wider than the int used for userid. Narrowing it to int
     * would lose any value above Integer.MAX_VALUE.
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

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}

	public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * lookTime holds the looktime column, which is the one column getUpgradeTableSql adds.
     */
    public String getLookTime() {
        return lookTime;
    }

    public void setLookTime(String lookTime) {
        this.lookTime = lookTime;
    }
}

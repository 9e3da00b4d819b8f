/*
 * Records which user viewed which announcement and when, as a row of announcementViewUsers. It
 * also carries the viewer's sex, name and avatar, although the table has no columns for them.
 * getCreateTableSql builds the three-column table, and getUpgradeTableSql never changes it.
 */
package com.cms.db.model;

import java.io.Serializable;

//Announcement users
public class AnnouncementViewUserInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "announcementViewUsers";

    public static final String COLUMN_VIEW_USER_ID = "viewuserid";
    public static final String COLUMN_ANNOUNCEMENT_ID = "announcementid";
    public static final String COLUMN_VIEW_TIME = "viewtime";
    

    /**
     * The table has no primary key or unique constraint, so the same viewer can be stored more
     * than once for one announcement. The columns are created with announcementid first and
     * viewuserid second, the reverse of the order the constants are declared in.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format("%s INTEGER", COLUMN_ANNOUNCEMENT_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_VIEW_USER_ID));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_VIEW_TIME));
        sb.append(")");
        return sb.toString();
    }
    
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }
  
    private int announcementId;//公告ID
    private int viewuserId;//浏览用户ID
    private String viewtime;
    
    /**
     * sex, viewuserName and viewuserAvatar have no column in the table and get values only from
     * their setters.
     */
    private int sex;
    
    private String viewuserName;
    
    private String viewuserAvatar;//浏览用户头像

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public int getViewuserId() {
        return viewuserId;
    }

    public void setViewuserId(int viewuserId) {
        this.viewuserId = viewuserId;
    }

    public String getViewtime() {
        return viewtime;
    }

    public void setViewtime(String viewtime) {
        this.viewtime = viewtime;
    }

    public String getViewuserName() {
        return viewuserName;
    }

    public void setViewuserName(String viewuserName) {
        this.viewuserName = viewuserName;
    }

    public String getViewuserAvatar() {
        return viewuserAvatar;
    }

    public void setViewuserAvatar(String viewuserAvatar) {
        this.viewuserAvatar = viewuserAvatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

}

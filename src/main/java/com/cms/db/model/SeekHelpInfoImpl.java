/*
 * Holds one seek-help record in memory and supplies the SQL that creates and migrates its local
 * SQLite table, seek_help. Scalar fields map to the columns named by the COLUMN_ and ATTRIBUTE_
 * constants. The lists and the map carry related users, tags, tag infos and project infos, none of
 * which has a column here. getCreateTableSql builds the current full schema, and
 * getUpgradeTableSql adds to an older table the columns it lacks, so both paths end with the same
 * column set and types. Helper users are grouped by role through setHelpUsers or addUsers, and
 * equality in collections rests on askHelpId alone.
 */
package com.cms.db.model;

import android.text.SpannableString;

import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeekHelpInfoImpl implements Serializable {
    /**
     * The public fields from here to itemType have no column in getCreateTableSql; they live only
     * in memory and, except the transient span fields, in serialized copies.
     */
    public CharSequence      askHekpIdChar;
    public CharSequence      titleChar;
    public int               loadingState;
    public String            loadingText;
    /**
     * Both spans are transient, so serialization skips them and they come back null in a
     * deserialized copy; they must be rebuilt before display.
     */
    public transient SpannableString   spanTextTop, spanTextBottom;
    public int               itemType;


    /**
     * Because the UID is fixed, adding or removing fields does not by itself stop older serialized
     * copies from loading; fields they lack read as defaults.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "seek_help";
    public static final String COLUMN_ASK_HELP_ID = "askHelpId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENTS = "contents";
    public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_ISCLOSE = "isClose";
    public static final String COLUMN_ISDEL = "isdel";
    public static final String COLUMN_CREATETDATE = "createdate";
    public static final String COLUMN_REPLYDATE = "replydate";
    public static final String COLUMN_FINISHDATE = "finishdate";
    public static final String COLUMN_UPDATETIME = "updatetime";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_ALERT_TEXT = "alerttext";
    public static final String COLUMN_STATE_TEXT = "statetext";
    public static final String COLUMN_formatidstr = "formatidstr";
    public static final String COLUMN_ishavetag = "ishavetag";


    /**
     * These names are real column names in getCreateTableSql, but the ALTER statements in
     * getUpgradeTableSql spell them literally. Renaming a constant here would leave upgraded
     * tables with the old name.
     */
    public static final String ATTRIBUTE_badge = "badge";
    public static final String ATTRIBUTE_categoryid = "categoryid";
    public static final String ATTRIBUTE_projectid = "projectid";
    public static final String ATTRIBUTE_rank = "rank";
    public static final String ATTRIBUTE_projecttitle = "projecttitle";
    public static final String ATTRIBUTE_categoryname = "categoryname";

    private int askHelpId;
    private String title;
    private String contents;
    private String attachmentids;
    private int client;
    private int state;
    private int isClose;
    private int isdel;
    private String createdate;
    private String replydate;
    private String finishdate;
    private String updatetime;
    private String alerttext;
    private String statetext;
    /**
     * projectcount, maxreply and maxcomment are not part of the stored row, so they stay 0 unless
     * set in memory.
     */
    public int projectcount;
    private int maxreply;
    private int maxcomment;
    private String formatidstr;
    private int alertflag;


    public int ishavetag;
    public int badge;

    public int categoryid;
    public String projectid;
    public int rank;
    public String projecttitle;
    public String categoryname;

    public String deferdate;
    private String readUpdateTime;
    public List<TagInfo> tagInfos = new ArrayList<>();

    private ArrayList<TaskProjectInfo> projectInfos = new ArrayList<>();

    public ArrayList<TaskProjectInfo> getProjectInfos() {
        return projectInfos;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to it show here. Passing
     * null makes getProjectInfos return null.
     */
    public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
        this.projectInfos = projectInfos;
    }

    /**
     * Helper users keyed by the SeekHelpUserRole integer value. A role with no users has no key,
     * so getHelpUser returns null for it rather than an empty list.
     */
    private Map<Integer, List<SeekHelpUserInfoImpl>> mHelpUsers = new HashMap<Integer, List<SeekHelpUserInfoImpl>>();
    private List<SeekHelpTagInfoImpl> tags = new ArrayList<SeekHelpTagInfoImpl>();
    /**
     * Starts at 0 and, like readUpdateTime, has no column, so it is never restored from the table.
     */
    private int newTipCount = 0;

    /**
     * Builds the fresh-install schema in one statement. It includes every column
     * getUpgradeTableSql can add, with matching types and defaults, so new and upgraded tables end
     * up alike.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY makes askHelpId the SQLite row id, so inserting a second row with
        // the same id conflicts instead of adding a duplicate.
        sb.append("").append(COLUMN_ASK_HELP_ID).append(" INTEGER PRIMARY KEY");
        sb.append(",").append(COLUMN_TITLE).append(" VARCHAR(300)");
        sb.append(",").append(COLUMN_CONTENTS).append(" text");
        sb.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
        sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
        sb.append(",").append(COLUMN_STATE).append(" INTEGER");
        sb.append(",").append(COLUMN_ISCLOSE).append(" INTEGER");
        sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
        sb.append(",").append(COLUMN_CREATETDATE).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_REPLYDATE).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_FINISHDATE).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
        // DEFAULT 0 on this column and the later ones gives rows inserted without a value 0 rather
        // than NULL.
        sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_FLAG));
        sb.append(String.format(",%s TEXT", COLUMN_ALERT_TEXT));
        sb.append(String.format(",%s TEXT", COLUMN_STATE_TEXT));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_formatidstr));
        sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_ishavetag));
        sb.append(String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_badge));
        sb.append(String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_categoryid));
        sb.append(String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_projectid));
        sb.append(String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_rank));
        sb.append(String.format(",%s TEXT", ATTRIBUTE_projecttitle));
        sb.append(String.format(",%s TEXT", ATTRIBUTE_categoryname));
        sb.append(")");

        return sb.toString();
    }

    /**
     * Every matching branch applies, joined by ';'. For example, oldVersion 10 yields formatidstr
     * and every later column, and oldVersion 40 yields the five columns for versions below 73.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // Starts empty so each matching branch can append to it; the empty case becomes null on
        // return.
        String updataSql = "";
        // The thresholds run from oldest to newest, so statements come out in the order the
        // columns were introduced. For example, oldVersion 36 skips the first two branches and
        // adds badge plus the five project columns.
        if (oldVersion < 18)
            updataSql += "ALTER TABLE " + TABLE_NAME + " ADD formatidstr VARCHAR(20);";
        if (oldVersion < 35) {
            updataSql += "ALTER TABLE " + TABLE_NAME + " ADD ishavetag INTEGER DEFAULT 0;";
        }
        if (oldVersion < 39) {
            updataSql += "ALTER TABLE " + TABLE_NAME + " ADD badge INTEGER DEFAULT 0;";
        }
        if (oldVersion < 73) {
            updataSql += "ALTER TABLE " + TABLE_NAME + " ADD categoryid INTEGER DEFAULT 0;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD projectid INTEGER DEFAULT 0;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD rank INTEGER DEFAULT 0;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD projecttitle TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD categoryname TEXT;";
        }

        // An oldVersion of 73 or higher matches no branch and leaves the string empty, so the
        // caller gets null, meaning no change for this table.
        return updataSql.length() == 0 ? null : updataSql;
    }

    public int getAskHelpId() {
        return askHelpId;
    }

    public void setAskHelpId(int askHelpId) {
        this.askHelpId = askHelpId;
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

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getReplydate() {
        return replydate;
    }

    public void setReplydate(String replydate) {
        this.replydate = replydate;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns the map itself, so a caller that modifies it changes this record's role groups.
     */
    public Map<Integer, List<SeekHelpUserInfoImpl>> getHelpUsers() {
        return mHelpUsers;
    }

    /**
     * Returns the live list stored under that role value, or null when neither setHelpUsers nor
     * addUsers filled it.
     */
    public List<SeekHelpUserInfoImpl> getHelpUser(int userRole) {
        return mHelpUsers.get(userRole);
    }

    public int getNewTipCount() {
        return newTipCount;
    }

    public void setNewTipCount(int newTipCount) {
        this.newTipCount = newTipCount;
    }

    public int getMaxreply() {
        return maxreply;
    }

    public void setMaxreply(int maxreply) {
        this.maxreply = maxreply;
    }

    public int getMaxcomment() {
        return maxcomment;
    }

    public void setMaxcomment(int maxcomment) {
        this.maxcomment = maxcomment;
    }

    /**
     * Appends each user to the list for the role that SeekHelpUserRole.getState derives from its
     * getUserrole value, creating that list on first use. Existing entries are kept, so calling
     * this twice with the same users lists each of them twice. Null input is ignored.
     */
    public void setHelpUsers(List<SeekHelpUserInfoImpl> users) {
        if (users == null)
            return;

        for (SeekHelpUserInfoImpl u : users) {
            SeekHelpUserRole userRole = SeekHelpUserRole.getState(u.getUserrole());

            // Lists are keyed by the enum's integer value, the same key that getHelpUser and
            // addUsers use.
            List<SeekHelpUserInfoImpl> userInfos = mHelpUsers.get(userRole.getValue());
            if (userInfos == null) {
                userInfos = new ArrayList<>();
                mHelpUsers.put(userRole.getValue(), userInfos);
            }
            userInfos.add(u);
        }
    }

    /**
     * Replaces, rather than merges, any list already held for the role. It stores the caller's
     * list itself, so a later setHelpUsers call may append into that list.
     */
    public void addUsers(int userRole, List<SeekHelpUserInfoImpl> users) {
        mHelpUsers.put(userRole, users);
    }

    public List<SeekHelpTagInfoImpl> getTags() {
        return tags;
    }

    /**
     * Stores the given list itself; a null argument makes getTags return null instead of the
     * initial empty list.
     */
    public void setTags(List<SeekHelpTagInfoImpl> tags) {
        this.tags = tags;
    }

    public String getReadUpdateTime() {
        return readUpdateTime;
    }

    public void setReadUpdateTime(String readUpdateTime) {
        this.readUpdateTime = readUpdateTime;
    }

    public String getAlerttext() {
        return alerttext;
    }

    public void setAlerttext(String alerttext) {
        this.alerttext = alerttext;
    }

    public String getStatetext() {
        return statetext;
    }

    public void setStatetext(String statetext) {
        this.statetext = statetext;
    }

    public int getAlertflag() {
        return alertflag;
    }

    public void setAlertflag(int alertflag) {
        this.alertflag = alertflag;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }

    /**
     * Two records with the same askHelpId are equal whatever their other fields, so contains or
     * remove on a list finds a stale copy by id. Any other object, including null, yields false
     * through Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SeekHelpInfoImpl) {
            SeekHelpInfoImpl impl = (SeekHelpInfoImpl) o;
            return this.askHelpId == impl.askHelpId;
        }
        return super.equals(o);
    }

    /**
     * Returns askHelpId directly so it agrees with equals. Two records with id 5 land in the same
     * HashSet slot and collapse to one entry.
     */
    @Override
    public int hashCode() {
        return askHelpId;
    }
}

/*
 * Model for one row of the community_subject table, extending SubjectInfo. COLUMNS lists the
 * column names, getCreateTableSql builds the table from them by array index, and
 * getUpgradeTableSql adds the columns that a database below a given schema version lacks. An
 * instance also groups the subject's users by role id through addUsers, holds its tags and
 * department list, and joins the departments into id and name strings. Static helpers turn role,
 * type and state codes into display labels, giving null, an empty string or a fallback label for
 * codes they don't know.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.cms.xmpp.packet.model.SubjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubjectInfoImpl extends SubjectInfo {
    private static final long serialVersionUID = 1L;
    /**
     * Positions matter: getCreateTableSql refers to columns by index, so inserting or reordering
     * entries shifts the SQL type given to every later column.
     */
    public static final String[] COLUMNS = new String[]{
            "subjectid",//主题id
            "rootid",//主题的根id
            "title",//主题名称
            "attachmentids",//系统附件
            "state",//主题状态
            "type",//主题类型，体育、汽车、家具等等
            "client",
            "finishdate",
            "updatetime",
            "summarizeattids",//总结附件列表编号
            "formatidstr",
            "contents",
            "summarize",//总结
            "UserRoleId",
            "UserState",
            "launchdepartid",
            "partakedepartid",
            "partakedepartname",
            "launchdepartname",
            "isdirect",
            "ishavetag",
            "launchenterpriseid",
            "partakeenterpriseid",
            "badge",
            "isopenredpacket",
            "redpacketmoney",
            "redpacketpercent",
            "grabstartday",
            "grabstaretime",
            "redpacketid",
            "gratuitytotalmoney",
            "gratuitytotalnumber",
            "redpoolpercent",
            "comapnypercent",
            "replypercent",
            "authorpercent",
            "gratuitymoney",
            "tagsinfostr",
            "createdate"
    };
    public static final String TABLE_NAME = "community_subject";
    public static final String ATTRIBUTE_tagsinfostr = "tagsinfostr";
    /**
     * Role codes matched against role ids. CanHuiUser and Leader share the value 4, so any test
     * against one also matches the other.
     */
    public static final int CreateUser = 1;
    public static final int CompereUser = 2;
    public static final int JoinUser = 3;
    public static final int CanHuiUser = 4;
    public static final int Leader = 4;
    /**
     * General subject states, read by getSubjectState and getSubjectStates.
     */
    public static final int State_ongoing = 1;// 进行中
    public static final int State_finish = 2;// 已结束
    public static final int State_cancel = 3;// 已撤销
    /**
     * Negotiation states start at 0 and are read by getShangTanSubjectState.
     */
    public static final int State_shangtan_noselected=0;//未选择
    public static final int State_shangtan_accept=1;//已接受
    public static final int State_shangtan_reject=2;//已拒绝
    public static final int State_shangtan_cancel=3;//已撤销
    /**
     * Meeting states 1 to 3, read by both getExchangemeetingState variants.
     */
    public static final int jiaoliuhui_weikaishi=1;//未开始、未进会
    public static final int jiaoliuhui_jinxinzhong=2;//进行中、进会
    public static final int jiaoliuhui_yijieshu=3;//已结束、结会
    /**
     * Users grouped by role id, filled by addUsers. getUsers returns this same map, so a caller
     * that changes the map or its lists changes this object.
     */
    private final HashMap<Integer, List<SubjectUserInfoImpl>> users = new HashMap<Integer, List<SubjectUserInfoImpl>>();
    private int newTipCount;
    private String readUpdateTime;
    private List<SubjectTagInfoImpl> tags = new ArrayList<SubjectTagInfoImpl>();
    /**
     * Both attachment lists start null, and nothing in this class fills them.
     */
    public List<Attachment> summarizeAtts, attachmentAtts;
    public String  ImgUrl;
    public String starttime;
    public String endtime;

    public int MeetingType;
    public int MeetingFormat;
    public int ChargeAmount;
    public boolean IsLianMai;
    public int  LianMaiNum;
    public String joinuserdepartids;
    public String joinleaderuserids;
    public boolean isClose;
    public boolean isDel;
    public int isChange;
    public int ishavetag;
    public int catalogId;
    /**
     * Holds the value of the column named by ATTRIBUTE_tagsinfostr, which is also COLUMNS[37].
     */
    public String tagsinfostr;
    public String typename;//会议区分
    /**
     * Starts empty, so getMeetingDepartInfos yields two empty strings until entries are added.
     */
    public List<ExchangemeetingdepartInfo> departInfos=new ArrayList<ExchangemeetingdepartInfo>();

    /**
     * Each column after the first starts with its comma, so none is left before the closing
     * bracket. The date fields are VARCHAR(20) text. Most of the later integer columns carry
     * DEFAULT 0, so a row inserted without them reads 0 there.
     */
    public static String getCreateTableSql() {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sqlBuffer.append(String.format("%s INTEGER PRIMARY KEY", COLUMNS[0]));//subjectid
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[1]));//rootid
        sqlBuffer.append(String.format(",%s VARCHAR(300)", COLUMNS[2]));//title
        sqlBuffer.append(String.format(",%s VARCHAR(300)", COLUMNS[3]));//attachmentids
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[4]));//state
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[5]));//type
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[6]));//client
        sqlBuffer.append(String.format(",%s VARCHAR(20)", COLUMNS[7]));//finishdate
        sqlBuffer.append(String.format(",%s VARCHAR(20)", COLUMNS[8]));//updatetime
        sqlBuffer.append(String.format(",%s VARCHAR(300)", COLUMNS[9]));//summarizeattids
        sqlBuffer.append(String.format(",%s VARCHAR(30)", COLUMNS[10]));//formatidstr

        // Indices 11 and 12 are emitted further down, after index 16, so all 39 entries still
        // appear exactly once in the table.
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[13]));//UserRoleId
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[14]));//UserState
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[15]));//launchdepartid
        sqlBuffer.append(String.format(",%s INTEGER", COLUMNS[16]));//partakedepartid
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[11]));//contents
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[12]));//summarize
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[17]));//partakedepartname
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[18]));//launchdepartname
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[19]));//isdirect
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[20]));//ishavetag
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[21]));//launchenterpriseid
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[22]));//partakeenterpriseid
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[23]));//badge
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[24]));//isopenredpacket
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[25]));//redpacketmoney
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[26]));//redpacketpercent
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[27]));//grabstartday
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[28]));//grabstaretime
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[29]));//redpacketid
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[30]));//gratuitytotalmoney
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[31]));//gratuitytotalnumber
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[32]));//redpoolpercent
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[33]));//comapnypercent
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[34]));//replypercent
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[35]));//authorpercent
        sqlBuffer.append(String.format(",%s INTEGER DEFAULT 0", COLUMNS[36]));//gratuitymoney
        sqlBuffer.append(String.format(",%s TEXT", COLUMNS[37]));//tagsinfostr
        sqlBuffer.append(String.format(",%s VARCHAR(20)", COLUMNS[38]));//createdate
        sqlBuffer.append(")");
        return sqlBuffer.toString();
    }

    /**
     * Every bracket above oldVersion runs, joined by ';'. For example, oldVersion 40 yields the
     * grabstaretime, tagsinfostr and createdate statements, and newVersion is never read. From 47
     * on it returns null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // Starts empty so that the final length test can tell whether any bracket matched.
        String sql = "";
        if (oldVersion < 35)
            sql += "ALTER TABLE community_subject ADD ishavetag INTEGER DEFAULT 0;";
        // The largest bracket adds twelve red-packet and gratuity columns in one string. Each
        // statement there ends with ';' like every other statement.
        if (oldVersion < 36)
            sql += "ALTER TABLE community_subject ADD redpacketid INTEGER DEFAULT 0;ALTER TABLE community_subject ADD gratuitytotalmoney INTEGER DEFAULT 0;ALTER TABLE community_subject ADD gratuitytotalnumber INTEGER DEFAULT 0;ALTER TABLE community_subject ADD redpoolpercent INTEGER DEFAULT 0;ALTER TABLE community_subject ADD comapnypercent INTEGER DEFAULT 0;ALTER TABLE community_subject ADD replypercent INTEGER DEFAULT 0;ALTER TABLE community_subject ADD authorpercent INTEGER DEFAULT 0;ALTER TABLE community_subject ADD gratuitymoney INTEGER DEFAULT 0;ALTER TABLE community_subject ADD isopenredpacket INTEGER DEFAULT 0;ALTER TABLE community_subject ADD redpacketmoney INTEGER DEFAULT 0;ALTER TABLE community_subject ADD redpacketpercent INTEGER DEFAULT 0;ALTER TABLE community_subject ADD grabstartday INTEGER DEFAULT 0;";
        if (oldVersion < 37) {
            sql += "ALTER TABLE community_subject ADD launchenterpriseid INTEGER DEFAULT 0;ALTER TABLE community_subject ADD partakeenterpriseid INTEGER DEFAULT 0;";
        }
        if (oldVersion < 39) {
            sql += "ALTER TABLE community_subject ADD badge INTEGER DEFAULT 0;";
        }
        if (oldVersion < 42) {
            sql += "ALTER TABLE community_subject ADD grabstaretime TEXT;";
        }
        if (oldVersion < 45) {
            sql += "ALTER TABLE community_subject ADD tagsinfostr TEXT;";
        }
        if (oldVersion < 47) {
            sql += "ALTER TABLE community_subject ADD createdate VARCHAR(20);";
        }
        // Every statement keeps its trailing ';', so the caller receives a semicolon-separated
        // batch. For example, oldVersion 46 returns only the createdate statement.
        return sql.length() == 0 ? null : sql;
    }

    /**
     * Appends each user to the list for its role id, creating that list the first time the role
     * appears. Nothing is cleared or removed as a duplicate, so passing the same users twice lists
     * them twice. A null argument throws NullPointerException from the loop.
     */
    public void addUsers(List<SubjectUserInfoImpl> requestUsers) {
        for (SubjectUserInfoImpl requestUser : requestUsers) {
            int roleId = requestUser.getUserroleid();
            if (!users.containsKey(roleId)) {
                users.put(roleId, new ArrayList<SubjectUserInfoImpl>());
            }
            users.get(roleId).add(requestUser);
        }
    }

    public HashMap<Integer, List<SubjectUserInfoImpl>> getUsers() {
        return users;
    }

    /**
     * Returns null, not an empty list, for a role that has no users added.
     */
    public List<SubjectUserInfoImpl> getUsers(int role) {
        return users.get(role);
    }

    /**
     * Code 4 gets the 参会领导 label, since CanHuiUser and Leader are both 4. Codes outside 1 to 4
     * give an empty string.
     */
    public static String getUserRoleName(int role) {
        return role == SubjectInfoImpl.CreateUser ? "发起人"
                : role == SubjectInfoImpl.CompereUser ? "主持人"
                : role == SubjectInfoImpl.JoinUser ? "参与者"
                : role == SubjectInfoImpl.Leader ? "参会领导"
                : "";
    }
    /**
     * Unlike getUserRoleName, CreateUser maps to 主持人 here. Every other unmatched code falls back
     * to 列席者 rather than an empty string, CompereUser (2) included.
     */
    public static String getJiaoLiuHuiUserRoleName(int role) {
        return role == SubjectInfoImpl.CreateUser ? "主持人"
                : role == SubjectInfoImpl.JoinUser ? "参会者"
                : role == SubjectInfoImpl.Leader ? "参会领导"
                : "列席者";
    }
    /**
     * Only codes 1 and 3 have labels here; any other code returns an empty string.
     */
    public static String getUserRoleNameZX(int role) {
        return role == SubjectInfoImpl.CreateUser ? "咨询发出人"
                : role == SubjectInfoImpl.JoinUser ? "咨询接收人"
                : "";
    }

    /**
     * Returns a new SubjectType on each call, or null outside 1 to 6. Its entries must stay in
     * step with getSubjectTypes, which repeats them as a list.
     */
    public static SubjectType getSubjectType(int type) {
        switch (type) {
            case 1:
                return new SubjectType(1, "体育", "体育");
            case 2:
                return new SubjectType(2, "家具", "家具");
            case 3:
                return new SubjectType(3, "电影", "电影");
            case 4:
                return new SubjectType(4, "汽车", "汽车");
            case 5:
                return new SubjectType(5, "互联网", "互联网");
            case 6:
                return new SubjectType(6, "其他", "其他");
        }
        return null;
    }

    public static List<SubjectType> getSubjectTypes() {
        List<SubjectType> types = new ArrayList<SubjectType>();
        types.add(new SubjectType(1, "体育", "体育"));
        types.add(new SubjectType(2, "家具", "家具"));
        types.add(new SubjectType(3, "电影", "电影"));
        types.add(new SubjectType(4, "汽车", "汽车"));
        types.add(new SubjectType(5, "互联网", "互联网"));
        types.add(new SubjectType(6, "其他", "其他"));
        return types;
    }

    /**
     * Builds a new list on each call, so changing it affects no other caller.
     */
    public static List<SubjectState> getSubjectStates() {
        List<SubjectState> states = new ArrayList<SubjectState>();
        states.add(new SubjectState(State_ongoing, "进行中"));
        states.add(new SubjectState(State_finish, "已结束"));
        states.add(new SubjectState(State_cancel, "已撤销"));
        return states;
    }
    //商谈状态列表
    public static List<SubjectState> getSubjectShangTanStates(){
        List<SubjectState> states = new ArrayList<SubjectState>();
        states.add(new SubjectState(1, "已接受"));
        states.add(new SubjectState(2, "已拒绝"));
        states.add(new SubjectState(3, "未选择"));
        states.add(new SubjectState(4, "已撤销"));
        return  states;
    }
    /**
     * Builds a new SubjectState for codes 1, 2 or 3 and returns null for any other code, so
     * callers must check for null before reading name.
     */
    public static SubjectState getSubjectState(int state) {
        switch (state) {
            case State_ongoing:
                return new SubjectState(State_ongoing, "进行中");
            case State_finish:
                return new SubjectState(State_finish, "已结束");
            case State_cancel:
                return new SubjectState(State_cancel, "已撤销");
        }
        return null;
    }
    //交流区会议状态
    public static SubjectState getExchangemeetingState(int state) {
        switch (state) {
            case jiaoliuhui_weikaishi:
                return new SubjectState(jiaoliuhui_weikaishi, "会议尚未开始");
            case jiaoliuhui_jinxinzhong:
                return new SubjectState(jiaoliuhui_jinxinzhong, "会议正在进行");
            case jiaoliuhui_yijieshu:
                return new SubjectState(jiaoliuhui_yijieshu, "会议已经结束");
        }
        return null;
    }
    /**
     * Short-label counterpart of getExchangemeetingState for the same codes 1 to 3; any other code
     * returns null.
     */
    public static SubjectState getExchangemeetingState2(int state) {
        switch (state) {
            case jiaoliuhui_weikaishi:
                return new SubjectState(jiaoliuhui_weikaishi, "未开始");
            case jiaoliuhui_jinxinzhong:
                return new SubjectState(jiaoliuhui_jinxinzhong, "进行中");
            case jiaoliuhui_yijieshu:
                return new SubjectState(jiaoliuhui_yijieshu, "已结束");
        }
        return null;
    }
    //商谈主题状态
    public static SubjectState getShangTanSubjectState(int state){

        switch (state) {
            case State_shangtan_noselected:
                return new SubjectState(State_shangtan_noselected, "未选择");
            case State_shangtan_accept:
                return new SubjectState(State_shangtan_accept, "已接受");
            case State_shangtan_reject:
                return new SubjectState(State_shangtan_reject, "已拒绝");
            case State_shangtan_cancel:
                return new SubjectState(State_shangtan_cancel, "已撤销");
        }
        return null;
    }

    /**
     * Plain holder with public mutable fields and no equals override, so two instances with the
     * same value are unequal under equals.
     */
    public static class SubjectType {
        public int value;
        public String name;
        public String description;

        public SubjectType(int value, String name, String description) {
            this.value = value;
            this.name = name;
            this.description = description;
        }
    }
    public static class SubjectState {
        public int value;
        public String name;
        public SubjectState(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    public List<SubjectTagInfoImpl> getTags() {
        return tags;
    }

    /**
     * Replaces the list outright; passing null makes getTags return null instead of the initial
     * empty list.
     */
    public void setTags(List<SubjectTagInfoImpl> tags) {
        this.tags = tags;
    }

    public String getReadUpdateTime() {
        return readUpdateTime;
    }

    public void setReadUpdateTime(String readUpdateTime) {
        this.readUpdateTime = readUpdateTime;
    }

    public int getNewTipCount() {
        return newTipCount;
    }

    public void setNewTipCount(int newTipCount) {
        this.newTipCount = newTipCount;
    }

    /**
     * Returns a two-element array: index 0 holds the department ids and index 1 the names, both
     * comma-joined in list order. For departments (5, A) and (7, B) it gives "5,7" and "A,B", and
     * an empty list gives two empty strings.
     */
    public String[] getMeetingDepartInfos(){
        String[] infos=new String[2];
        StringBuffer sb1=new StringBuffer();
        StringBuffer sb2=new StringBuffer();
        for (ExchangemeetingdepartInfo info: departInfos){
            sb1.append(info.departid).append(",");
            sb2.append(info.departname).append(",");
        }
        // Each pass adds a comma to both buffers, so when sb1 is non-empty sb2 is too. Cutting the
        // last character from each removes exactly the trailing comma.
        if(sb1.length()>0){
            sb1.setLength(sb1.length()-1);
            sb2.setLength(sb2.length()-1);
        }
        infos[0]=sb1.toString();
        infos[1]=sb2.toString();
        return infos;
    }
}

/*
 * Describes one user's part in a help request as the askhelpuser XML element. It holds role,
 * must-reply, read and sort flags, the request state, several time strings and display details.
 * The element never has children, so toXML always ends with a self-closing tag. The private fields
 * have getters and setters, while the name, avatar, sex, state and the four time fields other than
 * updatetime are public and are assigned directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeekHelpUserInfo extends BaseModel {
    public static final String ELEMENT_NAME = "askhelpuser";
    public static final String ELEMENT_head_NAME = "askhelpdepartheaduser";
    public static final String ATTRIBUTE_ASK_HELP_ID = "askhelpid";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_USER_ROLE = "userrole";
    public static final String ATTRIBUTE_IS_MUST_REPLY = "ismustreply";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_UPDATETIME = "updatetime";
    public static final String ATTRIBUTE_LOOKTIME = "looktime";
    public static final String ATTRIBUTE_SORT = "sort";
    public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
    public static final String ATTRIBUTE_REPLY_DATE = "replydate";
    public static final String ATTRIBUTE_DELAY_DATE = "deferdate";
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";
    public static final String ATTRIBUTE_askhelpstate = "askhelpstate";

    /**
     * askHelpId is an int here, whereas SeekHelpReplyInfo, SeekHelpTagsInfo and
     * SeekHelpUserReadInfo hold askhelpid as a long.
     */
    private int askHelpId;
    private String updatetime;
    private int userid;
    private int userrole;
    private int ismustreply;// 是否强制回复
    private int isread;// 是否已读
    private int sort;// 排序

    // 用户名
    public String username;
    // 头像路径
    public String avatar;
    // 性别
    public int sex;

    //当前请求的状态
     public int askhelpstate;
    //查看时间点
    public String looktime;
    //回复时间点
    public String replydate;
    // 完成时间
    public String finishdate;
    // 延期时间
    public String deferdate;

    /**
     * No defaults are set, so unlike the reply, comments and tags models this one writes no client
     * attribute, and every int starts at 0.
     */
    public SeekHelpUserInfo() {
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        buf.append(String.format("<%s", ELEMENT_NAME));

        // The >= 0 test means askhelpid is written even when it was never set, as 0; every other
        // int attribute here needs a value above 0. Example: a new object with only userid 7 gives
        // askhelpid 0 and userid 7.
        if (askHelpId >= 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ASK_HELP_ID, this.askHelpId);

        if (userid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, this.userid);

        if (userrole > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ROLE, this.userrole);

        if (ismustreply > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_MUST_REPLY, this.ismustreply);

        if (isread > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, this.isread);

        if (updatetime != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATETIME, this.updatetime);
        // An askhelpstate of 0 counts as absent, so a state of 0 cannot be sent.
        if (askhelpstate > 0 )
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_askhelpstate, this.askhelpstate);
        // Each time string is included whenever it is non-null, empty strings included. This class
        // does not parse them, so their format is whatever the caller stored.
        if (looktime != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LOOKTIME, this.looktime);
        if (replydate != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REPLY_DATE, this.replydate);
        if (finishdate != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FINISH_DATE, this.finishdate);
        if (deferdate != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DELAY_DATE, this.deferdate);
        // Attributes come out in the order of this code, not the order of the constants, so sort
        // follows the date fields and precedes username, avatar and sex.
        if (sort > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SORT, this.sort);

        if (username != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, this.username);

        if (avatar != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, this.avatar);

        if (sex > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, this.sex);

        buf.append("/>");

        return buf.toString();
    }

    public int getAskHelpId() {
        return askHelpId;
    }

    public void setAskHelpId(int askHelpId) {
        this.askHelpId = askHelpId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserrole() {
        return userrole;
    }

    public void setUserrole(int userrole) {
        this.userrole = userrole;
    }

    public int getIsmustreply() {
        return ismustreply;
    }

    public void setIsmustreply(int ismustreply) {
        this.ismustreply = ismustreply;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}

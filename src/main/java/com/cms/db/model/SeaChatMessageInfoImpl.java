/*
 * Models one row of the chatmessages table, together with unstored display state such as the
 * attachment, date flags and names for both sender and receiver. The sender's username, realname,
 * remark, avatar and sex are stored as columns alongside the message. getMsgType combines the
 * stored recall flag and messagetype with a file type supplied by the caller to choose the MSGTYPE
 * used for display. getDisplayName chooses between the sender's remark and account name.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;
import com.cms.common.Util;

import java.io.Serializable;

public class SeaChatMessageInfoImpl implements Serializable {

    private static final long serialVersionUID = -8315869013780639718L;

    /**
     * Holds the display categories chosen by getMsgType. TYPE_GROUP and TYPE_LINK are never
     * returned by that method.
     */
    public enum MSGTYPE {
        TYPE_TEXT,
        TYPE_IMAGE,
        TYPE_VEDIO,
        TYPE_AUDIO,
        TYPE_FILE,
        TYPE_GROUP,
        TYPE_LINK,
        TIP,
        FRIEND_RECOMMEND
    }

    /**
     * getMsgType returns its result without storing it here, so this field holds only what a
     * caller assigns.
     */
    public MSGTYPE msgType;

    //表 chatmessages字段
    public static final String TABLE_NAME = "chatmessages";
    public static final String COLUMN_messageid = "messageid";
    public static final String COLUMN_senduserid = "senduserid";
    public static final String COLUMN_receiveuserid = "receiveuserid";
    public static final String COLUMN_isgroupmsg = "isgroupmsg";
    public static final String COLUMN_sendtime = "sendtime";
    public static final String COLUMN_messagetext = "messagetext";
    public static final String COLUMN_originid = "originid";
    public static final String COLUMN_isrecall = "isrecall";
    public static final String COLUMN_messagetype = "messagetype";
    public static final String COLUMN_isread = "isread";


    // 发送者信息字段
    public static final String COLUMN_username = "username";
    public static final String COLUMN_realname = "realname";
    public static final String COLUMN_remarkname = "remarkname";
    public static final String COLUMN_avatar = "avatar";
    public static final String COLUMN_sex = "sex";

    /**
     * messageid is the INTEGER PRIMARY KEY of chatmessages, so each stored row needs a distinct
     * value.
     */
    public int messageid;
    public int senduserid;
    public int receiveuserid;
    public int isgroupmsg;
    public String sendtime;
    public int messagetype;
    public String messagetext;
    public String messagename;
    public int originid;
    public int isrecall;
    public int isread;
    /**
     * The fields from here to packetid have no column in getCreateTableSql and are not saved by
     * this table's schema.
     */
    public int updownState;
    public int viewType;
    public int isShowDate;
    public String displayDate;
    public Attachment att;
    public String errorMsg;
    public int identifyingid;
    public String packetid;


    // 发送者和接收者的名称、头像等
    public String sendusername;
    public String receiveusername;
    public String sendremarkname;
    public String receiverremarkname;
    public String realname;
    public String username;
    public String remarkname;

    public String avatar;
    public String senduserAvatar;
    public String receiverAvatar;
    public int sex;
    public int senduserSex;
    public int receiveruserSex;

    /**
     * A recall takes priority over every type: isrecall 1 gives TIP even for an attachment.
     * Otherwise messagetype 0 gives text, 3 defers to fileType, 7 gives FRIEND_RECOMMEND, and any
     * other value falls to TIP.
     */
    public MSGTYPE getMsgType(int fileType) {
        MSGTYPE type;
        if (isrecall == 1) {
            type = MSGTYPE.TIP;
        } else if (messagetype == 0) {
            type = MSGTYPE.TYPE_TEXT;
        } else if (messagetype == 3) {
            // 附件消息按附件的文件类型区分
            type = MSGTYPE.TYPE_TEXT;
            if (fileType == 1) {
                type = MSGTYPE.TYPE_AUDIO;
            } else if (fileType == 2) {
                type = MSGTYPE.TYPE_VEDIO;
            } else if (fileType == 4) {
                type = MSGTYPE.TYPE_IMAGE;
            } else if (fileType == 3) {
                type = MSGTYPE.TYPE_FILE;
            }
        } else if (messagetype == 7) {
            type = MSGTYPE.FRIEND_RECOMMEND;
        } else {
            type = MSGTYPE.TIP;
        }
        return type;
    }

    /**
     * 取显示名称，有备注取备注，否则取发送者账号
     */
    public String getDisplayName() {
        // sendusername is returned unchecked, so the result is null when both names are unset.
        return Util.isNullOrEmpty(sendremarkname) ? sendusername : sendremarkname;
    }

    public SeaChatMessageInfoImpl() {
    }

    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sb.append(" ").append(COLUMN_messageid).append(" INTEGER PRIMARY KEY");
        sb.append(",").append(COLUMN_senduserid).append(" INTEGER");
        sb.append(",").append(COLUMN_receiveuserid).append(" INTEGER");
        sb.append(",").append(COLUMN_isgroupmsg).append(" INTEGER");
        sb.append(",").append(COLUMN_sendtime).append(" VARCHAR(" + 25 + ")");
        sb.append(",").append(COLUMN_messagetype).append(" INTEGER");
        sb.append(",").append(COLUMN_messagetext).append(" text");
        sb.append(",").append(COLUMN_originid).append(" INTEGER");
        sb.append(",").append(COLUMN_isrecall).append(" INTEGER");
        sb.append(",").append(COLUMN_isread).append(" INTEGER");
        sb.append(",").append(COLUMN_username).append(" text");
        sb.append(",").append(COLUMN_realname).append(" text");
        sb.append(",").append(COLUMN_remarkname).append(" text");
        sb.append(",").append(COLUMN_avatar).append(" text");
        sb.append(",").append(COLUMN_sex).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    /**
     * There is a single threshold. Any oldVersion below 40 gets all five sender-column ALTERs as
     * one ';'-joined string, and any other value gets null. newVersion is unused.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        String upgradeTableSql = null;
        if (oldVersion < 40) {
            upgradeTableSql = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_username + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_realname + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_remarkname + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_avatar + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_sex + " INTEGER;";
        }
        return upgradeTableSql;
    }
}

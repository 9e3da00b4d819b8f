/*
 * Serializes one reply to a help request as the askhelpreply XML element. Scalar fields, including
 * the public username, avatar, sex and reminder fields, become attributes; the reply text becomes
 * a nested content element, and the attached comment objects follow it as children. Most
 * attributes are left out when an int is 0 or less or a string is null, but istop and hangIsTop
 * are written whenever they are 0 or more. Callers set fields or add comments, then call toXML to
 * get the finished string.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpReplyInfo extends BaseModel {

    public static final String ELEMENT_NAME = "askhelpreply";
    public static final String FIELD_CONTENT = "content";

    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_ASK_HELP_ID = "askhelpid";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_REPLY_TIME = "replytime";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_ATTIDS = "attids";
    public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
    public static final String ATTRIBUTE_REF_IDS = "refids";
    public static final String ATTRIBUTE_TOPFROM_ID = "topfromid";
    public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_IS_HANG_TOP = "replyistop";
    public static final String ATTRIBUTE_SYSTEM_CONTENTS = "systemcontents";

    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";
    public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";
    // 代表需要提醒的人员id
    public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";

    private int id;
    /**
     * askhelpid is a long, unlike the int ids beside it, but it goes through the same
     * positive-only check when serialized.
     */
    private long askhelpid;
    private int userid;
    private String content;
    private String replytime;
    private int istop;
    private String attids;
    private int globalno;
    private String refids;
    private int topfromid;
    private String updatetime;
    private int isdel;

    /**
     * getComments hands out this list itself, and setComments replaces it with the caller's list,
     * so later changes the caller makes to that list appear in toXML. It must not be set to null,
     * because toXML calls size() on it.
     */
    private List<SeekHelpReplyCommentInfo> comments = new ArrayList<SeekHelpReplyCommentInfo>();

    private int client;

    // 回复置顶排序
    private int hangIsTop;

    // 系统消息
    private String systemcontents;

    // 用户名称
    public String username;
    // 头像
    public String avatar;
    // 性别
    public int sex;
    // 是否提醒
    public int smsremindreplyer;
    // 需要提醒的人员id
    public String smsreminduserids;

    /**
     * client starts at 3, so a reply built with this constructor carries a client attribute unless
     * client is reset to 0 or less.
     */
    public SeekHelpReplyInfo() {
        client = 3;
    }

    public void addComment(SeekHelpReplyCommentInfo comment) {
        comments.add(comment);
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

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public List<SeekHelpReplyCommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<SeekHelpReplyCommentInfo> comments) {
        this.comments = comments;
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

    public int getHangIsTop() {
        return hangIsTop;
    }

    public void setHangIsTop(int hangIsTop) {
        this.hangIsTop = hangIsTop;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        buf.append(String.format("<%s", ELEMENT_NAME));

        if (id > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, id);
        }
        if (askhelpid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ASK_HELP_ID, askhelpid);
        }
        if (userid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, this.userid);
        }
        if (replytime != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REPLY_TIME, this.replytime);
        }
        // Unlike the positive-only checks around it, this test is >= 0, so istop is written even
        // at its default 0 and only a negative value suppresses it. A new object with nothing set
        // still emits istop as 0.
        if (istop >= 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_TOP, this.istop);
        }
        if (attids != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTIDS, this.attids);
        }
        if (globalno > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_GLOBAL_NO, this.globalno);
        }
        if (refids != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REF_IDS, this.refids);
        }
        if (topfromid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TOPFROM_ID, this.topfromid);
        }
        if (updatetime != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, this.updatetime);
        }
        if (isdel > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, this.isdel);
        }
        if (client > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, this.client);
        }
        // hangIsTop follows the same >= 0 rule as istop, so it appears as 0 unless it is set
        // negative, and every serialized reply carries this attribute by default.
        if(hangIsTop >=0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_HANG_TOP, this.hangIsTop);
        }
        if (systemcontents != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SYSTEM_CONTENTS, this.systemcontents);
        }
        // The public fields are read directly because this class defines no accessors for them. As
        // with the private fields, nulls and non-positive numbers are skipped.
        if (username != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, username);
        }
        if (avatar != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, avatar);
        }
        // A sex value of 0 counts as unset and is omitted.
        if (sex > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
        }
        if (smsremindreplyer > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
        }
        if (smsreminduserids != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsreminduserids, smsreminduserids);
        }

        // The element gets a body when content is non-null or at least one comment exists. An
        // empty but non-null content string still counts and produces an empty content child.
        if (content != null || comments.size() > 0) {
            buf.append(">");

            if(content != null){
                // The content text passes through convertXMLKeyword before it is placed between
                // the tags. It is written before any comments, so the child order is always
                // content first, then comments.
                buf.append(String.format("<%s>%s</%s>", FIELD_CONTENT, convertXMLKeyword(content), FIELD_CONTENT));
            }

            // Comments are appended in list order, using each comment's own toXML.
            if (comments.size() > 0) {
                for (SeekHelpReplyCommentInfo sub : comments)
                    buf.append(sub.toXML());
            }

            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            // With neither content nor comments the tag self-closes. Example: with id 5 and
            // nothing else set, the output has the id (5), istop (0), client (3) and replyistop
            // (0) attributes, then />.
            buf.append("/>");
        }

        return buf.toString();
    }
}

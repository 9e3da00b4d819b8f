/*
 * Builds the XML form of one friend-circle notification as a circlenew element. A notification is
 * a new message or comment tied to an article. toXML walks the fields in a fixed order and passes
 * each one to the inherited GenerateSimpleXmlAttribute only when it is set: guarded int fields
 * when above zero, String fields when not null. When seaChatAttsInfo is present, its own XML is
 * nested inside the element; otherwise the start tag closes itself.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 好友圈新消息(含评论)
 * 
 */
public class SeaFriendCircleNewInfo extends BaseModel implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "circlenew";

    /**
     * The newid field goes out under the attribute name newsid, so a parser must look for newsid,
     * not newid.
     */
    public static final String ATTRIBUTE_newid = "newsid";

    public static final String ATTRIBUTE_articleid = "articleid";

    public static final String ATTRIBUTE_seaisdel = "seaisdel";

    /**
     * Likewise, senduseid is written under the attribute name senduserid.
     */
    public static final String ATTRIBUTE_senduseid = "senduserid";

    public static final String ATTRIBUTE_username = "username";

    public static final String ATTRIBUTE_realname = "realname";

    public static final String ATTRIBUTE_sex = "sex";

    public static final String ATTRIBUTE_seacontents = "seacontents";

    public static final String ATTRIBUTE_receiveuserid = "receiveuserid";

    public static final String ATTRIBUTE_isread = "isread";

    public static final String ATTRIBUTE_messagetext = "messagetext";

    public static final String ATTRIBUTE_isdel = "isdel";

    public static final String ATTRIBUTE_createtime = "createtime";

    public static final String ATTRIBUTE_messagetype = "messagetype";

    public static final String ATTRIBUTE_avatar = "avatar";

    public static final String ATTRIBUTE_commandisdel = "commandisdel";

    public static final String ATTRIBUTE_attachmentids = "attachmentids";

    /**
     * 新消息id
     */
    public int newid;
    /**
     * 动态id
     */
    public int articleid;
    /**
     * 动态是否删除
     */
    public int seaisdel;
    /**
     * 发送用户id
     */
    public int senduseid;
    /**
     * 发送用户名称
     */
    public String username;
    /**
     * 发送用户真实姓名
     */
    public String realname;
    /**
     * 动态内容
     */
    public String seacontents;
    /**
     * 接收用户id
     */
    public int receiveuserid;
    /**
     * 消息是否已读
     */
    public int isread;
    /**
     * 消息正文
     */
    public String messagetext;
    /**
     * 消息是否删除
     */
    public int isdel;
    /**
     * 消息创建时间
     */
    public String createtime;
    /**
     * 消息类型
     */
    public int messagetype;
    /**
     * 发送用户头像
     */
    public String avatar;
    /**
     * 性别
     */
    public int sex;
    /**
     * 评论是否删除
     */
    public int commandisdel;
    /**
     * 图片集
     */
    public String attachmentids;

    /**
     * viewType, loadingText, loadingState and itemType are not read by toXML, so values set on
     * them stay on the object and are not sent.
     */
    public int viewType;

    public String loadingText;

    public int loadingState;

    public int itemType;

    /**
     * Decides the element's shape: non-null nests its XML inside circlenew, and null makes
     * circlenew self-closing.
     */
    public SeaChatAttsInfo seaChatAttsInfo;

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("<%s", ELEMENT_NAME));
        // For the int fields guarded by > 0, zero means unset; for example, newid 0 leaves out
        // newsid, so a receiver cannot tell 0 from absent.
        if (newid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_newid, newid);
        if (articleid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_articleid, articleid);
        // Strings are skipped only when null; an empty string is still passed to
        // GenerateSimpleXmlAttribute and produces the attribute.
        if (seacontents != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_seacontents,
                    seacontents);
        if (attachmentids != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_attachmentids,
                    attachmentids);
        if (seaisdel > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_seaisdel, seaisdel);
        if (senduseid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_senduseid, senduseid);
        if (username != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_username, username);
        if (realname != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_realname, realname);
        if (avatar != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_avatar, avatar);
        // sex 0 is dropped here, whereas the praise model keeps 0 and skips only negative values.
        if (sex > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_sex, sex);
        if (receiveuserid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_receiveuserid,
                    receiveuserid);
        if (isread > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isread, isread);
        if (createtime != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_createtime,
                    createtime);
        // There is no guard, so messagetype is written even when it is 0, and every circlenew
        // carries it.
        GenerateSimpleXmlAttribute(builder, ATTRIBUTE_messagetype, messagetype);
        if (isdel > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isdel, isdel);
        if (messagetext != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_messagetext,
                    messagetext);
        if (commandisdel > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_commandisdel,
                    commandisdel);
        // With seaChatAttsInfo set, the output is <circlenew ...>, then the nested XML, then
        // </circlenew>; with it null, the output is <circlenew .../> with nothing nested.
        if (seaChatAttsInfo != null) {
            builder.append(">");
            if (seaChatAttsInfo != null) {
                builder.append(seaChatAttsInfo.toXML());
            }
            builder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            builder.append("/>");
        }
        return builder.toString();
    }

}

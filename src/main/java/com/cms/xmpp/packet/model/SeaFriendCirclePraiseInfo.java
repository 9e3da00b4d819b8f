/*
 * Represents one like on a friend-circle article and serializes it as a self-closing circlepraise
 * element. toXML writes userid, articleid and isdel only when above zero, and username, realname
 * and avatar only when not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 好友圈赞
 * 
 */
public class SeaFriendCirclePraiseInfo extends BaseModel {

    public static final String ELEMENT_NAME = "circlepraise";

    public static final String ATTRIBUTE_userid = "userid";

    public static final String ATTRIBUTE_username = "username";

    public static final String ATTRIBUTE_articleid = "articleid";

    public static final String ATTRIBUTE_realname = "realname";

    public static final String ATTRIBUTE_sex = "sex";

    public static final String ATTRIBUTE_avatar = "avatar";

    public static final String ATTRIBUTE_IsDel = "isdel";

    /**
     * 用户id
     */
    public int userid;
    /**
     * 用户名称
     */
    public String username;
    /**
     * 动态id
     */
    public int articleid;
    /**
     * 用户真实名称
     */
    public String realname;
    /**
     * 用户性别,-1 表示未设置时不输出
     */
    public int sex = -1;
    /**
     * 用户头像
     */
    public String avatar;

    /**
     * 是否已删
     */
    public int isdel;

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("<%s", ELEMENT_NAME));
        // Attributes come out in the order of these checks: realname before articleid, then isdel,
        // sex and avatar.
        if (userid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_userid, userid);
        if (username != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_username, username);
        if (realname != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_realname, realname);
        if (articleid > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_articleid, articleid);
        if (isdel > 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IsDel, isdel);
        // sex is the one field where 0 is sent: the check is >= 0, so 0 produces a sex attribute
        // and only negatives, such as the -1 default, are left out.
        if (sex >= 0)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_sex, sex);
        if (avatar != null)
            GenerateSimpleXmlAttribute(builder, ATTRIBUTE_avatar, avatar);
        // No child content is ever added, so the element always closes with />.
        builder.append("/>");
        return builder.toString();
    }
}

/*
 * Builds the query child element of an IQ in the mos:iq:seacircle namespace from public fields
 * that callers set before sending. Each int field acts as a flag or an id, and getChildElementXML
 * writes its attribute only when the value is above zero, so the default 0 sends nothing. The one
 * free-text field is XML-escaped. Either optional model object, when present, is nested inside the
 * element through its own toXML output; with neither, the element self-closes.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeaFriendCircleNewsInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SeaFriendCirclePacket extends IQ {
    public SeaFriendCirclePacket() {
    }

    public static final String NAME_SPACE = "mos:iq:seacircle";
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_articleid = "articleid";
    /**
     * Sent as articleid; like every int field here, 0 or a negative value keeps the attribute out
     * of the XML.
     */
    public int articleid;
    public static final String ATTRIBUTE_issetcircle = "issetcircle";
    public int issetcircle;
    public static final String ATTRIBUTE_iscomment = "iscomment";
    public int iscomment;

    /**
     * 是否点赞
     */
    public static final String ATTRIBUTE_ispraise = "ispraise";
    public int ispraise;


    //关于 uid 相册主人的uid

    public static final String ATTRIBUTE_isphotoalbum = "isphotoalbum";
    public int isphotoalbum;

    public static final String ATTRIBUTE_PhotoAlbumUserId = "photoalbumuserid";
    /**
     * Written only when isphotoalbum is above zero, and then written even if it is itself 0;
     * setting this field alone sends nothing.
     */
    public int photoalbumuserid;


    //是否搜索朋友圈

    public static final String ATTRIBUTE_issearchcircle = "issearchcircle";
    public int issearchcircle;

    public static final String ATTRIBUTE_issearchcirclecontent = "issearchcirclecontent";
    /**
     * Free text, unlike the other fields: null omits it, while an empty string still produces an
     * empty attribute.
     */
    public String issearchcirclecontent;

    //是否要删除主人相册中照片
    public static final String ATTRIBUTE_isdelseaphotoalbum = "isdelseaphotoalbum";
    public int isdelseaphotoalbum;

    public static final String ATTRIBUTE_isdelcomment = "isdelcomment";
    public int isdelcomment;


    public static final String ATTRIBUTE_issetcirclebg = "issetcirclebg";
    public int issetcirclebg;

    public static final String ATTRIBUTE_isgetcirclenews = "isgetcirclenews";
    public int isgetcirclenews;

    public static final String ATTRIBUTE_circlenewsid = "circlenewsid";
    public int circlenewsid;

    public static final String ATTRIBUTE_iscircleattachmentids = "iscircleattachmentids";

    public static final String ATTRIBUTE_isdelcirclenew = "isdelcirclenew";
    public int isdelcirclenew;

    public static final String ATTRIBUTE_isgetcircle = "isgetcircle";
    public int isgetcircle;


    //是否收藏

    public static final String ATTRIBUTE_iscollection = "iscollection";
    public int iscollection;

    public static final String ATTRIBUTE_collectionid = "collectionid";
    public int collectionid;

    /**
     * Nested body models; when both are set, seaFriendCirclesInfo's XML is appended before
     * seaFriendCircleNewsInfo's.
     */
    public SeaFriendCirclesInfo seaFriendCirclesInfo;
    public SeaFriendCircleNewsInfo seaFriendCircleNewsInfo;

    /**
     * Example: with articleid = 12, ispraise = 1 and all else default, the result is <query
     * xmlns="mos:iq:seacircle" articleid="12" ispraise="1"/>; attribute order follows the sequence
     * of checks below, not the order the fields were set.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME,
                NAME_SPACE));
        if (articleid > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_articleid,
                    articleid));
        if (issetcircle > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetcircle,
                    issetcircle));
        if (iscomment > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_iscomment,
                    iscomment));
        if (ispraise > 0)
            buf.append(String
                    .format(" %s=\"%s\"", ATTRIBUTE_ispraise, ispraise));
        if (isphotoalbum > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isphotoalbum,
                    isphotoalbum));
        if (isphotoalbum > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_PhotoAlbumUserId,
                    photoalbumuserid));
        if (issearchcircle > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearchcircle,
                    issearchcircle));
        // Escaped with Smack's StringUtils so quotes, ampersands or angle brackets in the search
        // text cannot end the quoted attribute value early.
        if (issearchcirclecontent != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearchcirclecontent,
                    StringUtils.escapeForXML(issearchcirclecontent)));
        if (isdelseaphotoalbum > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdelseaphotoalbum,
                    isdelseaphotoalbum));
        if (isdelcomment > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdelcomment,
                    isdelcomment));
        if (issetcirclebg > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetcirclebg,
                    issetcirclebg));
        if (isgetcirclenews > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetcirclenews,
                    isgetcirclenews));
        if (circlenewsid > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_circlenewsid,
                    circlenewsid));
        if (isdelcirclenew > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdelcirclenew,
                    isdelcirclenew));
        if (isgetcircle > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetcircle,
                    isgetcircle));

        // 以下为收藏

        if (iscollection > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_iscollection,
                    iscollection));
        if (collectionid > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_collectionid,
                    collectionid));
        // With no nested model the tag closes inline; otherwise it is opened, filled and closed
        // with a matching end tag.
        if (seaFriendCirclesInfo == null && seaFriendCircleNewsInfo ==null) {
            buf.append("/>");
        } else {
            buf.append(">");
            if (seaFriendCirclesInfo != null){
                buf.append(seaFriendCirclesInfo.toXML());
            }
            if (seaFriendCircleNewsInfo != null){
                buf.append(seaFriendCircleNewsInfo.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_NAME));
        }
        return buf.toString();
    }
}

/*
 * Serializes a collection request as a query element in the mos:iq:seacollection namespace.
 * Callers set the public int flags and the optional SeaCollectionsInfo payload. getChildElementXML
 * then writes the flags as attributes and the payload, if present, as the only child.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeaCollectionsInfo;

import org.jivesoftware.smack.packet.IQ;

public class SeaCollectionsPacket extends IQ {

    // 命名空间
    public static final String NAME_SPACE = "mos:iq:seacollection";


    // ---------------------------------------------------
    //  标签
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_isaddcollection = "isaddcollection";
    public int isaddcollection;

    public static final String ATTRIBUTE_isdelcollection = "isdelcollection";
    public int isdelcollection;

    public static final String ATTRIBUTE_collectionid = "collectionid";
    public int collectionid;


    /**
     * 收藏
     */
    public SeaCollectionsInfo seaCollectionsInfo;

    /**
     * Unlike RosterPacket, this constructor does not set the IQ type, so the type IQ starts with
     * is kept unless the caller calls setType.
     */
    public SeaCollectionsPacket() {
        super();
    }


    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        // Each int is written only when above 0, so 0 means absent. With isdelcollection 1,
        // collectionid 5 and no payload, the result is <query xmlns="mos:iq:seacollection"
        // isdelcollection="1" collectionid="5"/>.
        if (isaddcollection > 0) {
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isaddcollection, isaddcollection));
        }
        if (isdelcollection > 0) {
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdelcollection, isdelcollection));
        }
        if (collectionid > 0) {
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_collectionid, collectionid));
        }
        // With a payload, the tag is closed with '>' and an explicit end tag; without one, it
        // self-closes.
        if (seaCollectionsInfo != null) {
            buf.append(">");
            buf.append(seaCollectionsInfo.toXML());
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

}

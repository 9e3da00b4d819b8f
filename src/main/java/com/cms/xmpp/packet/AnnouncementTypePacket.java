/*
 * Serializes an announcement-type query IQ. It writes an optional maxtime attribute on the query
 * element and an announcementtypes child that is always present, holding each type entry's XML in
 * insertion order. Entries are added one at a time through setAnnouncementTypes. The inherited
 * BaseIQ items are not written, because getChildElementXML is replaced.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AnnouncementInfo;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告分类
 */
public class AnnouncementTypePacket extends BaseIQ<AnnouncementInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:announcementtype";

    // 节点
    public static final String ELEMENT_ANNOUNCEMENT_TYPES = "announcementtypes";

    // 属性
    public static final String ATTRIBUTE_MAX_TIME = "maxtime";

    private List<AnnouncementTypeInfo> announcementTypes = new ArrayList<AnnouncementTypeInfo>();
    private String  maxtime;


    public AnnouncementTypePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public List<AnnouncementTypeInfo> getAnnouncementTypes() {
        return announcementTypes;
    }

    /**
     * Appends rather than replaces, so each call adds one more type to the outgoing list.
     */
    public void setAnnouncementTypes(AnnouncementTypeInfo announcementTypeInfo) {
        this.announcementTypes.add(announcementTypeInfo);
    }


    public String getMaxtime() {
        return maxtime;
    }

    public void setMaxtime(String maxtime) {
        this.maxtime = maxtime;
    }


    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        // Checked only for null; an empty string still yields an empty maxtime attribute.
        if(maxtime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAX_TIME, maxtime));
        buf.append(">");

        // Written even when the list is empty, which gives an opening and closing
        // announcementtypes pair with nothing inside.
        buf.append(String.format("<%s>", ELEMENT_ANNOUNCEMENT_TYPES));

        if (announcementTypes.size() > 0) {
            for (AnnouncementTypeInfo entity : announcementTypes) {
                buf.append(entity.toXML());
            }
        }

        buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENT_TYPES));
        buf.append(String.format("</%s>", ELEMENT_NAME));

        return buf.toString();
    }
}

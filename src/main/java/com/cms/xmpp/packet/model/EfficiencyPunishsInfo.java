/*
 * Serializes a filtered page of EfficiencyPunishInfo records as a punishs element. Paging counts,
 * the userids string and the cycle and punishment-type ids become attributes when set. Each
 * record's own toXML output is nested in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 目标对象：EfficiencyPunishsInfo
 */
public class EfficiencyPunishsInfo extends BaseModel {
    public static final String ATTRIBUTE_PAGE = "page";
    public static final String ATTRIBUTE_SIZE = "size";
    public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
    /**
     * userids is a single string passed through unchanged; this class does not split, join or
     * check its contents.
     */
    public static final String ATTRIBUTE_userids = "userids";
    public static final String ATTRIBUTE_cycleid = "cycleid";
    public static final String ATTRIBUTE_punishtypeid = "punishtypeid";

    public static final String ELEMENT_NAME = "punishs";

    public int page;
    public int size;
    public int itemcount;
    public String userids;
    public int cycleid;
    public int punishtypeid;

    /**
     * Created empty by the constructor. toXML calls records.size() without a null check, so the
     * list must stay non-null.
     */
    public List<EfficiencyPunishInfo> records;

    public EfficiencyPunishsInfo() {
        records = new ArrayList<EfficiencyPunishInfo>();
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (page > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PAGE, page);
        }
        if (size > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, size);
        }
        if (itemcount > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEMCOUNT, itemcount);
        }
        if (userids != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userids, userids);
        }
        if (cycleid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_cycleid, cycleid);
        }
        if (punishtypeid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishtypeid, punishtypeid);
        }
        // An empty list yields a self-closing punishs element holding only the attributes. A
        // non-empty list gets its children followed by an explicit closing tag.
        if (records.size() > 0) {
            buf.append(">");
            for (EfficiencyPunishInfo entry : records) {
                buf.append(entry.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}

/*
 * Serializes a page of EfficiencyRewardInfo records as a rewards element. Page, size, item count,
 * the userids string and the cycle id are written as attributes when set. Each record's own toXML
 * output is nested in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 目标对象：EfficiencyRewardsInfo
 */
public class EfficiencyRewardsInfo extends BaseModel {
    public static final String ATTRIBUTE_PAGE = "page";
    public static final String ATTRIBUTE_SIZE = "size";
    public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
    public static final String ATTRIBUTE_userids = "userids";
    public static final String ATTRIBUTE_cycleid = "cycleid";

    public static final String ELEMENT_NAME = "rewards";

    public int page;
    public int size;
    public int itemcount;
    public String userids;
    public int cycleid;

    /**
     * Created empty in the constructor. It must not be replaced with null, because toXML calls
     * records.size() directly.
     */
    public List<EfficiencyRewardInfo> records;

    public EfficiencyRewardsInfo() {
        records = new ArrayList<EfficiencyRewardInfo>();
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
        // With no records the element is self-closing and carries only its attributes. Otherwise
        // the children are followed by an explicit closing rewards tag.
        if (records.size() > 0) {
            buf.append(">");
            for (EfficiencyRewardInfo entry : records) {
                buf.append(entry.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}

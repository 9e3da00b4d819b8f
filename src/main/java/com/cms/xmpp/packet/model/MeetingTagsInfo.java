/*
 * Serialises a tags element for a conference. Scalar fields become attributes when set, and each
 * MeetingTagInfo added through addMeetingtags is written as a child in insertion order. Integer
 * fields are omitted at zero or below and strings only when null. Because client starts at 3, it
 * appears by default.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MeetingTagsInfo extends BaseModel {

    public static final String ELEMENT_NAME = "tags";

    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ADDIDS = "addids";
    public static final String ATTRIBUTE_ADDNAMES = "addnames";
    public static final String ATTRIBUTE_ISCHECKIN = "ischeckin";
    public static final String ATTRIBUTE_CONFERENCEID = "conferenceid";

    private long conferenceid;
    private int isread;
    private int ischeckin;
    /**
     * Because of the default of 3, toXML writes a client attribute unless this is set to 0 or
     * less.
     */
    private int client = 3;
    private String addids;
    private String addnames;

    /**
     * Returned directly by getMeetingtags, so additions made through that list also reach the
     * output, and a null entry there makes toXML throw NullPointerException.
     */
    private List<MeetingTagInfo> meetingtags = new ArrayList<MeetingTagInfo>();

    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }

    public int getIscheckin() {
        return ischeckin;
    }

    public void setIscheckin(int ischeckin) {
        this.ischeckin = ischeckin;
    }

    public long getConferenceid() {
        return conferenceid;
    }

    public void setConferenceid(long conferenceid) {
        this.conferenceid = conferenceid;
    }

    public List<MeetingTagInfo> getMeetingtags() {
        return meetingtags;
    }

    public void addMeetingtags(MeetingTagInfo meetingtag) {
        meetingtags.add(meetingtag);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getAddids() {
        return addids;
    }

    public void setAddids(String addids) {
        this.addids = addids;
    }

    public String getAddnames() {
        return addnames;
    }

    public void setAddnames(String addnames) {
        this.addnames = addnames;
    }

    /**
     * With no tags the result is a self-closing element; with two tags it is the opening tag, both
     * child tags in the order added, then the closing tag. conferenceid is always the last
     * attribute written.
     */
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (isread > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
        }
        if (client > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        }
        if (addids != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDIDS, addids);
        }
        if (addnames != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDNAMES, addnames);
        }
        if (ischeckin > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISCHECKIN, ischeckin);
        }
        if (conferenceid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONFERENCEID, conferenceid);
        }
        if (meetingtags.size() > 0) {
            sb.append(">");
            for (MeetingTagInfo entry : meetingtags) {
                sb.append(entry.toXML());
            }
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }
        return sb.toString();
    }
}

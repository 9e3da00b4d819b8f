/*
 * Builds the askhelptags XML element, which ties a list of tag objects to one help request.
 * Callers set the request id and the newly added tag ids and names, add tag objects with
 * addSeekHelpTag, then call toXML. Positive int fields and non-null strings become attributes, and
 * each tag object's own XML becomes a child element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpTagsInfo extends BaseModel {
    public static final String ELEMENT_NAME = "askhelptags";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_CLIENT = "client";
    // 请求Id
    public static final String ATTRIBUTE_ASK_HELP_ID = "askhelpid";
    // 新增标签Id
    public static final String ATTRIBUTE_ADDIDS = "addids";
    // 新增标签名称
    public static final String ATTRIBUTE_ADDNAMES = "addnames";

    private int isread;
    private long askHelpid;
    private int client;
    // 新增标签Id
    private String addids;
    // 新增标签名称
    private String addnames;

    /**
     * getSeekHelpTags returns this same list, so callers may add to it directly. toXML writes its
     * entries in insertion order.
     */
    private List<SeekHelpTagInfo> requesttags = new ArrayList<SeekHelpTagInfo>();

    /**
     * client defaults to 3, so it is serialized unless it is set to 0 or less.
     */
    public SeekHelpTagsInfo() {
        client = 3;
    }

    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }

    public long getAskHelpId() {
        return askHelpid;
    }

    public void setAskHelpId(long requestid) {
        this.askHelpid = requestid;
    }

    public List<SeekHelpTagInfo> getSeekHelpTags() {
        return requesttags;
    }

    public void addSeekHelpTag(SeekHelpTagInfo requesttag) {
        requesttags.add(requesttag);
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

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        buf.append(String.format("<%s", ELEMENT_NAME));

        if (this.isread > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, this.isread);

        if (this.askHelpid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ASK_HELP_ID, this.askHelpid);

        if (this.client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, this.client);

        // addids and addnames are each written as a single attribute string. This class neither
        // splits them nor checks that their counts match.
        if (this.addids != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ADDIDS, this.addids);

        if (this.addnames != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ADDNAMES, this.addnames);

        // With no tags the element self-closes and carries only attributes; otherwise the tags are
        // nested inside it and an explicit end tag is added.
        if (this.requesttags.size() > 0) {
            buf.append(">");
            for (SeekHelpTagInfo sub : requesttags)
                buf.append(sub.toXML());

            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }

        return buf.toString();
    }
}

/*
 * Produces the askhelpread element, which records one user's read state for a help request: the
 * request id, user id, update time and a new-item flag. Each is written only when set, meaning a
 * positive number or a non-null string, and the element always self-closes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeekHelpUserReadInfo extends BaseModel {
    public static final String ELEMENT_NAME = "askhelpread";
    public static final String ATTRIBUTE_ASKHELP_ID = "askhelpid";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_UPDATETIME = "updatetime";
    public static final String ATTRIBUTE_IS_NEW = "isnew";

    private long askhelpid;
    private int userid;
    private String updatetime;
    /**
     * isNew is serialized only when it is above 0, so 0 and negative values both leave the flag
     * off.
     */
    private int isNew;

    public long getAskhelpid() {
        return askhelpid;
    }

    public void setAskhelpid(long askhelpid) {
        this.askhelpid = askhelpid;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        buf.append(String.format("<%s", ELEMENT_NAME));

        // No constructor assigns defaults, so with nothing set the output is just the element name
        // followed by />.
        if (this.askhelpid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ASKHELP_ID, this.askhelpid);

        if (this.userid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, this.userid);

        if (updatetime != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATETIME, this.updatetime);

        if (this.isNew > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_NEW, this.isNew);

        buf.append("/>");

        return buf.toString();
    }
}

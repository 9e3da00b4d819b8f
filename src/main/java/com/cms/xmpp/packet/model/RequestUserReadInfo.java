/*
 * Builds a self-closing userread XML element that carries one user's read state for a request,
 * using the inherited attribute helper. Callers fill the four fields through the setters, then
 * toXML writes each field only when it is set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class RequestUserReadInfo extends BaseModel {

    public static final String ELEMENT_NAME = "userread";
    public static final String ATTRIBUTE_REQUEST_ID = "requestid";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_IS_NEW = "isnew";
    public static final String ATTRIBUTE_UPDATETIME = "updatetime";

    /**
     * Zero is the unset value for each numeric field here, so an ID or flag of zero or less never
     * reaches the XML.
     */
    private long requestid;
    private int userid;
    private int isNew;
    private String updatetime;


    public long getRequestId() {
        return requestid;
    }
    public void setRequestId(long requestid) {
        this.requestid = requestid;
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
    public void setIsNew(int isEdit) {
        this.isNew = isEdit;
    }

    @Override
    public String toXML() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("<%s", ELEMENT_NAME));
        // The checks run in this order, so updatetime comes before isnew. For example, requestid 7
        // and isNew 1 with the rest unset give an element with only the requestid and isnew
        // attributes.
        if (requestid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REQUEST_ID, requestid);
        if (userid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID, userid);
        if (updatetime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UPDATETIME, updatetime);
        if (isNew > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_NEW, isNew);
        buffer.append("/>");
        return buffer.toString();
    }
}

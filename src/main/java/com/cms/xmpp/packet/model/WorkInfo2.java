/*
 * Represents a work item with sender, receiver, dates and content, exchanged as a self-closing
 * work element. toXML goes through the fields in a fixed order and writes each int when non-zero
 * and each string when non-null, so unset values never appear. The hour and formatidstr attributes
 * come last. scheduleTime and itemType are held for the UI only and never reach the XML. The
 * element name and most attribute names match WorkInfo, but the attribute for the data id is named
 * differently.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class WorkInfo2 extends BaseModel {

    public static final String ELEMENT_NAME = "work";
    public static final String ATTRIBUTE_MODULEID = "moduleid";
    /**
     * The dataid field is written under this name, dateid, while WorkInfo writes the same field
     * under dataid.
     */
    public static final String ATTRIBUTE_DATAID = "dateid";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_ISDESTROY = "isdestroy";
    public static final String ATTRIBUTE_CONTENTS = "contents";
    public static final String ATTRIBUTE_SENDUSERAVATAR = "senduseravatar";
    public static final String ATTRIBUTE_senduserid = "senduserid";
    public static final String ATTRIBUTE_sendusername = "sendusername";
    public static final String ATTRIBUTE_receiveduserid = "receiveduserid";
    public static final String ATTRIBUTE_receivedusername = "receivedusername";
    public static final String ATTRIBUTE_receivedusernums = "receivedusernums";
    public static final String ATTRIBUTE_replydate = "replydate";
    public static final String ATTRIBUTE_finishdate = "finishdate";
    public static final String ATTRIBUTE_identitytext = "identitytext";
    public static final String ATTRIBUTE_hour="hour";
    public static final String ATTRIBUTE_formatidstr="formatidstr";
    
    /**
     * These are the isdestroy values and texts, as in WorkInfo. UNDESTORY is 0 and so produces no
     * isdestroy attribute.
     */
    public static final int DESTORY = 1;
    public static final String DESTORY_TEXT = "已经完成。";
    public static final int UNDESTORY = 0;
    public static final String UNDESTORY_TEXT = "即将超时,请速去完成";

    private int moduleid;
    private int dataid;
    private String title;
    private int isdestroy;
    private String contents;
    private String senduseravatar;//发送人头像
    private int senduserid;//发送人id
    private String sendusername;//发送人姓名
    /**
     * Like the sender fields, the receiver id and count are left out of the XML at 0, and the
     * receiver name is left out when null.
     */
    private int receiveduserid;
    private String receivedusername;
    /**
     * This is a count, written only when non-zero, so a negative count is still written.
     */
    private int receivedusernums;
    private String replydate;
    private String finishdate;
    private String identitytext;// 归属说明
    /**
     * It is written as the hour attribute when non-zero, and nothing here limits it to a clock
     * range.
     */
    private int hour;
    
    /**
     * It is passed through unchanged to the formatidstr attribute, the same attribute name
     * WorkAttachmentInfo uses.
     */
    private String formatidstr;

    //下面是前台UI所需字段
    private String scheduleTime;// 日程安排时间,
    
    /**
     * item类型
     * */
    public int itemType;

    
    /**
     * Example: moduleid 3, a non-null title and senduserid 8, with everything else at its default,
     * yield a work element with moduleid, title and senduserid attributes in that order and
     * nothing else.
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (moduleid != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MODULEID, moduleid);
        }
        if (dataid != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DATAID, dataid);
        }
        if (title != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
        }
        if (isdestroy != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISDESTROY, isdestroy);
        }
        if (contents != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONTENTS, contents);
        }
        if (senduseravatar != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SENDUSERAVATAR, senduseravatar);
        }
        // A sender id of 0 produces no senduserid attribute.
        if (senduserid != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_senduserid, senduserid);
        }
        if (sendusername != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_sendusername, sendusername);
        }
        if (receiveduserid != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_receiveduserid, receiveduserid);
        }
        if (receivedusername != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_receivedusername, receivedusername);
        }
        if (receivedusernums != 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_receivedusernums, receivedusernums);
        }
        if (replydate != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_replydate, replydate);
        }
        if (finishdate != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_finishdate, finishdate);
        }
        if (identitytext != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_identitytext, identitytext);
        }
        if(hour!=0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_hour, hour);
        }
        if(formatidstr!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_formatidstr, formatidstr);
        }
        // No child elements are written, and the element always self-closes.
        buf.append("/>");
        return buf.toString();
    }

    public String getSenduseravatar() {
        return senduseravatar;
    }

    public void setSenduseravatar(String senduseravatar) {
        this.senduseravatar = senduseravatar;
    }

    /**
     * This is a UI-only value that toXML never reads, so setting it does not change the XML.
     */
    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getModuleid() {
        return moduleid;
    }

    public void setModuleid(int moduleid) {
        this.moduleid = moduleid;
    }

    /**
     * This returns the field written under the dateid attribute.
     */
    public int getDataid() {
        return dataid;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsdestroy() {
        return isdestroy;
    }

    /**
     * The constants define DESTORY and UNDESTORY, but any int is stored here and any non-zero
     * value is written.
     */
    public void setIsdestroy(int isdestroy) {
        this.isdestroy = isdestroy;
    }

    public int getSenduserid() {
        return senduserid;
    }

    public void setSenduserid(int senduserid) {
        this.senduserid = senduserid;
    }

    public String getSendusername() {
        return sendusername;
    }

    public void setSendusername(String sendusername) {
        this.sendusername = sendusername;
    }

    public int getReceiveduserid() {
        return receiveduserid;
    }

    public void setReceiveduserid(int receiveduserid) {
        this.receiveduserid = receiveduserid;
    }

    public String getReceivedusername() {
        return receivedusername;
    }

    public void setReceivedusername(String receivedusername) {
        this.receivedusername = receivedusername;
    }

    public int getReceivedusernums() {
        return receivedusernums;
    }

    public void setReceivedusernums(int receivedusernums) {
        this.receivedusernums = receivedusernums;
    }

    public String getReplydate() {
        return replydate;
    }

    public void setReplydate(String replydate) {
        this.replydate = replydate;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getIdentitytext() {
        return identitytext;
    }

    public void setIdentitytext(String identitytext) {
        this.identitytext = identitytext;
    }

    public int getHour() {
        return hour;
    }

    /**
     * The value is stored without checks, and 0 means it is left out of the XML.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }
}

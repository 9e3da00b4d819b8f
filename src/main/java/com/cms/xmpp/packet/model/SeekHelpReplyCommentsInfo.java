/*
 * Builds the askhelpcomments XML element, which carries a request or change about comments under
 * one reply. Integer flags and ids, a max time string, a client code and paging numbers become
 * attributes, and any collected comment objects become child elements. Callers fill the fields
 * through the setters and addComment, then call toXML, which reads each field once and returns one
 * string. An int attribute is left out when its value is 0 or less, and a string attribute is left
 * out when it is null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpReplyCommentsInfo extends BaseModel {
    public static final String ELEMENT_NAME = "askhelpcomments";

    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_EDIT = "isedit";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_REPLY_ID = "replyid";
    public static final String ATTRIBUTE_MAX_TIME = "maxtime";
    public static final String ATTRIBUTE_CLIENT = "client";
    // 代表第几页
    public static final String ATTRIBUTE_page = "page";
    // 代表一页多少数据
    public static final String ATTRIBUTE_pagesize = "pagesize";

    private int isread;
    private int isadd;
    private int isedit;
    private int isdel;
    private int id;
    private int replyid;
    private String maxtime;
    private int client;

    private int page;
    private int pagesize;

    /**
     * getComments returns this same list rather than a copy, so anything added through it or
     * through addComment shows up in toXML. Entries are written in insertion order.
     */
    private List<SeekHelpReplyCommentInfo> comments = new ArrayList<SeekHelpReplyCommentInfo>();

    /**
     * client starts at 3, so the client attribute appears in toXML unless setClient is given 0 or
     * a negative number.
     */
    public SeekHelpReplyCommentsInfo() {
        client = 3;
    }

    public int getIsRead(){
        return isread;
    }

    public void setIsRead(int isread){
        this.isread = isread;
    }

    public int getIsAdd(){
        return isadd;
    }

    public void setIsAdd(int isadd){
        this.isadd = isadd;
    }

    public int getIsEdit(){
        return isedit;
    }

    public void setIsEdit(int isedit){
        this.isedit = isedit;
    }

    public int getIsDel(){
        return isdel;
    }

    public void setIsDel(int isdel){
        this.isdel = isdel;
    }

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getReplyId() {
        return replyid;
    }

    public void setReplyId(int replyid) {
        this.replyid = replyid;
    }

    public List<SeekHelpReplyCommentInfo> getComments() {
        return comments;
    }

    public void addComment(SeekHelpReplyCommentInfo comment) {
        comments.add(comment);
    }

    public String getMaxTime() {
        return maxtime;
    }

    public void setMaxTime(String maxtime) {
        this.maxtime = maxtime;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        // The start tag is left open here so attributes can be appended before the code chooses
        // between a self-closing end and a body.
        buf.append(String.format("<%s", ELEMENT_NAME));

        // Each int attribute is written only when it is above 0, so the default 0 and any negative
        // value both mean absent, and a flag cannot be sent as an explicit 0.
        if (this.isread > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, this.isread);
        if (this.isadd > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ADD, this.isadd);
        if (this.isedit > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT, this.isedit);
        if (this.isdel > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, this.isdel);
        if (this.id > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, this.id);
        if (this.replyid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REPLY_ID, this.replyid);
        // maxtime is tested for null instead of length, so an empty string is still written as an
        // attribute.
        if (this.maxtime != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, this.maxtime);
        if (this.client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, this.client);
        // Paging uses the same positive-only rule: page 2 with pagesize 0 writes page and omits
        // pagesize.
        if (this.page > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_page, this.page);
        if (this.pagesize > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_pagesize, this.pagesize);

        // With no comments the element self-closes; otherwise each comment's own toXML output goes
        // between the open and close tags. Example: a new object with only setPage(1) and no
        // comments gives the open tag, the client attribute (3) and the page attribute (1), then
        // />.
        if (this.comments.size() > 0) {
            buf.append(">");
            for (SeekHelpReplyCommentInfo sub : comments)
                buf.append(sub.toXML());

            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }

        return buf.toString();
    }
}

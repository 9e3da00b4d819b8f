/*
 * Serializes one batch of replies on a subject into an XML element, named "replys" unless
 * setRepliesType changes it, whose attributes carry request flags, paging bounds and identifiers
 * and whose children are the replies' own XML. Callers set fields through the setters, append
 * replies with setReply, and then call toXML. toXML reads every field once and returns a new
 * string without changing state. Most attributes are written only when set: ints when positive and
 * strings when non-null. maxid, minid and pulltype follow looser rules, given at toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SubjectRepliesInfo extends BaseModel {
    public static final String ELEMENT_NAME="replys";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_IS_HANG = "ishang";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_IS_REF = "isref";
    public static final String ATTRIBUTE_IS_EDIT = "isedit";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_subjectid = "subjectid";
    public static final String ATTRIBUTE_MAXTIME = "maxtime";
    public static final String ATTRIBUTE_MINTIME = "mintime";
    public static final String ATTRIBUTE_ACTION = "action";
    public static final String ATTRIBUTE_MAX_ID = "maxid";
    public static final String ATTRIBUTE_MIN_ID = "minid";
    public static final String ATTRIBUTE_PULL_TYPE = "pulltype";
    public static final String ATTRIBUTE_USERID = "userid";
    public static final String ATTRIBUTE_exchangemeetingid = "exchangemeetingid";
    public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
    /** tag名称 */
    private String repliesType = null;
    /**
     * Public and set directly, since no accessor wraps it; serialized as userid only when
     * positive.
     */
    public int userId;
    /**
     * Starts at 3, so a fresh object still writes the client attribute with value 3; only setting
     * it to 0 or below leaves it out.
     */
    private int client = 3;
    private int ishang;
    private int istop;
    private int isref;
    private int isedit;
    private int isadd;
    private int isdel;
    private int isread;
    /**
     * Set through setRequestId and read through getRequestId; toXML writes it twice, as both
     * subjectid and exchangemeetingid.
     */
    private long subjectid;
    private String maxtime;
    private String mintime;
    /**
     * maxId and minId default to 0, and toXML writes them whenever they are zero or above. A fresh
     * object therefore still sends both with value 0; only a negative value leaves them out.
     */
    private int maxId;
    private int minId;
    /**
     * Always written as pulltype, even when it is 0.
     */
    private int pullType;
    private String action;

    private int cleardata; //清空内容

    /**
     * Rendered in insertion order. getReplies returns this same list, so changes made through it
     * show up in the next toXML.
     */
    private List<SubjectReplyInfo> replies = new ArrayList<>();


    public SubjectRepliesInfo() {
        // setRepliesType can replace this tag name, and toXML uses whatever value it holds for
        // both the opening and the closing tag.
        repliesType = ELEMENT_NAME;
        client = 3;
    }

    public int getIsAdd() {
        return isadd;
    }

    public void setIsAdd(int isadd) {
        this.isadd = isadd;
    }

    public int getIsDel() {
        return isdel;
    }

    public void setIsDel(int isdel) {
        this.isdel = isdel;
    }

    public int getIsTop() {
        return istop;
    }

    public void setIsTop(int istop) {
        this.istop = istop;
    }

    public int getIsHang() {
        return ishang;
    }

    public void setIsHang(int ishang) {
        this.ishang = ishang;
    }

    public int getIsRef() {
        return isref;
    }

    public void setIsRef(int isref) {
        this.isref = isref;
    }

    public int getIsEdit() {
        return isedit;
    }

    public void setIsEdit(int isedit) {
        this.isedit = isedit;
    }

    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }

    public long getRequestId() {
        return subjectid;
    }

    public void setRequestId(long requestid) {
        this.subjectid = requestid;
    }

    public String getMaxTime(){
        return maxtime;
    }

    public void setMaxTime(String maxtime) {
        this.maxtime = maxtime;
    }

    public List<SubjectReplyInfo> getReplies() {
        return replies;
    }

    /**
     * Appends despite the set-style name, so passing the same reply twice renders it twice.
     */
    public void setReply(SubjectReplyInfo reply) {
        replies.add(reply);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getMintime() {
        return mintime;
    }

    public void setMintime(String mintime) {
        this.mintime = mintime;
    }

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    public int getMinId() {
        return minId;
    }

    public void setMinId(int minId) {
        this.minId = minId;
    }

    public int getPullType() {
        return pullType;
    }

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    public int getCleardata() { return cleardata; }

    public void setCleardata(int cleardata) { this.cleardata = cleardata; }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // 固定数据
        buf.append(String.format("<%s", repliesType));
        if (isadd > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_ADD, isadd);
        if (isdel > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_DEL, isdel);
        if (istop > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_TOP, istop);
        if (ishang > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_HANG, ishang);
        if (isref > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_REF,isref);
        if (isedit > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_EDIT,isedit);
        if (isread > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IS_READ,isread);
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_subjectid,subjectid);
        if (maxtime != null)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_MAXTIME,maxtime);
        if (mintime != null)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_MINTIME,mintime);
        if (client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
        if (action != null)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_ACTION,action);
        // Uses >= 0 rather than > 0, so the default 0 passes and is sent.
        if (maxId >= 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_MAX_ID,maxId);
        if (minId >= 0)
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_MIN_ID,minId);
        if (userId > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERID, userId);
        // Same value as the subjectid attribute above, repeated under a second name.
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_exchangemeetingid, subjectid);
        // 必须带上replies的pulltype
        GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PULL_TYPE, pullType);

        if (cleardata > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLEAR_DATA, cleardata);

        // With no replies the element closes itself. For example, a fresh object given only
        // setRequestId(7) yields attributes subjectid, client, maxid, minid, exchangemeetingid and
        // pulltype, in that order, followed by "/>".
        if (replies.size() > 0) {
            // 结束第一个标签
            buf.append(">");
            // 封装数据
            for (SubjectReplyInfo entry : replies) {
                // Each child writes its own complete reply element, including its content and
                // comments.
                buf.append(entry.toXML());
            }

            // 关闭tag
            buf.append(String.format("</%s>", repliesType));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

    public String getRepliesType() {
        return repliesType;
    }

    public void setRepliesType(String repliesType) {
        this.repliesType = repliesType;
    }
}

/*
 * Builds the XML for a batch of replies: flags, ids, times and paging values become attributes on
 * one element, and each AssemblyReplyInfo added through setReply is serialized inside it in
 * insertion order. The element name comes from repliesType, which starts as replys and can be
 * switched through setRepliesType, for example to the otherreplies name. toXML decides for each
 * field whether to write it, mostly only when it is positive or non-null. It then either wraps the
 * child replies or closes the element as a self-closing tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 会议回复信息协议结构类
 *
 */

public class AssemblyRepliesInfo extends BaseModel {
    public static final String ELEMENT_NAME = "replys";

    public static final String ELEMENT_NAME_OTHER = "otherreplies";

    public static final String ATTRIBUTE_REQUEST_ID = "procedureid";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_IS_HANG = "ishang";
    public static final String ATTRIBUTE_IS_REF = "isref";
    public static final String ATTRIBUTE_IS_EDIT = "isedit";
    public static final String ACTION = "action";
    public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_MINTIME = "mintime";
    public static final String ATTRIBUTE_MAXTIME = "maxtime";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_MAX_ID = "maxid";
    public static final String ATTRIBUTE_MIN_ID = "minid";
    public static final String ATTRIBUTE_PULL_TYPE = "pulltype";

    /**
     * cleardata is written only when positive, so 0 and negative values are left out.
     */
    private int cleardata;

    public int getIsAdd() {
        return isadd;
    }

    public void setIsAdd(int isadd) {
        this.isadd = isadd;
    }

    private int isadd;
    private String action;
    private long requestid;
    private int isdel;
    private int istop;
    private int ishang;
    private int isref;
    private int isedit;
    private int isread;
    private String mintime;
    private String maxtime;

    /**
     * Starts empty and is never replaced, because this class has no setter that swaps the list;
     * setReply only appends to it.
     */
    private List<AssemblyReplyInfo> replies = new ArrayList<AssemblyReplyInfo>();

    private String repliesType = ELEMENT_NAME;
    /**
     * client starts at 3, and toXML writes client only when it is positive, so a fresh instance
     * always carries client 3.
     */
    private int client = 3;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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
        return requestid;
    }

    public void setRequestId(long requestid) {
        this.requestid = requestid;
    }

    public String getMaxTime() {
        return maxtime;
    }

    public void setMaxTime(String maxtime) {
        this.maxtime = maxtime;
    }

    /**
     * Returns the live list, so replies added through it are serialized as well.
     */
    public List<AssemblyReplyInfo> getReplies() {
        return replies;
    }

    /**
     * This appends to the list rather than replacing it, so calling it twice with the same object
     * serializes that reply twice.
     */
    public void setReply(AssemblyReplyInfo reply) {
        this.replies.add(reply);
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

    /**
     * maxId and minId default to 0, and toXML writes them whenever they are 0 or more, so a caller
     * must set a negative value to leave them out.
     */
    private int maxId;
    private int minId;

    public int getPullType() {
        return pullType;
    }

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    /**
     * pullType is written whenever it is non-zero, so negative values are emitted as well as
     * positive ones.
     */
    private int pullType;

    public int getCleardata() {
        return cleardata;
    }

    public void setCleardata(int cleardata) {
        this.cleardata = cleardata;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // The same repliesType value names both this opening tag and the closing tag written
        // below.
        sb.append(String.format("<%s", repliesType));
        // Flag fields are written only when greater than 0, so a flag of 0 or a negative flag
        // produces no attribute.
        if (isadd > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
        }
        if (isdel > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
        }
        if (istop > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
        }
        if (ishang > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_HANG, ishang);
        }
        if (isref > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_REF, isref);
        }
        if (isedit > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
        }
        if (isread > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
        }
        if (requestid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
        }
        if (maxtime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
        }
        if (mintime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINTIME, mintime);
        }
        if (client > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        }
        if (action != null) {
            GenerateSimpleXmlAttribute(sb, ACTION, action);
        }

        // Unlike the checks above, this uses >= 0. An untouched new instance therefore emits maxid
        // and minid as 0 alongside client 3, and no other attributes.
        if (maxId >= 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAX_ID, maxId);
        }
        if (minId >= 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MIN_ID, minId);
        }
        if (pullType != 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PULL_TYPE, pullType);
        }
        if (cleardata > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLEAR_DATA, cleardata);
        }
        // With at least one reply, the tag is opened and each child's own toXML output is appended
        // in list order before the matching closing tag; with none, the element closes itself.
        if (replies.size() > 0) {
            sb.append(">");

            Iterator<AssemblyReplyInfo> iter = replies.iterator();
            while (iter.hasNext()) {
                AssemblyReplyInfo entry = iter.next();
                sb.append(entry.toXML());
            }

            sb.append(String.format("</%s>", repliesType));
        } else {
            sb.append("/>");
        }

        return sb.toString();
    }

    /**
     * @return the repliesType
     */
    public String getRepliesType() {
        return repliesType;
    }

    /**
     * @param repliesType the repliesType to set
     */
    public void setRepliesType(String repliesType) {
        this.repliesType = repliesType;
    }
}

/*
 * Builds the reply element for a conference reply as an XML string. Setters fill plain fields,
 * addComment collects child comment models, and toXML writes each field as an attribute only when
 * it holds a value, then nests the content text and the comments. Numeric fields count as set when
 * above zero and strings when non-null, so zero or null is how a caller leaves an attribute out.
 * The client field starts at 3, so the client attribute appears unless a caller sets it to zero or
 * below.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MeetingReplyInfo extends BaseModel {
    public static final String ELEMENT_NAME = "reply";

    public static final String FIELD_CONTENT = "content";

    /**
     * Attribute names used by toXML, each paired with the field of similar spelling; the string
     * value, not the constant's name, is what appears in the output.
     */
    public static final String ATTRIBUTE_ID = "replyid";
    public static final String ATTRIBUTE_createdate = "createdate";
    /**
     * The field topformid is written under the attribute text topfromid, so anything reading the
     * output must match on this string rather than on the field name.
     */
    public static final String ATTRIBUTE_topformid = "topfromid";
    public static final String ATTRIBUTE_rootid = "rootid";
    public static final String ATTRIBUTE_conferenceid = "conferenceid";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_systemmsg = "systemcontent";
    public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_isnew = "isnew";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_ATTIDS = "attachmentids";
    public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
    public static final String ATTRIBUTE_REF_IDS = "refids";

    public static final String ATTRIBUTE_BASE_ID = "baseid";

    private int id;

    private int rootid;
    private int topformid;
    private String createdate;
    private long conferenceid;
    private int userid;
    private String content;
    private String systemmsg;
    private String updatetime;
    private int istop;
    private int isdel;
    private String attids;
    private int globalno;
    private String refids;
    private int baseid;
    /**
     * Defaults to 3, so a freshly built reply still carries a client attribute; setting it to 0
     * drops the attribute.
     */
    private int client = 3;
    private int isnew;
    /**
     * Created eagerly so toXML can call size() without a null check; entries keep the order in
     * which they were added.
     */
    private List<MeetingCommentInfo> comments = new ArrayList<MeetingCommentInfo>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Request id and conference id are one field here: setRequestId(42) makes toXML emit the
     * conferenceid attribute with 42.
     */
    public long getRequestId() {
        return conferenceid;
    }

    public void setRequestId(long requestid) {
        this.conferenceid = requestid;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSystemmsg() {
        return systemmsg;
    }

    public void setSystemmsg(String refcontent) {
        this.systemmsg = refcontent;
    }

    public int getIsTop() {
        return istop;
    }

    public void setIsTop(int istop) {
        this.istop = istop;
    }

    public String getAttIds() {
        return this.attids;
    }

    public void setAttIds(String attids) {
        this.attids = attids;
    }

    public int getGlobalNo() {
        return globalno;
    }

    public void setGlobalNo(int globalno) {
        this.globalno = globalno;
    }

    public String getRefIds() {
        return this.refids;
    }

    public void setRefIds(String refids) {
        this.refids = refids;
    }

    public int getBaseId() {
        return baseid;
    }

    public void setBaseId(int baseid) {
        this.baseid = baseid;
    }

    public String getUpdateTime() {
        return updatetime;
    }

    public void setUpdateTime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsDel() {
        return isdel;
    }

    public void setIsDel(int isdel) {
        this.isdel = isdel;
    }

    /**
     * Returns the live list rather than a copy, so callers adding to it directly change what toXML
     * writes.
     */
    public List<MeetingCommentInfo> getComments() {
        return comments;
    }

    /**
     * Appends without checking for duplicates or null; a null entry makes toXML throw
     * NullPointerException when it calls toXML on that entry.
     */
    public void addComment(MeetingCommentInfo comment) {
        comments.add(comment);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public int getTopformid() {
        return topformid;
    }

    public void setTopformid(int topformid) {
        this.topformid = topformid;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    /**
     * Attributes are written in a fixed order, replyid first and client last, each only if set.
     * For example, id=7 with everything else left at its default yields the reply tag with replyid
     * and client attributes, then />, because there is neither content nor a comment.
     */
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (id > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
        }
        if (conferenceid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_conferenceid, conferenceid);
        }
        if (userid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
        }
        // Strings are tested only for null, so an empty string still produces the attribute.
        if (systemmsg != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_systemmsg, systemmsg);
        }
        if (createdate != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createdate, createdate);
        }
        if (istop > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
        }
        if (isnew > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isnew, isnew);
        }
        if (rootid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rootid, rootid);
        }
        if (attids != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTIDS, attids);
        }
        if (globalno > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GLOBAL_NO, globalno);
        }
        if (refids != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_IDS, refids);
        }
        if (baseid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_BASE_ID, baseid);
        }
        if (topformid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_topformid, topformid);
        }
        if (updatetime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
        }
        if (isdel > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
        }
        if (client > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        }

        // The element gets a body only when there is content or at least one comment; otherwise it
        // closes itself and stays a single tag.
        if (content != null || comments.size() > 0) {
            sb.append(">");
            if (content != null) {
                // Only the content text passes through convertXMLKeyword before being wrapped in a
                // content child; attribute values are handed to GenerateSimpleXmlAttribute as the
                // fields hold them.
                sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT,
                        convertXMLKeyword(content), FIELD_CONTENT));
            }
            if (comments.size() > 0) {
                // Each comment serialises itself, and its markup follows the content element, so
                // content always comes first inside the reply.
                for (MeetingCommentInfo entry : comments) {
                    sb.append(entry.toXML());
                }
            }
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }
        return sb.toString();
    }
}

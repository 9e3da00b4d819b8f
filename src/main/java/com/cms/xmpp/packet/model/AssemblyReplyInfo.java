/*
 * Serializes one reply: ids, times, flags and text fields become attributes of a reply element,
 * while the body text and any attached AssemblyCommentInfo items become child elements. Numeric
 * fields appear only when positive and string fields only when non-null, so unset values are left
 * out. AssemblyRepliesInfo calls toXML on each instance it holds and embeds the result inside its
 * own element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 会议回复信息结构对象
 *
 */

public class AssemblyReplyInfo extends BaseModel {

    public static final String ELEMENT_NAME = "reply";

    public static final String ATTRIBUTE_ID = "replyid";
    public static final String ATTRIBUTE_REQUEST_ID = "procedureid ";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_REF_CONTENT = "refcontent";
    public static final String ATTRIBUTE_REPLY_TIME = "replytime";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_ATTIDS = "attids";
    public static final String ATTRIBUTE_GLOBAL_NO = "globalno";
    public static final String ATTRIBUTE_REF_IDS = "refids";
    public static final String ATTRIBUTE_BASE_ID = "baseid";
    public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_CLIENT = "client";

    public static final String FIELD_CONTENT = "contents";

    public static final String CONTENT = "content";

    public static final String ATTRIBUTE_SYSTEMCONTENT = "systemcontents";


    private String refids;          //引用ids
    private int istop;              //置顶
    private String attids;          //附件ids
    private int globalno;           //全局序号
    private int baseid;             //会议主题id
    private String updatetime;      //最后更新时间

    private int id;                 //回复id
    private long requestid;         //会议id
    private int userid;             //用户id
    private String content;         //回复内容
    private String refcontent;      //引用内容
    private String replytime;       //回复时间

    private int isdel;              //删除标识

    public String getSystemcontents() {
        return systemcontents;
    }

    public void setSystemcontents(String systemcontents) {
        this.systemcontents = systemcontents;
    }

    /**
     * systemcontents is written as an attribute, whereas content is written as child elements.
     */
    private String systemcontents;

    public List<AssemblyCommentInfo> getComments() {
        return comments;
    }

    public void addComment(AssemblyCommentInfo comment) {
        this.comments.add(comment);
    }

    /**
     * Starts empty; addComment appends without checking for duplicates, and getComments returns
     * this same list, so additions made through it are serialized too.
     */
    private List<AssemblyCommentInfo> comments =
            new ArrayList<AssemblyCommentInfo>();

    /**
     * client starts at 3, so toXML writes a client attribute unless setClient is given 0 or a
     * negative value.
     */
    private int client = 3;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefContent() {
        return refcontent;
    }

    public void setRefContent(String refcontent) {
        this.refcontent = refcontent;
    }

    public String getReplyTime() {
        return replytime;
    }

    public void setReplyTime(String replytime) {
        this.replytime = replytime;
    }

    public int getIsTop() {
        return istop;
    }

    public void setIsTop(int istop) {
        this.istop = istop;
    }

    public String getAttIds() {
        return attids;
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
        return refids;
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

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("<%s", ELEMENT_NAME));

        // Each numeric field is written only when greater than 0, so the default 0 and negative
        // values are left out; for example, with id 0 no replyid attribute appears.
        if (id > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
        }
        if (requestid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
        }
        if (userid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
        }
        // String fields are checked only for null, so an empty string still produces an attribute.
        if (refcontent != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REF_CONTENT, refcontent);
        }
        if (replytime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_TIME, replytime);
        }
        if (istop > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_TOP, istop);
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
        if (updatetime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
        }
        if (isdel > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
        }
        if (client > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        }
        if (systemcontents != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SYSTEMCONTENT,
                    this.systemcontents);
        }

        // A body is opened when there is content or at least one comment; with neither, the
        // element closes itself as "<reply .../>".
        if(content != null || comments.size() > 0) {
            sb.append(">");

            // The same content is written twice, first inside a contents element and then inside a
            // content element, each time after passing through convertXMLKeyword. For example,
            // with id 5, content set, no comments and client left at 3, the output is the reply
            // opening tag with replyid and client attributes, then the two content children, then
            // the closing reply tag.
            if (content != null) {
                sb.append(String.format("<%s>%s</%s>",
                        FIELD_CONTENT, convertXMLKeyword(content), FIELD_CONTENT));
                sb.append(String.format("<%s>%s</%s>",
                        CONTENT, convertXMLKeyword(content), CONTENT));
            }

            // Comments come after the content children, in the order they were added, and each
            // adds its own toXML output.
            if (comments.size() > 0) {
                Iterator<AssemblyCommentInfo> iter = comments.iterator();
                while (iter.hasNext()) {
                    AssemblyCommentInfo item = iter.next();
                    sb.append(item.toXML());
                }
            }

            // The closing tag uses ELEMENT_NAME, the same fixed name as the opening tag, so the
            // two always match.
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }

        return sb.toString();
    }
}

/*
 * Wraps a list of comment elements together with the query values that go with them. Flags, a
 * target id, a reply id, a time bound and client become attributes, and each ResCommentInfo added
 * becomes a nested child. toXML writes the attributes in a fixed order, skipping ints of zero or
 * less and a null maxtime, then either nests the children or self-closes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResCommentsInfo extends BaseModel {
    public static final String ELEMENT_NAME = "rescomments";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_EDIT = "isedit";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_REPLY_ID = "replyid";
    public static final String ATTRIBUTE_MAX_TIME = "maxtime";
    public static final String ATTRIBUTE_CLIENT = "client";
    private int isread;
    private int isadd;
    private int isedit;
    private int isdel;
    private int id;
    private int replyid;
    private String maxtime;
    /**
     * Created here so it is never null; it holds the children in the order they are added.
     */
    private List<ResCommentInfo> comments = new ArrayList<ResCommentInfo> ();
    /**
     * Defaults to 3, so the client attribute is written unless a caller sets it to zero or less.
     */
    private int client = 3;
    public int getIsRead() {
        return isread;
    }
    public void setIsRead(int isRead) {
        this.isread = isRead;
    }
    public int getIsAdd() {
        return isadd;
    }
    public void setIsAdd(int isAdd) {
        this.isadd = isAdd;
    }
    public int getIsEdit() {
        return isedit;
    }
    public void setIsEdit(int isEdit) {
        this.isedit = isEdit;
    }
    public int getIsDel() {
        return isdel;
    }
    public void setIsDel(int isDel) {
        this.isdel = isDel;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getReplyId() {
        return replyid;
    }
    public void setReplyId(int replyId) {
        this.replyid = replyId;
    }
    /**
     * Returns the list itself, so edits made through it change the serialized children.
     */
    public List<ResCommentInfo> getComments() {
        return comments;
    }
    /**
     * Appends one comment on each call instead of replacing the list, so two calls give two
     * children.
     */
    public void setComments(ResCommentInfo comment) {
        this.comments.add(comment);
    }
    public String getMaxTime() {
        return maxtime;
    }
    public void setMaxTime(String maxTime) {
        this.maxtime = maxTime;
    }
    public int getClient() {
        return client;
    }
    public void setClient(int client) {
        this.client = client;
    }
    @Override
    public String toXML() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("<%s", ELEMENT_NAME));
        if (isread > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_READ, isread);
        if (isadd > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_ADD, isadd);
        if (isedit > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_EDIT, isedit);
        if (isdel > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_DEL, isdel);
        if (id > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ID, id);
        if (replyid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REPLY_ID, replyid);
        // maxtime is tested only against null, so an empty string is still written.
        if (maxtime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MAX_TIME, maxtime);
        if(client > 0)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_CLIENT,client);
        // With isread 1 and no comments, the result is rescomments carrying isread and client and
        // ending in "/>". With one comment, the result is the open tag, that comment's own markup,
        // then the closing tag.
        if(comments.size() > 0){
            buffer.append(">");
            for (ResCommentInfo t : comments) {
                buffer.append(t.toXML());
            }
            buffer.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buffer.append("/>");
        }
        return buffer.toString();
    }
}

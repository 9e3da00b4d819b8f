/*
 * Builds one comment as an XML element. Identifiers, times, attachment IDs, author details and
 * client go into attributes. The comment text, when present, becomes a single nested
 * commentcontent child. Callers fill fields through the setters or the public author fields, then
 * call toXML. Whether the element self-closes depends only on whether the text is null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ResCommentInfo extends BaseModel {
    public static final String ELEMENT_NAME = "rescomment";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_REPLY_ID = "replyid";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_CREATE_TIME = "createtime";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
    public static final String ATTRIBUTE_ATT_IDS = "attids";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";

    /**
     * Names a child element rather than an attribute; toXML wraps the comment text in it.
     */
    public static final String FIELD_COMMENT_CONTENT = "commentcontent";
    private int id;
    private int replyid;
    private int userid;
    private String commentcontent;
    private String createtime;
    private int isdel;
    private String updatetime;
    private String attids;
    /**
     * Defaults to 3, so the client attribute is written unless it is set to zero or less.
     */
    private int client = 3;

    /**
     * Public with no accessors. username and avatar are written when they are non-null, and sex
     * only when it is above zero, so a sex of 0 is never sent.
     */
    public String username;
    public String avatar;
    public int sex;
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
    public int getUserId() {
        return userid;
    }
    public void setUserId(int userId) {
        this.userid = userId;
    }
    public String getCommentContent() {
        return commentcontent;
    }
    public void setCommentContent(String commentContent) {
        this.commentcontent = commentContent;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public int getIsDel() {
        return isdel;
    }
    public void setIsDel(int isDel) {
        this.isdel = isDel;
    }
    public String getUpdateTime() {
        return updatetime;
    }
    public void setUpdateTime(String updateTime) {
        this.updatetime = updateTime;
    }
    public int getClient() {
        return client;
    }
    public void setClient(int client) {
        this.client = client;
    }
    public String getAttids() {
        return attids;
    }
    public void setAttids(String attids) {
        this.attids = attids;
    }
    @Override
    public String toXML() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("<%s", ELEMENT_NAME));
        // Numeric attributes treat zero as unset. For example, a comment with id 0 and userid 5
        // writes userid but not id.
        if (id > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ID, id);
        if (replyid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REPLY_ID, replyid);
        if (userid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID, userid);
        // Time strings and attids are tested only against null, so an empty string is still
        // written as an empty attribute value.
        if (createtime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CREATE_TIME, createtime);
        if (isdel > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_DEL, isdel);
        if (updatetime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UPDATE_TIME, updatetime);
        if (attids != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATT_IDS, attids);
        if(client > 0)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_CLIENT,client);
        if(username != null)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_USERNAME,username);
        if(avatar != null)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_AVATAR,avatar);
        if(sex > 0)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_SEX,sex);
        // An empty string is non-null, so empty text still produces an opened element with an
        // empty commentcontent child rather than a self-closing tag.
        if (commentcontent != null) {
            buffer.append(">");
            // The comment text goes through the inherited convertXMLKeyword before it is placed
            // between the constant child tags; attribute values go through
            // GenerateSimpleXmlAttribute instead.
            buffer.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent), FIELD_COMMENT_CONTENT));
            buffer.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buffer.append("/>");
        }
        return buffer.toString();
    }
}

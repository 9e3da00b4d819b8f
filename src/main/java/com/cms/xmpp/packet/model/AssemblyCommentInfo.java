/*
 * Builds one comment element for the procedurecomment element. Ids, times, the client code and
 * attachment ids become attributes, and the comment text, when present, becomes a commentcontent
 * child. Int attributes are skipped when zero or negative and String attributes when null. The
 * client code starts at 3, so it is sent unless changed to a value of 0 or less.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class AssemblyCommentInfo  extends BaseModel {
	
	private int id;
    private int replyid;  
    private int userid;
    private int refids;
    private String commentcontent;
    private String commenttime;
    private int isdel;
    private String updatetime;
    /**
     * Defaults to 3, so toXML emits client="3" unless a setter changes it to 0 or less.
     */
    private int client =3;
    /**
     * Sent under the attribute name attachmentids, not attIds. The string goes out as given, with
     * no parsing or splitting.
     */
    private String attIds;
	public static final String ELEMENT_NAME = "procedurecomment";
	public static final String FIELD_COMMENT_CONTENT = "commentcontent";
	/**
	 * The same string is both the field name and the attribute key, so renaming one does not
	 * rename the other.
	 */
	public static final String REFIDS ="refids";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_COMMENT_TIME = "commenttime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_UPDATE_TIME ="updatetime";
    public static final String ATTRIBUTE_CLIENT="client";
    public static final String ATTRIBUTE_ATT_IDS="attachmentids";
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getReplyId() {
		return replyid;
	}
	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	public int getRefids() {
		return refids;
	}
	public void setRefids(int refids) {
		this.refids = refids;
	}
	public String getCommentContent() {
		return commentcontent;
	}
	public void setCommentContent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	public String getCommentTime() {
		return commenttime;
	}
	public void setCommentTime(String commenttime) {
		this.commenttime = commenttime;
	}
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}

	public String getAttIds() {
		return attIds;
	}

	public void setAttIds(String attIds) {
		this.attIds = attIds;
	}

	/**
	 * Only commentcontent decides between a full element and a self-closing one. An empty string
	 * still counts as content and produces an empty commentcontent child.
	 */
	@Override
	public String toXML() {
		StringBuilder bodyBuilder = new StringBuilder(); 
		bodyBuilder.append(String.format("<%s", ELEMENT_NAME));
		
		if(id > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ID, id);
		}
		if(replyid > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_REPLY_ID, replyid);
		}
		if (refids > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, REFIDS, refids);
		}
		if(userid > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_USER_ID, userid);
		}
		if(commenttime != null)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_COMMENT_TIME, commenttime);
		}
		if(isdel > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_IS_DEL, isdel);
		}
		if(updatetime != null)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if(client > 0)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_CLIENT, client);
		}
		if(attIds != null)
		{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ATT_IDS, attIds);
		}

		
		// The text goes through convertXMLKeyword before it is placed between the commentcontent
		// tags. The attribute values above are passed to GenerateSimpleXmlAttribute unchanged.
		if (commentcontent != null) {
			 bodyBuilder.append(">");
			 bodyBuilder.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent), FIELD_COMMENT_CONTENT));
			 bodyBuilder.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			bodyBuilder.append("/>");
		}    
		
        return bodyBuilder.toString();
	}
}

/*
 * Serializes one friend-circle post as a "circle" element. Scalar fields become attributes, and up
 * to three optional child blocks (comments, praises, attachments) are nested inside. Numbers are
 * written only when above zero and strings only when not null. sex uses -1 as its unset marker, so
 * a 0 is still written. Callers fill the post and attach whichever children they have, then call
 * toXML, which calls each child's own toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeaFriendCircleInfo extends BaseModel {

	public static final String ELEMENT_NAME = "circle";
	public static final String ATTRIBUTE_CircleId = "circleid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_seacontent = "seacontent";
	public static final String ATTRIBUTE_createdate = "createdate";
	public static final String ATTRIBUTE_messagetype = "messagetype";
	public static final String ATTRIBUTE_seatype = "seatype";
	public static final String ATTRIBUTE_IsDel = "isdel";
	public static final String ATTRIBUTE_RemindUsers = "remindusers";
	public static final String ATTRIBUTE_attachmentid = "attachmentid";
	public static final String ATTRIBUTE_isvisibleusers ="isvisibleusers";
	public static final String ATTRIBUTE_username ="username";
	public static final String ATTRIBUTE_realname ="realname";
    public static final String ATTRIBUTE_sex ="sex";
    public static final String ATTRIBUTE_avatar ="avatar";
    public static final String ATTRIBUTE_iscollection ="iscollection";
    public static final String ATTRIBUTE_collectionid ="collectionid";

	public int circleId;
	public int userid;
	public String seacontent;
	public String createdate;
	public int messagetype;
	public int seatype;
	public int isdel;
	public String attachmentid;
	public String remindusers;
	public String isvisibleusers;
	public String username;
	public String realname;
	/**
	 * Starts at -1 so toXML can tell an unset sex, which is omitted, from 0, which is written.
	 */
	public int sex = -1;
	public String avatar;
	public int iscollection;
	public int collectionid;

	/**
	 * Any of these three may be null; toXML writes only the ones that are set.
	 */
	public SeaFriendCirclePraisesInfo praisesInfo;
	public SeaFriendCircleCommentsInfo commentsInfo;
	public SeaChatAttsInfo seaChatAttsInfo;

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));
		if(circleId > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_CircleId,circleId);
		if(userid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, userid);
		if(seacontent != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_seacontent, seacontent);
		if(createdate != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_createdate, createdate);
		}
		if(messagetype > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_messagetype, messagetype);
		}
		if(seatype > 0){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_seatype, seatype);
		}
		if(isdel > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IsDel, isdel);
		}
		if(remindusers != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_RemindUsers, remindusers);
		}
		if(attachmentid != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_attachmentid, attachmentid);
		}
		if(isvisibleusers != null ){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isvisibleusers,isvisibleusers);
		}
		// sex is written between isvisibleusers and username, so the attribute order follows these
		// if-blocks, not the field declarations.
		if(sex >= 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_sex, sex);
		}
		
		if(username != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_username, username);
		}
		if(realname != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_realname, realname);
		}
		if(avatar != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_avatar, avatar);
		}
		if(iscollection > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_iscollection, iscollection);
		}
		if(collectionid > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_collectionid, collectionid);
		}
		
		// The element is opened when at least one child exists, and children always appear in the
		// order comments, praises, attachments. For example, with only praisesInfo set, the output
		// is the opening tag, then the praises XML, then </circle>. With no children set, the tag
		// self-closes.
		if(commentsInfo != null || praisesInfo != null || seaChatAttsInfo!= null){
			buf.append(">");
			if(commentsInfo != null){
				buf.append(commentsInfo.toXML());
			}
			if(praisesInfo != null){
				buf.append(praisesInfo.toXML());
			}
			if(seaChatAttsInfo != null){
				buf.append(seaChatAttsInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}
	


}

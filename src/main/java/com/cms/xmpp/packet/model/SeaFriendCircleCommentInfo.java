/*
 * Writes one friend-circle comment as a self-closing "circlecomment" element with no children. The
 * element carries the comment's own ids and text, plus details of the author and of the reply
 * target. Most numbers are included only when above zero, and strings only when not null. sex and
 * tosex start at -1 and use a >= 0 test, so an explicit 0 is still written while an untouched
 * field is left out.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeaFriendCircleCommentInfo extends BaseModel {

	public static final String ELEMENT_NAME = "circlecomment";
	public static final String ATTRIBUTE_commentId = "commentid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_updatetime = "updatetime ";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_commentcontent = "commentcontent";
	public static final String ATTRIBUTE_articleid = "articleid";
	public static final String ATTRIBUTE_touserid = "touserid";
	public static final String ATTRIBUTE_IsDel = "isdel";
	public static final String ATTRIBUTE_tocommentid = "tocommentid";
	public static final String ATTRIBUTE_username = "username";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_tousername = "tousername";
	public static final String ATTRIBUTE_torealname = "torealname";
    public static final String ATTRIBUTE_sex = "sex";
    public static final String ATTRIBUTE_avatar ="avatar";
    public static final String ATTRIBUTE_tosex = "tosex";
    public static final String ATTRIBUTE_toavatar = "toavatar";


	public int commentid;
	public int userid;
	public String createtime;
	public String updatetime;
	public String commentcontent;
	public int articleid;
	public int touserid;
	public int isdel;
	public int tocommentid;
	public String username;
	public String realname;
	public String tousername;
	public String torealname;
    /**
     * The -1 default marks the field as unset. For example, leaving sex alone omits the attribute,
     * while sex = 0 writes a sex attribute of 0.
     */
    public int sex = -1;
    public String avatar;
    public int tosex = -1;
    public String toavatar;


	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));
		if(commentid > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_commentId,commentid);
		if(userid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, userid);
		// updatetime is written before createtime, even though the fields are declared in the
		// opposite order; the output follows these if-blocks.
		if(updatetime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_updatetime, updatetime);
		if(createtime != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_createtime, createtime);
		}
		if(commentcontent != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_commentcontent, commentcontent);
		}
		if(articleid > 0){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_articleid, articleid);
		}
		// touserid and tocommentid are checked separately, so the output can carry either one
		// without the other.
		if(touserid > 0 ){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_touserid, touserid);
		}
		if(isdel > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_IsDel,isdel);
		}
		if(tocommentid > 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_tocommentid,tocommentid);
		}
		if(username != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_username, username);
		}
		if(realname != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_realname,realname);
		}
		if(tousername != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_tousername, tousername);
		}
		if(torealname != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_torealname, torealname);
		}
        // These >= 0 tests differ from the > 0 tests above; switching them to > 0 would drop a sex
        // or tosex of 0 from the output.
        if(sex >= 0){
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_sex, sex);
        }
        if(avatar != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_avatar, avatar);
        }
        if(tosex >= 0){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_tosex, tosex);
        }
        if(toavatar != null){
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_toavatar, toavatar);
        }
		buf.append("/>");
		return buf.toString();
	}
	

}

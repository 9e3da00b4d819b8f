/*
 * Carries one friend record and serializes it as a self-closing friend element. The record holds
 * the ids linking a user to a friend user, plus the friend's names, remarks, groups,
 * circle-visibility and do-not-disturb flags, blacklist and state values, and profile details. The
 * first block of fields is private behind getters and setters, while the profile fields from
 * birthday onward are public and set directly. toXML checks the fields in a fixed order and calls
 * the inherited GenerateSimpleXmlAttribute for each int above zero and each String that is not
 * null, so unset values simply do not appear.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SeaFriendInfo extends BaseModel implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public final static String ELEMENT_NAME = "friend";
	public final static String ATTRIBUTE_friendid = "friendid";
	public final static String ATTRIBUTE_userid = "userid";
	public final static String ATTRIBUTE_frienduserid = "frienduserid";
	public final static String ATTRIBUTE_friendusername = "friendusername";
	public final static String ATTRIBUTE_friendrealname = "friendrealname";
	public final static String ATTRIBUTE_friendremarks = "friendremarks";
	public final static String ATTRIBUTE_groupids = "groupids";
	public final static String ATTRIBUTE_isdisturbed = "isdisturbed";
	public final static String ATTRIBUTE_isseecircle = "isseecircle";
	public final static String ATTRIBUTE_isseemycircle = "isseemycircle";
	public final static String ATTRIBUTE_avatar = "avatar";
	public final static String ATTRIBUTE_sex = "sex";
	public final static String ATTRIBUTE_createtime = "createtime";
	public final static String ATTRIBUTE_updatetime = "updatetime";
	public final static String ATTRIBUTE_isyourfrienduser = "isyourfrienduser";
	public final static String ATTRIBUTE_blacklistid = "blacklistid";
	public final static String ATTRIBUTE_friendstate = "friendstate";
	/**
	 * ATTRIBUTE_friendnickname below holds the same string, desc; toXML uses only this constant,
	 * for the desc field.
	 */
	public final static String ATTRIBUTE_desc = "desc";
	public final static String ATTRIBUTE_isstar = "isstar";
	public final static String ATTRIBUTE_f_describe = "f_describe";
	/**
	 * This has the same value as ATTRIBUTE_desc and is not used by toXML, so no separate attribute
	 * comes from this constant.
	 */
	public final static String ATTRIBUTE_friendnickname = "desc";
	public final static String ATTRIBUTE_isaddyourfriend = "isaddyourfriend";
	public final static String ATTRIBUTE_name = "name";
	public final static String ATTRIBUTE_albumbg = "albumbg";
	public final static String ATTRIBUTE_birthday = "birthday";
	public final static String ATTRIBUTE_constellation = "constellation";
	public final static String ATTRIBUTE_profession = "profession";
	public final static String ATTRIBUTE_hobby = "hobby";
	public final static String ATTRIBUTE_hometown = "hometown";
	public final static String ATTRIBUTE_currentaddress = "currentaddress";
	public final static String ATTRIBUTE_p = "p";
	/**
	 * source is written in toXML through GenerateSimpleXmlAttribute, like the other attributes.
	 */
	public final static String ATTRIBUTE_source = "source";
	
	/**
	 * These ids and flags default to 0, which toXML treats as unset and leaves out; for example,
	 * friendid 0 produces no friendid attribute.
	 */
	private int friendid;
	private int userid;
	private int frienduserid;
	private String friendusername;
	private String friendrealname;
	private String friendremarks;
	/**
	 * Passed through as one string; toXML does not split or check it.
	 */
	private String groupids;
	private int isdisturbed;
	private int isseecircle;
	private int isseemycircle;
	private String avatar;
	private int sex;
	private String createtime;
	private String updatetime;
	private int isyourfrienduser;
	private int blacklistid;
	private int friendstate;
	private String desc;
	private int isstar;// 星标朋友
	private String f_describe;
	/**
	 * Has a getter and setter but no attribute constant, and toXML never writes it, so it is lost
	 * when the object is turned into XML.
	 */
	private String f_usernote;
	private int isaddyourfriend;// 不加你为好友
	private String name; // 用户好友相关分组名称
	private String albumbg;// 相册背景
	/**
	 * From here on, the fields are public with no accessors; toXML reads them directly, so callers
	 * set them by field assignment.
	 */
	public String birthday;// 生日
	/**
	 * Stored as an int, not a string, unlike the profile fields around it, so 0 is left out of the
	 * XML like the ids.
	 */
	public int constellation; //星座
	public String profession;//职业
	public String hobby; //爱好
	public String hometown;//家乡
	public String currentaddress;  //居住地址
	public String p;// 拼音
	public String source;

	/**
	 * Plain accessors for the private fields; setters store the value with no check, so a negative
	 * id is accepted and then left out by toXML.
	 */
	public int getFriendid() {
		return friendid;
	}

	public void setFriendid(int friendid) {
		this.friendid = friendid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getFrienduserid() {
		return frienduserid;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	public String getFriendusername() {
		return friendusername;
	}

	public void setFriendusername(String friendusername) {
		this.friendusername = friendusername;
	}

	public String getFriendrealname() {
		return friendrealname;
	}

	public void setFriendrealname(String friendrealname) {
		this.friendrealname = friendrealname;
	}

	public String getFriendremarks() {
		return friendremarks;
	}

	public void setFriendremarks(String friendremarks) {
		this.friendremarks = friendremarks;
	}

	public String getGroupids() {
		return groupids;
	}

	public void setGroupids(String groupids) {
		this.groupids = groupids;
	}

	public int getIsdisturbed() {
		return isdisturbed;
	}

	public void setIsdisturbed(int isdisturbed) {
		this.isdisturbed = isdisturbed;
	}

	public int getIsseecircle() {
		return isseecircle;
	}

	public void setIsseecircle(int isseecircle) {
		this.isseecircle = isseecircle;
	}

	public int getIsseemycircle() {
		return isseemycircle;
	}

	public void setIsseemycircle(int isseemycircle) {
		this.isseemycircle = isseemycircle;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsyourfrienduser() {
		return isyourfrienduser;
	}

	public void setIsyourfrienduser(int isyourfrienduser) {
		this.isyourfrienduser = isyourfrienduser;
	}

	public int getBlacklistid() {
		return blacklistid;
	}

	public void setBlacklistid(int blacklistid) {
		this.blacklistid = blacklistid;
	}

	public int getFriendstate() {
		return friendstate;
	}

	public void setFriendstate(int friendstate) {
		this.friendstate = friendstate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIsstar() {
		return isstar;
	}

	public void setIsstar(int isstar) {
		this.isstar = isstar;
	}

	public String getF_describe() {
		return f_describe;
	}

	public void setF_describe(String f_describe) {
		this.f_describe = f_describe;
	}

	public String getF_usernote() {
		return f_usernote;
	}

	public void setF_usernote(String f_usernote) {
		this.f_usernote = f_usernote;
	}

	public int getIsaddyourfriend() {
		return isaddyourfriend;
	}

	public void setIsaddyourfriend(int isaddyourfriend) {
		this.isaddyourfriend = isaddyourfriend;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAlbumbg() {
		return albumbg;
	}
	
	public void setAlbumbg(String albumbg) {
		this.albumbg = albumbg;
	}

	/**
	 * Attributes come out in the order of these checks, not in the order the constants are
	 * declared; for example, sex follows isyourfrienduser and comes before avatar.
	 */
	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		// Each check reads the field directly rather than its getter, so overriding a getter in a
		// subclass does not change what toXML writes.
		if(this.friendid > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_friendid, friendid);
		if(this.userid > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_userid, userid);
		if(this.frienduserid > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_frienduserid, frienduserid);
		// Names and remarks are written whenever they are not null; an empty string still produces
		// the attribute.
		if(this.friendusername != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_friendusername, friendusername);
		if(this.friendrealname != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_friendrealname, friendrealname);
		if(this.friendremarks != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_friendremarks, friendremarks);
		if(this.groupids != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_groupids, groupids);
		// Flags are written only when above zero, so 0 and unset look the same to a receiver.
		if(this.isdisturbed > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isdisturbed, isdisturbed);
		if(this.isseecircle > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isseecircle, isseecircle);
		if(this.isseemycircle > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isseemycircle, isseemycircle);
		if(this.isyourfrienduser > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isyourfrienduser, isyourfrienduser);
		// sex 0 is omitted here, while the praise model writes 0 and skips only negative values.
		if(this.sex > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_sex, sex);
		if(this.avatar != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_avatar, avatar);
		if(this.createtime != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_createtime, createtime);
		if(this.updatetime != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_updatetime, updatetime);
		// blacklistid 0 is left out; any positive id is written as is.
		if(this.blacklistid > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_blacklistid, blacklistid);
		if(this.friendstate > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_friendstate, friendstate);
		if(this.desc != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_desc, desc);
		if(this.isstar > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isstar, isstar);
		if(this.f_describe != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_f_describe, f_describe);
		if(this.isaddyourfriend > 0)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isaddyourfriend, isaddyourfriend);
		// name and albumbg are private, but they are written the same way as the public profile
		// strings.
		if(this.name != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_name, name);
		if(this.albumbg != null)
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_albumbg, albumbg);
		// Profile strings are written whenever they are not null, including empty strings.
		if(this.birthday != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_birthday, birthday);
		}
		// As with the ids, constellation 0 produces no attribute.
		if(this.constellation > 0) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_constellation, constellation);
		}
		if(this.profession != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_profession, profession);
		}
		if(this.hobby != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_hobby, hobby);
		}
		if(this.hometown != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_hometown, hometown);
		}
		if(this.currentaddress != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_currentaddress, currentaddress);
		}
		if(this.p != null) {
			this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_p, p);
		}
		// source is written through GenerateSimpleXmlAttribute like the other attributes. For
		// example, source "qr" adds source="qr" just before the closing "/>".
		if(source != null) {
		    this.GenerateSimpleXmlAttribute(builder, ATTRIBUTE_source, source);
		}
		// The friend element is always self-closing; no child elements are ever nested in it.
		builder.append("/>");
		return builder.toString();
	}

}

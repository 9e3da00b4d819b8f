/*
 * Holds one address-book contact and writes it as a self-closing "address" element with no
 * children. Besides the serialized fields, it carries viewType, isPressAddBtn and
 * sameNameAddressInfos. It also has two pinyin caches that are filled on demand and never written
 * by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.common.HanziToPinyin;
import com.cms.common.Util;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaFriendAddressInfo extends BaseModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "address";
	public static final String ATTRIBUTE_sex = "sex";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_name = "name";
	public static final String ATTRIBUTE_phone = "phone";
	public static final String ATTRIBUTE_username = "username";
	public static final String ATTRIBUTE_reamname = "realname";
	public static final String ATTRIBUTE_remarkname = "remarkname";
	public static final String ATTRIBUTE_avatar = "avatar";
	public static final String ATTRIBUTE_isrriends = "isfriends";
    public static final String ATTRIBUTE_iscanadd = "iscanadd";
	public int sex;
	public int userid;
	public String name;
	public String phone;
	public String username;
	public String realname;
	public String remarkname;
	public String avatar;
	public int isfriends;
	public int viewType;
	public String namePinYin;
	public String realNamePinYin;
	public List<SeaFriendAddressInfo> sameNameAddressInfos = new ArrayList<SeaFriendAddressInfo>();
	public int isPressAddBtn;
    public int iscanadd;
	/**
	 * Computes the pinyin of remarkname, or of realname when Util.isNullOrEmpty(remarkname) is
	 * true, and caches it in realNamePinYin. Once cached, later changes to remarkname or realname
	 * are not reflected. A null result is recomputed on the next call.
	 */
	public String getFriendRealNamePinYin(){
		if(realNamePinYin != null)
			return realNamePinYin;
		realNamePinYin = HanziToPinyin.getPinYin(Util.isNullOrEmpty(remarkname)?realname:remarkname); 
		return realNamePinYin;
	}
	
	
	/**
	 * Uses the same caching as above, but for name alone; setting namePinYin back to null forces a
	 * recompute.
	 */
	public String getFriendNamePinYin(){
		if(namePinYin != null)
			return namePinYin;
		namePinYin = HanziToPinyin.getPinYin(name); 
		return namePinYin;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));
		// isfriends is written first. Like sex, userid and iscanadd, it is written only when above
		// zero. Strings are written whenever they are not null, so empty strings are written too.
		if(isfriends > 0)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isrriends, isfriends);
		if(sex > 0)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_sex,sex);
		if(userid > 0)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_userid,userid);
		if(name != null)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_name, name);
		if(phone != null)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_phone, phone);
		if(username != null)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_username, username);
		if(realname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_reamname, realname);
		if(remarkname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_remarkname, remarkname);
		if(avatar != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_avatar, avatar);
        if(iscanadd > 0){
            GenerateSimpleXmlAttribute(buf,ATTRIBUTE_iscanadd, iscanadd);
        }
		buf.append("/>");
		return buf.toString();
	}
	

}

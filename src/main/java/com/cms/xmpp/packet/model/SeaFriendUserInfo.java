/*
 * Carries a friend's profile and serializes it as a self-closing seauser element. All data sits in
 * public fields that callers set directly. toXML walks them in a fixed order, emitting an int only
 * when it is above zero and a string only when it is not null. loadingState, loadingText,
 * itemType, viewType and isPressAddBtn stay on the object and are not part of the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SeaFriendUserInfo extends BaseModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int userid;
	public String username;
	public String realname;
	public int sex;
	public String avatar;

	public int loadingState;
	public String loadingText;
	public int itemType;
	public int viewType;

    public int isPressAddBtn;
	public int defaultrootid;
	public String companyname;
	public String description;
	public String email;
	public String mobilephone;
	/**
	 * Serialized under the attribute name isupload, not under the field's own name.
	 */
	public int isuploadPhone;
	public int systemessagecount;
	public String remarkname;
	public int isaddyourfriend;
	public String albumbg;
	public String birthday;
	public int constellation;
	public String profession;
	public String hobby;
	public String hometown;
	public String currentaddress;

	/**
	 * Written under circlenewsavatar, a name that differs from both this field name and
	 * circleavatar.
	 */
	public String circlenewavatar;
	public String circleavatar;
	public int circlenewnums;


	/**
	 * Returns realname unchanged with no conversion, so anything ordering by this value orders by
	 * the name as stored.
	 */
	public String getFriendNamePinYin()
	{
		return realname;
	}
	
	
	public static final String ELEMENT_NAME = "seauser";
	public static final String ATTRIBUTE_userid="userid";
	public static final String ATTRIBUTE_username="username";
	public static final String ATTRIBUTE_realname="realname";
	public static final String ATTRIBUTE_sex="sex";
	public static final String ATTRIBUTE_avatar="avatar";
	public static final String ATTRIBUTE_defaultrootid="defaultrootid";
	public static final String ATTRIBUTE_companyname="companyname";
	public static final String ATTRIBUTE_description="description";
	public static final String ATTRIBUTE_email="email";
	public static final String ATTRIBUTE_mobilephone="mobilephone";
	public static final String ATTRIBUTE_isuploadPhone="isupload";
	public static final String ATTRIBUTE_SystemMessageCount="systemmessagecount";
	public static final String ATTRIBUTE_remarkname="remarkname";
	public static final String ATTRIBUTE_isaddyourfriend="isaddyourfriend";
	public static final String ATTRIBUTE_albumbg="albumbg";
	public static final String ATTRIBUTE_birthday="birthday";
	public static final String ATTRIBUTE_constellation="constellation";
	public static final String ATTRIBUTE_profession="profession";
	public static final String ATTRIBUTE_hobby="hobby";
	public static final String ATTRIBUTE_hometown="hometown";
	public static final String ATTRIBUTE_currentaddress="currentaddress";

	public static final String ATTRIBUTE_circlenewavatar="circlenewsavatar";
	public static final String ATTRIBUTE_circleavatar="circleavatar";
	public static final String ATTRIBUTE_circlenewnums="circlenewnums";

	
	
	@Override
	public String toXML()
	{
		// Example: userid 12, realname "x", sex 0 and remarkname "" produce userid, realname and
		// an empty remarkname attribute, but no sex attribute.
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		// A userid of 0 or below counts as unset and is left out.
		if (userid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_userid, userid);
		}
		if (username != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_username, username);
		}
		
		if (realname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_realname, realname);
		}
		if (sex > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_sex, sex);
		}
		if (avatar != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_avatar, avatar);
		}
		if (defaultrootid > 0)
		{
			// defaultrootid is formatted inline as name="value", and as a positive int its text is
			// digits only.
			buff.append(String.format(" %s=\"%s\"", ATTRIBUTE_defaultrootid, defaultrootid));
		}
		if (companyname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_companyname, companyname);
		}
		if (description != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_description, description);
		}
		if (email != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_email, email);
		}
		if (mobilephone != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_mobilephone, mobilephone);
		}
		if (isuploadPhone > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_isuploadPhone, isuploadPhone);
		}
        // Counts such as systemessagecount and circlenewnums are omitted at 0, so a zero count
        // shows up as no attribute at all.
        if (systemessagecount > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_SystemMessageCount, systemessagecount);
		}
		if (remarkname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_remarkname, remarkname);
		}
        if (isaddyourfriend > 0)
        {
            GenerateSimpleXmlAttribute(buff, ATTRIBUTE_isaddyourfriend, isaddyourfriend);
        }
		if (albumbg != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_albumbg, albumbg);
		}
		if (birthday != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_birthday, birthday);
		}
		// constellation is held as an int, and a value of 0 leaves it out of the element.
		if (constellation > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_constellation, constellation);
		}
		if (profession != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_profession, profession);
		}
		if (hobby != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_hobby, hobby);
		}
		if (hometown != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_hometown, hometown);
		}

		if (currentaddress != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_currentaddress, currentaddress);
		}
		if (circlenewavatar != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_circlenewavatar, circlenewavatar);
		}
		if (circleavatar != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_circleavatar, circleavatar);
		}
		if (circlenewnums > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_circlenewnums, circlenewnums);
		}
		// The element closes with /> and never nests child elements.
		buff.append("/>");
		return buff.toString();
	}
	
	
	
}

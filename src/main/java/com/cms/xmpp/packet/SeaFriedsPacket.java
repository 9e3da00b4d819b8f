/*
 * Serializes a friends-related XMPP IQ request into its child XML: a single query element in a
 * custom namespace whose attributes come from the fields of this object. A field is left out when
 * it still holds its "unset" value. For most ints that means zero or below, for Strings and model
 * objects null. Callers fill in only the fields one request needs, through the setters or by
 * assigning the public fields directly. Smack then calls getChildElementXML to build the payload.
 * Attribute values from Strings pass through escapeAttribute, while nested model objects add their
 * own toXML output as child content.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaFriendAddressesInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgsInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;
import com.cms.xmpp.packet.model.SeaUserInvitationsInfo;

import org.jivesoftware.smack.packet.IQ;

/**
 * Holds no logic beyond accessors and serialization. A new instance has every int at 0 and every
 * reference at null except issetdefaultroot, so a bare instance serializes to an empty
 * self-closing query element.
 */
public class SeaFriedsPacket extends IQ {
	
	/**
	 * Used for both the opening tag and the closing tag, so the two always stay in step.
	 */
	public static final String ELEMENT_NAME = "query";
	
	
	/**
	 * Emitted as the xmlns attribute of the query element, right after the element name and before
	 * any other attribute.
	 */
	public static final String NAME_SPACE = "mos:iq:seafriends";
	
	/**
	 * Each ATTRIBUTE_ constant is the wire name of the attribute written for the field of matching
	 * name. In most cases the field and wire names are identical.
	 */
	public static final String ATTRIBUTE_isadd = "isadd";
	public static final String ATTRIBUTE_isdel = "isdel";
	
	public static final String ATTRIBUTE_ishit = "ishit";
	public static final String ATTRIBUTE_isapply = "isapply";
	
	/**
	 * Int flags like this one are written only when greater than zero. For example, isadd = 1
	 * produces isadd="1", while 0 or -1 leaves the attribute out.
	 */
	private int isadd;
	private int isdel;
	private int ishit;
	private int isapply;
	private int isagree;
	public static final String ATTRIBUTE_isagree = "isagree";
	private int issearch;
	public static final String ATTRIBUTE_issearch = "issearch";
	public static final String ATTRIBUTE_isfriendinfos = "isfriendinfos";
	/**
	 * Public and without accessors, so callers assign it directly; getChildElementXML reads it the
	 * same way as the private fields.
	 */
	public int isfriendinfos;
	private int ismyinfos;
	public static final String ATTRIBUTE_ismyinfos = "ismyinfos";
	// -1 means not set; 0 is a value that is sent
	private int issetdefaultroot=-1;
	public static final String ATTRIBUTE_issetdefaultroot = "issetdefaultroot";
	private int issex;
	public static final String ATTRIBUTE_issex = "issex";
	private String isnickname;
	public static final String ATTRIBUTE_isnickname = "isnickname";
	/**
	 * Public String fields have no setters. Any non-null value is written, after escaping, and
	 * null omits the attribute.
	 */
	public String issetrealname;
	public static final String ATTRIBUTE_issetrealname = "issetrealname";
	public String issetdescription;
	public static final String ATTRIBUTE_issetdescription = "issetdescription";
	public static final String ATTRIBUTE_setfriendremarks = "setfriendremarks";
	public String setfriendremarks;
	public static final String ATTRIBUTE_setfrienddescribe = "setfrienddescribe";
	public String setfrienddescribe;
	public static final String ATTRIBUTE_describeattachids = "describeattachids";
	public String describeattachids;
	
	private int issetfriendremarks;
	/**
	 * The wire name differs from the field name. The value of issetfriendremarks goes out as
	 * issetfriendremarksordescribe="...".
	 */
	public static final String ATTRIBUTE_issetfriendremarks = "issetfriendremarksordescribe";
	public static final String ATTRIBUTE_taguserid = "taguserid";
	/**
	 * Sent only when positive, so a tag user id of 0 cannot be expressed in the output.
	 */
	public int taguserid;
	public static final String ATTRIBUTE_issettag = "issettag";
	public int issettag;
	public static final String ATTRIBUTE_isgettags = "isgettags";
	public int isgettags;
	public static final String ATTRIBUTE_isgettagsusersbytagid = "isgettagsusersbytagid";
	public int isgettagsusersbytagid;
	
	public int issetavatar;
	public static final String ATTRIBUTE_issetavatar = "issetavatar";
	
	public int isfriendinfostype;
	public static final String ATTRIBUTE_isfriendinfostype = "isfriendinfostype";
	
	public String issetphone;
	public static final String ATTRIBUTE_issetphone = "issetphone";
	
	/**
	 * An int flag despite the noun-like name; it is sent as getregisterurl="n" only when n > 0.
	 */
	public int getregisterurl;
	public static final String ATTRIBUTE_getregisterurl = "getregisterurl";
	public String source;
	public static final String ATTRIBUTE_source = "source";
	public String url;
	public static final String ATTRIBUTE_url = "url";
	
	public String code;
	public static final String ATTRIBUTE_code = "code";
	public String messagetext;
	public static final String ATTRIBUTE_messagetext = "messagetext";
	
	/**
	 * Unlike the other ints it is tested with != 0, so negative values are sent as well. For
	 * example, -5 produces maxuserid="-5".
	 */
	public int maxuserid;
	public static final String ATTRIBUTE_maxuserid = "maxuserid";
	/**
	 * Written only when positive; with nums = 0 the attribute is absent rather than sent as zero.
	 */
	public int nums;
	public static final String ATTRIBUTE_nums = "nums";
	
	public String issetbirthday;
	public static final String ATTRIBUTE_issetbirthday = "issetbirthday";
	/**
	 * Sent only when greater than zero, so 0 cannot be transmitted as a constellation value.
	 */
	public int constellation;
	public static final String ATTRIBUTE_constellation = "constellation";
	public String issetprofession;
	public static final String ATTRIBUTE_issetprofession = "issetprofession";
	public String issethobby;
	public static final String ATTRIBUTE_issethobby = "issethobby";
	/**
	 * An int flag here, unlike the String hometown field below, which carries the actual text and
	 * is serialized separately.
	 */
	public int issethometown;
	public static final String ATTRIBUTE_issethometown = "issethometown";
	public int issetcurrentaddress;
	public static final String ATTRIBUTE_issetcurrentaddress = "issetcurrentaddress";
	
	public String province;
	public static final String ATTRIBUTE_province = "province";
	public String city;
	public static final String ATTRIBUTE_city = "city";
	public String county;
	public static final String ATTRIBUTE_county = "county";
	public String keyword;
	public static final String ATTRIBUTE_keyword = "keyword";
	
	public int sex;
	public static final String ATTRIBUTE_sex = "sex";
	public String surname;
	public static final String ATTRIBUTE_surname = "surname";
	public int agestart;
	public static final String ATTRIBUTE_agestart = "agestart";
	public int ageend;
	public static final String ATTRIBUTE_ageend = "ageend";
	public String profession;
	public static final String ATTRIBUTE_profession = "profession";
	
	public String hometown;
	public static final String ATTRIBUTE_hometown = "hometown";
	public String currentAddress;
	/**
	 * The wire name is all lower case ("currentaddress") although the field uses camel case.
	 */
	public static final String ATTRIBUTE_currentAddress = "currentaddress";
	public String hobby;
	public static final String ATTRIBUTE_hobby = "hobby";
	
	/**
	 * Serialized like the other positive-only ints; a result of 0 or below never reaches the XML.
	 */
	public int result;
	public static final String ATTRIBUTE_result = "result";
	
	public String getIsnickname() {
		return isnickname;
	}
	
	public int getIssetavatar() {
		return issetavatar;
	}

	public void setIssetavatar(int issetavatar) {
		this.issetavatar = issetavatar;
	}

	public int getIsfriendinfostype() {
		return isfriendinfostype;
	}

	public void setIsfriendinfostype(int isfriendinfostype) {
		this.isfriendinfostype = isfriendinfostype;
	}

	public void setIsnickname(String isnickname) {
		this.isnickname = isnickname;
	}
	/**
	 * Declared between accessors; position in the class has no effect on output order, which is
	 * fixed by getChildElementXML.
	 */
	public static final String ATTRIBUTE_frienduserid = "frienduserid";
	
	/**
	 * Sent as frienduserid="n" only for n > 0.
	 */
	private int frienduserid;
	
	public int getTaguserid() {
		return taguserid;
	}

	public void setTaguserid(int taguserid) {
		this.taguserid = taguserid;
	}

	public int getIssettag() {
		return issettag;
	}

	public void setIssettag(int issettag) {
		this.issettag = issettag;
	}

	/**
	 * Written first among the attributes, right after xmlns, when non-null.
	 */
	private String updatetime;
	public static final String ATTRIBUTE_updatetime = "updatetime";
	
	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getIshit() {
		return ishit;
	}

	public void setIshit(int ishit) {
		this.ishit = ishit;
	}

	public int getIsapply() {
		return isapply;
	}

	public void setIsapply(int isapply) {
		this.isapply = isapply;
	}

	public int getIsagree() {
		return isagree;
	}

	public void setIsagree(int isagree) {
		this.isagree = isagree;
	}

	public int getFrienduserid() {
		return frienduserid;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSystemmessageid() {
		return systemmessageid;
	}

	public void setSystemmessageid(int systemmessageid) {
		this.systemmessageid = systemmessageid;
	}

	public SeaFriendsInfo getSeaFriendsInfo() {
		return seaFriendsInfo;
	}

	public void setSeaFriendsInfo(SeaFriendsInfo seaFriendsInfo) {
		this.seaFriendsInfo = seaFriendsInfo;
	}

	public int getIssearch() {
		return issearch;
	}

	public void setIssearch(int issearch) {
		this.issearch = issearch;
	}

	public SeaFriendSysmsgsInfo getSeaFriendSysmsgsInfo() {
		return seaFriendSysmsgsInfo;
	}

	public void setSeaFriendSysmsgsInfo(SeaFriendSysmsgsInfo seaFriendSysmsgsInfo) {
		this.seaFriendSysmsgsInfo = seaFriendSysmsgsInfo;
	}

	public int getIssetfriendremarks() {
		return issetfriendremarks;
	}

	public void setIssetfriendremarks(int issetfriendremarks) {
		this.issetfriendremarks = issetfriendremarks;
	}

	public int getIsmyinfos() {
		return ismyinfos;
	}

	public void setIsmyinfos(int ismyinfos) {
		this.ismyinfos = ismyinfos;
	}


	/**
	 * Returns -1 until a setter call changes it, matching the field's initial value.
	 */
	public int getIssetdefaultroot() {
		return issetdefaultroot;
	}

	/**
	 * Passing any negative value removes the attribute from the next serialization; 0 or above
	 * includes it.
	 */
	public void setIssetdefaultroot(int issetdefaultroot) {
		this.issetdefaultroot = issetdefaultroot;
	}

	public int getIssex() {
		return issex;
	}

	public void setIssex(int issex) {
		this.issex = issex;
	}

	/**
	 * Declared after its accessors; escaped before output, since an account string may contain
	 * quote or ampersand characters.
	 */
	private String account;
	public static final String ATTRIBUTE_account = "account";
	private int systemmessageid;
	public static final String ATTRIBUTE_systemmessageid = "systemmessageid";
	/**
	 * Model objects are spliced in as raw markup from their own toXML, with no escaping here.
	 * Their serializers must therefore produce well-formed XML themselves.
	 */
	private SeaFriendsInfo seaFriendsInfo;

	private SeaFriendSysmsgsInfo seaFriendSysmsgsInfo;
	
	/**
	 * Public model references without accessors; any one being non-null switches the element from
	 * self-closing to open/close form.
	 */
	public SeaFriendUsersInfo seaFriendUsersInfo;
	
	public SeaFriendTagsInfo seaFriendTagsInfo;
	
	public SeaFriendTagUsersInfo seaFriendTagUsersInfo;
	
	public SeaUserInvitationsInfo invitationsInfo;
	
	public SeaChatAttsInfo seaChatAttsInfo;
	
	public SeaFriendAddressesInfo seaFriendAddressesInfo;
	
	
	/**
	 * Sent as issearchall="n" only when n is positive.
	 */
	public  int  issearchall;
	public static final String ATTRIBUTE_issearchall = "issearchall";
	public int isstar;
	public static final String ATTRIBUTE_isstar = "isstar";
	
		
	public int isseecircle;
	public static final String ATTRIBUTE_isseecircle = "isseecircle";
	
	public int isseemycircle;
	public static final String ATTRIBUTE_isseemycircle = "isseemycircle";
			
	/**
	 * Builds the XML by appending attributes in a fixed order, then either self-closes or writes
	 * children and a closing tag. The attribute order is set by the order of the if blocks below,
	 * not by field declaration order. Each call recomputes the string from current field values,
	 * so changing a field after one call affects the next.
	 */
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		// The start tag is left open here so the following blocks can append attributes before it
		// is closed by "/>" or ">".
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (this.updatetime != null) {
			// Strings go through escapeAttribute, so a value such as a"b cannot break out of the
			// quoted attribute.
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_updatetime, escapeAttribute(updatetime)));
		}
		if (this.isadd >0) {
			// The int is formatted with %s, giving its plain decimal form, e.g. 3 becomes "3".
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isadd, isadd));
		}
		if (this.isdel >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdel, isdel));
		}
		if (this.ishit >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ishit, ishit));
		}
		if (this.isapply >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isapply, isapply));
		}
		if (this.isagree >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isagree, isagree));
		}
		if (this.issearch >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearch, issearch));
		}
		if (this.frienduserid >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_frienduserid, frienduserid));
		}
		if (this.account != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_account, escapeAttribute(account)));
		}
		if (this.systemmessageid >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_systemmessageid, systemmessageid));
		}
		if (this.issetdefaultroot >=0) {
			// The >= 0 test makes 0 a value that is sent; this is the only int besides maxuserid
			// whose zero value appears in output.
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetdefaultroot, issetdefaultroot));
		}
		if (this.ismyinfos >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ismyinfos, ismyinfos));
		}
		if (this.issetfriendremarks >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetfriendremarks, issetfriendremarks));
		}
		if (this.isstar >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isstar, isstar));
		}
		if (this.isseecircle >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isseecircle, isseecircle));
		}
		if (this.isseemycircle >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isseemycircle, isseemycircle));
		}
		if (this.issex >0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issex, issex));
		}
		if (this.isnickname != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isnickname, escapeAttribute(isnickname)));
		}
		if (this.issetrealname != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetrealname, escapeAttribute(issetrealname)));
		}
		if (this.issetdescription != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetdescription, escapeAttribute(issetdescription)));
		}
		
		if (this.setfriendremarks != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_setfriendremarks, escapeAttribute(setfriendremarks)));
		}
		
		if (this.setfrienddescribe != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_setfrienddescribe, escapeAttribute(setfrienddescribe)));
		}
		
		if (this.describeattachids != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_describeattachids, escapeAttribute(describeattachids)));
		}
		
		if (this.taguserid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_taguserid, taguserid));
		}
		
		if (this.issettag > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issettag, issettag));
		}
		
		if (this.isgettags > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgettags, isgettags));
		}
		
		if (this.isgettagsusersbytagid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgettagsusersbytagid, isgettagsusersbytagid));
		}
		
		if (this.isfriendinfos > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isfriendinfos, isfriendinfos));
		}
		
		if (this.issetavatar > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetavatar, issetavatar));
		}
		
		if (this.isfriendinfostype > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isfriendinfostype, isfriendinfostype));
		}
		
		if (this.issetphone != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetphone, escapeAttribute(issetphone)));
		}
		
		if (this.code != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_code, escapeAttribute(code)));
		}
		
		if (this.messagetext != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_messagetext, escapeAttribute(messagetext)));
		}
		// Uses != 0 rather than > 0, so negative ids are serialized too.
		if (this.maxuserid != 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_maxuserid, maxuserid));
		}
		
		if (this.nums > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_nums, nums));
		}
		
		if (this.issetbirthday != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetbirthday, escapeAttribute(issetbirthday)));
		}
		
		if (this.constellation > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_constellation, constellation));
		}
		
		if (this.issetprofession != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetprofession, escapeAttribute(issetprofession)));
		}
		
		if (this.issethobby != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issethobby, escapeAttribute(issethobby)));
		}
		
		if (this.issethometown > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issethometown, issethometown));
		}
		
		if (this.issetcurrentaddress > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issetcurrentaddress, issetcurrentaddress));
		}
		
		if (this.province != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_province, escapeAttribute(province)));
		}
		if (this.city != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_city, escapeAttribute(city)));
		}
		if (this.county != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_county, escapeAttribute(county)));
		}
		if (this.keyword != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_keyword, escapeAttribute(keyword)));
		}
		
		
		if (this.sex > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_sex, sex));
		}
		if (this.surname != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_surname, escapeAttribute(surname)));
		}
		if (this.agestart > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_agestart, agestart));
		}
		if (this.ageend > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ageend, ageend));
		}
		if (this.profession != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_profession, escapeAttribute(profession)));
		}
		if (this.hometown != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_hometown, escapeAttribute(hometown)));
		}
		if (this.currentAddress != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_currentAddress, escapeAttribute(currentAddress)));
		}
		if (this.hobby != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_hobby, escapeAttribute(hobby)));
		}
		
		if (this.result > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_result, result));
		}
		
		if (this.issearchall > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearchall, issearchall));
		}
		
		if (this.getregisterurl > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_getregisterurl, getregisterurl));
		}
		
		
		if (this.url != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_url, escapeAttribute(url)));
		}
		
		if (this.source != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_source, escapeAttribute(source)));
		}
		
		// The element self-closes only when every listed model reference is null. Even one
		// non-null reference forces the open/close form, even if its content then adds nothing.
		if(this.seaFriendsInfo == null&&this.seaFriendSysmsgsInfo == null&&this.seaFriendUsersInfo == null
				&& this.invitationsInfo == null&& this.seaFriendTagsInfo == null&& this.seaFriendTagUsersInfo == null&& this.seaFriendAddressesInfo == null&& this.seaChatAttsInfo == null){
			buf.append("/>");
		}else{
			buf.append(">");
			// These three form an else-if chain, so at most one of them is written: the first that
			// is non-null with a non-empty list wins. If seaFriendsInfo is non-null but its list
			// is empty, the chain falls through to the next candidate.
			if(this.seaFriendsInfo!=null&&this.seaFriendsInfo.getFriends().size()>0)
				buf.append(this.seaFriendsInfo.toXML());
			else if(this.seaFriendSysmsgsInfo!=null&&this.seaFriendSysmsgsInfo.getFriendSysmsgs().size()>0)
				buf.append(this.seaFriendSysmsgsInfo.toXML());
			else if(this.seaFriendUsersInfo!=null&&this.seaFriendUsersInfo.getFriendUsers().size()>0)
				buf.append(this.seaFriendUsersInfo.toXML());
			// Tags, tag users and chat attachments are appended whenever non-null, with no size
			// check, independently of the chain above and of each other.
			if(this.seaFriendTagsInfo!=null)
				buf.append(this.seaFriendTagsInfo.toXML());
			if(this.seaFriendTagUsersInfo!=null)
				buf.append(this.seaFriendTagUsersInfo.toXML());
			if(this.seaChatAttsInfo!=null)
				buf.append(this.seaChatAttsInfo.toXML());
			// Address info is written only when its list is non-empty; a non-null but empty holder
			// still yields the open/close form with no address content.
			if(this.seaFriendAddressesInfo!=null&&this.seaFriendAddressesInfo.getFriendAddressInfos().size()>0)
				buf.append(this.seaFriendAddressesInfo.toXML());
			// Reuses ELEMENT_NAME so the closing tag always matches the opening one.
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}
		return buf.toString();
	}

	/**
	 * Replaces the five XML special characters with entities so the value fits inside a
	 * double-quoted attribute. For example, a"b<c becomes a&quot;b&lt;c. The callers check for
	 * null first, because value.length() would throw on null.
	 */
	private static String escapeAttribute(String value) {
		// The initial capacity equals the input length. It grows automatically when entities make
		// the result longer, e.g. "&" becomes five characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// The apostrophe is escaped too, although the attributes here are double-quoted, so
			// the output stays valid if the quoting style changes.
			case '\'': sb.append("&apos;"); break;
			// All other characters, including non-ASCII ones, are copied unchanged.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}

package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**企业空间
 */
public class CorporateSpaceApplyPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:spaceapply";
	
	public static final String ATTRIBUTE_enterprisetype="enterprisetype";//企业类型
	public int enterprisetype;
	public static final String ATTRIBUTE_industryid="industryid";//行业id
	public int industryid;
	public static final String ATTRIBUTE_sheng="sheng";//省
	public int sheng;
	public static final String ATTRIBUTE_shi="shi";//市
	public int shi;
	public static final String ATTRIBUTE_enterpriseeame="enterprisename";//公司名称
	public String enterpriseeame;
	public static final String ATTRIBUTE_shortname="shortname";//简称
	public String shortname;
	public static final String ATTRIBUTE_logo="logo";//logo
	public String logo;
	public static final String ATTRIBUTE_describe="describe";//描述
	public String describe;
	public static final String ATTRIBUTE_contact="contact";//联系电话
	public String contact;
	public static final String ATTRIBUTE_isread="isread";//1为已读，0为未读
	public int isread;
	public static final String ATTRIBUTE_applyid="applyid";//申请id
	public int applyid;
	public static final String ATTRIBUTE_applystate="applystate";//0待审核，1通过，-1拒绝
	public int applystate;
	public static final String ATTRIBUTE_applyreason="applyreason";//拒绝原因
	public String applyreason;

	public CorporateSpaceApplyPacket() {
	}
	
	/**
	 * Every field goes out as an attribute of a self-closed query, never as a child element. Ints
	 * are written only when positive (applystate when non-zero) and strings only when non-null. Strings pass through
	 * escapeForXML, so quotes or angle brackets in the text can't break the attribute.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (enterprisetype>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_enterprisetype, enterprisetype));			
		}
		if (industryid>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_industryid, industryid));			
		}
		if (sheng>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_sheng, sheng));			
		}
		if (shi>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_shi, shi));			
		}
		if (enterpriseeame!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_enterpriseeame, StringUtils.escapeForXML(enterpriseeame)));			
		}
		if (shortname!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_shortname, StringUtils.escapeForXML(shortname)));			
		}
		if (logo!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_logo, StringUtils.escapeForXML(logo)));			
		}
		if (describe!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_describe, StringUtils.escapeForXML(describe)));			
		}
		if (contact!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_contact, StringUtils.escapeForXML(contact)));			
		}
		if (isread>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isread, isread));			
		}
		if (applyid>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_applyid, applyid));			
		}
		// Because of the != 0 test, states 1 and -1 are written here. A state of 0 leaves the
		// attribute out.
		if (applystate!=0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_applystate, applystate));			
		}
		if (applyreason!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_applyreason, StringUtils.escapeForXML(applyreason)));
		}
		

		buf.append("/>");	
		return buf.toString();
	}

}

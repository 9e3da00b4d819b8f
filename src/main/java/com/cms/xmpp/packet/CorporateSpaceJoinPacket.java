/*
 * Builds the enterprise space join query in the mos:iq:spacejoin namespace. Each set field becomes
 * an attribute of the query, and the enterprise models in enterrpiseInfos become its children.
 * Strings pass through escapeForXML, and ints are written only when positive. The exception is
 * applystate, which uses a sentinel so that 0 can be sent.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**企业空间
 */
public class CorporateSpaceJoinPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:spacejoin";
	
	public static final String ATTRIBUTE_enterpriseeame="enterprisename";//企业名称
	public String enterpriseeame;
	public static final String ATTRIBUTE_reason="reason";//加入理由
	public String reason;
	public static final String ATTRIBUTE_realname="realname";//真实姓名
	public String realname;
	public static final String ATTRIBUTE_contact="contact";//联系电话
	public String contact;
	public static final String ATTRIBUTE_isread="isread";//1为已读，0为未读
	public int isread;
	public static final String ATTRIBUTE_applyid="applyid";//申请id
	public int applyid;
	public static final String ATTRIBUTE_applystate="applystate";//0待审核，1通过，-1拒绝
	/**
	 * The value -99 marks the state as unset, because 0 is a real state (pending). Only -1, 0 and
	 * 1 are written, so the default sends no applystate.
	 */
	public int applystate=-99;
	public static final String ATTRIBUTE_applyreason="applyreason";//拒绝原因
	public String applyreason;
	public static final String ATTRIBUTE_isname="isname";//1为代表查询所拥有的企业空间
	public int isname;
	public static final String ATTRIBUTE_PAGEINDEX="pageindex";//页
	public int pageindex;
	/**
	 * The list starts empty, so unless a caller sets it to null the query is always written with
	 * an opening and a closing tag, even when it has no entries.
	 */
	public List<CorporateEnterrpiseInfo> enterrpiseInfos=new ArrayList<CorporateEnterrpiseInfo>();

	public CorporateSpaceJoinPacket() {
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		if (enterpriseeame!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_enterpriseeame, StringUtils.escapeForXML(enterpriseeame)));
		}
		if (reason!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_reason, StringUtils.escapeForXML(reason)));			
		}
		if (realname!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_realname, StringUtils.escapeForXML(realname)));			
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
		// Any value outside -1, 0 and 1, such as the -99 default, leaves the attribute out. Unlike
		// the other ints, where 0 means absent, a state of 0 is sent here.
		if (applystate==-1||applystate==0||applystate==1) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_applystate, applystate));			
		}
		if (applyreason!=null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_applyreason, StringUtils.escapeForXML(applyreason)));			
		}
		if (isname>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isname, isname));			
		}
		if (pageindex>0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_PAGEINDEX, pageindex));			
		}
		
		// Each entry's own toXML is appended in list order. An empty list gives <query
		// ...></query> rather than a self-closed element.
		if (enterrpiseInfos != null) {
			buf.append(">");
			for(CorporateEnterrpiseInfo enterrpiseInfo : enterrpiseInfos){
				buf.append(enterrpiseInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}

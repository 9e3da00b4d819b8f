/*
 * Query IQ in the mos:iq:onlines namespace that asks for user online status. An int sets the level
 * of the lookup, and four String lists of users are turned into optional attributes by
 * getAttributesXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.UserOnlineInfo;

/**
 * 用户在线状态 IQ packet
 */
public class OnlinePacket extends BaseIQ<UserOnlineInfo> {

	public static final String NAME_SPACE = "mos:iq:onlines";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_getleveusers = "getleveusers";
	public static final String ATTRIBUTE_parentusers = "parentusers";
	public static final String ATTRIBUTE_lowerusers = "lowerusers";
	public static final String ATTRIBUTE_askhelpusers = "askhelpusers";
	public static final String ATTRIBUTE_copyusers = "copyusers";

	/**
	 * 获取级别，1通讯录、2会话、3组织机构
	 */
	public int getleveusers;
	/**
	 * 父级人员
	 */
	public String parentusers;
	/**
	 * 下级人员
	 */
	public String lowerusers;
	/**
	 * 所需帮助用户
	 */
	public String askhelpusers;
	/**
	 * 抄送用户
	 */
	public String copyusers;

	public OnlinePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		// getleveusers is written only when positive. The String fields are written when non-null,
		// and an empty string still gives an empty attribute. Values are inserted verbatim, so
		// with getleveusers 2 and copyusers "a" the result is getleveusers="2" copyusers="a".
		StringBuilder sb = new StringBuilder();
		if (getleveusers > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_getleveusers, getleveusers));
		}
		if (parentusers != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_parentusers, parentusers));
		}
		if (lowerusers != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_lowerusers, lowerusers));
		}
		if (askhelpusers != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_askhelpusers, askhelpusers));
		}
		if (copyusers != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_copyusers, copyusers));
		}
		return sb.toString();
	}

}

/*
 * Builds the child XML for a seachat query IQ in the mos:iq:seachat namespace. The caller sets any
 * of the four public payload fields before sending. getChildElementXML then writes the non-null
 * ones, in a fixed order, as children of a single query element.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.packet.IQ;

public class SeaChatMessagePacket extends IQ {

	// 命名空间
	public static final String NAME_SPACE = "mos:iq:seachat";


	// ---------------------------------------------------
	//  标签
	public static final String ELEMENT_NAME = "query";

	/**
	 * 消息
	 */
	public SeaChatMessagesInfo seaChatMessagesInfo;

	/**
	 * 组ChatGroup
	 */
	public SeaChatMessageGroupsInfo seaChatMessageGroupsInfo;

	/**
	 * 组ChatUsers
	 */
	public SeaChatMessageGroupUsersInfo seaChatMessageGroupUsersInfo;

	/** 附件*/
	public SeaChatAttsInfo seaChatAttsInfo;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
	// If all four payloads are null, the element self-closes as <query xmlns="mos:iq:seachat"/>.
	// Otherwise the children follow in the order messages, groups, group users, attachments, each
	// written only when non-null.
	if (seaChatMessagesInfo != null || seaChatMessageGroupsInfo != null || seaChatMessageGroupUsersInfo != null || seaChatAttsInfo != null) {
			buf.append(">");
			if (seaChatMessagesInfo != null) {
				buf.append(seaChatMessagesInfo.toXML());
			}

			if (seaChatMessageGroupsInfo != null ) {
				buf.append(seaChatMessageGroupsInfo.toXML());
			}

			if (seaChatMessageGroupUsersInfo != null ) {
				buf.append(seaChatMessageGroupUsersInfo.toXML());
			}

			if (seaChatAttsInfo != null ) {
				buf.append(seaChatAttsInfo.toXML());
			}

			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}

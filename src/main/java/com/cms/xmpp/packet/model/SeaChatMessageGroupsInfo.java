/*
 * Represents a list of chat groups. It also puts flags and a single group's id, name and update
 * time as attributes on the outer messagegroups element. Each SeaChatMessageGroupInfo added to
 * chatMsggs is nested as its own messagegroup element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表对象
 * 
 */
public class SeaChatMessageGroupsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "messagegroups";

	public static final String ATTRIBUTE_isdel = "isdel";
	public static final String ATTRIBUTE_isadd = "isadd";
	public static final String ATTRIBUTE_isedit = "isedit";
	public static final String ATTRIBUTE_userids = "userids";

	public static final String ATTRIBUTE_messagegroupid = "messagegroupid";
	public static final String ATTRIBUTE_messagegroupname = "messagegroupname";
	public static final String ATTRIBUTE_updatetime = "updatetime";

	/**
	 * The constructor sets this to an empty list. getChatMsgGroups returns this same list, so
	 * anything added through it also appears in the toXML output.
	 */
	public List<SeaChatMessageGroupInfo> chatMsggs = null;


	/**
	 * 群人id
	 */
	public String userids;

	public int messagegroupid;

	public String messagegroupname;


	/**
	 * 新建
	 */
	public int isadd;


	/**
	 * 删除
	 */
	public int isdel;
	/**
	 * 编辑
	 */
	public int isedit;

	/**
	 * 更新时间
	 */
	public String updatetime;


	public SeaChatMessageGroupsInfo() {
		super();
		chatMsggs = new ArrayList<SeaChatMessageGroupInfo>();
	}

	public List<SeaChatMessageGroupInfo> getChatMsgGroups() {
		return chatMsggs;
	}

	public void addChatMsgGroup(SeaChatMessageGroupInfo msgg) {
		this.chatMsggs.add(msgg);
	}

	/**
	 * isadd, isdel and isedit are each written only when positive, so 0 means the flag is absent
	 * from the XML. With isadd=1, messagegroupname="A" and one group in the list, the output is an
	 * opening messagegroups tag carrying isadd and messagegroupname, then the group's element,
	 * then the closing tag. With no groups, the tag self-closes.
	 */
	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isdel, isdel);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isadd, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isedit, isedit);
		}
		if (userids != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_userids, userids);
		}
		if (messagegroupid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupid,
					messagegroupid);
		}
		if (messagegroupname != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupname,
					messagegroupname);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_updatetime, updatetime);
		}
		if (chatMsggs.size() > 0) {
			xmlBuilder.append(">");
			for (SeaChatMessageGroupInfo entry : chatMsggs) {
				xmlBuilder.append(entry.toXML());
			}
			xmlBuilder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xmlBuilder.append("/>");
		}
		return xmlBuilder.toString();
	}
}

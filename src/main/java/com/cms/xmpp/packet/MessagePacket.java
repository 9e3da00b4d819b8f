/*
 * Query IQ in the mos:iq:message namespace for conversation and message-box requests. Callers set
 * paging and target fields, then getChildElementXML builds the whole query element itself from the
 * class constants. Each field becomes an attribute only when set, and the MessageInfo items become
 * children.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MessageInfo;

/**
 * 会话，消息盒子 IQ packet
 */
public class MessagePacket extends BaseIQ<MessageInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:message";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_TO = "to";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_GROUPID = "groupid";
	public static final String ATTRIBUTE_MESSAGEID = "messageid";
	public static final String ATTRIBUTE_isrecallmessage = "isrecallmessage";
	/**
	 * 上次使用此IQ的最大时间戳
	 */
	private String maxtime;

	/**
	 * 向那个人发送消息
	 */
	private int to;

	/**
	 * 数据条数
	 */
	private int size;

	/**
	 * 群id
	 */
	private int groupid;

	/**
	 * 消息id
	 */
	private long messageId;

	public MessagePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	public String getMaxTime() {
		return maxtime;
	}

	/**
	 * The setter names differ from the fields: MaxTime writes maxtime, and ToUser below writes to.
	 */
	public void setMaxTime(String maxTime) {
		this.maxtime = maxTime;
	}

	public int getToUser() {
		return to;
	}

	public void setToUser(int toUser) {
		this.to = toUser;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getGroupid(){
		return groupid;
	}

	public void setGroupid(int groupid){this.groupid = groupid;}

	public long getMessageId(){
		return messageId;
	}

	public void setMessageId(long messageId){
		this.messageId = messageId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// The opening tag is built here from ELEMENT_NAME and NAME_SPACE directly, not from
		// getAttributesXML, so attributes must be added in this method.
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (maxtime != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAX_TIME, maxtime));
		}
		// Numeric attributes are written only when greater than zero, so 0 and negative values
		// mean unset; maxtime is written when non-null, even if empty.
		if(to>0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_TO, to));
		}
		if(size>0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_SIZE, size));
		}
		if(groupid > 0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_GROUPID, groupid));
		}
		if(messageId > 0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MESSAGEID, messageId));
		}
		if(isrecallmessage > 0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isrecallmessage, isrecallmessage));
		}
		// With no items the element self-closes; for example, to 12 and size 20 give query
		// xmlns="mos:iq:message" to="12" size="20"/>.
		if(items.size()>0) {
			sb.append(">");
			for (MessageInfo model : items) {
				sb.append(model.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * Written as isrecallmessage only when positive; it is a public field with no accessor.
	 */
	public int isrecallmessage;//1表示媒体文件的撤回



}

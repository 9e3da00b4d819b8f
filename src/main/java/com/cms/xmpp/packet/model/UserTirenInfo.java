/*
 * Serializes a login-displacement notice as a userlogin element with token, uuid, logout, msg and
 * client attributes and never any children. Strings are written only when non-null and integers
 * only when above zero, and toXML always ends with " />".
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 手机被挤下去 序列化
 *
 */
public class UserTirenInfo extends BaseModel{
	public static final String ELEMENT_NAME = "userlogin";	//元素名称
	public static final String ATTRIBUTE_TOKEN = "token";
	public static final String ATTRIBUTE_UUID = "uuid";
	public static final String ATTRIBUTE_LOGOUT = "logout";
	public static final String ATTRIBUTE_MSG = "msg";
	public static final String ATTRIBUTE_CLIENT = "client";
	private String token;						//用户token
	private String uuid;						//用户uuid
	private int logout;
	private String msg;
	/**
	 * Defaults to 3, so client is sent even if the setter is never called; only setting zero or a
	 * negative value drops it.
	 */
	private int client = 3;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getLogout() {
		return logout;
	}

	public void setLogout(int logout) {
		this.logout = logout;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if(token!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOKEN, token);
		}
		if(uuid!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UUID, uuid);
		}
		// logout is omitted at zero, so a zero value is conveyed only by the attribute's absence.
		if(logout>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LOGOUT, logout);
		}
		if(msg!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MSG, msg);
		}
		if(client>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		sb.append(" />");
		return sb.toString();
	}

}

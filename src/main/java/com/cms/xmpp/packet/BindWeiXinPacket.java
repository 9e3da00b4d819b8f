/*
 * Builds a Smack IQ whose child is a self-closing <query xmlns="mos:iq:weixin"/> element carrying
 * flags such as isweixinlogin, isweixinaccountbindlogin, isweixinaccountunbind and iscreatenew,
 * plus account fields. Callers set the public fields directly before sending. getChildElementXML
 * then writes each field as an attribute only when it is set, in a fixed order, escaping String
 * values with escapeXml.
 */
package com.cms.xmpp.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

@SuppressWarnings({"serial", "unused"})
public class BindWeiXinPacket extends IQ implements Serializable {
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:weixin";

	// These are the attribute names written by getChildElementXML. Most match their field name,
	// but ATTRIBUTE_headurl writes the headurl field as headimgurl.
	public static final String ATTRIBUTE_isweixinlogin = "isweixinlogin";

	public static final String ATTRIBUTE_isweixinaccountbindlogin = " isweixinaccountbindlogin";

	public static final String ATTRIBUTE_isweixinaccountunbind = "isweixinaccountunbind";

	public static final String ATTRIBUTE_iscreatenew = "iscreatenew";

	public static final String ATTRIBUTE_isgetweixinlogininfo = "isgetweixinlogininfo";

	public static final String ATTRIBUTE_client = "client";

	public static final String ATTRIBUTE_code = "code";

	public static final String ATTRIBUTE_version = "version";

	public static final String ATTRIBUTE_nickname = "nickname";

	public static final String ATTRIBUTE_headurl = "headimgurl";

	public static final String ATTRIBUTE_userid = "userid";

	public static final String ATTRIBUTE_username = "username";

	public static final String ATTRIBUTE_password = "password";

	public static final String ATTRIBUTE_token = "token";

	public static final String ATTRIBUTE_isbusiness = "isbusiness";

	//是否获取微信登录信息 0、不获取   1、获取
	public int isgetweixinlogininfo;

	// Integer fields act as flags or ids: zero or a negative value leaves the attribute out, and
	// any positive value is written as its decimal number.
	public int isweixinlogin;

	public int isweixinaccountbindlogin;

	public int iscreatenew;

	public int isweixinaccountunbind;

	// String fields are written only when non-null, so an empty string still produces an empty
	// attribute such as username="".
	public String username;

	public String headurl;

	public String password;

	public String nickname;

	public int userid;

	public int client;
	// 微信code
	public String code;
	public String token;
	public String version;

	public int isbusiness;

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// The tag stays open so the attributes below can be appended; it is closed as an empty
		// element at the end because no child content is sent.
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		//是否是微信登录
		if (isweixinlogin > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isweixinlogin, isweixinlogin));

		//是否是微信帐号绑定登录
		if (isweixinaccountbindlogin > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isweixinaccountbindlogin, isweixinaccountbindlogin));

		//是否是微信帐号解绑
		if (isweixinaccountunbind > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isweixinaccountunbind, isweixinaccountunbind));

		//是否创建新用户
		if (iscreatenew > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_iscreatenew, iscreatenew));

		if (client > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_client, client));

		// For example, code "a&b" is written as code="a&amp;b".
		if (code != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_code, escapeXml(code)));

		if (version != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_version, escapeXml(version)));

		if (nickname != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_nickname, escapeXml(nickname)));

		if (headurl != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_headurl, escapeXml(headurl)));

		if (token != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_token, escapeXml(token)));

		if (username != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_username, escapeXml(username)));

		if (password != null)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_password, escapeXml(password)));

		if (isbusiness > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isbusiness, isbusiness));

		if (userid > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_userid, userid));
		//是否获取微信登录信息
		if (isgetweixinlogininfo > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetweixinlogininfo, isgetweixinlogininfo));
		sb.append("/>");
		return sb.toString();
	}

	// Uses literal replace, not regex, and replaces & first so the entities added by the later
	// replacements are not escaped again.
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}

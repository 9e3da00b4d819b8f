/*
 * Serialises a query element of the qrcodepclogin namespace whose code, message and token become
 * child elements. Each is written only when set: code when non-zero, and message and token when
 * TextUtils.isEmpty says they are non-empty. The getters and setters hold the values that
 * getChildElementXML reads.
 */
package com.cms.xmpp.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class QrCodePcLoginPacket extends IQ {
	
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:qrcodepclogin";
	
	public static final String ELEMENT_CODE = "code";
	
	public static final String ELEMENT_MESSAGE = "message";
	
	public static final String ELEMENT_TOKEN = "token";

	private int code;

	private String message;

	private String token;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// Records whether the opening tag has been closed with '>' yet, so the first child written
		// closes it once and later children don't repeat it.
		boolean hasElement = false;
		
		sb.append(String.format("<%s xmlns=\"%s\"",ELEMENT_NAME,NAME_SPACE));
		
		if (code != 0) {
			if (!hasElement) {
				sb.append(">");
			}
			hasElement = true;
			sb.append(String.format("<%s>%s</%s>", ELEMENT_CODE, code,ELEMENT_CODE));
		}
		if (!TextUtils.isEmpty(message)) {
			if (!hasElement) {
				sb.append(">");
			}
			hasElement = true;
			sb.append(String.format("<%s>%s</%s>", ELEMENT_MESSAGE, message,ELEMENT_MESSAGE));
		}
		if (!TextUtils.isEmpty(token)) {
			if (!hasElement) {
				sb.append(">");
			}
			hasElement = true;
			sb.append(String.format("<%s>%s</%s>", ELEMENT_TOKEN, token,ELEMENT_TOKEN));
		}
		
		// With no children the tag is self-closing, otherwise an end tag follows. For example,
		// code 0, message "ok" and an empty token give a query element holding only
		// <message>ok</message>.
		if(!hasElement)
		{
			sb.append(" />");
		}else
		{
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}

		return sb.toString();
	}

}

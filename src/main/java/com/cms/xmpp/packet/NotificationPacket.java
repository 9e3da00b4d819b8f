/*
 * Query IQ in the push:iq:notification namespace. Its attributes select which notifications to
 * fetch by result flag, search flag, big and small ids, keyword, follow flag and mention flag.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.NotificationInfo;

/**
 * 知识门户消息回调 IQ packet
 */
public class NotificationPacket extends BaseIQ<NotificationInfo> {

	public static final String NAME_SPACE = "push:iq:notification";
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_RESULT = "result";
	public static final String ELEMENT_ISSEARCH = "issearch";
	public static final String ELEMENT_bigid = "bigid";
	public static final String ELEMENT_smallid = "smallid";
	public static final String ELEMENT_keyword = "keyword";
	public static final String ELEMENT_isfollow = "isfollow"; // 1:关注返回，0不是
	public static final String ELEMENT_isat = "isat";

	/**
	 * 0.为新消息
	 */
	public int result;
	/**
	 * Like result above, each of these ints is sent only when positive, so 0 means the attribute
	 * is left out.
	 */
	public int issearch;
	public int isfollow; // 1:关注返回，0不是
	public int isat;
	public int bigid;
	public int smallid;
	public String keyword;

	public NotificationPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		// Attributes appear in this fixed order whatever order the fields were set in; for
		// example, result 0, issearch 1 and keyword "x" give issearch="1" keyword="x". Only the
		// keyword goes through escapeAttribute, because the other values are ints.
		StringBuilder sb = new StringBuilder();
		if (result > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_RESULT, result));
		}
		if (issearch > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_ISSEARCH, issearch));
		}
		if (bigid > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_bigid, bigid));
		}
		if (smallid > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_smallid, smallid));
		}
		if (keyword != null) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_keyword, escapeAttribute(keyword)));
		}
		if (isfollow > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_isfollow, isfollow));
		}
		if (isat > 0) {
			sb.append(String.format(" %s=\"%s\"", ELEMENT_isat, isat));
		}
		return sb.toString();
	}

	/**
	 * "&" is replaced first so the entities added after it are not escaped twice. Example: a&"b
	 * becomes a&amp;&quot;b.
	 */
	private static String escapeAttribute(String text) {
		// String.replace is literal, unlike the regex replaceAll used elsewhere, so none of these
		// characters need regex escaping.
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}

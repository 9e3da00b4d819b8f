/*
 * Builds the single self-closing query element of the power namespace from four public fields that
 * callers set directly before the IQ is serialised. Each field becomes an attribute only when it
 * holds a value: the two strings when non-null, and the two integers when greater than zero.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

/**@com.cms.xmpp.packet.PowerPacket
 * 作用: 对应的xml字段解析，xmpp
 */

public class PowerPacket extends IQ {
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:power";

	public static final String ATTRIBUTE_module = "module";

	public static final String ATTRIBUTE_result = "result";

	public static final String ATTRIBUTE_agreement = "agreement";

	public static final String ATTRIBUTE_gratuityfailuser = "gratuityfailuser";

	public String module;

	public int result;
	public int agreement;
	public String gratuityfailuser;

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (module != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_module, module));
		}
		// Zero and negative integers are dropped, so a result of 0 reads the same as unset; result
		// 2 with agreement 0 yields only result="2".
		if (result > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_result, result));
		}
		if(agreement > 0){
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_agreement, agreement));
		}
		if(gratuityfailuser != null)
		{
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_gratuityfailuser, gratuityfailuser));
		}
		
		sb.append("/>");

		return sb.toString();
	}

}

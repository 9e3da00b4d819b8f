/*
 * Builds a GET IQ in the mos:iq:checkipaddress namespace whose query element holds an optional
 * escaped ip child and an optional result child.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

public class CheckIpAddressPacket extends IQ{

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:checkipaddress";

	/**
	 * Names the result value, which getChildElementXML writes as a child element, not an
	 * attribute.
	 */
	public static final String ATTRIBUTE_RESULT = "result";

	private int mResult;

	private String mIpAddress;

	public CheckIpAddressPacket() {
		super();

		this.setType(IQ.IqType.GET);
	}

	public CheckIpAddressPacket(String ipAddress) {
		// Chaining to the no-argument constructor sets the GET type before the address is stored.
		this();
		this.setIpAddress(ipAddress);
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.mIpAddress = ipAddress;

	}

	public int getResult() {
		return mResult;
	}

	public void setResult(int result) {
		this.mResult = result;

	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"mos:iq:checkipaddress\">");
		// Null and empty addresses are both skipped, and a result of zero or less is omitted too.
		if (mIpAddress != null && mIpAddress.length() > 0) {
			sb.append("<ip>").append(escapeXml(mIpAddress)).append("</ip>");
		}
		if (mResult > 0) {
			sb.append("<result>").append(mResult).append("</result>");
		}
		sb.append("</query>");
		return sb.toString();
	}

	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Builds a SET IQ in the mos:iq:messagereceive namespace for one user, fixed at construction. An
 * optional startid-to-endid range is written with the user id as attributes of a self-closing
 * query element.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

public class ChatMessageReceivePacket extends IQ {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:messagereceive";

	private final int userId;

	private long startId;

	private long endId;

	public ChatMessageReceivePacket(int userId) {
		this.setType(IQ.IqType.SET);
		this.userId = userId;
	}

	public int getUserId() {
		return this.userId;
	}

	public long getStartId() {
		return this.startId;
	}

	public void setStartId(long startId) {
		this.startId = startId;
	}

	public long getEndId() {
		return this.endId;
	}

	public void setEndId(long endId) {
		this.endId = endId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		// Values of zero or less are left out; for example, user 5, start 10 and end 0 give
		// userid="5" startid="10" only.
		if (userId > 0)
			sb.append(String.format(" userid=\"%s\"", userId));

		if (startId > 0)
			sb.append(String.format(" startid=\"%s\"", startId));

		if (endId > 0)
			sb.append(String.format(" endid=\"%s\"", endId));

		sb.append("/>");
		return sb.toString();
	}

}

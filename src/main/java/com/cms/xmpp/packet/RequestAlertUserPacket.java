/*
 * Binds the query element and the requestalertuser namespace to BaseIQ for RequestAlertUsersInfo
 * items, adding no fields or XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestAlertUsersInfo;

public class RequestAlertUserPacket extends
		BaseIQ<RequestAlertUsersInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestalertuser";

	public RequestAlertUserPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}

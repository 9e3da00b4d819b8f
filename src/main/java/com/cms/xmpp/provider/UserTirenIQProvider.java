/*
 * Supplies BaseIQProvider with a fresh UserTirenPacket and UserTirenInfo, and fills the info from
 * its element attributes. Packet-level attributes and child elements are left unread.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.UserTirenPacket;
import com.cms.xmpp.packet.model.UserTirenInfo;

public class UserTirenIQProvider extends
        BaseIQProvider<UserTirenPacket,UserTirenInfo> {

	@Override
	protected UserTirenPacket getNewPacket() {
		return  new UserTirenPacket();
	}

	@Override
	protected UserTirenInfo getNewModel() {
		return new UserTirenInfo();
	}

	@Override
	protected void parsePacketAttribute(UserTirenPacket packet, String attrName,
			String attrValue) {		
	}

	@Override
	protected void parsePacketModelAttribute(UserTirenInfo info,
			String tagName, String attrName, String attrPrefix,
			String attrType, String attrValue) throws Exception {
		
		// Names match case-insensitively and unknown names are skipped. logout and client go
		// through Integer.parseInt, so a non-numeric value such as "yes" throws
		// NumberFormatException out of this method.
		if(attrName.equalsIgnoreCase("token")) info.setToken(attrValue);
		else if(attrName.equalsIgnoreCase("msg")) info.setMsg(attrValue);
		else if(attrName.equalsIgnoreCase("uuid")) info.setUuid(attrValue);
		else if(attrName.equalsIgnoreCase("logout")) info.setLogout(Integer.parseInt(attrValue));
		else if(attrName.equalsIgnoreCase("client")) info.setClient(Integer.parseInt(attrValue));
	}

	@Override
	protected void parsePacketModelChild(UserTirenInfo info, String name,
			String value) throws Exception {
		
	}

}

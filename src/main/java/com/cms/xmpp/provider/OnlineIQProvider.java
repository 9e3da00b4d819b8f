/*
 * Fills in the online-status parts of BaseIQProvider: it creates a fresh OnlinePacket and
 * UserOnlineInfo and maps attribute names to their fields. The uid and status attributes fill each
 * model, while getleveusers and four user-list attributes fill the packet itself.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.UserOnlineInfo;

public class OnlineIQProvider extends BaseIQProvider<OnlinePacket, UserOnlineInfo> {
	@Override
	protected OnlinePacket getNewPacket() {
		return new OnlinePacket();
	}
	@Override
	protected UserOnlineInfo getNewModel() {
		return new UserOnlineInfo();
	}

	@Override
	protected void parsePacketModelAttribute(UserOnlineInfo model, String tag,
			String attributeName, String attributePrefix, String attributeType,
			String attributeValue) throws Exception {
		// uid and status are both parsed as ints; any other model attribute is ignored.
		if(attributeName.equalsIgnoreCase("uid"))
			model.setUserId(Integer.parseInt(attributeValue));
		else if(attributeName.equalsIgnoreCase("status"))
			model.setStatus(Integer.parseInt(attributeValue));
	}

	/**
	 * Child element text is ignored here, so every model value comes from attributes.
	 */
	@Override
	protected void parsePacketModelChild(UserOnlineInfo model, String tag,
			String value) throws Exception {
	}
	@Override
	protected void parsePacketAttribute(OnlinePacket packet,
			String attributeName, String attributeValue) {
		// Only getleveusers is numeric; parentusers, lowerusers, askhelpusers and copyusers are
		// kept as raw strings.
		if (attributeName.equalsIgnoreCase("getleveusers"))
			packet.getleveusers = Integer.parseInt(attributeValue);
		else if (attributeName.equalsIgnoreCase("parentusers"))
			packet.parentusers = attributeValue;
		else if (attributeName.equalsIgnoreCase("lowerusers"))
			packet.lowerusers = attributeValue;
		else if (attributeName.equalsIgnoreCase("askhelpusers"))
			packet.askhelpusers = attributeValue;
		else if (attributeName.equalsIgnoreCase("copyusers"))
			packet.copyusers = attributeValue;
	}
}

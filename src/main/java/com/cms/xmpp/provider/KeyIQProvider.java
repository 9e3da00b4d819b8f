package com.cms.xmpp.provider;

import com.cms.xmpp.packet.KeyPacket;
import com.cms.xmpp.packet.model.KeyInfo;

/**
 * Supplies BaseIQProvider with the packet, the model and the attribute hook for the key
 * (mos:iq:token) replies that AuthorityRunnable waits for before an upload.
 */
public class KeyIQProvider extends BaseIQProvider<KeyPacket, KeyInfo> {
	@Override
	protected KeyPacket getNewPacket() {
		return new KeyPacket();
	}

	@Override
	protected KeyInfo getNewModel() {
		return new KeyInfo();
	}

	@Override
	protected void parsePacketAttribute(KeyPacket packet, String name, String value) {
	}

	@Override
	protected void parsePacketModelChild(KeyInfo model, String name, String value) throws Exception {
	}

	@Override
	protected void parsePacketModelAttribute(KeyInfo model, String elementName, String attributeName,
			String attributeNameSpace, String attributeType, String attributeValue) throws Exception {
		if (attributeName.equalsIgnoreCase(KeyInfo.ATTRIBUTE_KEY))
			model.setKey(attributeValue);
	}
}

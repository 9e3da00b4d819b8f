/*
 * Gives BaseIQProvider a PushDataPacket and PushDataInfo models, copying only the value of a json
 * tag onto the model. Packet attributes, other tags and model children are dropped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.PushDataPacket;
import com.cms.xmpp.packet.model.PushDataInfo;

public class PushDataIQProvider extends BaseIQProvider<PushDataPacket, PushDataInfo> {

	@Override
	protected PushDataPacket getNewPacket() {
		return new PushDataPacket();
	}

	@Override
	protected void parsePacketAttribute(PushDataPacket packet, String name, String value) {
		
	}

	@Override
	protected PushDataInfo getNewModel() {
		return new PushDataInfo();
	}

	@Override
	protected void parsePacketModelAttribute(PushDataInfo modle, String preTag, String tag, String prex, String key, String value)
			throws Exception {
		// The match ignores case, so JSON and json both set the value.
		if (tag.equalsIgnoreCase("json")) {
			modle.setJson(value);
		}
	}

	@Override
	protected void parsePacketModelChild(PushDataInfo modle, String tag, String value) throws Exception {
		
	}
}

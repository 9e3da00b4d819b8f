/*
 * Fills in the FileTransferPacket-specific parts for BaseIQProvider. It supplies fresh packet and
 * FileTransferInfo instances, the name and size attributes, and the desc and base64 child texts of
 * each item.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.FileTransferPacket;
import com.cms.xmpp.packet.model.FileTransferInfo;

public class FileTransferIQProvider extends BaseIQProvider<FileTransferPacket, FileTransferInfo> {

	@Override
	protected void parsePacketModelAttribute(FileTransferInfo info, String tagName, String attrName, String attrPrefix, String attrType,
			String attrValue) throws Exception {
		if (attrName.equalsIgnoreCase("name")) {
			info.setName(attrValue);
		} else if (attrName.equalsIgnoreCase("size")) {
			// Integer.valueOf throws NumberFormatException for a size that is non-numeric or
			// outside int range.
			info.setSize(Integer.valueOf(attrValue));
		}

	}

	@Override
	protected void parsePacketModelChild(FileTransferInfo info, String tagName, String value) throws Exception {
		if (tagName.equalsIgnoreCase("desc")) {
			info.setDescription(value);
		} else if (tagName.equalsIgnoreCase("base64")) {
			info.setBase64Data(value);
		}

	}

	@Override
	protected FileTransferPacket getNewPacket() {
		return new FileTransferPacket();
	}

	/**
	 * No packet-level attributes are read.
	 */
	@Override
	protected void parsePacketAttribute(FileTransferPacket packet, String attrName,
			String attrValue) {
		
	}

	@Override
	protected FileTransferInfo getNewModel() {
		return new FileTransferInfo();
	}
	
}

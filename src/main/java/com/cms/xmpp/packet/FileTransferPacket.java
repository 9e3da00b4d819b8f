/*
 * Declares an IQ query in the mos:iq:files namespace, typed on FileTransferInfo; it inherits all
 * serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.FileTransferInfo;

public class FileTransferPacket extends BaseIQ<FileTransferInfo> {

	public static final String NAME_SPACE = "mos:iq:files";
	public static final String ELEMENT_NAME = "query";

	public FileTransferPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}

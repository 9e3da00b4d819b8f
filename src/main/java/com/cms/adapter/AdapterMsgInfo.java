/*
 * Mutable per-row record that wraps a MessageInfoImpl with file, attachment and download fields;
 * the constructor sets only the message.
 */
package com.cms.adapter;

import com.cms.attachment.Attachment;
import com.cms.db.model.MessageInfoImpl;

public class AdapterMsgInfo {

	public AdapterMsgInfo(MessageInfoImpl msg) {
		msgInfoImpl = msg;
	}

	public int type;
	public int isread;
	public MessageInfoImpl msgInfoImpl;
	public int state;
	public String packetID, fileName, fileId, remotePath, localPath;
	public Attachment att;
	public String length;
	public String downloadTip;
}

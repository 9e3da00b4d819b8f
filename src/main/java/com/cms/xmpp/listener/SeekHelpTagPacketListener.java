/*
 * Stores the tags of a seek-help request when a tag packet arrives over XMPP. Only the first item
 * is read, and only when its isRead flag is above zero. Each tag is stamped with the request's
 * ask-help id and with the user id of the current XMPP connection, and then the whole list is
 * upserted in one call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpTagProvider;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.model.SeekHelpTagInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class SeekHelpTagPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SeekHelpTagPacket) {
			saveRequestTag((SeekHelpTagPacket) packet);
		}

	}
	protected void saveRequestTag(SeekHelpTagPacket tagPacket){
		if(tagPacket.getItemCount()>0){
			SeekHelpTagsInfo requestTags= tagPacket.getItems().get(0);
			if(requestTags.getIsRead()>0){			
				XmppManager xm = XmppManager.getInstance();
				XMPPConnection conn = xm.getConnection();
				// The owner id comes from the live connection, not from the packet, so the
				// connection must already exist when this runs.
				int userId = conn.getUserId();
				List<SeekHelpTagInfoImpl> tags = new ArrayList<SeekHelpTagInfoImpl>();
				for (SeekHelpTagInfo entry : requestTags.getSeekHelpTags()) {
					tags.add(convertTo(entry,userId,requestTags.getAskHelpId()));
				}
				ISeekHelpTagProvider dbProvider = DBHelper.getInstance().getProvider(ISeekHelpTagProvider.class);
				dbProvider.updateSeekHelpTags(tags);
			}
		}
	}
	private SeekHelpTagInfoImpl convertTo(SeekHelpTagInfo from,int userId,long requestId) {
		SeekHelpTagInfoImpl to = new SeekHelpTagInfoImpl();
		to.setId(from.getId());
		to.setName(from.getName());
		to.setAskHelpId(requestId);
		to.setTagId(from.getTagId());
		to.setUserId(userId);
		to.setClient(from.getClient());			
		return to;
	}
}

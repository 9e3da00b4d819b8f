/*
 * Stores a user's tags for one conference from a tag packet. Only the packet's first item is read,
 * and only when its read flag is positive. Each tag is stamped with the user id of the current
 * XMPP connection and the item's conference id, then all tags are written in one provider call.
 */
package com.cms.xmpp.listener;

import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingTagInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class MeetingTagPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof MeetingTagPacket) {
			MeetingTagPacket tagPacket = (MeetingTagPacket) packet;
			saveRequestTag(tagPacket);
		}
	}

	protected void saveRequestTag(MeetingTagPacket tagPacket) {
		// Packets with no items are ignored, and any items after the first are never looked at.
		if (tagPacket.getItemCount() > 0) {
			MeetingTagsInfo requestTags = tagPacket.getItems().get(0);
			if (requestTags.getIsRead() > 0) {
				XmppManager xm = XmppManager.getInstance();
				XMPPConnection conn = xm.getConnection();
				// The owner of the tags is taken from the live connection, not from the packet, so
				// the manager must already hold a connection here.
				int userId = conn.getUserId();
				List<SubjectTagInfoImpl> tags = new ArrayList<SubjectTagInfoImpl>();
				for (MeetingTagInfo entry : requestTags.getMeetingtags()) {
					tags.add(convertTo(entry, userId, requestTags
							.getConferenceid()));
				}
				ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
				dbProvider.updateRequestTags(tags);
			}
		}
	}

	/**
	 * The conference id becomes the tag's object id.
	 */
	private SubjectTagInfoImpl convertTo(MeetingTagInfo from, int userId,
			long requestId) {
		SubjectTagInfoImpl to = new SubjectTagInfoImpl();
		to.setId(from.getId());
		to.setName(from.getName());
		to.setObjectid(requestId);
		to.setTagId(from.getTagId());
		to.setUserId(userId);
		to.setClient(from.getClient());
		return to;
	}

}

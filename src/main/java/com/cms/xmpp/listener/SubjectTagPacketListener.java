/*
 * Saves the tags of one subject for the logged-in user when a tag packet arrives. Only the first
 * item of the packet is read, and only when its isRead flag is positive. Each tag is stamped with
 * the subject id from that item and the user id of the current XMPP connection. The whole list is
 * then passed to SubjectTagProviderImpl in one update.
 */
package com.cms.xmpp.listener;

import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.SubjectTagInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

/**
 * 请示汇报标签监听类
 */
public class SubjectTagPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SubjectTagPacket) {
			saveRequestTag((SubjectTagPacket) packet);
		}
	}

	protected void saveRequestTag(SubjectTagPacket tagPacket) {
		if (tagPacket.getItemCount() > 0) {
			SubjectTagsInfo requestTags = tagPacket.getItems().get(0);
			if (requestTags.getIsRead() > 0) {
				XmppManager xm = XmppManager.getInstance();
				XMPPConnection conn = xm.getConnection();
				// The user id comes from the live connection held by XmppManager, not from the
				// packet.
				int userId = conn.getUserId();
				List<SubjectTagInfoImpl> tags = new ArrayList<SubjectTagInfoImpl>();
				for (SubjectTagInfo entry : requestTags.getSubjecttags()) {
					tags.add(convertTo(entry, userId, requestTags
							.getSubjectid()));
				}
				ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
				dbProvider.updateRequestTags(tags);
			}
		}
	}

	private SubjectTagInfoImpl convertTo(SubjectTagInfo from, int userId,
			long requestId) {
		SubjectTagInfoImpl to = new SubjectTagInfoImpl();
		to.setId(from.getId());
		to.setName(from.getName());
		// The subject id from the enclosing item is stored as the tag's object id.
		to.setObjectid(requestId);
		to.setTagId(from.getTagId());
		to.setUserId(userId);
		to.setClient(from.getClient());
		return to;
	}
}

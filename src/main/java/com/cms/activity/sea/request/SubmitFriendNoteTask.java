/*
 * Updates the remark, description and attachment ids for one friend on the server. After a
 * non-error reply it writes the new remark into the local friends table. Two ids are needed:
 * frienduserid names the friend in the packet, while friendId is the key used to load the local
 * record. The task waits for the reply with the same packet id. An error reply stores its text in
 * errorMsg, and a timeout, an exception or a missing connection returns null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendNoteTask extends BaseSeaAsyncTask<Boolean> {
	private Context context;
	private int frienduserid;
	private String note;
	private String description;
	private String attids;
	private int friendId;

	public SubmitFriendNoteTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.SET);
			// The value 1 flags the packet as a remarks update.
			friedsPacket.setIssetfriendremarks(1);
			friedsPacket.setFrienduserid(frienduserid);
			// attids is passed on as one string, in whatever form the caller built it.
			friedsPacket.describeattachids = attids;
			friedsPacket.setfrienddescribe = description;
			friedsPacket.setfriendremarks = note;

			// Created before sending, filtered on this packet's id, so the reply cannot slip past.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// Only the remark is copied into the local record; the description and attachment
				// ids are sent but not stored here. The lookup uses friendId, so callers must set
				// it as well as frienduserid.
				ISeaFriendsProvider seaFriendsProvider = DBHelper
						.getInstance().getProvider(ISeaFriendsProvider.class);
				SeaFirendInfoImpl info = seaFriendsProvider.getSeaFirendInfoImpl(friendId);
				info.setFriendremarks(note);
				seaFriendsProvider.updateFriendUser(info);
				return true;
			} else if (response != null) {
				// On an error reply the local record is left as it was.
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}
}

/*
 * Turns each prompt packet into local records for the current user, saves them, and broadcasts the
 * same list to this app's receivers. Error replies and packets with no items return before
 * anything is stored or sent.
 */
package com.cms.xmpp.listener;

import android.content.Intent;

import com.cms.base.BaseApplication;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.provider.NotificationPromptProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPromptPacket;
import com.cms.xmpp.packet.model.NotificationPromptInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Packet监听 通知提示: stores the prompts the server pushes and broadcasts
 * com.mos.client.SHOW_NOTIFICATION_PROMPT with them, as AnnouncementPacketListener does for
 * announcements.
 */
public class NotificationPromptPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof NotificationPromptPacket) {
			NotificationPromptPacket np = (NotificationPromptPacket) packet;
			if (np.getType() == IQ.IqType.ERROR || np.getItems().isEmpty()) {
				return;
			}
			// The user id is read once, so every prompt from one packet is stored for the same
			// user.
			int userId = XmppManager.getInstance().getUserId();
			ArrayList<NotificationPromptInfoImpl> infos = new ArrayList<NotificationPromptInfoImpl>();
			for (NotificationPromptInfo entry : np.getItems()) {
				NotificationPromptInfoImpl notify = new NotificationPromptInfoImpl();
				notify.setId(entry.getId());
				notify.setDataId(entry.getDataid());
				notify.setModuleId(entry.getModuleid());
				notify.setPrompttime(entry.getPrompttime());
				// Every prompt is stored with status 0, whatever its entry held.
				notify.setStatus(0);
				notify.setUserId(userId);
				notify.setMessage(entry.getMessage());
				infos.add(notify);
			}
			// The broadcast below carries the full list built here, not just rows this save may
			// have added.
			new NotificationPromptProviderImpl().addNotifications(infos);
			Intent intent = new Intent("com.mos.client.SHOW_NOTIFICATION_PROMPT");
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(BaseApplication.getContext().getPackageName());
			// The list is declared ArrayList, so it goes into the extra through the Serializable
			// overload.
			intent.putExtra("NOTIFICATION_PROMPT_RESULT", infos);
			BaseApplication.getContext().sendBroadcast(intent);
		}
	}
}

package com.cms.xmpp.listener;

import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.cms.base.BaseApplication;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Packet监听 消息盒子: stores the notifications the server pushes (or sends back to
 * LoadNotificationTask) and broadcasts com.mos.client.SHOW_NOTIFICATION once a module for the new
 * unread ones; NotificationReceiver posts them and the home screens recount their badges. Replies
 * to a history search (issearch) are read by the screen that asked.
 */
public class NotificationPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof NotificationPacket) {
			NotificationPacket np = (NotificationPacket) packet;
			if (np.issearch > 0 || np.getType() == IQ.IqType.ERROR) {
				return;
			}
			int userId = XmppManager.getInstance().getUserId();
			List<NotificationInfoImpl> infos = new ArrayList<NotificationInfoImpl>();
			for (NotificationInfo entry : np.getItems()) {
				NotificationInfoImpl notify = new NotificationInfoImpl();
				notify.setId(entry.getId());
				notify.setDataId(entry.getDataid());
				notify.setModuleId(entry.getModuleid());
				notify.setSendTime(entry.getSendtime());
				notify.setStatus(entry.isviewed);
				notify.setUserId(userId);
				notify.setTagid(entry.getTagid());
				notify.setTypeid(entry.getTypeid());
				notify.setMessage(entry.getMessage());
				notify.isfine = entry.isfine;
				notify.isfollow = entry.isfollow;
				notify.isat = entry.isat;
				infos.add(notify);
			}
			// Only the rows new to the local store are announced, so a notification sent twice
			// is shown once.
			List<NotificationInfoImpl> added = new NotificationProviderImpl().addAllNotifications(infos);
			SparseIntArray counts = new SparseIntArray();
			SparseArray<NotificationInfoImpl> lasts = new SparseArray<NotificationInfoImpl>();
			for (NotificationInfoImpl notify : added) {
				if (notify.getStatus() == NotificationInfoImpl.STATUS_UNREAD) {
					counts.put(notify.getModuleId(), counts.get(notify.getModuleId()) + 1);
					lasts.put(notify.getModuleId(), notify);
				}
			}
			for (int i = 0; i < counts.size(); i++) {
				Intent intent = new Intent("com.mos.client.SHOW_NOTIFICATION");
				intent.setPackage(BaseApplication.getContext().getPackageName());
				intent.putExtra("NOTIFICATION_MODULEID", counts.keyAt(i));
				intent.putExtra("NOTIFICATION_COUNT", counts.valueAt(i));
				intent.putExtra("NOTIFICATION_LAST_IMPLINFO", lasts.get(counts.keyAt(i)));
				BaseApplication.getContext().sendBroadcast(intent);
			}
		}
	}
}

/*
 * Requests new announcements from the XMPP server, sending the latest update and view times stored
 * locally, and returns the unread count held by the local announcement store. The request is made
 * only while the connection is both open and authenticated. onCancelled cancels the pending
 * collector so it no longer stays registered on the connection after the task is cancelled.
 */
package com.cms.activity.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.common.Util;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.db.provider.AnnouncementViewUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.model.AnnouncementInfo;
import com.cms.xmpp.packet.model.AnnouncementViewUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载新公告任务
 */
public class LoadAnnouncementTask extends AsyncTask<Boolean, Void, Integer> {
	private Context mContext;
	private PacketCollector collector = null;

	public LoadAnnouncementTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	/**
	 * Runs instead of onPostExecute when the task is cancelled.
	 */
	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		List<AnnouncementInfo> infoImpls = new ArrayList<AnnouncementInfo>();
		XmppManager xm = XmppManager.getInstance();
		if (xm.isConnected() && xm.isAuthenticated()) {
			XMPPConnection conn = xm.getConnection();
			int iUserId = conn.getUserId();
			AnnouncementProviderImpl annProvider = new AnnouncementProviderImpl();
			// The update time is looked up for the current user, while the view time below is read
			// without a user id.
			String maxUpdateTime = annProvider.getMaxTime(iUserId);

			AnnouncementViewUserProviderImpl annViewProvider = new AnnouncementViewUserProviderImpl();
			String maxViewTime = annViewProvider.getMaxViewTime();

			AnnouncementPacket packet = new AnnouncementPacket();
			packet.isloadNotice = 1;
			packet.setMaxTime(maxUpdateTime);
			packet.setMaxViewTime(maxViewTime);
			// Registered before sending so that a reply with this packet ID is captured.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				conn.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (AnnouncementPacket) response;
					if (packet.getAnnouncements().size() > 0) {
						for (AnnouncementInfo ann : packet.getAnnouncements()) {
							// Skips announcements flagged deleted, those the current user has a
							// recorded view time for, and those the user created; the rest are
							// added to infoImpls.
							if (ann.isdel > 0)
								continue;
							boolean isRead = false;
							if (ann.announcementViewUsers.size() > 0) {
								for (AnnouncementViewUserInfo viewUser : ann.announcementViewUsers) {
									if (viewUser.getUserId() == iUserId
											&& !Util.isNullOrEmpty(viewUser.getViewTime())) {
										isRead = true;
										break;
									}
								}
							}
							if (ann.createuserid == iUserId)
								isRead = true;
							if (isRead)
								continue;
							infoImpls.add(ann);
						}
					}
				}
				// The count comes from the local provider rather than the reply, and it is
				// returned even when the reply was null or an error.
				return annProvider.getUnReadAnnouncementCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		// Returns 0 when the connection is not open and authenticated, or when sending or reading
		// the reply throws.
		return 0;
	}
}

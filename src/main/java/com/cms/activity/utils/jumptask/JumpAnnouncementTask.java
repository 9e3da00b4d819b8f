/*
 * Opens the detail screen for one announcement, identified by the id the caller passes in. It runs
 * as an AsyncTask and shows a progress dialog while it works. In the background it sends an
 * announcement request to the XMPP server, carrying the newest update time stored locally for the
 * current user, and waits for the reply. It then looks the announcement up in the local store. If
 * the announcement is found, the UI thread starts the detail activity; otherwise it shows a
 * failure toast.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_announcement.AnnouncementDetialActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

public class JumpAnnouncementTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private int iUserId;
	private long dataId;
	private int moduleTypeId;
	private CProgressDialog dialog;
	private final int pageSize = 10;
	private int page = 1;
	private PacketCollector collector;
	private AnnouncementInfoImpl ainfo;

	public JumpAnnouncementTask(Context context, int moduleTypeId, int dataId) {
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}

	@Override
	protected void onCancelled() {
		// A reply wait may still be in progress when the task is cancelled, so the collector is
		// cancelled here to stop the wait.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (!result) {
			Toast.makeText(context, "加载数据失败，请重试。", Toast.LENGTH_SHORT).show();
		} else {
			// The announcement id and create time come from the locally loaded record, so ainfo is
			// always non-null on this branch.
			Intent intent = new Intent();
			intent.putExtra("announcementId", ainfo.getAnnouncementId());
			intent.putExtra("createtime", ainfo.getCreatetime());
			intent.setClass(context, AnnouncementDetialActivity.class);
			intent.putExtra("isNeedListRefresh", true);
			// The transition call on the next line casts context to Activity, so this branch
			// requires the task to have been built with an Activity context.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XmppManager xm = XmppManager.getInstance();
		XmppManager.XmppParams xp = new XmppManager.XmppParams();
		xm.xmppPreExecute(xp);
		// When there is no authenticated connection, no request is sent and the code goes straight
		// to the local lookup.
		if (xm.isConnected() && xm.isAuthenticated()) {
			final String maxUpdateTime = getMaxUpdateTime();
			XMPPConnection conn = xm.getConnection();
			AnnouncementPacket packet = new AnnouncementPacket();
			packet.setMaxTime(maxUpdateTime);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			try {
				conn.sendPacket(packet);
				// The reply is waited for up to the Smack reply timeout but is not read here; the
				// finally block then cancels the collector.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		
		AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
		// Success depends only on this local lookup, so the task returns true whenever the id
		// exists in the local store, even if the request timed out or was never sent.
		ainfo = announcementProvider.getAnnouncementById((int) dataId);
		
		return ainfo != null;
	}

	private String getMaxUpdateTime() {
		AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
		String maxtime = announcementProvider.getMaxTime(iUserId);
		return maxtime;
	}
	

}

/*
 * Sends a bare XMPP GET of the join packet type and hands the parsed reply packet, or null, to the
 * callback. No page index or keyword is set on the request, and the conditions field is not read.
 * cancelRequest cancels the task before releasing the collector, so after a cancel the callback is
 * not called.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceJoinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadApplyJoinTask extends
		AsyncTask<Void, Void, CorporateSpaceJoinPacket> {
	private Context context;
	TaskCallbackListener taskCallBackListener;
	private PacketCollector collector;
	private SharedPreferencesUtils sharedPrefsUtils;
	public SeaCompanySeniorSearchFragment.Conditions conditions;

	public LoadApplyJoinTask(Context context,
			TaskCallbackListener taskCallBackListener) {
		this.context = context;
		this.taskCallBackListener = taskCallBackListener;
	}


	@Override
	protected void onPostExecute(
			CorporateSpaceJoinPacket CorporateEnterrpiseInfos) {
		if (taskCallBackListener != null) {
			taskCallBackListener.callback(CorporateEnterrpiseInfos);
		}
		super.onPostExecute(CorporateEnterrpiseInfos);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest() {
		this.cancel(true);// 任务取消
		if (collector != null) {
			collector.cancel();
		}
	}

	@Override
	protected CorporateSpaceJoinPacket doInBackground(Void... params) {
		CorporateSpaceJoinPacket packet = null;
		XmppManager xm = XmppManager.getInstance();
		// When the session is not connected and authenticated, packet stays null and null is
		// reported.
		if (xm.isConnected() && xm.isAuthenticated()) {
			packet = new CorporateSpaceJoinPacket();
			packet.setType(IQ.IqType.GET);
			XMPPConnection conn = xm.getConnection();
			// The collector is registered before sending and released in finally after a reply, a
			// timeout or an exception.
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			try {
				conn.sendPacket(packet);
				int timeOut = SmackConfiguration.getPacketReplyTimeout();// 获取超时等待时间
				IQ response = (IQ) collector.nextResult(timeOut);// 获取返回的结果
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The request object is replaced by the reply, so the caller receives the
					// server's parsed packet rather than the one that was sent.
					packet = (CorporateSpaceJoinPacket) response;
				} else {
					// A timeout, which makes nextResult return null, and an ERROR reply both end
					// in null.
					packet = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// An exception while sending, waiting or casting also yields null.
				packet = null;
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		return packet;
	}

}

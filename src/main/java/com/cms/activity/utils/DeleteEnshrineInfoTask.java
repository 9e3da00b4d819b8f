/*
 * Removes a favorite off the UI thread. doInBackground needs a module and a module id, and
 * addEnshrineInfo sends one SET request carrying that item marked inactive. It waits for the reply
 * with the matching packet id and maps it to a result message. onPostExecute shows a success tip
 * with fixed text when the message contains the success marker, and otherwise an error tip with
 * the message itself; the Context must be an Activity.
 */
package com.cms.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.R;
import com.cms.base.widget.DialogUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.EnshrineInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DeleteEnshrineInfoTask extends
		AsyncTask<Integer, Void, String> {

	private Context context;

	public DeleteEnshrineInfoTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	
	@Override
	protected String doInBackground(Integer... params) {
		String message = "收藏失败";
		if (params == null || params.length == 0) {
			return message;
		}

		// Both params[0] and params[1] are read, so callers must pass at least two values.
		message = addEnshrineInfo(params[0], params[1]);

		return message;
	}

	private String addEnshrineInfo(int module, int moduleid) {
		String message;
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(params);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {

			XMPPConnection connection = xmpp.getConnection();
			PacketCollector collector = null;
			IQ response = null;

			EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();
			EnshrineInfo enshrineInfo = new EnshrineInfo();
			enshrineInfo.setModule(module);
			enshrineInfo.setModuleid(moduleid);
			enshrineInfo.setActive(false);
			packet.setType(IQ.IqType.SET);
			packet.addItem(enshrineInfo);
			try {
				// Registering before sending keeps a quick reply from being missed, and cancelling
				// in finally unregisters the collector on every path.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// A timeout leaves response null and counts as a failure.
			if (response == null) {
				return "取消收藏失败";
			}
			if (response.getType() == IQ.IqType.ERROR) {
				String errorMessage = response.getError().getMessage();
				return errorMessage != null ? errorMessage : "取消收藏失败";
			}

			EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket) response;
			int count = userPacket.getItemCount();
			if (count > 0) {
				enshrineInfo = userPacket.getItems().get(0);
				// The removal counts as done only when the first returned item no longer reports
				// the favorite flag; an empty item list is a failure.
				if (enshrineInfo.isIsenshrine()) {
					return "取消收藏失败";
				}
				message = "取消收藏成功";
			} else {
				message = "取消收藏失败";
			}

		} else {
			message = "取消收藏失败";
		}
		return message;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.indexOf("成功") != -1) {
			DialogUtils.showTips(((Activity) context).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_success,
					"取消收藏成功");
		} else {
			DialogUtils.showTips(((Activity) context).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					result);
		}
		super.onPostExecute(result);
	}

}

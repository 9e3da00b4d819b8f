/*
 * Adds or removes a favorite off the UI thread. doInBackground takes a module, a module id and an
 * optional active flag that defaults to 1; it sends one SET request over the shared XMPP
 * connection and waits for the matching reply. addEnshrineInfo turns that reply into a message
 * string. onPostExecute shows the message as an error tip when it contains the failure marker, or
 * otherwise as a success tip, and then notifies the optional finish listener. The Context must be
 * an Activity because its window hosts the tip.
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

public class AddEnshrineInfoTask extends
		AsyncTask<Integer, Void, String> {

	private Context context;
	private OnFinishListener finishListener;

	public AddEnshrineInfoTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Called on the UI thread only after a success tip, with the message that was shown; its
	 * return value is ignored.
	 */
	public interface OnFinishListener {
		public boolean finish(String message);
	}

	@Override
	protected String doInBackground(Integer... params) {
		String message = "收藏失败";
		if (params == null || params.length == 0) {
			return message;
		}
		if (params.length > 2) {
			message = addEnshrineInfo(params[0], params[1], params[2]);
		} else {
			message = addEnshrineInfo(params[0], params[1], 1);
		}
		return message;
	}

	private String addEnshrineInfo(int module, int moduleid, int active) {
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
			// Only 1 sends the item as active; any other value, including 0, sends it as inactive.
			if (active == 1) {
				enshrineInfo.setActive(true);
			} else {
				enshrineInfo.setActive(false);
			}

			packet.setType(IQ.IqType.SET);
			packet.addItem(enshrineInfo);
			try {
				// The collector is registered before sending so that a fast reply carrying this
				// packet id is not missed. It is cancelled in finally so it is unregistered even
				// when sending or waiting throws.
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
			// Success needs a non-error reply whose first item has a positive module id and
			// reports active; the message then depends on the requested flag. When the server
			// sends its own error text, that text is returned unchanged.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket) response;
				int count = userPacket.getItemCount();
				if (count > 0) {
					enshrineInfo = userPacket.getItems().get(0);
					if (enshrineInfo.getModuleid() > 0) {
						if (enshrineInfo.isActive()) {
							if (active == 1) {
								message = "收藏成功";
							} else {
								message = "取消收藏";
							}
						} else {
							message = "收藏失败";
						}
					} else {
						message = "收藏失败";
					}
				} else {
					message = "收藏失败";
				}
			} else if (response != null && response.getError() != null
					&& response.getError().getMessage() != null) {
				message = response.getError().getMessage();
			} else {
				message = "收藏失败";
			}

		} else {
			message = "收藏失败";
		}
		return message;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.indexOf("失败") != -1) {
			DialogUtils.showTips(((Activity) context).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					result);
		} else {
			DialogUtils.showTips(((Activity) context).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_success,
					result);
			if (finishListener != null) {
				finishListener.finish(result);
			}
		}
		super.onPostExecute(result);
	}

	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

}

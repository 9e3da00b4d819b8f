/*
 * Asks the server, over the shared XMPP connection, which WeChat account is bound to the current
 * user, and hands that account's nickname to a callback. doInBackground sends a GET
 * BindWeiXinPacket carrying the connection's user id. It waits up to the Smack reply timeout for
 * the reply with the same packet id and stores the returned username in the nickname field.
 * onPostExecute then passes that field to the callback on the UI thread.
 */
package com.cms.activity.thirdlogin;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BindWeiXinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadBindWxInfoTask extends AsyncTask<Void, Void, Integer> {

	Context context;
	CProgressDialog dialog;
	OnLoadBindCallBackInterface onUnBindCallBackInterface;
	/**
	 * Written in doInBackground and read in onPostExecute; stays null unless a non-error reply
	 * arrives.
	 */
	String nickname;

	public LoadBindWxInfoTask(Context context, OnLoadBindCallBackInterface onUnBindCallBackInterface) {
		this.context = context;
		this.onUnBindCallBackInterface = onUnBindCallBackInterface;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Called whatever the result code is, so the callback gets null when not connected, on
		// timeout or on an error reply.
		onUnBindCallBackInterface.onLoadBind(nickname);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		XmppManager xmppManager = XmppManager.getInstance();
		if (xmppManager.isConnected()) {
			XMPPConnection connection = xmppManager.getConnection();
			BindWeiXinPacket bindWeiXinPacket = new BindWeiXinPacket();
			bindWeiXinPacket.setType(IQ.IqType.GET);
			bindWeiXinPacket.isgetweixinlogininfo = 1;
			bindWeiXinPacket.userid = connection.getUserId();

			IQ response = null;
			PacketCollector collector = null;
			try {
				// The collector is registered before sending so that a fast reply matching this
				// packet id is not missed.
				collector = connection
						.createPacketCollector(new PacketIDFilter(bindWeiXinPacket.getPacketID()));
				connection.sendPacket(bindWeiXinPacket);
				// nextResult returns null if no matching reply arrives within the timeout.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					bindWeiXinPacket = (BindWeiXinPacket) response;
					nickname = bindWeiXinPacket.username;
				}
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return 1;
			}
		}
		return 0;
	}

	public interface OnLoadBindCallBackInterface {
		void onLoadBind(String nickname);
	}
}

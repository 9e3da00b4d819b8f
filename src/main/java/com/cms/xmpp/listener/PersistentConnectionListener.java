package com.cms.xmpp.listener;

import android.content.Intent;
import android.util.Log;

import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.common.LogUtil;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionListener;

/**
 * The first connection listener of XmppManager: when the connection breaks, it logs in again with
 * the saved account, waiting longer after each failed try, and tells the connection listeners and
 * the net tip bars (ACTION_UPDATE_NET_STATUS_TIP) how it goes. A connection closed on purpose
 * (logout) is not reopened.
 */
public class PersistentConnectionListener implements ConnectionListener {

	private static final String LOGTAG = LogUtil.makeLogTag(PersistentConnectionListener.class);

	/**
	 * Seconds to wait before each try; after the last one the reconnection has failed.
	 */
	private static final int[] DELAYS = { 5, 10, 20, 30, 60, 120, 300 };

	/**
	 * The net tip bars' broadcast and its CONNECTION_STATE values (NetConnectionListener).
	 */
	private static final int CONNECTION_SUCCESS = 1;
	private static final int CONNECTION_FAILED = 2;
	private static final int CONNECTION_INING = 3;

	private Thread reconnection;

	@Override
	public void connectionClosed() {
		Log.d(LOGTAG, "connectionClosed()...");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.d(LOGTAG, "connectionClosedOnError()..." + e.getMessage());
		startReconnection();
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d(LOGTAG, "reconnectingIn()..." + seconds);
		sendState(CONNECTION_INING);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.d(LOGTAG, "reconnectionFailed()...");
		sendState(CONNECTION_FAILED);
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d(LOGTAG, "reconnectionSuccessful()...");
		sendState(CONNECTION_SUCCESS);
	}

	private void sendState(int state) {
		Intent intent = new Intent("ACTION_UPDATE_NET_STATUS_TIP");
		intent.putExtra("CONNECTION_STATE", state);
		BaseApplication.getContext().sendBroadcast(intent);
	}

	private synchronized void startReconnection() {
		if (reconnection != null && reconnection.isAlive()) {
			return;
		}
		reconnection = new Thread("Reconnection") {
			@Override
			public void run() {
				XmppManager xmpp = XmppManager.getInstance();
				LoginProcess loginProcess = new LoginProcess(BaseApplication.getContext());
				try {
					for (int seconds : DELAYS) {
						for (ConnectionListener listener : xmpp.getConnectionListeners()) {
							listener.reconnectingIn(seconds);
						}
						Thread.sleep(seconds * 1000L);
						if (loginProcess.processLogin()) {
							for (ConnectionListener listener : xmpp.getConnectionListeners()) {
								listener.reconnectionSuccessful();
							}
							return;
						}
					}
					Exception e = new Exception("Reconnection failed: " + xmpp.getLoginError());
					for (ConnectionListener listener : xmpp.getConnectionListeners()) {
						listener.reconnectionFailed(e);
					}
				} catch (InterruptedException e) {
					Log.d(LOGTAG, "reconnection interrupted");
				}
			}
		};
		reconnection.start();
	}
}

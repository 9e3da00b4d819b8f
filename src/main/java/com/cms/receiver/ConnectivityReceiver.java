/*
 * Reacts to connectivity broadcasts by broadcasting a network-status tip and, when a network is
 * connected, restarting NotificationService if the XMPP session is not authenticated or the
 * service is not running.
 */
package com.cms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cms.common.LogUtil;
import com.cms.common.Util;
import com.cms.service.NotificationService;
import com.cms.xmpp.XmppManager;

/**
 * 接收网络变化的广播，连接网络时重连XMPP
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	
	private static final String LOGTAG = LogUtil.makeLogTag(ConnectivityReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
		// "connectivity" is the system service name for ConnectivityManager.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		// A null active network means no network at all; a non-null but unconnected network falls
		// through without any broadcast.
		if (networkInfo != null) {
			XmppManager xmppManager = XmppManager.getInstance();
			
			if (networkInfo.isConnected()) {
				// CONNECTION_STATE 1 means connected here and 2 means no network, read by whatever
				// listens for ACTION_UPDATE_NET_STATUS_TIP.
				Intent inetstate = new Intent("ACTION_UPDATE_NET_STATUS_TIP");
				inetstate.putExtra("CONNECTION_STATE", 1);
				context.sendBroadcast(inetstate);
				//有网络尝试连接 XMPP
				if (!xmppManager.isAuthenticated() || !Util.isServiceRunning(context,  
						NotificationService.class.getName())) {
					// loginType 1 is passed to the service so it can tell this restart from other
					// starts.
					Intent startSrv = new Intent(context, NotificationService.class);
					startSrv.setAction("com.mos.service.NOTIFICATION_SERVICE");
					startSrv.putExtra("loginType",1);
					context.startService(startSrv);
				}
			}
		} else {
			//断网
			Intent inetstate = new Intent("ACTION_UPDATE_NET_STATUS_TIP");
			inetstate.putExtra("CONNECTION_STATE", 2);
			context.sendBroadcast(inetstate);
			Log.e(LOGTAG,"Network unavailable");
		}
	}

}

/*
 * Receives a broadcast and starts NotificationService with its notification action; the declared
 * broadcast filter decides when this fires.
 */
package com.cms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cms.common.LogUtil;
import com.cms.service.NotificationService;

/**
 * 系统启动完成后接收广播
 *
 */
public class BootReceiver extends BroadcastReceiver {
		
	private static final String LOGTAG = LogUtil.makeLogTag(BootReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent targets the service class explicitly and also carries the action string the
		// service may check.
		Intent startSrv = new Intent(context, NotificationService.class);
		startSrv.setAction("com.mos.service.NOTIFICATION_SERVICE");
		context.startService(startSrv);
	}

}

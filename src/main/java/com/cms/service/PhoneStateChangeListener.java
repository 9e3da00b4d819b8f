/*
 * Listens for mobile data connection changes and logs each new state by name. When the state
 * becomes connected, it sends the com.mos.BOOT_COMPLETED action as a broadcast limited to this
 * app's package.
 */
package com.cms.service;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cms.base.BaseApplication;
import com.cms.common.LogUtil;

/**
 * 监听手机状态
 */
public class PhoneStateChangeListener extends PhoneStateListener {
	private static final String LOGTAG = LogUtil.makeLogTag(PhoneStateChangeListener.class);
	
	/**
	 * Maps the four TelephonyManager data constants to their names for logging; any other value
	 * yields DATA_<UNKNOWN>.
	 */
	private String getState(int state){
		String state_str;
        switch (state) {
        case TelephonyManager.DATA_DISCONNECTED:
            state_str = "DATA_DISCONNECTED";
            break;
        case TelephonyManager.DATA_CONNECTING:
            state_str = "DATA_CONNECTING";
            break;
        case TelephonyManager.DATA_CONNECTED:
            state_str = "DATA_CONNECTED";
            break;
        case TelephonyManager.DATA_SUSPENDED:
            state_str = "DATA_SUSPENDED";
            break;
        default:
            state_str = "DATA_<UNKNOWN>";
            break;
        }
        
        return state_str;
	}
	
	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		Log.d(LOGTAG, "onDataConnectionStateChanged()...");
		Log.d(LOGTAG, "Data Connection State = " + getState(state));
		//数据连接建立后通知重新启动服务
		if(state == TelephonyManager.DATA_CONNECTED){
			Intent intent = new Intent();
			intent.setAction("com.mos.BOOT_COMPLETED");
			// setPackage restricts delivery to this app's receivers; the application context is
			// used because the listener holds no context of its own.
			intent.setPackage(BaseApplication.getContext().getPackageName());
			BaseApplication.getContext().sendBroadcast(intent);
		}
		
	}
	
	
	
	
}

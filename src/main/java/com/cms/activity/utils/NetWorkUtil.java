package com.cms.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cms.base.BaseApplication;

/**
 * The kind of network the device is on now.
 */
public class NetWorkUtil {

	/**
	 * @return "Wi-Fi", "2G", "3G", "4G" or "5G" for a mobile network of that generation, "" for
	 *         another or no network
	 */
	public static String getCurrentNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wi-Fi";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "3G";
		}
	}
}

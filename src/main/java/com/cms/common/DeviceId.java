package com.cms.common;

import android.content.Context;
import android.provider.Settings;

/**
 * An id of this device for the upload requests.
 */
public class DeviceId {

	/** The device's Android id, "" when there is none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}

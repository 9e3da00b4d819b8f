/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. Logs through android.util.Log.
 */
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

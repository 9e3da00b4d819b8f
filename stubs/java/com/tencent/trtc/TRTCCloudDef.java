/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. The constants and parameter classes.
 */
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCCloudDef {

	public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

	public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
	public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

	public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
	public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

	public static final int TRTC_VIDEO_ROTATION_0 = 0;
	public static final int TRTC_VIDEO_ROTATION_90 = 1;

	public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
	public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
	public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

	public static class TRTCParams {
		public int sdkAppId;
		public String userId;
		public String userSig;
		public int roomId;
		public String privateMapKey;
		public String businessInfo;
		public int role;

		public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
			this.sdkAppId = sdkAppId;
			this.userId = userId;
			this.userSig = userSig;
			this.roomId = roomId;
			this.privateMapKey = privateMapKey;
			this.businessInfo = businessInfo;
		}
	}

	public static class TRTCVideoEncParam {
		public int videoResolution;
		public int videoResolutionMode;
		public int videoFps;
		public int videoBitrate;
	}

	public static class TRTCNetworkQosParam {
		public int preference;
		public int controlMode;
	}

	public static class TRTCMixUser {
		public String userId;
		public String roomId;
		public int streamType;
		public int zOrder;
		public int x;
		public int y;
		public int width;
		public int height;
	}

	public static class TRTCTranscodingConfig {
		public int appId;
		public int bizId;
		public int videoWidth;
		public int videoHeight;
		public int videoBitrate;
		public int videoFramerate;
		public int videoGOP;
		public int audioSampleRate;
		public int audioBitrate;
		public int audioChannels;
		public ArrayList<TRTCMixUser> mixUsers;
	}

	public static class TRTCQuality {
		public String userId;
		public int quality;
	}

	public static class TRTCVolumeInfo {
		public String userId;
		public int volume;
	}
}

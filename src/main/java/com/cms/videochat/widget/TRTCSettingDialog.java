package com.cms.videochat.widget;

import android.app.Dialog;
import android.content.Context;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Holds the video settings of a call: encoder resolution, frame rate, bitrate, orientation, flow
 * control and the small stream. The values are the defaults; nothing on screen changes them.
 */
public class TRTCSettingDialog extends Dialog {

	/** 640x360, one of the resolutions VideoChatActivity mixes for. */
	private static final int RESOLUTION_640_360 = 108;
	/** Flow control decided on the server. */
	private static final int QOS_MODE_SERVER = 1;
	/** Keep the picture clear rather than smooth. */
	private static final int QOS_PREFERENCE_CLEAR = 2;

	private ISettingListener mSettingListener;
	private int mAppScene;
	private int mResolution = RESOLUTION_640_360;
	private int mVideoFps = 15;
	private int mVideoBitrate = 800;
	private boolean mVideoVertical = true;
	private int mQosMode = QOS_MODE_SERVER;
	private int mQosPreference = QOS_PREFERENCE_CLEAR;

	/** Whether the small stream is encoded too. */
	public boolean enableSmall = false;
	/** Whether remote users are watched in their small stream. */
	public boolean priorSmall = false;

	public TRTCSettingDialog(Context context, ISettingListener listener, int appScene) {
		super(context);
		mSettingListener = listener;
		mAppScene = appScene;
	}

	public int getResolution() {
		return mResolution;
	}

	public int getVideoFps() {
		return mVideoFps;
	}

	public int getVideoBitrate() {
		return mVideoBitrate;
	}

	public boolean isVideoVertical() {
		return mVideoVertical;
	}

	public int getQosMode() {
		return mQosMode;
	}

	public int getQosPreference() {
		return mQosPreference;
	}

	public interface ISettingListener {
		void onSettingComplete();
	}
}

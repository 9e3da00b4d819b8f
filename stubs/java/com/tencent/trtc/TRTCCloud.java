/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. A room the app enters and leaves, with no
 * camera, audio or server: enterRoom answers onEnterRoom (with the milliseconds it took) on the main
 * thread, and no other user ever enters. The settings are kept.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

	private static TRTCCloud instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TRTCCloudListener listener;
	private TRTCCloudDef.TRTCParams roomParams;
	private boolean inRoom;
	private boolean customVideoCapture;
	private boolean localAudioMuted;
	private boolean localAudioStarted;
	private boolean frontCamera = true;
	private int audioVolumeInterval;
	private TXCloudVideoView localView;
	private final Map<String, TXCloudVideoView> remoteViews = new HashMap<String, TXCloudVideoView>();
	private final Map<String, TXCloudVideoView> remoteSubStreamViews = new HashMap<String, TXCloudVideoView>();
	private TRTCCloudDef.TRTCVideoEncParam videoEncParam;
	private TRTCCloudDef.TRTCNetworkQosParam networkQosParam;
	private TRTCCloudDef.TRTCTranscodingConfig transcodingConfig;
	private int localViewFillMode;
	private int localViewRotation;

	private TRTCCloud() {
	}

	/**
	 * The context argument is ignored here, while the SDK's sharedInstance uses it to set up the
	 * engine.
	 */
	public static synchronized TRTCCloud sharedInstance(Context context) {
		if (instance == null) {
			instance = new TRTCCloud();
		}
		return instance;
	}

	public void setListener(TRTCCloudListener listener) {
		this.listener = listener;
	}

	public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
		final long start = SystemClock.elapsedRealtime();
		roomParams = params;
		inRoom = true;
		// The result posted here is always the elapsed milliseconds, whereas the SDK reports a
		// failed entry through onEnterRoom as a negative result.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (inRoom && listener != null) {
					listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
				}
			}
		});
	}

	/**
	 * No onExitRoom reaches the listener here, whereas the SDK reports the finished exit through
	 * that callback.
	 */
	public void exitRoom() {
		inRoom = false;
		roomParams = null;
		localAudioStarted = false;
		remoteViews.clear();
		remoteSubStreamViews.clear();
	}

	public void enableCustomVideoCapture(boolean enable) {
		customVideoCapture = enable;
	}

	public void muteLocalAudio(boolean mute) {
		localAudioMuted = mute;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
	}

	public void enableAudioVolumeEvaluation(int intervalMs) {
		audioVolumeInterval = intervalMs;
	}

	public void setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
	}

	public void setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
	}

	public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
		this.frontCamera = frontCamera;
		localView = view;
	}

	public void stopLocalPreview() {
		localView = null;
	}

	public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
	}

	public void setRemoteViewFillMode(String userId, int mode) {
	}

	public void startRemoteView(String userId, TXCloudVideoView view) {
		remoteViews.put(userId, view);
	}

	public void stopRemoteView(String userId) {
		remoteViews.remove(userId);
	}

	public void setRemoteSubStreamViewFillMode(String userId, int mode) {
	}

	public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
		remoteSubStreamViews.put(userId, view);
	}

	public void stopRemoteSubStreamView(String userId) {
		remoteSubStreamViews.remove(userId);
	}

	public void startLocalAudio() {
		localAudioStarted = true;
	}

	public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
	}

	public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
		videoEncParam = param;
	}

	public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
		networkQosParam = param;
	}

	public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
		return 0;
	}

	public int setPriorRemoteVideoStreamType(int streamType) {
		return 0;
	}

	public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
		transcodingConfig = config;
	}

	public void setLocalViewFillMode(int mode) {
		localViewFillMode = mode;
	}

	public void setLocalViewRotation(int rotation) {
		localViewRotation = rotation;
	}

	public static class TRTCViewMargin {
		public float leftMargin;
		public float rightMargin;
		public float topMargin;
		public float bottomMargin;

		public TRTCViewMargin(float leftMargin, float rightMargin, float topMargin, float bottomMargin) {
			this.leftMargin = leftMargin;
			this.rightMargin = rightMargin;
			this.topMargin = topMargin;
			this.bottomMargin = bottomMargin;
		}
	}
}

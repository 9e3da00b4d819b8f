package com.cms.videochat.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the other switches of a call: camera, audio capture, fill mode, orientation, cloud mixing,
 * and whether a cross-room link is up. The switches keep their defaults; nothing on screen changes
 * them.
 */
public class TRTCMoreDialog extends Dialog {

	private IMoreListener mMoreListener;
	private boolean mCameraFront = true;
	private boolean mEnableAudioCapture = true;
	private boolean mVideoFillMode = true;
	private boolean mVideoVertical = true;
	private boolean mEnableCloudMixture = false;
	private boolean mLinkMicState = false;

	public TRTCMoreDialog(Context context, IMoreListener listener) {
		super(context);
		mMoreListener = listener;
	}

	public boolean isCameraFront() {
		return mCameraFront;
	}

	public boolean isEnableAudioCapture() {
		return mEnableAudioCapture;
	}

	public boolean isVideoFillMode() {
		return mVideoFillMode;
	}

	public boolean isVideoVertical() {
		return mVideoVertical;
	}

	public boolean isEnableCloudMixture() {
		return mEnableCloudMixture;
	}

	public void updateLinkMicState(boolean linked) {
		mLinkMicState = linked;
	}

	public interface IMoreListener {
		void onSwitchCamera(boolean bFrontCamera);

		void onFillModeChange(boolean bFillMode);

		void onVideoRotationChange(boolean bVertical);

		void onEnableAudioCapture(boolean bEnable);

		void onEnableAudioHandFree(boolean bEnable);

		void onMirrorLocalVideo(int mirrorType);

		void onMirrorRemoteVideo(boolean bMirror);

		void onEnableGSensor(boolean bEnable);

		void onEnableAudioVolumeEvaluation(boolean bEnable);

		void onEnableCloudMixture(boolean bEnable);

		void onClickButtonGetPlayUrl();

		void onClickButtonLinkMicWithOtherRoom();
	}
}

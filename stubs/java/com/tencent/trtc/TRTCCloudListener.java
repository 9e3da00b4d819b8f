/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. What the SDK reports to the app; each
 * method does nothing unless overridden.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

	public void onError(int errCode, String errMsg, Bundle extraInfo) {
	}

	public void onEnterRoom(long result) {
	}

	public void onUserEnter(String userId) {
	}

	public void onUserExit(String userId, int reason) {
	}

	public void onUserVideoAvailable(String userId, boolean available) {
	}

	public void onUserSubStreamAvailable(String userId, boolean available) {
	}

	public void onUserAudioAvailable(String userId, boolean available) {
	}

	public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
	}

	public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
	}

	public void onStatistics(TRTCStatistics statistics) {
	}

	public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
	}

	public void onDisConnectOtherRoom(int errCode, String errMsg) {
	}

	public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
	}

	/** Takes the video frames of a custom render; the stand-in has none to give. */
	public interface TRTCVideoRenderListener {
	}
}

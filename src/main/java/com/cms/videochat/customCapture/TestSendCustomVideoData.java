package com.cms.videochat.customCapture;

import android.content.Context;

/**
 * Custom capture of the local video from the file given to start, until stop. The SDK here (a
 * stand-in) takes no frames, so it only keeps the file and whether it runs.
 */
public class TestSendCustomVideoData {

	private Context mContext;
	private String mVideoFilePath;
	private boolean mStarted;

	public TestSendCustomVideoData(Context context) {
		mContext = context;
	}

	public void start(String videoFilePath) {
		mVideoFilePath = videoFilePath;
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}
}

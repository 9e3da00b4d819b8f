package com.cms.videochat.customCapture;

import android.content.Context;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudListener;

/**
 * Custom render of one user's video on the TextureView given to start, until stop. The SDK here
 * (a stand-in) hands it no frames, so it only keeps the view.
 */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {

	private Context mContext;
	private TextureView mRenderView;

	public TestRenderVideoFrame(Context context) {
		mContext = context;
	}

	public void start(TextureView view) {
		mRenderView = view;
	}

	public void stop() {
		mRenderView = null;
	}
}

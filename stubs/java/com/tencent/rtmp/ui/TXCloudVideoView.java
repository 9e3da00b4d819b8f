/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. The view a video is drawn in: a plain dark
 * placeholder panel that holds the render view the app gives it; no video reaches it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

	private TextureView videoView;

	public TXCloudVideoView(Context context) {
		this(context, null);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
	}

	public void addVideoView(TextureView view) {
		removeVideoView();
		videoView = view;
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void removeVideoView() {
		if (videoView != null) {
			removeView(videoView);
			videoView = null;
		}
	}
}

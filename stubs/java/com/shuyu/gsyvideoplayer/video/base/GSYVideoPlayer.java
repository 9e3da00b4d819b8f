/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves and whose ijk
 * decoder is native code: only the members the app calls. The base player view: it holds its URL,
 * title and state and hands the playing on to the platform's android.widget.VideoView. Only one
 * player plays at a time; releaseAllVideos stops it.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

public abstract class GSYVideoPlayer extends FrameLayout {

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	private static WeakReference<GSYVideoPlayer> current;

	protected final VideoView videoView;
	protected final FrameLayout thumbContainer;
	protected String mUrl;
	protected String mTitle;
	protected boolean mCache;
	protected int mCurrentState = CURRENT_STATE_NORMAL;
	protected boolean mIfCurrentIsFullscreen;

	public GSYVideoPlayer(Context context) {
		this(context, null);
	}

	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		thumbContainer = new FrameLayout(context);
		addView(thumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mCurrentState = CURRENT_STATE_ERROR;
				return true;
			}
		});
	}

	public boolean setUp(String url, boolean cacheWithPlay, String title) {
		mUrl = url;
		// The cache flag is only stored, and this stub caches nothing, unlike GSYVideoPlayer,
		// which can cache the stream while it plays.
		mCache = cacheWithPlay;
		mTitle = title;
		mCurrentState = CURRENT_STATE_NORMAL;
		return true;
	}

	public void startPlayLogic() {
		if (mUrl == null || mUrl.length() == 0) {
			mCurrentState = CURRENT_STATE_ERROR;
			return;
		}
		GSYVideoPlayer playing = current == null ? null : current.get();
		if (playing != null && playing != this) {
			playing.release();
		}
		current = new WeakReference<GSYVideoPlayer>(this);
		thumbContainer.setVisibility(View.GONE);
		videoView.setVideoURI(Uri.parse(mUrl));
		videoView.start();
		// The state goes straight to playing here, with no preparing or buffering state in
		// between, unlike GSYVideoPlayer, which passes through those states while the stream
		// loads.
		mCurrentState = CURRENT_STATE_PLAYING;
	}

	public void onVideoPause() {
		if (mCurrentState == CURRENT_STATE_PLAYING) {
			videoView.pause();
			mCurrentState = CURRENT_STATE_PAUSE;
		}
	}

	public void onVideoResume() {
		if (mCurrentState == CURRENT_STATE_PAUSE) {
			videoView.start();
			mCurrentState = CURRENT_STATE_PLAYING;
		}
	}

	public void release() {
		videoView.stopPlayback();
		mCurrentState = CURRENT_STATE_NORMAL;
		if (current != null && current.get() == this) {
			current = null;
		}
	}

	public static void releaseAllVideos() {
		GSYVideoPlayer playing = current == null ? null : current.get();
		if (playing != null) {
			playing.release();
		}
	}

	public void setThumbImageView(View view) {
		thumbContainer.removeAllViews();
		thumbContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
		mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
	}
}

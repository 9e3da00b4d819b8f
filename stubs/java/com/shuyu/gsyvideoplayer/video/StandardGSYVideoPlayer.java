/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves and whose ijk
 * decoder is native code: only the members the app calls. The standard player: a title, and a back and a
 * full-screen button (words, as there is no art) over the base player.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

	private final TextView backButton;
	private final TextView titleTextView;
	private final TextView fullscreenButton;
	private StandardVideoAllCallBack callBack;
	private boolean needLockFull;
	private boolean needShowWifiTip;
	private boolean isTouchWiget;
	private boolean showFullAnimation;

	public StandardGSYVideoPlayer(Context context) {
		this(context, null);
	}

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		backButton = word(context, "返回");
		backButton.setVisibility(View.GONE);
		titleTextView = word(context, "");
		titleTextView.setVisibility(View.GONE);
		top.addView(backButton);
		top.addView(titleTextView);
		addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		fullscreenButton = word(context, "全屏");
		addView(fullscreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	private static TextView word(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public boolean setUp(String url, boolean cacheWithPlay, String title) {
		boolean set = super.setUp(url, cacheWithPlay, title);
		titleTextView.setText(title);
		return set;
	}

	public View getBackButton() {
		return backButton;
	}

	public View getFullscreenButton() {
		return fullscreenButton;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	/**
	 * The callback is only stored: this stub raises no player events, unlike GSYVideoPlayer, which
	 * reports them to this callback.
	 */
	public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * This setter and the three below only store flags that nothing reads, unlike GSYVideoPlayer,
	 * where such flags change the player's behaviour, for example the Wi-Fi tip shown before
	 * playing on mobile data, or the swipe gestures over the video.
	 */
	public void setNeedLockFull(boolean needLockFull) {
		this.needLockFull = needLockFull;
	}

	public void setNeedShowWifiTip(boolean needShowWifiTip) {
		this.needShowWifiTip = needShowWifiTip;
	}

	public void setIsTouchWiget(boolean isTouchWiget) {
		this.isTouchWiget = isTouchWiget;
	}

	public void setShowFullAnimation(boolean showFullAnimation) {
		this.showFullAnimation = showFullAnimation;
	}
}

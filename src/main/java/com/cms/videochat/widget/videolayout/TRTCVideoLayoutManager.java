package com.cms.videochat.widget.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

/**
 * Lays out the video views of a call: the local user fills the screen and each other stream is a
 * thumbnail stacked up the right edge. At most MAX_USER views are given out; each view is keyed by
 * user id and stream type and carries a volume bar.
 */
public class TRTCVideoLayoutManager extends RelativeLayout {
	public static final int MAX_USER = 7;

	private ArrayList<VideoItem> mItems = new ArrayList<VideoItem>();
	private String mSelfUserId;
	private boolean mShowVolume;
	private IVideoLayoutListener mListener;

	public TRTCVideoLayoutManager(Context context) {
		this(context, null);
	}

	public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIVideoLayoutListener(IVideoLayoutListener listener) {
		mListener = listener;
	}

	public void setMySelfUserId(String userId) {
		mSelfUserId = userId;
		relayout();
	}

	/**
	 * Returns the view already given to this user and stream, else a new one, or null when the
	 * user id is null or all MAX_USER views are in use.
	 */
	public TXCloudVideoView allocCloudVideoView(String userId, int streamType) {
		if (userId == null) {
			return null;
		}
		TXCloudVideoView view = findCloudViewView(userId, streamType);
		if (view != null) {
			return view;
		}
		if (mItems.size() >= MAX_USER) {
			return null;
		}
		VideoItem item = new VideoItem(getContext(), userId, streamType);
		item.volumeBar.setVisibility(mShowVolume ? View.VISIBLE : View.GONE);
		mItems.add(item);
		addView(item.view);
		relayout();
		return item.view;
	}

	public TXCloudVideoView findCloudViewView(String userId, int streamType) {
		VideoItem item = findItem(userId, streamType);
		return item == null ? null : item.view;
	}

	public void recyclerCloudViewView(String userId, int streamType) {
		VideoItem item = findItem(userId, streamType);
		if (item != null) {
			mItems.remove(item);
			removeView(item.view);
			relayout();
		}
	}

	public void updateVideoStatus(String userId, boolean available) {
		VideoItem item = findItem(userId, 0);
		if (item != null) {
			item.videoAvailable = available;
		}
	}

	public void updateAudioVolume(String userId, int volume) {
		for (VideoItem item : mItems) {
			if (item.userId.equals(userId)) {
				item.volumeBar.setProgress(volume);
			}
		}
	}

	public void updateNetworkQuality(String userId, int quality) {
		for (VideoItem item : mItems) {
			if (item.userId.equals(userId)) {
				item.quality = quality;
			}
		}
	}

	public void showAllAudioVolumeProgressBar() {
		mShowVolume = true;
		for (VideoItem item : mItems) {
			item.volumeBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideAllAudioVolumeProgressBar() {
		mShowVolume = false;
		for (VideoItem item : mItems) {
			item.volumeBar.setVisibility(View.GONE);
		}
	}

	private VideoItem findItem(String userId, int streamType) {
		if (userId == null) {
			return null;
		}
		for (VideoItem item : mItems) {
			if (item.userId.equals(userId) && item.streamType == streamType) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The local main stream (or the first view while the local user is unknown) fills the layout
	 * behind the others; the rest are thumbnails of a third of the width, bottom up on the right.
	 */
	private void relayout() {
		VideoItem full = findItem(mSelfUserId, 0);
		if (full == null && !mItems.isEmpty()) {
			full = mItems.get(0);
		}
		float density = getResources().getDisplayMetrics().density;
		int thumbWidth = (int) (120 * density);
		int thumbHeight = (int) (160 * density);
		int space = (int) (5 * density);
		int index = 0;
		for (VideoItem item : mItems) {
			RelativeLayout.LayoutParams lp;
			if (item == full) {
				lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				lp = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.rightMargin = space;
				lp.bottomMargin = space + index * (thumbHeight + space);
				index++;
			}
			item.view.setLayoutParams(lp);
		}
		if (full != null) {
			full.view.bringToFront();
			for (VideoItem item : mItems) {
				if (item != full) {
					item.view.bringToFront();
				}
			}
		}
		requestLayout();
	}

	private static class VideoItem {
		final String userId;
		final int streamType;
		final TXCloudVideoView view;
		final ProgressBar volumeBar;
		boolean videoAvailable;
		int quality;

		VideoItem(Context context, String userId, int streamType) {
			this.userId = userId;
			this.streamType = streamType;
			view = new TXCloudVideoView(context);
			volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			volumeBar.setMax(100);
			view.addView(volumeBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	public interface IVideoLayoutListener {
		void onClickItemFill(String userId, int streamType, boolean enableFill);

		void onClickItemMuteAudio(String userId, boolean isMute);

		void onClickItemMuteVideo(String userId, int streamType, boolean isMute);
	}
}

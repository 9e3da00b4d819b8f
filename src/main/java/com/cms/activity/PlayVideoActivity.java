/*
 * Chooses between streaming and local playback from the path's prefix, checks that a local file
 * exists before playing, and closes itself both when the path is missing and when playback
 * completes; onPause and onDestroy pause and release the player.
 */
package com.cms.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cms.base.BaseFragmentActivity;
import com.cms.common.Util;

import java.io.File;

/**
 * Plays the video named by the "VEDIO_PATH" extra: a local file path or an http(s) address,
 * which the player streams. Closes when the video ends.
 */
public class PlayVideoActivity extends BaseFragmentActivity {
	public static final String PARAM_LOCAL_PATH = "VEDIO_PATH";
	private VideoView videoView;
	private MediaController mediaco;
	private TextView download_percent_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		String path = getIntent().getStringExtra(PARAM_LOCAL_PATH);
		if (Util.isNullOrEmpty(path)) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		download_percent_tv = (TextView) findViewById(R.id.download_percent_tv);
		// The percentage text stays hidden; this screen shows no download progress.
		download_percent_tv.setVisibility(View.GONE);
		mediaco = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.play_video_vv);
		videoView.setMediaController(mediaco);
		mediaco.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(PlayVideoActivity.this, "播放地址解析错误!", Toast.LENGTH_SHORT).show();
				// Returning true marks the error handled, so the completion listener is not called
				// and the screen stays open after the toast.
				return true;
			}
		});
		if (path.startsWith("http://") || path.startsWith("https://")) {
			videoView.setVideoURI(Uri.parse(path));
		} else {
			// Senders pass "file:/" prefixed paths as well as bare ones.
			if (path.startsWith("file:")) {
				path = Uri.parse(path).getPath();
			}
			if (!new File(path).exists()) {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			videoView.setVideoPath(path);
		}
		videoView.start();
	}

	@Override
	protected void onPause() {
		// videoView is still null when onCreate finished early on an empty path, hence the check.
		if (videoView != null) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			// Releases the player's resources before the screen goes away.
			videoView.stopPlayback();
			videoView = null;
		}
		super.onDestroy();
	}
}

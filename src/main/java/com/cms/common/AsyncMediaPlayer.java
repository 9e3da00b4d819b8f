package com.cms.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one sound file at a time (voice messages, recorded attachments) without blocking the
 * caller: the file is prepared asynchronously and the listener hears, on the main thread, when it
 * starts, ends or fails. A new play stops the one before.
 */
public class AsyncMediaPlayer {

	/** One play request; id is the caller's (e.g. the chat message's) and comes back in the callbacks. */
	public static class Command {
		public long id;
		public String path;
		public boolean looping;
		public int stream;

		@Override
		public String toString() {
			return "{id=" + id + " path=" + path + " looping=" + looping + " stream=" + stream + "}";
		}
	}

	public interface OnPlayerListener {
		void onPlayPrepared(Command cmd);

		void onPlayCompletion(Command cmd);

		void onPlayError(Command cmd);
	}

	private final String mTag;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private Command mLastCommand;
	private boolean mPlaying;
	private OnPlayerListener mListener;

	public AsyncMediaPlayer(String tag) {
		mTag = tag != null ? tag : "AsyncMediaPlayer";
	}

	public void setOnPlayerListener(OnPlayerListener listener) {
		mListener = listener;
	}

	/** The command of the last play, null before the first. */
	public Command getLastCommand() {
		return mLastCommand;
	}

	/** Whether a play is being prepared or sounding. */
	public synchronized boolean isPlaying() {
		return mPlaying;
	}

	/** Stops what plays and starts the file path or URI on the stream (AudioManager.STREAM_…). */
	public synchronized void play(Context context, String path, boolean looping, int stream, int id) {
		stop();
		final Command cmd = new Command();
		cmd.id = id;
		cmd.path = path;
		cmd.looping = looping;
		cmd.stream = stream;
		mLastCommand = cmd;
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		mPlaying = true;
		try {
			player.setAudioStreamType(stream);
			player.setLooping(looping);
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				// A URI: android.resource://, content://, file:// or http(s)://
				player.setDataSource(context, Uri.parse(path));
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mp != mPlayer) {
						return;
					}
					mp.start();
					if (mListener != null) {
						mListener.onPlayPrepared(cmd);
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (finish(mp) && mListener != null) {
						mListener.onPlayCompletion(cmd);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.w(mTag, "error " + what + "/" + extra + " playing " + cmd);
					if (finish(mp) && mListener != null) {
						mListener.onPlayError(cmd);
					}
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.w(mTag, "cannot play " + cmd + ": " + e);
			finish(player);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onPlayError(cmd);
					}
				}
			});
		}
	}

	/** Releases mp; true when it was the current player. */
	private synchronized boolean finish(MediaPlayer mp) {
		mp.release();
		if (mp != mPlayer) {
			return false;
		}
		mPlayer = null;
		mPlaying = false;
		return true;
	}

	/** Stops the current play, if any; no callback follows. */
	public synchronized void stop() {
		if (mPlayer != null) {
			MediaPlayer player = mPlayer;
			mPlayer = null;
			mPlaying = false;
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
		}
	}
}

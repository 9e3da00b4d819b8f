package com.cms.lame;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the app's LAME recorder (microphone to MP3 through a native encoder, which is not
 * available here). It records the microphone with the platform's MediaRecorder (AAC) into the same
 * file and sends the same handler messages: 0 started, 1 stopped, 2 the recorder could not start,
 * 3 recording failed, 9 a volume reading in the bundle's "volume".
 */
public class RecMicToMp3 {

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_START_RECORDER = 2;
	public static final int MSG_ERROR_RECORDING = 3;
	public static final int MSG_VOLUME = 9;

	private static final int VOLUME_INTERVAL_MS = 100;

	private final String mFilePath;
	private final int mSampleRate;
	private Handler mHandler;
	private MediaRecorder mRecorder;
	private volatile boolean mIsRecording;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mIsRecording) {
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioSamplingRate(mSampleRate);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			send(MSG_ERROR_START_RECORDER);
			return;
		}
		mRecorder = recorder;
		mIsRecording = true;
		send(MSG_REC_STARTED);
		new Thread("RecMicToMp3") {
			@Override
			public void run() {
				while (mIsRecording) {
					try {
						Thread.sleep(VOLUME_INTERVAL_MS);
						MediaRecorder r = mRecorder;
						if (r != null && mIsRecording && mHandler != null) {
							Message msg = mHandler.obtainMessage(MSG_VOLUME);
							Bundle b = new Bundle();
							b.putDouble("volume", volumeDb(r.getMaxAmplitude()));
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						break;
					}
				}
			}
		}.start();
	}

	/** The peak amplitude (0..32767) since the last reading, in decibels. */
	private static double volumeDb(int amplitude) {
		return amplitude <= 1 ? 0 : 20 * Math.log10(amplitude);
	}

	public void stop() {
		if (!mIsRecording) {
			return;
		}
		mIsRecording = false;
		MediaRecorder recorder = mRecorder;
		mRecorder = null;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		send(ok ? MSG_REC_STOPPED : MSG_ERROR_RECORDING);
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}

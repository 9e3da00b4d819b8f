/*
 * Records microphone audio to an MP3 file through RecMicToMp3 and reports to one listener. start()
 * creates the recorder and points it at sHandler, whose messages drive the state: 0 marks
 * recording started, 1 marks it stopped, 2 to 8 are errors, and 9 carries a volume reading.
 * setOutputPath must be called before start(). cancel() sets a flag so the stop message deletes
 * the file instead of reporting success.
 */
package com.cms.attachment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.cms.lame.RecMicToMp3;

import java.io.File;
import java.io.IOException;

public class VoiceRecordManager {

	private String outputPath;
	private RecMicToMp3 mRecMicToMp3;
	private boolean isCancel;
	private boolean isRecording;
	private OnVoiceRecordListener voiceRecordListener;

	public interface OnVoiceRecordListener {
		void onRecordStart(RecordInfo recordInfo);

		void onRecordSuccess(RecordInfo recordInfo);

		void onRecordFailure(RecordInfo recordInfo);
		
		void recordVolumn(double v);
	}

	/**
	 * Built with the default Handler constructor, so this object must be created on a thread with
	 * a Looper, and listener calls run on that thread.
	 */
	private final Handler sHandler = new RecordHandler();

	@SuppressLint("HandlerLeak")
	class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isRecording = true;
				if (voiceRecordListener != null) {
					RecordInfo recordInfo = new RecordInfo();
					recordInfo.outputPath = outputPath;
					// The file name is the text after the last "/" of outputPath.
					recordInfo.fileName = outputPath.substring(outputPath.lastIndexOf("/")+1);
					voiceRecordListener.onRecordStart(recordInfo);
				}
				break;
			case 1:
				isRecording = false;
				// A cancelled recording is deleted on a background thread and the flag is reset,
				// so the next stop reports normally.
				if (isCancel) {
					isCancel = false;
					if (outputPath != null) {
						final String path = outputPath;
						new Thread() {
							@Override
							public void run() {
								File f = new File(path);
								if (f.exists()) {
									f.delete();
								}
							}
						}.start();
					}
				} else {
					// Success is reported only while a recorder is still held, and clearing it
					// keeps a second stop message from reporting again.
					if (mRecMicToMp3 != null) {
						mRecMicToMp3 = null;
						if (voiceRecordListener != null) {
							RecordInfo recordInfo = new RecordInfo();
							recordInfo.outputPath = outputPath;
							recordInfo.fileName = outputPath.substring(outputPath.lastIndexOf("/")+1);
							// The duration comes from Util.getMediaMataTime on the finished file.
							recordInfo.timeLenght = Util.getMediaMataTime(outputPath);
							voiceRecordListener.onRecordSuccess(recordInfo);
						}
					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				mRecMicToMp3 = null;
				Log.e("REC ERROR", "Error Code: " + msg.what);
				if (voiceRecordListener != null) {
					RecordInfo recordInfo = new RecordInfo();
					recordInfo.outputPath = outputPath;
					voiceRecordListener.onRecordFailure(recordInfo);
				}
				break;
			case 9:
				if (voiceRecordListener != null) {
					Bundle b = msg.getData();
					if (b != null) {
						double v = b.getDouble("volume");
						voiceRecordListener.recordVolumn(v);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public void start() throws IOException {
		if (outputPath == null || "".equals(outputPath)) {
			throw new IOException("Record output path is null");
		}
		// An earlier recorder is moved to a fresh Handler on the same looper before it stops, so
		// its stop message cannot reach sHandler and report for the new session.
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.setHandle(new Handler(sHandler.getLooper()));
			mRecMicToMp3.stop();
			mRecMicToMp3 = null;
		}
		mRecMicToMp3 = new RecMicToMp3(outputPath, 8000);
		mRecMicToMp3.setHandle(sHandler);
		mRecMicToMp3.start();
	}

	public void stop() {
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	/**
	 * Acts only while isRecording is true, that is after message 0 and before message 1.
	 */
	public void cancel() {
		if (isRecording) {
			setCancel(true);
			stop();
		}
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	public void deleteVoiceRec(){
		File f = new File(outputPath);
		if(f.exists()){
			f.delete();
		}
	}
	
	/**
	 * Copies the recording into the record directory under the same file name; failures are only
	 * printed.
	 */
	public void copyFromTempToRecordDir(){
		try {
			String fileName = outputPath.substring(outputPath.lastIndexOf("/")+1);
			String destfile = AttLocalPath.localRecordPath + fileName;
			FileUtil.copyFile(outputPath, destfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OnVoiceRecordListener getVoiceRecordListener() {
		return voiceRecordListener;
	}

	public void setVoiceRecordListener(
			OnVoiceRecordListener voiceRecordListener) {
		this.voiceRecordListener = voiceRecordListener;
	}

	/**
	 * Describes one recording for the listener; extension and media type default to ".mp3" and 1.
	 */
	public static class RecordInfo {
		public String fileName;
		public long timeLenght;
		public String outputPath;
		public String fileExt = ".mp3";
		public int mediaType = 1;
	}
}

/*
 * Drives an elapsed-time or countdown display by running a background thread that wakes about once
 * per second. On each wake it computes whole seconds since mStartTime, formats them, and posts the
 * result to a Handler, which calls the TimeTipEvent hooks on the Handler's thread. In countdown
 * mode the shown value is the remaining seconds, and a separate message fires the StopCallback
 * once time runs out. start() must come after any setCountdown call for it to take effect, and
 * stop() ends the loop through a flag.
 */
package com.cms.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


import java.io.File;

/**
 * 播放时间提示
 */
public class TimeTip {
	private TimeTipEvent timeTipEvent;
	private MyThread thread;
	/** 是否倒计时 */
	private boolean mIsCountdown = false;
	/** 开始时间（毫秒） */
	private volatile long mStartTime;
	/** 指定秒数,倒计时 */
	private long mCountdown;
	/** 对应的录音文件 */
	private File mRecordingFile;
	/** 停止回调 */
	private StopCallback mStopCallback;

	private int mBytesPerSecond = 16000;

	public TimeTip() {
	}

	private void startTip() {

		// A Handler created without a Looper argument binds to the calling thread's Looper, so
		// start() must be called on a thread that has one, such as the main thread. That is where
		// every TimeTipEvent and StopCallback call runs.
		final Handler thandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					Bundle b = msg.getData();
					String time = b.getString("time");
					if (timeTipEvent != null) {
						timeTipEvent.onTip(time);
					}
					// The tick counter starts at 1 on the first wake, so onFirstTip fires once,
					// right after the first onTip.
					if (b.getInt("second") == 1) {
						if (timeTipEvent != null) {
							timeTipEvent.onFirstTip();
						}
					}

					break;
				// Sent by every tick whose countdown value has dropped below zero, so onStop
				// repeats each second until stop() ends the loop.
				case 2:
					if (mStopCallback != null) {
						mStopCallback.onStop();
					}
					break;
				}
			}
		};
		// Resets the start time on every start, so a value given through setStartTime only affects
		// timing if it is set after start().
		mStartTime = System.currentTimeMillis();
		thread = new MyThread(thandler);
		thread.start();
	}

	class MyThread extends Thread {
		private boolean isRunning = true;
		private Handler thandler;

		public MyThread(Handler thandler) {
			this.thandler = thandler;
		}

		public void stopThread() {
			this.isRunning = false;
		}

		public void run() {
			try {
				int i = 0;
				int downkbps = 0;
				while (isRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 录音文件大小
					if(mRecordingFile != null){
                        mRecordingFile = mRecordingFile.getAbsoluteFile();
						long fileSize = mRecordingFile.length();
						System.out.println("fileSize: "+fileSize);
						downkbps = (int) (fileSize / mBytesPerSecond);
					}
					

					// Elapsed time is truncated to whole seconds. For example, 3,500 ms gives 3,
					// and with a 60-second countdown the shown value is 57.
					long remainingtime = (System.currentTimeMillis() - mStartTime) / 1000;
					if (mIsCountdown) {
						remainingtime = mCountdown - remainingtime;
						if (remainingtime < 0) {
							remainingtime = 0;
							Message msg = Message.obtain();
							msg.what = 2;
							thandler.sendMessage(msg);
						}
					}
					String time = Util.formatTimeLengthShow(remainingtime);

					i++;
					Bundle b = new Bundle();
					b.putString("time", time);
					b.putInt("second", i);
					// Rechecked after the sleep and the formatting so that a stop() arriving
					// during that time suppresses the pending tick.
					if (!isRunning) {
						return;
					}
					Message msg = new Message();
					msg.setData(b);
					msg.what = 1;
					thandler.sendMessage(msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		if (timeTipEvent != null) {
			timeTipEvent.rest();
		}
		startTip();
	}

	public void stop() {
		if (thread != null) {
			thread.stopThread();
		}
		
		if (timeTipEvent != null) {
			// Called at once, while the background thread may still be sleeping before it sees the
			// cleared flag.
			timeTipEvent.onLastTip();
		}
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long mStartTime) {
		this.mStartTime = mStartTime;
	}

	/**
	 * 设置为倒计时模式
	 * @param countdown 倒计时时间，秒为单位
	 * @param stopCallback 计时结束回调
	 */
	public void setCountdown(long countdown, StopCallback stopCallback) {
		mCountdown = countdown;
		mIsCountdown = true;
		mStopCallback = stopCallback;
	}

	/**
	 * 录像等时间提示对应的文件
	 */
	public File getRecordingFile() {
		return mRecordingFile;
	}

	/**
	 * 录像等时间提示对应的文件
	 * @param mRecordingFile 录像文件
	 */
	public void setRecordingFile(File mRecordingFile) {
		this.mRecordingFile = mRecordingFile;
	}

	public TimeTipEvent getTimeTipEvent() {
		return timeTipEvent;
	}

	public TimeTip setTimeTipEvent(TimeTipEvent timeTipEvent) {
		this.timeTipEvent = timeTipEvent;
		return this;
	}

	/**
	 * 时间事件
	 */
	public static class TimeTipEvent {
		/**
		 * 在第一次秒触发<br/>
		 */
		public void onFirstTip() {
		};

		/**
		 * 每一秒触发<br/>
		 */
		public void onTip(String time) {
		}

		public void rest() {
		};

		public void onLastTip() {
		}
	}

	public interface StopCallback {
		/**
		 * 倒计时结束
		 */
		void onStop();
	}
}

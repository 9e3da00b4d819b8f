/*
 * Main-thread Handler that routes attachment task messages to result objects. The message object
 * must be a BaseAttachmentHandlerResult, and its onPostExecute or onProgressUpdate runs depending
 * on the message type. The nested base class holds a list position, a tip template and a progress
 * pair. It turns the pair into a percentage and writes it into the tip, leaving the drawing to
 * subclasses that override updateItemProgress.
 */
package com.cms.attachment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;


import java.text.DecimalFormat;

/**
 * 接收处理消息的Handler .<br>
 */
public class AttachmentHandler extends Handler {

	/**
	 * 任务已经完成消息
	 */
	public static final int MESSAGE_POST_RESULT = 0x1;

	/**
	 * 任务进度消息
	 */
	public static final int MESSAGE_POST_PROGRESS = 0x2;
	
	/**
	 * 清除消息
	 */
	public static final int MESSAGE_CLEAR = 0x3;

	public AttachmentHandler() {
		super();
	}

	public AttachmentHandler(Looper looper) {
		super(looper);
	}

	/**
	 * 不从该方法发送消息
	 * @param what
	 * @param obj
	 */
	public synchronized static void sendMsg(int what, BaseAttachmentHandlerResult obj){
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast runs before the switch, so every message sent here must carry a
		// BaseAttachmentHandlerResult or null in obj, even MESSAGE_CLEAR, which never reads it.
		BaseAttachmentHandlerResult result = (BaseAttachmentHandlerResult) msg.obj;
		switch (msg.what) {
		case MESSAGE_POST_RESULT:
			/**任务完成异步接口**/
			result.onPostExecute();
			break;
		case MESSAGE_POST_PROGRESS:
			/**任务进度异步接口**/
			result.onProgressUpdate();
			break;
		case MESSAGE_CLEAR:
			// Clears pending messages whose what equals arg1, e.g. arg1 of 2 drops queued progress
			// updates.
			removeMessages(msg.arg1);
			break;
		}

	}

	/**
	 * 包含处理结果的Val,Object.
	 * 
	 */
	public abstract static class BaseAttachmentHandlerResult {

		/**
		 * 对应位置
		 */
		protected int position;
		
		/**
		 * 显示的提示信息
		 */
		protected String tip;
		
		protected String[] result;

		/**
		 * long[0]=已下载大小<br>
		 * long[1]=文件大小<br>
		 */
		protected long[] data;

		protected Object object;

		/**
		 * 构造函数<br>
		 * 
		 * @param position
		 */
		protected BaseAttachmentHandlerResult(int position, String tip, long... data) {
			this.position = position;
			this.tip = tip;
			this.data = data;
		}

		/**
		 * 构造函数<br>
		 * 
		 * @param object
		 * @param tip
		 * @param data
		 */
		protected BaseAttachmentHandlerResult(Attachment object, String tip, long... data) {
			this.object = object;
			this.tip = tip;
			this.data = data;
		}

		/**
		 * 任务开始前接口
		 */
		protected abstract void onPreExecute();

		/**
		 * 任务完成异步接口
		 */
		protected abstract void onPostExecute();

		protected void onProgressUpdate() {
			String t = getCaculateProgress();
			// Every "@s" in the tip is replaced by the percentage, e.g. a tip of "@s%" at 25
			// becomes "25%".
			t = tip.replaceAll("@s", t);
			updateItemProgress(position, t);
		}

		protected void onCancel() {

		}

		protected View updateItemProgress(int position, String t) {
			return null;
		}

		/**
		 * 计算进度百分比
		 * 
		 * @return
		 */
		private String getCaculateProgress() {
			String t = "0.0";
			try {
				if (data != null && data.length > 1) {
					// Example: 512 of 2048 gives 0.25, then 25, formatted as "25". A zero first
					// value or 0/0 (NaN) keeps "0.0". A zero total with some progress gives
					// Infinity, which is capped to 100.
					float nn = data[0] * 1.0f / data[1];
					float per = nn * 100;
					if (per != 0 && !Float.isNaN(per)) {
						if (per >= 100) {
							per = 100;
						}
						DecimalFormat df = new DecimalFormat("#");
						t = df.format(per);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return t;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public long[] getData() {
			return data;
		}

		public void setData(long[] data) {
			this.data = data;
		}

		public String getTip() {
			return tip;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

		public String[] getResult() {
			return result;
		}

		public void setResult(String[] result) {
			this.result = result;
		}

	}

}

/*
 * Downloads a society's attachments from the XMPP server behind a progress dialog and then tells a
 * listener it has finished. execute builds a LoadAttchmentThreadTask with the attachment string
 * and id and runs it on the shared thread pool. That task checks the connection and hands the work
 * to LoadAttachments.loadRemoteAtts. The listener receives no result, and it is notified even when
 * the connection check fails and nothing is loaded.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;

/***
 * 加载社团附件的任务
 * 
 */
public class SocietyLoadAttchmentTask {
	private LoadAttchmentThreadTask loadAttchmentTask;
	private OnLoadAttchmentCompleteListener onLoadAttchmentCompleteListener;
	private Context context;

	public SocietyLoadAttchmentTask(
			Context context,
			OnLoadAttchmentCompleteListener onLoadAttchmentCompleteListener) {
		this.context = context;
		this.onLoadAttchmentCompleteListener = onLoadAttchmentCompleteListener;
	}

	/**
	 * Each call replaces the stored task, so cancleTask only reaches the latest one.
	 */
	public void execute(String atts, int id) {
		loadAttchmentTask = new LoadAttchmentThreadTask(context, atts, id);
		loadAttchmentTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (loadAttchmentTask != null)
			loadAttchmentTask.cancel(true);
	}

	class LoadAttchmentThreadTask extends AsyncTask<Void, Void, Void> {
		private PacketCollector collector;
		private Context context;
		private String atts;
		private int id;
		/**
		 * Owned by this task. It is created in onPreExecute and dismissed in both onCancelled and
		 * onPostExecute, because a cancelled task skips onPostExecute.
		 */
		private CProgressDialog dialog;

		public LoadAttchmentThreadTask(Context context, String atts, int id) {
			this.context = context;
			this.atts = atts;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The collector field is passed to the dialog as it stands when the dialog is created.
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadRemoteData();
			return null;
		}

		/**
		 * 加载远程数据
		 */
		private void loadRemoteData() {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			// 连接未创建
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				// Returns without loading. onPostExecute still dismisses the dialog and notifies
				// the listener.
				return;
			}
			XMPPConnection mConn = xmppManager.getConnection();
			// atts and id are passed through unchanged along with the collector field and the
			// connection.
			LoadAttachments.loadRemoteAtts(collector, mConn, atts, id);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (onLoadAttchmentCompleteListener != null) {
				onLoadAttchmentCompleteListener.onLoadAttchmentComplete();
			}
		}

	}

	/***
	 * 加载任务完成的事件
	 * 
	 */
	public interface OnLoadAttchmentCompleteListener {

		public void onLoadAttchmentComplete();

	}
}

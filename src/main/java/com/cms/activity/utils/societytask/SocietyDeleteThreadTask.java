/*
 * Deletes a single society thread over XMPP and reports success as a boolean to a listener.
 * execute builds a new inner AsyncTask on each call and runs it on the ThreadUtils executor. That
 * task shows a progress dialog and sends a SET request flagged isdel 1 that holds one thread entry
 * with the given id. It then waits for the reply with the same packet ID, dismisses the dialog and
 * calls the listener. cancleTask cancels the latest task, whose onCancelled dismisses the dialog
 * and stops the collector in place of the listener call.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyDeleteThreadTask {
	private DeleteThreadTask deleteThreadTask;
	private OnDeleteThreadCompleteListener onDeleteCompleteListener;
	private Context context;

	public SocietyDeleteThreadTask(Context context,
			OnDeleteThreadCompleteListener onDeleteThreadCompleteListener) {
		this.context = context;
		this.onDeleteCompleteListener = onDeleteThreadCompleteListener;
	}

	/**
	 * The thread id is a long and is boxed to Long for the AsyncTask parameter.
	 */
	public void execute(long threadid) {
		deleteThreadTask = new DeleteThreadTask(context);
		deleteThreadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadid);
	}

	public void cancleTask() {
		if (deleteThreadTask != null) {
			deleteThreadTask.cancel(true);
		}
	}

	class DeleteThreadTask extends AsyncTask<Long, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		/**
		 * The context is passed in through the constructor rather than read from the outer class,
		 * and it is used only to build the dialog.
		 */
		private Context context;

		public DeleteThreadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			if (params == null || params.length == 0) {
				return false;
			} else {
				return loadRemoteData(params[0]);
			}
		}

		private boolean loadRemoteData(long threadid) {
			IQ result = null;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection con = xmppManager.getConnection();
				SocietyThreadPacket societyThreadPacket = new SocietyThreadPacket();
				societyThreadPacket.setType(IQ.IqType.SET);
				SocietyThreadsInfo societyThreads = new SocietyThreadsInfo();
				societyThreads.setIsdel(1);
				SocietyThreadInfo threadinfo = new SocietyThreadInfo();
				threadinfo.setThreadid(threadid);
				// The request can hold several thread entries, but only one entry is added here.
				societyThreads.addThread(threadinfo);
				societyThreadPacket.addItem(societyThreads);
				try {
					collector = con.createPacketCollector(new PacketIDFilter(
							societyThreadPacket.getPacketID()));
					con.sendPacket(societyThreadPacket);
					result = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Null means no reply arrived within Smack's reply timeout. That case and an ERROR
				// reply give false; any other reply gives true.
				if (result == null) {
					return false;
				} else if (result.getType() == IQ.IqType.ERROR) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onDeleteCompleteListener != null) {
				onDeleteCompleteListener.onDeleteThreadComplete(result);
			}
		}
	}

	public interface OnDeleteThreadCompleteListener {
		public void onDeleteThreadComplete(boolean result);
	}
}

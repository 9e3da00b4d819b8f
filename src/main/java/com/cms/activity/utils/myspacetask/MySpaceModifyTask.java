/*
 * Sends one edited article to the server as an XMPP IQ SET and reports whether the server accepted
 * it. execute starts a ModifyTask on the shared pool that shows a progress dialog. The task wraps
 * the article in an ArticlesInfo marked as an edit, sends it, and waits for the reply that has the
 * same packet ID. The collector field is shared by the worker and onCancelled so that a cancel can
 * end the wait. onPostExecute dismisses the dialog and gives the boolean to the listener.
 */
package com.cms.activity.utils.myspacetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MySpaceModifyTask {

	private ModifyTask modifyTask;
	private Context context;
	private OnMySpaceModifyCompleteListener onMySpaceModifyCompleteListener;

	public MySpaceModifyTask(Context context,
			OnMySpaceModifyCompleteListener onMySpaceModifyCompleteListener) {
		this.context = context;
		this.onMySpaceModifyCompleteListener = onMySpaceModifyCompleteListener;
	}

	public void execute(ArticleInfo articleInfo) {
		modifyTask = new ModifyTask(articleInfo);
		modifyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (modifyTask != null) {
			modifyTask.cancel(true);
			// Calling onCancelled directly cancels the pending collector and dismisses the dialog
			// at once, on the caller's thread.
			modifyTask.onCancelled();
		}
	}

	class ModifyTask extends AsyncTask<Void, Void, Boolean> {

		private CProgressDialog dialog;
		private PacketCollector collector = null;
		private ArticleInfo articleInfo;

		public ModifyTask(ArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return modifyArticle(articleInfo);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}

		private boolean modifyArticle(ArticleInfo articleInfo) {
			if (articleInfo == null) {
				return false;
			}

			XmppManager xm = XmppManager.getInstance();
			// Lets XmppManager prepare the connection with default params before the connected and
			// authenticated check.
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				ArticlePacket packet = new ArticlePacket();
				packet.setType(IQ.IqType.SET);

				ArticlesInfo articles = new ArticlesInfo();
				// An edit flag of 1 tells the server this request changes an existing article.
				articles.setIsedit(1);
				articles.addArticle(articleInfo);
				packet.addItem(articles);

				// The collector is registered before sending, so a fast reply with this packet ID
				// is still captured.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// A null article, no authenticated connection, an exception, a timeout or an ERROR
				// reply all give false; any other reply gives true.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				} else {
					ArticlePacket tpacket = (ArticlePacket) response;
					if (tpacket != null) {
						return true;
					}
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onMySpaceModifyCompleteListener != null) {
				onMySpaceModifyCompleteListener.onMySpaceModifyComplete(result);
			}
		}

	}

	public interface OnMySpaceModifyCompleteListener {
		void onMySpaceModifyComplete(boolean result);
	}

}

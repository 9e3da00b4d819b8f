/*
 * Adds or removes a collection entry over XMPP and turns the reply into a message for display. The
 * task copies its add flag, delete flag, collection id and optional SeaCollectionInfo into one SET
 * SeaCollectionsPacket, then waits for the reply with the same packet ID. It returns a fixed
 * message when the reply echoes the add or delete flag, an empty string for other successful
 * replies, and null otherwise. The nested DoCollection class gathers the same inputs as public
 * fields, and each execute call creates, configures and runs a fresh task.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.SeaCollectionsPacket;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.cms.xmpp.packet.model.SeaCollectionsInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitCollectionsTask extends BaseSeaAsyncTask<String> {

	private int isaddcollection;
	private int isdelcollection;
	private int collectionid;
	private SeaCollectionInfo seaCollectionInfo;

	private Context context;

	public SubmitCollectionsTask(Context context,
			OnRequestEvent<String> onRequestListener) {
		super(onRequestListener);
	}

	public void setIsaddcollection(int isaddcollection) {
		this.isaddcollection = isaddcollection;
	}

	public void setIsdelcollection(int isdelcollection) {
		this.isdelcollection = isdelcollection;
	}

	public void setCollectionid(int collectionid) {
		this.collectionid = collectionid;
	}

	public void setCollection(SeaCollectionInfo collectionInfo) {

		this.seaCollectionInfo = collectionInfo;
	}

	@Override
	protected String doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			SeaCollectionsPacket friedsPacket = new SeaCollectionsPacket();

			friedsPacket.setType(IQ.IqType.SET);

			friedsPacket.isaddcollection = isaddcollection;
			friedsPacket.isdelcollection = isdelcollection;
			friedsPacket.collectionid = collectionid;

			// Without a collection info object the packet carries no payload list, only the flags
			// and the id.
			if (seaCollectionInfo != null) {
				SeaCollectionsInfo seaCollectionsInfo = new SeaCollectionsInfo();
				seaCollectionsInfo.addCollection(seaCollectionInfo);

				friedsPacket.seaCollectionsInfo = seaCollectionsInfo;
			}
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			SeaCollectionsPacket response = null;
			try {
				connection.sendPacket(friedsPacket);

				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				// The cast happens inside the try, so a reply of another type ends in the catch
				// and leaves response null.
				response = (SeaCollectionsPacket) mCollector
						.nextResult(timeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mCollector != null)
					mCollector.cancel();
			}
			String s = "";
			if (response != null && response.getType() != IQ.IqType.ERROR) {

				// The add flag is checked first, so a reply with both flags set to 1 yields the
				// add message.
				if (response.isaddcollection == 1) {
					s = "收藏成功";
					return s;
				}

				if (response.isdelcollection == 1) {
					s = "取消收藏";
					return s;
				}

				// A successful reply with neither flag equal to 1 returns the empty string, which
				// differs from the null returned for failures.
				return s;

			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}

	/**
	 * Assign the public fields before calling execute, which copies them into a new task. Later
	 * changes do not affect a task already started.
	 */
	public static class DoCollection {
		public int isaddcollection;
		public int isdelcollection;
		public int collectionid;
		public SeaCollectionInfo seaCollectionInfo;
		private Context context;
		private CProgressDialog dialog;
		private SubmitCollectionsTask submitCollectionsTask;
		private OnRequestEvent<String> onRequestListener;

		public DoCollection(Context context) {
			this.context = context;

			// This default listener shows a progress dialog in onPre and closes it on both success
			// and failure. An empty or null result shows a fixed failure toast instead, and that
			// includes the empty string from a reply that echoes neither flag.
			onRequestListener = new OnRequestEvent<String>() {
				@Override
				public void onSuccess(String result) {
					if (dialog != null)
						dialog.dismiss();

					if (!TextUtils.isEmpty(result))
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
								.show();
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onPre() {
					dialog = new CProgressDialog(context);
					dialog.setMsg("正在执行操作...");
					dialog.show();
				}
			};
		}

		/**
		 * With a caller-supplied listener, no dialog or toast is shown here, and the caller
		 * handles every outcome.
		 */
		public DoCollection(Context context,
				OnRequestEvent<String> onRequestListener) {
			this.context = context;

			this.onRequestListener = onRequestListener;
		}

		public void execute() {
			submitCollectionsTask = new SubmitCollectionsTask(context,
					onRequestListener);
			submitCollectionsTask.setCollectionid(collectionid);
			submitCollectionsTask.setIsaddcollection(isaddcollection);
			submitCollectionsTask.setIsdelcollection(isdelcollection);
			submitCollectionsTask.setCollection(seaCollectionInfo);
			submitCollectionsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Only the task from the latest execute call is cancelled. It is interrupted if running,
		 * and its onCancelled hook is then invoked directly.
		 */
		public void cancel() {
			if (submitCollectionsTask != null) {
				submitCollectionsTask.cancel(true);
				submitCollectionsTask.onCancelled();
			}
		}
	}
}

/*
 * Fetches one page of societies over XMPP off the UI thread and hands the list to a completion
 * listener on the main thread. A caller passes a SocietiesInfo holding type id, page index and
 * keyword to loadRemoteData. The inner AsyncTask can show a progress dialog and fires the pre-load
 * listener in onPreExecute. It then sends a SocietyPacket query and waits for the reply with the
 * same packet ID in doInBackground, and finally dismisses the dialog and reports the list, or
 * null, in onPostExecute. Each load call replaces the stored task, so cancleTask reaches only the
 * most recent one.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/*
 * 加载社团的异步任务处理类
 */
public class SocietyLoadListDataTask {
	/**
	 * Page size sent as the size of every query and exposed to callers through getPAGENUM.
	 */
	private final int PAGENUM = 10;
	private Context context;
	private LoadRemoteDataTask loadRemoteTask;
	private OnAssociationLoadPreListener onAssociationLoadPreListener;
	/**
	 * 社团加载完毕后回调的方法
	 */
	private OnAssociationLoadCompleteListener onLoadCompleteListener;

	public SocietyLoadListDataTask(Context context,
			OnAssociationLoadCompleteListener onLoadCompleteListener) {
		this.context = context;
		this.onLoadCompleteListener = onLoadCompleteListener;
	}

	public OnAssociationLoadPreListener getOnAssociationLoadPreListener() {
		return onAssociationLoadPreListener;
	}

	public void setOnAssociationLoadPreListener(
			OnAssociationLoadPreListener onAssociationLoadPreListener) {
		this.onAssociationLoadPreListener = onAssociationLoadPreListener;
	}

	public int getPAGENUM() {
		return PAGENUM;
	}

	public void loadRemoteData(SocietiesInfo society) {
		// A new AsyncTask is built per call because an instance can execute only once; the field
		// keeps the latest so cancleTask can stop it.
		loadRemoteTask = new LoadRemoteDataTask(onLoadCompleteListener);
		loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				society);
	}

	public void loadRemoteData(SocietiesInfo society, boolean isShowProgress) {
		loadRemoteTask = new LoadRemoteDataTask(onLoadCompleteListener,
				isShowProgress);
		loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				society);
	}

	/**
	 * 取消任务
	 */
	public void cancleTask() {
		// cancel(true) may interrupt the worker thread, and AsyncTask then calls onCancelled
		// instead of onPostExecute, so the completion listener is not invoked for a cancelled
		// load.
		if (loadRemoteTask != null)
			loadRemoteTask.cancel(true);
	}

	class LoadRemoteDataTask extends
			AsyncTask<SocietiesInfo, Void, ArrayList<SocietyInfo>> {
		/**
		 * Held as a field rather than a local so onCancelled can cancel a collector that
		 * doInBackground is still waiting on.
		 */
		private PacketCollector collector = null;
		private OnAssociationLoadCompleteListener onAssociationLoadComplete;
		private CProgressDialog dialog;
		/**
		 * 是否显示dialog
		 */
		private boolean isShowProgress = false;

		public LoadRemoteDataTask(
				OnAssociationLoadCompleteListener onAssociationLoadCompleteListener) {
			this.onAssociationLoadComplete = onAssociationLoadCompleteListener;
		}

		public LoadRemoteDataTask(
				OnAssociationLoadCompleteListener onAssociationLoadCompleteListener,
				boolean isShowProgress) {
			this.onAssociationLoadComplete = onAssociationLoadCompleteListener;
			this.isShowProgress = isShowProgress;
		}

		@Override
		protected void onPreExecute() {
			if (isShowProgress) {
				dialog = new CProgressDialog(SocietyLoadListDataTask.this.context, collector);
				dialog.setMsg("正在加载数据请稍后...");
				dialog.show();
			}

			if (onAssociationLoadPreListener != null) {
				onAssociationLoadPreListener.onAssociationLoadPre();
			}

			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyInfo> doInBackground(
				SocietiesInfo... societie) {
			// With no argument the task completes with a null list, which onPostExecute still
			// passes to the listener.
			if (societie == null || societie.length == 0) {
				return null;
			} else {
				SocietiesInfo info = societie[0];
				return loadRemoteData(info.getTypeid(), info.getIndex(),
						info.getKeyword());
			}
		}

		/**
		 * Returns null unless the session is connected and authenticated and a non-error reply
		 * with at least one item arrives before Smack's reply timeout; otherwise returns the first
		 * item's society list.
		 */
		private ArrayList<SocietyInfo> loadRemoteData(int typeid, int index,
				String keyword) {
			ArrayList<SocietyInfo> list = null;
			XmppManager xmppManager = XmppManager.getInstance();

			XmppManager.XmppParams mParams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(mParams);
			boolean connectFalg = xmppManager.isConnected() && xmppManager.isAuthenticated();

			if (connectFalg) {
				XMPPConnection connection = xmppManager.getConnection();
				SocietyPacket toUser = new SocietyPacket();
				SocietiesInfo societiesInfo = new SocietiesInfo();

				// A typeid of -1 leaves the type field unset in the request instead of sending -1.
				if (typeid != -1) {
					societiesInfo.setTypeid(typeid);
				}

				societiesInfo.setIndex(index);
				societiesInfo.setKeyword(keyword);
				societiesInfo.setSize(PAGENUM);
				// 是否连表查询
				societiesInfo.setIsread(1);

				toUser.addItem(societiesInfo);

				try {
					// The collector is registered before sendPacket so a reply that arrives at
					// once is not missed; it matches only packets carrying this request's ID.
					collector = connection
							.createPacketCollector(new PacketIDFilter(toUser
									.getPacketID()));

					connection.sendPacket(toUser);

					IQ resultIq = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());

					if (resultIq != null
							&& resultIq.getType() != IQ.IqType.ERROR) {
						SocietyPacket userPacket = (SocietyPacket) resultIq;
						int itemCount = userPacket.getItemCount();

						if (itemCount > 0) {
							if (userPacket.getItems().size() != 0) {
								list = (ArrayList<SocietyInfo>) userPacket
										.getItems().get(0).getSocieties();
							}
						}
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}

			return list;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyInfo> result) {
			if (isShowProgress) {
				// The dialog exists only when isShowProgress was set, so dismissal is guarded by
				// the same flag.
				dialog.dismiss();
			}

			if (onAssociationLoadComplete != null) {
				onAssociationLoadComplete.onAssociationLoadComplete(result);
			}
		}

	}

	public interface OnAssociationLoadPreListener {
		public void onAssociationLoadPre();
	}

	public interface OnAssociationLoadCompleteListener {
		public void onAssociationLoadComplete(ArrayList<SocietyInfo> result);
	}
}

/*
 * Loads one society's detail record for a listener, first from the local database and then,
 * optionally, by asking the XMPP server for newer data. execute runs LoadLocalDataTask, which
 * shows a progress dialog, reads the cached row, reports it if found, and then starts
 * LoadRemoteDataTask with the same id. getLoaclSociety skips that remote step, and
 * getRemoteSociety starts it directly. The remote task sends the newest stored update time, and on
 * a reply with items rereads the local database and reports its first row. The inner tasks and
 * cancleTask share the outer fields dialog, collector and the two task references.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.provider.SocietyDetailProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 加载社团详情的任务
 * 
 */
public class SocietyGetDetailTask {
	private Context context;
	/**
	 * Shared with LoadRemoteDataTask so its onCancelled can cancel the collector of a request in
	 * flight; each remote request replaces it.
	 */
	private PacketCollector collector = null;
	private OnGetCompleteListener onGetCompleteListener;
	/**
	 * These are the most recently started tasks, kept for cancleTask.
	 * LoadLocalDataTask.onPostExecute overwrites loadRemoteTask when it chains the remote load.
	 */
	private LoadLocalDataTask loadLocalTask;
	private LoadRemoteDataTask loadRemoteTask;
	/**
	 * Created by LoadLocalDataTask.onPreExecute and dismissed by whichever step ends the flow. A
	 * load started by getRemoteSociety creates none, so the field is null or holds an earlier
	 * dialog.
	 */
	private CProgressDialog dialog;

	public SocietyGetDetailTask(Context context,
			OnGetCompleteListener onGetCompleteListener) {
		this.context = context;
		this.onGetCompleteListener = onGetCompleteListener;
	}

	/**
	 * Full flow: a local read, then a remote refresh, because the no-arg LoadLocalDataTask keeps
	 * isLoadRemote true. The listener can therefore be called twice, once with cached data and
	 * once with refreshed data.
	 */
	public void execute(int soceity) {
		loadLocalTask = new LoadLocalDataTask();
		loadLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				soceity);
	}

	/**
	 * Remote-only refresh with no dialog of its own. The listener fires only if the server reports
	 * items and a local row then exists.
	 */
	public void getRemoteSociety(int soceity) {
		loadRemoteTask = new LoadRemoteDataTask(onGetCompleteListener);
		loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				soceity);
	}

	/**
	 * Local-only read. Passing false stops onPostExecute from chaining the remote task and makes
	 * it dismiss the dialog even when nothing was found.
	 */
	public void getLoaclSociety(int soceity) {
		loadLocalTask = new LoadLocalDataTask(false);
		loadLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				soceity);
	}

	/**
	 * Cancels with interruption so a thread blocked in nextResult can stop early. The dialog is
	 * dismissed here because a cancelled task skips onPostExecute.
	 */
	public void cancleTask() {
		if (loadLocalTask != null)
			loadLocalTask.cancel(true);
		if (loadRemoteTask != null)
			loadRemoteTask.cancel(true);
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * 记载本地数据
	 * 
	 * @param societyId
	 */
	private ArrayList<SocietyInfoImpl> loadlocalData(int societyId) {
		SocietyDetailProviderImpl provider = (SocietyDetailProviderImpl) DBHelper
				.getInstance().getProvider(ISocietyDetaiProvider.class);
		// Returns the provider's list for the id as it is. Callers treat null or empty as no
		// cached row and use only element 0.
		return (ArrayList<SocietyInfoImpl>) provider.getSociety(societyId)
				.getList();

	}

	/**
	 * 远程加载数据的任务
	 * 
	 */
	class LoadRemoteDataTask extends AsyncTask<Integer, Void, SocietyInfoImpl> {

		private OnGetCompleteListener onAssociationLoadComplete;

		public LoadRemoteDataTask(OnGetCompleteListener onAssociationLoadComplete) {
			this.onAssociationLoadComplete = onAssociationLoadComplete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SocietyInfoImpl doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}

			// The server must report at least one item before the database is read again. On any
			// failure or empty reply the task yields null and the listener is not called.
			if (loadRemoteData(getMaxTime(params[0]), params[0])) {
				ArrayList<SocietyInfoImpl> tempList = loadlocalData(params[0]);
				if (tempList == null || tempList.size() == 0) {
					return null;
				} else {
					return tempList.get(0);
				}

			}
			return null;
		}

		/**
		 * 加载远程数据
		 * 
		 * @return
		 */
		private boolean loadRemoteData(String maxTime, int societyid) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			// Prepares the shared XMPP manager before the connection check. If the manager is
			// still not connected or authenticated, nothing is sent.
			xmppManager.xmppPreExecute(params);

			// 连接未创建
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return false;
			}
			XMPPConnection mConn = xmppManager.getConnection();

			SocietyPacket societyPacket = new SocietyPacket();
			// 记录一行的数据
			SocietiesInfo sinfo = new SocietiesInfo();
			// Sends the newest stored update time for this society, or an empty string when
			// getMaxTime finds none.
			sinfo.setIsread(1);// 向服务器发送一个getsocieties Packet，等待结果
			sinfo.setSocietyid(societyid);
			sinfo.setMaxtime(maxTime);

			societyPacket.addItem(sinfo);

			IQ result = null;
			try {
				// The collector is created before sending so a reply matching the packet ID is not
				// missed.
				collector = mConn.createPacketCollector(new PacketIDFilter(
						societyPacket.getPacketID()));
				// Send the packet
				mConn.sendPacket(societyPacket);// 等待返回结果。

				// Blocks for up to Smack's reply timeout; null means no reply arrived in time.
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} finally {
				// Cancelled in finally so the collector is removed from the connection even if
				// sending throws.
				if (collector != null) {
					collector.cancel();
				}
			}

			if (result == null || result.getType() == IQ.IqType.ERROR)
				return false;

			SocietyPacket upacket = (SocietyPacket) result;
			int count = upacket.getItemCount();

			// Success means at least one item. For example, a reply with 0 items returns false, so
			// doInBackground does not reread the database.
			if (count > 0)
				return true;

			return false;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(SocietyInfoImpl result) {
			// Dismisses the dialog that LoadLocalDataTask left open when it found no cached row. A
			// null result still closes the dialog but skips the listener.
			if (dialog != null)
				dialog.dismiss();
			if (result != null && onAssociationLoadComplete != null) {
				onAssociationLoadComplete.onSocietyDetailGetComplete(result);
			}

		}

		/**
		 * Returns the update time of the first row from the provider's max-time query, or an empty
		 * string when the result or its list is null or empty.
		 */
		private String getMaxTime(int id) {
			SocietyDetailProviderImpl provider = (SocietyDetailProviderImpl) DBHelper
					.getInstance().getProvider(ISocietyDetaiProvider.class);

			DbResult<SocietyInfoImpl> dbResult = provider.getMaxTime(id);
			if (dbResult == null || dbResult.getList() == null
					|| dbResult.getList().size() <= 0) {
				return "";
			}

			return dbResult.getList().get(0).getUpdatetime();

		}

	}

	private class LoadLocalDataTask extends
			AsyncTask<Integer, Void, SocietyInfoImpl> {
		/**
		 * Defaults to true so the no-arg constructor used by execute chains the remote refresh.
		 */
		private boolean isLoadRemote = true;
		/**
		 * Saved in doInBackground so onPostExecute can pass the same id to the remote task; it
		 * stays 0 if params were missing.
		 */
		private int society;

		public LoadLocalDataTask() {

		}

		public LoadLocalDataTask(boolean isLoadRemote) {
			this.isLoadRemote = isLoadRemote;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the read and replaces the shared dialog, which later
			// steps dismiss.
			dialog = new CProgressDialog(context, null);
			dialog.setMsg("请稍后...");
			dialog.show();
		}

		@Override
		protected SocietyInfoImpl doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}
			society = params[0];
			ArrayList<SocietyInfoImpl> tempList = loadlocalData(society);
			if (tempList == null || tempList.size() == 0) {
				return null;
			} else {
				return tempList.get(0);
			}
		}

		@Override
		protected void onPostExecute(SocietyInfoImpl result) {

			if (result != null) {
				// Dismissed here when a cached row exists. Otherwise the remote task dismisses it,
				// or it is dismissed below when no remote load follows.
				dialog.dismiss();
				if (onGetCompleteListener != null)
					onGetCompleteListener.onSocietyDetailGetComplete(result);
			} else if (!isLoadRemote) {
				dialog.dismiss();
			}

			// Runs whether or not a cached row was found, so a cache miss still triggers the
			// server request and that task's dialog dismissal.
			if (isLoadRemote) {
				loadRemoteTask = new LoadRemoteDataTask(onGetCompleteListener);
				loadRemoteTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, society);
			}

		}
	}

	/***
	 * 加载任务完成的事件
	 * 
	 */
	public interface OnGetCompleteListener {

		/**
		 * Called on the UI thread, only with a non-null record, once by each task that finds one.
		 */
		public void onSocietyDetailGetComplete(SocietyInfoImpl socityinfoImpl);

	}
}

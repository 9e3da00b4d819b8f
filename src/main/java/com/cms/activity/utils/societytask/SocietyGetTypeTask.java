/*
 * Loads the full list of society types for a listener. LoadLocalDataTask reads every type stored
 * locally, reports the list if it is non-null, and then always starts LoadRemoteDataTask. The
 * remote task sends the newest stored update time to the XMPP server. When the reply carries at
 * least one item, it rereads the whole local table and reports it again, so a listener can receive
 * the cached list and then a refreshed one. No progress dialog is involved, and cancleTask cancels
 * whichever of the two tasks has been started.
 */
package com.cms.activity.utils.societytask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyTypeProvider;
import com.cms.db.model.SocietyTypeInfoImpl;
import com.cms.db.provider.SocietyTypeProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyTypePacket;
import com.cms.xmpp.packet.model.SocietyTypesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 加载社团类型的任务
 * 
 */
public class SocietyGetTypeTask{
	/**
	 * These are the latest started tasks, kept for cancleTask. The local task sets loadRemoteTask
	 * when it finishes.
	 */
	private LoadLocalDataTask loadLocalTask;
	private LoadRemoteDataTask loadRemoteTask;
	private OnSocietyTypeLoadCompleteListener onLoadCompleteListener;

	public SocietyGetTypeTask(
			OnSocietyTypeLoadCompleteListener onLoadTypeCompleteListener) {
		this.onLoadCompleteListener = onLoadTypeCompleteListener;
	}

	/**
	 * Takes no id because the whole type table is loaded.
	 */
	public void execute() {
		loadLocalTask = new LoadLocalDataTask();
		loadLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Interrupts both tasks. A cancelled task skips onPostExecute, so cancelling the local task
	 * before it finishes also keeps the remote one from starting.
	 */
	public void cancleTask() {
		if (loadLocalTask != null)
			loadLocalTask.cancel(true);
		if (loadRemoteTask != null)
			loadRemoteTask.cancel(true);
	}
	
	/**
	 * 记载本地数据
	 */
	private ArrayList<SocietyTypeInfoImpl> loadlocalData() {
		SocietyTypeProviderImpl provider = (SocietyTypeProviderImpl) DBHelper
				.getInstance().getProvider(
						ISocietyTypeProvider.class);
		// Returns the provider's list of all types; the cast requires that list to be an
		// ArrayList.
		List<SocietyTypeInfoImpl> datas = provider.getAllSocietyType()
				.getList();
		return (ArrayList<SocietyTypeInfoImpl>) datas;

	}
	
	/**
	 * 远程加载数据的任务
	 * 
	 */
	class LoadRemoteDataTask extends
			AsyncTask<Void, Void, ArrayList<SocietyTypeInfoImpl>> {
		private OnSocietyTypeLoadCompleteListener onAssociationLoadComplete;
		/**
		 * The collector is a field of this inner task, so only this task's onCancelled cancels it.
		 */
		private PacketCollector collector = null;

		public LoadRemoteDataTask(
				OnSocietyTypeLoadCompleteListener onAssociationLoadComplete) {
			this.onAssociationLoadComplete = onAssociationLoadComplete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyTypeInfoImpl> doInBackground(Void... params) {

			// The full table is returned only after the server reports at least one item.
			// Otherwise the result is null and onPostExecute stays silent.
			if (loadRemoteData(getMaxTime())) {
				return loadlocalData();
			}
			return null;
		}

		/**
		 * 加载远程数据
		 * 
		 * @return
		 */
		private boolean loadRemoteData(String maxTime) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			// 连接未创建
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return false;
			}
			XMPPConnection mConn = xmppManager.getConnection();

			SocietyTypePacket societyPacket = new SocietyTypePacket();
			// 记录一行的数据
			SocietyTypesInfo sinfo = new SocietyTypesInfo();
			// A read request carrying the newest stored update time, or an empty string from
			// getMaxTime. Unlike the detail request, no society id is set.
			sinfo.setIsread(1);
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
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} finally {
				// Cancelled in finally so the collector is removed even if sending throws.
				if (collector != null) {
					collector.cancel();
				}
			}
			// A timeout, shown as null, and an IQ error both count as failure.
			if (result == null || result.getType() == IQ.IqType.ERROR)
				return false;

			SocietyTypePacket upacket = (SocietyTypePacket) result;
			int count = upacket.getItemCount();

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
		protected void onPostExecute(ArrayList<SocietyTypeInfoImpl> result) {
			// Reports only a non-null list, so a failed refresh leaves the listener with the
			// cached list alone.
			if (result != null && onAssociationLoadComplete != null) {
				onAssociationLoadComplete.onSocietyTypeLoadComplete(result);
			}
		}

		/**
		 * Returns an empty string when the result is null or its list is empty, and otherwise the
		 * first row's update time.
		 */
		private String getMaxTime() {
			SocietyTypeProviderImpl provider = (SocietyTypeProviderImpl) DBHelper
					.getInstance().getProvider(
							ISocietyTypeProvider.class);
			DbResult<SocietyTypeInfoImpl> result = provider.getMaxTime();
			if (result == null || result.getList().size() == 0)
				return "";
			return result.getList().get(0).getUpdatetime();

		}

	}
	private class LoadLocalDataTask extends AsyncTask<Void, Void, ArrayList<SocietyTypeInfoImpl>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyTypeInfoImpl> doInBackground(Void... params) {
			
				// Reads the whole local type table on the background thread.
				return loadlocalData();
		
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyTypeInfoImpl> result) {
			
				if (result != null   && onLoadCompleteListener != null)
					onLoadCompleteListener
							.onSocietyTypeLoadComplete(result);
			
			// Starts the remote refresh after every local read, including a null or empty one.
			loadRemoteTask = new LoadRemoteDataTask(onLoadCompleteListener);
			loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
	/***
	 * 加载任务完成的事件
	 * 
	 */
	public interface OnSocietyTypeLoadCompleteListener {

		/**
		 * Receives the full type list on the UI thread; it is never called with null.
		 */
		public void onSocietyTypeLoadComplete(
				ArrayList<SocietyTypeInfoImpl> list);

	}
}

/*
 * Loads the votes of one thread, first from the local database and then from the server, and hands
 * each list to one listener. execute runs a local read; when it finishes it delivers a non-null
 * list and then starts the remote task with the same thread id, so the listener can be called
 * twice. The remote task sends a GET IQ carrying the newest locally stored time. On a non-error
 * reply it reads the local database again and delivers that list; otherwise it delivers null.
 * loadRemoteData runs only the remote step, and cancleTask cancels whichever tasks are recorded.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISocietyVoteItemProvider;
import com.cms.db.ISocietyVoteProvider;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.db.provider.SocietyVoteItemProviderImpl;
import com.cms.db.provider.SocietyVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyVoteGetAllTask {

	private Context context;
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;
	private GetAllVoteLocalTask getAllVoteLocalTask;
	/**
	 * Reassigned when the local task chains into the remote one, so cancleTask also reaches a
	 * refresh started that way.
	 */
	private GetAllVoteTask getAllVoteTask;

	public SocietyVoteGetAllTask(Context context,
			OnGetAllVoteCompleteListener onGetAllVoteCompleteListener) {
		this.context = context;
		this.onGetAllVoteCompleteListener = onGetAllVoteCompleteListener;
	}

	public void execute(int threadId) {
		getAllVoteLocalTask = new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}
	
	/**
	 * Skips the local read and starts the server refresh directly, so the listener gets one call.
	 */
	public void loadRemoteData(int threadId){
		getAllVoteTask = new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}

	public void cancleTask() {
		if (getAllVoteLocalTask != null) {
			getAllVoteLocalTask.cancel(true);
		}
		if (getAllVoteTask != null) {
			getAllVoteTask.cancel(true);
		}
	}
	
	/**
	 * Reads the thread's votes, then fetches the items of all of them in one lookup and attaches
	 * each vote's items by vote id.
	 */
	private ArrayList<SocietyVoteInfoImpl> loadLocalData(int threadId){
		SocietyVoteProviderImpl provider = ((SocietyVoteProviderImpl) DBHelper
				.getInstance().getProvider(ISocietyVoteProvider.class));
		SocietyVoteItemProviderImpl itemProvider = ((SocietyVoteItemProviderImpl) DBHelper
				.getInstance().getProvider(ISocietyVoteItemProvider.class));
		ArrayList<SocietyVoteInfoImpl> societyVoteList = provider
				.getSocietyVoteByThreadId(threadId);
		SparseArray<ArrayList<SocietyVoteItemInfoImpl>> voteItemList;
		int size = societyVoteList.size();
		// Comma-separated list of vote ids for the item lookup
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < size; i++) {
			buffer.append(societyVoteList.get(i).getVoteid());
			buffer.append(",");
		}
		String voteIdArray = null;
		// Drops the trailing comma: for votes 3, 7 and 9 the buffer holds "3,7,9," and voteIdArray
		// becomes "3,7,9". With no votes the buffer is empty, the item lookup is skipped and the
		// empty list is returned.
		if (buffer.length() != 0) {
			voteIdArray = buffer.substring(0, buffer.length() - 1);
		}
		if (voteIdArray != null) {
			voteItemList = itemProvider.getSocietyVoteItemById(voteIdArray);
			for (SocietyVoteInfoImpl societyVoteInfoImpl : societyVoteList) {
				// SparseArray.get returns null for a missing key, so a vote with no stored items
				// gets a null item list.
				societyVoteInfoImpl.setVoteItem(voteItemList.get(societyVoteInfoImpl.getVoteid()));
			}
		}
		return societyVoteList;
	}

	class GetAllVoteLocalTask extends
			AsyncTask<Integer, Void, ArrayList<SocietyVoteInfoImpl>> {
		
		/**
		 * Stored in doInBackground so onPostExecute on the UI thread can pass the same id on; with
		 * no argument it stays 0 and the refresh still starts with 0.
		 */
		private int threadId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyVoteInfoImpl> doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}
			threadId = params[0];
			return loadLocalData(threadId);
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyVoteInfoImpl> result) {
			// A null local result skips the listener, but the remote refresh below still starts.
			if (result != null) {
				if (onGetAllVoteCompleteListener != null) {
					onGetAllVoteCompleteListener
							.onGetAllVoteComplete(result);
				}
			}
			// After delivering the local data, refresh from the server
			getAllVoteTask = new GetAllVoteTask();
			getAllVoteTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
		}
	}

	class GetAllVoteTask extends
			AsyncTask<Integer, Void, ArrayList<SocietyVoteInfoImpl>> {

		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyVoteInfoImpl> doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}
			int threadId = params[0];
			String maxTime = getVoteMaxTime(threadId);
			boolean isget = getRemoteData(threadId,maxTime);
			// The reply body is not read here; on success the list comes from the local database
			// again, and on failure the listener gets null.
			return  isget ? loadLocalData(threadId):null;
		}

		private boolean getRemoteData(int threadId, String maxTime){
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = xmpp.getConnection();

				SocietyVotePacket requestIQ = new SocietyVotePacket();
				// A GET with the read flag, unlike the SET requests of the create and end tasks.
				requestIQ.setType(IQ.IqType.GET);
				SocietyVotesInfo votes = new SocietyVotesInfo();
				votes.setMaxtime(maxTime);
				votes.setThreadid(threadId);
				votes.setIsread(1);

				requestIQ.addItem(votes);
				IQ response = null;
				try {
					collector = conn.createPacketCollector(new PacketIDFilter(
							requestIQ.getPacketID()));
					conn.sendPacket(requestIQ);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyVoteInfoImpl> result) {
			if (onGetAllVoteCompleteListener != null) {
				// Unlike the local task, this calls the listener even with a null result, so a
				// failed refresh reaches the listener as null.
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}
		}

		private String getVoteMaxTime(int threadId) {
			SocietyVoteProviderImpl provider = ((SocietyVoteProviderImpl) DBHelper
					.getInstance().getProvider(ISocietyVoteProvider.class));
			return provider.getMaxTime(threadId);
		}
	}

	public interface OnGetAllVoteCompleteListener {
		void onGetAllVoteComplete(ArrayList<SocietyVoteInfoImpl> societyVoteList);
	}
}

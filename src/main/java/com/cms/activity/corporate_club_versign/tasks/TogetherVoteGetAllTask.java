/*
 * Gets all votes of one thread, first from the local database and then by syncing with the server.
 * execute runs GetAllVoteLocalTask, which reads the stored votes with their items and hands a
 * non-null list to the listener. It then starts GetAllVoteTask for the same thread id. That task
 * asks the server for votes newer than the latest stored time. After a non-error reply it rereads
 * the database and delivers that list, or null on failure. The listener can therefore be called
 * twice for one execute: once with local data and once after the sync.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITogetherVoteItemProvider;
import com.cms.db.ITogetherVoteProvider;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
import com.cms.db.provider.TogetherVoteItemProviderImpl;
import com.cms.db.provider.TogetherVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获取帖子的全部投票
 */
public class TogetherVoteGetAllTask {

	/**
	 * Kept so cancleTask can stop the local pass; the remote task field is reassigned each time a
	 * sync starts.
	 */
	private GetAllVoteLocalTask getAllVoteLocalTask;
	private GetAllVoteTask getAllVoteTask;

	private Context context;
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;

	public interface OnGetAllVoteCompleteListener {
		void onGetAllVoteComplete(ArrayList<TogetherVoteInfoImpl> togetherVoteInfoList);
	}

	public TogetherVoteGetAllTask(Context context,
			OnGetAllVoteCompleteListener onGetAllVoteCompleteListener) {
		this.context = context;
		this.onGetAllVoteCompleteListener = onGetAllVoteCompleteListener;
	}

	public void execute(int threadId) {
		getAllVoteLocalTask = new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}

	/**
	 * Starts only the server sync, skipping the first local read.
	 */
	public void loadRemoteData(int threadId) {
		getAllVoteTask = new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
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
	 * Runs on a background thread. Reads the thread's votes and attaches each vote's items by vote
	 * id. For votes 3 and 7 the builder holds "3,7," and the trimmed id list is "3,7". With no
	 * votes, the id list stays null and the items query is skipped, so an empty list is returned.
	 */
	private ArrayList<TogetherVoteInfoImpl> loadLocalData(int threadId) {
		TogetherVoteProviderImpl societyVoteProvider = (TogetherVoteProviderImpl) DBHelper
				.getInstance().getProvider(ITogetherVoteProvider.class);
		TogetherVoteItemProviderImpl societyVoteItemProvider = (TogetherVoteItemProviderImpl) DBHelper
				.getInstance().getProvider(ITogetherVoteItemProvider.class);
		ArrayList<TogetherVoteInfoImpl> togetherVoteList = societyVoteProvider
				.getSocietyVoteByThreadId(threadId);
		int len = togetherVoteList.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(togetherVoteList.get(i).getVoteid());
			sb.append(",");
		}
		String voteIds = null;
		if (sb.length() != 0) {
			voteIds = sb.substring(0, sb.length() - 1);
		}
		if (voteIds != null) {
			SparseArray<ArrayList<TogetherVoteItemInfoImpl>> societyVoteItemInfos = societyVoteItemProvider
					.getSocietyVoteItemById(voteIds);
			for (TogetherVoteInfoImpl societyVoteInfoImpl : togetherVoteList) {
				// SparseArray.get returns null for an id with no stored items, so such a vote gets
				// a null item list.
				societyVoteInfoImpl.setVoteItem(societyVoteItemInfos.get(societyVoteInfoImpl
						.getVoteid()));
			}
		}
		return togetherVoteList;
	}

	class GetAllVoteTask extends AsyncTask<Integer, Void, ArrayList<TogetherVoteInfoImpl>> {
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TogetherVoteInfoImpl> doInBackground(Integer... params) {
			if (null == params || params.length == 0) {
				return null;
			}
			// The stored maximum time for the thread is read first and sent, so the server can
			// limit its answer to newer data.
			boolean result = getRemoteData(params[0], getVoteMaxTime(params[0]));
			if (result) {
				// The task stores nothing from the reply itself; on success it rereads the
				// database to build the result.
				return loadLocalData(params[0]);
			}
			// A missing id, a failed connection, a timeout or an ERROR reply all produce null.
			return null;
		}

		private String getVoteMaxTime(int threadId) {
			TogetherVoteProviderImpl societyVoteProvider = (TogetherVoteProviderImpl) DBHelper
					.getInstance().getProvider(ITogetherVoteProvider.class);
			return societyVoteProvider.getMaxTime(threadId);
		}

		private boolean getRemoteData(int threadId, String maxtime) {
			boolean result = false;
			final XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				TogetherVotePacket togetherVotePacket = new TogetherVotePacket();
				togetherVotePacket.setType(IQ.IqType.GET);
				ForumVotesInfo forumVoteInfo = new ForumVotesInfo();
				forumVoteInfo.setMaxtime(maxtime);
				forumVoteInfo.setThreadid(threadId);
				// The request is a GET carrying the thread id, the max time and isread set to 1.
				forumVoteInfo.setIsread(1);
				togetherVotePacket.addItem(forumVoteInfo);
				try {
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(
							togetherVotePacket.getPacketID()));
					xmppConnection.sendPacket(togetherVotePacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// Null on timeout or an ERROR type counts as failure; any other reply counts
					// as success.
					result = response != null && response.getType() != IQ.IqType.ERROR;
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				return result;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<TogetherVoteInfoImpl> result) {
			// Unlike the local pass, this forwards a null result to the listener.
			if (onGetAllVoteCompleteListener != null) {
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}
		}
	}

	class GetAllVoteLocalTask extends AsyncTask<Integer, Void, ArrayList<TogetherVoteInfoImpl>> {
		private int threadId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TogetherVoteInfoImpl> doInBackground(Integer... params) {
			if (null == params || params.length == 0) {
				return null;
			}
			// The thread id is kept in a field because onPostExecute needs it to start the sync.
			return loadLocalData(threadId = params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<TogetherVoteInfoImpl> result) {
			// A null local result is not delivered, but the sync below still starts; a cancelled
			// local task never reaches this point, so no sync follows.
			if (result != null && onGetAllVoteCompleteListener != null) {
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}
			// 本地数据加载完后再从服务器同步
			getAllVoteTask = new GetAllVoteTask();
			// Storing the new task in the outer field lets cancleTask cancel the sync as well.
			getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
		}
	}
}

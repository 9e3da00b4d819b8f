/*
 * Loads the votes of one thread in two stages and reports each stage to the same listener. execute
 * starts a background task that reads the votes and their items from the local database. It hands
 * a non-null list to the listener, then starts a second task that sends an XMPP GET request for
 * the thread. Only if a non-error reply arrives within the reply timeout does that second task
 * read the database again and report the new list; otherwise it reports null. loadRemoteData
 * starts the second stage on its own, and cancleTask cancels whichever tasks are held in the two
 * task fields.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.db.provider.CorporateServiceVoteItemProviderImpl;
import com.cms.db.provider.CorporateServiceVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获取所有投票
 */
public class ForumVoteGetAllTask {

	/** 上下文对象 */
	private Context context;

	/** 获取所有投票数据监听器 */
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;

	/** 创建异步任务，获取数据库中所有数据 */
	private GetAllVoteLocalTask getAllVoteLocalTask;

	/** 创建异步任务，获取远程服务器中所有数据 */
	private GetAllVoteTask getAllVoteTask;

	/** 构造方法 */
	public ForumVoteGetAllTask(Context context,
			OnGetAllVoteCompleteListener onGetAllVoteListener) {
		this.context = context;
		// The listener may be null; both stages check it before calling back.
		this.onGetAllVoteCompleteListener = onGetAllVoteListener;
	}

	/** 执行异步任务 */
	public void execute(int threadid) {
		// The local task starts the remote task from its onPostExecute, so one call can produce
		// two callbacks: cached data first, then the refreshed data.
		getAllVoteLocalTask = new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, threadid);
	}

	/** 加载服务器端数据 */
	public void loadRemoteData(int threadid) {
		// Skips the local read and starts only the remote stage; the field is overwritten, so
		// cancleTask reaches only the latest remote task.
		getAllVoteTask = new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				threadid);
	}

	/** 结束异步任务 */
	public void cancleTask() {
		// Either field may still be null if that stage never started; cancel(true) also asks for
		// the running background thread to be interrupted.
		if (getAllVoteLocalTask != null) {
			getAllVoteLocalTask.cancel(true);
		}
		if (getAllVoteTask != null) {
			getAllVoteTask.cancel(true);
		}
	}

	/**
	 * 从本地数据库加载投票及其投票条目数据，供本地任务和远程任务共用
	 */
	private ArrayList<CorporateServiceVoteInfoImpl> loadLocalData(int threadid) {
		// model层中创建投票数据加载对象
		CorporateServiceVoteProviderImpl votePorviderImpl = new CorporateServiceVoteProviderImpl();
		// model层中创建投票条目数据加载对象
		CorporateServiceVoteItemProviderImpl itemProviderImpl = new CorporateServiceVoteItemProviderImpl();

		// Votes are read first, then the items for all of them are fetched in one query keyed by a
		// comma-separated id list.
		ArrayList<CorporateServiceVoteInfoImpl> societyVoteInfoList = votePorviderImpl
				.getSocietyVoteByThreadId(threadid);

		int size = societyVoteInfoList.size();
		// 将所有投票的id值保存在字符串中，便于访问数据库
		StringBuilder voteids = new StringBuilder();

		// For vote ids 3, 7 and 9 the builder holds "3,7,9," and the substring below drops the
		// trailing comma, giving "3,7,9".
		for (int i = 0; i < size; i++) {
			voteids.append(societyVoteInfoList.get(i).getVoteid());
			voteids.append(",");
		}

		String voteidArray = null;
		// With no votes the builder is empty, voteidArray stays null, the item query is skipped
		// and an empty list is returned.
		if (voteids.length() != 0) {
			voteidArray = voteids.substring(0, voteids.length() - 1);
		}

		// 获取投票条目数据
		if (voteidArray != null) {
			SparseArray<ArrayList<CorporateServiceVoteItemInfoImpl>> voteItemInfos = itemProviderImpl
					.getSocietyVoteItemById(voteidArray);

			for (CorporateServiceVoteInfoImpl entity : societyVoteInfoList) {
				// SparseArray.get returns null for a vote id with no items, so such a vote gets a
				// null item list.
				entity.setVoteItem(voteItemInfos.get(entity.getVoteid()));
			}
		}

		return societyVoteInfoList;
	}

	/** 获取本地数据库中所有投票数据 */
	class GetAllVoteLocalTask extends
			AsyncTask<Integer, Void, ArrayList<CorporateServiceVoteInfoImpl>> {
		/**
		 * Kept so onPostExecute can pass the same thread id to the remote task it starts.
		 */
		private int threadid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<CorporateServiceVoteInfoImpl> doInBackground(
				Integer... values) {
			if (values == null || values.length == 0) {
				// With no id the listener is not called, but onPostExecute still starts the remote
				// task with threadid left at 0.
				return null;
			}

			threadid = values[0];
			// 获取本地数据
			return loadLocalData(threadid);
		}

		@Override
		protected void onPostExecute(
				ArrayList<CorporateServiceVoteInfoImpl> result) {
			// A null result is not reported here, while an empty list is.
			if (result != null && onGetAllVoteCompleteListener != null) {
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}

			// The remote request starts only after the local list has been delivered, and the new
			// task replaces any earlier one in the field used by cancleTask.
			getAllVoteTask = new GetAllVoteTask();
			getAllVoteTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, threadid);
		}
	}

	/** 获取服务器端所有投票数据 */
	class GetAllVoteTask extends
			AsyncTask<Integer, Void, ArrayList<CorporateServiceVoteInfoImpl>> {

		/**
		 * Held as a field so onCancelled can release it while a reply is awaited.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<CorporateServiceVoteInfoImpl> doInBackground(
				Integer... values) {
			int threadid = 0;

			// 获取线程的id值
			if (values != null && values.length != 0) {
				threadid = values[0];
			} else {
				return null;
			}

			// 首先获取服务器端所有数据，然后再获取本地数据库中所有数据 false表示没有请求成功
			return getRemoteData(threadid, getVoteMaxTime(threadid)) ? loadLocalData(threadid)
					: null;
		}

		// 获取服务器中数据
		private boolean getRemoteData(int threadid, String maxTime) {
			// 获取xmpp管理类中实例对象
			XmppManager xmppManager = XmppManager.getInstance();
			// 获取服务器对应的属性
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());

			// Both the connection and the authentication must hold; otherwise nothing is sent, and
			// false makes the task report null.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				// 获取服务器连接
				XMPPConnection subConnection = xmppManager.getConnection();
				// 获取服务器端数据
				CorporateServiceVotePacket requestPacket = new CorporateServiceVotePacket();
				// A GET with isread set to 1 for the thread; only the type of the reply is
				// checked, and its contents are not read here.
				requestPacket.setType(IQ.IqType.GET);

				// 投票数据对象
				ForumVotesInfo voteInfos = new ForumVotesInfo();
				voteInfos.setThreadid(threadid);
				voteInfos.setIsread(1);

				requestPacket.addItem(voteInfos);

				IQ response = null;
				// The collector is registered before sending, so a fast reply with the matching
				// packet id is not missed; finally releases it after a reply, a timeout or an
				// exception.
				try {
					// 创建数据包过滤器和监听器
					collector = subConnection
							.createPacketCollector(new PacketIDFilter(
									requestPacket.getPacketID()));
					subConnection.sendPacket(requestPacket);
					// 获取服务返回的数据
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// nextResult returns null on timeout, so a timeout and an ERROR reply both count
				// as failure.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onCancelled() {
			// Releases the collector if the task is cancelled; onPostExecute is skipped in that
			// case.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				ArrayList<CorporateServiceVoteInfoImpl> result) {
			if (onGetAllVoteCompleteListener != null) {
				// Unlike the local stage, null is passed through here, so the listener receives
				// null when the remote request fails.
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}
		}

		// 获取数据库中最大的更新时间
		private String getVoteMaxTime(int threadid) {
			// model层中创建投票数据加载对象
			CorporateServiceVoteProviderImpl providerImpl = new CorporateServiceVoteProviderImpl();
			return providerImpl.getMaxTime(threadid);
		}
	}

	/** 获取全部数据完成监听器 */
	public interface OnGetAllVoteCompleteListener {
		void onGetAllVoteComplete(ArrayList<CorporateServiceVoteInfoImpl> entities);
	}
}

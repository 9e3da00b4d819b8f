/*
 * Loads the discussion threads of one society by merging a local database cache with XMPP queries,
 * and reports each list to a completion listener on the UI thread. loadLocalAllData reads pinned
 * rows and then the first page of the rest from the database, delivers them, and then starts a
 * pull-down refresh. A pull-down fetches pinned threads from the server and queries for threads
 * newer than the stored maximum update time, then rereads the first local page. A pull-up reads
 * the local page older than minTime and falls back to a server query when fewer than PAGENUM rows
 * are there. minTime is shared across tasks and is only lowered, as non-pinned rows pass through
 * convertToObejct.
 */
package com.cms.activity.utils.societytask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/*
 * 加载社团列表下的异步任务
 */
public class SocietyLoadThreadDataTask {
	private final int PAGENUM = 10;
	private LoadLocalDataTask loadLocalTask;
	private LoadRemoteDataTask loadRemoteTask;
	private OnSocietyThreadLoadCompleteListener onLoadCompleteListener;
	/**
	 * Oldest update time seen among non-pinned rows, used as the cursor for pull-up paging.
	 * Strings are compared lexically, so from the start value "9999".compareTo("1500") > 0 and
	 * minTime becomes "1500".
	 */
	private volatile String minTime = "9999";

	public interface OnSocietyThreadLoadCompleteListener {
		public void onSocietyThreadLoadComplete(
				ArrayList<SocietyThreadInfoImpl> result);
	}

	public SocietyLoadThreadDataTask(
			OnSocietyThreadLoadCompleteListener onThreadLoadCompleteListener) {
		this.onLoadCompleteListener = onThreadLoadCompleteListener;
	}

	/**
	 * Delivers cached rows first, then onPostExecute starts a remote pull-down refresh.
	 */
	public void loadLocalAllData(int societyId) {
		loadLocalTask = new LoadLocalDataTask();
		loadLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				societyId);
	}

	public void loadRemotePullDownData(int society) {
		loadRemoteTask = new LoadRemoteDataTask(0, onLoadCompleteListener);
		loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				society);
	}

	public void loadRemotePullUpData(int society) {
		// minTime is read at call time; rows converted later by this task can still lower the
		// shared field for the next pull-up.
		loadRemoteTask = new LoadRemoteDataTask(1, minTime,
				onLoadCompleteListener);
		loadRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				society);
	}

	/**
	 * 取消任务
	 */
	public void cancleTask() {
		// A cancelled local task never reaches onPostExecute, so its chained remote refresh does
		// not start.
		if (loadLocalTask != null) {
			loadLocalTask.cancel(true);
		}

		if (loadRemoteTask != null) {
			loadRemoteTask.cancel(true);
		}
	}

	private class LoadLocalDataTask extends
			AsyncTask<Integer, Void, ArrayList<SocietyThreadInfoImpl>> {
		/**
		 * Kept in a field because onPostExecute receives only the result, yet needs the society id
		 * to start the remote refresh.
		 */
		private int societyId;

		public LoadLocalDataTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyThreadInfoImpl> doInBackground(
				Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			} else {
				ArrayList<SocietyThreadInfoImpl> data = new ArrayList<SocietyThreadInfoImpl>();
				societyId = params[0];
				// 此处必须先取置顶数据，再取非置顶数据
				data.addAll(convertToObejct((ArrayList<SocietyThreadInfoImpl>) loadlocalTopData(societyId)));
				societyId = params[0];
				data.addAll(convertToObejct((ArrayList<SocietyThreadInfoImpl>) loadlocalData(societyId, null)));
				return data;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyThreadInfoImpl> result) {
			// A null result skips the listener, but the remote refresh below starts either way.
			if (result != null) {
				if (onLoadCompleteListener != null) {
					onLoadCompleteListener.onSocietyThreadLoadComplete(result);
				}
			}

			loadRemoteTask = new LoadRemoteDataTask(0, onLoadCompleteListener);
			loadRemoteTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, societyId);
		}

	}

	class LoadRemoteDataTask extends
			AsyncTask<Integer, Void, ArrayList<SocietyThreadInfoImpl>> {
		private PacketCollector collector = null;
		private OnSocietyThreadLoadCompleteListener onAssociationLoadComplete;
		private int refreshType;
		private String minTime;

		public LoadRemoteDataTask(int refreshType,
				OnSocietyThreadLoadCompleteListener onAssociationLoadComplete) {
			this.refreshType = refreshType;
			this.onAssociationLoadComplete = onAssociationLoadComplete;
		}

		public LoadRemoteDataTask(int refreshType, String minTime,
				OnSocietyThreadLoadCompleteListener onAssociationLoadComplete) {
			this.minTime = minTime;
			this.refreshType = refreshType;
			this.onAssociationLoadComplete = onAssociationLoadComplete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SocietyThreadInfoImpl> doInBackground(
				Integer... societyId) {
			// refreshType 0 is a pull-down of the newest data; any other value pages older than
			// minTime.
			if (refreshType == 0) {
				ArrayList<SocietyThreadInfoImpl> data = new ArrayList<SocietyThreadInfoImpl>();
				ArrayList<SocietyThreadInfoImpl> tempData = new ArrayList<SocietyThreadInfoImpl>();

				// 先加载置顶数据
				tempData = loadRemoteAllTopData(societyId[0]);

				if (tempData != null) {
					data.addAll(tempData);
				}

				// Newest update time stored locally for this society, sent as maxtime so the query
				// asks for threads after it.
				String maxId = getMaxTime(societyId[0]);

				// The boolean only tells whether the reply carried threads; both branches reread
				// the first local page, so the list is remote pinned threads followed by local
				// rows.
				if (loadRemoteData(maxId, null, societyId[0])) {
					data.addAll(convertToObejct((ArrayList<SocietyThreadInfoImpl>) loadlocalData(societyId[0], null)));
				} else {
					data.addAll(convertToObejct((ArrayList<SocietyThreadInfoImpl>) loadlocalData(societyId[0], null)));
				}
				return data;
			} else {
				// 往下加载更多
				ArrayList<SocietyThreadInfoImpl> result = (ArrayList<SocietyThreadInfoImpl>) loadlocalData(
						societyId[0], minTime);

				// Example: with PAGENUM 10, if only 4 local rows are older than minTime, a remote
				// query with that mintime is sent and the local read repeated; 10 or more rows
				// skip the network.
				if (result == null || result.size() < PAGENUM) {
					loadRemoteData(null, minTime, societyId[0]);
					return convertToObejct((ArrayList<SocietyThreadInfoImpl>) loadlocalData(societyId[0],
							minTime));
				}

				return convertToObejct(result);
			}
		}

		private ArrayList<SocietyThreadInfoImpl> loadRemoteAllTopData(
				int societyId) {
			XmppManager xmppManager = XmppManager.getInstance();

			boolean connectFalg = xmppManager.isConnected()
					&& xmppManager.isAuthenticated();

			if (connectFalg) {
				XMPPConnection connection = xmppManager.getConnection();

				SocietyThreadPacket toUser = new SocietyThreadPacket();
				SocietyThreadsInfo threadInfo = new SocietyThreadsInfo();

				threadInfo.setTotop(1);
				threadInfo.setSocietyid(societyId);
				toUser.addItem(threadInfo);

				PacketCollector collector = null;

				try {
					collector = connection
							.createPacketCollector(new PacketIDFilter(toUser
									.getPacketID()));

					connection.sendPacket(toUser);

					IQ resultIq = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());

					if (resultIq != null
							&& resultIq.getType() != IQ.IqType.ERROR) {
						SocietyThreadPacket userPacket = (SocietyThreadPacket) resultIq;
						int itemCount = userPacket.getItemCount();

						if (itemCount > 0) {
							if (userPacket.getItems().get(0) != null
									&& userPacket.getItems().get(0)
											.getThreads() != null
									&& userPacket.getItems().get(0).getThreads()
											.size() > 0) {
								return convertToObject2(userPacket);
							}
						}
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}

			return null;
		}

		private String getMaxTime(int id) {
			// 取得数据库中最大的更新时间
			SocietyThreadProviderImpl provider = (SocietyThreadProviderImpl) DBHelper
					.getInstance().getProvider(ISocietyThreadProvider.class);

			DbResult<SocietyThreadInfoImpl> tempResult = provider
					.getMaxTime(id);

			// Falls back to an empty string when the society has no stored rows.
			return tempResult == null
					|| tempResult.getList() == null
					|| tempResult.getList().size() == 0 ? "" : tempResult
					.getList().get(0).getUpdatetime();
		}

		/**
		 * Sends size, society id, isread 1 and either maxtime (pull-down) or mintime (pull-up),
		 * and reports true only when a non-error reply's first item holds at least one thread; the
		 * threads themselves are not read here.
		 */
		private boolean loadRemoteData(String maxTime, String minTime,
				int societyId) {
			XmppManager xmppManager = XmppManager.getInstance();

			XmppManager.XmppParams mParams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(mParams);

			boolean connectFalg = xmppManager.isConnected()
					&& xmppManager.isAuthenticated();

			if (connectFalg) {
				XMPPConnection connection = xmppManager.getConnection();

				SocietyThreadPacket toUser = new SocietyThreadPacket();
				SocietyThreadsInfo threadInfo = new SocietyThreadsInfo();

				threadInfo.setMaxtime(maxTime);
				threadInfo.setMintime(minTime);
				threadInfo.setSize(PAGENUM);
				threadInfo.setSocietyid(societyId);

				// 限定是查询阅读的
				threadInfo.setIsread(1);
				toUser.addItem(threadInfo);

				try {
					// Assigned to the task's field, unlike the pinned query's local collector, so
					// onCancelled can cancel a wait in progress.
					collector = connection
							.createPacketCollector(new PacketIDFilter(toUser
									.getPacketID()));

					connection.sendPacket(toUser);

					IQ resultIq = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());

					if (resultIq != null
							&& resultIq.getType() != IQ.IqType.ERROR) {
						SocietyThreadPacket userPacket = (SocietyThreadPacket) resultIq;
						int itemCount = userPacket.getItemCount();

						if (itemCount > 0) {
							if (userPacket.getItems().get(0) != null
									&& userPacket.getItems().get(0)
											.getThreads() != null
									&& userPacket.getItems().get(0).getThreads()
											.size() > 0) {
								return true;
							}
						}
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}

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
		protected void onPostExecute(ArrayList<SocietyThreadInfoImpl> result) {
			if (onLoadCompleteListener != null) {
				onAssociationLoadComplete.onSocietyThreadLoadComplete(result);
			}
		}

	}

	/**
	 * Callers pass null as the time for the first page and minTime for older pages; the limit is
	 * PAGENUM.
	 */
	private List<SocietyThreadInfoImpl> loadlocalData(int id, String time) {
		SocietyThreadProviderImpl provider = (SocietyThreadProviderImpl) DBHelper
				.getInstance().getProvider(ISocietyThreadProvider.class);

		DbResult<SocietyThreadInfoImpl> tempResult = provider
				.getSocietyThreadBeforTime(id, time, PAGENUM);

		return tempResult.getList();
	}

	private List<SocietyThreadInfoImpl> loadlocalTopData(int id) {
		SocietyThreadProviderImpl provider = (SocietyThreadProviderImpl) DBHelper
				.getInstance().getProvider(ISocietyThreadProvider.class);

		DbResult<SocietyThreadInfoImpl> tempResult = provider
				.getSocietyAllTop(id);

		return tempResult.getList();
	}

	/**
	 * Drops rows whose update time is null and lowers minTime to the smallest update time among
	 * rows not marked pinned. The lock is on the outer object because local and remote tasks can
	 * run at once on the pool.
	 */
	private ArrayList<SocietyThreadInfoImpl> convertToObejct(
			ArrayList<SocietyThreadInfoImpl> socList) {
		ArrayList<SocietyThreadInfoImpl> result = new ArrayList<SocietyThreadInfoImpl>(
				socList.size());

		for (SocietyThreadInfoImpl input : socList) {
			if (input.getUpdatetime() != null) {
				// 非置顶数据的最小时间点
				synchronized (this) {
					if (input.getIstop() != 1
							&& minTime.compareTo(input.getUpdatetime()) > 0) {
						minTime = input.getUpdatetime();
					}
				}
				result.add(input);
			}
		}

		return result;
	}

	/**
	 * Copies each wire thread into a SocietyThreadInfoImpl, forcing istop to 1 because these come
	 * from the pinned query, then fills in avatar and user name from the local user table in one
	 * lookup.
	 */
	private ArrayList<SocietyThreadInfoImpl> convertToObject2(
			SocietyThreadPacket packet) {
		ArrayList<SocietyThreadInfoImpl> result = new ArrayList<SocietyThreadInfoImpl>(
				packet.getItems().get(0).getThreads().size());

		List<SocietyThreadInfo> tempList = packet.getItems().get(0)
				.getThreads();
		SocietyThreadInfo info;
		SocietyThreadInfoImpl temp;
		StringBuilder userIdArray = new StringBuilder();

		Iterator<SocietyThreadInfo> it = tempList.iterator();

		while (it.hasNext()) {
			info = it.next();

			temp = new SocietyThreadInfoImpl();
			temp.setCreatetime(info.getCreatetime());
			temp.setIstop(info.getIstop());
			temp.setLastpostman(info.getLastman());
			temp.setLooknum(info.getLooknum());
			temp.setPostnum(info.getPostnum());
			temp.setSocietyid(info.getSocietyid());
			temp.setTitle(info.getTitle());
			temp.setUpdatetime(info.getUpdatetime());
			temp.setThreadid(info.getThreadid());
			temp.setUserid(info.getUserid());
			temp.setIsDelete(info.getIsdel());
			temp.setIsvote(info.getIsvote());
			temp.setContents(info.getContents());
			temp.setAttids(info.getAttids());
			temp.setClient(info.getClient());
			temp.setNewNums(info.getNewnums());
			temp.setIstop(1);

			result.add(temp);
			userIdArray.append(temp.getUserid());
			userIdArray.append(",");
		}

		// Ids are joined with commas and the trailing comma is dropped, so users 5 and 7 give
		// "5,7," and then "5,7"; an empty thread list skips the lookup.
		if (userIdArray.length() != 0) {
			// 获得用户的头像和名称
			UserProviderImpl userProvider = (UserProviderImpl) DBHelper
					.getInstance().getProvider(IUserProvider.class);
			HashMap<Integer, UserInfoImpl> userMap = userProvider
					.getUsersHeadName(userIdArray.substring(0,
							userIdArray.length() - 1));

			Iterator<SocietyThreadInfoImpl> it2 = result.iterator();

			SocietyThreadInfoImpl threadTemp;

			while (it2.hasNext()) {
				threadTemp = it2.next();

				// Threads whose user is missing from the local table are left without a head or
				// name.
				UserInfoImpl user = userMap.get(threadTemp.getUserid());
				if (user != null) {
					threadTemp.setUserHead(user.getAvatar());
					threadTemp.setUserName(user.getUserName());
				}
			}
		}

		return result;
	}
}

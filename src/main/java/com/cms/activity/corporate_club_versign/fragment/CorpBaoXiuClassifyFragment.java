/*
 * Shows groups and their sections in a pull-to-refresh expandable list, filled from local database
 * tables after an XMPP request for each. A load always runs in two stages: LoadForumGroupTask
 * sends a group request, waits for the reply, reads all stored groups into groupList, and only
 * then starts LoadForumSectionTask. That task sends a section request, reads the stored sections
 * and has handleAdapterData place them under their groups for the adapter. The first load is
 * posted shortly after the view exists, and pull-down, a refresh broadcast and matching server
 * notifications start it again. Keyword searches run separately over the stored sections and hand
 * a flat result list to the host activity.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuGroupProviderImpl;
import com.cms.db.provider.CorpBaoXiuSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuGroupPacket;
import com.cms.xmpp.packet.CorpBaoXiuSectionPacket;
import com.cms.xmpp.packet.model.ForumGroupsInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpBaoXiuClassifyFragment extends
		NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Paging arguments passed to getAllForumSections; no code in this class changes them from 0.
	 */
	private int pageSize = 0;
	private int page = 0;
	private View view;
	private PullToRefreshExpandableListView forumList;
	private ProgressBar loading_progressbar;
	private ArrayList<Object> forumData;
	private ArrayList<CorpBaoXiuGroupImpl> groupList;
	/**
	 * Sections keyed by group id, rebuilt from scratch on each non-search call of
	 * handleAdapterData.
	 */
	private SparseArray<List<CorpBaoXiuSectionImpl>> sectionMap;
	private CorpBaoXiuClassifyAdapter forumAdapter;
	/**
	 * Kept so that onDestroy and onDestroyView can cancel the running load.
	 */
	private LoadForumGroupTask loadForumGroupTask;
	private LoadForumSectionTask loadForumSectionTask;
	private Context context;
	/**
	 * Implemented by the host activity, which receives search results on the main thread.
	 */
	public interface OnForumSearchFinishListener {
		void onSearchFinish(List<Object> res);
	}
	static public String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";

	private OnForumSearchFinishListener onSearchListener;

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept as the context for the date label built on pull-down.
		context = activity;
		// The host activity must implement OnForumSearchFinishListener, otherwise this cast throws
		// ClassCastException during attach.
		onSearchListener = (OnForumSearchFinishListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Deletes every stored group and section before any load, so the first load starts from
		// empty local tables.
		clear();
		// 启动Notification事件监听
		setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {

			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_need_classify, container,
				false);
		forumList = (PullToRefreshExpandableListView) view
				.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Only pulling from the start is enabled, so of the two refresh callbacks only
		// onPullDownToRefresh is reached.
		forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Paired with the unregister in onDestroyView; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		getActivity().registerReceiver(refreshListReceive,
				new IntentFilter(ACTION_REFRESHLIST));
		initEvent();
		return view;
	}

	/**
	 * Null until the first group load finishes, since groupList is set only in
	 * LoadForumGroupTask.onPostExecute.
	 */
	public ArrayList<CorpBaoXiuGroupImpl> getGroupList() {
		return groupList;
	}

	/**
	 * Runs both deletes synchronously on the calling thread, which is the main thread in onCreate
	 * and in the pull-down callback.
	 */
	private void clear() {
		CorpBaoXiuGroupProviderImpl forumGroupProvider = new CorpBaoXiuGroupProviderImpl();
		forumGroupProvider.deleteAll();

		CorpBaoXiuSectionProviderImpl forumSectionProvider = new CorpBaoXiuSectionProviderImpl();
		forumSectionProvider.deleteAll();
	}

	private void initEvent() {

		forumList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// 更新时间
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// The label shows the moment of this pull, with abbreviated date and time.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 刷新数据
						clear();
						// Runs after clear() above, so this reload starts from empty local tables
						// just like the first load.
						loadForumGroupTask = new LoadForumGroupTask();
						loadForumGroupTask
								.executeOnExecutor(
										ThreadUtils.THREAD_POOL_EXECUTOR);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {

					}
				});

		// onChildClick opens the tapped section; group rows keep the list's default expand and
		// collapse handling.
		forumList.setOnChildClickListener(this);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Posting through the list runs initData on the main thread, where
		// AsyncTask.executeOnExecutor has to be called; the first load starts half a second after
		// the view is created.
		forumList.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 500);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initData() {
		loadForumGroupTask = new LoadForumGroupTask();
		loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Any of the ten listed group, section, thread or post operations, compared without regard to
	 * case, triggers a reload; any other operation is ignored. Unlike pull-down, this path does
	 * not clear the local tables first.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddGroup".equalsIgnoreCase(operation)
				|| "EditGroup".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation)
				|| "AddForum".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation)
				|| "EditForum".equalsIgnoreCase(operation)
				|| "AddThread".equalsIgnoreCase(operation)
				|| "DeleteThread".equalsIgnoreCase(operation)
				|| "Reply".equalsIgnoreCase(operation)
				|| "DelPost".equalsIgnoreCase(operation)) {
			initData();
		}
	}

	@Override
	public void onDestroy() {
		if (loadForumGroupTask != null) {
			// cancel(true) may interrupt the thread waiting for the reply; the direct onCancelled
			// call below releases the task's packet collector at once.
			loadForumGroupTask.cancel(true);
			loadForumGroupTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Can be called once per keyword; each call builds a new task, since an AsyncTask instance can
	 * run only once.
	 */
	public void queryForumSectionTask(final String keyword) {
		// The serial executor keeps searches in order.
		QueryLocalForumSectionTask task = new QueryLocalForumSectionTask(
				keyword);
		task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Searches only the local section table, sends no XMPP request, and returns the sections in
	 * provider order as a flat list with no group rows.
	 */
	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<Object>> {

		private String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// Runs on the main thread after doInBackground and hands the results to the activity
			// stored in onAttach.
			onSearchListener.onSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			CorpBaoXiuSectionProviderImpl forumSectionProvider = new CorpBaoXiuSectionProviderImpl();
			List<CorpBaoXiuSectionImpl> list = forumSectionProvider
					.queryAllForumSections(-1, keyword);
			IUserProvider user = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (CorpBaoXiuSectionImpl si : list) {
					// 处理版主名字
					List<UserInfoImpl> userList = user.getUsers(si
							.getForumModerators());
					// Joins every moderator name with commas: users A and B give "A,B," here, and
					// "A,B" after the trailing comma is cut below.
					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : userList) {
						sb.append(u.getUserName()).append(",");
					}
					// 如果存在版主，去掉最后的逗号
					if (sb.length() > 0) {
						// Cuts only the final comma; with no users the buffer stays empty and the
						// name field becomes an empty string.
						sb.setLength(sb.length() - 1);
					}
					si.setForumModeratorNames(sb.toString());
				}
			}
			// true keeps the result flat and leaves sectionMap and groupList untouched.
			return handleAdapterData(list, true);
		}

	}

	/**
	 * Started only from LoadForumGroupTask.onPostExecute, so groupList is already set when
	 * handleAdapterData places the sections.
	 */
	class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<Object> result) {
			// 刷新列表
			forumList.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The adapter is created from the first result, and the list is made visible then;
			// later loads swap new data into the same adapter.
			if (forumAdapter == null) {
				forumAdapter = new CorpBaoXiuClassifyAdapter(getActivity(),
						result);
				forumList.setAdapter(forumAdapter);
				forumList.setVisibility(View.VISIBLE);
			} else {
				forumAdapter.setList(result);
				forumAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			CorpBaoXiuSectionProviderImpl forumSectionProvider = new CorpBaoXiuSectionProviderImpl();
			// The newest update time stored locally decides how the section request is bounded.
			String maxUpdateTime = forumSectionProvider.getMaxTime();
			// Blocks until the reply arrives or Smack's reply timeout passes, so the local read
			// below always follows the request.
			loadRemoteForumSections(maxUpdateTime, null);

			// min time
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			// The lower bound is one day after now, written in the same pattern as stored times,
			// and is passed with no upper bound.
			cal.add(Calendar.DATE, 1);
			String minUpdateTime = sdf.format(cal.getTime());
			List<CorpBaoXiuSectionImpl> list = getLocalForumSectionImpls(-1,
					null, minUpdateTime);
			// false makes handleAdapterData place the sections under their groups.
			return handleAdapterData(list, false);
		}

		/**
		 * Rewrites two display fields on each returned section: the moderator ids become a short
		 * summary and the update time becomes text from Util.showTime.
		 */
		private List<CorpBaoXiuSectionImpl> getLocalForumSectionImpls(
				int groupId, String maxUpdateTime, String minUpdateTime) {
			CorpBaoXiuSectionProviderImpl forumSectionProvider = new CorpBaoXiuSectionProviderImpl();
			List<CorpBaoXiuSectionImpl> list = forumSectionProvider
					.getAllForumSections(groupId, maxUpdateTime, minUpdateTime,
							page, pageSize);
			IUserProvider user = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				SimpleDateFormat inSDF = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				for (CorpBaoXiuSectionImpl si : list) {
					// 处理版主名字
					if (si.getForumModerators() != null) {
						// Only the first moderator id is looked up; the rest are just counted, so
						// "a,b,c" yields the name of user a followed by 等3人, and a single id
						// yields just the name.
						String[] usrArray = si.getForumModerators().split(",");
						int count = usrArray.length;
						if (count > 0) {
							List<UserInfoImpl> userList = user
									.getUsers(usrArray[0]);
							StringBuffer sb = new StringBuffer();
							// If the first id matches no user, the summary is empty even when
							// other moderators exist.
							if (userList.size() > 0) {
								sb.append(userList.get(0).getUserName());
								if (count > 1) {
									sb.append("等" + count + "人");
								}
							}
							si.setForumModeratorNames(sb.toString());
						}
					}
					// 显示更新日期
					if (si.getUpdateTime() != null) {
						// Times are parsed as yyyy-MM-dd HH:mm:ss; a value that fails to parse, or
						// a null value, is shown as an empty string.
						try {
							Date date = inSDF.parse(si.getUpdateTime());
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							si.setUpdateTime(Util.showTime(cal, ""));
						} catch (ParseException e) {
							e.printStackTrace();
							si.setUpdateTime("");
						}
					} else {
						si.setUpdateTime("");
					}
				}
			}
			return list;
		}

		private void loadRemoteForumSections(String maxUpdateTime,
				String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// The request is sent only when the shared XMPP connection is both authenticated and
			// connected; otherwise the method returns and the caller goes on with local data.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuSectionPacket sectionReq = new CorpBaoXiuSectionPacket();
				ForumSectionsInfo item = new ForumSectionsInfo();
				// With no stored max time, the item carries a min time one year after now;
				// otherwise it carries the stored max time. Only one of the two is set.
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, 1);
					maxUpdateTime = sdf.format(cal.getTime());
					item.setMinTime(maxUpdateTime);
				} else {
					item.setMaxTime(maxUpdateTime);
				}
				sectionReq.addItem(item);
				// The collector filters on this request's packet id, so only the reply to it is
				// taken, and finally cancels it even when sending throws.
				collector = conn.createPacketCollector(new PacketIDFilter(
						sectionReq.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(sectionReq);
					// nextResult returns null on timeout, which leaves response null.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}
			}
		}
	}

	/**
	 * First stage of every load; its result becomes groupList, whose order sets the order of the
	 * group rows.
	 */
	class LoadForumGroupTask extends
			AsyncTask<String, Void, List<CorpBaoXiuGroupImpl>> {
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<CorpBaoXiuGroupImpl> result) {
			// This cast requires the provider to return an ArrayList.
			groupList = (ArrayList<CorpBaoXiuGroupImpl>) result;
			// Chaining here, on the main thread after groupList is stored, keeps sections from
			// being arranged before the groups exist.
			loadForumSectionTask = new LoadForumSectionTask();
			loadForumSectionTask
					.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		/**
		 * Releases the collector so that a pending wait for the group reply stops listening on the
		 * connection.
		 */
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected List<CorpBaoXiuGroupImpl> doInBackground(String... params) {
			CorpBaoXiuGroupProviderImpl forumGroupProvider = new CorpBaoXiuGroupProviderImpl();
			// Same bounding as for sections: no stored max time means a min time one year ahead,
			// otherwise the stored max time.
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuGroupPacket groupReq = new CorpBaoXiuGroupPacket();
				ForumGroupsInfo tempPacket = new ForumGroupsInfo();
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, 1);
					maxUpdateTime = sdf.format(cal.getTime());
					tempPacket.setMinTime(maxUpdateTime);
				} else {
					tempPacket.setMaxTime(maxUpdateTime);
				}
				groupReq.addItem(tempPacket);
				collector = conn.createPacketCollector(new PacketIDFilter(
						groupReq.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(groupReq);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}
			}
			// Groups are read from the local table whether or not a request was sent or answered.
			DbResult<CorpBaoXiuGroupImpl> dres = forumGroupProvider
					.getAllGroups();
			List<CorpBaoXiuGroupImpl> r = dres.getList();
			return r;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Lets other screens ask for a reload by broadcasting ACTION_REFRESHLIST.
	 */
	public BroadcastReceiver refreshListReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Puts the list into its refreshing state, as if it were pulled down.
			forumList.setRefreshing();
		}
	};
	@Override
	public void onDestroyView() {
		// Cancelling makes AsyncTask skip onPostExecute, which would otherwise touch forumList and
		// the progress bar after the view is gone.
		if (loadForumGroupTask != null) {
			loadForumGroupTask.cancel(true);
		}
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
		}
		getActivity().unregisterReceiver(refreshListReceive);
		super.onDestroyView();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Relies on the adapter returning a CorpBaoXiuSectionImpl for each child position.
		Object object = forumAdapter.getChild(groupPosition, childPosition);
		Intent in = new Intent();
		in.setClass(getActivity(), CorpBaoXiuSectionSubjectActivity.class);
		in.putExtra("sectionImpl", ((CorpBaoXiuSectionImpl) object));
		startActivity(in);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
		// Returning false leaves the click to the list's default handling as well.
		return false;
	}

	/**
	 * synchronized because the search task and the section task call it from threads of different
	 * executors, while the non-search branch clears and refills the shared sectionMap.
	 */
	private synchronized List<Object> handleAdapterData(
			List<CorpBaoXiuSectionImpl> forumSecImpls, boolean isSearch) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		if (isSearch) {
			// 用于搜索
			for (CorpBaoXiuSectionImpl cs : forumSecImpls) {
				returnList.add(cs);
			}
		} else {
			if (sectionMap == null) {
				sectionMap = new SparseArray<List<CorpBaoXiuSectionImpl>>();
			}
			// Cleared on each call so that sections from an earlier load never mix into this one.
			sectionMap.clear();
			// 按分组整理版块
			for (CorpBaoXiuSectionImpl forumSectionTemp : forumSecImpls) {
				List<CorpBaoXiuSectionImpl> temp = sectionMap.get(forumSectionTemp
						.getGroupId());
				if (temp != null) {
					temp.add(forumSectionTemp);
				} else {
					List<CorpBaoXiuSectionImpl> tempList = new ArrayList<CorpBaoXiuSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(), tempList);
				}
			}
			// Example: groups 1 and 2, in that order, with sections s1 (group 2), s2 (group 1), s3
			// (group 2) and s4 (group 9) give [group 1, s2, group 2, s1, s3]; s4 is dropped
			// because no group has id 9, and a group with no sections still gets its row.
			for (CorpBaoXiuGroupImpl forumGroupTemp : groupList) {
				List<CorpBaoXiuSectionImpl> sectionTemp = sectionMap.get(forumGroupTemp
						.getGroupId());
				returnList.add(forumGroupTemp);
				if (sectionTemp != null) {
					for (CorpBaoXiuSectionImpl temp : sectionTemp) {
						returnList.add(temp);
					}
				}
			}
		}
		return returnList;
	}
}

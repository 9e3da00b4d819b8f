/*
 * Shows a list of forum groups, each followed by its sections. The data is pulled from an XMPP
 * server into local database tables and then read back from those tables. Loading runs in two
 * chained background tasks. The group task sends a group request, reads all groups from the
 * database and stores them in groupList. It then starts the section task, which sends a section
 * request, reads sections, formats them and merges them under their groups for the adapter. A
 * reload is started by a pull-down, by a matching notification or by the ACTION_REFRESHLIST
 * broadcast. A separate keyword search returns flat section results to the host activity.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinGroupProvider;
import com.cms.db.IEveryDayJoinSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinGroupImpl;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinGroupPacket;
import com.cms.xmpp.packet.EveryDayJoinSectionPacket;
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

public class EveryDayJoinClassifyFragment extends NotificationEventForumBaseFragment
		implements AdapterView.OnItemClickListener {
	/**
	 * Both values are passed unchanged to the provider's paged section query, and nothing in this
	 * class assigns either one.
	 */
	private int pageSize = 0;
	private int page = 0;
	private Context context;
	private PullToRefreshListView forumList;
	private EveryDayJoinAdapter forumAdapter;
	private ArrayList<EveryDayJoinGroupImpl> groupList;
	private ProgressBar loading_progressbar;
	private View view;
	private OnForumSearchFinishListener onSearchListener;
	/**
	 * Reused between loads: it maps a group id to that group's sections in the order the database
	 * returned them.
	 */
	private SparseArray<List<EveryDayJoinSectionImpl>> sectionMap;
	private ArrayList<Object> forumData;

	/**
	 * Sending a broadcast with this action while the view exists sets the pull-to-refresh list
	 * refreshing.
	 */
	public static String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";

	private LoadForumSectionTask loadForumSectionTask;
	private LoadForumGroupTask loadForumGroupTask;

	/**
	 * The host activity receives keyword search results here, already flattened to sections only.
	 */
	public interface OnForumSearchFinishListener {
		void onSearchFinish(List<Object> data);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		// The host activity must implement the listener, or this cast throws ClassCastException at
		// attach time.
		onSearchListener = (OnForumSearchFinishListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Deletes every stored group and section before anything else runs, so each new fragment
		// instance starts from empty local tables.
		clear();
		// Notifications about group, forum, thread or post changes trigger a full reload through
		// handleNotification.
		setResponseNotification(new NewNotificationListener() {

			@Override
			public void onNewNotification(NotificationInfoImpl notification) {
				handleNotification(notification);
			}
		}, true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.forum, container, false);
		forumList = (PullToRefreshListView) view.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Only pull-down refresh is enabled, and the pull-up callback below is empty.
		forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Registered on every view creation and unregistered in onDestroyView, so the two must
		// stay paired.
		getActivity().registerReceiver(refreshListReceive,
				new IntentFilter(ACTION_REFRESHLIST));
		initEvent();
		return view;
	}

	private void clear() {
		final IEveryDayJoinGroupProvider forumGroupProvider = DBHelper
				.getInstance().getProvider(IEveryDayJoinGroupProvider.class);
		forumGroupProvider.deleteAll();
		final IEveryDayJoinSectionProvider sectionProvider = DBHelper
				.getInstance().getProvider(IEveryDayJoinSectionProvider.class);
		sectionProvider.deleteAll();

	}

	private void initEvent() {
		forumList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A pull-down wipes both tables before reloading, so the requests and
						// queries that follow run against empty local data.
						clear();
						loadForumGroupTask = new LoadForumGroupTask();
						loadForumGroupTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		forumList.setOnItemClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load is posted 500 ms after the view exists, not started at once.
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
	 * The operate field is compared case-insensitively, so "addgroup" also matches. Any other
	 * value is ignored.
	 */
	private void handleNotification(NotificationInfoImpl notification) {
		String operate = notification.getJsonMessage().getOperate();
		if ("AddGroup".equalsIgnoreCase(operate)
				|| "EditGroup".equalsIgnoreCase(operate)
				|| "DelGroup".equalsIgnoreCase(operate)
				|| "AddForum".equalsIgnoreCase(operate)
				|| "DelForum".equalsIgnoreCase(operate)
				|| "EditForum".equalsIgnoreCase(operate)
				|| "AddThread".equalsIgnoreCase(operate)
				|| "DeleteThread".equalsIgnoreCase(operate)
				|| "Reply".equalsIgnoreCase(operate)
				|| "DelPost".equalsIgnoreCase(operate)) {
			initData();
		}
	}

	@Override
	public void onDestroy() {
		if (loadForumGroupTask != null) {
			loadForumGroupTask.cancel(true);
			loadForumGroupTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Searches run on the serial executor, so back-to-back keyword searches finish in the order
	 * they were issued.
	 */
	public void queryForumSectionTask(String key) {
		new QueryLocalForumSectionTask(key)
				.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<Object>> {

		private String keyword;

		public QueryLocalForumSectionTask(String key) {
			keyword = key;
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			IEveryDayJoinSectionProvider sectionProvider = DBHelper
					.getInstance().getProvider(
							IEveryDayJoinSectionProvider.class);
			// Group id -1 is passed together with the keyword, and this path makes no server
			// request.
			List<EveryDayJoinSectionImpl> list = sectionProvider
					.queryAllForumSections(-1, keyword);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (EveryDayJoinSectionImpl si : list) {
					List<UserInfoImpl> users = userProvider.getUsers(si
							.getForumModerators());
					// Joins every moderator's user name with commas and trims the trailing comma,
					// so users x and y give "x,y". No users gives an empty string.
					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : users) {
						sb.append(u.getUserName()).append(",");
					}
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
					}
					si.setForumModeratorNames(sb.toString());
				}
			}
			// Passing true keeps the result flat, with no group rows, so groupList is not needed
			// here.
			return handleAdapterData(list, true);
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// Runs on the main thread and hands the list to the host activity.
			onSearchListener.onSearchFinish(result);
			super.onPostExecute(result);
		}

	}

	class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		private PacketCollector collector;

		public LoadForumSectionTask() {

		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// Ends the pull-to-refresh animation and hides the progress bar whether or not any
			// rows came back.
			forumList.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The adapter is created once and attached to the list. Later loads only replace its
			// data and notify it.
			if (forumAdapter == null) {
				forumAdapter = new EveryDayJoinAdapter(getActivity(), result);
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
			final IEveryDayJoinSectionProvider sectionProvider = DBHelper
					.getInstance().getProvider(
							IEveryDayJoinSectionProvider.class);
			// The newest stored update time sets the bound for the server request below.
			String maxUpdateTime = sectionProvider.getMaxTime();
			// 网络加载
			loadRemoteForumSections(maxUpdateTime, null);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			// The read bound is the current time plus one day. Loading at 10:00 on some day gives
			// 10:00 on the following day, formatted as yyyy-MM-dd HH:mm:ss.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			String minUpdateTime = format.format(cal.getTime());
			// 数据库加载
			List<EveryDayJoinSectionImpl> list = getLocalForumSectionImpls(-1,
					null, minUpdateTime);
			// Passing false groups the sections under the groupList that the group task set before
			// starting this one.
			return handleAdapterData(list, false);
		}

		private List<EveryDayJoinSectionImpl> getLocalForumSectionImpls(
				int groupId, String maxUpdateTime, String minUpdateTime) {
			IEveryDayJoinSectionProvider sectionProvider = DBHelper
					.getInstance().getProvider(
							IEveryDayJoinSectionProvider.class);
			List<EveryDayJoinSectionImpl> list = sectionProvider
					.getAllForumSections(groupId, maxUpdateTime, minUpdateTime,
							page, pageSize);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				for (EveryDayJoinSectionImpl si : list) {
					// Keeps only the first moderator's name. If there are more, a suffix carrying
					// the total count follows it, so ids "3,7,9" give user 3's name plus the count
					// 3. If the first id has no stored user, the text is empty.
					if (si.getForumModerators() != null) {
						String[] userIds = si.getForumModerators().split(",");
						int size = userIds.length;
						if (size > 0) {
							List<UserInfoImpl> users = userProvider
									.getUsers(userIds[0]);
							StringBuffer sb = new StringBuffer();
							if (users.size() > 0) {
								sb.append(users.get(0).getUserName());
								if (size > 1) {
									sb.append("等" + size + "人");
								}
							}
							si.setForumModeratorNames(sb.toString());
						}
					}
					// Parses the stored time as yyyy-MM-dd HH:mm:ss and replaces it with
					// Util.showTime output. A null or unparsable value becomes an empty string.
					if (si.getUpdateTime() != null) {
						try {
							Date date = format.parse(si.getUpdateTime());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							si.setUpdateTime(Util.showTime(calendar, ""));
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

		// 远程加载
		private void loadRemoteForumSections(String maxUpdateTime,
				String minUpdateTime) {
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());// XMPP预初始化
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinSectionPacket sectionPacket = new EveryDayJoinSectionPacket();
				ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
				// With no stored time, the request carries a min time one year ahead of now.
				// Otherwise it carries the stored max time.
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					sectionsInfo.setMinTime(format.format(tempCal.getTime()));
				} else {
					sectionsInfo.setMaxTime(maxUpdateTime);
				}
				sectionPacket.addItem(sectionsInfo);
				// The collector filters on this packet's id, so only the reply to this request is
				// picked up. It waits at most the Smack reply timeout and is cancelled in finally
				// even if sending fails.
				collector = conn.createPacketCollector(new PacketIDFilter(
						sectionPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(sectionPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// The response itself is not processed here
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}
			}
		}
	}

	/**
	 * Synchronized because it rebuilds the shared sectionMap, and search and load tasks can call
	 * it from different executor threads.
	 */
	private synchronized List<Object> handleAdapterData(List<EveryDayJoinSectionImpl> list,
			boolean isSearch) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		if (isSearch) {
			for (EveryDayJoinSectionImpl object : list) {
				returnList.add(object);
			}
		} else {
			if (sectionMap == null) {
				sectionMap = new SparseArray<List<EveryDayJoinSectionImpl>>();
			}
			// Cleared on each call so sections from an earlier load do not carry over into the new
			// grouping.
			sectionMap.clear();
			for (EveryDayJoinSectionImpl forumSectionTemp : list) {
				List<EveryDayJoinSectionImpl> tempList = sectionMap
						.get(forumSectionTemp.getGroupId());
				if (tempList != null) {
					tempList.add(forumSectionTemp);
				} else {
					tempList = new ArrayList<EveryDayJoinSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(), tempList);
				}
			}
			// Output order follows groupList, and sections whose group id matches no group are
			// left out. Groups A(1) and B(2) with sections s1(g2), s2(g1), s3(g2) give A, s2, B,
			// s1, s3.
			for (EveryDayJoinGroupImpl forumGroupTemp : groupList) {
				List<EveryDayJoinSectionImpl> tempList = sectionMap
						.get(forumGroupTemp.getGroupId());
				returnList.add(forumGroupTemp);
				if (tempList != null) {
					for (EveryDayJoinSectionImpl sectionTemp : tempList) {
						returnList.add(sectionTemp);
					}
				}
			}
		}
		return returnList;
	}

	class LoadForumGroupTask extends
			android.os.AsyncTask<String, Void, List<EveryDayJoinGroupImpl>> {
		private PacketCollector collector;

		public LoadForumGroupTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<EveryDayJoinGroupImpl> result) {
			// The cast assumes the provider returns an ArrayList. The section task is started only
			// here, so groupList is always set before its merge runs.
			groupList = (ArrayList<com.cms.db.model.EveryDayJoinGroupImpl>) result;
			loadForumSectionTask = new LoadForumSectionTask();
			loadForumSectionTask
					.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Releases a collector that may still be waiting for a server reply when the task is
			// cancelled.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected List<EveryDayJoinGroupImpl> doInBackground(String... params) {
			final IEveryDayJoinGroupProvider forumGroupProvider = DBHelper
					.getInstance().getProvider(
							IEveryDayJoinGroupProvider.class);
			// 获取最大更新时间
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			// 网络加载
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());// XMPP预初始化
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinGroupPacket groupPacket = new EveryDayJoinGroupPacket();
				ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
				// Same bound rule as the section request: no stored time sends a min time one year
				// ahead, otherwise the stored max time.
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					// 加一年,再格式化,
					maxUpdateTime = format.format(tempCal.getTime());
					groupsInfo.setMinTime(maxUpdateTime);
				} else {
					groupsInfo.setMaxTime(maxUpdateTime);
				}
				groupPacket.addItem(groupsInfo);
				collector = conn.createPacketCollector(new PacketIDFilter(
						groupPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(groupPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// The response itself is not processed here
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}
			}
			// Groups are read from the database after the request, whether the server replied,
			// failed or was skipped because the connection was not ready.
			DbResult<EveryDayJoinGroupImpl> dres = forumGroupProvider
					.getAllGroups();
			List<EveryDayJoinGroupImpl> r = dres.getList();
			return r;
		}
	}

	@Override
	public void onDestroyView() {
		// Both loader tasks are cancelled when the view goes away, because their onPostExecute
		// touches the list views.
		if (loadForumGroupTask != null) {
			loadForumGroupTask.cancel(true);
		}
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
		}
		// Matches the registration in onCreateView, and a second unregister without a new
		// registration would throw.
		getActivity().unregisterReceiver(refreshListReceive);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one so that list position 1 maps to adapter item 0, treating the list's first
		// row as outside the adapter's items.
		Object object = forumAdapter.getItem(position - 1);
		if (object instanceof EveryDayJoinSectionImpl) {
			Intent intent = new Intent();
			intent.setClass(context, EveryDayJoinSectionSubjectActivity.class);
			// Only section rows open the subject screen. A click on a group row does nothing.
			intent.putExtra("sectionImpl", (EveryDayJoinSectionImpl) object);
			startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right,
					R.anim.out_of_left_half);
		}
	}

	public BroadcastReceiver refreshListReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Puts the list into its refreshing state from the broadcast. It uses the fragment's
			// forumList, so it relies on the view still existing.
			forumList.setRefreshing();
		}
	};
}

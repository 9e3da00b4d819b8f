/*
 * Shows forum groups and their sections in a pull-to-refresh expandable list, and runs keyword
 * searches over the locally stored sections. A load runs as a chain. LoadForumGroupTask sends an
 * XMPP group request, waits for the reply and then reads all groups from the local database. Its
 * onPostExecute stores groupList and starts LoadForumSectionTask, which does the same for
 * sections. handleAdapterData then flattens groups and sections into one list for the adapter. The
 * local group and section tables are wiped in onCreate and before each pull-down refresh. Search
 * results go to the host activity through OnForumSearchFinishListener instead of this list.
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
import com.cms.activity.corporate_club_versign.activity.TogetherSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.TogetherClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ITogetherGroupProvider;
import com.cms.db.ITogetherSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TogetherGroupImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherGroupPacket;
import com.cms.xmpp.packet.TogetherSectionPacket;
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

public class TogetherClassifyFragment extends NotificationEventForumBaseFragment
		implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Action the receiver below listens for; a broadcast with it puts the list into its refreshing
	 * state from outside this fragment.
	 */
	public static String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";
	private PullToRefreshExpandableListView forumList;
	private Context context;
	private ProgressBar loading_progressbar;
	private TogetherClassifyAdapter forumAdapter;
	private View view;
	/**
	 * The task references are kept so the lifecycle methods can cancel whatever is still running.
	 */
	private LoadForumGroupTask loadForumGroupTask;
	private LoadForumSectionTask loadForumSectionTask;
	private QueryLocalForumSectionTask queryLocalForumSectionTask;
	/**
	 * Assigned on the UI thread in LoadForumGroupTask.onPostExecute and read on a background
	 * thread by handleAdapterData; null until the first group load finishes.
	 */
	private ArrayList<TogetherGroupImpl> groupList;

	/**
	 * Receives search results; the host activity must implement the interface or the cast in
	 * onAttach throws ClassCastException.
	 */
	private OnForumSearchFinishListener onSearchListener;
	private ArrayList<Object> forumData;

	/**
	 * Passed as page and page size to getAllForumSections; nothing in this class changes either
	 * from 0.
	 */
	private int pageSize = 0;
	private int page = 0;

	@Override
	public void onAttach(Activity activity) {
		context = activity;

		onSearchListener = (OnForumSearchFinishListener) activity;
		super.onAttach(activity);
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		// Wiping both tables before the first load means getMaxTime starts from empty tables, so
		// the first requests take the branch for a missing max time if it reports null or empty.
		clear();
		setResponseNotification(new NewNotificationListener() {

			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_need_classify, container,
				false);
		forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// Only pull-down is enabled, which is why onPullUpToRefresh below can stay empty.
		forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Registered per created view and unregistered in onDestroyView, so the two calls stay
		// paired across view recreation.
		getActivity().registerReceiver(refreshListReceive,
				new IntentFilter(ACTION_REFRESHLIST));
		initEvent();
		return view;
	}

	public BroadcastReceiver refreshListReceive = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {

			forumList.setRefreshing();
		}
	};

	public ArrayList<TogetherGroupImpl> getGroupList() {
		return groupList;
	}

	private void clear() {
		ITogetherGroupProvider forumGroupProvider = DBHelper.getInstance()
				.getProvider(ITogetherGroupProvider.class);

		forumGroupProvider.deleteAll();

		ITogetherSectionProvider forumSectionProvider = DBHelper.getInstance()
				.getProvider(ITogetherSectionProvider.class);

		forumSectionProvider.deleteAll();
	}

	private void initEvent() {
		forumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Label shows the current date and time in abbreviated form as the last-updated
				// text.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Tables are cleared before reloading so the rebuilt list holds no rows from the
				// previous load; the section load is chained from the group task.
				clear();
				loadForumGroupTask = new LoadForumGroupTask();
				loadForumGroupTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {

			}
		});
		forumList.setOnChildClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// First load is posted 500 ms after the view exists, not run at once.
		forumList.postDelayed(new Runnable() {

			@Override
			public void run() {

				initData();
			}
		}, 500l);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Starts only the group task; the section task is started from its onPostExecute, because
	 * handleAdapterData needs groupList.
	 */
	private void initData() {
		loadForumGroupTask = new LoadForumGroupTask();
		loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void handleNotification(NotificationInfoImpl info) {
		// Matching ignores case, so "reply" triggers a reload like "Reply"; any other operation is
		// ignored.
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
		// cancel(true) only schedules onCancelled for after doInBackground ends; calling it
		// directly cancels the packet collector at once, so a pending nextResult wait is released
		// now.
		if (loadForumGroupTask != null) {
			loadForumGroupTask.cancel(true);
			loadForumGroupTask.onCancelled();
		}
		super.onDestroy();
	}

	public void queryForumSectionTask(String keyword) {
		// Cancelling the previous search keeps its onPostExecute from delivering results for an
		// older keyword; on the serial executor searches run one at a time.
		if (queryLocalForumSectionTask != null) {
			queryLocalForumSectionTask.cancel(true);
		}
		queryLocalForumSectionTask = new QueryLocalForumSectionTask(keyword);
		queryLocalForumSectionTask.executeOnExecutor(
				ThreadUtils.SERIAL_EXECUTOR);
	}

	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		private  String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			onSearchListener.onSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {

			ITogetherSectionProvider forumSectionProvider = DBHelper
					.getInstance().getProvider(ITogetherSectionProvider.class);
			// Sections matching the keyword are fetched with -1 as the group argument.
			List<TogetherSectionImpl> sectionList = forumSectionProvider
					.queryAllForumSections(-1, keyword);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (null != sectionList && sectionList.size() > 0) {
				for (TogetherSectionImpl si : sectionList) {
					if (si.getForumModeratorNames() != null) {
						// Moderator names are separated by "、"; "A、B、C" becomes "A等3人", and a
						// single name "A" stays "A".
						String[] userIds = si.getForumModeratorNames().split(
								"、");
						int size = userIds.length;
						if (size > 0) {
							StringBuffer sb = new StringBuffer();
							if (userIds.length > 0) {
								sb.append(userIds[0]);
								if (size > 1) {
									sb.append("等" + size + "人");
								}

							}
							si.setForumModeratorNames(sb.toString());
						}
					}

				}
			}

			// The search path returns a flat list of sections with no group headers.
			return handleAdapterData(sectionList, true);

		}

	}

	/**
	 * Synchronized because both the search task and the section task call it from background
	 * threads, and the non-search path rebuilds the shared sectionMap.
	 */
	private synchronized List<Object> handleAdapterData(List<TogetherSectionImpl> sectionList,
			boolean isSearch) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		if (isSearch) {
			for (TogetherSectionImpl forumSectionTemp : sectionList) {
				returnList.add(forumSectionTemp);
			}


		} else {
			// Non-search path: sections are bucketed by group id, then each group is emitted
			// followed by its sections in groupList order. Groups [G1, G2] with sections s1(G1),
			// s2(G2), s3(G1) give [G1, s1, s3, G2, s2]; a section whose group id is absent from
			// groupList is dropped.
			if (sectionMap == null) {
				sectionMap = new SparseArray<List<TogetherSectionImpl>>();
			}
			sectionMap.clear();
			// 将论坛版面数据按组id分成map
			for (TogetherSectionImpl forumSectionTemp : sectionList) {
				List<TogetherSectionImpl> tempList = sectionMap
						.get(forumSectionTemp.getGroupId());
				if (tempList != null) {
					tempList.add(forumSectionTemp);
				} else {
					tempList = new ArrayList<TogetherSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(), tempList);
				}
			}
			// groupList must be non-null here; the chained start from LoadForumGroupTask ensures
			// it has been assigned.
			for (TogetherGroupImpl forumGroupTemp : groupList) {
				List<TogetherSectionImpl> tempList = sectionMap.get(forumGroupTemp
						.getGroupId());

				returnList.add(forumGroupTemp);
				if (tempList != null) {
					for (TogetherSectionImpl sectionTemp : tempList) {
						returnList.add(sectionTemp);
					}
				}
			}
		}


		return returnList;
	}


	/**
	 * Second step of a load: requests sections from the server, reads them back locally and builds
	 * the adapter list.
	 */
	class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>> {

		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<Object> result) {

			// Ends the pull-to-refresh animation and hides the progress bar; the first result
			// creates and attaches the adapter, and later results replace its list.
			forumList.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if (forumAdapter == null) {
				forumAdapter = new TogetherClassifyAdapter(getActivity(),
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

			ITogetherSectionProvider forumSectionProvider = DBHelper
					.getInstance().getProvider(ITogetherSectionProvider.class);
			// The latest update time already stored locally decides which kind of time bound the
			// request carries.
			String maxUpdateTime = forumSectionProvider.getMaxTime();

			loadRemoteForumSections(maxUpdateTime, null);

			Calendar cal = null;
			String earliestTime = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			earliestTime = sdf.format(cal.getTime());

			// Reads local sections with group -1, no time bounds and the page fields.
			List<TogetherSectionImpl> r = getLocalForumSectionImpls(-1, null, null);

			return handleAdapterData(r, false);
		}

		private List<TogetherSectionImpl> getLocalForumSectionImpls(int groupId,
				String maxUpdateTime, String minUpdateTime) {
			ITogetherSectionProvider forumSectionProvider = DBHelper
					.getInstance().getProvider(ITogetherSectionProvider.class);

			// The moderator-name compaction below matches the one in QueryLocalForumSectionTask.
			List<TogetherSectionImpl> sectionList = forumSectionProvider
					.getAllForumSections(groupId, maxUpdateTime, minUpdateTime,
							page, pageSize);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (null != sectionList && sectionList.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date createDate = null;
				for (TogetherSectionImpl si : sectionList) {
					if (si.getForumModeratorNames() != null) {
						// 版主名以顿号分隔
						String[] userIds = si.getForumModeratorNames().split(
								"、");
						int size = userIds.length;
						if (size > 0) {
							StringBuffer sb = new StringBuffer();
							if (userIds.length > 0) {
								sb.append(userIds[0]);
								if (size > 1) {
									sb.append("等" + size + "人");
								}

							}
							si.setForumModeratorNames(sb.toString());
						}
					}
					// Update times stored as yyyy-MM-dd HH:mm:ss are replaced by Util.showTime's
					// display form; a missing or unparseable value becomes an empty string.
					if (si.getUpdateTime() != null) {
						try {
							createDate = sdf.parse(si.getUpdateTime());
							Calendar cal = Calendar.getInstance();
							cal.setTime(createDate);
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

			return sectionList;
		}

		/**
		 * With no local max time, the request carries a min time one year from now; otherwise it
		 * carries the stored max time. The reply is only awaited and does not change what this
		 * task returns.
		 */
		private void loadRemoteForumSections(String maxUpdateTime,
				String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherSectionPacket sectionPacket = new TogetherSectionPacket();
				ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					sectionsInfo.setMinTime(sdf.format(tempCal.getTime()));
				} else {
					sectionsInfo.setMaxTime(maxUpdateTime);
				}

				sectionPacket.addItem(sectionsInfo);
				// Filtering by packet ID makes the collector see only the reply to this request.
				// It is cancelled in finally so it is removed from the connection even when
				// sending fails. nextResult returns null if no reply arrives within the timeout.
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
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}
			}
		}
	}

	/**
	 * Shared group-id-to-sections buckets; reused and cleared on each non-search call to
	 * handleAdapterData.
	 */
	private SparseArray<List<TogetherSectionImpl>> sectionMap;

	/**
	 * First step of a load: requests groups over XMPP, then returns every group from the local
	 * table.
	 */
	class LoadForumGroupTask extends
			AsyncTask<String, Void, List<TogetherGroupImpl>> {

		private PacketCollector collector;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<TogetherGroupImpl> result) {
			// The cast assumes the provider's list is an ArrayList.
			groupList = (ArrayList<TogetherGroupImpl>) result;
			loadForumSectionTask = new LoadForumSectionTask();
			// Sections load on a different executor from the group task's pool.
			loadForumSectionTask.executeOnExecutor(
					ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Releases the collector so a pending nextResult wait ends when the task is cancelled.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected List<TogetherGroupImpl> doInBackground(String... params) {
			ITogetherGroupProvider forumGroupProvider = DBHelper.getInstance()
					.getProvider(ITogetherGroupProvider.class);
			// Newest group update time stored locally; null or empty sends a min time instead of a
			// max time.
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// When not authenticated or connected, no request is sent and only the groups already
			// stored locally are returned.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherGroupPacket groupPacket = new TogetherGroupPacket();
				ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					maxUpdateTime = sdf.format(tempCal.getTime());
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
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				}

			}
			// Groups are always read from the database after the request, whether or not a reply
			// came.
			DbResult<TogetherGroupImpl> dres = forumGroupProvider
					.getAllGroups();
			List<TogetherGroupImpl> r = dres.getList();

			return r;
		}
	}


	@Override
	public void onDestroyView() {
		// Both load tasks are cancelled before the view goes away, since their onPostExecute
		// touches the list and progress bar.
		if (loadForumGroupTask != null) {
			loadForumGroupTask.cancel(true);
		}
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
		}
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(refreshListReceive);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView,
                                View view, int groupPosition, int childPosition, long id) {
		// The adapter's child is always cast to TogetherSectionImpl and passed to the subject
		// screen under the extra key "sectionImpl".
		Object object = forumAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		intent.setClass(context, TogetherSectionSubjectActivity.class);
		intent.putExtra("sectionImpl", (TogetherSectionImpl) object);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
		return true;
	}

	/**
	 * Must be implemented by the host activity; it receives the flat section list produced by each
	 * search.
	 */
	public interface OnForumSearchFinishListener {
		public void onSearchFinish(List<Object> searchData);
	}
}

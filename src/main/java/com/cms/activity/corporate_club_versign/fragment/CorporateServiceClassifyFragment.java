/*
 * Shows service groups and their sections in a pull-to-refresh expandable list, filled from local
 * provider tables after an XMPP request has been sent for each kind of data. Control runs in a
 * fixed chain. onViewCreated schedules initData, LoadForumGroupTask sends a group request and then
 * reads all groups locally, and its onPostExecute stores groupList before starting
 * LoadForumSectionTask. That task sends a section request, reads and formats the local sections,
 * and flattens them under their groups for the adapter. A pull-down, the ACTION_REFRESHLIST
 * broadcast path and matching notifications re-enter this chain, while keyword searches run on
 * their own and report to the host activity.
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
import com.cms.activity.corporate_club_versign.activity.CorporateServiceSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpServiceClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.CorporateServiceGroupProviderImpl;
import com.cms.db.provider.CorporateServiceSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceGroupPacket;
import com.cms.xmpp.packet.CorporateServiceSectionPacket;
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

public class CorporateServiceClassifyFragment extends NotificationEventForumBaseFragment
		implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Created by the first finished section load and reused after that through setList, so it
	 * stays null until one section load has completed.
	 */
	private CorpServiceClassifyAdapter forumAdapter;
	private PullToRefreshExpandableListView forumList;
	private LoadForumGroupTask loadForumGroupTask;
	private LoadForumSectionTask loadForumSectionTask;

	private View view;
	/**
	 * Set only in LoadForumGroupTask.onPostExecute, which also starts the section task, so
	 * handleAdapterData always sees the group list of the load that started it.
	 */
	private ArrayList<CorporateServiceGroupImpl> groupList;
	/**
	 * Maps a group id to that group's sections and is rebuilt on every non-search call to
	 * handleAdapterData.
	 */
	private SparseArray<List<CorporateServiceSectionImpl>> sectionMap;
	private Context context;
	/**
	 * page and pageSize are both passed to the section provider query, and the shown code keeps
	 * both at 0.
	 */
	private int pageSize = 0;
	private int page = 0;
	private ProgressBar loading_progressbar;
	private ArrayList<Object> forumData;
	private OnForumSearchFinishListener onSearchListener;
	/**
	 * A broadcast carrying this action reaches refreshListReceive while the view exists, because
	 * the receiver is registered in onCreateView and unregistered in onDestroyView.
	 */
	public static String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnForumSearchFinishListener, or this cast throws
		// ClassCastException at attach time.
		this.context = activity;
		this.onSearchListener = (OnForumSearchFinishListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wipes both local tables before any load runs, so the list is built only from rows stored
		// after this fragment was created.
		this.clear();
		this.setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {
			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_need_classify, container, false);
		this.forumList = (PullToRefreshExpandableListView) this.view.findViewById(R.id.forum_list);
		this.loading_progressbar = (ProgressBar) this.view.findViewById(R.id.loading_progressbar);
		// Only pull-down is enabled, which matches the empty pull-up handler below.
		this.forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Registered once per view, and onDestroyView unregisters it, so each new view registers
		// exactly once.
		getActivity().registerReceiver(this.refreshListReceive, new IntentFilter(ACTION_REFRESHLIST));
		this.initEvent();
		return this.view;
	}

	private void clear() {
		CorporateServiceGroupProviderImpl forumGroupProvider = new CorporateServiceGroupProviderImpl();
		forumGroupProvider.deleteAll();
		CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
		sectionProvider.deleteAll();
	}

	private void initEvent() {
		this.forumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Empties the local tables before reloading, so groups or sections that no longer
				// come back from the reload disappear from the list.
				CorporateServiceClassifyFragment.this.clear();
				CorporateServiceClassifyFragment.this.loadForumGroupTask = new LoadForumGroupTask();
				CorporateServiceClassifyFragment.this.loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			}
		});

		this.forumList.setOnItemClickListener(this);
		this.forumList.setOnChildClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Posting on the list view runs initData on the UI thread 500 ms after the view exists,
		// which is where AsyncTask must be started.
		this.forumList.postDelayed(new Runnable() {
			@Override
			public void run() {
				CorporateServiceClassifyFragment.this.initData();
			}
		}, 500);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initData() {
		this.loadForumGroupTask = new LoadForumGroupTask();
		this.loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reloads only for the ten listed operation names, compared case-insensitively, and ignores
	 * any other operation. Unlike pull-down, it does not clear the local tables first.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddGroup".equalsIgnoreCase(operation) || "EditGroup".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation) || "AddForum".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation) || "EditForum".equalsIgnoreCase(operation)
				|| "AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation)
				|| "Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation)) {
			this.initData();
		}
	}

	@Override
	public void onDestroy() {
		if (this.loadForumGroupTask != null) {
			// cancel(true) may interrupt the worker thread, and calling onCancelled directly
			// cancels the packet collector at once instead of waiting for the framework callback.
			this.loadForumGroupTask.cancel(true);
			this.loadForumGroupTask.onCancelled();
		}
		super.onDestroy();
	}

	public ArrayList<CorporateServiceGroupImpl> getGroupList() {
		return this.groupList;
	}

	/**
	 * Search results go to the activity listener, not to this list. The serial executor
	 * finishes searches in request order.
	 */
	public void queryForumSectionTask(String keyword) {
		// The search always asks the provider with group id -1 plus the keyword, and it neither
		// reads nor changes groupList or the adapter.
		QueryLocalForumSectionTask task = new QueryLocalForumSectionTask(keyword);
		task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Synchronized because the section task and the search task run on different executors and
	 * both pass through here, and the non-search path rewrites the shared sectionMap. In search
	 * mode the sections are returned flat. Otherwise each group is followed by its sections:
	 * groups A(1) and B(2) with sections s1(1), s2(2), s3(1) give [A, s1, s3, B, s2].
	 */
	private synchronized List<Object> handleAdapterData(List<CorporateServiceSectionImpl> list, boolean isSearch) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		if (isSearch) {
			for (CorporateServiceSectionImpl object : list) {
				returnList.add(object);
			}
		} else {
			if (this.sectionMap == null) {
				this.sectionMap = new SparseArray<List<CorporateServiceSectionImpl>>();
			}
			this.sectionMap.clear();
			for (CorporateServiceSectionImpl forumSectionTemp : list) {
				SparseArray<List<CorporateServiceSectionImpl>> sectionMap = this.sectionMap;
				int groupId = forumSectionTemp.getGroupId();
				List<CorporateServiceSectionImpl> tempList = sectionMap.get(groupId);
				if (tempList != null) {
					tempList.add(forumSectionTemp);
				} else {
					tempList = new ArrayList<CorporateServiceSectionImpl>();
					tempList.add(forumSectionTemp);
					this.sectionMap.put(groupId, tempList);
				}
			}
			// Output order follows groupList, and groups with no sections still appear as headers.
			// Sections whose group id matches no group are left out.
			for (CorporateServiceGroupImpl forumGroupTemp : this.groupList) {
				List<CorporateServiceSectionImpl> tempList = this.sectionMap.get(forumGroupTemp.getGroupId());
				returnList.add(forumGroupTemp);
				if (tempList != null) {
					for (CorporateServiceSectionImpl sectionTemp : tempList) {
						returnList.add(sectionTemp);
					}
				}
			}
		}
		return returnList;
	}

	@Override
	public void onDestroyView() {
		if (this.loadForumGroupTask != null) {
			this.loadForumGroupTask.cancel(true);
		}
		if (this.loadForumSectionTask != null) {
			this.loadForumSectionTask.cancel(true);
		}
		getActivity().unregisterReceiver(this.refreshListReceive);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition,
			long id) {
		// The child comes from the adapter's current data and is cast to a section for the detail
		// screen.
		Object object = this.forumAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		intent.setClass(context, CorporateServiceSectionSubjectActivity.class);
		intent.putExtra("sectionImpl", (CorporateServiceSectionImpl) object);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		// Returning true marks the click as handled, so the list does not apply its default
		// child-click handling.
		return true;
	}

	public interface OnForumSearchFinishListener {
		public void onSearchFinish(List<Object> list);
	}

	class LoadForumGroupTask extends AsyncTask<String, Void, List<CorporateServiceGroupImpl>> {

		/**
		 * Kept as a field so onCancelled can stop a reply wait that is still pending.
		 */
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<CorporateServiceGroupImpl> result) {
			// The cast assumes the provider's list is an ArrayList, and groupList must be set here
			// before the section task reads it.
			CorporateServiceClassifyFragment.this.groupList = (ArrayList<CorporateServiceGroupImpl>) result;
			CorporateServiceClassifyFragment.this.loadForumSectionTask = new LoadForumSectionTask();
			CorporateServiceClassifyFragment.this.loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (this.collector != null) {
				this.collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected List<CorporateServiceGroupImpl> doInBackground(String... params) {
			CorporateServiceGroupProviderImpl forumGroupProvider = new CorporateServiceGroupProviderImpl();
			// The newest update time already stored locally picks the request form below.
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// With no authenticated, connected session the request is skipped, and the task only
			// reads the local table.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorporateServiceGroupPacket groupPacket = new CorporateServiceGroupPacket();
				ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
				// With no stored time the request carries a minimum time of the current moment
				// plus one year, in yyyy-MM-dd HH:mm:ss form. Otherwise it carries the stored time
				// as a maximum.
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					maxUpdateTime = format.format(tempCal.getTime());
					groupsInfo.setMinTime(maxUpdateTime);
				} else {
					groupsInfo.setMaxTime(maxUpdateTime);
				}
				groupPacket.addItem(groupsInfo);
				// The collector filters on this packet's id and is created before sending, so a
				// fast reply cannot arrive before anything is listening for it.
				this.collector = conn.createPacketCollector(new PacketIDFilter(groupPacket.getPacketID()));
				IQ receivePacket = null;
				try {
					conn.sendPacket(groupPacket);
					// Blocks this background thread for up to Smack's reply timeout, and
					// nextResult returns null if no reply comes in time.
					receivePacket = (IQ) this.collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled whether the exchange succeeded, failed or timed
					// out, so it does not stay registered on the connection.
					if (this.collector != null) {
						this.collector.cancel();
					}
				}
				if ((receivePacket != null) && (receivePacket.getType() != IQ.IqType.ERROR)) {
				}
			}
			// The local table is read whatever happened on the network, so a failed request still
			// shows the stored rows.
			DbResult<CorporateServiceGroupImpl> dres = forumGroupProvider.getAllGroups();
			List<CorporateServiceGroupImpl> r = dres.getList();
			return r;
		}
	}

	class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>> {

		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<Object> result) {
			// Ends both the pull-to-refresh indicator and the first-load progress bar, whichever
			// one started this load.
			CorporateServiceClassifyFragment.this.forumList.onRefreshComplete();
			CorporateServiceClassifyFragment.this.loading_progressbar.setVisibility(View.GONE);
			if (CorporateServiceClassifyFragment.this.forumAdapter == null) {
				CorporateServiceClassifyFragment.this.forumAdapter = new CorpServiceClassifyAdapter(getActivity(),
						result);
				CorporateServiceClassifyFragment.this.forumList.setAdapter(CorporateServiceClassifyFragment.this.forumAdapter);
				CorporateServiceClassifyFragment.this.forumList.setVisibility(View.VISIBLE);
			} else {
				CorporateServiceClassifyFragment.this.forumAdapter.setList(result);
				CorporateServiceClassifyFragment.this.forumAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
			String maxUpdateTime = sectionProvider.getMaxTime();
			// Sends the section request first, then reads locally using an upper bound one day
			// ahead of now, with group id -1 and no lower bound.
			loadRemoteForumSections(maxUpdateTime, null);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			String minUpdateTime = format.format(cal.getTime());
			List<CorporateServiceSectionImpl> list = this.getLocalForumSectionImpls(-1, null, minUpdateTime);
			return handleAdapterData(list, false);
		}

		private List<CorporateServiceSectionImpl> getLocalForumSectionImpls(int groupId, String maxUpdateTime,
				String minUpdateTime) {
			CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
			// Moderator names and update times are rewritten in place on the returned objects
			// before they reach the adapter.
			List<CorporateServiceSectionImpl> list = sectionProvider.getAllForumSections(groupId, maxUpdateTime,
					minUpdateTime, page, pageSize);
			if (list != null && list.size() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				for (CorporateServiceSectionImpl si : list) {
					if (si.forummoderatornames != null) {
						// Splits the names on the separator character and keeps only the first
						// one, adding a count suffix when there are several: "a、b、c" becomes "a"
						// followed by the suffix with 3.
						String[] userIds = si.forummoderatornames.split("、");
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
					// The stored time is parsed as yyyy-MM-dd HH:mm:ss and replaced with
					// Util.showTime's display text. A null or unparseable value becomes an empty
					// string instead of failing the load.
					if (si.getUpdateTime() != null) {
						String input = si.getUpdateTime();
						try {
							Date date = format.parse(input);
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

		private void loadRemoteForumSections(String maxUpdateTime, String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorporateServiceSectionPacket sectionPacket = new CorporateServiceSectionPacket();
				ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();

				// Picks the request form the same way as the group request: current time plus one
				// year as a minimum when nothing is stored, otherwise the stored time as a
				// maximum.
				if (Util.isNullOrEmpty(maxUpdateTime)) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					sectionsInfo.setMinTime(format.format(tempCal.getTime()));
				} else {
					sectionsInfo.setMaxTime(maxUpdateTime);
				}
				sectionPacket.addItem(sectionsInfo);

				// As in the group task, the collector exists before sending and is cancelled in
				// finally, whatever the outcome.
				this.collector = conn.createPacketCollector(new PacketIDFilter(sectionPacket.getPacketID()));
				IQ receivePacket = null;
				try {
					conn.sendPacket(sectionPacket);
					receivePacket = (IQ) this.collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (this.collector != null) {
						this.collector.cancel();
					}
				}

				if ((receivePacket != null) && (receivePacket.getType() != IQ.IqType.ERROR)) {
				}
			}
		}
	}

	// 查询版块的线程
	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		/**
		 * The search text given to the provider, fixed when the task is built.
		 */
		private String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// Results go to the host activity's listener, not into this fragment's adapter.
			CorporateServiceClassifyFragment.this.onSearchListener.onSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
			// Moderator names are condensed the same way as in the load path, but update times are
			// passed through unchanged here.
			List<CorporateServiceSectionImpl> list = sectionProvider.queryAllForumSections(-1, keyword);
			IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if (list != null && list.size() > 0) {
				String[] userIds;
				for (CorporateServiceSectionImpl si : list) {
					if (si.forummoderatornames != null) {
						userIds = si.forummoderatornames.split("、");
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
			// Search mode skips group headers and returns the matched sections as a flat list.
			return handleAdapterData(list, true);
		}
	}

	public BroadcastReceiver refreshListReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Puts the list into its refreshing state, so the broadcast reaches the UI through the
			// pull-to-refresh widget.
			forumList.setRefreshing();
		}
	};
}

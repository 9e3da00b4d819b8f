/*
 * Shows the results of a keyword search over one user's daily entries and calendar plans, fetched
 * over XMPP. onCreate reads the QueryParams argument and builds the adapter, whose mode depends on
 * whether the searched user is the signed-in user. onViewCreated registers a refresh receiver and
 * calls executeQuery, which cancels any running LoadDailyPlanTask and starts a new one on a serial
 * executor. In the background the task empties the local daily and plan tables, then sends a daily
 * search packet and a plan search packet, each waiting for the reply with its packet ID. Both
 * result sets are added to one list, which onPostExecute gives to the adapter. onDestroyView
 * unregisters the receiver and cancels the task.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAndPlanCommentActivity;
import com.cms.adapter.DailyPlanAdapter;
import com.cms.adapter.DailyPlanResultAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDailyProvider;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;
import com.cms.xmpp.packet.model.DailyInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DailyPlanSearchResultFragment extends Fragment {

	private ProgressBar loading_progressbar;
	private PullToRefreshListView mListView;
	private DailyPlanResultAdapter dailyPlanResultAdapter;

	/**
	 * Holds the most recently started task, so executeQuery and onDestroyView can cancel it.
	 */
	private LoadDailyPlanTask dilyPlanTask;
	private BroadcastReceiver mRefreshDailyReceiver;
	/**
	 * Maps daily type id to type name. getDailyType rebuilds it on the task's background thread
	 * before each search, and it is read for daily entries whose type is not -2, -1 or 0.
	 */
	private HashMap<Integer, String> dailyTypeMap;

	/**
	 * Read from the "queryParams" argument in onCreate. Its userId picks the adapter mode, decides
	 * which clicks open comments, and is the user whose records are searched; its keyword goes
	 * into both search packets.
	 */
	private QueryParams queryParams;
	private int iSelfUserId;
	private final int pageSize = 10;
	private int page = 0;
	
	/**
	 * Set in onAttach and used as the Activity for registering the receiver, starting activities,
	 * transitions and tips.
	 */
	private Context context;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a QueryParams under "queryParams"; otherwise the userId read
		// below throws a NullPointerException.
		queryParams = (QueryParams) getArguments().getSerializable("queryParams");

		iSelfUserId = XmppManager.getInstance().getUserId();
		// The adapter flag is true only when the searched user is the signed-in user.
		if (iSelfUserId == queryParams.userId) {
			dailyPlanResultAdapter = new DailyPlanResultAdapter(context, true);
		} else {
			dailyPlanResultAdapter = new DailyPlanResultAdapter(context, false);
		}
		// Created here but registered only in onViewCreated, so a broadcast reaches it only while
		// the view exists.
		mRefreshDailyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				executeQuery();
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_dailyplan_search_result, null);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		mListView = (PullToRefreshListView) view.findViewById(R.id.daiyl_plan_result);
		// Pull-to-refresh is off, so the list changes only when executeQuery runs.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(dailyPlanResultAdapter);

		initEvents();

		return view;
	}

	private void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before the lookup, so list position 1
				// maps to adapter item 0.
				DailyPlanAdapter.DailyPlanItemInfo info = dailyPlanResultAdapter.getItem(position - 1);
				// 0 = daily entry
				if (info.dailyPlanType == 0) {
					// Only daily entries of another user open the comment screen, read-only
					// (canEdit false) and aimed at the searched user. Clicks on your own entries,
					// and on plans (type 1), do nothing.
					if (iSelfUserId != queryParams.userId) {
						Intent intent = new Intent();
						intent.setClass(context, DailyAndPlanCommentActivity.class);
						intent.putExtra("intent_dailyinfo", info);
						intent.putExtra("comment_toid", queryParams.userId);
						intent.putExtra("canEdit", false);
						startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter is already attached in onCreateView, so the first search can start as soon
		// as the view exists.
		// Every broadcast with this action reruns the whole search. This registration is removed
		// in onDestroyView.
		context.registerReceiver(mRefreshDailyReceiver, new IntentFilter("MOS_ACTION_DAILY_AND_PLAN_REFLASH"));
		executeQuery();
		super.onViewCreated(view, savedInstanceState);
	}

	// 加载日报字典
	private void getDailyType() {
		// Replaced on each call, so the map never holds types that are no longer in the local
		// table.
		dailyTypeMap = new HashMap<Integer, String>();
		IDailyTypeProvider provider = DBHelper.getInstance().getProvider(IDailyTypeProvider.class);

		DbResult<DailyTypeImpl> dbResult = provider.getAllDaily();
		List<DailyTypeImpl> listTemp = dbResult.getList();
		for (DailyTypeImpl iterable_element : listTemp) {
			dailyTypeMap.put(iterable_element.getDailytypeid(), iterable_element.getDailytypename());
		}
	}

	public DailyPlanResultAdapter getAdapter() {
		return dailyPlanResultAdapter;
	}

	/**
	 * Does nothing until onCreate has built the adapter.
	 */
	public void clearResult() {
		if (dailyPlanResultAdapter != null) {
			dailyPlanResultAdapter.clear();
			dailyPlanResultAdapter.notifyDataSetChanged();
		}
	}

	private class LoadDailyPlanTask extends AsyncTask<Boolean, Void, List<DailyPlanAdapter.DailyPlanItemInfo>> {

		/**
		 * XMPP操作对象
		 */
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// 异步取消则销毁请求
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		/**
		 * doInBackground always returns a non-null list. An empty list, whether from no matches or
		 * from no authenticated connection, clears the adapter and shows the no-results tip.
		 */
		@Override
		protected void onPostExecute(List<DailyPlanAdapter.DailyPlanItemInfo> result) {
			loading_progressbar.setVisibility(View.GONE);
			dailyPlanResultAdapter.setList(result);
			dailyPlanResultAdapter.notifyDataSetChanged();

			if (result == null || result.size() == 0) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "没有搜索到内容");
			}

			super.onPostExecute(result);
		}

		@Override
		protected List<DailyPlanAdapter.DailyPlanItemInfo> doInBackground(Boolean... params) {
			// Dailies are added first and plans after them, so the adapter gets them in that
			// order.
			List<DailyPlanAdapter.DailyPlanItemInfo> dailyPlanList = new ArrayList<DailyPlanAdapter.DailyPlanItemInfo>();

			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// Runs the search only if the connection is both connected and authenticated after
			// xmppPreExecute. Otherwise the empty list is returned.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				getDailyType();

				IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
				// The local daily and plan tables are emptied before every search.
				dailyProvider.deleteAllDailies();

				CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
				planProvider.deleteAllPlans();

				// The calendar argument is null, and neither loader reads it.
				loadDailyFromRemote(connection, null, dailyPlanList);
				loadPlanFromRemote(connection, null, dailyPlanList);
			}
			return dailyPlanList;
		}

		/**
		 * Sends a daily search (issearch 1, keyword, userId) and waits up to the reply timeout.
		 * The collector is stored in the task field so that onCancelled can reach it. A null or
		 * ERROR reply adds nothing.
		 */
		private void loadDailyFromRemote(XMPPConnection connection, Calendar calendar, List<DailyPlanAdapter.DailyPlanItemInfo> dailyList) {
			IQ response = null;
			DailyPacket packet = new DailyPacket();
			packet.setUserId(queryParams.userId);
			packet.issearch = 1;
			packet.keyword = queryParams.keyword;

			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				// nextResult returns null on timeout, which leaves response null and skips the
				// parsing below.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled whether the reply arrived, timed out or threw.
				if (collector != null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				StringBuffer attIdsSb = new StringBuffer();

				List<DailyInfo> list = ((DailyPacket) response).getDailies();
				UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
				for (DailyInfo info : list) {
					DailyPlanAdapter.DailyPlanItemInfo itemInfo = new DailyPlanAdapter.DailyPlanItemInfo();
					// Every attids value is followed by a comma. For example, "3,4" and then "7"
					// build "3,4,7,", and loadAtts trims this to "3,4,7".
					attIdsSb.append(info.attids).append(",");
					itemInfo.daily_comment_count = "" + info.getComments().size();
					itemInfo.daily_content = info.getContent();
					int id = info.getCommentUserId();
					UserInfoImpl userInfoImpl = userImpl.getUserById(id);
					if (userInfoImpl != null) {
						itemInfo.daily_comment_userame = userInfoImpl.getUserName();
					}
					// Types -1, 0 and -2 get fixed labels. Type 0 shows commentusername, and -2
					// joins the commenter name, create time and a read label with tabs. Any other
					// type is looked up in dailyTypeMap and gives null if that id is missing.
					if (info.getType() == -1) {
						itemInfo.daily_type = "打赏记录";
					} else if (info.getType() == 0) {
						itemInfo.daily_type = "批示人:" + info.commentusername;
					} else if (info.getType() == -2) {
						// Uses daily_comment_userame set above, so the user lookup must come
						// first.
						itemInfo.daily_type = itemInfo.daily_comment_userame + " \t" + info.getCreateTime() + " \t" + "已阅";
					} else {
						itemInfo.daily_type = dailyTypeMap.get(info.getType());
					}
					itemInfo.daily_id = info.getDailyId();
					itemInfo.daily_userid = info.getUserId();
					itemInfo.daily_data_remote = info;
					// Type 0 marks a daily entry; the click handler and the adapter use it to tell
					// dailies from plans.
					itemInfo.dailyPlanType = 0;
					itemInfo.createTime = info.getCreateTime();

					itemInfo.attids = info.attids;
					itemInfo.type = info.getType();

					dailyList.add(itemInfo);
				}

				// Runs even when no dailies came back; an empty buffer turns into a null id
				// string.
				loadAtts(attIdsSb, dailyList);
			}
		}

		/**
		 * Uses the same request pattern as loadDailyFromRemote. Plans are marked type 1 and get no
		 * attachment loading.
		 */
		private void loadPlanFromRemote(XMPPConnection connection, Calendar calendar, List<DailyPlanAdapter.DailyPlanItemInfo> planList) {
			IQ response = null;
			CalendarPlanPacket packet = new CalendarPlanPacket();
			packet.setUserId(queryParams.userId);
			packet.issearch = 1;
			packet.keyword = queryParams.keyword;

			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				List<CalendarPlanInfo> list = ((CalendarPlanPacket) response).getPlans();
				for (CalendarPlanInfo info : list) {
					DailyPlanAdapter.DailyPlanItemInfo itemInfo = new DailyPlanAdapter.DailyPlanItemInfo();
					itemInfo.endtime = info.getEndTime();
					itemInfo.starttime = info.getStartTime();
					itemInfo.isallday = info.getIsAllDay();
					itemInfo.subject = info.getSubject();
					itemInfo.planid = info.getPlanId();
					itemInfo.info_remote = info;
					itemInfo.dailyPlanType = 1;

					itemInfo.location = info.getLocation();
					itemInfo.note = info.getDescription();
					itemInfo.planUserId = info.getUserId();

					// This local plan object carries only the location.
					CalendarPlanInfoImpl info2 = new CalendarPlanInfoImpl();
					info2.setLocation(info.getLocation());
					itemInfo.info_local = info2;
					
					itemInfo.description = info.getDescription();

					planList.add(itemInfo);
				}
			}
		}

		private void loadAtts(StringBuffer attIdsSb, List<DailyPlanAdapter.DailyPlanItemInfo> dailyList) {
			// load atts remote
			String attIds = null;
			// Drops the trailing comma. An empty buffer leaves attIds null.
			if (attIdsSb.length() > 0)
				attIds = attIdsSb.substring(0, attIdsSb.length() - 1);

			PacketCollector collector = null;
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
			}

			// load atts local
			if (dailyList != null) {
				// Each item's attachments are replaced by the local lookup for that item's own
				// attids.
				for (DailyPlanAdapter.DailyPlanItemInfo info : dailyList) {
					List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.attids);
					info.attachments = fatts;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is wrapped in a try, and any failure is printed rather than thrown.
		if (mRefreshDailyReceiver != null) {
			try {
				context.unregisterReceiver(mRefreshDailyReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dilyPlanTask != null) {
			// Once cancelled, the AsyncTask runs onCancelled instead of onPostExecute, so the
			// adapter and views are not touched after the view is gone.
			dilyPlanTask.cancel(true);
		}
		super.onDestroyView();
	}

	public QueryParams getQueryParams() {
		return queryParams;
	}

	/**
	 * The next executeQuery searches with the new keyword and user. The adapter mode chosen in
	 * onCreate stays as it was.
	 */
	public void setQueryParams(QueryParams queryParams) {
		this.queryParams = queryParams;
	}

	public void executeQuery() {
		// Each call starts a new task. An earlier task is cancelled, and dilyPlanTask refers
		// only to the latest.
		if (dilyPlanTask != null) {
			dilyPlanTask.cancel(true);
		}
		dilyPlanTask = new LoadDailyPlanTask();
		// On the serial executor, a new task waits until the current one finishes, so two searches
		// never run at the same time.
		dilyPlanTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Serializable so it can travel in the fragment's argument Bundle.
	 */
	public static class QueryParams implements Serializable {
		private static final long serialVersionUID = 1L;
		public String keyword;
		public Calendar addDates;
		public Calendar addDatee;
		public int userId;
	}
}

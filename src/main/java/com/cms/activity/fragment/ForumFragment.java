/*
 * Shows forum groups and their sections as one flat, pull-down-to-refresh list, and runs keyword
 * searches over locally stored sections. Loading is a two-step chain: LoadForumGroupTask sends a
 * group query over the XMPP connection when it is authenticated and connected, then reads all
 * groups from the local database; its onPostExecute stores them in groupList and starts
 * LoadForumSectionTask. That task does the same for sections and merges both into a
 * group-then-sections list for ForumAdapter. Local group and section tables are wiped on create
 * and on every pull-down before reloading, while search results go to the hosting activity through
 * OnForumSearchFinishListener.
 */
package com.cms.activity.fragment;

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

import com.cms.activity.ForumSectionSubjectActivity;
import com.cms.activity.R;
import com.cms.adapter.ForumAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IForumGroupProvider;
import com.cms.db.IForumSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumGroupImpl;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumGroupPacket;
import com.cms.xmpp.packet.ForumSectionPacket;
import com.cms.xmpp.packet.model.ForumGroupsInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Holds the attaching activity; it is used to format the refresh label, to build the section
	 * intent and to run the transition animation.
	 */
	private Context context;
	private ProgressBar loading_progressbar;
	private PullToRefreshListView forumList;
	private View view;
	/**
	 * page and pageSize are passed unchanged to getAllForumSections and are not reassigned
	 * anywhere in this class.
	 */
	private int pageSize = 0;// 每页加载记录数
	private int page = 0;// 从0开始
	private LoadForumGroupTask loadForumGroupTask;
	private LoadForumSectionTask loadForumSectionTask;

	/**
	 * Any broadcast with this action makes the list enter its refreshing state through
	 * refreshListReceive.
	 */
	public static String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";
	private ForumAdapter forumAdapter;
	private ArrayList<ForumGroupImpl> groupList;
	private OnForumSearchFinishListener onSearchListener;
	/**
	 * Sections bucketed by group id; handleAdapterData rebuilds it on every non-search pass.
	 */
	private SparseArray<List<ForumSectionImpl>> sectionMap;
	private ArrayList<Object> forumData;

	@Override
	public void onAttach(Activity activity)
	{
		context = activity;
		// The cast throws ClassCastException if the host activity does not implement
		// OnForumSearchFinishListener, so every host must implement it.
		onSearchListener = (OnForumSearchFinishListener)activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Empties both local forum tables before the first load, so the first getMaxTime calls
		// read from empty tables.
		clear();
		// Forum-related notifications are routed to handleNotification, which may trigger a
		// reload.
		this.setResponseNotification(new NewNotificationListener()
		{
			@Override
			public void onNewNotification(NotificationInfoImpl info)
			{
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.forum, container, false);
		forumList = (PullToRefreshListView)view.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		getActivity().registerReceiver(refreshListReceive, new IntentFilter(ACTION_REFRESHLIST));
		initEvent();
		return view;
	}

	/**
	 * 收集广播
	 */
	public BroadcastReceiver refreshListReceive = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			forumList.setRefreshing();
		}
	};
	
	private void clear(){
		IForumGroupProvider forumGroupProvider = DBHelper.getInstance().getProvider(IForumGroupProvider.class);
		forumGroupProvider.deleteAll();
		
		IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
		sectionProvider.deleteAll();
	}

	private void initEvent()
	{
		forumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Builds the "last updated" text from the current time, showing date and time in
				// abbreviated form.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Local tables are cleared first, so this reload starts from empty tables just as
				// the first load does.
				clear();
				loadForumGroupTask = new LoadForumGroupTask();
				loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			// Left empty because the list mode is PULL_FROM_START, so pull-up is never offered.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		forumList.setOnItemClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The first load is posted 500 ms after the view is created instead of running
		// immediately.
		forumList.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				initData();
			}
		}, 500);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		loadForumGroupTask = new LoadForumGroupTask();
		loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 收到分组、版块、主题相关通知时重新加载数据
	 * 
	 * @param info
	 */
	private void handleNotification(NotificationInfoImpl info)
	{
		// The operation is matched case-insensitively against ten group, forum, thread and post
		// operations; any other value is ignored.
		String operation = info.getJsonMessage().getOperate();
		if ("AddGroup".equalsIgnoreCase(operation) || "EditGroup".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation) || "AddForum".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation) || "EditForum".equalsIgnoreCase(operation)
				|| "AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation)
				|| "Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation))
		{
			// Unlike a pull-down, this reload does not clear the local tables first.
			initData();
		}
	}

	@Override
	public void onDestroy()
	{
		// Only the group task is cancelled here; the section task is cancelled in onDestroyView.
		if (loadForumGroupTask != null)
		{
			loadForumGroupTask.cancel(true);
			// Calling onCancelled directly releases the group task's packet collector immediately,
			// rather than waiting for the framework callback.
			loadForumGroupTask.onCancelled();
		}
		super.onDestroy();
	}
	
	/**
	 * 查询
	 * 
	 * @param key
	 */
	public void queryForumSectionTask(String key) 
	{
		// The result is delivered on the main thread to onSearchListener, not to this fragment's
		// own list.
		QueryLocalForumSectionTask queryForumSectionTask = new QueryLocalForumSectionTask(key);
		queryForumSectionTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	
	/**
	 * Synchronized because the section-load and search tasks both call it from background threads
	 * and share sectionMap. In search mode it only copies the list. Otherwise it buckets sections
	 * by group id and emits each group followed by its sections, in groupList order. For example,
	 * groups A(1) and B(2) with sections s1(1), s2(2), s3(1) give [A, s1, s3, B, s2]. A section
	 * whose group id matches no group is dropped, and a group with no sections appears alone.
	 */
	private synchronized List<Object> handleAdapterData(List<ForumSectionImpl> list,boolean isSearch) 
	{
		ArrayList<Object> returnList = new ArrayList<Object>();
		if(isSearch)
		{
			for(ForumSectionImpl item : list)returnList.add(item);
		}
		else
		{
			if(sectionMap == null)
				sectionMap = new SparseArray<List<ForumSectionImpl>>();
			// Clearing drops buckets from the previous load so old sections cannot reappear under
			// a group.
			sectionMap.clear();
			
			//分组版块数据
			for(ForumSectionImpl forumSectionTemp : list)
			{
				List<ForumSectionImpl> tempList = sectionMap.get(forumSectionTemp.getGroupId());
				if(tempList != null)
				{
					tempList.add(forumSectionTemp);
				}
				else
				{
					tempList = new ArrayList<ForumSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(), tempList);
				}
			}
			
			//重新组装数据
			for(ForumGroupImpl forumGroupTemp : groupList)
			{
				List<ForumSectionImpl> tempList = sectionMap.get(forumGroupTemp.getGroupId());
				returnList.add(forumGroupTemp);
				if(tempList != null)
				{
					for(ForumSectionImpl sectionTemp : tempList)
					{
						returnList.add(sectionTemp);
					}
				}
			}
		}
		return returnList;
	}

	/**
	 * Remote load all forum sections
	 */
	class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>>
	{
		/**
		 * Created per request; it is cancelled in the finally block after the reply or timeout.
		 */
		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<Object> result)
		{
			// Ends the pull-down animation and hides the spinner. The first result creates and
			// attaches the adapter; later results replace its list.
			forumList.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if(forumAdapter == null)
			{
				forumAdapter = new ForumAdapter(getActivity(), result);
				forumList.setAdapter(forumAdapter);
				forumList.setVisibility(View.VISIBLE);
			}
			else
			{
				forumAdapter.setList(result);
				forumAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			// The section max time selects which remote query form is sent: minTime when empty,
			// maxTime otherwise.
			String maxUpdateTime = sectionProvider.getMaxTime();

			loadRemoteForumSections(maxUpdateTime, null);

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			// The local read uses a minUpdateTime one day after now, with no group filter (-1) and
			// no max time.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			String minUpdateTime = format.format(cal.getTime());
			List<ForumSectionImpl> list = getLocalForumSectionImpls(-1, null, minUpdateTime);
			return handleAdapterData(list, false);
		}

		/**
		 * Loads sections from the database and replaces each raw "yyyy-MM-dd HH:mm:ss" update time
		 * with the display text from Util.showTime. A null or unparseable time becomes an empty
		 * string, so the adapter never sees the raw value.
		 */
		private List<ForumSectionImpl> getLocalForumSectionImpls(int groupId, String maxUpdateTime, String minUpdateTime)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			List<ForumSectionImpl> list = sectionProvider.getAllForumSections(groupId, maxUpdateTime, minUpdateTime, page, pageSize);

			if (list != null && list.size() > 0)
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				for (ForumSectionImpl si : list)
				{
					if (si.getUpdateTime() != null)
					{
						try
						{
							java.util.Date date = format.parse(si.getUpdateTime());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);

							si.setUpdateTime(Util.showTime(calendar, ""));
						}
						catch (ParseException e)
						{
							e.printStackTrace();
							si.setUpdateTime("");
						}
					}
					else
					{
						si.setUpdateTime("");
					}
				}
			}
			return list;
		}

		private void loadRemoteForumSections(String maxUpdateTime, String minUpdateTime)
		{
			XmppManager xm = XmppManager.getInstance();
			// The manager is prepared before its authenticated and connected state is checked; if
			// either is false, no packet is sent.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				// 区别minTime和maxTime
				ForumSectionPacket sectionPacket = new ForumSectionPacket();
				ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
				// With no local max time, the query carries a minTime one year after now;
				// otherwise it carries the stored max time.
				if (Util.isNullOrEmpty(maxUpdateTime))
				{
					
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					sectionsInfo.setMinTime(format.format(tempCal.getTime()));
				}
				else
				{
					sectionsInfo.setMaxTime(maxUpdateTime);
				}
				sectionPacket.addItem(sectionsInfo);
				// The collector is registered before sending, so a reply matching this packet id
				// cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(sectionPacket.getPacketID()));
				IQ response = null;
				try
				{
					// send and wait
					conn.sendPacket(sectionPacket);
					// Smack's nextResult returns null on timeout, so a timeout or a send exception
					// leaves response null.
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Cancelling in finally removes the collector from the connection even if
					// sending throws.
					if (collector != null)
						collector.cancel();
				}
				if (response != null)
				{
					if (response.getType() != IQ.IqType.ERROR)
					{
					}
				}
			}
		}
	}

	/**
	 * Remote load all forum groups
	 * 
	 */
	class LoadForumGroupTask extends AsyncTask<String, Void, List<ForumGroupImpl>>
	{
		private PacketCollector collector;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ForumGroupImpl> result)
		{
			// The cast requires DbResult.getList to return an ArrayList, otherwise a
			// ClassCastException is thrown here.
			groupList = (ArrayList<ForumGroupImpl>)result;
			loadForumSectionTask = new LoadForumSectionTask();
			// Sections load only after groupList is set, because handleAdapterData iterates
			// groupList to order the rows.
			loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			// Releases a collector still waiting for a reply when the task is cancelled.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected List<ForumGroupImpl> doInBackground(String... params)
		{
			IForumGroupProvider forumGroupProvider = DBHelper.getInstance().getProvider(IForumGroupProvider.class);
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				// 区别minTime和maxTime
				ForumGroupPacket groupPacket = new ForumGroupPacket();
				ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
				// Same query rule as sections: an empty group max time sends minTime one year
				// after now, otherwise maxTime.
				if (Util.isNullOrEmpty(maxUpdateTime))
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.YEAR, 1);
					maxUpdateTime = format.format(tempCal.getTime());
					groupsInfo.setMinTime(maxUpdateTime);
				}
				else
				{
					groupsInfo.setMaxTime(maxUpdateTime);
				}
				groupPacket.addItem(groupsInfo);
				collector = conn.createPacketCollector(new PacketIDFilter(groupPacket.getPacketID()));
				IQ response = null;
				try
				{
					// send and wait
					conn.sendPacket(groupPacket);
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
				if (response != null)
				{
					if (response.getType() != IQ.IqType.ERROR)
					{
					}
				}
			}
			// Groups always come from the local database, whatever the outcome of the network
			// step, so an offline device still gets stored groups.
			DbResult<ForumGroupImpl> dres = forumGroupProvider.getAllGroups();
			List<ForumGroupImpl> r = dres.getList();
			return r;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Both load tasks are stopped with the view, and the receiver is unregistered to match its
		// registration in onCreateView.
		if (loadForumGroupTask != null)
			loadForumGroupTask.cancel(true);
		if (loadForumSectionTask != null)
			loadForumSectionTask.cancel(true);
		getActivity().unregisterReceiver(refreshListReceive);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Offset by one to skip the header row the pull-to-refresh list places before the adapter
		// items. Clicks on group rows do nothing.
		Object object = forumAdapter.getItem(position - 1);
		if (object instanceof ForumSectionImpl)
		{
			Intent intent = new Intent();
			intent.setClass(context, ForumSectionSubjectActivity.class);
			// The section object is passed whole as an extra, so ForumSectionImpl must be a type
			// putExtra accepts.
			intent.putExtra("sectionImpl", (ForumSectionImpl)object);
			startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	}
	
	/**
	 * Searches local sections by keyword across all groups (-1), fills in moderator display names,
	 * and returns the flat list unchanged in order.
	 */
	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>>
	{
		private String keyword;
		
		public QueryLocalForumSectionTask(String keyword)
		{
			this.keyword = keyword;
		}
		
		@Override
		protected void onPostExecute(List<Object> result)
		{
			onSearchListener.onSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			List<ForumSectionImpl> list = sectionProvider.queryAllForumSections(-1, keyword);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if(list != null && list.size() > 0)
			{
				for(ForumSectionImpl si : list)
				{
					// Moderator user names are joined with commas and the trailing comma is
					// trimmed, so users "a" and "b" give "a,b", and no users give an empty string.
					List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());
					StringBuffer sb=new StringBuffer();
					for(UserInfoImpl u : users)
					{
						sb.append(u.getUserName()).append(",");
					}
					if(sb.length()>0)
					{
						sb.setLength(sb.length() - 1); // 去掉最后一个逗号
					}
					si.setForumModeratorNames(sb.toString());
				}
			}
			return handleAdapterData(list, true);
		}
	}
	
	/**
	 * Implemented by the host activity to receive search results on the main thread.
	 */
	public interface OnForumSearchFinishListener
	{
		public void onSearchFinish(List<Object> list);
	}

}

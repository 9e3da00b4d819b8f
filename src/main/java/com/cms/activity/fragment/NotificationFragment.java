/*
 * Shows a paged, pull-to-refresh list of notifications read from the local database, filtered by
 * an optional time range and keyword. A fresh load (query, or pull-down) first sends a
 * NotificationPacket over XMPP and waits for the reply, then reads page 1 from the database and
 * replaces the list. A pull-up reads only the next database page and appends it. The background
 * task takes the time bounds at construction but reads the fragment's page and pullType fields
 * while it runs, so these are only changed when a new task is about to start. Tapping an item
 * routes it by module id, and returning from a tapped item triggers a refresh.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.MyTicketListActivity;
import com.cms.activity.R;
import com.cms.activity.utils.jumptask.JumpLivingTask;
import com.cms.adapter.NotificationPromptAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 通知界面Fragement
 */
public class NotificationFragment extends Fragment
{

	private PullToRefreshListView prompt_plv;
	private ProgressBar loading_progressbar;
	private NotificationPromptAdapter promptAdapter;

	private Context context;

	/**
	 * 1-based page number: reset to 1 for each fresh load and incremented on each pull-up.
	 */
	private int page = 1;

	private int pageSize = 15;

	/**
	 * "down" makes the result replace the list after a server sync; "up" appends the result
	 * without syncing.
	 */
	private String pullType = "down";

	/**
	 * Stops overlapping pull loads; cleared only in onPostExecute.
	 */
	private boolean isLoading = false;

	private LoadPromptTask loadPromptTask;

	/**
	 * A null value for beginTime or endTime leaves that side of the range open, as set by query
	 * type 0.
	 */
	private String beginTime;

	private String endTime;

	private String keyword;

	/**
	 * Set when a tapped item is marked read, so that onResume reloads the list and shows the
	 * change.
	 */
	private boolean isClickedItem;

	/**
	 * Once a post-click refresh has happened, onDestroy broadcasts ACTION_REFRESH_NOTIFICATION so
	 * other screens can update.
	 */
	private boolean isRefreshing;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// context is already set here because onAttach runs before onCreate.
		promptAdapter = new NotificationPromptAdapter(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{

		/**
		 * 点击条目后返回界面时刷新
		 */
		if (isClickedItem)
		{
			isClickedItem = false;
			isRefreshing = true;
			// Triggers the pull-down listener, which reloads page 1.
			prompt_plv.setRefreshing();

		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_notification_prompt, container, false);
		prompt_plv = (PullToRefreshListView) view.findViewById(R.id.prompt_plv);
		// Pulling stays off until the first load finishes; onPostExecute switches the mode to
		// BOTH.
		prompt_plv.setMode(Mode.DISABLED);
		prompt_plv.setAdapter(promptAdapter);

		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

		prompt_plv.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!isLoading)
				{
					isLoading = true;
					pullType = "down";
					page = 1;
					loadPromptTask = new LoadPromptTask(beginTime, endTime, keyword);
					loadPromptTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 更新上次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (!isLoading)
				{
					isLoading = true;
					pullType = "up";
					page++;
					loadPromptTask = new LoadPromptTask(beginTime, endTime, keyword);
					loadPromptTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});

		prompt_plv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();

				// Offset by one, so list position 1 maps to adapter item 0.
				NotificationInfoImpl item = promptAdapter.getItem(position - 1);

				int moduleId = item.getModuleId();
				Class<?> cls = null;
				// Module 6 opens the ticket list without marking the item read or setting
				// isClickedItem, so the list is not reloaded on return.
				if (moduleId == 6)
				{
					cls = MyTicketListActivity.class;
					if (cls != null)
					{
						intent.setClass(context, cls);
						startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
				else
				{
					isClickedItem = true;
					// Marks the item read in the database off the main thread.
					new UpdateNoticeTask(item).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					// Modules 16, 17 and 18 also start a JumpLivingTask with the item's data id,
					// narrowed to int.
					if(moduleId == 16||moduleId == 18||moduleId == 17){
						JumpLivingTask jtask = new JumpLivingTask(context,moduleId,(int)item.getDataId());
						jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}

			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The first load covers all time with no keyword.
		query(0, null);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * 
	 * @param type 0 表示全部，1 表示今天，2 表示本周，3 表示本月
	 * @param keyword 关键字搜索
	 */
	public void query(int type, String keyword)
	{
		if (type == 0)// 全部
		{
			beginTime = null;
			endTime = null;

		}
		else if (type == 1)// 今日
		{
			Calendar c = Calendar.getInstance();
			String currDay = Util.formatDate2(c, null);
			beginTime = currDay + " 00:00:00";
			endTime = currDay + " 23:59:59";
		}
		else if (type == 2)// 本周
		{
			String[] times = Util.getCurrentWeekStartEndDay();
			beginTime = times[0] + " 00:00:00";
			endTime = times[1] + " 23:59:59";

		}
		else if (type == 3)// 本月
		{
			beginTime = Util.getCurrentMonthStartTime() + " 00:00:00";
			endTime = Util.getCurrentMonthEndTime() + " 23:59:59";
		}
		this.keyword = keyword;
		if (loadPromptTask != null)
			loadPromptTask.cancel(true);
		isLoading = true;
		pullType = "down";
		page = 1;
		loadPromptTask = new LoadPromptTask(beginTime, endTime, keyword);
		loadPromptTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy()
	{
		// Only broadcasts when a post-click refresh happened during this fragment's lifetime.
		if (isRefreshing)
		{
			Intent intent = new Intent("ACTION_REFRESH_NOTIFICATION");
			context.sendBroadcast(intent);
		}

		if (loadPromptTask != null)
		{
			loadPromptTask.cancel(true);
			loadPromptTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Fetches one page of notifications; page and pullType are read from the fragment when
	 * doInBackground runs.
	 */
	class LoadPromptTask extends AsyncTask<String, Void, List<NotificationInfoImpl>>
	{

		private PacketCollector collector;

		private String beginTime;

		private String endTime;

		private String keyword;

		private LoadPromptTask(String beginTime, String endTime, String keyword)
		{
			this.beginTime = beginTime;
			this.endTime = endTime;
			this.keyword = keyword;

		}

		@Override
		protected void onPostExecute(List<NotificationInfoImpl> result)
		{
			// An empty pull-up leaves the list untouched and shows a toast; a pull-down clears the
			// list before adding, so an empty result empties it.
			loading_progressbar.setVisibility(View.GONE);
			isLoading = false;
			prompt_plv.onRefreshComplete();
			prompt_plv.setMode(Mode.BOTH);
			if (pullType.equals("up"))
			{
				if (result == null || result.size() <= 0)
				{
					Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
			{
				promptAdapter.clear();
			}
			if (result != null)
				promptAdapter.addAll(result);
			promptAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{

			if (collector != null)
				collector.cancel();

			super.onCancelled();
		}

		@Override
		protected List<NotificationInfoImpl> doInBackground(String... params)
		{

			// Only fresh loads sync with the server. The database read below runs even when the
			// connection is down or the sync fails.
			if (pullType.equals("down"))
			{

				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isConnected() && xm.isAuthenticated())
				{
					XMPPConnection connection = xm.getConnection();
					loadNotificationPrompt(connection);
				}

			}

			INotificationProvider dbProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);

			List<NotificationInfoImpl> result = dbProvider.getNotifications(page, pageSize, beginTime, endTime,
					keyword);

			return result;
		}

		/**
		 * Sends one request and blocks until a reply with the same packet ID arrives or the reply
		 * timeout passes. Exceptions are printed and swallowed, so the caller continues to the
		 * database read either way.
		 */
		private void loadNotificationPrompt(XMPPConnection connection)
		{
			NotificationPacket packet = new NotificationPacket();
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try
			{
				connection.sendPacket(packet);
				// The reply is not read; this call only delays the database read until the server
				// has answered.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Removes the collector from the connection on every path, including timeout and
				// error.
				if (collector != null)
					collector.cancel();
			}

		}

	}
	/**
	 * Marks a notification, identified by its module id and data id, as read in the database on a
	 * background thread.
	 */
	class UpdateNoticeTask extends AsyncTask<Void, Void, Void>{
		private NotificationInfoImpl info;
		public UpdateNoticeTask(NotificationInfoImpl item){
			this.info = item;
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			INotificationProvider dbProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
			dbProvider.updateNotification(info.getModuleId(), info.getDataId(), 1, 0);
			return null;
		}
		
	}

}

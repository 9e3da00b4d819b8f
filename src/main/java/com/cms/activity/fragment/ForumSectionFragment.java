/*
 * Shows one group's forum sections in a pull-to-refresh list, always read from the local database,
 * with newer or older sections first requested from the server over XMPP. The host calls
 * loadForumSectionTask(groupId) first; it stores the group and starts a "down" load that replaces
 * the list. Pulling down repeats that load, and pulling up appends older sections, asking the
 * server only when fewer than a page of older rows are stored locally. A keyword search cancels
 * the current load, runs a local query on a serial executor and turns pulling off. The tasks share
 * the adapter, groupId and pullType.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.ForumSectionSubjectActivity;
import com.cms.activity.R;
import com.cms.adapter.ForumSectionAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IForumSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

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

public class ForumSectionFragment extends Fragment
{
	private ForumSectionAdapter sectionAdapter;
	private PullToRefreshListView forum_section_plv;
	private ProgressBar loading_progressbar;
	/**
	 * "down" replaces the adapter contents with the newest page and "up" appends an older page. It
	 * is set before each load starts, and each load keeps the value it was created with.
	 */
	private String pullType = "down";
	private FragmentActivity context;
	/**
	 * Each local query asks for page 1 of 10 rows. Paging goes by an update-time cursor, not by
	 * page number, so page stays fixed.
	 */
	private final int pageSize = 10;
	private final int page = 1;
	private final List<ForumSectionImpl> cacheSectionImpl = new ArrayList<ForumSectionImpl>();
	/**
	 * The most recently started load, kept so a keyword search can cancel it.
	 */
	private LoadForumSectionTask loadForumSectionTask;
	/**
	 * Set only by loadForumSectionTask; until then it is 0, the int default.
	 */
	private int groupId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// context is set in onAttach, which the fragment lifecycle runs before onCreate, so the
		// adapter receives the host activity.
		sectionAdapter = new ForumSectionAdapter(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_forum_section, container, false);
		forum_section_plv = (PullToRefreshListView) view.findViewById(R.id.forum_section_plv);
		forum_section_plv.setAdapter(sectionAdapter);
		// Pulling stays off until the first load finishes and picks a mode from the item count.
		forum_section_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		initEvent();
		return view;
	}

	private void initEvent()
	{
		forum_section_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Shows the current date and time, abbreviated, as the "last updated" text in the
				// pull header.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pullType = "down";
				loadForumSectionTask = new LoadForumSectionTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				pullType = "up";
				loadForumSectionTask = new LoadForumSectionTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
			}

		});

		forum_section_plv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The clicked position also counts one leading row before the adapter items, so
				// one is subtracted to index the adapter.
				ForumSectionImpl sectionImpl = sectionAdapter.getItem(position - 1);

				Intent intent = new Intent();
				intent.setClass(context, ForumSectionSubjectActivity.class);
				intent.putExtra("sectionImpl", sectionImpl);
				startActivity(intent);
				context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

			}

		});
	}

	/**
	 * Must run after onCreateView, because it shows the progress bar that view creation looks up.
	 */
	public void loadForumSectionTask(int groupId)
	{
		this.groupId = groupId;
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		loadForumSectionTask = new LoadForumSectionTask();
		loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
	}

	public void queryForumSectionTask(String keyword)
	{
		loading_progressbar.setVisibility(View.VISIBLE);
		// An empty or null keyword ends the search and reloads the newest page as a normal "down"
		// load.
		if (Util.isNullOrEmpty(keyword))
		{
			pullType = "down";
			loadForumSectionTask = new LoadForumSectionTask();
			loadForumSectionTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
		} else
		{
			// Cancelling with interrupt stops a load that is still running from delivering its
			// result, because AsyncTask skips onPostExecute for cancelled tasks. Its result would
			// otherwise overwrite the search results.
			if (loadForumSectionTask != null)
				loadForumSectionTask.cancel(true);
			// The serial executor runs searches one at a time in order, so the result of the
			// latest keyword is applied last.
			new QueryLocalForumSectionTask(keyword).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[0]);
		}
	}

	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<ForumSectionImpl>>
	{
		private final String keyword;

		public QueryLocalForumSectionTask(String keyword)
		{
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<ForumSectionImpl> result)
		{
			loading_progressbar.setVisibility(View.GONE);
			sectionAdapter.clear();
			if (result != null && result.size() > 0)
			{
				sectionAdapter.setList(result);
			}
			sectionAdapter.notifyDataSetChanged();
			// Pulling is turned off so refresh or paging cannot mix unfiltered sections into the
			// search results.
			forum_section_plv.setMode(PullToRefreshBase.Mode.DISABLED);
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSectionImpl> doInBackground(String... params)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			List<ForumSectionImpl> list = sectionProvider.queryAllForumSections(groupId, keyword);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if (list != null && list.size() > 0)
			{
				for (ForumSectionImpl si : list)
				{
					// Moderator names are joined with commas and the trailing comma is dropped.
					// Users "A" and "B" give "A,B," and then "A,B", and no users give "".
					List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());
					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : users)
					{
						sb.append(u.getUserName()).append(",");
					}
					if (sb.length() > 0)
						sb.setLength(sb.length() - 1);
					si.setForumModeratorNames(sb.toString());
				}
			}
			return list;
		}
	}

	class LoadForumSectionTask extends AsyncTask<String, Void, List<ForumSectionImpl>>
	{
		private PacketCollector collector;
		/**
		 * Copied from the fragment when the task is built on the UI thread, so a later pull cannot
		 * change how this task loads or merges.
		 */
		private final String pullType = ForumSectionFragment.this.pullType;

		@Override
		protected void onPostExecute(List<ForumSectionImpl> result)
		{
			forum_section_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if (pullType.equals("down"))
			{
				sectionAdapter.clear();
				if (result != null && result.size() > 0)
				{
					sectionAdapter.setList(result);
				}
			} else
			{
				if (result != null && result.size() > 0)
				{
					sectionAdapter.addAll(result);
				}
			}

			sectionAdapter.notifyDataSetChanged();
			// With items shown, both directions are allowed. With none there is no last item to
			// page from, so only pull-down stays on.
			if (sectionAdapter.getCount() > 0)
			{
				forum_section_plv.setMode(PullToRefreshBase.Mode.BOTH);
			} else
			{
				forum_section_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSectionImpl> doInBackground(String... params)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			String minUpdateTime = null, maxUpdateTime = null;
			List<ForumSectionImpl> list = null;
			if (pullType.equals("down"))
			{
				// The newest update time stored locally is sent to the server so it can return
				// sections changed after it.
				maxUpdateTime = sectionProvider.getMaxTime();
				loadRemoteForumSections(maxUpdateTime, null);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				// In "down" mode the cursor is one day ahead of now. The same local query that
				// pages older rows then starts from a point later than current timestamps and
				// returns the newest page.
				minUpdateTime = format.format(cal.getTime());
			} else
			{
				// In "up" mode the cursor is the update time of the last item shown, so the local
				// query returns the rows after it in the list order.
				if (sectionAdapter.getList().size() > 0)
				{
					minUpdateTime = sectionAdapter.getList().get(sectionAdapter.getCount() - 1).getUpdateTime();
					list = getLocalForumSectionImpls(groupId, null, minUpdateTime);
				}
				if (list != null && list.size() > 0)
				{
					// Ten or more stored rows fill a page, so the server is not contacted.
					if (list.size() >= 10)
					{
						return getLocalForumSectionImpls(groupId, null, minUpdateTime);
					}
				}
				// Otherwise the server is asked for sections older than the oldest stored update
				// time, and the local query is then run again.
				String tminUpdateTime = sectionProvider.getMinTime();
				loadRemoteForumSections(null, tminUpdateTime);
			}
			return getLocalForumSectionImpls(groupId, null, minUpdateTime);
		}

		private List<ForumSectionImpl> getLocalForumSectionImpls(int groupId, String maxUpdateTime, String minUpdateTime)
		{
			IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
			// A null maxUpdateTime is passed here on every call. Only the minUpdateTime cursor
			// varies.
			List<ForumSectionImpl> list = sectionProvider.getAllForumSections(groupId, maxUpdateTime, minUpdateTime, page, pageSize);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if (list != null && list.size() > 0)
			{
				for (ForumSectionImpl si : list)
				{
					List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());
					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : users)
					{
						sb.append(u.getUserName()).append(",");
					}
					if (sb.length() > 0)
						sb.setLength(sb.length() - 1);
					si.setForumModeratorNames(sb.toString());
				}
			}
			return list;
		}

		private void loadRemoteForumSections(String maxUpdateTime, String minUpdateTime)
		{
			XmppManager xm = XmppManager.getInstance();
			// Runs the manager's preparation step before the connection is checked. If the client
			// is not both authenticated and connected, nothing is sent and only local rows are
			// returned.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				ForumSectionPacket sectionPacket = new ForumSectionPacket();
				ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
				if (pullType.equals("down"))
				{
					// With no local rows there is no newest time, so a "down" request carries the
					// current time as its minimum time instead of a maximum time.
					if (Util.isNullOrEmpty(maxUpdateTime))
					{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						sectionsInfo.setMinTime(format.format(Calendar.getInstance().getTime()));
					} else
					{
						sectionsInfo.setMaxTime(maxUpdateTime);
					}

				} else
				{
					sectionsInfo.setMinTime(minUpdateTime);
				}
				sectionPacket.addItem(sectionsInfo);
				// The collector is created before the packet is sent and filtered on this packet's
				// ID, so a fast reply is still caught and other packets are ignored.
				collector = conn.createPacketCollector(new PacketIDFilter(sectionPacket.getPacketID()));
				IQ response = null;
				try
				{
					conn.sendPacket(sectionPacket);
					// Blocks this background thread for up to Smack's reply timeout. The result is
					// null if no reply arrives in time.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					// Cancelling removes the collector from the connection whether the send
					// succeeded, failed or timed out.
					if (collector != null)
					{
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{

				}
			}

		}

	}
}

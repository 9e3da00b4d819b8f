/*
 * A Fragment that lists paged search results for assemblies and fetches each page over XMPP.
 * doSearch stores the query, resets to page 1 and starts a LoadWorkTask. Pull-to-refresh reloads
 * page 1, while reaching the last item or pressing the adapter's loading button asks for the next
 * page. The listeners start a task only while the shared isLoading flag is false; they set it
 * first, and onPostExecute clears it. The background task builds an AssemblyInfo query, sends it
 * in an AssemblyPacket and waits up to Smack's reply timeout for a reply with the same packet id.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.RequestSearchDialog;
import com.cms.activity.community_versign.adapter.AssemblyStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;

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

/** 小区搜索结果界面 **/
public class AssemblySearchResultFragment extends Fragment {
	private FragmentActivity context;
	private PullToRefreshListView mListView;
	private TextView noResult_tv;
	/**
	 * Set by doSearch before any task it starts. Pull-to-refresh stays disabled until then,
	 * because doInBackground reads this without a null check.
	 */
	private RequestSearchDialog.QueryParams queryParams;
	private int iUserId;

	private final int pageSize = 10;
	/**
	 * Page numbers start at 1: doSearch and refresh set it to 1, and each next-page request adds 1
	 * before the task reads it, giving 1, 2, 3 and so on.
	 */
	private int page = 0;
	private ProgressBar loading_progressbar;
	private AssemblyStateAdapter stateAdapter;

	private String loading_text;
	/**
	 * Stops the listeners from requesting while a task runs. Only onPostExecute clears it; a
	 * cancelled task goes through onCancelled instead and leaves it set.
	 */
	private boolean isLoading;
	private LoadWorkTask mLoadWorkTask;

	/**
	 * The pattern that getDate expects for incoming datetime strings, with seconds precision.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private String pullType = "down";

	@Override
	public void onDestroy() {
		// Cancels a running load when the fragment is destroyed, after which onCancelled releases
		// any open collector.
		if (mLoadWorkTask != null)
			mLoadWorkTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserId = XmppManager.getInstance().getUserId();
		stateAdapter = new AssemblyStateAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_ask_search_result, null);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
		// Pull-to-refresh stays off until doSearch supplies query parameters, and clearData turns
		// it off again.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(stateAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_text = getResources().getString(R.string.str_loading);

		initEvents();
		return view;
	}

	private void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLoading == false) {
					isLoading = true;
					// Refresh restarts at page 1 with pullType "down".
					page = 1;
					pullType = "down";
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.execute();
				}
			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	private void setListOnLastItemVisibleListener() {
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isLoading == false) {
					// Increments page before starting, so the task fetches the page after the last
					// one requested.
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.execute();
				}
			}
		});
	}

	private void setProgressBarClickListener() {
		// Takes the same next-page step as the last-item listener, triggered from the adapter's
		// loading button.
		stateAdapter.setLoadingBtnClickListener(new AssemblyStateAdapter.OnLoadingBtnClickListener() {

			@Override
			public void onLoadingBtnClick() {
				if (isLoading == false) {
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.execute();
				}
			}
		});
	}

	/**
	 * Resets the adapter and paging for a new query and starts page 1 at once. Unlike the
	 * listeners, it neither checks nor sets isLoading.
	 */
	public void doSearch(RequestSearchDialog.QueryParams queryParams) {
		this.queryParams = queryParams;

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loading_progressbar.setVisibility(View.VISIBLE);
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();

		page = 1;
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);

		mLoadWorkTask = new LoadWorkTask();
		mLoadWorkTask.execute();
	}

	private class LoadWorkTask extends AsyncTask<Void, Void, List<ProcedureInfo>> {
		private boolean isMutilSearch;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			// Only a next-page load refreshes the adapter before starting.
			if (pullType.equals("up")) {
				stateAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the collector removes its registration from the connection. The finally
			// block in doInBackground does the same when the task completes normally.
			if (collector != null) {
				collector.cancel();
			}
			mLoadWorkTask = null;
		}

		@Override
		protected void onPostExecute(List<ProcedureInfo> result) {
			super.onPostExecute(result);
			isLoading = false;
		}

		@Override
		protected List<ProcedureInfo> doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);

			List<ProcedureInfo> result = new ArrayList<ProcedureInfo>();
			// No packet is sent unless the session is both connected and authenticated.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				AssemblyInfo tasks = new AssemblyInfo();
				tasks.setUserid(queryParams.mUserId);
				tasks.setIsSearch(1);
				tasks.fast = queryParams.selectedTitleState;
				// A non-empty keyword is treated as a numeric id for a single lookup. If it does
				// not parse, such as "abc", the exception is printed and no id is set. Without it,
				// the other filters build a multi-field search.
				if (!Util.isNullOrEmpty(queryParams.keyword)) {
					isMutilSearch = false;
					try {
						tasks.setId(Long.parseLong(queryParams.keyword));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					isMutilSearch = true;
					if (!Util.isNullOrEmpty(queryParams.keyword2)) {
						tasks.setKeyword(queryParams.keyword2);
					}
					if (queryParams.tagid > 0) {
						tasks.setTagid(queryParams.tagid);
					}
					// A userRoleState of 0 is still sent; only negative values skip this filter.
					if (queryParams.userRoleState >= 0) {
						tasks.setMyRole(queryParams.userRoleState);
					}
					// This local formatter has day precision and shadows the field sdf, so start
					// and end dates are sent as yyyy-MM-dd.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					if (queryParams.addDates != null) {
						tasks.setAddtimes(sdf.format(queryParams.addDates.getTime()));
					}
					if (queryParams.addDatee != null) {
						tasks.setAddtimee(sdf.format(queryParams.addDatee.getTime()));
					}
					// A value of -1 means no id filter.
					if (queryParams.id != -1) {
						tasks.setId(queryParams.id);
					}
				}
				tasks.setPage(page);
				tasks.setSize(pageSize);
				AssemblyPacket packet = new AssemblyPacket();
				packet.addItem(tasks);
				try {
					// The collector is registered before sending, so a fast reply with this packet
					// id cannot be missed.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// nextResult blocks for up to Smack's reply timeout and returns null if
					// nothing arrives.
					IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally
				{
					// The collector is released even if sending throws.
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
			}
			return null;
		}
	}

	public List<ProcedureInfo> getConverAdapterList(AssemblyPacket requestPacket, String keyword) {
		// iUserId is 0 when no user id was available at onCreate, so it is fetched again here.
		if (iUserId == 0) {
			iUserId = XmppManager.getInstance().getUserId();
		}

		List<ProcedureInfo> result = new ArrayList<ProcedureInfo>();

		if (requestPacket.getItemCount() > 0) {
			INotificationProvider notificationProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
			AssemblyInfo requests = (AssemblyInfo) requestPacket.getItems().get(0);
			if ("1".equals(requests.getAssemblysInfo().getIsread())) {
				for (ProcedureInfo procedureInfo : requests.getAssemblysInfo().getProcedureList()) {
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private AssemblyInfoImpl convertToRequestInfo(AssemblyInfo from) {
		AssemblyInfoImpl to = new AssemblyInfoImpl();
		to.setAddTime(from.getAddtime());
		to.setContent(from.getContents());
		to.setFinishDate(from.getFinishdate());
		to.setId(from.getId());
		to.setLastTime(from.getLasttime());
		to.setReplyDate(from.getReplydate());
		to.setState(from.getState());
		to.setTitle(from.getTitle());
		to.setMediaStr(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setState(from.getState());
		to.setAlertflag(from.getAlertflag());
		to.setAlerttext(from.getAlerttext());
		to.setStatetext(from.getStatetext());
		to.setFormatidstr(from.getFormatidstr());
		return to;
	}

	@SuppressWarnings("unused")
	private RequestUserInfoImpl convertToRequestUserInfo(RequestUserInfo from, long requestId) {
		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		RequestUserInfoImpl to = new RequestUserInfoImpl();
		to.setIsMustReply(from.getIsMustReply());
		to.setIsRead(from.getIsRead());
		to.setRequestId(requestId);
		to.setSort(from.getSort());
		to.setUserId(from.getUserId());
		to.setUserStatus(from.getUserStatus());
		to.setClient(from.getClient());
		UserInfoImpl userInfo = userProvider.getUserById(from.getUserId());
		if (userInfo != null) {
			to.setUsername(userInfo.getUserName());
			to.setAvatar(userInfo.getAvatar());
		}
		return to;
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string and formats it with Util.showTime. On a parse failure
	 * the trace is printed and the current time is used, since cal starts as now.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Util.showTime(cal, "");
	}

	/**
	 * Empties the list and disables pull-to-refresh until the next doSearch.
	 */
	public void clearData() {
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (stateAdapter != null) {
			stateAdapter.clear();
			stateAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Shows paged results of an assembly procedure search that is sent over XMPP. Loads start from
 * doSearch, from a pull-down (page 1), or from reaching the last row or tapping the adapter's
 * loading button (next page), and each one runs a LoadWorkTask. The task sends an AssemblyPacket
 * built from the stored query params and waits for the reply with the same packet ID. On the UI
 * thread it then fills in each procedure's handler details from the local user database and hands
 * the list to the adapter. The shared isLoading flag keeps the refresh and paging triggers from
 * starting a second task while one is running.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.RequestSearchDialog;
import com.cms.activity.community_versign.CmtAssemblyDetailActivity;
import com.cms.adapter.AssemblyStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;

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

// 搜索结果
public class AssemblySearchResultFragment extends Fragment {
	/**
	 * Sent as the request's size, so each page asks the server for up to 10 procedures.
	 */
	private final int pageSize = 10;
	private FragmentActivity context;
	private LoadWorkTask mLoadWorkTask;
	private boolean isLoading;
	/**
	 * Starts at 0, but doSearch and pull-down set it to 1 before any request, and paging adds 1
	 * from there.
	 */
	private int page = 0;
	private PullToRefreshListView mListView;
	private ProgressBar loading_progressbar;
	/**
	 * Row object with itemType 1; onPreExecute sets its state to 0 and its text to the loading
	 * string when an "up" load begins.
	 */
	private AssemblyStateAdapter.AskAdapterItemBean loadingItem;;
	/**
	 * Pattern that getDate expects its input string to match.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());;
	private final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Either "down" (first page) or "up" (next page); only "up" makes onPreExecute mark the
	 * loading row.
	 */
	private String pullType = "down";// 拉动方式为下拉
	/**
	 * Set by doSearch; doInBackground reads its fields, so it must be set before any load task
	 * runs.
	 */
	private RequestSearchDialog.QueryParams queryParams;
	private TextView noResult_tv;
	private int iUserId;

	/**
	 * Cancelling with interruption makes AsyncTask call onCancelled instead of onPostExecute,
	 * which releases any pending reply collector.
	 */
	@Override
	public void onDestroy() {
		if (mLoadWorkTask != null) {
			mLoadWorkTask.cancel(true);
		}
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
		loadingItem = new AssemblyStateAdapter.AskAdapterItemBean();
		loadingItem.itemType = 1;
		// Cached id of the logged-in XMPP user.
		iUserId = XmppManager.getInstance().getUserId();
		stateAdapter = new com.cms.activity.community_versign.adapter.AssemblyStateAdapter(context);
	}

	private com.cms.activity.community_versign.adapter.AssemblyStateAdapter stateAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_ask_search_result, null);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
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
				// The list view's position is one more than the adapter index; the result is
				// null-checked before the detail screen is opened.
				ProcedureInfo info = stateAdapter.getItem(position - 1);
				if (info != null) {
					// The whole procedure is passed to the detail activity as a JSON string under
					// the "json" extra.
					String json = JSON.toJSONString(info);
					Intent intent = new Intent(getActivity(), CmtAssemblyDetailActivity.class);
					intent.putExtra("json", json);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down is ignored while a load runs; otherwise it restarts from page 1.
				if (!isLoading) {
					isLoading = true;
					page = 1;
					pullType = "down";
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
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
				// Advances the page only when no load is in flight, so one scroll to the end
				// issues a single request.
				if (!isLoading) {
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	private String loading_text;

	private void setProgressBarClickListener() {
		stateAdapter.setLoadingBtnClickListener(new com.cms.activity.community_versign.adapter.AssemblyStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Must be called after onCreateView, because it uses mListView and loading_progressbar; it
	 * empties the adapter and then loads page 1 for the new params.
	 */
	public void doSearch(RequestSearchDialog.QueryParams queryParams) {
		this.queryParams = queryParams;
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		loading_progressbar.setVisibility(View.VISIBLE);
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		mLoadWorkTask = new LoadWorkTask();
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private class LoadWorkTask extends AsyncTask<Void, Void, List<AssemblyStateAdapter.AskAdapterItemBean>> {
		private PacketCollector collector;
		private boolean isMutilSearch;

		@Override
		protected void onPreExecute() {
			// Only next-page loads switch the loading row to its loading state; first-page loads
			// use the progress bar shown by doSearch.
			if (pullType.equals("up")) {
				loadingItem.state = 0;
				loadingItem.loadingText = loading_text;
				stateAdapter.notifyDataSetChanged();// 变成加载中
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the collector stops it waiting for a reply that is no longer wanted.
			if (collector != null) {
				collector.cancel();
			}
			mLoadWorkTask = null;
		}

		@Override
		protected void onPostExecute(List<AssemblyStateAdapter.AskAdapterItemBean> result) {
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			mListView.onRefreshComplete();
		}

		@Override
		protected List<AssemblyStateAdapter.AskAdapterItemBean> doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams p = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(p);
			List<String> assemblyIds = new ArrayList<String>();
			// With no connected, authenticated session no request is sent, and onPostExecute only
			// clears the spinner and the loading flag.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				AssemblyInfo tasks = new AssemblyInfo();

				tasks.setUserid(queryParams.mUserId); // 用户ID
				tasks.setIsSearch(1);
				tasks.setKeyword(queryParams.keyword2);

				tasks.setPage(page);
				tasks.setSize(pageSize);
				// Optional filters are added only when positive; a role state of 3, for example,
				// is sent as the string "3".
				if (queryParams.userRoleState > 0) {
					tasks.setUserrole(""+queryParams.userRoleState);
				}
				if (queryParams.requestState > 0)
					tasks.setState(queryParams.requestState);
				if(queryParams.tagid>0){
					tasks.setTagid(queryParams.tagid);
				}

				org.jivesoftware.smack.packet.IQ response = null;
				AssemblyPacket packet = new AssemblyPacket();
				packet.addItem(tasks);
				try {
					// The collector is created before sending, so a reply that arrives at once
					// still matches the packet ID filter.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// nextResult returns null if no reply comes within the reply timeout, which
					// leads to the else branch below.
					response = (org.jivesoftware.smack.packet.IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				// getActivity() is null once the fragment is detached, and then the results are
				// dropped.
				if (response != null && response.getType() != IQ.IqType.ERROR && getActivity() != null) {
					final AssemblyPacket requestPacket = (AssemblyPacket) response;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AssemblySearchResultFragment();
							// Procedures are read from the first item of the reply packet.
							List<ProcedureInfo> res = requestPacket.getItems().get(0).getAssemblysInfo().getProcedureList();
							if (res != null) {
								for (ProcedureInfo procedureInfo : res) {
									setUsersInof(procedureInfo);
								}
							}
							stateAdapter.setList(res);
							loading_progressbar.setVisibility(View.GONE);

							mListView.onRefreshComplete();
							if (res != null && res.size() > 0) {

							}
						}
					});
				} else {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListView.onRefreshComplete();
								loading_progressbar.setVisibility(View.GONE);
							}
						});
					}
				}
			}

			return null;
		}

	}
	/**
	 * 根据用户ID更新流程里的处理人信息
	 *
	 * @param item  流程信息
	 */
	void setUsersInof(ProcedureInfo item) {
		List<ProcedureUserInfo> userList = item.getProcedureuserList();
		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		for (ProcedureUserInfo info : userList) {
			UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(info.getUserid()));
			if (uii == null) continue;
			info.setAvatar(uii.getAvatar());
			info.setUsername(uii.getUserName());
			info.setSex(uii.getSex());
		}
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and formats it with Util.showTime; input that fails to
	 * parse is returned unchanged.
	 */
	public String getDate(String datetime) {
		// 当前时间
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
			return datetime;
		}
		return Util.showTime(cal, "");
	}

	/**
	 * Copies the XMPP assembly fields onto a database AssemblyInfoImpl.
	 */
	private AssemblyInfoImpl convertToRequestInfo(AssemblyInfo item) {
		AssemblyInfoImpl info = new AssemblyInfoImpl();
		info.setAddTime(item.getAddtime());
		info.setContent(item.getContents());
		info.setFinishDate(item.getFinishdate());
		info.setId(item.getId());
		info.setState(item.getState());
		info.setTitle(item.getTitle());
		info.setClient(item.getClient());
		info.setState(item.getState());
		info.setAlertflag(item.getAlertflag());
		info.setAlerttext(item.getAlerttext());
		info.setStatetext(item.getStatetext());
		info.setFormatidstr(item.getFormatidstr());
		return info;
	}

	/**
	 * Empties the result list; mListView must already exist, so it is only usable after
	 * onCreateView.
	 */
	public void clearData() {
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		if (stateAdapter != null) {
			stateAdapter.clear();
			stateAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Shows one user's results as a paged, pull-to-refresh list fetched from
 * /Api/Harvest/GetHarvestListJson. newInstance stores the user id in the arguments, onCreate
 * builds the adapter and a reusable footer row, and onCreateView wires pull-down refresh,
 * last-item and footer-click paging, item clicks that open ChengGuoDetailActivity, and a refresh
 * broadcast receiver. Every load goes through loadResults, which shares page, keyword,
 * pullDirection and isLoading with these listeners. isLoading stays true from the start of a
 * request until onFinish, and the listeners start no new load while it is set. queryByKeyword
 * clears the list and reloads page 1 with a new keyword.
 */
package com.cms.activity.chengguozhanshi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.chengguozhanshi.ZhanShiListAdapter.OnLoadingBtnClickListener;
import com.cms.activity.community_versign.LoadSubjectDetailTask;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.browserfun.NetManager.JSONResult;
import com.cms.activity.utils.LoadingText;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成果展示 列表
 */
public class ChengGuoZhanShiListFragment extends CommunityNotificationBaseFragment {

	private Activity context;
	private ZhanShiListAdapter stateAdapter;
	private ArrayList<LoadSubjectDetailTask> taskList;
	private PullToRefreshListView refreshListView; // listview
	private TextView noResult_tv; // 加载不出
	private ProgressBar loading_progressbar; // 加载进度条
	/**
	 * "down" resets page to 1 and replaces the list; "up" appends the next page after the current
	 * rows.
	 */
	private String pullDirection = "down"; // down 为下拉刷新 up 为上拉加载
	/**
	 * Next page to request: loadResults resets it to 1 for "down" and raises it only after a
	 * response with a non-empty data array.
	 */
	private int page = 1;
	private int pageSize = 10; // 每次加载的数量
	private String keyword;
	private String TAG = "loadITEMS";
	public static String ASK_USERID_KEY = "userId"; // 参数 用户 ID
	public static final String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";// 刷新列表
	NetManager netManager;
	private boolean isLoading;//是否正在加载 上啦 下拉
	private int mUserId;
	private int iUserId;

	boolean isShare;


	private BroadcastReceiver mRefreshReceiver;

	/**
	 * The single footer row (itemType 1). It is removed before a page is appended and added again
	 * at the end, and its text says whether more pages may follow.
	 */
	private ChengGuoListBean.PageData loadingItem;

	private String url = "/Api/Harvest/GetHarvestListJson";

	/**
	 * Creates a new list fragment showing the results of the given user.
	 */
	public static ChengGuoZhanShiListFragment newInstance(int userId) {
		ChengGuoZhanShiListFragment f = new ChengGuoZhanShiListFragment();
		// Supply the user id as an argument.
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, userId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ****获取当前活动用户的ID****
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		// 创建时传入请求人 id
		mUserId = bundle.getInt(ASK_USERID_KEY, iUserId);
		stateAdapter = new ZhanShiListAdapter(getActivity());
		stateAdapter.isMutilSelect = isShare;
		stateAdapter.setmUserId(mUserId);
		registListNumBroadcastReceiver();
		loadingItem = new ChengGuoListBean.PageData();
		loadingItem.itemType = 1;
		loadingItem.loadingState = 0;
		// onAttach runs before onCreate, so context is already set when the loading text is built.
		loadingItem.loadingText = LoadingText.getLoadingText(context);

		super.onCreate(savedInstanceState);
	}






	@Override
	public void onResume() {
		super.onResume();
	}

	private void registListNumBroadcastReceiver() {

	}




	private void handleNotification(NotificationInfoImpl notificaitonInfo) {

	}


	@Override
	public void onAttach(Activity activity) {
		// The stored activity is later used to register the receiver, show toasts and run
		// transitions.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subjectlist, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_ask);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		// 进度条
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		// Pulling stays disabled until a load finishes; onFinish switches the mode to
		// PULL_FROM_START.
		refreshListView.setMode(Mode.DISABLED);
		refreshListView.setAdapter(stateAdapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					pullDirection = "down";
					loadResults(pullDirection);
				}
			}
		});
		setListOnLastItemVisibleListener();
		refreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one higher than the adapter index, so tapping the
				// first row gives position 1 and adapter index 0.
				ChengGuoListBean.PageData ttb = stateAdapter.getItem(position - 1);

				// A positive badge is cleared on the local row before the detail screen opens, so
				// the list no longer shows it on return.
				int tipCount = ttb.getBadge();
				if (tipCount > 0) {
					ttb.setBadge(0);
					ttb.loadingState = 0;
					stateAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent();
				intent.putExtra("tipCount", tipCount);
				intent.putExtra(SubjectListFragment.ASK_USERID_KEY, mUserId);
				intent.putExtra("harvestId", ttb.getHarvestId());
				intent.setClass(getActivity(), ChengGuoDetailActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		setProgressBarClickListener();
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Puts the list into its refreshing state; the onRefresh listener above reloads
				// page 1 only if no load is already running.
				refreshListView.setRefreshing();
			}
		};
		// The receiver is registered here and unregistered in onDestroyView, so each created view
		// holds exactly one registration.
		context.registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_ASK_LIST_REFRESH));
		return view;
	}

	@Override
	public void onDestroyView() {
		context.unregisterReceiver(mRefreshReceiver);
		super.onDestroyView();
	}
	/** 关键字查询 */
	public void queryByKeyword(String keyword) {
		// The keyword is kept and sent with every later request, including the pages loaded by
		// paging.
		this.keyword = keyword;
		pullDirection = "down";
		page = 1;
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar.setVisibility(View.VISIBLE);
		refreshListView.setMode(Mode.DISABLED);
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		setProgressBarClickListener();
		// An empty keyword restores paging, cancels any request tagged TAG and reloads page 1. A real
		// keyword drops last-item paging, cancels any request tagged TAG and loads page 1
		// directly. isLoading is set first, so refresh and load-more clicks are ignored in the
		// meantime.
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			isLoading = true;
			if (netManager != null) netManager.cancel(TAG);
			loadResults(pullDirection);
			// Only this branch shows the pull-header spinner; because isLoading is already true,
			// the onRefresh listener does not start a second request.
			refreshListView.setRefreshing();
		} else {
			refreshListView.setOnLastItemVisibleListener(null);
			isLoading = true;
			if (netManager != null) netManager.cancel(TAG);
			loadResults(pullDirection);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load of page 1 starts 200 ms after the activity is created; pullDirection is
		// still "down" at this point.
		refreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadResults(pullDirection);

			}
		}, 200);
		super.onActivityCreated(savedInstanceState);
	}

	private void setListOnLastItemVisibleListener() {
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					pullDirection = "up";
					loadResults(pullDirection);
				}
			}
		});
	}

	private void setProgressBarClickListener() {
		stateAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					pullDirection = "up";
					loadResults(pullDirection);
				}
			}
		});
	}

	private void loadResults(final String pullType) {
		// Set again here so that loads started from the listeners also block overlapping requests.
		isLoading = true;
		if (pullType.equals("down")) {
			page = 1;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("keyword", keyword);
		params.put("userId",""+mUserId);
		// A new NetManager is created for each request and kept in the field, so queryByKeyword
		// can cancel the running request by TAG.
		netManager=new NetManager(context);

		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONResult res = new JSONResult(response.body());
				int code = res.getCode();
				// A code above zero counts as success; any other code clears the list and shows
				// the no-results text.
				if (code > 0) {
					JSONArray ja = res.getJSONArrayData();
					// A missing or empty data array leaves the rows and page unchanged; only the
					// no-results text is updated below.
					if (ja != null && ja.size() > 0) {
						List<ChengGuoListBean.PageData> result = res.toList(ja, ChengGuoListBean.PageData.class);
						if (pullType.equals(
								"down")) {
							stateAdapter.clear();
						} else {
							// The footer is removed before new rows are appended, so it ends up
							// last again when it is re-added below.
							stateAdapter.remove(loadingItem);

						}
						if (result != null && result.size() > 0) {
							if (pullType.equals("down")) {
								stateAdapter.setList(result);
							} else {
								stateAdapter.addAll(result);
							}
							// With pageSize 10, a page of 7 rows sets the no-more text. A page of
							// exactly 10 keeps the click-to-load text, so the next load asks for
							// another page.
							if (result.size() <
									pageSize) {
								loadingItem.loadingText = getResources().getString(R.string.list_nomore);
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							loadingItem.loadingState = -1;
							stateAdapter.add(loadingItem);
						} else {
							// The array held entries, but none became rows. The footer is marked
							// no-more and is added only if rows remain above it.
							loadingItem.loadingState = -1;
							loadingItem.loadingText = getResources().getString(R.string.list_nomore);
							if (stateAdapter.
									getCount() > 0) {
								stateAdapter.add(loadingItem);
							}
						}
						stateAdapter.notifyDataSetChanged();
						// page advances only after a non-empty array, so a failed or empty page is
						// requested again next time.
						page++;
					}
					if (stateAdapter.getCount() ==
							0) {
						noResult_tv.setVisibility(View.VISIBLE);
					} else {
						noResult_tv.setVisibility(View.GONE);
					}
				} else {
					stateAdapter.clear();
					stateAdapter.notifyDataSetChanged();
					noResult_tv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onError(Response<String> response) {
				// An error shows only a toast; rows and page stay as they were.
				Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				// onFinish runs after both success and error. It releases isLoading, hides the
				// progress bar and turns pull-down refresh back on.
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				refreshListView.setMode(Mode.PULL_FROM_START);
				refreshListView.onRefreshComplete();
			}
		});
	}

}

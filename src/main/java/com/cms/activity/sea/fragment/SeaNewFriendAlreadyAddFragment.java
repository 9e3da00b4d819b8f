/*
 * Lists friend-application messages that arrive in the fragment arguments under "alreadyInfos" and
 * can reload them from the server with isapply set to 1. An empty reply replaces the list with a
 * single placeholder item of view type 4, built on the list that getListTopView returns. Taps
 * route by view type or icon resource to the search view or the phone-friends screen.
 * getFriendSysmsgInfos reads back whatever list the adapter currently holds.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaNewFriendActivity;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.activity.sea.adapter.SeaNewFriendsAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadApplyFriendTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaNewFriendAlreadyAddFragment extends SeaBaseFragment {

	private Context context;

	private boolean isLoading;// 是否正在加载中

	private LoadApplyFriendTask loadApplyFirendTask;

	private PullToRefreshListView listView;
	private SeaNewFriendsAdapter seaNewFirendsAdapter;// 列表的适配器

	private ProgressBar progress_bar_pb;
	/**
	 * Read in onCreate; getArguments must be non-null or onCreate throws NullPointerException.
	 */
	ArrayList<SeaFriendSysmsgInfo> alreadyInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alreadyInfos = (ArrayList<SeaFriendSysmsgInfo>) getArguments()
				.getSerializable("alreadyInfos");
		// The context comes from onAttach, which runs before onCreate.
		seaNewFirendsAdapter = new SeaNewFriendsAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sea_newfirends, null);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_newfirends);

		// With the mode disabled, pull gestures are turned off, and the progress bar starts
		// hidden.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);
		// Without the argument, the adapter keeps its default list and the empty view below is
		// shown.
		if (alreadyInfos != null) {
			seaNewFirendsAdapter.setList(alreadyInfos);
		}
		listView.setAdapter(seaNewFirendsAdapter);
		
		ViewGroup noResult_ll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		// The empty view appears whenever the adapter has no items.
		listView.getRefreshableView().setEmptyView(noResult_ll);
		
		return view;
	}

	/**
	 * 列表上方视图
	 * 
	 * @return 列表上方的item，当前为空
	 */
	private List<SeaFriendSysmsgInfo> getListTopView() {
		// A new list is made on each call, so placeholders from earlier empty replies do not pile
		// up.
		List<SeaFriendSysmsgInfo> infos = new ArrayList<SeaFriendSysmsgInfo>();
		return infos;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// If a load is already running, the refresh indicator is simply closed instead of
				// starting a second request.
				if (!isLoading) {
					isLoading = true;
					loadRemoteData();
				} else {
					listView.onRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted because the list's position is one ahead of the adapter index.
				SeaFriendSysmsgInfo info = seaNewFirendsAdapter
						.getItem(position - 1);
				// View type 0 opens the search view. Both icon cases open SeaPhoneFriendsActivity,
				// and any other item does nothing.
				if (info.viewType == 0) {// 搜索界面
					((SeaNewFriendActivity) context).showSearchView();
				} else if (info.iconResId == R.drawable.phone_contact_icon) {// 列表item
					Intent intent = new Intent(getActivity(),
							SeaPhoneFriendsActivity.class);
					startActivity(intent);
				} else if (info.iconResId == R.drawable.already_friends_icon) {
					Intent intent = new Intent(getActivity(),
							SeaPhoneFriendsActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onDestroyView() {
		// The pending request is cancelled when the view goes away, because its callbacks update
		// listView and progress_bar_pb.
		if (loadApplyFirendTask != null) {
			loadApplyFirendTask.cancel();
		}
		super.onDestroyView();
	}

	private void loadRemoteData() {
		loadApplyFirendTask = new LoadApplyFriendTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendSysmsgInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendSysmsgInfo> result) {
						List<SeaFriendSysmsgInfo> listTopView = getListTopView();
						if (result == null || result.size() == 0) {
							// An empty or null reply replaces every row with the single
							// view-type-4 placeholder.
							seaNewFirendsAdapter.clear();
							SeaFriendSysmsgInfo sysmsgInfo = new SeaFriendSysmsgInfo();
							sysmsgInfo.viewType = 4;
							listTopView.add(sysmsgInfo);
							seaNewFirendsAdapter.setList(listTopView);
							seaNewFirendsAdapter.notifyDataSetChanged();
						} else {
							seaNewFirendsAdapter.clear();
							seaNewFirendsAdapter.addAll(result);
							seaNewFirendsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						// Clearing isLoading lets the next pull-down start a new load.
						isLoading = false;
						progress_bar_pb.setVisibility(View.GONE);
						listView.onRefreshComplete();

					}

				});
		loadApplyFirendTask.setIsapply(1);
		loadApplyFirendTask.request();
	}

	public ArrayList<SeaFriendSysmsgInfo> getFriendSysmsgInfos()
	{
		// The cast assumes the adapter's list is an ArrayList.
		return (ArrayList<SeaFriendSysmsgInfo>) seaNewFirendsAdapter.getList();
	}
}

/*
 * Shows paged results of a keyword user search, loaded by SearchLoadCynelinUsersTask into a
 * pull-to-refresh list. search() cancels any running task, clears the list and starts a "down"
 * load. Later pages are "up" loads, started by the footer row's button or by reaching the last
 * item, and a pull from the top reloads from the start. The isLoading flag, pullType and one
 * reusable loadingItem footer are shared by all these paths. Each task's onPre, onSuccess and
 * onFinish add, remove and relabel that footer and a one-time summary row. Tapping a result opens
 * its detail screen.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.adapter.SeaAddnewfriendSearchResultAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SearchLoadCynelinUsersTask;
import com.cms.activity.utils.LoadingText;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;
import java.util.List;

public class SeaAddNewFriendSearchResultFragment extends SeaBaseFragment {
	private PullToRefreshListView listView;
	private SearchLoadCynelinUsersTask loadCynelinUsersTask;
	private boolean isLoading;
	private int maxuserid = 1;
	private String keyword;
	private SeaAllConditionSearchFragment.Conditions conditions;
	private ProgressBar progress_bar_pb;
	private SeaAddnewfriendSearchResultAdapter seaPhoneFirendsAdapter;
	private SeaFriendUserInfo loadingItem;
	private String pullType = "down";
	private Context context;
	boolean isadd = false;
	private TextView not_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set in onAttach, which the framework calls before onCreate, so the adapter
		// receives the attached activity.
		seaPhoneFirendsAdapter = new SeaAddnewfriendSearchResultAdapter(context);
		// One footer object is reused across all loads. onPre and onSuccess remove and re-add it
		// rather than creating new ones.
		loadingItem = new SeaFriendUserInfo();
		loadingItem.viewType = 0;
		loadingItem.itemType =1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_wlingotherusers_searchresult, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_newfirends);
		// Pulling stays off until a load returns results, when onSuccess switches to
		// pull-from-start.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);
		listView.setAdapter(seaPhoneFirendsAdapter);
		not_result = (TextView) view.findViewById(R.id.not_result);
		not_result.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter indexes here, so position 1 maps to
				// adapter item 0.
				SeaFriendUserInfo query = seaPhoneFirendsAdapter.getItem(position-1);
				SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
				seaFirendInfoImpl.setAvatar(query.avatar);
				seaFirendInfoImpl.setSex(query.sex);
				seaFirendInfoImpl.setFriendusername(query.username);
				seaFirendInfoImpl.setFrienduserid(query.userid);
				seaFirendInfoImpl.setFriendrealname(query.realname);
				seaFirendInfoImpl.setFriendremarks(query.remarkname);
				Intent intent = new Intent();
				intent.setClass(context, SeaFriendDetailActivity.class);
				intent.putExtra("seaFirendInfoImpl",
						(Serializable)seaFirendInfoImpl);
				intent.putExtra("from", "SeaSearchwlingusersResultFragment");
				context.startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull while a load is running only closes the refresh indicator instead of
				// starting a second request.
				if (!isLoading) {
					pullType = "down";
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
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	private void setProgressBarClickListener() {
		seaPhoneFirendsAdapter.setLoadingBtnClickListener(new SeaAddnewfriendSearchResultAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				// Every paging entry point checks and sets isLoading, so only one request starts
				// until onFinish clears it.
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadRemoteData();
				}
			}
		});
	}

	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadRemoteData();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void search(String keyword) {
		// The previous request is cancelled before a new one replaces it. isLoading is then set
		// true without checking, unlike the other entry points.
		if (loadCynelinUsersTask != null) {
			loadCynelinUsersTask.cancel();
		}
		// Fresh conditions carry only the keyword.
		conditions = new SeaAllConditionSearchFragment.Conditions();
		conditions.keyword = keyword;
		pullType = "down";
		isLoading = true;
		progress_bar_pb.setVisibility(View.VISIBLE);
		not_result.setVisibility(View.GONE);
		seaPhoneFirendsAdapter.clear();
		seaPhoneFirendsAdapter.notifyDataSetChanged();
		loadRemoteData();
	}

	private void loadRemoteData() {
		loadCynelinUsersTask = new SearchLoadCynelinUsersTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendUserInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendUserInfo> result) {
						// The footer is taken out first so that new rows land before it. It is
						// re-added last.
						seaPhoneFirendsAdapter.remove(loadingItem);
						if ("down".equals(pullType)) {
							seaPhoneFirendsAdapter.clear();
						}
						if (result != null && result.size() > 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							// isadd limits the summary row to one per down load. It is reset only
							// when a down load starts.
							if (!isadd) {
								SeaFriendUserInfo tus = new SeaFriendUserInfo();
								tus.description = "查询结果:共" + loadCynelinUsersTask.result + "人";
								tus.viewType = 1;
								seaPhoneFirendsAdapter.add(tus);
								isadd = true;
							}
							seaPhoneFirendsAdapter.addAll(result);
							// A page under 10 rows is treated as the last one. With 7 rows the
							// footer shows list_nomore; with 10 rows it shows the tap-to-load-more
							// text.
							if (result.size() < 10) {
								if(context !=null){
									Resources res = context.getResources();
									if (res != null) {
										loadingItem.loadingText = res.getString(R.string.list_nomore);
									}
								}
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							// State -1 marks the footer as idle, as opposed to state 0, which
							// onPre sets while loading.
							loadingItem.loadingState = -1;
							seaPhoneFirendsAdapter.add(loadingItem);
						} else {
							loadingItem.loadingState = -1;
							loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
							// An empty first page leaves the adapter empty so that onFinish can
							// show not_result. The footer is added only below existing rows.
							if (seaPhoneFirendsAdapter.getCount() > 0) {
								seaPhoneFirendsAdapter.add(loadingItem);
							} 
						}
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPre() {
						// The footer is removed from the backing list directly. It is shown again
						// with a loading state only for up loads.
						seaPhoneFirendsAdapter.getList().remove(loadingItem);
						if (pullType.equals("up")) {
							loadingItem.loadingState = 0;
							loadingItem.loadingText = LoadingText.getLoadingText(context);
							seaPhoneFirendsAdapter.add(loadingItem);
						}
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
						progress_bar_pb.setVisibility(View.GONE);
						isLoading = false;
						listView.onRefreshComplete();
						// With no rows at all, not_result is shown. search() hides it again.
						if (seaPhoneFirendsAdapter.getCount() <= 0) {
							not_result.setVisibility(View.VISIBLE);
						}
					}
				});
		// A "down" load starts from -1 and lets the summary row be added again.
		if ("down".equals(pullType)) {
			maxuserid = -1;
			isadd = false;
		} else {
			maxuserid = getMaxUserid();
		}
		loadCynelinUsersTask.setMaxuserid(maxuserid);
		loadCynelinUsersTask.setConditions(conditions);
		loadCynelinUsersTask.request();
	}

	/**
	 * Returns the adapter row count minus the summary row and the footer as the paging cursor, so
	 * 12 rows send 10. With one row or none, the previous value is kept unchanged.
	 */
	private int getMaxUserid() {
		List<SeaFriendUserInfo> c = seaPhoneFirendsAdapter.getList();
		if (c != null && c.size() > 1) {
			maxuserid = seaPhoneFirendsAdapter.getCount() - 2;
		}
		return maxuserid;
	}

}

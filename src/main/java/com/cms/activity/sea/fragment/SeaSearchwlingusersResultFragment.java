/*
 * Loads pages of other users matching the search conditions and shows them under a count header,
 * with a footer row that shows the loading or end-of-list state. The first page loads once the
 * view exists, later pages load when the last row becomes visible or the footer is tapped, and
 * pulling down reloads from scratch. Triggers set pullType and isLoading before calling
 * loadRemoteData, the request callbacks read pullType and isadd, and onFinish clears isLoading.
 * Tapping a row opens a detail screen, and a broadcast that carries a row index back marks that
 * row as added.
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
import com.cms.activity.sea.adapter.SeaSearchWlingusersResultAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SearchLoadCynelinUsersTask;
import com.cms.activity.utils.LoadingText;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载其它微令用户
 *
 */
public class SeaSearchwlingusersResultFragment extends SeaBaseFragment {

	private Context context;
	private PullToRefreshListView listView;
	private ProgressBar progress_bar_pb;
	private SeaSearchWlingusersResultAdapter seaPhoneFirendsAdapter;
	/**
	 * A single footer row object is reused for every load, removed and appended again so that it
	 * stays last.
	 */
	private SeaFriendUserInfo loadingItem;
	/**
	 * This flag is true from the moment a trigger starts a load until onFinish, so any trigger
	 * that fires meanwhile is dropped.
	 */
	private boolean isLoading;
	/**
	 * This value is sent with each request: -1 for a fresh load, otherwise the value from
	 * getMaxUserid.
	 */
	private int maxuserid = 1;
	private SearchLoadCynelinUsersTask loadCynelinUsersTask;
	/**
	 * "down" replaces the list and "up" appends to it; it starts as "down" so the first load is a
	 * fresh one.
	 */
	private String pullType = "down";
	/**
	 * This records whether the count header row has been added since the last fresh load.
	 */
	boolean isadd = false;
	private TextView not_result;
	private SeaAllConditionSearchFragment.Conditions conditions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so context already holds the activity here.
		seaPhoneFirendsAdapter = new SeaSearchWlingusersResultAdapter(context);
		loadingItem = new SeaFriendUserInfo();
		loadingItem.viewType = 0;
		loadingItem.itemType = 1;
		// The arguments must carry "conditions"; they are passed unchanged to every request.
		conditions = (SeaAllConditionSearchFragment.Conditions) getArguments().getSerializable("conditions");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_wlingotherusers_searchresult, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_newfirends);
		// Pull-down stays off until a load returns results, which switches it to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.VISIBLE);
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
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION");
		new MsgReceiver(context,new MsgReceiver.OnMsgReceivedListener() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						// extraData is cast to Integer and used as an adapter index, the same
						// indexing as itemPosition set when a row is opened.
						if (intent.getAction().equals(
								"com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION")) {
							Serializable o = intent.getSerializableExtra("extraData");
							if(o != null){
								Integer n = (Integer)o;
								seaPhoneFirendsAdapter.getItem(n).isPressAddBtn = 1;
								seaPhoneFirendsAdapter.notifyDataSetChanged();
							}
						}
					}
				}).regist(actions);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of adapter indexes, so one is subtracted here and
				// for itemPosition.
				SeaFriendUserInfo info = seaPhoneFirendsAdapter.getItem(position-1);
				SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
				seaFirendInfoImpl.setAvatar(info.avatar);
				seaFirendInfoImpl.setSex(info.sex);
				seaFirendInfoImpl.setFriendusername(info.username);
				seaFirendInfoImpl.setFrienduserid(info.userid);
				seaFirendInfoImpl.setFriendrealname(info.realname);
				seaFirendInfoImpl.setFriendremarks(info.remarkname);
				seaFirendInfoImpl.itemPosition = position - 1;
				Intent intent = new Intent();
				intent.setClass(context, SeaFriendDetailActivity.class);
				intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
				intent.putExtra("friendSource", "其他微令用户");
				intent.putExtra("from", "SeaSearchwlingusersResultFragment");
				context.startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// A pull-down during a running load only ends the refresh animation.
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
		// The initial load runs with the default "down", so it starts fresh.
		loadRemoteData();
	}

	private void setProgressBarClickListener() {
		seaPhoneFirendsAdapter.setLoadingBtnClickListener(new SeaSearchWlingusersResultAdapter.OnLoadingBtnClickListener() {
					@Override
					public void onLoadingBtnClick() {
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

	private void loadRemoteData() {
		loadCynelinUsersTask = new SearchLoadCynelinUsersTask(
				getActivity(), new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendUserInfo>>() {
					public void onSuccess(List<SeaFriendUserInfo> result) {
						// The footer comes out before clearing or appending so it can be added
						// back as the last row.
						seaPhoneFirendsAdapter.remove(loadingItem);
						if ("down".equals(pullType)) {
							seaPhoneFirendsAdapter.clear();
						}
						if (result != null && result.size() > 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							// The header is added once per fresh load and uses the task's result
							// value as the total count.
							if(!isadd){
								SeaFriendUserInfo tus = new SeaFriendUserInfo();
								tus.description = "查询结果:共"+loadCynelinUsersTask.result+"人";
								tus.viewType = 1;
								seaPhoneFirendsAdapter.add(tus);
								isadd = true;
							}
							seaPhoneFirendsAdapter.addAll(result);
							// A page of fewer than 10 is treated as the last one, e.g. 7 results
							// show the no-more text while 10 show the load-more prompt.
							if (result.size() < 10) {
								if (context != null) {
									Resources res = context.getResources();
									if (res != null) {
										loadingItem.loadingText = res.getString(R.string.list_nomore);
									}
								}
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							loadingItem.loadingState = -1;
							seaPhoneFirendsAdapter.add(loadingItem);

						} else {
							// With no results, the footer is added only if other rows exist, so an
							// empty search stays empty and onFinish can show not_result.
							loadingItem.loadingState = -1;
							loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
							if (seaPhoneFirendsAdapter.getCount() > 0) {
								seaPhoneFirendsAdapter.add(loadingItem);
							}
						}
						seaPhoneFirendsAdapter.notifyDataSetChanged();
						
					}
					@Override
					public void onPre() {
						// Before a request, the footer is dropped; on "up" it comes back in
						// loading state 0 with a loading text.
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
						// not_result appears only when nothing at all is in the adapter after a
						// load.
						if(seaPhoneFirendsAdapter.getCount() <=0){
	    					not_result.setVisibility(View.VISIBLE);
	    				}
					}
				});
		// A fresh load sends -1 and resets isadd so the header is rebuilt after the clear in
		// onSuccess.
		if ("down".equals(pullType)) {
			maxuserid = -1;
			isadd =false;
		} else {
			maxuserid = getMaxUserid();
		}
		loadCynelinUsersTask.setMaxuserid(maxuserid);
		loadCynelinUsersTask.setConditions(conditions);
		loadCynelinUsersTask.request();
	}

	private int getMaxUserid() {
		List<SeaFriendUserInfo> c = seaPhoneFirendsAdapter.getList();
		// With a header, 10 users and the footer, the count is 12 and this returns 10; with one
		// row or none, the previous field value is returned unchanged.
		if (c != null && c.size() > 1) {
			// 最后的加载进度条item加2
			maxuserid =  seaPhoneFirendsAdapter.getCount() - 2;
		}
		return maxuserid;
	}


}

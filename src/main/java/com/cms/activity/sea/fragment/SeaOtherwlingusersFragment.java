/*
 * Shows a paged list of users fetched by a remote task in a pull-to-refresh list, with one shared
 * footer row that shows load status and also acts as a load-more button. A pull-down, which
 * includes the first load, resets the paging cursor to 1 and replaces the list. Reaching the last
 * item or tapping the footer fetches the next page, starting from the userid of the last real row,
 * and appends it. The isLoading flag is set before each request and cleared in onFinish, so a new
 * request starts only after the previous one finishes, while pullType tells the callbacks whether
 * to replace or append. A broadcast marks one row's add button as pressed, and tapping a row opens
 * either a detail screen or the host's search view.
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

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.activity.sea.adapter.SeaOtherWlingusersAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadCynelinUsersTask;
import com.cms.activity.utils.LoadingText;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaOtherwlingusersFragment extends SeaBaseFragment {

	private PullToRefreshListView listView;
	private ProgressBar progress_bar_pb;
	private boolean isLoading;
	private SeaOtherWlingusersAdapter seaPhoneFirendsAdapter;
	private Context context;
	private LoadCynelinUsersTask loadCynelinUsersTask;
	/**
	 * The single footer row, reused for every page; it is removed before each re-add so the list
	 * holds only one copy, kept at the end.
	 */
	private SeaFriendUserInfo loadingItem;
	// 为了标识当前是下拉刷新还是加载更多
	private String pullType;
	// 刷新的位置
	private int maxuserid = 1;

	public SeaOtherwlingusersFragment() {
		pullType = "down";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is already set here because onAttach runs before onCreate.
		seaPhoneFirendsAdapter = new SeaOtherWlingusersAdapter(context);
		loadingItem = new SeaFriendUserInfo();
		loadingItem.viewType = 0;
		loadingItem.itemType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_wlingotherusers,
				null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_newfirends);
		// Pulling stays off until the first non-empty page arrives and onSuccess enables
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		// The spinner stays up until the first request finishes and onFinish hides it.
		progress_bar_pb.setVisibility(View.VISIBLE);
		listView.setAdapter(seaPhoneFirendsAdapter);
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
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent
						.getAction()
						.equals("com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION")) {
					Serializable serializable = intent
							.getSerializableExtra("extraData");
					if (serializable != null) {
						// The extra is cast to Integer and used directly as an adapter index, so
						// any other Serializable type would throw here.
						Integer integer = (Integer) serializable;
						seaPhoneFirendsAdapter
								.getItem(integer).isPressAddBtn = 1;
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}

				}
			}
		}).regist(actions);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaFriendUserInfo seaPhoneFriendsInfo = seaPhoneFirendsAdapter
						.getItem(position - 1);
				// Rows with viewType 1 open the search view; this cast requires the host activity
				// to be SeaPhoneFriendsActivity.
				if (seaPhoneFriendsInfo.viewType == 1) {
					((SeaPhoneFriendsActivity) context).showSearchView();
				} else {
					SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
					seaFirendInfoImpl.setAvatar(seaPhoneFriendsInfo.avatar);
					seaFirendInfoImpl.setSex(seaPhoneFriendsInfo.sex);
					seaFirendInfoImpl.setFriendusername(seaPhoneFriendsInfo.username);
					seaFirendInfoImpl.setFrienduserid(seaPhoneFriendsInfo.userid);
					seaFirendInfoImpl.setFriendrealname(seaPhoneFriendsInfo.realname);
					seaFirendInfoImpl.setFriendremarks(seaPhoneFriendsInfo.remarkname);
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
					context.startActivity(intent);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a running request starts nothing and just closes the refresh
				// indicator.
				if (!isLoading) {
					pullType = "down";
					// 标示，正在加载
					isLoading = true;
					loadRemoteData();// 下拉刷新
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
		// The first load counts as a pull-down because the constructor sets pullType to down, so
		// the cursor is 1.
		isLoading = true;
		loadRemoteData();
	}

	private void setProgressBarClickListener() {
		seaPhoneFirendsAdapter
				.setLoadingBtnClickListener(new SeaOtherWlingusersAdapter.OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						if (!isLoading) {
							pullType = "up";
							// 标示，正在加载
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
					// 标示，正在加载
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
		loadCynelinUsersTask = new LoadCynelinUsersTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendUserInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendUserInfo> result) {
						// The footer is taken out before the new rows are appended so that it can
						// be re-added at the end.
						seaPhoneFirendsAdapter.remove(loadingItem);
						if (result != null && result.size() > 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							if ("down".equals(pullType)) {
								seaPhoneFirendsAdapter.getList().clear();
							}
							seaPhoneFirendsAdapter.addAll(result);
							// A page with fewer than 10 rows is taken as the last one: 7 results
							// show the no-more text, while 10 results offer load more.
							if (result.size() < 10) {
								if (context != null) {
									Resources res = context.getResources();
									if (res != null) {
										loadingItem.loadingText = res
												.getString(
														R.string.list_nomore);
									}
								}
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							// loadingState is -1 after a response and 0 while a load-more request
							// is running (see onPre).
							loadingItem.loadingState = -1;
							seaPhoneFirendsAdapter.add(loadingItem);
						} else {
							loadingItem.loadingState = -1;
							loadingItem.loadingText = context
									.getResources().getString(
											R.string.list_nomore);
							// An empty result on an empty list adds no footer, so the list stays
							// blank.
							if (seaPhoneFirendsAdapter.getCount() > 0) {
								seaPhoneFirendsAdapter.add(loadingItem);
							}

						}
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPre() {
						// On a pull-down the footer is only removed; on a load-more it comes back
						// with loading text while the request runs.
						seaPhoneFirendsAdapter.getList().remove(loadingItem);
						if (pullType.equals("up")) {
							loadingItem.loadingState = 0;
							loadingItem.loadingText = LoadingText
									.getLoadingText(context);
							seaPhoneFirendsAdapter.add(loadingItem);
						}
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
						progress_bar_pb.setVisibility(View.GONE);
						// Clearing the flag here is what lets later pulls, scrolls or taps start a
						// new request; if it were not cleared, paging would stop.
						isLoading = false;
						listView.onRefreshComplete();
					}
				});
		// The cursor is chosen after the task is built but before request(), so the callbacks and
		// the cursor share the same pullType.
		if ("down".equals(pullType)) {
			maxuserid = 1;
		} else {
			maxuserid = getMaxUserid();
		}
		loadCynelinUsersTask.setMaxuserid(maxuserid);
		loadCynelinUsersTask.request();
	}

	private int getMaxUserid() {
		List<SeaFriendUserInfo> list = seaPhoneFirendsAdapter.getList();
		// Size must exceed 1 because the last entry is the footer. For [A(5), B(9), footer] the
		// size is 3, index 1 is read, and the cursor becomes 9. With only the footer, the previous
		// cursor is kept.
		if (list != null && list.size() > 1) {
			// 为什么是list.size() - 2。因为，排除列表最后一个item,这个item是点击加载更多的item
			SeaFriendUserInfo item = seaPhoneFirendsAdapter
					.getItem(list.size() - 2);
			maxuserid = item.userid;
		}
		return maxuserid;
	}

}

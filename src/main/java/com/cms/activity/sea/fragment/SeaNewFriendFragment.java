/*
 * Lists friend-application records under a fixed set of header rows, refreshes them by pull-down
 * or by broadcast, and can narrow the list to one category. onViewCreated registers a broadcast
 * receiver, installs the refresh and click listeners, and starts the first load. loadRemoteData
 * rebuilds the adapter contents from the server result, and buildFilterListMap sorts each record
 * into a bucket in filterMap keyed by a view id. filterLists later shows a single bucket.
 * isLoading is shared by the load paths so that only one load runs at a time.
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

import com.cms.activity.R;
import com.cms.activity.sea.SeaNewFriendActivity;
import com.cms.activity.sea.SeaNewFriendAlreadyAddActivity;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.activity.sea.adapter.SeaNewFriendsAdapter;
import com.cms.activity.sea.common.SeaFriendsHolder;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadApplyFriendTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeaNewFriendFragment extends SeaBaseFragment {
	private Context context;
	private PullToRefreshListView listView;
	private LoadApplyFriendTask loadApplyFirendTask;
	private SeaNewFriendsAdapter seaNewFirendsAdapter;
	/**
	 * Set to true before each load and cleared in the task's onFinish; a pull-down while it is
	 * true only ends the refresh animation.
	 */
	private boolean isLoading;
	private ProgressBar progress_bar_pb;

	/**
	 * Starts as the add_tv filter id.
	 */
	int currentSelectedIndex;

	/**
	 * Buckets keyed by the view ids wait_verify_tv, accept_tv, add_tv and already_add_tv; both
	 * collections are refilled by buildFilterListMap after each non-empty load.
	 */
	Map<Integer, ArrayList<SeaFriendSysmsgInfo>> filterMap = new HashMap<Integer, ArrayList<SeaFriendSysmsgInfo>>();
	ArrayList<SeaFriendSysmsgInfo> currentList = new ArrayList<SeaFriendSysmsgInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentSelectedIndex = R.id.add_tv;
		seaNewFirendsAdapter = new SeaNewFriendsAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_newfirends, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_newfirends);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		seaNewFirendsAdapter.setList(getListTopView());
		listView.setAdapter(seaNewFirendsAdapter);
		return view;
	}

	/**
	 * Builds new row objects on every call, because callers append to the returned list. Row
	 * order: search (type 0), two type-6 shortcuts told apart only by iconResId, then the type-1
	 * "new friends" heading.
	 */
	private List<SeaFriendSysmsgInfo> getListTopView() {
		List<SeaFriendSysmsgInfo> result = new ArrayList<SeaFriendSysmsgInfo>();
		SeaFriendSysmsgInfo searchItem = new SeaFriendSysmsgInfo();
		searchItem.viewType = 0;
		result.add(searchItem);
		
		SeaFriendSysmsgInfo phoneContactItem = new SeaFriendSysmsgInfo();
		phoneContactItem.viewType = 6;
		phoneContactItem.iconResId = R.drawable.phone_contact_icon;
		phoneContactItem.iconText = "添加手机联系人";
		result.add(phoneContactItem);

		SeaFriendSysmsgInfo alreadyAddItem = new SeaFriendSysmsgInfo();
		alreadyAddItem.viewType = 6;
		alreadyAddItem.iconResId = R.drawable.already_friends_icon;
		alreadyAddItem.iconText = "已添加的朋友";
		result.add(alreadyAddItem);

		SeaFriendSysmsgInfo newFriendItem = new SeaFriendSysmsgInfo();
		newFriendItem.viewType = 1;
		newFriendItem.iconResId = R.drawable.icon_addfriend;
		newFriendItem.iconText = "新的朋友";
		result.add(newFriendItem);
		return result;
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
		actions.add("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
		actions.add("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND_POSITION");
		// The first action puts the list into refreshing state; the second marks one row as a
		// request sent by the current user and waiting for verification.
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND")) {
					listView.setRefreshing();
				} else if (action.equals("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND_POSITION")) {
					Serializable extraData = intent.getSerializableExtra("extraData");
					if (extraData != null) {
						int iUserId = XmppManager.getInstance().getUserId();
						// The extra is used directly as an adapter index, so senders must pass the
						// adapter position and not the list-view position.
						Integer position = (Integer) extraData;
						SeaFriendSysmsgInfo seaFriendSysmsgInfo = seaNewFirendsAdapter.getItem(position);
						seaFriendSysmsgInfo.setSenduserid(iUserId);
						seaFriendSysmsgInfo.setSystemmessage("等待验证");
						seaNewFirendsAdapter.notifyDataSetChanged();
					}
				}

			}
		}).regist(actions);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					isLoading = true;
					loadRemoteData();
				} else {
					// A load is already running; its own onFinish clears isLoading, so only the
					// animation is stopped here.
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List-view positions are one ahead of adapter indexes, so list position 1 maps to
				// adapter item 0, the search row.
				SeaFriendSysmsgInfo listItem = seaNewFirendsAdapter.getItem(position - 1);
				if (listItem.viewType == 0) {
					((SeaNewFriendActivity) context).showSearchView();
				} else if (listItem.iconResId == R.drawable.phone_contact_icon) {
					Intent intent = new Intent(getActivity(), SeaPhoneFriendsActivity.class);
					startActivity(intent);
				} else if (listItem.iconResId == R.drawable.already_friends_icon) {
					Intent intent = new Intent(getActivity(), SeaNewFriendAlreadyAddActivity.class);
					// Passes the already-added bucket to the shared holder before the activity
					// starts; it is null when the last load produced no such records.
					SeaFriendsHolder.getInstance().setAlreadyInfos(filterMap.get(R.id.already_add_tv));
					startActivity(intent);
				}
            }
		});
		// Marks the first load as running so that a pull during it is ignored by the guard.
		isLoading = true;
		loadRemoteData();
	}

	@Override
	public void onDestroyView() {
		if (loadApplyFirendTask != null) {
			loadApplyFirendTask.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * 加载服务器等待验证数据
	 */
	private void loadRemoteData() {
		loadApplyFirendTask = new LoadApplyFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendSysmsgInfo>>() {

			@Override
			public void onSuccess(List<SeaFriendSysmsgInfo> result) {
				List<SeaFriendSysmsgInfo> topView = getListTopView();
				// Null or empty result: header rows plus a type-4 placeholder row. filterMap and
				// currentList keep whatever they held before in this branch.
				if (result == null || result.size() == 0) {
					seaNewFirendsAdapter.clear();
					SeaFriendSysmsgInfo emptyView = new SeaFriendSysmsgInfo();
					emptyView.viewType = 4;
					topView.add(emptyView);
					seaNewFirendsAdapter.setList(topView);
					seaNewFirendsAdapter.notifyDataSetChanged();
				} else {
					// Has to run before addAll(currentList), because it clears and refills
					// currentList.
					buildFilterListMap(result);
					seaNewFirendsAdapter.clear();
					seaNewFirendsAdapter.setList(topView);
					seaNewFirendsAdapter.addAll(currentList);
					seaNewFirendsAdapter.notifyDataSetChanged();
					
				}
			}

			@Override
			public void onFinish() {
				isLoading = false;
				// Hides the initial progress bar and ends any refresh animation, however the load
				// ended.
				progress_bar_pb.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		});
		loadApplyFirendTask.setIsapply(1);
		loadApplyFirendTask.request();
	}

	public ArrayList<SeaFriendSysmsgInfo> getFriendSysmsgInfos() {
		// The cast assumes the adapter's backing list is an ArrayList.
		return (ArrayList<SeaFriendSysmsgInfo>) seaNewFirendsAdapter.getList();
	}

	/**
	 * Classification: with an empty system message, a record sent by the current user goes to
	 * wait_verify_tv, otherwise to accept_tv. A message equal to the add literal goes to add_tv,
	 * and any other message goes to already_add_tv. For example, an empty message with senduserid
	 * equal to the own id lands in wait_verify_tv and in currentList.
	 */
	private Map<Integer, ArrayList<SeaFriendSysmsgInfo>> buildFilterListMap(List<SeaFriendSysmsgInfo> result) {
		filterMap.clear();
		currentList.clear();
		int iUserId = XmppManager.getInstance().getUserId();
		for (SeaFriendSysmsgInfo si : result) {
			int filterResid;
			String systemmsg = si.getSystemmessage();
			if (Util.isNullOrEmpty(systemmsg)) {
				if (iUserId == si.getSenduserid()) {// 自己发送的
					filterResid = R.id.wait_verify_tv;
				} else {
					filterResid = R.id.accept_tv;
				}

			} else {
				if ("添加".equals(systemmsg)) {
					filterResid = R.id.add_tv;
				} else {
					filterResid = R.id.already_add_tv;
				}
			}
			// Already-added records are kept out of the default list and appear only through their
			// bucket.
			if (filterResid != R.id.already_add_tv) {
				currentList.add(si);
			}
			ArrayList<SeaFriendSysmsgInfo> list = filterMap.get(filterResid);
			if (list == null) {
				list = new ArrayList<SeaFriendSysmsgInfo>();
				filterMap.put(filterResid, list);
			}
			list.add(si);
		}
		return filterMap;
	}

	/**
	 * Shows the header rows plus the chosen bucket. An unknown id or a missing bucket leaves only
	 * the headers, without the empty placeholder row.
	 */
	public void filterLists(int filterResid) {
		seaNewFirendsAdapter.clear();
		List<SeaFriendSysmsgInfo> topView = getListTopView();
		seaNewFirendsAdapter.setList(topView);
		ArrayList<SeaFriendSysmsgInfo> result = filterMap.get(filterResid);
		if (result != null) {
			seaNewFirendsAdapter.addAll(result);
		}
		seaNewFirendsAdapter.notifyDataSetChanged();
	}

}

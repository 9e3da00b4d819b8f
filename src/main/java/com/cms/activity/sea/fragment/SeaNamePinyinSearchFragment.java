/*
 * Shows an A-to-Z letter picker at the top of a result list. Tapping a letter requests users whose
 * surname condition is that letter, and more pages load from a footer button or when the last item
 * scrolls into view. The result adapter holds three kinds of item: a header (charsItem) that
 * carries the letter adapter, the fetched users, and one reused footer (loadingItem) whose text
 * and state change with each request. Each request takes a sequence number, so success and finish
 * callbacks from an older request are ignored. A broadcast receiver marks the row at a reported
 * position as added.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.activity.sea.adapter.SeaSearchPinyinUsersResultAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SearchLoadCynelinUsersTask;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.NamePinyinAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaNamePinyinSearchFragment extends SeaBaseFragment {

	private Context context;

	private boolean isLoading;// 是否正在加载中

	private SearchLoadCynelinUsersTask loadCynelinUsersTask;

	private PullToRefreshListView listView;
	private ImageView not_result;
	private SeaSearchPinyinUsersResultAdapter seaPhoneFirendsAdapter;// 列表的适配器

	private SeaFriendUserInfo loadingItem;// 进度条item
	private SeaFriendUserInfo charsItem;
	private ProgressBar progress_bar_pb;
	/**
	 * Paging offset sent with each request: a "down" load sets it to -1, and an "up" load takes it
	 * from getMaxUserid.
	 */
	private int maxuserid = 1;
	private String pullType = "down";

	private String character;

	/**
	 * Incremented by every loadRemoteData call, so only the newest request's callbacks act on the
	 * list.
	 */
	private int requestSeq;

	private NamePinyinAdapter namePinyinAdapter;

	/**
	 * The letters are wrapped into CharacterInfo entries for the picker in onCreateView.
	 */
	String as[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z" };
	List<NamePinyinAdapter.CharacterInfo> list = new ArrayList<NamePinyinAdapter.CharacterInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so context is already set here.
		seaPhoneFirendsAdapter = new SeaSearchPinyinUsersResultAdapter(context);
		// A single footer instance is removed and re-added rather than recreated, so remove and
		// contains calls keep finding the same object.
		loadingItem = new SeaFriendUserInfo();
		loadingItem.viewType = 0;
		loadingItem.itemType = 1;

		charsItem = new SeaFriendUserInfo();
		charsItem.viewType = 2;

	}
 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sea_name_query, null);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_newfirends);

		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);

		// The letter list is a field and onCreateView can run again on the same fragment, so it is
		// cleared first to avoid duplicate letters.
		list.clear();
		for (String s : as)
			list.add(new NamePinyinAdapter.CharacterInfo(s));
		namePinyinAdapter = new NamePinyinAdapter(context, list);
		namePinyinAdapter
				.setOnItemClickListener(new NamePinyinAdapter.OnItemClickListener() {

					@Override
					public void onItemClicked(String character) {
						// A letter tap starts a fresh "down" load: the results are cleared back to
						// just the header, and the progress bar stays visible until onFinish.
						SeaNamePinyinSearchFragment.this.character = character;
						pullType = "down";
						progress_bar_pb.setVisibility(View.VISIBLE);
						seaPhoneFirendsAdapter.clear();
						seaPhoneFirendsAdapter.add(charsItem);
						seaPhoneFirendsAdapter.notifyDataSetChanged();
						loadRemoteData();
					}
				});

		// The result adapter is created in onCreate and outlives a recreated view, so the header
		// is added only if it is not already there.
		if (!seaPhoneFirendsAdapter.getList().contains(charsItem))
			seaPhoneFirendsAdapter.add(charsItem);
		seaPhoneFirendsAdapter.namePinyinAdapter = namePinyinAdapter;
		listView.setAdapter(seaPhoneFirendsAdapter);

		not_result = (ImageView) view.findViewById(R.id.not_result);
		// Shown at first; onFinish hides it once there are rows beyond the header.
		not_result.setVisibility(View.VISIBLE);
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

		List<String> g_actions = new ArrayList<String>();
		g_actions
				.add("com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION");
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						"com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION")) {
					Serializable param = intent
							.getSerializableExtra("extraData");
					if (param != null) {// 刷新显示已添加
						// The extra is used as an adapter index; a value that is not an Integer
						// would throw ClassCastException.
						Integer item = (Integer) param;
						// 更新点击item的phoneFrienduserInfo值
						SeaFriendUserInfo phoneFriendUserInfoItem = seaPhoneFirendsAdapter
								.getItem(item);
						phoneFriendUserInfoItem.isPressAddBtn = 1;
						seaPhoneFirendsAdapter.notifyDataSetChanged();
					}
				}

			}
		}).regist(g_actions);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list's position is one ahead of the adapter index, so one is subtracted
				// before reading the item.
				SeaFriendUserInfo friendInfo = seaPhoneFirendsAdapter
						.getItem(position - 1);

				// View type 1 opens the search view; every other item is copied into a
				// SeaFirendInfoImpl for the detail screen, with itemPosition holding the adapter
				// index.
				if (friendInfo.viewType == 1) {// 搜索界面
					((SeaPhoneFriendsActivity) context).showSearchView();
				} else {
					SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
					seaFirendInfoImpl.setAvatar(friendInfo.avatar);
					seaFirendInfoImpl.setSex(friendInfo.sex);
					seaFirendInfoImpl.setFriendusername(friendInfo.username);
					seaFirendInfoImpl.setFrienduserid(friendInfo.userid);
					seaFirendInfoImpl.setFriendrealname(friendInfo.realname);
					seaFirendInfoImpl.setFriendremarks(friendInfo.remarkname);
					seaFirendInfoImpl.itemPosition = position - 1;
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
					intent.putExtra("from", "SeaSearchwlingusersResultFragment");
					intent.putExtra("friendSource", "其他微令用户");
					context.startActivity(intent);
				}
			}
		});

		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	private void setProgressBarClickListener() {
		seaPhoneFirendsAdapter
				.setLoadingBtnClickListener(new SeaSearchPinyinUsersResultAdapter.OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						// The isLoading flag stops a second page request while one is still
						// running.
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
					// A count above 1 means there are rows beyond the header.
					if (seaPhoneFirendsAdapter.getCount() > 1)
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
		final int seq = ++requestSeq;
		loadCynelinUsersTask = new SearchLoadCynelinUsersTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendUserInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendUserInfo> result) {
						// A reply to a request that has since been replaced by a newer one is
						// dropped.
						if (seq != requestSeq)
							return;
						seaPhoneFirendsAdapter.remove(loadingItem);// 移除loading

						if (result != null && result.size() > 0) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
							seaPhoneFirendsAdapter.addAll(result);
							// 判断是否已经加载完成
							if (result.size() < 10) {
								if (SeaNamePinyinSearchFragment.this.context != null) {
									Resources res = SeaNamePinyinSearchFragment.this.context.getResources();
									if (res != null)
										loadingItem.loadingText = res
												.getString(R.string.list_nomore);
								}
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							loadingItem.loadingState = -1;
							seaPhoneFirendsAdapter.add(loadingItem);
						} else {
							// When the result is empty, the footer reads no-more. The header keeps
							// the count above zero, so the footer is normally shown under it.
							loadingItem.loadingState = -1;
							loadingItem.loadingText = context
									.getResources()
									.getString(R.string.list_nomore);
							// 数据为0也要显示空数据的信息
							if (seaPhoneFirendsAdapter.getCount() > 0) {
								seaPhoneFirendsAdapter.add(loadingItem);
							}
						}
						// Stores the task's result field and the searched letter on the adapter
						// for display.
						seaPhoneFirendsAdapter.userTotalCount = loadCynelinUsersTask.result;
						seaPhoneFirendsAdapter.searchChar = character;
						seaPhoneFirendsAdapter.notifyDataSetChanged();

					}

					@Override
					public void onPre() {
						// onPre has no sequence check. It takes the footer out, and for "up" loads
						// only it puts it back showing the loading text.
						seaPhoneFirendsAdapter.getList().remove(loadingItem);
						// down类型不加loading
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
						if (seq != requestSeq)
							return;
						progress_bar_pb.setVisibility(View.GONE);
						
						isLoading = false;
						listView.onRefreshComplete();
						// The footer is not counted as a row. For example, the header, 3 users and
						// the footer give a count of 5 and rows of 4, so the no-result image is
						// hidden; with only the header left, rows is 1 and the image is shown.
						int rows = seaPhoneFirendsAdapter.getCount();
						if (seaPhoneFirendsAdapter.getList().contains(loadingItem))
							rows--;
						if (rows <= 1) {
							not_result.setVisibility(View.VISIBLE);
						} else {
							not_result.setVisibility(View.GONE);
						}
					}

				});

		if ("down".equals(pullType)) {// 下拉刷新从头开始加载
			// A new letter search starts from the beginning with -1.
			maxuserid = -1;
		} else {
			maxuserid = getMaxUserid();
		}
		loadCynelinUsersTask.setMaxuserid(maxuserid);

		SeaAllConditionSearchFragment.Conditions conditions = new SeaAllConditionSearchFragment.Conditions();
		conditions.surname = character;
		loadCynelinUsersTask.setConditions(conditions);

		loadCynelinUsersTask.request();
	}

	/**
	 * Returns the adapter count minus 2, leaving out the header and the footer. For example, the
	 * header, 20 users and the footer give 22, so the offset is 20. With one item or fewer, the
	 * previous maxuserid is returned unchanged.
	 */
	private int getMaxUserid() {
		List<SeaFriendUserInfo> phoneFriends = seaPhoneFirendsAdapter.getList();
		// 去除搜索的item
		if (phoneFriends != null && phoneFriends.size() > 1) {
			maxuserid = seaPhoneFirendsAdapter.getCount() - 2;
		}
		return maxuserid;
	}

}

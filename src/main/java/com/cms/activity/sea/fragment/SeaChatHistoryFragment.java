package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.adapter.SeaChatLastHistoryAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatLastedHistoryCache;
import com.cms.activity.sea.request.LoadChatLastHistoryTask;
import com.cms.activity.sea.request.SubmitDeleteChatLastHistoryTask;
import com.cms.activity.sea.request.SubmitMessageReadTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaChatHistoryFragment extends SeaBaseFragment {

	private Context context;

	private PullToRefreshSwipeMenuListView listView;
	private SeaChatLastHistoryAdapter chatLastHistoryAdapter;

	private LoadChatLastHistoryTask loadChatLastHistoryTask;
	private SubmitDeleteChatLastHistoryTask submitDeleteChatLastHistoryTask;
	private ChatLastedHistoryCache chatLastedHistoryCache;
	private SubmitMessageReadTask submitMessageReadTask;
	private TextView seaChatListViewNull;
	private boolean isLoading;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatLastedHistoryCache = new ChatLastedHistoryCache(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_chat_history, null);
		listView = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.listview_chat);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		seaChatListViewNull = (TextView) view
				.findViewById(R.id.sea_chat_listview_null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		listView.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
		listView.getRefreshableView().setDisabledPosition(0);
		chatLastHistoryAdapter = new SeaChatLastHistoryAdapter(
				(FragmentActivity) context);
		listView.setAdapter(chatLastHistoryAdapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		new MsgReceiver(context,
				new MsgReceiver.OnMsgReceivedListener() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (!isLoading) {
							isLoading = true;
							loadChatHistory(false);
						}
					}
				}).regist("com.cms.activity.sea.ACTION_CHAT_RECEIVER");

		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_CHATHISTORY_LIST");
		actions.add("com.cms.sea.ACTION_REFRESH_QUIET_GROUP");
		actions.add("com.cms.sea.ACTION_REFRESH_CHAT_HISTORY_REDDOT");
		new MsgReceiver(context,
				new MsgReceiver.OnMsgReceivedListener() {

					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action
								.equals("com.cms.sea.ACTION_REFRESH_CHATHISTORY_LIST")) {
							SeaChatMessageInfo info = (SeaChatMessageInfo) intent
									.getSerializableExtra("extraData");
							if (info != null && info.isRefresh) {
								loadChatHistory(false);
							}
						} else if (action
								.equals("com.cms.sea.ACTION_REFRESH_QUIET_GROUP")) {
							loadChatHistory(false);
						} else if (action
								.equals("com.cms.sea.ACTION_REFRESH_CHAT_HISTORY_REDDOT")) {
							SeaChatMessageInfoImpl info = (SeaChatMessageInfoImpl) intent
									.getSerializableExtra("extraData");
							List<SeaChatMessageInfo> infos = chatLastHistoryAdapter
									.getList();
							for (SeaChatMessageInfo i : infos) {
								if (info.isgroupmsg == 0) {
									if (info.senduserid == i.senduserid) {
										updateMessageRead(i);
										break;
									}
								} else if (info.isgroupmsg == 1) {
									if (i.isgroupmsg == 1) {
										if (info.receiveuserid == i.senduserid) {
											updateMessageRead(i);
											break;
										}
									}
								}
							}
						}

					}
				}).regist(actions);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (!isLoading) {
					isLoading = true;
					loadChatHistory(false);
				} else {
					listView.onRefreshComplete();
				}
			}
		});

		listView.getRefreshableView().setOnMenuItemClickListener(
					new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							SeaChatMessageInfo itemInfo = chatLastHistoryAdapter
									.getItem(position);
							deleteChatItem(itemInfo, position);

							chatLastHistoryAdapter.remove(position);
							chatLastHistoryAdapter.notifyDataSetChanged();
							updateMessageRead(itemInfo);
							return true;
						}
					});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaChatMessageInfo info = chatLastHistoryAdapter
						.getItem(position - 1);
				Log.e("friendId", " " + info.msguserid);
				if (info.viewType == 1) {
					((SeaMainActivity) context).showChatSearchView();
				} else {
					if (info.isgroupmsg == 1) {
						SeaChatMessageGroupInfoImpl messageGroupInfoImpl = new SeaChatMessageGroupInfoImpl();
						messageGroupInfoImpl.messagegroupid = info.senduserid;
						messageGroupInfoImpl.messagegroupname = info.messagename;
						Intent intent = new Intent(context,
								SeaChatMutilActivity.class);
						intent.putExtra("messageGroupInfoImpl",
								messageGroupInfoImpl);
						context.startActivity(intent);
						((Activity) context)
								.overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_of_left_half);
					} else {
						SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
						seaFirendInfoImpl.setAvatar(info.avatar);
						seaFirendInfoImpl.setFrienduserid(info.msguserid);
						seaFirendInfoImpl.setFriendrealname(info.messagename);
						seaFirendInfoImpl.setSex(info.sex);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("seaFirendInfoImpl",
								seaFirendInfoImpl);
						intent.putExtras(bundle);
						intent.setClass(context, SeaChatActivity.class);
						context.startActivity(intent);
						((Activity) context)
								.overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_of_left_half);
					}
					updateMessageRead(info);

				}
			}
		});
		loadChatHistoryFromCache();
	}

	private void updateMessageRead(SeaChatMessageInfo info) {
		info.msgcount = 0;
		chatLastHistoryAdapter.notifyDataSetChanged();
		List<SeaChatMessageInfo> list = chatLastHistoryAdapter.getList();
		int msgCount = 0;
		if (list != null) {
			for (SeaChatMessageInfo i : list) {
				msgCount += i.msgcount;
			}
			updateTabBarRedDot(msgCount);
		}
		submitMessageReadTask = new SubmitMessageReadTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onFinish() {
					}
				});
		int iUserId = XmppManager.getInstance().getUserId();
		submitMessageReadTask.isgroupmsg = info.isgroupmsg;
		submitMessageReadTask.sendUserId = info.senduserid;
		submitMessageReadTask.receiveUserId = iUserId;
		submitMessageReadTask.messageId = info.maxmessageid;
		submitMessageReadTask.request();
	}

	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setId(4);
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#F74D3E")));
				deleteItem.setWidth(Util.dp2Pixel(getActivity(), 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(13);
				menu.addMenuItem(deleteItem);
			}

		};
		return creator;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	private SeaChatMessageInfo getSearchItem() {
		SeaChatMessageInfo info = new SeaChatMessageInfo();
		info.viewType = 1;
		return info;
	}
	public void loadChatHistoryFromCache() {
		loadChatHistory(true);
	}

	public void backgroudLoadChatHistory() {
		if(context instanceof SeaMainActivity){
			((SeaMainActivity) context).setHeaderLoadingVisiable(true);
		}
		loadChatHistory(false);
	}
	private void loadChatHistory(boolean isFirstLoad) {
		loadChatLastHistoryTask = new LoadChatLastHistoryTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaChatMessageInfo>>() {

					@Override
					public void onSuccess(List<SeaChatMessageInfo> result) {
						if (isAdded()) {
							isLoading = false;
							listView.onRefreshComplete();
							if (result != null) {
								if (result.size() == 0) {
									listView.setVisibility(View.GONE);
									seaChatListViewNull
											.setVisibility(View.VISIBLE);
								} else {
									seaChatListViewNull.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								chatLastHistoryAdapter.clear();
								SeaChatMessageInfo info = getSearchItem();
								chatLastHistoryAdapter.add(info);
								chatLastHistoryAdapter.addAll(result);
								if(BaseApplication.getInstance().showChatNotifyMsgId>0){
									for(SeaChatMessageInfo i:result){
										i.msgcount = 0;
									}
								}
								chatLastHistoryAdapter.notifyDataSetChanged();
								int msgCount = 0;
								for (SeaChatMessageInfo i : result) {
									msgCount += i.msgcount;
								}
								updateTabBarRedDot(msgCount);
							} else {
								seaChatListViewNull
										.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						isLoading = false;
						listView.onRefreshComplete();
						seaChatListViewNull.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFinish() {
						progressBar.setVisibility(View.GONE);
						if(context instanceof SeaMainActivity){
							((SeaMainActivity) context).setHeaderLoadingVisiable(false);
						}
					}
				});
		loadChatLastHistoryTask.isFirstLoad = isFirstLoad;
		loadChatLastHistoryTask.request();
	}

	private void updateTabBarRedDot(int msgCount) {
		Intent i = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
		i.putExtra("num_num", msgCount);
		i.putExtra("num_show", 1);
		i.putExtra("num_type", 2);
		context.sendBroadcast(i);
	}

	// 删除聊天列表正式删除
	public void deleteChatItem(SeaChatMessageInfo item, final int position) {
		submitDeleteChatLastHistoryTask = new SubmitDeleteChatLastHistoryTask(
				context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (result) {
							chatLastedHistoryCache.remove(position);
						}
					}
				});
		submitDeleteChatLastHistoryTask.setSenduserid(item.senduserid);
		submitDeleteChatLastHistoryTask.setReceiveuserid(item.receiveuserid);
		submitDeleteChatLastHistoryTask.setIsgroupmsg(item.isgroupmsg);
		submitDeleteChatLastHistoryTask.setMessageId(item.messageid);
		submitDeleteChatLastHistoryTask.request();
	}

	public ArrayList<SeaChatMessageInfo> getChatHistoryMessages() {
		return (ArrayList<SeaChatMessageInfo>) chatLastHistoryAdapter.getList();
	}

}

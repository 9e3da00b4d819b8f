/*
 * Shows the user's recent conversations as a swipe-to-delete, pull-to-refresh list, with a
 * slide-in panel for searching by name. Every reload goes through LoadChatLastHistoryTask on a
 * serial executor: it builds the items, asks the XMPP server which of those contacts are online,
 * broadcasts the unread total and then fills the adapter. Reloads start on resume, on pull, on
 * first visibility, on refresh broadcasts and after a successful server-side delete. The shared
 * isLoading flag keeps resume and pull from stacking tasks. The host activity must implement
 * OnChatHistorySearchListener, because the search slide reports its start and end through it.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatGroupCreateActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.ContactsActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.tasks.ChatLastHistoryItems;
import com.cms.adapter.ChatLastHistoryAdapter;
import com.cms.adapter.ChatLastHistoryAdapter.ChatLastHistoryItem;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ChatLastHistoryFragment extends Fragment {

	/**
	 * Broadcast action whose GROUPID extra names a group conversation to drop from the list
	 * without reloading.
	 */
	public static final String ACTION_REFRESH_delUser = "com.mos.client.ACTION_REFRESH_delUser";
	public static final String TITLE_BAR_HEIGHT = "titleBarHeight";
	private PullToRefreshSwipeMenuListView listView;
	private ChatLastHistoryAdapter mChatLastHistoryAdapter;
	private ChatNewMessageReceiver mChatNewMessageReceiver;
	private NotifyManager notifyManager;
	/**
	 * Most recently started load task; onPostExecute compares against it and onDestroy cancels it.
	 */
	private LoadChatLastHistoryTask loadChatLastHistoryTask;
	/**
	 * Read and cleared by each new task's constructor, so only the first task ever sees true.
	 */
	private boolean isFirstLoad = true;
	private UIHeaderBarView headerBarView;
	private ChatSearchFragment chatSearchFragment;// 聊天搜索
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	private LinearLayout nochat_ll;
	private LinearLayout guideContainer;
	/**
	 * Only ever set to true, in onViewVisiable; onResume reloads only once it is set.
	 */
	private boolean isVisible;
	private BaseConnectionListener baseConnectionListener;

	// 当前列表是否已停止
	private boolean isStoped = false;
	/**
	 * Shared by the running task's doInBackground, loadOnlineFromRemote and onCancelled; each new
	 * task overwrites it.
	 */
	private ChatLastHistoryItems historyItems=null;

	// ###########聊天记录的内容搜索显示部分#############

	private static final int ANIM_DURATION = 300;

	private TextView searchTv; // 原有搜索

	private EditText search_keyword;
	private ImageView quickSearchBtn;
	/**
	 * Header bar height, measured the first time the search panel opens; the root view slides up
	 * and back by this distance.
	 */
	private int offY;
	private LinearLayout searchView; // 搜索View
	private AbsoluteLayout rootView;
	/**
	 * The attached activity; onAttach's cast fails with ClassCastException if it does not
	 * implement the interface.
	 */
	private OnChatHistorySearchListener searchListener; // 搜索开始回调

	public interface OnChatHistorySearchListener {
		/** 搜索开始 */
		void onSearchStart();

		/** 搜索已结束 */
		void onSearchEnd();
	}

	public static ChatLastHistoryFragment newInstance() {
		return new ChatLastHistoryFragment();
	}

	/**
	 * 标记列表已停止
	 */
	@Override
	public void onStop() {
		super.onStop();
		isStoped = true;
	}

	/**
	 * The connection listener is registered here and unregistered in onPause. A reload starts only
	 * when no task is pending and the fragment has already been made visible, so a resume before
	 * first visibility loads nothing.
	 */
	@Override
	public void onResume() {
		baseConnectionListener.register();
		super.onResume();
		isStoped = false;
		if (!isLoading && isVisible) {
			loadChatLastHistoryTask = new LoadChatLastHistoryTask();
			loadChatLastHistoryTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	public void upDateNetState() {
		if (baseConnectionListener != null) {
			baseConnectionListener.initNetLayout();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		// Precondition: the host activity implements OnChatHistorySearchListener.
		this.searchListener = (OnChatHistorySearchListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChatLastHistoryAdapter = new ChatLastHistoryAdapter(getActivity());
		mChatNewMessageReceiver = new ChatNewMessageReceiver();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		notifyManager = NotifyManager.getInstance(getActivity());
		// The receiver is registered on the activity here and unregistered through the same
		// activity reference in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter("com.mos.client.ACTION_REFRESH_CHAT_HISTORY");
		mIntentFilter.addAction(ACTION_REFRESH_delUser);
		mIntentFilter.addAction("root_refresh_all_datas");
		mIntentFilter.addAction("com.mos.client.ACTION_QUITGROUP");
		getActivity().registerReceiver(mChatNewMessageReceiver, mIntentFilter);
	}

	private com.cms.base.widget.swipemenulistview.SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// Builds one red "删除" (delete) button, 70dp wide, for every row; index 0 in
				// onMenuItemClick refers to it.
				deleteItem.setId(4);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_last_history, container, false);

		guideContainer = (LinearLayout) view.findViewById(R.id.guideContainer);

		baseConnectionListener = new BaseConnectionListener(getActivity(),
				(RelativeLayout) view.findViewById(R.id.rl_net_tip));
		rootView = (AbsoluteLayout) view;
		nochat_ll = (LinearLayout) view.findViewById(R.id.nochat_ll);
		nochat_ll.setVisibility(View.GONE);
		int myid = XmppManager.getInstance().getUserId();
		headerBarView = (UIHeaderBarView) view.findViewById(R.id.ui_navigation_header);

		// Users flagged as normal get neither header button and no listeners. Everyone else keeps
		// the group-create button, and keeps the contacts button only for WeiLing enterprises.
		boolean isnomal = sharedPrefsUtils.getParam("USER_NORMAL_" + myid, false);
		if (isnomal == true) {
			headerBarView.setButtonNextVisible(false);
			headerBarView.setButtonLastVisible(false);
		} else {
			MainType mainType = MainType.getObj();
			// 非为微领企业
			if (!mainType.isWeiLing()) {
				headerBarView.setButtonNextVisible(false);
			}

			headerBarView.setOnButtonNextClicklistener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ContactsActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.none);
				}
			});

			headerBarView.setOnButtonLastClicklistener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ChatGroupCreateActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
				}
			});

			// Exact class comparison, so subclasses of CorpChatActivity keep the default
			// previous-button behaviour.
			if (getActivity().getClass() == CorpChatActivity.class) { // 企业聊天进来的区分
				headerBarView.setButtonPrevText("");
				headerBarView.setButtonPrevDrawable(R.drawable.arrow_left_selector);
				headerBarView.setOnButtonPrevClicklistener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}

		}
		listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_chat_last_history_list);
		listView.setOnRefreshListener(new OnRefreshListener<SwipeMenuListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// If a load is already running, that task's onPostExecute calls onRefreshComplete
				// and ends the pull indicator.
				if (!isLoading) {
					loadChatLastHistoryTask = new LoadChatLastHistoryTask();
					loadChatLastHistoryTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
		});

		listView.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
		listView.setAdapter(mChatLastHistoryAdapter);
		listView.getRefreshableView().setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				// Deletion runs in three steps. The local rows go first (type 1 means a group),
				// then the adapter entry, then a background request to the server. If the server
				// reports success, the list is reloaded.
				DBHelper.getInstance();
				ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();

				ChatLastHistoryItem item = mChatLastHistoryAdapter.getItem(position);
				if (item.getType() == 1) {
					chatLastHistoryProvider.deleteGroupHistories(item.getHistoryId());
				} else {

					chatLastHistoryProvider.deleteHimChatHistories(item.getHistoryId());
				}

				mChatLastHistoryAdapter.remove(position);

				mChatLastHistoryAdapter.notifyDataSetChanged();

				DeleteChatItemTask deleteChatItemTask = new DeleteChatItemTask();
				deleteChatItemTask.setChatItem(item);
				deleteChatItemTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取当前item的信息
				ChatLastHistoryItem info = mChatLastHistoryAdapter.getItem(position - 1);
				// Clearing the badge locally gives immediate feedback; the next reload recomputes
				// counts.
				if (info.getEventCount() > 0) {
					info.setEventCount(0);
					mChatLastHistoryAdapter.notifyDataSetChanged();
				}
				int type = info.getType();
				int userId = XmppManager.getInstance().getUserId();
				// Chats with oneself and any non-zero type fall here, but only type 1 opens a
				// group chat; other cases do nothing. One-to-one chats open only if the partner
				// exists in the local user table.
				if (userId == info.getHistoryId()
						|| type != 0) {
					if (type == 1) {
						// 群聊
						notifyManager.cancelMessage(info.getHistoryId(), true);

						Intent intent = new Intent(getActivity(), ChatMutilActivity.class);
						intent.putExtra("PARAM_CHAT_GROUP_ID", info.getHistoryId()); // 群聊ID
						intent.putExtra("PARAM_CHAT_GROUP_NAME", info.getHistoryName());
						startActivity(intent);
						// 列表到详情 左右切换
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				} else {
					IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					UserInfoImpl himInfo = userProvider.getUserById(info.getHistoryId());
					if (himInfo != null) {
						// 取消掉通知
						notifyManager.cancelMessage(info.getHistoryId(), false);

						Intent intent = new Intent();
						Bundle bundle = new android.os.Bundle();
						bundle.putInt("RECEIVER_USERID",
								info.getHistoryId()); // 接收者ID
						bundle.putInt("USERID", userId); // 自己ID
						intent.putExtras(bundle);
						intent.setClass(getActivity(), ChatActivity.class);
						getActivity().startActivity(intent);
						// 列表到详情 左右切换

						if (getActivity() instanceof Activity) {
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						}
					}
				}

			}
		});

		// 原有搜索
		searchTv = (TextView) view.findViewById(R.id.searchTv);

		searchTv.setHint("搜索姓名"); // 更改搜索框hint
		searchTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});

		// #################################传入关键词
		search_keyword = (EditText) view.findViewById(R.id.search_keyword);
		search_keyword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action with a non-blank trimmed keyword is consumed; otherwise
				// false lets the default editor handling run.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMgr = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMgr.isActive()) {
						inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String keyWord = search_keyword.getText().toString().trim();
					if (!keyWord.equals("")) {
						// chatSearchFragment is created in showSearchView, which has run before
						// the panel holding this field becomes visible.
						chatSearchFragment.searchKeyWord(keyWord);
						handled = true;
					}

				}
				return handled;
			}
		});
		quickSearchBtn = (ImageView) view.findViewById(R.id.quickSearchBtn);
		quickSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyWord = search_keyword.getText().toString().trim();
				if (!keyWord.equals("")) {
					chatSearchFragment.searchKeyWord(keyWord);
				}
			}
		});

		View cancelTv = view.findViewById(R.id.cancelTv);
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});

		showHeadGuide();
		return view;
	}

	/**
	 * Lets the host toggle the contacts button after creation.
	 */
	public void setMailListVisible(boolean value) {
		this.headerBarView.setButtonNextVisible(value);

	}

	/**
	 * Sums badge counts over the adapter's current list, e.g. counts 2, 0 and 3 give 5.
	 */
	public int getTotalUnreadChatCount() {
		int c = 0;
		List<ChatLastHistoryItem> items = mChatLastHistoryAdapter.getList();
		for (ChatLastHistoryItem i : items) {
			c += i.getEventCount();
		}
		return c;
	}

	/**
	 * Set by every task constructor and cleared only by the latest task's onPostExecute.
	 */
	private boolean isLoading;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads only on the first time the fragment becomes visible; later visibility changes rely
		// on onResume.
		if (getUserVisibleHint()) {
			if (!isVisible) {
				onViewVisiable();
			}
		}
	}

	/**
	 * Starts a task without checking isLoading; the serial executor queues it behind any running
	 * one.
	 */
	public void onViewVisiable() {
		isVisible = true;
		loadChatLastHistoryTask = new LoadChatLastHistoryTask();
		loadChatLastHistoryTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		// Interrupting the task triggers onCancelled, which also cancels the in-progress item
		// builder.
		if (loadChatLastHistoryTask != null) {
			loadChatLastHistoryTask.cancel(true);
		}
		try {
			if (mChatNewMessageReceiver != null) {
				context.unregisterReceiver(mChatNewMessageReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onDestroy();
	}

	/**
	 * Constructed and executed on the main thread, so the constructor's flag updates happen before
	 * the background work starts.
	 */
	class LoadChatLastHistoryTask extends AsyncTask<Void, String, List<ChatLastHistoryItem>> {
		private CharSequence title;

		@Override
		protected void onProgressUpdate(String... values) {
			if (headerBarView != null) {
				String statusText = values[0];
				// The "收取中" (receiving) status shows the header spinner; any other text, such as
				// the title published at the end, hides it.
				if (statusText != null && statusText.contains("收取中")) {
					headerBarView.setProgressbarVisiable(View.VISIBLE);
				} else {
					headerBarView.setProgressbarVisiable(View.GONE);
				}
			}
		}

		private PacketCollector collector;
		private final boolean firstLoad;

		public LoadChatLastHistoryTask() {
			isLoading = true;
			firstLoad = isFirstLoad;
			if (isFirstLoad) {
				isFirstLoad = false;
			}

			title = "聊天";

		}

		/**
		 * Stops the item builder so a cancelled load does not keep running.
		 */
		@Override
		protected void onCancelled() {

			if (historyItems != null) {
				historyItems.cancel();
			}

			super.onCancelled();
		}

		@Override

		protected void onPostExecute(List<ChatLastHistoryItem> result) {
			// A result arriving after the fragment has detached is dropped.
			if (getActivity() == null) {
				return;
			}
			// Publishes the unread total to other screens; for example, counts 1 and 4 send
			// num_num 5 with num_show 1, and a total of 0 sends num_show 0.
			int num=0;
			for(int i=0;i<result.size();i++){
				num+=result.get(i).getEventCount();
			}
			Intent intent = new Intent("com.mos.action.NOTICE.NUM");
			intent.putExtra("num_type", 2);
			intent.putExtra("num_show", num>0 ? 1 : 0);
			intent.putExtra("num_num", num);
			getActivity().sendBroadcast(intent);
			mChatLastHistoryAdapter.setHistorys(result);
			mChatLastHistoryAdapter.notifyDataSetChanged();

			if (listView != null) {

				listView.onRefreshComplete();

				// An empty list shows the no-chat hint; otherwise the hint is hidden.
				if (mChatLastHistoryAdapter.getCount() == 0) {
					nochat_ll.setVisibility(View.VISIBLE);
					listView.getRefreshableView().setPadding(0, 0, 0, 0);
				} else {
					nochat_ll.setVisibility(View.GONE);
					listView.getRefreshableView().setBackgroundResource(0);
				}
			}
			// A task that finishes after a newer one has started leaves isLoading set for the
			// newer task to clear.
			if (loadChatLastHistoryTask == this) {
				isLoading = false;
			}

		}

		@Override
		protected List<ChatLastHistoryItem> doInBackground(Void... params) {

			// The first status shows the spinner; the title published after the online lookup
			// hides it.
			publishProgress("收取中...");

			ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
			historyItems = new ChatLastHistoryItems.Builder(context).build();
			// The online lookup runs only when there is at least one item to update.
			if (historyItems != null && historyItems.getItems() != null && historyItems.getItems().size() > 0) {
				historyItems.getItems().size();
				loadOnlineFromRemote();

			}
	

			publishProgress(title.toString());

			// A positive value is a group id whose history must be removed. The field is reset to
			// 0 before the delete, so each request is handled once.
			int delgroupid = BaseApplication.getInstance().needChatGroupInfos;
			if (delgroupid > 0) {
				BaseApplication.getInstance().needChatGroupInfos = 0;
				chatLastHistoryProvider.deleteGroupHistory(delgroupid);
			}
			return historyItems.getItems();
		}

	}

	/**
	 * Runs on the load task's background thread and blocks until the server replies or the Smack
	 * reply timeout passes. A collector filtered on the request's packet id picks out the matching
	 * reply. Each returned user's status is copied onto every non-group item with the same id, so
	 * the work is users times items. Failures are printed and ignored, leaving the statuses
	 * unchanged. The collector is cancelled in finally so its filter is removed from the
	 * connection.
	 */
	void loadOnlineFromRemote() {
		XmppManager xm = XmppManager.getInstance();
		XMPPConnection connection = xm.getConnection();
		OnlinePacket onlinePacket = new OnlinePacket();
		PacketCollector collector = null;
		if (connection != null) {
			collector = connection.createPacketCollector(new PacketIDFilter(onlinePacket.getPacketID()));
		}
		try {
			connection.sendPacket(onlinePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			List<UserOnlineInfo> users;
			if (response != null && historyItems.getItems() != null) {
				onlinePacket = (OnlinePacket) response;
				users = onlinePacket.getItems();
				for (UserOnlineInfo online : users) {
					for (ChatLastHistoryItem item : historyItems.getItems()) {
						if (!item.isGroup()) {
							if (online.getUserId() == item.getHistoryId()) {
								item.setOnline(online.getStatus());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}

	}

	/**
	 * Three actions trigger a full reload. The delete-user action removes one group row in place.
	 */
	class ChatNewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mos.client.ACTION_REFRESH_CHAT_HISTORY".equals(action)
					|| "root_refresh_all_datas".equals(action)
					|| "com.mos.client.ACTION_QUITGROUP".equals(action)) {
				loadChatLastHistoryTask = new LoadChatLastHistoryTask();
				loadChatLastHistoryTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			} else if (ACTION_REFRESH_delUser.equals(action)) {
				/**
				 * 删除一个人后，刷新
				 */
				int groupid = intent.getIntExtra("GROUPID", 0);
				List<ChatLastHistoryItem> list = mChatLastHistoryAdapter.getList();
				if (list != null) {
					// The index stays at list.size() when no group matches, so nothing is removed.
					// A match on the third item stops at index 2.
					int index = 0;
					for (ChatLastHistoryItem item : list) {
						if (item.getType() == 1 && item.getHistoryId() == groupid) {
							break;
						}
						index++;
					}
					if (index < list.size()) {
						mChatLastHistoryAdapter.remove(index);
					}
					mChatLastHistoryAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Asks the server to delete one conversation's records. The network call completes through its
	 * callback, so doInBackground returns null straight away.
	 */
	class DeleteChatItemTask extends AsyncTask<Void, String, ChatLastHistoryItem> {
		ChatLastHistoryItem item;

		public void setChatItem(ChatLastHistoryItem deletedChatLastHistoryItem) {
			this.item = deletedChatLastHistoryItem;

		}

		@Override
		protected void onPostExecute(ChatLastHistoryItem chatLastHistoryItem) {
			super.onPostExecute(chatLastHistoryItem);
		}

		@Override
		protected ChatLastHistoryItem doInBackground(Void... voids) {
			HashMap<String, String> paramsMap1 = new HashMap<String, String>();
			// The server distinguishes group from one-to-one records by this flag; type 1 means
			// group.
			if (item.getType() == 1) {
				paramsMap1.put("isgroup", "true"); // 群聊
			} else {
				paramsMap1.put("isgroup", "false"); // 点对点的聊天
			}
			paramsMap1.put("sendId", item.getHistoryId() + ""); // 接收人或群id
			paramsMap1.put("userId", XmppManager.getInstance().getUserId() + ""); // 自己发送人

			NetManager netManager = new NetManager(context);
			netManager.get("DeleteMessageRecord", "/Message/DeleteMessageRecord", paramsMap1, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					// Only a result code of 1 triggers a reload, which replaces the locally edited
					// list with fresh data.
					if (res.getResult() == 1) {
						loadChatLastHistoryTask = new LoadChatLastHistoryTask();
						loadChatLastHistoryTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					}
				}
			});
			return null;
		}
	}

	/**
	 * Returns whether an open search panel was closed, so the caller knows whether the event was
	 * consumed.
	 */
	public boolean dismissSearch() {
		if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
			dimissSearchView();
			return true;
		}
		return false;
	}

	/**
	 * The first call finds the panel, swallows clicks on it so they do not reach the list
	 * underneath, and measures the header. Every call swaps the search fragment into its container
	 * and slides the root up by offY. When the slide ends, the panel is shown and focused and the
	 * keyboard is toggled.
	 */
	private void showSearchView() {
		if (searchView == null) {
			searchView = (LinearLayout) rootView.findViewById(R.id.searchView);
			searchView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// nothing
				}
			});
			offY = Util.getViewHeight(headerBarView);

		}
		{
			if (chatSearchFragment == null) {
				chatSearchFragment = ChatSearchFragment.getInstance();
			}
			FragmentManager manager = getFragmentManager();
			// 搜索人名
			manager.beginTransaction().replace(R.id.search_result_rl, chatSearchFragment).commit();

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offY);
			animation.setDuration(ANIM_DURATION);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					searchListener.onSearchStart();

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					searchView.setVisibility(View.VISIBLE);
					search_keyword.requestFocus();
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			rootView.startAnimation(animation);
		}
	}

	/**
	 * Precondition: showSearchView has run, so searchView, chatSearchFragment and offY are set.
	 * The panel hides at once while the root slides back. When the slide ends, the keyword is
	 * cleared and the search fragment is removed.
	 */
	private void dimissSearchView() {
		// 隐藏键盘
		View focusView = getActivity().getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(getActivity(), focusView);
		}
		searchView.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, -offY, 0);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				searchListener.onSearchEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//清除组内搜索的结果
				search_keyword.setText("");
				FragmentManager manager = getFragmentManager();
				manager.beginTransaction().remove(chatSearchFragment).commit();
			}
		});
		rootView.startAnimation(animation);
	}

	/**
	 * Shows a one-time guide image pointing at the contacts button. The preference is cleared as
	 * soon as the guide is shown, so later views skip it even if it was never tapped.
	 */
	public void showHeadGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getActivity());
		 boolean toShow= sharedPreferencesUtils.getParam("FIRST_RUNNING_phone", true);
		 if (toShow) {
		 guideContainer.setVisibility(View.VISIBLE);
		final ImageView headGuide=new ImageView(getActivity());
		headGuide.setImageResource(R.drawable.operationguide_phone);
		// The image is first placed off-screen at -1000,-1000 so it can be measured before it is
		// positioned.
		headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, -1000, -1000));
		rootView.addView(headGuide);
		
		ViewTreeObserver vto2 = headGuide.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the guide is positioned only once.
				headGuide.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int[] location = new int[2];	
				headerBarView.getButtonNext().getLocationOnScreen(location);
				int right=headerBarView.getButtonNext().getRight();
				int vHeight = headGuide.getHeight();
				int vWidth = headGuide.getWidth();
				headGuide.setVisibility(View.VISIBLE);
				int h = (int) getResources().getDimension(R.dimen.space_5_2);
				int w = (int) getResources().getDimension(R.dimen.space_8_1);
				int[] screenSize = Util.getWindowSize(getActivity());
				Rect frame = new Rect();
				getActivity().getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				// The guide is positioned from the screen width and the button's position. For
				// example, with a screen width of 1080, right 100, vWidth 400 and w 30, x is 610.
				// With location[1] 120, a status bar of 60 and h 15, y is 75.
				headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(
						vWidth, vHeight, screenSize[0]- right- vWidth
								+ w, location[1] - statusBarHeight + h));
			}
		});
		// Tapping the dark container dismisses the guide and removes the added image.
		guideContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				guideContainer.setVisibility(View.GONE);
				rootView.removeView(headGuide);
			}
		});
		sharedPreferencesUtils
				.saveParam("FIRST_RUNNING_phone", false);
		 }else{
			 guideContainer.setVisibility(View.GONE);
		 }
	}
}

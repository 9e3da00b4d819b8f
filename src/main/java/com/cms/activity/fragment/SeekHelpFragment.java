/*
 * Shows a pull-to-refresh list of help requests fetched over XMPP, with paging, keyword search,
 * tag and state filters, and a share mode in which a tap selects a target row instead of opening
 * it. Every load goes through loadSeekHelps, which starts a LoadSeekHelpsTask. Its onPreExecute
 * sets isLoading and places the shared loadingItem footer. Its doInBackground picks one of three
 * IQ queries from queryRemoteKeyword, keyword, queryState, queryTagId and the two user ids. Its
 * onPostExecute merges the rows into the adapter, sets the footer text and toggles the empty
 * views. pullType "down" replaces the list and "up" appends to it; broadcasts, notifications,
 * scrolling and the footer button all trigger reloads.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.SeekHelpActivity;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.activity.activity_share.ShareToWorkHelpActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkHelpActivity;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.tasks.GetLoseGratuityUserTask;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.activity.utils.seekhelptask.LoadSeekHelpDetailTask;
import com.cms.activity.utils.sharetask.ShareToWorkHelpFilesTask;
import com.cms.activity.utils.sharetask.ShareToWorkHelpTextTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.SeekHelpsAdapter;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.IndicatorInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpFragment extends NotificationEventBaseFragment implements LoadSeekHelpDetailTask.LoadSeekHelpDetailListener, IndicatorTask.OnIndicatorCompleteListener {
	/**
	 * Host activity, set in onAttach; onCreate builds the adapter and registers a receiver with
	 * it, so onAttach must have run first.
	 */
	private FragmentActivity context;
	private PullToRefreshListView helps_plv;
	/**
	 * Page number sent with keyword and filter queries; the query methods reset it to 1, and the
	 * footer button (keyword) or doInBackground ("up" filter loads) increments it.
	 */
	private int page;
	private LoadSeekHelpsTask seekHelpsTask;
	private SeekHelpsAdapter helpsAdapter;
	private ProgressBar loading_progressbar;
	/**
	 * One footer row (itemType 1) reused across loads: onPreExecute removes it and onPostExecute
	 * re-adds it with new text, so it ends up after the loaded rows.
	 */
	private SeekHelpInfoImpl loadingItem;
	/**
	 * "down" means reload from the top and "up" means append the next page; both the UI thread and
	 * the task's background thread read it.
	 */
	private String pullType = "down";
	/**
	 * Set in onPreExecute and cleared in onPostExecute; pull, scroll, notification and broadcast
	 * triggers check it so loads do not overlap.
	 */
	private boolean isLoading;
	/**
	 * onPostExecute and the indicator call use the literal 15 separately, so a change here must be
	 * made there too.
	 */
	private final int pageSize = 15;
	private String keyword;
	/**
	 * sdf parses full update times; format writes the date-only cutoff used by keyword search.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final String ACTION_SEEKHELP_LIST_REFRESH = "ACTION_SEEKHELP_LIST_REFRESH";
	/**
	 * mUserId is the user whose list is shown, read from the arguments; iUserId is the logged-in
	 * user. When they differ, notifications are not subscribed and loads use the filter query.
	 */
	private int mUserId;
	private int iUserId;
	private BroadcastReceiver mRefreshReceiver;
	private TextView tvNotification;
	private int unReadNotifiNum;
	private TextView noResult_tv;
	private int moduleId;
	private boolean isShare = false;
	private boolean isInnerShare = false;
	/**
	 * -1 means no state filter, and the same holds for queryTagId below.
	 */
	private int queryState = -1;
	/**
	 * Becomes false once a keyword page comes back empty; it then picks the footer text when the
	 * adapter is empty.
	 */
	private boolean lastKeywordQueryHasResult = true;

	private String shareText;
	private ArrayList<String> shareFiles;
	private int queryTagId = -1;
	private ShareToWorkHelpTextTask shareToWorkHelpTextTask;
	private ShareToWorkHelpFilesTask shareToWorkHelpFilesTask;
	private ShareToWorkHelpTextTask.OnSubmitReplayTaskComplete onSubmitReplayTaskComplete;
	private InnerShareTask.OnInnerShareCompleteListener onInnerShareCompleteListener;
	private InnerShareTask innerShareTask;
	private InnerShareInfo innerShareInfo;
	private IndicatorTask indicatorTask;
	private BroadcastReceiver mReLoginRefreshReceiver;
	/**
	 * Written by loadRemoteForumPosts: true when the connection was down. The relogin broadcast
	 * reloads only in that case, and it also suppresses the empty-list guide.
	 */
	private boolean isNetDisconnect = false;

	/**
	 * Detail loads started for EditUser notifications, kept so onDestroyView can cancel them.
	 */
	private ArrayList<LoadSeekHelpDetailTask> taskList;

	/**
	 * Sets both share flags, so item taps select a target and share() sends innerShareInfo through
	 * InnerShareTask.
	 */
	public static SeekHelpFragment getInnerShareSeekFragment(InnerShareInfo info) {
		SeekHelpFragment fragment = new SeekHelpFragment();
		fragment.innerShareInfo = info;
		fragment.isInnerShare = true;
		fragment.isShare = true;
		return fragment;
	}

	/**
	 * getArguments() must be non-null and carry userId and moduleid. The notification listener
	 * (type 15) is registered only when the list is the viewer's own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		Bundle b = getArguments();
		mUserId = b.getInt("userId");
		moduleId = b.getInt("moduleid");
		helpsAdapter = new SeekHelpsAdapter(context);
		if (iUserId == mUserId) {
			setResponseNotification(new NotificationEventBaseFragment.NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					handleNotification(info);
				}
			}, true, 15);
		}
		// itemType 1 marks the footer, and the item click handler ignores rows of that type.
		loadingItem = new SeekHelpInfoImpl();
		loadingItem.itemType = 1;
		// Registered here and removed in onDestroy, so this receiver lives for the whole fragment
		// and not only for its view.
		registReLoginBroadCastReceiver();
		super.onCreate(savedInstanceState);
	}

	/**
	 * The listed operations change the list, so a full refresh runs, but only when the list is
	 * scrolled to the top and no load is running. For EditUser, a row's detail is reloaded while
	 * SeekHelpActivity is in front, and the result arrives in onLoadSeekHelpDetailFinish.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddAskHelp".equalsIgnoreCase(operation)
				|| "EditTag".equalsIgnoreCase(operation)
				|| "EditTitle".equalsIgnoreCase(operation) || "EditContent".equalsIgnoreCase(operation)
				|| "EditDate".equalsIgnoreCase(operation)
				|| "TaskDate".equalsIgnoreCase(operation)) {
			if (helps_plv != null) {
				if (helps_plv.getRefreshableView().getFirstVisiblePosition() == 0) {
					if (!isLoading) {
						pullType = "down";
						loadSeekHelps(0);
					}
				}
			}
		} else if ("EditUser".equalsIgnoreCase(operation)) {
			Activity activity = ActivityStack.getInstance().getCurrentActivity();
			if (activity instanceof SeekHelpActivity) {
				// The probe carries only the id, so indexOf finds the row only if SeekHelpInfoImpl
				// equality matches on that id.
				SeekHelpInfoImpl item = new SeekHelpInfoImpl();
				item.setAskHelpId((int) info.getDataId());
				int index = helpsAdapter.getList().indexOf(item);
				if (index >= 0) {
					SeekHelpInfoImpl mTaskInfo = helpsAdapter.getItem(index);
					LoadSeekHelpDetailTask loadTask = new LoadSeekHelpDetailTask(mTaskInfo, XmppManager.getInstance().getUserId(),
							SeekHelpFragment.this);
					loadTask.startTask();
					if (taskList == null) {
						taskList = new ArrayList<LoadSeekHelpDetailTask>();
					}
					taskList.add(loadTask);
				}
			}

		}
	}

	/**
	 * When the connection comes back after a load found it down, reloads with the default query
	 * (queryRemoteKeyword 0).
	 */
	private void registReLoginBroadCastReceiver() {
		mReLoginRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("ACTION_UPDATE_NET_RELOGIN".equals(action) && isNetDisconnect) {
					loadSeekHelps(0);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_UPDATE_NET_RELOGIN");
		context.registerReceiver(mReLoginRefreshReceiver, mFilter);
	}

	/**
	 * The cast requires a FragmentActivity host. The share callbacks are taken from the host only
	 * when it implements them, and otherwise stay null.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.context = (FragmentActivity) activity;

		if (activity instanceof ShareToWorkHelpActivity) {
			onSubmitReplayTaskComplete = (ShareToWorkHelpTextTask.OnSubmitReplayTaskComplete) activity;
		}
		if (activity instanceof InnerShareToWorkHelpActivity) {
			onInnerShareCompleteListener = (InnerShareTask.OnInnerShareCompleteListener) activity;
		}

		super.onAttach(activity);

	}

	/**
	 * The list starts in PULL_FROM_START mode, so only pull-down works; later pages come from the
	 * last-item listener or the footer button. The missed-reward check runs every time the view is
	 * created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seek_helps, container, false);
		helps_plv = (PullToRefreshListView) view.findViewById(R.id.helps_plv);
		helps_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		helps_plv.setAdapter(helpsAdapter);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		initEvent();
		// 查询因未参与活动而错过的打赏，有结果时弹窗提示
		GetLoseGratuityUserTask task = new GetLoseGratuityUserTask(this.getActivity());
		task.setOnResultListener(new GetLoseGratuityUserTask.OnResultListener() {
			@Override
			public void onResult(JSONObject result) {
				// A non-null result shows the dialog built from its "Result" value, and its OK
				// button opens the agreement screen.
				if (result != null) {

					String res = result.getString("Result");
					String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + res + "打赏。为了减少您的损失，请尽快参与活动。";
					MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(SeekHelpFragment.this.getActivity(),
							"我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
								@Override
								public void onOk() {
									Intent i = new Intent(SeekHelpFragment.this.getActivity(), MingPianChiXieYiActivity.class);
									i.putExtra("intentFrom", "tongyixieyi");
									startActivity(i);
								}

								@Override
								public void onCancel() {

								}
							});
					enterDialog.show();

				}

			}
		});
		task.action();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Wires every trigger that reloads the list. The refresh broadcast calls setRefreshing, which
	 * reaches onPullDownToRefresh through the widget listener rather than loading directly.
	 */
	private void initEvent() {
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isLoading) {
					pullType = "down";
					helps_plv.setRefreshing();
				}
			}
		};
		context.registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_SEEKHELP_LIST_REFRESH));
		helps_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					pullType = "down";
					loadSeekHelps(0);
				} else {
					helps_plv.onRefreshComplete();
				}
				// A pull-down reload covers whatever the banner announced, so the banner and its
				// count are cleared.
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
				unReadNotifiNum = 0;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					pullType = "up";
					loadSeekHelps(0);
				} else {
					helps_plv.onRefreshComplete();
				}
			}
		});
		helps_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of adapter indexes, hence position - 1.
				SeekHelpInfoImpl helpInfoImpl = helpsAdapter.getItem(position - 1);
				if (helpInfoImpl.itemType != 1) {
					// In share mode, a Restart or New item is rejected when the viewer is one of
					// its request-role users in NotAccept state; otherwise the row becomes the
					// selected share target.
					if (isShare) {
						if (helpsAdapter.getItem(position - 1).getState() == SeekHelpState.Restart.getValue()
								|| helpsAdapter.getItem(position - 1).getState() == SeekHelpState.New.getValue()) {
							List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
							for (SeekHelpUserInfoImpl user : users) {
								if (iUserId == user.getUserid() && user.askhelpstate == SeekHelpState.NotAccept.getValue()) {
									Toast.makeText(getActivity(), "被求助人未接受，不能分享", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}

						helpsAdapter.selectShareItem(position - 1);
					} else {
						// The badge is cleared locally before opening the detail screen, and the
						// old count is passed along in the intent.
						int tipCount = helpInfoImpl.getNewTipCount();
						if (tipCount > 0) {
							helpInfoImpl.setNewTipCount(0);
							helpsAdapter.notifyDataSetChanged();
						}
						Intent intent = new Intent();
						intent.setClass(getActivity(), SeekHelpDetailActivity.class);
						intent.putExtra("helpInfoImpl", helpInfoImpl);
						intent.putExtra("userId", mUserId);
						intent.putExtra("tipCount", tipCount);
						startActivity(intent);
						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}

				}
			}
		});
		// Tapping the banner scrolls to the top and reloads, then clears the banner the same way a
		// pull-down does.
		tvNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helps_plv.setSelection(0);
				if (!isLoading) {
					pullType = "down";
					loadSeekHelps(0);
				}
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
				unReadNotifiNum = 0;
			}
		});
		setListOnLastItemVisibleListener();
	}

	/**
	 * With a keyword, the footer button moves to the next search page (page++ then
	 * queryRemoteKeyword 1). Without one, it loads the next page of the default or filter query.
	 */
	private void setProgressBarClickListener() {
		helpsAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!Util.isNullOrEmpty(keyword) && !isLoading) {
					page++;
					loadSeekHelps(1);
				} else if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadSeekHelps(0);
				}
			}
		});
	}

	/**
	 * Removed while a keyword is active (queryByKeyword sets it to null) and restored when the
	 * keyword is cleared.
	 */
	private void setListOnLastItemVisibleListener() {
		helps_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					pullType = "up";
					loadSeekHelps(0);
				}
			}
		});
	}

	/**
	 * Only stores the keyword; nothing reloads until the next load reads it.
	 */
	public void setQueryKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Resets filters, paging and the list. An empty keyword restores pull-down and scroll paging,
	 * cancels any running task and starts a default load. A non-empty keyword disables both, so
	 * only the footer button fetches more after page 1.
	 */
	public void queryByKeyword(String keyword) {
		this.keyword = keyword;
		lastKeywordQueryHasResult = true;
		queryState = -1;
		queryTagId = -1;
		helpsAdapter.setKeyword(keyword);
		pullType = "down";
		page = 1;
		noResult_tv.setVisibility(View.GONE);
		helps_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		helpsAdapter.clear();
		helpsAdapter.notifyDataSetChanged();
		setProgressBarClickListener();
		if (Util.isNullOrEmpty(keyword)) {
			helps_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setListOnLastItemVisibleListener();
			// Cancelling keeps the old task's onPostExecute from writing rows into the list that
			// was just cleared.
			if (seekHelpsTask != null) {
				seekHelpsTask.cancel(true);
			}
			seekHelpsTask = new LoadSeekHelpsTask(0);
			seekHelpsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		} else {
			XmppManager.getInstance();
			helps_plv.setOnLastItemVisibleListener(null);
			loadSeekHelps(1);
		}
	}

	/**
	 * 根据 标签 id 加载数据
	 */
	public void queryByTagId(int tagId) {
		// The keyword is left as it is; doInBackground uses the filter query only when the keyword
		// is empty.
		queryTagId = tagId;
		queryState = -1;
		helpsAdapter.clear();
		helpsAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof SeekHelpActivity) {
			((SeekHelpActivity) context).showEmptyListGuide(false);
		}
		loadSeekHelps(0);
	}

	/**
	 * 根据 标签 id 和状态加载数据
	 */
	public void queryByTagId(int tagId, int queryState) {
		// Like the one-argument form, but it also sets the state filter.
		queryTagId = tagId;
		this.queryState = -1;
		this.queryState = queryState;
		helpsAdapter.clear();
		helpsAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof SeekHelpActivity) {
			((SeekHelpActivity) context).showEmptyListGuide(false);
		}
		loadSeekHelps(0);
	}

	/**
	 * 根据状态加载数据
	 */
	public void queryData(int queryState) {
		// Clears the tag filter. A state of -1 on the viewer's own list then falls back to the
		// default time-cursor load.
		this.queryState = queryState;
		queryTagId = -1;
		helpsAdapter.clear();
		helpsAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof SeekHelpActivity) {
			((SeekHelpActivity) context).showEmptyListGuide(false);
		}
		loadSeekHelps(0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load runs here because onPreExecute touches views that onCreateView has just
		// created.
		loadSeekHelps(0);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Stops every task whose callbacks would touch the views being destroyed, and unregisters the
	 * refresh receiver from initEvent.
	 */
	@Override
	public void onDestroyView() {
		if (shareToWorkHelpTextTask != null) {
			shareToWorkHelpTextTask.cancleTask();
		}
		if (shareToWorkHelpFilesTask != null) {
			shareToWorkHelpFilesTask.cancleTask();
		}
		if (seekHelpsTask != null) {
			seekHelpsTask.cancel(true);
			// Called directly so the task's pending packet collector is cancelled at once instead
			// of waiting for the framework's own callback.
			seekHelpsTask.onCancelled();
		}
		if (indicatorTask != null) {
			indicatorTask.cancleTask();
		}
		if (taskList != null) {
			for (LoadSeekHelpDetailTask task : taskList) {
				if (task != null) {
					task.cancel(true);
				}
			}
		}
		if (mRefreshReceiver != null) {
			context.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mReLoginRefreshReceiver != null) {
			context.unregisterReceiver(mReLoginRefreshReceiver);
			mReLoginRefreshReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 1 means keyword search; 0 lets doInBackground choose between the filter query and the
	 * time-cursor load. Callers check isLoading before calling.
	 */
	private void loadSeekHelps(int queryRemoteKeyword) {
		seekHelpsTask = new LoadSeekHelpsTask(queryRemoteKeyword);
		seekHelpsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Needs a selected row. Sharing is refused when the item's first request-role user is the
	 * shown user and its state text equals New's name. Otherwise inner shares send innerShareInfo
	 * aimed at the item, and outer shares send text, files, or both when both are set.
	 */
	public void share() {
		SeekHelpInfoImpl shareItem = helpsAdapter.getSelectShareItem();
		if (shareItem == null) {
			Toast.makeText(getActivity(), "请选择要分享的目标求助", Toast.LENGTH_SHORT).show();
		} else {
			boolean canShare = true;
			List<SeekHelpUserInfoImpl>

			requestUsers = shareItem.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
			if (requestUsers != null && requestUsers.size() > 0) {
				SeekHelpUserInfoImpl requestUser = requestUsers.get(0);
				if (requestUser.getUserid() == mUserId && SeekHelpState.New.getName().equals(shareItem.getStatetext())) {
					canShare = false;
				}
			}

			if (!canShare) {
				Toast.makeText(getActivity(), "您未接受求助,无法分享", Toast.LENGTH_SHORT).show();
				return;
			}

			if (isInnerShare) {
				innerShareTask = new InnerShareTask(getActivity(), onInnerShareCompleteListener);
				innerShareInfo.setTargetId(shareItem.getAskHelpId());
				innerShareTask.execute(innerShareInfo);
			} else {
				if (shareText != null) {
					shareToWorkHelpTextTask = new ShareToWorkHelpTextTask(getActivity(), onSubmitReplayTaskComplete);
					shareToWorkHelpTextTask.execute(shareText, shareItem.getAskHelpId());
				}
				if (shareFiles != null) {
					shareToWorkHelpFilesTask = new ShareToWorkHelpFilesTask(getActivity(), onSubmitReplayTaskComplete, shareItem.getAskHelpId());
					shareToWorkHelpFilesTask.execute(shareFiles);
				}
			}
		}
	}

	/**
	 * Any share setter switches taps into target selection.
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
		isShare = true;
	}

	public void setShareFiles(ArrayList<String> shareFiles) {
		this.shareFiles = shareFiles;
		isShare = true;
	}

	/**
	 * When the detail load reports the item should close, its row is removed by id; if the row is
	 * gone already, nothing changes.
	 */
	@Override
	public void onLoadSeekHelpDetailFinish(SeekHelpInfoImpl result, boolean isFinishActivity) {
		if (isFinishActivity) {
			SeekHelpInfoImpl item = new SeekHelpInfoImpl();
			item.setAskHelpId(result.getAskHelpId());
			int index = helpsAdapter.getList().indexOf(item);
			if (index >= 0) {
				helpsAdapter.remove(index);
				helpsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs one list load. The UI-thread callbacks own the adapter and the footer, and
	 * doInBackground performs the blocking XMPP round trip.
	 */
	class LoadSeekHelpsTask extends AsyncTask<String, Void, List<SeekHelpInfoImpl>> {
		private int queryRemoteKeyword;

		public LoadSeekHelpsTask(int queryRemoteKeyword) {
			super();
			this.queryRemoteKeyword = queryRemoteKeyword;
		}

		/**
		 * A dropped connection only shows a warning; the load still runs and its background query
		 * returns an empty list. The footer shows loading text for keyword searches and "up"
		 * pages.
		 */
		@Override
		protected void onPreExecute() {
			XmppManager xmpp = XmppManager.getInstance();
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
			isLoading = true;
			noResult_tv.setVisibility(View.GONE);
			helpsAdapter.getList().remove(loadingItem);
			if (!Util.isNullOrEmpty(keyword) || pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				helpsAdapter.add(loadingItem);
			}
			helpsAdapter.notifyDataSetChanged();
			// A copy of the rows and the count taken on the UI thread, which doInBackground uses
			// as its paging cursor.
			cursorList = new ArrayList<SeekHelpInfoImpl>(helpsAdapter.getList());
			cursorCount = helpsAdapter.getCount();
			super.onPreExecute();
		}

		/**
		 * Set while a background query waits for its reply, so onCancelled can abort the wait.
		 */
		private PacketCollector collector;
		private List<SeekHelpInfoImpl> cursorList;
		private int cursorCount;

		@Override
		protected void onCancelled() {
			PacketCollector c = collector;
			if (c != null) {
				c.cancel();
			}
			super.onCancelled();
		}

		/**
		 * Clears isLoading and the spinners, then rebuilds the footer. A plain pull-down with no
		 * keyword also asks for the indicator row.
		 */
		@Override
		protected void onPostExecute(List<SeekHelpInfoImpl> result) {
			isLoading = false;
			helps_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);

			if (pullType.equals("down") && Util.isNullOrEmpty(keyword)) {
				indicatorTask = new IndicatorTask(SeekHelpFragment.this);
				indicatorTask.execute(15);
			}

			// Keyword branch: results are appended after earlier pages. A non-empty page gets a
			// "load more" footer; an empty one gets the no-more footer, and only when rows already
			// exist.
			if (!Util.isNullOrEmpty(keyword)) {
				helps_plv.setMode(PullToRefreshBase.Mode.DISABLED);
				helpsAdapter.getList().remove(loadingItem);
				if (result != null && result.size() > 0) {
					helpsAdapter.addAll(result);
					loadingItem.loadingState = -1;
					loadingItem.loadingText = "点击加载更多";
					helpsAdapter.add(loadingItem);
				} else {
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
					if (helpsAdapter.getCount() > 0) {
						helpsAdapter.add(loadingItem);
					}
				}
				helpsAdapter.notifyDataSetChanged();
				// With no rows at all, the footer is still added so the button stays usable. Its
				// text depends on whether the last keyword query had results.
				if (helpsAdapter.getCount() <= 0) {
					if (!Util.isNullOrEmpty(keyword)) {
						if (lastKeywordQueryHasResult) {
							loadingItem.loadingText = "点击加载更多";
						} else {
							if (context != null) {
								Resources res = context.getResources();
								if (res != null) {
									loadingItem.loadingText = res.getString(R.string.list_nomore);
								}
							}
						}
						helpsAdapter.add(loadingItem);
					} else {
						noResult_tv.setVisibility(View.VISIBLE);
					}
				} else {
					noResult_tv.setVisibility(View.GONE);
				}
				if (result == null || result.size() <= 0) {
					lastKeywordQueryHasResult = false;
				}
			} else {
				// Example: a "down" load returning 15 rows gives 15 rows plus a "load more"
				// footer. An "up" load returning 7 rows appends them with a no-more footer, since
				// fewer than 15 means the last page.
				if (pullType.equals("down")) {
					helpsAdapter.clear();
				} else {
					helpsAdapter.remove(loadingItem);
				}
				if (result != null && result.size() > 0) {
					if (pullType.equals("down")) {
						helpsAdapter.setList(result);
					} else {
						helpsAdapter.addAll(result);
					}
					if (result.size() < 15) {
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
					helpsAdapter.add(loadingItem);
				} else {
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
					if (helpsAdapter.getCount() > 0) {
						helpsAdapter.add(loadingItem);
					}
				}
				helpsAdapter.notifyDataSetChanged();
				// The footer counts as a row, so a count of 1 means no real items.
				if (helpsAdapter.getCount() > 1) {
					noResult_tv.setVisibility(View.GONE);
					if (context instanceof SeekHelpActivity) {
						((SeekHelpActivity) context).showEmptyListGuide(false);
					}
				} else {
					noResult_tv.setVisibility(View.VISIBLE);
					// The empty-list guide appears only when the connection was up and no state
					// filter is set.
					if (!isNetDisconnect) {
						if (context instanceof SeekHelpActivity) {
							if (queryState == -1) {
								((SeekHelpActivity) context).showEmptyListGuide(true);
							}
						}
					}

				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<SeekHelpInfoImpl> doInBackground(String... params) {

			// A pull-down first deletes every locally stored help row.
			if (pullType.equals("down")) {
				// 下拉刷新：删除本地所有数据
				ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
				seekProvider.deleteAll();
			}

			List<SeekHelpInfoImpl> list;
			if (queryRemoteKeyword == 1) {
				list = queryRemoteHelpsInfos();
			} else {
				// Filter query: when there is no keyword and a state or tag filter is set, or the
				// list belongs to another user. page is reset or advanced here, on the background
				// thread.
				if (Util.isNullOrEmpty(keyword) && (queryState != -1 || queryTagId != -1 || mUserId != iUserId)) {
					if (pullType.equals("down")) {
						page = 1;
					} else {
						page++;
					}
					list = fastTask(queryState, queryTagId);
				} else {
					// The "up" cursor is the update time of the second-to-last snapshot row,
					// because the footer was appended last. Example: snapshot [A, B, C, footer]
					// with count 4 gives C's time. With only the footer it uses today's date; with
					// an empty snapshot the 1900 default stays.
					String minTime = "1900-01-01 00:00:00";
					if (pullType.equals("down")) {
						list = loadRemoteForumPosts(null, null);
					} else {
						if (cursorList.size() > 0) {
							if (cursorCount > 1) {
								minTime = cursorList.get(cursorCount - 2).getUpdatetime();
							} else {
								minTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
							}
						}

						list = loadRemoteForumPosts(null, minTime);
					}
				}
			}
			return list;
		}

		/**
		 * 根据关键字搜索
		 */
		private List<SeekHelpInfoImpl> queryRemoteHelpsInfos() {
			List<SeekHelpInfoImpl> seekHelpInfos = new ArrayList<SeekHelpInfoImpl>();
			String updatetime = null;
			// Takes the second-to-last row's update time, parsed and moved one day forward, as a
			// date-only cutoff: a time on day D becomes day D+1 in yyyy-MM-dd.
			if (helpsAdapter.getCount() > 1) {
				updatetime = helpsAdapter.getItem(helpsAdapter.getCount() - 2).getUpdatetime();

				try {
					Date d = sdf.parse(updatetime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					cal.add(Calendar.DATE, 1);
					updatetime = format.format(cal.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// When not connected after xmppPreExecute, no request is sent and an empty list is
			// returned.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				SeekHelpsInfo helps = new SeekHelpsInfo();
				helps.setKeyword(keyword);
				helps.setIssearch("1");
				helps.setClient("3");
				helps.setPage(page);
				helps.setSize(pageSize);
				helps.setFinishDatee(updatetime);
				helps.setUserid(mUserId);
				// A numeric keyword is also sent as an id.
				if (Util.isNumber(keyword)) {
					try {
						helps.setId(Integer.parseInt(keyword));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				SeekHelpPacket packet = new SeekHelpPacket();
				packet.addItem(helps);
				IQ response = null;
				try {
					// The collector is created before sending so the reply cannot be missed.
					// nextResult waits up to Smack's reply timeout and returns null on timeout.
					// The finally block releases the collector and clears the field so onCancelled
					// finds nothing left.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					SeekHelpPacket taskPacket = (SeekHelpPacket) response;
					SeekHelpSearchResultFragment searchResultFragment = new SeekHelpSearchResultFragment();
					List<SeekHelpInfoImpl> ts = searchResultFragment.getSeekHelpInfoImpls(taskPacket);
					// Rows already shown, matched by id, are dropped so they do not appear twice
					// across pages.
					for (SeekHelpInfoImpl i : ts) {
						if (!isKeywordResultInAdapter(i)) {
							seekHelpInfos.add(i);
						}
					}
				}
			}
			return seekHelpInfos;
		}

		/**
		 * Linear scan of the adapter by ask-help id; null entries are skipped.
		 */
		private boolean isKeywordResultInAdapter(SeekHelpInfoImpl item) {
			boolean isInAdapter = false;
			List<SeekHelpInfoImpl> list = helpsAdapter.getList();
			for (SeekHelpInfoImpl i : list) {
				if (i != null && i.getAskHelpId() == item.getAskHelpId()) {
					isInAdapter = true;
					break;
				}

			}
			return isInAdapter;
		}

		/**
		 * The filter query: the state goes in fast and the tag in tagid, both -1 when unset, and
		 * the page is the one doInBackground set.
		 */
		private List<SeekHelpInfoImpl> fastTask(int queryState, int queryTagId) {
			List<SeekHelpInfoImpl> seekHelpInfos = new ArrayList<SeekHelpInfoImpl>();
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				SeekHelpsInfo helps = new SeekHelpsInfo();

				helps.setIssearch("1");
				helps.setClient("3");
				helps.fast = queryState;
				helps.setPage(page);
				helps.setSize(pageSize);
				helps.setUserid(mUserId);
				helps.setTagid(queryTagId);
				SeekHelpPacket packet = new SeekHelpPacket();
				packet.addItem(helps);
				IQ response = null;
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					SeekHelpPacket taskPacket = (SeekHelpPacket) response;
					SeekHelpSearchResultFragment searchResultFragment = new SeekHelpSearchResultFragment();
					// For another user's list with state 9, the response goes through the
					// two-argument parser with true.
					if (mUserId != iUserId && queryState == 9) {
						seekHelpInfos = searchResultFragment.getSeekHelpInfoImpls(taskPacket, true);
					} else {
						seekHelpInfos = searchResultFragment.getSeekHelpInfoImpls(taskPacket);
					}
				}
			}
			return seekHelpInfos;
		}

		/**
		 * 加载求助列表
		 */
		private List<SeekHelpInfoImpl> loadRemoteForumPosts(String maxUpdateTime, String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			List<SeekHelpInfoImpl> seekHelpInfos = new ArrayList<SeekHelpInfoImpl>();
			if (xm.isAuthenticated() && xm.isConnected()) {
				isNetDisconnect = false;
				XMPPConnection conn = xm.getConnection();
				SeekHelpPacket seekPacket = new SeekHelpPacket();
				seekPacket.setType(IQ.IqType.GET);
				SeekHelpsInfo helpsInfo = new SeekHelpsInfo();
				helpsInfo.setUserid(iUserId);
				helpsInfo.setIsRead(1);
				if (pullType.equals("down")) {
					helpsInfo.setMaxTime(maxUpdateTime);
				} else {
					helpsInfo.setMinTime(minUpdateTime);
				}

				seekPacket.addItem(helpsInfo);
				collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(seekPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {

					seekPacket = (SeekHelpPacket) response;
					SeekHelpSearchResultFragment searchResultFragment = new SeekHelpSearchResultFragment();
					seekHelpInfos = searchResultFragment.getSeekHelpInfoImpls(seekPacket);
				}

			} else {
				isNetDisconnect = true;
			}
			return seekHelpInfos;
		}
	}

	/**
	 * Builds the reminder text from the end date and the remaining count needcount - truecount,
	 * and colours the number red: with 5 needed and 2 done the text contains "发起3个", and the span
	 * covers "3". The indicator row is added only when the remaining count is above zero.
	 */
	@Override
	public void onIndicatorComplete(IndicatorInfo info) {

		if (info != null) {
			String temp = String.format(this.getResources().getString(R.string.work_indicator_new_top), info.getEnddate(), "发起"
					+ (info.getNeedcount() - info.getTruecount()) + "个求助。");
			SpannableString spanTextTop = new SpannableString(temp);
			spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), temp.indexOf("起") + 1, temp.indexOf("个"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			if (helpsAdapter != null && info.getNeedcount() - info.getTruecount() > 0) {
				SeekHelpInfoImpl item = new SeekHelpInfoImpl();
				item.spanTextTop = spanTextTop;
				helpsAdapter.addIndicator(item);
				if (context instanceof SeekHelpActivity) {
					((SeekHelpActivity) context).showEmptyIndicatorText(item);
				}
			}
		}

	}
}

/*
 * Shows the user's saved favourites in a pull-to-refresh list that can be filtered by keyword and
 * by category. On create, LoadLocalEnshrineTask reads a first page from the local database, and
 * its onPostExecute then starts LoadEnshrineInfoTask. That task clears the local table, sends an
 * XMPP request, and re-reads the first page only when the reply reports items. Later pages are
 * read locally, using the adapter's getMinTime() as a time cursor. The shared isLoading flag and
 * refreshType field decide whether a load starts and how its result is merged. One reused
 * loadingItem row at the end of the list shows the loading, "no more" or retry state, and the
 * header buttons switch an edit mode on and off.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.EnshrineInfoAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IEnshrineInfoProvider;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.provider.EnshrineInfoProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EnshrineInfoPacket;
import com.cms.xmpp.packet.model.EnshrinesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EnshrineActivity extends BaseFragmentActivity {
	private UIHeaderBarView header;
	private TextView module_tv;
	private EditText worktask_search_keyword;
	private ImageView quickSearchBtn;
	private PullToRefreshListView listEnshrine;
	private EnshrineInfoAdapter enshrineInfoAdapter;
	private ProgressBar loading_progressbar;
	/**
	 * Set true before a LoadEnshrineInfoTask starts by most triggers and cleared only in that
	 * task's onPostExecute, so triggers that check it never run two remote loads at once.
	 */
	private boolean isLoading;
	/**
	 * The single footer row, created once; itemType 1 marks it, loadingState is 0 while loading
	 * and -1 when idle, and callers check contains() before adding so it never appears twice.
	 */
	private EnshrineInfoImpl loadingItem;
	/**
	 * LoadEnshrineInfoTask reads this activity field in onPreExecute, doInBackground and
	 * onPostExecute, so changing it while a task runs changes how that running task loads and
	 * merges.
	 */
	private String refreshType;
	/**
	 * Page size handed to the provider query; a result shorter than this is taken to mean there
	 * are no further pages.
	 */
	private final int PAGENUM = 10;// 每页条目数
	private final String REFRESH_TYPE_DOWN = "down", REFRESH_TYPE_UP = "up";
	private ViewGroup noresultll;
	/**
	 * Holds the latest local task so onDestroy can cancel it; search() replaces it with a
	 * search-mode instance.
	 */
	private LoadLocalEnshrineTask  LoadLocalEnshrineTask ;
	private LoadEnshrineInfoTask loadEnshrineInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enshrine_list);
		loadingItem = new EnshrineInfoImpl();
		loadingItem.itemType = 1;
		// The first load is a full reload, not a page append.
		refreshType = REFRESH_TYPE_DOWN;
		initView();
		initEvents();
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		LoadLocalEnshrineTask = new LoadLocalEnshrineTask();
		// An empty keyword and category "-1" (all) are the same defaults used when module_tv has
		// no tag; the no-argument constructor leaves isSearch false, so this task goes on to start
		// the remote refresh.
		LoadLocalEnshrineTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { "", "-1" });
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		module_tv = (TextView) findViewById(R.id.time_tv);
		module_tv.setText("全部收藏");
		worktask_search_keyword = (EditText) findViewById(R.id.search_keyword);
		worktask_search_keyword.setHint(getResources().getString(R.string.str_favorite_search_key));
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		listEnshrine = (PullToRefreshListView) findViewById(R.id.listview_collection_lv);
		// Pulling stays disabled until the first load finishes; both tasks' onPostExecute switch
		// it to PULL_FROM_START.
		listEnshrine.setMode(PullToRefreshBase.Mode.DISABLED);
		enshrineInfoAdapter = new EnshrineInfoAdapter(this);
		listEnshrine.setAdapter(enshrineInfoAdapter);
		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("当前没有收藏");
	}

	/**
	 * 事件的响应操作放在这里
	 */
	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prev button's text "取消" marks edit mode, in which it leaves edit mode
				// instead of closing the screen.
				if (header.getButtonPrev().getText().equals("取消")) {
					resumeHeaderPrev();
				} else {
					EnshrineActivity.this.finish();
					EnshrineActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button's text is the edit-mode state: "编辑" enters edit mode, calls the
				// adapter's setVisibility(true) and turns prev into a text-only "取消" button; any
				// other text restores normal mode.
				if ("编辑".equals(header.getNextText())) {
					header.setButtonNextText("完成");
					enshrineInfoAdapter.setVisibility(true);
					header.setButtonPrevText("取消");
					header.setButtonPrevDrawable(getResources().getColor(R.color.transparent));
				} else {
					resumeHeaderPrev();
				}
			}

		});
		
		module_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskState();
			}
		});
		worktask_search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a search; it hides the soft keyboard
				// first and returns true to consume the action, while other actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					return true;
				}
				return false;
			}
		});
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				search();
			}
		});
		listEnshrine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					// A pull-down is a full reload, so the time parameter is null.
					refreshType = REFRESH_TYPE_DOWN;
					loadEnshrineInfoTask = new LoadEnshrineInfoTask();
					loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
							module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
							null });
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshType = REFRESH_TYPE_UP;
				// The adapter's getMinTime() is passed as the third parameter, which
				// doInBackground forwards to the local query for up-loads.
				String time = enshrineInfoAdapter.getMinTime();
				loadEnshrineInfoTask = new LoadEnshrineInfoTask();
				loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
						new String[] { worktask_search_keyword.getText().toString(),
								module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
								time});
			}

		});
		listEnshrine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = enshrineInfoAdapter.getItem(position);
				// The whole item is put in the intent, so EnshrineInfoImpl must be Serializable or
				// Parcelable for this putExtra overload to compile.
				if (object instanceof EnshrineInfoImpl) {
					Intent intent = new Intent(EnshrineActivity.this, EnshrineInfoDetailActivity.class);
					intent.putExtra("enshrineInfoDetail", (EnshrineInfoImpl) object);
					startActivity(intent);
				}

			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	/**
	 * 加载项点击监听事件
	 */
	private void setProgressBarClickListener() {
		// The footer button loads the next page the same way as reaching the last item, guarded by
		// isLoading.
		enshrineInfoAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_UP;
					String time = enshrineInfoAdapter.getMinTime();
					loadEnshrineInfoTask = new LoadEnshrineInfoTask();
					loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
							new String[] { worktask_search_keyword.getText().toString(),
									module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
									time});
				}
			}
		});
	}

	/**
	 * 滑动到最后一条的监听
	 */
	private void setListOnLastItemVisibleListener() {
		// search() and any category other than -1 remove this listener, so automatic paging
		// applies only to the unfiltered list, while the footer button still pages.
		listEnshrine.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_UP;
					String time = enshrineInfoAdapter.getMinTime();
					loadEnshrineInfoTask = new LoadEnshrineInfoTask();
					loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
							module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
							time});
				}
			}
		});
	}

	/**
	 * 搜索 或全部收藏
	 */
	private void search() {
		// Matching local rows are shown at once, since a search-mode task clears the list first. A
		// remote refresh then starts only if none is running, and automatic paging stays off until
		// category -1 is chosen again.
		noresultll.setVisibility(View.GONE);
		listEnshrine.setOnLastItemVisibleListener(null);
		LoadLocalEnshrineTask = new LoadLocalEnshrineTask(true);
		LoadLocalEnshrineTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
				module_tv.getTag() != null ? module_tv.getTag().toString() : "-1" });

		if (!isLoading) {
			isLoading = true;
			refreshType = REFRESH_TYPE_DOWN;
			loadEnshrineInfoTask = new LoadEnshrineInfoTask();
			loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
					module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
					null });
		}
	}

	/**
	 * 加载本地收藏信息
	 */
	private ArrayList<EnshrineInfoImpl> loadEnshrineInfoLocal(String key, String enshrineType,String time,
			PacketCollector packetCollector) {
		ArrayList<EnshrineInfoImpl> enshrineInfos = null;
		EnshrineInfoProviderImpl provider = (EnshrineInfoProviderImpl) DBHelper.getInstance().getProvider(
				IEnshrineInfoProvider.class);
		// A null time asks for the first page; otherwise time is the paging cursor, and at most
		// PAGENUM rows come back.
		enshrineInfos = provider.getEnshrineInfosByKey(key, enshrineType,time, PAGENUM);

		// 加载附件
		StringBuilder builder = new StringBuilder();

		// Joins every non-null attachment string with a trailing comma; for example, values "x"
		// and "y" give "x,y,", and the substring passes it whole.
		for (EnshrineInfoImpl enshrineInfoImpl : enshrineInfos) {
			String attachmentTemp = enshrineInfoImpl.getAttachments();
			if (attachmentTemp != null) {
				builder.append(attachmentTemp);
				builder.append(",");
			}
		}
		XmppManager xm = XmppManager.getInstance();
		// The remote attachment fetch runs only when the connection is authenticated and connected
		// and at least one item has attachments; it uses the caller's collector, which may be
		// null.
		if (xm.isAuthenticated() && xm.isConnected() && builder.length() != 0) {
			XMPPConnection conn = xm.getConnection();
			LoadAttachments.loadRemoteAtts(packetCollector, conn, builder.substring(0, builder.length()),
					xm.getUserId());
		}

		// Attachments are then read locally for each item; an item with none keeps its lists
		// untouched.
		for (EnshrineInfoImpl enshrineInfoImpl : enshrineInfos) {
			List<Attachment> fatts = LoadAttachments.loadLocalAtts(enshrineInfoImpl.getAttachments());
			if (fatts != null && fatts.size() > 0) {
				List<Attachment> attachments = new ArrayList<Attachment>();
				List<Attachment> imageAttachments = new ArrayList<Attachment>();
				for (Attachment att : fatts) {
					attachments.add(att);
				}
				enshrineInfoImpl.setImageAttachmentList(imageAttachments);
				enshrineInfoImpl.setAttachmentList(attachments);
			}
		}
		return enshrineInfos;
	}

	/**
	 * Returns the updatedate of the first row from provider.getUpDateTime(), or "1900-01-01
	 * 00:00:00" when there is none, so the request always carries a date.
	 */
	private String getUserDetailMaxTime() {
		EnshrineInfoProviderImpl provider = (EnshrineInfoProviderImpl) DBHelper.getInstance().getProvider(
				IEnshrineInfoProvider.class);
		String updatedate = "1900-01-01 00:00:00";
		ArrayList<EnshrineInfoImpl> newsTemp = (ArrayList<EnshrineInfoImpl>) provider.getUpDateTime().getList();
		if (newsTemp.size() > 0) {
			EnshrineInfoImpl enshrineInfo = newsTemp.get(0);
			updatedate = enshrineInfo.getUpdatedate();
		}
		return updatedate;
	}

	/**
	 * 选择分类
	 */
	private void selectTaskState() {
		// The default menu; each id is stored as module_tv's tag and later sent as the category
		// string, and -1 means all favourites.
		List<DialogUtils.Menu> list = new ArrayList<DialogUtils.Menu>();
		list.add(new DialogUtils.Menu(-1, "全部收藏"));
		list.add(new DialogUtils.Menu(0, "任务"));
		list.add(new DialogUtils.Menu(1, "请示"));
		list.add(new DialogUtils.Menu(2, "日志"));
		list.add(new DialogUtils.Menu(3, "论坛"));
		list.add(new DialogUtils.Menu(4, "聊天"));
		list.add(new DialogUtils.Menu(6, "求助"));
		list.add(new DialogUtils.Menu(7, "同事圈"));
		list.add(new DialogUtils.Menu(10, "论坛跟帖"));
		list.add(new DialogUtils.Menu(40, "会议"));

		// Some community types replace the whole menu with their own set of ids and labels.
		MainType mainType = MainType.getObj();
		if (mainType.isPersonalCommmunity()) {
			list.clear();
			list.add(new DialogUtils.Menu(-1, "全部收藏"));
			list.add(new DialogUtils.Menu(2, "日志"));
			list.add(new DialogUtils.Menu(3, "论坛"));
			list.add(new DialogUtils.Menu(4, "聊天"));
			list.add(new DialogUtils.Menu(6, "工作交流"));
			list.add(new DialogUtils.Menu(7, "同事圈"));
			list.add(new DialogUtils.Menu(10, "论坛跟帖"));
		} else if (mainType.isCorporateClub() || mainType.isJinpu_qiyexinxiku()) {
			list.clear();
			list.add(new DialogUtils.Menu(-1, "全部收藏"));
			list.add(new DialogUtils.Menu(7, "会员圈"));
			list.add(new DialogUtils.Menu(4, "聊天"));
			list.add(new DialogUtils.Menu(13, "研讨"));
			list.add(new DialogUtils.Menu(16, "服务留言"));
			list.add(new DialogUtils.Menu(24, "服务"));
			list.add(new DialogUtils.Menu(23, "商谈"));
			list.add(new DialogUtils.Menu(19, "资讯"));
			list.add(new DialogUtils.Menu(17, "发展动态"));
			list.add(new DialogUtils.Menu(18, "产品与服务"));
			list.add(new DialogUtils.Menu(20, "服务动态"));
			list.add(new DialogUtils.Menu(21, "品质生活"));
			list.add(new DialogUtils.Menu(25, "每日一聚"));
			list.add(new DialogUtils.Menu(27, "每日一聚留言"));
			list.add(new DialogUtils.Menu(26, "需要"));
			list.add(new DialogUtils.Menu(28, "需要留言"));
			list.add(new DialogUtils.Menu(29, "一起吧"));
			list.add(new DialogUtils.Menu(30, "一起吧留言"));

			list.add(new DialogUtils.Menu(31, "会员动态"));
			list.add(new DialogUtils.Menu(32, "咨询"));
			list.add(new DialogUtils.Menu(38, "培训"));

		}else if (mainType.isCorporateClubYiSuo()) {
			list.clear();
			list.add(new DialogUtils.Menu(-1, "全部收藏"));
			list.add(new DialogUtils.Menu(7, "会员圈"));
			list.add(new DialogUtils.Menu(4, "聊天"));
			list.add(new DialogUtils.Menu(13, "研讨"));
			list.add(new DialogUtils.Menu(16, "服务留言"));
			list.add(new DialogUtils.Menu(24, "服务"));
			list.add(new DialogUtils.Menu(23, "商谈"));
			list.add(new DialogUtils.Menu(19, "资讯"));
			list.add(new DialogUtils.Menu(17, "发展动态"));
			list.add(new DialogUtils.Menu(18, "产品与服务"));
			list.add(new DialogUtils.Menu(20, "服务动态"));
			list.add(new DialogUtils.Menu(21, "品质生活"));
			list.add(new DialogUtils.Menu(25, "每日一聚"));
			list.add(new DialogUtils.Menu(27, "每日一聚留言"));
			list.add(new DialogUtils.Menu(26, "需求"));
			list.add(new DialogUtils.Menu(28, "需求留言"));
			list.add(new DialogUtils.Menu(29, "一起吧"));
			list.add(new DialogUtils.Menu(30, "一起吧留言"));
			list.add(new DialogUtils.Menu(38, "培训"));

		}

		int select = -1;
		// The dialog preselects the current category, or -1 when no tag has been set yet.
		if (module_tv.getTag() != null) select = (Integer) module_tv.getTag();
		DialogSingleChoice.getInstance("收藏类型", list, select, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				module_tv.setText(obj.name);
				module_tv.setTag(obj.id);
				// Only the unfiltered list gets automatic paging back.
				if (obj.id == -1) {
					setListOnLastItemVisibleListener();
				} else {
					listEnshrine.setOnLastItemVisibleListener(null);
				}
				// Old rows are cleared and the view is redrawn before the reload, so the previous
				// category's rows do not stay on screen.
				enshrineInfoAdapter.getList().clear();
				enshrineInfoAdapter.notifyDataSetChanged();
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_DOWN;
					loadEnshrineInfoTask = new LoadEnshrineInfoTask();
					loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
							module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
							null});
				}
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 加载动态数据的异步任务
	 * 
	 */
	private class LoadEnshrineInfoTask extends AsyncTask<String, Void, ArrayList<EnshrineInfoImpl>> {
		/**
		 * Set by loadEnshrineInfoRemote and kept on the task so onCancelled can cancel a pending
		 * wait.
		 */
		PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			// Only page appends show the footer in its loading state; full reloads show no footer
			// while they run.
			if (refreshType.equals(REFRESH_TYPE_UP)) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(EnshrineActivity.this);
				if (!enshrineInfoAdapter.getList().contains(loadingItem)) enshrineInfoAdapter.getList().add(loadingItem);
				enshrineInfoAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null) collector.cancel();
			super.onCancelled();
		}

		@Override
		protected ArrayList<EnshrineInfoImpl> doInBackground(String... params) {
			ArrayList<EnshrineInfoImpl> list = null;
			if (params == null || params.length == 0) {
				return list;
			}
			// A down load empties the local table, then re-reads the first page only if the remote
			// reply reports items. Otherwise it returns null, so a zero-item reply ends in the
			// same retry footer as a failure.
			if (refreshType.equals(REFRESH_TYPE_DOWN)) {
				EnshrineInfoProviderImpl provider = (EnshrineInfoProviderImpl) DBHelper.getInstance().getProvider(
						IEnshrineInfoProvider.class);
				provider.deleteAll();
				if (loadEnshrineInfoRemote()) {
					list = loadEnshrineInfoLocal(params[0], params[1], null, collector);
				}
			} else {
				list = loadEnshrineInfoLocal(params[0], params[1], params[2], collector);
			}
			return list;
		}

		private boolean loadEnshrineInfoRemote() {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// The connection is checked after xmppPreExecute, and an unconnected or
			// unauthenticated state returns false without sending anything.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}
			XMPPConnection connection = xmpp.getConnection();
			IQ response = null;
			EnshrineInfoPacket packet = new EnshrineInfoPacket();
			EnshrinesInfo enshrinesInfo = new EnshrinesInfo();
			enshrinesInfo.setUpdatedate(getUserDetailMaxTime());
			packet.addItem(enshrinesInfo);
			try {
				// Filtering by this packet's ID means only the reply to this request is collected;
				// nextResult waits up to the reply timeout and gives null if none arrives. Any
				// exception is printed and leaves response null, and finally always cancels the
				// collector.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) collector.cancel();
			}

			// A timeout, a failed send or an ERROR reply all count as failure.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			}
			// The cast relies on the reply being parsed into an EnshrineInfoPacket.
			EnshrineInfoPacket userPacket = (EnshrineInfoPacket) response;
			int count = userPacket.getItemCount();
			return count > 0;
		}

		@Override
		protected void onPostExecute(ArrayList<EnshrineInfoImpl> result) {
			// isLoading is cleared first so later triggers can start a load; the refresh animation
			// stops and pull-down is enabled.
			isLoading = false;
			listEnshrine.onRefreshComplete();
			listEnshrine.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(View.GONE);

			// On failure the footer becomes a retry prompt and the list rows are left as they
			// were.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else {
				if (result.size() > 0) {
					// A down load replaces all rows; an up load removes the footer, appends, and
					// then re-adds it at the end.
					if (refreshType.equals(REFRESH_TYPE_DOWN)) {
						enshrineInfoAdapter.getList().clear();
					} else {
						enshrineInfoAdapter.getList().remove(loadingItem);
					}
					// For example, 7 rows (< 10) set the footer to the "no more" string, while a
					// full page of 10 sets "点击加载更多".
					if (result.size() < PAGENUM) {
						Resources res = getResources();
						if (res != null) loadingItem.loadingText = res.getString(R.string.list_nomore);
					} else {
						loadingItem.loadingText = "点击加载更多";
					}
					loadingItem.loadingState = -1;
					enshrineInfoAdapter.addList(result);
					enshrineInfoAdapter.getList().add(loadingItem);
				} else {
					// An empty result keeps the current rows and only marks the footer "no more".
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
				}
			}
			
			enshrineInfoAdapter.notifyDataSetChanged();

			noresultll.setVisibility(View.GONE);
			// The footer counts as an item here, so the no-result view shows only when the list is
			// fully empty.
			if (enshrineInfoAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 加载本地与搜索本地的异步任务
	 * 
	 */
	private class LoadLocalEnshrineTask extends AsyncTask<String, Void, ArrayList<EnshrineInfoImpl>> {
		private PacketCollector collector;
		private boolean isSearch;
		// A local load never pages, so inside this task the refresh type is always down.
		private final String refreshType = REFRESH_TYPE_DOWN;
		
		

		/**
		 * In search mode onPostExecute clears the list first, and it neither starts a remote load
		 * nor restores paging.
		 */
		public LoadLocalEnshrineTask( boolean isSearch) {
			this.isSearch = isSearch;
		}
		public  LoadLocalEnshrineTask( ) {}

		@Override
		protected void onCancelled() {
			if (collector != null) collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (refreshType.equals(REFRESH_TYPE_UP)) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(EnshrineActivity.this);
				if (!enshrineInfoAdapter.getList().contains(loadingItem)) {
					enshrineInfoAdapter.getList().add(loadingItem);
				}
				enshrineInfoAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected ArrayList<EnshrineInfoImpl> doInBackground(String... params) {
			// Always the first page, since the time is null.
			return loadEnshrineInfoLocal(params[0], params[1],null, collector);
		}

		@Override
		protected void onPostExecute(ArrayList<EnshrineInfoImpl> result) {
			listEnshrine.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// A search clears even when nothing matched, while a normal load appends to whatever
			// rows are already there.
			if (isSearch) enshrineInfoAdapter.getList().clear();
			if (result != null) {
				if (result.size() > 0) {
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
					enshrineInfoAdapter.addList(result);
					enshrineInfoAdapter.getList().add(loadingItem);
				}
			}

			enshrineInfoAdapter.notifyDataSetChanged();

			noresultll.setVisibility(View.GONE);
			// The footer is added with any results, so a count of 0 or 1 means no real rows,
			// assuming the list was empty before.
			if ( enshrineInfoAdapter.getCount() <= 1) {
				noresultll.setVisibility(View.VISIBLE);
			}
			// The first local load then starts the remote refresh, unless another load is already
			// running, and re-enables paging when the last item shows. A search does neither;
			// search() starts its own remote load.
			if (!isSearch) {
				setListOnLastItemVisibleListener();
				if (!isLoading) {
					isLoading = true;
					EnshrineActivity.this.refreshType = REFRESH_TYPE_DOWN;
					loadEnshrineInfoTask = new LoadEnshrineInfoTask();
					// Passes keyword, category and a null time, like the other full reloads.
					loadEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] { worktask_search_keyword.getText().toString(),
							module_tv.getTag() != null ? module_tv.getTag().toString() : "-1",
							null });
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		if (enshrineInfoAdapter != null) {
			// Stops the adapter's own work and both loads; onCancelled is also called directly so
			// any collector is cancelled at once.
			enshrineInfoAdapter.cancleTask();
		}
		if (LoadLocalEnshrineTask != null ) {
			LoadLocalEnshrineTask.cancel(true);
			LoadLocalEnshrineTask.onCancelled();
		}
		if (loadEnshrineInfoTask != null ) {
			loadEnshrineInfoTask.cancel(true);
			loadEnshrineInfoTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Leaves edit mode: restores the next button's text, passes false to the adapter's
	 * setVisibility and puts the back arrow back on prev.
	 */
	private void resumeHeaderPrev() {
		// 更换右侧按钮
		header.setButtonNextText("编辑");
		enshrineInfoAdapter.setVisibility(false);
		 header.setButtonPrevText("");
		header.setButtonPrevDrawable(R.drawable.arrow_left_selector);
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first, and only closes the screen when already in normal mode.
		if (header.getButtonPrev().getText().equals("取消")) {
			resumeHeaderPrev();
		} else {
			super.onBackPressed();
		}
	}
}

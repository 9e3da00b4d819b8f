/*
 * Lists announcements in a pull-to-refresh list by first asking an XMPP server for changes and
 * then reading one page from the local database. On create, a permission check and a type-loading
 * task start in parallel, and the type task's completion starts the first pull-down load. A
 * pull-down sends the stored newest times and rebuilds the list, while a pull-up sends the update
 * time of the oldest row shown and appends the next page. The fields isLoading, isPullDown,
 * maxUpdateTime and minUpdateTime are shared between the UI thread and these tasks. Searching
 * reads the local database by keyword and disables paging. A delete sends an IQ SET and, on
 * success, broadcasts the refresh action that this screen's receiver listens for.
 */
package com.cms.activity.activity_announcement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cms.activity.R;
import com.cms.adapter.AnnouncementAdapter;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DbResult;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.db.provider.AnnouncementTypeProviderImpl;
import com.cms.db.provider.AnnouncementViewUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.AnnouncementTypePacket;
import com.cms.xmpp.packet.model.AnnouncementInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class AnnouncementActivity extends BaseFragmentActivity{
	
	private ProgressBar loading_progressbar;
	private PullToRefreshListView noticeListView;
	private ImageView quickSearchBtn;
	private EditText search_keyword_et;
	private ViewGroup noresultll;
	private AnnouncementAdapter announcementAdapter;
	private ArrayList<AnnouncementTypeInfoImpl> result;
	/**
	 * Broadcast action that puts this list into refreshing state; DeleteAnnouncementTask sends the
	 * same string literal after a successful delete.
	 */
	public static final String MOS_ACTION_ANNOUNCEMENT_REFLASH = "MOS_ACTION_ANNOUNCEMENT_REFLASH";
	/**
	 * Set in the background of a pull-down from the view-user provider and sent to the server with
	 * the request.
	 */
	private String maxViewTime;//最大浏览时间
	/**
	 * Overwritten during a pull-down with the local maximum time for this user and sent to the
	 * server; after results are shown it becomes the update time of the first row.
	 */
	private String maxUpdateTime;
	/**
	 * Update time of the last adapter row, refreshed after each load; a pull-up sends it to the
	 * server and uses it as the bound for the local query. It is null until a load has produced
	 * rows.
	 */
	private String minUpdateTime;
	/**
	 * Rows per local page; a page shorter than this turns off pull-up in onPostExecute.
	 */
	private final int pageSize = 15;
	private Context mcontext;
	private int iUserId;
	/**
	 * True from LoadAnnouncementTask.onPreExecute to its onPostExecute; while set, new pull
	 * requests are ended at once instead of starting a second load.
	 */
	private boolean isLoading;
	/**
	 * Chooses the direction of the next load; it is set on the UI thread before the task starts
	 * and read in doInBackground.
	 */
	private boolean isPullDown =true;
	private LoadAnnouncementTask loadAnnouncementTask;
	private LoadAnnouncementTypeTask loadTypeTask;
	private CheckAnnouncementAuth checkAnnouncementAuth;
	private UIHeaderBarView mHeader;
	private BroadcastReceiver mRefreshAnnounReceiver;
	
	/**
	 * Formats the upper time bound that a pull-down passes to the local query.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		mcontext = this;
		// Read once; it is used as the owner check for deletes and as the user filter in local
		// queries.
		iUserId = XmppManager.getInstance().getUserId();
		announcementAdapter = new AnnouncementAdapter(mcontext);
		initViews();
		initEvents();
		// The list is not loaded here: the type task's onPostExecute calls pullDownAnnouncements,
		// so the adapter has its types before the first rows arrive.
		checkAnnouncementAuth = new CheckAnnouncementAuth();
		checkAnnouncementAuth.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		loadTypeTask = new LoadAnnouncementTypeTask();
		loadTypeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	private void initViews(){
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		// The add button stays hidden unless CheckAnnouncementAuth reports manage permission.
		mHeader.setButtonLastVisible(false);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		
		noticeListView = (PullToRefreshListView)findViewById(R.id.noticeListView);
		// BOTH allows pull-down refresh and pull-up paging; a short page or a search narrows this
		// later.
		noticeListView.setMode(Mode.BOTH);
		noticeListView.setAdapter(announcementAdapter);
		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_et.setHint("请输入公告关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView)findViewById(R.id.noResult_tv)).setText("当前没有公告");
	}
	
	private void initEvents(){
		/*
		 * 接收添加公告
		 * */
		mRefreshAnnounReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
					// Only switches the list to its refreshing state; the receiver is registered
					// in initEvents and unregistered in onDestroy.
					noticeListView.setRefreshing();
			}
		};
		registerReceiver(mRefreshAnnounReceiver, new IntentFilter(MOS_ACTION_ANNOUNCEMENT_REFLASH));
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener(){

			@Override
			public void onButtonPrevClick(View v) {
				// Back button: broadcasts ACTION_REFRESH_NOTIFICATION, then closes with a
				// slide-out animation.
				Intent intent = new Intent();
				intent.setAction("ACTION_REFRESH_NOTIFICATION");
				sendBroadcast(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {}

			@Override
			public void onButtonLastClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AnnouncementActivity.this, AnnouncementAddActivity.class);
				AnnouncementActivity.this.startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			
		});
		noticeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mcontext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull during a running load is ended immediately rather than queued.
                if (isLoading){
                    noticeListView.onRefreshComplete();
                } else {
                	// Otherwise the type task is restarted, and its onPostExecute starts the
                	// announcement load, so a pull-down refreshes the types first and then the
                	// rows.
                	if (loadTypeTask != null){
                		// Called directly so the old task's packet collector is cancelled before
                		// cancel(true) interrupts its thread.
                		loadTypeTask.onCancelled();
                		loadTypeTask.cancel(true);
                	}
    				loadTypeTask = new LoadAnnouncementTypeTask();
    				loadTypeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullUpAnnouncements();
			}
		});
		noticeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one higher than adapter indices, so position 1 maps to
				// adapter item 0.
				AnnouncementInfoImpl ainfo = announcementAdapter.getItem(position -1);
				// Rows with itemType 1 do not open the detail screen.
				if (ainfo.itemType == 1){
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("announcementId", ainfo.getAnnouncementId());
				intent.putExtra("createtime", ainfo.getCreatetime());
				intent.setClass(AnnouncementActivity.this, AnnouncementDetialActivity.class);
				// The refresh flag is requested only for unread rows or rows with new tips;
				// together with position it lets onActivityResult update that row in memory.
				if (ainfo.getNewTipCount() > 0 || ainfo.getIsRead() == 0){
					intent.putExtra("isNeedListRefresh", true);
				}
				intent.putExtra("position",position-1);
				AnnouncementActivity.this.startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		noticeListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				final AnnouncementInfoImpl ainfo = announcementAdapter.getItem(position -1);
				// Only the creator gets the delete dialog; other long-presses are still consumed
				// by returning true, with no effect.
				if(iUserId == ainfo.getCreateUserId()){
					
					DialogTitleWithContent.getInstance("提示", "确定要删除该公告吗？", new OnSubmitClickListener() {
						
						@Override
						public void onSubmitClick() {
							new DeleteAnnouncementTask(ainfo.getAnnouncementId()).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}
					}).show(getSupportFragmentManager(), "DialogFragmentChat");
					
				}
				return true;
			}
		});
		
		search_keyword_et.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so any other editor action keeps its
				// default handling.
				boolean isEnter = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					isEnter = true;
				}
				return isEnter;
			}
		});
		
		quickSearchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}
	
	private void setProgressBarClickListener(){
		// The adapter's loading button takes the same path as a pull-up.
		announcementAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {
			
			@Override
			public void onLoadingBtnClick() {
				pullUpAnnouncements();
			}
		});
	}
	private void setListOnLastItemVisibleListener(){
		noticeListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
	}
	private void search(){
		String keyword = search_keyword_et.getText().toString();
		// A non-empty keyword disables pulling and shows the spinner, then queries on the serial
		// executor so searches finish in the order they were typed.
		if (!Util.isNullOrEmpty(keyword)){
			noticeListView.setMode(Mode.DISABLED);
			loading_progressbar.setVisibility(View.VISIBLE);
			noticeListView.setOnLastItemVisibleListener(null);
			new QueryAnnouncementTask(keyword).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		} else {
			// An empty keyword goes back to paging; pullDownAnnouncements resets the mode to BOTH
			// and reloads the first page.
			setListOnLastItemVisibleListener();
			pullDownAnnouncements(true);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the tip count of the returned row and marks it read in memory without a reload;
		// position is the adapter index sent in the click intent.
		if(Activity.RESULT_OK == resultCode){
			int position = data.getIntExtra("position", -1);
			boolean isNeedListRefresh = data.getBooleanExtra("isNeedListRefresh", false);
			if (isNeedListRefresh){
				announcementAdapter.getItem(position).setNewTipCount(0);
				announcementAdapter.getItem(position).setIsRead(1);
				announcementAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void pullDownAnnouncements(boolean isFirstLoad){
		// A pull-down always restores Mode.BOTH, which undoes any narrowing left by a short page
		// or a search.
		if (isLoading){
			noticeListView.onRefreshComplete();
		} else {
			isPullDown = true;
			noticeListView.setMode(Mode.BOTH);
			loadAnnouncementTask = new LoadAnnouncementTask();
			loadAnnouncementTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void pullUpAnnouncements(){
		// A pull-up keeps the current mode and loads rows older than minUpdateTime.
		if (isLoading){
			noticeListView.onRefreshComplete();
		} else {
			isPullDown = false;
			loadAnnouncementTask = new LoadAnnouncementTask();
			loadAnnouncementTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
	@Override
	protected void onDestroy() {
		// For each of the three tasks, cancel(true) is followed by a direct onCancelled call,
		// which cancels its packet collector at once.
		if (loadAnnouncementTask != null){
			loadAnnouncementTask.cancel(true);
			loadAnnouncementTask.onCancelled();
		}
		if (checkAnnouncementAuth != null){
			checkAnnouncementAuth.cancel(true);
			checkAnnouncementAuth.onCancelled();
		}
		if (loadTypeTask != null){
			loadTypeTask.cancel(true);
			loadTypeTask.onCancelled();
		}
		if (mRefreshAnnounReceiver != null){
			// The field is nulled after unregistering, so a second pass would skip the unregister.
			unregisterReceiver(mRefreshAnnounReceiver);
			mRefreshAnnounReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Redraws rows so that changes made in onActivityResult are shown.
		announcementAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Syncs with the server, then reads one page of 15 from the local database in the direction
	 * given by isPullDown.
	 */
	class LoadAnnouncementTask extends AsyncTask<Boolean, Void, List<AnnouncementInfoImpl>> {
		private PacketCollector collector;

		protected void onPreExecute() {
			// Set on the UI thread before the background work, so a pull that follows sees the
			// load as running.
			isLoading = true;
			noresultll.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AnnouncementInfoImpl> result) {
			super.onPostExecute(result);
			isLoading = false;
			noticeListView.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The mode is reset first and then narrowed. For example, 9 rows (fewer than 15) means
			// no older page exists, so only PULL_FROM_START remains; a full page of 15 keeps BOTH.
			noticeListView.setMode(Mode.BOTH);
			// A null result leaves the list and the time bounds unchanged.
			if (result != null) {
				// A pull-down replaces the rows, while a pull-up appends them.
				if (isPullDown) {
					announcementAdapter.clear();
				}
				if (result.size() > 0) {
					if (result.size() < pageSize) {
						noticeListView.setMode(Mode.PULL_FROM_START);
					}
					announcementAdapter.addAll(result);
				}
				announcementAdapter.notifyDataSetChanged();
				if (announcementAdapter.getCount() <= 0) {
					noresultll.setVisibility(View.VISIBLE);
				}
				if (announcementAdapter.getCount() > 0) {
					// The bounds come from the first and last adapter rows; minUpdateTime becomes
					// the lower bound of the next pull-up.
					maxUpdateTime = announcementAdapter.getItem(0).getUpdatetime();
					minUpdateTime = announcementAdapter.getItem(announcementAdapter.getCount() - 1).getUpdatetime();
				}
			}
		}
		@Override
		protected void onCancelled() {
			// Stops the collector so it no longer receives packets for this request.
			if (collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
		private String getMaxUpdateTime(){
			AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
			// The newest stored time for this user is sent as the server sync bound on pull-down.
			String maxtime = announcementProvider.getMaxTime(iUserId);
			return maxtime;
		}
		
		private String getMaxViewTime(){
			AnnouncementViewUserProviderImpl impl = new AnnouncementViewUserProviderImpl();
			String maxViewTime = impl.getMaxViewTime();
			return maxViewTime;
		}

		@Override
		protected List<AnnouncementInfoImpl> doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()){
				XMPPConnection conn = xm.getConnection();
				AnnouncementPacket packet = new AnnouncementPacket();
				if (isPullDown) {
					maxUpdateTime = getMaxUpdateTime();
					maxViewTime = getMaxViewTime();
					packet.setMaxTime(maxUpdateTime);
					packet.setMaxViewTime(maxViewTime);
				} else {
					packet.setMinTime(minUpdateTime);
				}
				// The collector is created before sending so that a reply arriving early is not
				// missed.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null){
						collector.cancel();
					}
				}
			}
			// Whatever happens with the server, including timeouts, exceptions or no connection,
			// the result comes from the local database.
			return loadLocalAnnouncements(isPullDown);
		}
		
		private List<AnnouncementInfoImpl> loadLocalAnnouncements(boolean isPullDown){
			List<AnnouncementInfoImpl> tmepAnnoInfos = new ArrayList<AnnouncementInfoImpl>();
			AnnouncementInfoImpl ainfo = new AnnouncementInfoImpl();
			AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
			
			// A pull-down bounds the query by an hour past now; a pull-up bounds it by the oldest
			// shown update time.
			if(isPullDown){
				Calendar tempCal = Calendar.getInstance();
				// An hour from now (23:05 gives 00:05 of the next day) is the upper time bound for a
				// pull-down page.
				tempCal.add(Calendar.HOUR_OF_DAY, 1);
				String maxUpdateTime = format.format(tempCal.getTime());
				ainfo.setUpdatetime(maxUpdateTime);
			}else{
				ainfo.setUpdatetime(minUpdateTime);
			}
			ainfo.setUserId(iUserId);
			// Always requests page 1 of 15; the time bound in ainfo moves the window instead of a
			// page number.
			DbResult<AnnouncementInfoImpl> announcementInfoImpl = announcementProvider.getAnnouncement(1, pageSize, ainfo, isPullDown);
			// A null DbResult gives an empty list, so a pull-down clears the rows and shows the
			// no-result view.
			if (announcementInfoImpl != null){
				tmepAnnoInfos = announcementInfoImpl.getList();
			}
			
			return tmepAnnoInfos;
		}
	}

	//加载公告分类
	class LoadAnnouncementTypeTask extends AsyncTask<Boolean, Void, ArrayList<AnnouncementTypeInfoImpl>> {
		/**
		 * Kept in a field so onCancelled can stop it while nextResult is waiting.
		 */
		private PacketCollector collector;
		@Override
		protected void onCancelled() {
			if (collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ArrayList<AnnouncementTypeInfoImpl> result) {
			// Any result continues into the first pull-down load, including null from no
			// connection, an error reply, a timeout or an exception; the adapter then receives
			// null types.
			announcementAdapter.setAnnouncementTypes(result);
			pullDownAnnouncements(true);
			super.onPostExecute(result);
		}


		@Override
		protected ArrayList<AnnouncementTypeInfoImpl> doInBackground(Boolean... params){
			AnnouncementTypeProviderImpl dbTypeProvider = new AnnouncementTypeProviderImpl();
			XmppManager xm = XmppManager.getInstance();
			if (xm.isConnected() && xm.isAuthenticated()) {
				AnnouncementTypePacket typePacket = new AnnouncementTypePacket();
				typePacket.setType(IqType.GET);
				XMPPConnection connection = xm.getConnection();
				try {
					// Registered before sending, so the reply matching this packet ID cannot be
					// missed.
					collector = connection.createPacketCollector(new PacketIDFilter(typePacket.getPacketID()));
					connection.sendPacket(typePacket);
					// Waits up to the standard reply timeout.
					AnnouncementTypePacket response = (AnnouncementTypePacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// The reply only signals success; the types themselves are read from the local
					// database.
					if (response != null && response.getType() != IqType.ERROR){
						// If the cast or the provider call throws, the exception is caught and the
						// method returns null.
						return (ArrayList<AnnouncementTypeInfoImpl>) dbTypeProvider.getAllAnnouncementTypes().getList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null){
						collector.cancel();
					}
				}
			}
			return null;
		}
	}

	class CheckAnnouncementAuth extends AsyncTask<Void, Void, Integer>{
		private PacketCollector collector;
		
		@Override
		protected void onCancelled() {
			if (collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Shows the add button only when the check returned 1.
			if (result == 1){
				mHeader.setButtonLastVisible(true);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				AnnouncementPacket packet = new AnnouncementPacket();
				// Asks the server for the user's permissions instead of announcements.
				packet.setCheckpower(1);
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						AnnouncementPacket resultPacket = (AnnouncementPacket)response;
						// The method returns 1 only when the reply echoes checkpower 1 and grants
						// p_manage 1. Any other reply, an error, a timeout, an exception or no
						// connection returns 0.
						if (resultPacket.getCheckpower() == 1 && resultPacket.getP_manage() == 1) {
							return 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null){
						collector.cancel();
					}
				}
			}
			return 0;
		}
		
	}

	/**
	 * Searches only the local database by keyword, with no server request.
	 */
	class QueryAnnouncementTask extends AsyncTask<Boolean, Void, List<AnnouncementInfoImpl>> {
		String keyword;

		public QueryAnnouncementTask(String keyword){
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			noresultll.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AnnouncementInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);
			// The previous rows are always cleared; a null or empty result shows the no-result
			// view. Paging stays disabled until a search with an empty keyword.
			announcementAdapter.clear();
			if(result != null && result.size() > 0){
				announcementAdapter.addAll(result);
			} else {
				noresultll.setVisibility(View.VISIBLE);
			}
			announcementAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected List<AnnouncementInfoImpl> doInBackground(Boolean... params) {

			AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
			List<AnnouncementInfoImpl> list = announcementProvider.queryAnnouncements(keyword);
			return list;
		}
	}

	class DeleteAnnouncementTask extends AsyncTask<Boolean, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		
		private final int annid;
		public DeleteAnnouncementTask(int annid){
			this.annid = annid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(AnnouncementActivity.this,collector);
			dialog.setMsg("正在执行删除操作...");
			dialog.show();

			XmppManager xmpp = XmppManager.getInstance();
		    // Only shows a warning; the task keeps running, doInBackground then returns false, and
		    // the failure tip follows.
		    if (!xmpp.isConnected() || !xmpp.isAuthenticated()){
		    	DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
		    }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The progress dialog opened in onPreExecute is closed before either result tip is
			// shown.
			dialog.dismiss();
			
			if( result ){
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "删除成功");
				// One second after success, the refresh action is broadcast; this screen's
				// receiver then puts the list into refreshing state.
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				    	 Intent intent = new Intent("MOS_ACTION_ANNOUNCEMENT_REFLASH");
					     sendBroadcast(intent);
				    }
				}, 1000);
			}else{
				DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "删除失败" );
			}
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// With no authenticated connection, no packet is sent and the delete reports failure.
			if(xm.isConnected() && xm.isAuthenticated()){
				XMPPConnection connection = xm.getConnection();
				AnnouncementPacket annPacket = new AnnouncementPacket();
				annPacket.setType(IqType.SET);
				//标识是删除操作
				annPacket.setIsDel(1);
				AnnouncementInfo  nnInfo = new AnnouncementInfo();
				// Only the ID is filled in, since the delete request identifies the announcement
				// by ID alone.
				nnInfo.announcementId = annid;
				annPacket.addAnnouncements(nnInfo);
				
				annPacket.addItem(nnInfo);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(annPacket.getPacketID()));
					connection.sendPacket(annPacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// Only a RESULT reply counts as success. A timeout (null), an ERROR reply or
					// an exception returns false.
					if (response != null && response.getType() == IqType.RESULT){
						return true;
					}
				} catch (Exception e) {
					return false;
				} finally {
					if (collector != null){
						collector.cancel();
					}
				}
			}
			return false;
		}
	}

}

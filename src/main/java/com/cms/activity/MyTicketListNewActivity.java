/*
 * Shows a paged, pull-to-refresh list of one user's tickets, loaded either over HTTP from a ticket
 * list endpoint or through an XMPP request packet. Filters come from the number field and from an
 * advanced-search screen, whose result fills a SearchForm. A fresh search (pull-down, keyboard
 * search, quick button or advanced result) resets page to 1, clears the adapter and noMore, then
 * calls search(1). searchHttp appends each returned page and advances page until the server's
 * total is reached, while LoadRemoteTickets runs on a background executor and keeps a trailing
 * loading row with its own paging rules. The fields page, noMore, mIsLoading and pullType are
 * shared by both paths and the list listeners, and a detail screen's result patches one row in
 * place.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.browserfun.NetManager.JSONResult;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.MyTicketNewAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.TicketnewExecsInfo;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketnewReplyInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;
import com.cms.xmpp.packet.model.TicketsNewRepliesInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 我的罚单
 */
public class MyTicketListNewActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private PullToRefreshListView ticketlistview;
	private MyTicketNewAdapter ticketAdapter;
	private LoadRemoteTickets loadRemoteTickets;
	/**
	 * A single footer row reused by LoadRemoteTickets; onCreate gives it itemType 1, and each load
	 * rewrites its loadingState (0 while loading, -1 once settled) and loadingText.
	 */
	private TicketnewInfo loadingItem;
	/**
	 * Request code for the detail screen; onActivityResult treats any OK result whose code is not
	 * 1000 as a detail result.
	 */
	private final int intent_to_detailActivity_requestcode =100;
	/**
	 * The user whose tickets are listed, taken from the TICKET_USERID extra and defaulting to the
	 * logged-in XMPP user; it is passed to the adapter and to the detail screen.
	 */
	private int iUserId;
	public static String TICKET_USERID = "userId";
	private HashMap<Integer, TicketExchangeInfoImpl> ticketExchanges= new HashMap<Integer, TicketExchangeInfoImpl>();
	/**
	 * Only the XMPP path reads this: "down" makes onPostExecute replace the list, and "up" makes
	 * it append after removing the loading row.
	 */
	private String pullType="down";
	/**
	 * Only onPostExecute compares against this; both request paths send the literal 10, so
	 * changing it alone does not change request sizes.
	 */
	private final int pageSize = 10;//每页显示的item数量
	/**
	 * One-based. searchHttp advances it after a successful page, while the loading-row click
	 * advances it before an XMPP request.
	 */
	private int page=1;//当前页码
	/**
	 * Cleared in onPreExecute and set only when a load returns rows, so after a failed load the
	 * retry click requests the same page again.
	 */
	private boolean canPageIncrement;// 用于判断当前页面是不是可以上拉翻页
	/**
	 * Set by LoadRemoteTickets and while an HTTP search is pending.
	 */
	private boolean mIsLoading;
	private ViewGroup noresultll ;
	private ProgressBar loading_progressbar;
	private EditText search_keyword_et;
	private ImageView quickSearchBtn;
	String keyword;
	SearchForm searchForm;
	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;
	private TextView tv_advance;
	private int searchType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_newlist);
		loadingItem= new TicketnewInfo();
		loadingItem.itemType=1;
		int myId =XmppManager.getInstance().getUserId();
		iUserId=getIntent().getIntExtra(TICKET_USERID,myId);
		ticketAdapter = new MyTicketNewAdapter(this);
		ticketAdapter.setUserId(iUserId);
		initView();
		initEvent();
		// The first load goes through the HTTP path with the SearchForm filters still unset.
		search(1);

		showMyTicketOperationGuide();
	}
	/**
	 * 初始化界面上所有的View
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		loading_progressbar =(ProgressBar) findViewById(R.id.loading_progressbar);
		ticketlistview = (PullToRefreshListView) findViewById(R.id.mybill_listview);
		ticketlistview.setAdapter(ticketAdapter);
		// BOTH enables pull-down refresh and pull-up paging; onPostExecute later narrows this to
		// PULL_FROM_START.
		ticketlistview.setMode(Mode.BOTH);
		search_keyword_et = (EditText)findViewById(R.id.search_keyword_et);
		search_keyword_et.setHint("请输入罚单编号");
		// Ticket numbers are numeric and the keyword is later
		// parsed with Integer.parseInt.
		search_keyword_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		noresultll =  (ViewGroup) findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("当前没有罚单");

		// 操作指引
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		tv_advance  =(TextView) findViewById(R.id.tv_advance);
		tv_advance.setVisibility(View.VISIBLE);
		tv_advance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyTicketListNewActivity.this, ActivityTicketAdvance.class);
				// onActivityResult matches 1000 and reads the "ticket" bundle this screen returns.
				startActivityForResult(intent,1000);
			}
		});
		searchForm = new SearchForm();
	}
	private void initEvent() {
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View unused) {
				finish();
	            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View unused) {
				
			}

			@Override
			public void onButtonLastClick(View v) {

			}

		});
		
		ticketlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener's position is one greater than the adapter index, so position-1 is
				// used to fetch the row and is also the position the detail screen hands back.
				TicketnewInfo infoImpl = ticketAdapter
						.getItem(position-1);
				// Only rows with a positive recordid open the detail screen.
				if(infoImpl.recordid > 0){
					Intent intent = new Intent();
					intent.putExtra("ticketnewInfo", infoImpl);
					// Both extras come back in onActivityResult, where they clear the row's
					// new-tip count and replace its replies.
					intent.putExtra("isNeedListRefresh", true);
					intent.putExtra("position", position-1);
					intent.putExtra(TICKET_USERID, iUserId);
					intent.setClass(MyTicketListNewActivity.this, MyTicketNewDetailActivity.class); 
					startActivityForResult(intent,intent_to_detailActivity_requestcode);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			}
		});

		ticketlistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is emptied and paging reset before page 1 is fetched again; without
				// resetting noMore, searchHttp would only show its toast.
				ticketAdapter.clear();
				ticketAdapter.notifyDataSetChanged();
				page =1;
				noMore = false;
				search(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is kept here, already advanced by the last successful searchHttp, so the
				// next page is appended; once noMore is set this only toasts.
				search(1);
			}
		});

		// 搜索编辑器上的键盘监听
		search_keyword_et
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean bRet = false;
						// Only the search action is consumed; other actions return false and keep
						// their default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// 隐藏键盘
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							page =1;
							ticketAdapter.clear();
							noMore = false;
							search(1);
							bRet = true;
						}
						return bRet;
					}
				});

		// 快速搜索按钮的点击监听
		quickSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				page =1;
				ticketAdapter.clear();
				noMore = false;
				search(1);
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
			}
		});

		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}
	/**
	 * 点击“加载更多”的 progressbar 时的监听
	 */
	private void setProgressBarClickListener() {
		ticketAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

			@Override
			public void onLoadingBtnClick() {
				// This guard prevents overlapping loads. Note that it starts the XMPP task, not
				// searchHttp.
				if (!mIsLoading) {
					if (canPageIncrement) {
						page++;
					}
					pullType = "up";
					loadRemoteTickets=new LoadRemoteTickets();
					loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[]{});
				}
			}
		});
	}

	/**
	 * 设置 ListView 滑动到底部时进行上拉翻页的监听
	 */
	private void setListOnLastItemVisibleListener() {
		ticketlistview
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Reaching the bottom loads the next HTTP page unless a load is already
						// running.
						if (!mIsLoading) {
							search(1);
						}
					}

				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// noMore is kept, so a fully loaded list is not fetched again after returning to this screen.
	}
	boolean noMore = false;//无更多数据，没有有下一页
	/**
	 * Message 100 is posted by the noMore branch of searchHttp so the pull indicator closes a
	 * second after the toast.
	 */
	Handler handler = new Handler(){
	   @Override
	   public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   if(msg.what == 100)
			   ticketlistview.onRefreshComplete();
	   }
	};
	private void searchHttp(SearchForm searchForm) {
		// Once every row is loaded, no request is sent; the toast appears and the refresh
		// indicator is closed through the delayed handler message.
		if(noMore){
			Toast.makeText(this, "无更多数据", Toast.LENGTH_SHORT).show();
			ticketAdapter.notifyDataSetChanged();
			loading_progressbar.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(100, 1000);
			return;
		}
		loading_progressbar.setVisibility(View.VISIBLE);
		mIsLoading = true;
		final String partUrl ="/Efficiency/GetTicketList";
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("pagesize", "10");
		map.put("ticketId", searchForm.num);
		// Day strings are widened to whole days: a start day gets 00:00:00 and an end day gets
		// 23:59:59, while an empty value stays empty.
		map.put("startDate",TextUtils.isEmpty(searchForm.startTime) ? "" :searchForm.startTime+" 00:00:00");
		map.put("endDate",TextUtils.isEmpty(searchForm.endTime) ? "" : searchForm.endTime+" 23:59:59");
		map.put("ticketState", searchForm.state);
		map.put("ticketType",searchForm.type);
		// This sends the logged-in user's id, not iUserId.
		map.put("userids",XmppManager.getInstance().getUserId()+"");

		NetManager manager = new NetManager(this);
		manager.post("", partUrl, map, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				mIsLoading = false;
				// getResult serves as both the success flag (>= 0) and, below, the total row count
				// compared to the adapter.
				JSONResult res = new JSONResult(response.body());
				// A negative result leaves the list as it is.
				if(res.getResult()>=0){
					JSONObject response1 = JSON.parseObject(response.body());
					JSONArray PageData = response1.getJSONArray("PageData");
					List<TicketnewInfo> ticketnewInfos = new ArrayList<>();
					if(PageData!=null && PageData.size()>0){
						for (int i = 0; i < PageData.size(); i++) {
							JSONObject obj =PageData.getJSONObject(i);
							TicketnewInfo ICompressedData =  new TicketnewInfo();
							//解析服务器返回的数据
							ICompressedData.calcscore=obj.getInteger("CalcScore");
							ICompressedData.score=obj.getInteger("Score");
							ICompressedData.createtime=obj.getString("CreateTime");
							ICompressedData.fromid=obj.getInteger("FromId");
							// The boolean IsReward is stored as 1 or 0.
							ICompressedData.isreward=obj.getBooleanValue("IsReward")?1:0;
							ICompressedData.typeid=obj.getInteger("TypeId");
							ICompressedData.modelid=obj.getInteger("ModelId");
							ICompressedData.recordid=obj.getInteger("RecordId");
							ICompressedData.setid=obj.getInteger("SetId");
							ICompressedData.recorddate=obj.getString("RecordDate");
							ICompressedData.recordmsg=obj.getString("RecordMsg");
							ICompressedData.userid = obj.getIntValue("UserId");
							JSONArray Replies = obj.getJSONArray("Replies");
							// replyCount and the parsed TicketnewReplyInfo list are set only for a
							// non-empty Replies array; otherwise both keep their defaults.
							if(Replies!=null && Replies.size()>0){
								ICompressedData.replyCount = Replies.size();
								TicketsNewRepliesInfo ticketsNewRepliesInfo= new TicketsNewRepliesInfo();
								ticketsNewRepliesInfo.replies=JSON.parseArray(Replies.toJSONString(),TicketnewReplyInfo.class);
								ICompressedData.ticketsNewRepliesInfo=ticketsNewRepliesInfo;
							}
							JSONObject Exec = obj.getJSONObject("Exec");
							if(Exec!=null){
								TicketnewExecsInfo ticketnewExecsInfo = new TicketnewExecsInfo();
								ticketnewExecsInfo.execid=Exec.getIntValue("ExecId");
								ticketnewExecsInfo.recordid=Exec.getIntValue("RecordId");
								ticketnewExecsInfo.userid= Exec.getIntValue("UserId");
								ticketnewExecsInfo.createtime=Exec.getString("CreateTime");
								ticketnewExecsInfo.feedback=Exec.getString("Feedback");
								ticketnewExecsInfo.percents=Exec.getIntValue("Percents");
								ticketnewExecsInfo.state=Exec.getIntValue("State");
								ICompressedData.ticketnewExecsInfo=ticketnewExecsInfo;
							}
							ticketnewInfos.add(ICompressedData);
						}
						ticketAdapter.addAll(ticketnewInfos);
						noresultll.setVisibility(View.GONE);
						// For example, with a total of 25 and pages of 10, the count reaches 10
						// and then 20, so page advances to 2 and then 3. After the third page the
						// count is 25, which is not greater, so noMore is set.
						if(res.getResult()>ticketAdapter.getCount()){
							page++;
						}else{
							noMore=true;
						}
					}else {
						// An empty page clears the whole adapter and shows the empty view,
						// including when earlier pages were already loaded.
						ticketAdapter.clear();
						noresultll.setVisibility(View.VISIBLE);
					}
					ticketAdapter.notifyDataSetChanged();
					loading_progressbar.setVisibility(View.GONE);
					ticketlistview.onRefreshComplete();
				}else{
					loading_progressbar.setVisibility(View.GONE);
					ticketlistview.onRefreshComplete();
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				mIsLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				ticketlistview.onRefreshComplete();
			}
		});
	}

	/**
	 * The parameter shadows the field. A value of 1 copies the edit text into searchForm.num and
	 * hands off to searchHttp. A value of 0 reads keyword, and any other value reuses the current
	 * keyword. Both of these then cancel any running task and start LoadRemoteTickets from page 1.
	 */
	private void search(int searchType){
		if (searchType == 0) {
			keyword = search_keyword_et.getText().toString();
		}else if(searchType==1){
			searchForm.num = search_keyword_et.getText().toString();
			searchHttp(searchForm);
			return;
		}
		page = 1;
		pullType = "down";
		if (loadRemoteTickets != null) {
			loadRemoteTickets.cancel(true);
		}
		// A keyword search disables pulling and bottom paging; without a keyword, the last-item
		// listener is restored.
		if (!Util.isNullOrEmpty(keyword)) {
			ticketlistview.setMode(Mode.DISABLED);
			ticketlistview.setOnLastItemVisibleListener(null);
			loadRemoteTickets=new LoadRemoteTickets();
			loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[]{});
		} else {
			if (loadRemoteTickets != null) {
				loadRemoteTickets.cancel(true);
				// onCancelled is called directly so the task's PacketCollector is released at
				// once.
				loadRemoteTickets.onCancelled();
			}
			setListOnLastItemVisibleListener();
			loadRemoteTickets=new LoadRemoteTickets();
			loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[]{});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; anything else goes straight to super.
		if (Activity.RESULT_OK == resultCode) {
			if(requestCode ==1000 ){
				Log.i("","");
				// A missing bundle leaves the list unchanged. The returned num is also written to
				// the edit text, because search(1) copies that text back into searchForm.num.
				Bundle zbundle = data.getBundleExtra("ticket");
				if (zbundle != null){
					String state = zbundle.getString("state");
					String type = zbundle.getString("type");
					String num= zbundle.getString("num");
					String start_time = zbundle.getString("start_time");
					String end_time = zbundle.getString("end_time");
					if(searchForm ==null){
						searchForm = new SearchForm();
					}
					search_keyword_et.setText(num);
					searchForm.state=state;
					searchForm.type=type;
					searchForm.num=num;
					searchForm.startTime=start_time;
					searchForm.endTime=end_time;
					page =1;
					ticketAdapter.clear();
					searchType=1;
					noMore = false;
					search(1);
				}
				// Returning here skips super.onActivityResult for the advanced-search request.
				return;
			}else{
				int position = data.getIntExtra("position", -1);
				boolean isNeedListRefresh = data.getBooleanExtra("isNeedListRefresh", false);
				TicketnewInfo newInfo = (TicketnewInfo) data.getSerializableExtra("ticketnewInfo");
				if(isNeedListRefresh){
					TicketnewInfo ticketNewInfo = ticketAdapter.getItem(position);
					ticketNewInfo.newTipCount = 0;
				}
				// The row's reply list is replaced by the detail screen's list, not merged, so
				// replies added there show on return.
				if(newInfo.ticketsNewRepliesInfo != null){
					TicketnewInfo tinfo = ticketAdapter.getItem(position);
					if(tinfo.ticketsNewRepliesInfo != null){
						tinfo.ticketsNewRepliesInfo.replies.clear();
					}else{
						tinfo.ticketsNewRepliesInfo = new TicketsNewRepliesInfo();
					}
					tinfo.ticketsNewRepliesInfo.replies.addAll(newInfo.ticketsNewRepliesInfo.replies);
				}
				ticketAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Values are sent verbatim as HTTP parameters; startTime and endTime are day strings widened
	 * by searchHttp.
	 */
	class SearchForm{
		String state;
		String type;
		String num;
		String startTime;
		String endTime;
	}


	/**
	 * 获取罚单
	 *
	 */
	class LoadRemoteTickets extends AsyncTask<Boolean, Void, List<TicketnewInfo>> {

		/**
		 * Kept so that onCancelled can cancel the collector while loadRemoteTicketInfo is waiting
		 * on it.
		 */
		private PacketCollector collector;

		/**
		 * Runs on the UI thread and applies the result to the adapter according to pullType.
		 */
		@Override
		protected void onPostExecute(List<TicketnewInfo> result) {
			super.onPostExecute(result);
			ticketlistview.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			ticketlistview.setVisibility(View.VISIBLE);
			// After any XMPP load, pull-up is turned off, so further paging happens through the
			// loading row or the last-item listener.
			ticketlistview.setMode(Mode.PULL_FROM_START);
			mIsLoading = false;
			// A null result means an error reply or timeout, and the loading row becomes a retry
			// button.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText="加载失败，点击重试";
			} else {
				if (result.size() > 0) {
					canPageIncrement = true;
					if (pullType.equals("down")) {
						ticketAdapter.clear();
					}else{
						ticketAdapter.remove(loadingItem);;
					}
					// 请求到数据是否大于分页默认数量
					if (result.size() < pageSize) {
						// 无分页数据，即请求的数据都已经加载完
						Resources res = getResources();
						if (res != null) {
							loadingItem.loadingText=res
									.getString(R.string.list_nomore);
						}
					} else {
						// 有分页数据，即还有数据可以分页加载
						loadingItem.loadingText="点击加载更多";
					}
					loadingItem.loadingState = -1;

					ticketAdapter.addAll(result);
					ticketAdapter.add(loadingItem);
				}else if(pullType.equals("down")){
					ticketAdapter.clear();
				}else{
					loadingItem.loadingState = -1;
					loadingItem.loadingText=getResources().getString(R.string.list_nomore);
				}
			}
			ticketAdapter.notifyDataSetChanged();
			// The empty view appears whenever the adapter has nothing left, whether from a clear
			// or a first empty load.
			if(ticketAdapter.getCount() <=0){
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			// 开始加载
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// A paging load shows the loading row at the end, and contains() keeps it from being
			// added twice.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText=LoadingText.getLoadingText(MyTicketListNewActivity.this);
				if(!ticketAdapter.contains(loadingItem)){
					ticketAdapter.add(loadingItem);
				}
				ticketAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<TicketnewInfo> doInBackground(Boolean... params) {
			DBHelper.getInstance().getProvider(INotificationProvider.class).updateNotification(6, 1);
			List<TicketnewInfo> tickets=loadRemoteTicketInfo();
			return tickets;
		}

		@Override
		protected void onCancelled() {
			if(collector!=null){
				collector.cancel();
			}
			super.onCancelled();
		}

		/**
		 * 获取罚单
		 * @return 请求返回的数据
		 */
		private List<TicketnewInfo> loadRemoteTicketInfo() {
			// If the connection is not connected and authenticated, an empty list is returned,
			// which onPostExecute treats as no data rather than as a failure.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			List<TicketnewInfo> records;
			if(xm.isConnected() && xm.isAuthenticated()){
				XMPPConnection conn = xm.getConnection();
				TicketNewPacket packet=new TicketNewPacket();
				packet.isgetmyticketlist=1;
				TicketsNewInfo data = new TicketsNewInfo();
				data.page = page;
				data.size = 10;
				if (!Util.isNullOrEmpty(keyword)) {
					try {
						// A non-numeric or out-of-range keyword returns an empty list without
						// sending anything.
						data.ticketid = Integer.parseInt(keyword);
					} catch (Exception e) {
						e.printStackTrace();
						// 编号无法解析，不发请求
						return new ArrayList<TicketnewInfo>();
					}
				}
				packet.ticketsNewInfo = data;
				// The collector filters on this packet's id and is created before sending, so the
				// reply cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response =null;
				try {
					conn.sendPacket(packet);
					// This waits up to Smack's reply timeout. Any exception leaves response null,
					// and finally releases the collector in every case.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (collector != null) {
						collector.cancel(); // 停止请求Reply
					}
				}
				// An error reply or a timeout (a null response) gives null, shown as a failed
				// load.
				if(response==null || response.getType() == IQ.IqType.ERROR){
					return null;
				}else{
					TicketNewPacket tpacket = (TicketNewPacket)response;
					// A reply without ticketsNewInfo falls through to the empty list below.
					if(tpacket.ticketsNewInfo!=null){
						INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
						records =  tpacket.ticketsNewInfo.records;
						for(TicketnewInfo t: records){
							// Each record's new-tip count is looked up from stored notifications
							// by its record id.
							t.newTipCount = notifyProvider.getNotificationByDataId(6, t.recordid);
						}
						return records;
					}
				}
			}
			records= new ArrayList<TicketnewInfo>();
			return records;
		}
	}



	@Override
	protected void onDestroy() {
		// A running load is cancelled and its collector released before the screen goes away.
		if(loadRemoteTickets!=null){
			loadRemoteTickets.cancel(true);
			loadRemoteTickets.onCancelled();
		}
		Intent intent = new Intent();
		// This broadcast is sent on every destroy, whether or not anything was loaded.
		intent.setAction("ACTION_REFRESH_NOTIFICATION");
		sendBroadcast(intent);
		super.onDestroy();
	}

	public void showMyTicketOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// The flag defaults to true and is saved as false immediately, so the guide appears only
		// on the first visit even if it is never tapped.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_person_myticket", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			// Tapping either the image or its container hides both.
			ivOperationGuide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});

			guideContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_person_myticket", false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}

}

/*
 * Shows a paged list of home-screen message items for one user, filtered by module type through a
 * row of tab TextViews, and opens a module-specific screen when a row is tapped. Every load goes
 * through loadXiaoXiList: a "down" load resets to page 1 and replaces the rows, while an "up" load
 * appends the next page. Tabs, pull gestures, the footer button, reaching the last row and the
 * refresh broadcast all lead into it, sharing page, moduleType, isLoading and loadSeq. A single
 * footer bean (loadingItem) is kept after the data rows to say whether more pages exist.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.ShouYeXiaoxiMoreAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.List;

/**
 * Paged message list with one filter tab per module type. A "cms.cynelin.cn.refreshList" broadcast
 * reloads it from page 1.
 */
public class ShouYeChaKanGengDuoActivity extends BaseFragmentActivity{

	private UIHeaderBarView mHeader;
	Context context = this;
	private PullToRefreshListView listView;
	private TextView noResult_tv;
	ShouYeXiaoxiMoreAdapter shouYeXiaoxiAdapter;
	private static final int MAX_PAGE_SIZE = 15;
	LinearLayout menus_ll;
	/**
	 * Created once and reused by every load; it is removed before each append and added back
	 * afterwards, so the list ends with one footer.
	 */
	private ShouYeXiaoXiBean loadingItem;
	private ProgressBar loading_progressbar;
	/**
	 * Set from the start of a load until its matching result is applied; the gesture, scroll and
	 * footer handlers send no new request while it is true.
	 */
	private boolean isLoading;
	/**
	 * Incremented per load; each callback compares its captured value with it, so only the newest
	 * request's rows are shown. For example, switching tabs mid-load discards the earlier tab's
	 * result.
	 */
	private int loadSeq;
	private String pullType = "down";
	private int page = 1;
	/**
	 * Rows requested per page; a returned page shorter than this marks the end of the list.
	 */
	private int pageSize = 10 ;
	private int iUserId;
	/**
	 * Module filter sent with every request; it starts at 0, the same value the first tab sets.
	 */
	private int moduleType;
	/**
	 * Whose messages are listed: the "userid" extra, defaulting to the logged-in XMPP user's id.
	 */
	int userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouye_chakangengduo);
		iUserId = XmppManager.getInstance().getUserId();
		userid = getIntent().getIntExtra("userid", iUserId);
		loadingItem = new ShouYeXiaoXiBean();
		loadingItem.itemType = 1;
		initView();
		// The first load is a "down" load of page 1 with moduleType 0.
		loadXiaoXiList(pullType);	
		
	        // Any broadcast with this action reloads from page 1 under the currently selected tab.
	        receiver = new BroadcastReceiver() {
				@Override
	            public void onReceive(Context context, Intent intent) {
	            	loadXiaoXiList("down");
	            }
	        };
	        IntentFilter filter = new IntentFilter();  
	        filter.addAction("cms.cynelin.cn.refreshList");  
	        registerReceiver(receiver,filter);
	}
	BroadcastReceiver receiver;
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so broadcasts stop reaching the
		// activity once it is destroyed.
		if(receiver!=null){
		 unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();		
	}



	@SuppressWarnings("deprecation")
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("消息");
		listView = (PullToRefreshListView) findViewById(R.id.ask_detail_container);
		// Pulling stays off until the first load finishes, which switches the mode to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		shouYeXiaoxiAdapter = new ShouYeXiaoxiMoreAdapter(this);
		listView.setAdapter(shouYeXiaoxiAdapter);
		
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
		menus_ll = (LinearLayout) findViewById(R.id.menus_ll);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View v) {
			
			}
			
			@Override
			public void onButtonLastClick(View v) {
				
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(ShouYeChaKanGengDuoActivity.this , System.currentTimeMillis(),android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL	);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// While a load is running, the gesture is completed at once so the refresh header
				// does not keep spinning, and no second request is sent.
				if(!isLoading){
					pullType = "down";
					loadXiaoXiList(pullType);
				}
				else{
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading){
					pullType = "up";
					loadXiaoXiList(pullType);
				}
				else{
					listView.onRefreshComplete();
				}
			}
		});
		
		setListOnLastItemVisibleListener();
		setProgressBarClickListener();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// position includes the list header, hence the offset
				ShouYeXiaoXiBean xiaoxiBean = shouYeXiaoxiAdapter.getItem(pos-1);
				// Dispatches on the row's module id; ids not listed below do nothing on tap.
				int moduleId = xiaoxiBean.getModuleId();
				if (moduleId == 2
					|| moduleId == 15
					|| moduleId == 4){
					// Ids 2, 15 and 4 share one task; only id 2 also gets a notification object
					// with a fixed message attached.
					JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(ShouYeChaKanGengDuoActivity.this, moduleId, xiaoxiBean.getDataId());
					if(moduleId == 2){
						NotificationInfoImpl cardNotify=new NotificationInfoImpl();		
						cardNotify.setMessage("为“11");
						jtask.setNotifacation(cardNotify);
					}		
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}else if(moduleId == 21){//审批
					JumpFlowWorkTask jtask = new JumpFlowWorkTask(ShouYeChaKanGengDuoActivity.this, moduleId, xiaoxiBean.getDataId());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}else if(moduleId == 48){ //会议
					// Personal builds open the meeting detail screen directly; otherwise the
					// meeting goes through ToWx, with clubmeetingid added only for a positive data
					// id.
					if(PersonalConfig.getInstance().isPersonalVersion()){
						Intent intent = new Intent();
						intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
						intent.putExtra("meetingid", (long)xiaoxiBean.getDataId());
						intent.setClass(context,JiaoLiuHuiLivingDetailActivity.class);
						startActivity(intent);
					}else{
						StringBuffer params = new StringBuffer();
						if (xiaoxiBean.getDataId() > 0)params.append("&clubmeetingid=").append((long)xiaoxiBean.getDataId());
						ToWx.getInstance(context).go("clubmeeting", null, params.toString());
					}
				}else if(moduleId == 64){ //群聊天
			  		// For group chats the data id is used as the group id and the theme title as
			  		// the group name.
			  		Intent intent = new Intent(context,ChatMutilActivity.class);
			  		intent.putExtra("PARAM_CHAT_GROUP_ID", xiaoxiBean.getDataId());
			  		intent.putExtra("PARAM_CHAT_GROUP_NAME", xiaoxiBean.getThemeInfo().getTitle());
			  		startActivity(intent);
			  		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}else if(moduleId == 10){
					// For id 10 the data id is the other user's id; the chat opens as the
					// logged-in user, not as userid.
					int userId = XmppManager.getInstance().getUserId();
					 Intent intent =new Intent();
		       	   	 Bundle bundle=new Bundle();
		        	   bundle.putInt("RECEIVER_USERID",xiaoxiBean.getDataId());
		        	   bundle.putInt("USERID",userId);
		        	   intent.putExtras(bundle);
		        	   intent.setClass(context,ChatActivity.class);
		    		   ShouYeChaKanGengDuoActivity.this.startActivity(intent);
				}
			}
		});
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets every tab's text color first; the clicked tab is highlighted again in the
				// loop at the end.
				int ll_count =menus_ll.getChildCount();
				for(int j=0;j<ll_count;j++){
					View view = menus_ll.getChildAt(j);
					if(view instanceof TextView){
						((TextView)view).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
					}
				}
				// Switching tabs always reloads from page 1, replacing the current rows.
				pullType = "down";
				int id = v.getId();
				switch (id) {
				case R.id.quanbu_tv:
					// 00 is the int zero, the same filter the screen starts with.
					moduleType = 00;
					loadXiaoXiList(pullType);
					break;
				case R.id.shenpi_tv:
					moduleType = 21;
					loadXiaoXiList(pullType);
					break;
				case R.id.renwu_tv:
					moduleType = 2;
					loadXiaoXiList(pullType);
					break;
				case R.id.qiuzhu_tv:
					moduleType = 15;
					loadXiaoXiList(pullType);
					break;
				case R.id.huiyi_tv:
					moduleType = 48;
					loadXiaoXiList(pullType);
					break;
				case R.id.liaotian_tv:
					moduleType = 10;
					loadXiaoXiList(pullType);
					break;
				case R.id.qingshi_tv:
					moduleType = 4;
					loadXiaoXiList(pullType);
					break;

				default:
					break;
				}
				for(int j=0;j<ll_count;j++){
					View view = menus_ll.getChildAt(j);
					if(view.getId() == id){
						((TextView)view).setTextColor(Color.parseColor("#316BFF"));
					}
				}
			}
		};
		// Each TextView child except xiaoxi_tv gets the tab listener; a TextView whose id has no
		// case above is still recolored but starts no load.
		int ll_count =menus_ll.getChildCount();
		for(int j=0;j<ll_count;j++){
			View view = menus_ll.getChildAt(j);
			int id= view.getId();
			if(view instanceof TextView && id != R.id.xiaoxi_tv){
				view.setOnClickListener(onClickListener );
			}
		}
	}
	/**
	 * The footer button loads the next page unless a load is already running.
	 */
	private void setProgressBarClickListener() {
		shouYeXiaoxiAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					pullType = "up";
					loadXiaoXiList(pullType);
				}
			}
		});
	}

	/**
	 * Scrolling to the last row fetches the next page on its own, and isLoading keeps repeated
	 * scroll events from stacking requests.
	 */
	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if(!isLoading ){
					pullType = "up";
					loadXiaoXiList(pullType);
				}
			}
		});
	}
	
	private void loadXiaoXiList(String pullType){
		isLoading = true;
		// Captured so the callback can tell whether a newer load has started since this one.
		final int seq = ++loadSeq;
		// The parameter, not the field, decides the mode here and inside the callback.
		if(pullType.equals("down")){
			page = 1;
		}
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(this, new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {
			@Override
			public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> result) {
				// A superseded result is dropped without touching the list or isLoading, which the
				// newer load's callback resets.
				if(seq != loadSeq){
					return;
				}
				// A down load empties the adapter; an up load only strips the old footer before
				// appending.
				if(pullType.equals("down")){
					shouYeXiaoxiAdapter.clear();
				}else{
					shouYeXiaoxiAdapter.remove(loadingItem);
				}
				if(result!= null&& result.size() > 0){
					if(pullType.equals("down")){
						shouYeXiaoxiAdapter.setList(result);
					}else{
						shouYeXiaoxiAdapter.addAll(result);
					}
					// With pageSize 10, a page of 7 rows sets the no-more text, while a full page
					// of 10 offers more even if the next page comes back empty.
					if(result.size() < pageSize){
						loadingItem.loadingText = getResources().getString(R.string.list_nomore);
					}else{
						loadingItem.loadingText = "点击加载更多";
					}
					loadingItem.loadingState = -1;
					shouYeXiaoxiAdapter.add(loadingItem);
				}
				else{
					// On a null or empty result the footer reads no-more and is added only when
					// earlier rows remain, so an empty first page shows just noResult_tv.
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
					if(shouYeXiaoxiAdapter.getCount() >0){
						shouYeXiaoxiAdapter.add(loadingItem);
					}
				}
				shouYeXiaoxiAdapter.notifyDataSetChanged();
				// Advances only when rows came back, so a further "up" load after an empty result
				// asks for the same page again.
				if(result!= null&& result.size() > 0){
					page ++ ;
				}

				if(shouYeXiaoxiAdapter.getCount() == 0){
					noResult_tv.setVisibility(View.VISIBLE);
				}
				else{
					noResult_tv.setVisibility(View.GONE);
				}
				
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				// Pull-down from the top becomes available once any load has completed.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.onRefreshComplete();
			}
		});
		// After a successful down load page is 2, so the next up load asks for page 2, and a
		// successful one moves page to 3.
		xiaoXiTask.loadXiaoXi(page, pageSize, userid, moduleType);
	}
}

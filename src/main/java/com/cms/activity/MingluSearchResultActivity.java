/*
 * Shows people-search results as a paged list in a pull-to-refresh scroll view. onCreate reads the
 * search criteria from the "params" intent extra and starts the first load. Pulling down reloads
 * from page 1 and pulling up fetches the next page. The loadUsersList callback merges rows into
 * UserInfoAdapter, advances page, updates the empty label and clears isLoading, which keeps a
 * second pull from starting another load while one is pending.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.zixun.ZixunPersonalDetailActivity;
import com.cms.adapter.bean.UserItem;
import com.cms.adapter.newPersonalFragment.UserInfoAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.xmpp.XmppManager;

import java.util.List;

public class MingluSearchResultActivity extends BaseFragmentActivity{

	UIHeaderBarView header;
	LinearLayout xiaoxi_list_gv;
	/**
	 * Set to true before every load and cleared in the load callback; both pull handlers ignore
	 * gestures while it is true.
	 */
	boolean isLoading;
	int iUserId;
	private ProgressBar loading_progressbar;
	private TextView noResult_tv;
	/**
	 * Either "down", which replaces the list, or "up", which appends to it; the load callback
	 * reads it to choose how to merge results.
	 */
	private String pullType = "down";
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	/**
	 * Next page to request: starts at 1, is reset by pull-down and grows after each non-empty
	 * result.
	 */
	int page = 1;
	private int size = 10;
	MingluSearchParams params;
	
	String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		params = (MingluSearchParams) it.getSerializableExtra("params");
		setContentView(R.layout.activity_minglu_search_result);
		initView();
		// Because pullType starts as "down", the callback for this first load releases the flag
		// through refreshComplete.
		isLoading = true;
		loadUsersList();
	}

	private void initView() {
		iUserId = XmppManager.getInstance().getUserId();
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setOnButtonPrevClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xiaoxi_list_gv = (LinearLayout) findViewById(R.id.xiaoxi_list_gv);
		
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.progress_bar_pb);
		loading_progressbar.setVisibility(View.GONE);
		
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		pullToRefreshScrollView
				.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!isLoading) {
							page = 1;
							pullType = "down";
							isLoading = true;
							loadUsersList();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						if (!isLoading) {
							// page is left unchanged, so the request asks for the page after the
							// last non-empty result.
							pullType = "up";
							isLoading = true;
							loadUsersList();
						}
					}
				});
		
		userInfoAdapter  = new UserInfoAdapter(getApplicationContext(),
				xiaoxi_list_gv);
		userInfoAdapter.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The adapter tags each row with its position under the item layout id, and the
				// position is used to look up the UserItem.
				Integer position = (Integer) v.getTag(R.layout.userinfo_item);

				UserItem bean = userInfoAdapter.getItem(position);
				if (bean != null) {
					Intent intent = new Intent();
					// Teachers open the Zixun detail screen and others the Corp one; both get the
					// user id under the same extra key.
					if (bean.isIsteacher()) {
						intent.setClass(getApplicationContext(),
								ZixunPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
								bean.getUserid());
						startActivity(intent);
					} else {
						intent.setClass(getApplicationContext(),
								CorpPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
								bean.getUserid());
						startActivity(intent);
					}
				}
				
			}});
	}
	
	

	/**
	 * 加载搜索结果用户列表
	 */
	private void loadUsersList() {
		ShouyeUsersTask task = new ShouyeUsersTask(getApplicationContext(), new ShouyeUsersTask.OnLoadFinishListener() {
			
			@Override
			public void onLoadXiaoXiFinish(List<UserItem> list) {
				
				// A pull-down result replaces the whole list and enables pull-up, even when the
				// reload returns nothing.
				if(pullType.equals("down")) {
					
					//下拉
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					userInfoAdapter.clear();

				}else{
					//上拉
					isLoading = false;
					pullToRefreshScrollView.onRefreshComplete();

				}
				if (null != list && list.size() > 0) {
					
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					userInfoAdapter.addAll(list);
					
					page++;
					
					//返回数据不足一页,说明已全部加载
					if(list.size()<size && pullType.equals("up")){
						
						pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						pullToRefreshScrollView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_LONG).show();
							}
						}, 200);
					}
				}
				// Checks the adapter's total, so an empty pull-up keeps earlier rows and hides the
				// label.
				if(userInfoAdapter.getCount()<=0 ){
					noResult_tv.setVisibility(View.VISIBLE);
				}else{
					noResult_tv.setVisibility(View.GONE);
				}
				if(!pullType.equals("up")) {
					refreshComplete();
				}
			}
		});
		task.setParams(params);
		task.loadUsers(page, size, iUserId,"all");
	}

	UserInfoAdapter userInfoAdapter;
	

	synchronized private void refreshComplete() {
		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
	}
	
}

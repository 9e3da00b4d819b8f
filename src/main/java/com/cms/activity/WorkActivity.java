/*
 * Shows today's work items on two pager pages, one for regular items and one for timed-out items,
 * filled by a WorkTask that calls back onWorkComplete. Resuming and pulling down restart loading
 * from page 1, while pulling up requests the next page. The item counts and page number are shared
 * fields, reset before each fresh load and added to by each result. The header back button
 * finishes the screen, and the tab bar and pager keep each other's selection in step.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.fragment.WorkFragment;
import com.cms.activity.utils.overworktask.WorkTask;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorksInfo;
import com.cms.xmpp.packet.model.WorksTimeOutInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class WorkActivity extends BaseFragmentActivity implements WorkTask.OnWorkTaskCompleteListener,
WorkFragment.OnRefreshListener{
	private ArrayList<Fragment> fragmentList;
	private ViewPager mViewPager;
	private UITabBarView mTabBar;
	private UIHeaderBarView header;
	private WorkFragment workFragment;
	private WorkFragment workTimeOutFragment;
	/**
	 * Produces today's date as yyyy-MM-dd, sent with every request.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private TextView tvWork;
	private WorkTask workTask;
	private int workSize;
	private int workTimeOutSize;
	/**
	 * Page most recently requested. onWorkComplete decrements it when a result comes back null, so
	 * the next pull-up asks for the same page again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		initView();
		initEvents();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(workTask == null)
		{
			workTask = new WorkTask(this);
		}
		// Counts are zeroed here because onWorkComplete adds to them instead of replacing them.
		workSize = 0;
		workTimeOutSize =0;
		page =1;
		workTask.execute(1, XmppManager.getInstance().getUserId(), dateFormat.format(new Date()));
	}
	/**
	 * 
	 * @note 初始化界面view
	 */
	private void initView()
	{
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) findViewById(R.id.vp_container);
		tvWork = (TextView) findViewById(R.id.tvWork);
		fragmentList = new ArrayList<Fragment>();
		workFragment = WorkFragment.getInstance(this);
		// Two separate instances from the same factory; their list order matches tab index 0
		// (regular) and 1 (timed out).
		workTimeOutFragment = WorkFragment.getInstance(this);
		fragmentList.add(workFragment);
		fragmentList.add(workTimeOutFragment);
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(this.getSupportFragmentManager(),
				fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
	}

	/**
	 * 
	 * @note 初始化事件
	 */
	private void initEvents()
	{
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { 
				finish(); 
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right); 
			}
		});
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener(){

			@Override
			public void onTabItemSelectedChanged(int index, boolean isSetBadge) {
				mViewPager.setCurrentItem(index, true);
			}
		});
        ViewPagerScroller.attachTo(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				mTabBar.setSelectedItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 
	 * @note 获取待办完成回调
	 */
	@Override
	public void onWorkComplete(List<WorksInfo> info) {
		if(info != null)
		{
			int size = info.size();
			for(int i=0;i<size;i++)
			{
				// Timed-out items feed the second page and its count; every other item feeds the
				// first page and the header label.
				if(info.get(i) instanceof WorksTimeOutInfo)
				{
					if(workTimeOutFragment !=null)
					{
						workTimeOutSize += info.get(i).getWorkInfoList().size();
						workTimeOutFragment.setData(page,info.get(i));
					}
				}
				else if(info.get(i) instanceof WorksInfo)
				{
					if(workFragment !=null)
					{
						
						workSize += info.get(i).getWorkInfoList().size();
						// The label shows the running total across pages: 10 items on page 1 plus
						// 5 on page 2 shows (15).
						tvWork.setText("今日待办"+"("+workSize+")");
						workFragment.setData(page,info.get(i));
					}
				}
			}
		}
		else
		{
			// A null result undoes the page increment from onPullUpToRefresh, so page 3 failing
			// goes back to 2. A failed first load leaves page at 0, and the next pull-up then
			// requests page 1.
			page--;
		}
	}
	@Override
	protected void onPause() {
		// The broadcast is sent only when the screen is closing and no item of either kind was
		// loaded.
		if(isFinishing() && workTimeOutSize == 0 && workSize ==0)
		BaseApplication.getContext().sendBroadcast(new Intent("ACTION_NOTIFICATION_OVERWORK"));
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(workTask != null)
		{
			workTask.cancleTask();
		}
		super.onDestroy();
	}
	@Override
	public void onPullDownToRefresh() {
		if(workTask == null)
		{
			workTask = new WorkTask(WorkActivity.this);
		}
		workSize = 0;
		workTimeOutSize = 0;
		page = 1;
		workTask.execute(1, XmppManager.getInstance().getUserId(), dateFormat.format(new Date()));
		
	}
	@Override
	public void onPullUpToRefresh() {
		if(workTask == null)
		{
			workTask = new WorkTask(WorkActivity.this);
		}
		// The page is incremented before the request and counts are not reset, so new items add to
		// the existing totals.
		page++;
		workTask.execute(page, XmppManager.getInstance().getUserId(), dateFormat.format(new Date()));
	}
	
	
}

/*
 * Shows a paged, filterable list of approval work items for the module type read from the
 * launching intent, and opens an item's detail screen on tap. Every request is a
 * MyApplyWorkListInfo query kept in sInfo. initData sends it for a first page (cursor workid 0)
 * and replaces the list, while initDataAdd sends it with the last row's workid as cursor and
 * appends. Both run an ApplyWorkListBean on the thread pool and rebuild ApprovalItem rows in the
 * shared mWorkList, keeping the single loadingItem footer as the last row. The mIsLoading flag is
 * set before a request and cleared in its callback, so pull-down, footer taps, last-item scrolling
 * and the refresh broadcast start nothing while a load is pending; filter and search cancel the
 * pending task instead.
 */
package com.cms.activity.review.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.review.adapter.Approval_ListAdapter;
import com.cms.activity.review.adapter.Approval_ListAdapter.ApprovalItem;
import com.cms.activity.review.model.ApplyWorkListBean;
import com.cms.activity.review.model.ApplyWorkListBean.ResPacketSourceInterface;
import com.cms.activity.sea.titleMenu.ActionItem;
import com.cms.activity.sea.titleMenu.TitlePopup2;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.WorkRequestHelpSearchView.OnSearchEditorActionListener;
import com.cms.base.widget.WorkRequestHelpSearchView.OnSearchListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.xmpp.packet.model.MyApplyWorkListInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListResInfo;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalActivity extends BaseFragmentActivity
{

	private UIHeaderBarView mHeaderBarView;
	private WorkRequestHelpSearchView mSearchBar;
	private PullToRefreshListView mPullToRefreshListView;
	private Approval_ListAdapter mAdapter;
	private List<ApprovalItem> mWorkList;
	private TextView tv_Notification, tv_noResult;
	private ProgressBar loading_progressbar;
	/**
	 * Page size sent with every query; setItemBottom also compares a page against it to decide
	 * whether more data can exist.
	 */
	private static final int MAX_PAGE_SIZE = 20;
	/**
	 * Set just before a request starts and cleared only in its result callback; every load trigger
	 * checks or sets it.
	 */
	private boolean mIsLoading;
	/**
	 * The most recently started task, kept so filter changes, searches and onDestroy can cancel
	 * it.
	 */
	private ApplyWorkListBean<MyApplyWorkListInfo> sdApplyWorkListBean;
	/**
	 * Last row of the most recent page; its workid is the cursor that loadingLastItem sends to
	 * fetch the next page.
	 */
	private MyApplyWorkListResInfo resInfo;
	/**
	 * Current query, reused by pull-down, paging, search and the broadcast, which only change its
	 * cursor or keyword.
	 */
	private MyApplyWorkListInfo sInfo;
	// Footer row of the list, shows the loading / "no more data" state
	private ApprovalItem loadingItem = new ApprovalItem();
	/**
	 * Module type from the "moduletype" extra; it chooses the title and query in replaceFragment
	 * and is passed on as "types" to the select screen and in filter queries.
	 */
	private int int_moudel;
	private TitlePopup2 mTitlePopup2;
	/**
	 * Search keyword, null when cleared; it is copied into new filter queries and changes the
	 * footer text in setItemBottom.
	 */
	private String keyword;
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapproval);
		mWorkList = new ArrayList<ApprovalItem>();
		mSearchBar = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		TextView tw = (TextView) mSearchBar.findViewById(R.id.search_keyword_et);
		tw.setHint("请输入编号/标题关键字/审批摘要");
		mHeaderBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeaderBarView.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
		{
			@Override
			public void onButtonPrevClick(View view)
			{
				MyApprovalActivity.this.finish();
				MyApprovalActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view)
			{
			}

			@Override
			public void onButtonLastClick(View view)
			{
				mTitlePopup2.show(mHeaderBarView);
			}
		});

		// setCompoundDrawables draws a drawable only within its bounds, so the arrow's bounds are
		// set to its intrinsic minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.abc_button_down_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mHeaderBarView.getButtonLast().setCompoundDrawables(null, null, drawable, null);
		// The list and its receiver must exist before initEvent attaches listeners to them; the
		// popup must exist before the header's last button can show it.
		initListView();
		initContactsPopWindow();

		initEvent();
	}

	private void initListView()
	{
		// Also creates the adapter and registers the refresh broadcast receiver, which onDestroy
		// unregisters.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulllistview_apply);
		tv_Notification = (TextView) findViewById(R.id.tvNotification);
		tv_noResult = (TextView) findViewById(R.id.noResult_tv);
		tv_noResult.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		mAdapter = new Approval_ListAdapter(this);

		mPullToRefreshListView.setAdapter(mAdapter);
		// Only pull-down is enabled; further pages come from the last-item listener and footer
		// taps, not pull-up.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);

		refreshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if ("com.mos.client.ACTION_SHOW_EVENT_REVIEW".equals(intent.getAction()))
				{
					// Only reloads when the list is scrolled to the top and no request is in
					// flight. It re-sends sInfo with its current filter and keyword, from the
					// first page.
					if (mPullToRefreshListView != null && (((android.widget.ListView) mPullToRefreshListView.getRefreshableView()).getFirstVisiblePosition() == 0) && mIsLoading == false)
					{
						sInfo.setWorkid(0);
						mIsLoading = true;	
						initData(sInfo);
					}
				}
			}

		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.ACTION_SHOW_EVENT_REVIEW");
		registerReceiver(refreshReceiver, mFilter);

	}

	/**
	 * Called on every onResume, so each return to the screen sets the title and reloads the first
	 * page for the current module type. A type other than 0, 3, 4 or 5 only reads the extra and
	 * starts no load.
	 */
	private void replaceFragment()
	{
		String str_review_myapply_title = null;
		Bundle bundle = this.getIntent().getExtras();
		int_moudel = bundle.getInt("moduletype");
		switch (int_moudel)
		{
		
		case 3:
			str_review_myapply_title = this.getResources().getString(R.string.str_review_myapply_title);
			mHeaderBarView.setTitle(str_review_myapply_title);
			// The first load is posted 200 ms later on the list view rather than run inline; each
			// case builds a new first-page query with cursor 0.
			mPullToRefreshListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mIsLoading = true;
					sInfo = new MyApplyWorkListInfo();
					sInfo.setIsgetworklist(1);
					sInfo.setNums(MAX_PAGE_SIZE);
					sInfo.setWorkid(0);
					sInfo.setTypes(3);//我申请的
					initData(sInfo);
				}
			}, 200);
			break;
		case 5:
			str_review_myapply_title = this.getResources().getString(R.string.str_review_myapporval_title);
			mHeaderBarView.setTitle(str_review_myapply_title);
			mPullToRefreshListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Cases 5 and 0 skip the load if one is already pending; cases 3 and 4 set the
					// flag and load without checking.
					if (mIsLoading == false)
					{
						mIsLoading = true;
						sInfo = new MyApplyWorkListInfo();
						sInfo.setIsgetworklist(1);
						sInfo.setNums(MAX_PAGE_SIZE);
						sInfo.setWorkid(0);
						sInfo.setTypes(5);//审批列表
						initData(sInfo);
					}
				}
			}, 200);
			break;
		case 4:
			str_review_myapply_title = this.getResources().getString(R.string.str_review_mycopy_title);
			mHeaderBarView.setTitle(str_review_myapply_title);
			mPullToRefreshListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mIsLoading = true;
					sInfo = new MyApplyWorkListInfo();
					sInfo.setIsgetworklist(1);
					sInfo.setNums(MAX_PAGE_SIZE);
					sInfo.setWorkid(0);
					sInfo.setTypes(4);//我抄送的
					initData(sInfo);
				}
			}, 200);
			break;
		case 0:
			str_review_myapply_title = this.getResources().getString(R.string.str_review_myall_title);
			mHeaderBarView.setTitle(str_review_myapply_title);
			mPullToRefreshListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mIsLoading == false)
					{
						mIsLoading = true;
						sInfo = new MyApplyWorkListInfo();
						sInfo.setIsgetworklist(1);
						sInfo.setNums(MAX_PAGE_SIZE);
						sInfo.setWorkid(0);
						// Case 0 sends no type, only the status last picked in the filter popup (0
						// until a pick is made).
						sInfo.setStatus(status);
						initData(sInfo);
					}
				}
			}, 200);
			break;
		}

	}

	private void initEvent()
	{
		mSearchBar.setOnSearchListener(new OnSearchListener()
		{

			@Override
			public void onTextChanged(String keyword)
			{
			}

			@Override
			public void onCancel()
			{
				// Cancelling the search passes null, which clears the keyword and reloads through
				// queryKeyWordSelect.
				queryKeyWordSelect(null);
			}

			@Override
			public void onButtonClick()
			{
				Intent intent = new Intent(MyApprovalActivity.this, RequestSelectActivity.class);
				// The select screen gets the same module type this list was opened with.
				intent.putExtra("types", int_moudel);
				startActivity(intent);
				MyApprovalActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		mSearchBar.setOnSearchEditorActionListener(new OnSearchEditorActionListener()
		{
			@Override
			public void onAction(String keyword)
			{
				queryKeyWordSelect(keyword);
			}
		});

		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull while a load is pending is ended at once with onRefreshComplete so the
				// refresh header does not stay open; otherwise the cursor is reset and the first
				// page reloaded.
				if (mIsLoading == false)
				{
					mIsLoading = true;
					sInfo.setWorkid(0);
					initData(sInfo);
				} else
				{
					mPullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				loadingLastItem();
			}
		});

		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions are one ahead of adapter indices because the pull-to-refresh list
				// puts its header at position 0. With 20 rows plus the footer the adapter holds 21
				// items, rows sit at positions 1 to 20 and the footer at 21, which equals
				// getCount, so a footer tap loads the next page.
				if (position == mAdapter.getCount())
					loadingLastItem();
				else
				{
					Intent intent = new Intent();
					intent.setClass(MyApprovalActivity.this, MyApprovalDetilActivity.class);
					// Each extra is read from the tapped row at adapter index position - 1.
					intent.putExtra("workid", mAdapter.getItem(position - 1).workid);
					intent.putExtra("workstr", mAdapter.getItem(position - 1).workidstr);
					intent.putExtra("createUserid", mAdapter.getItem(position - 1).createuserid);
					intent.putExtra("title", mAdapter.getItem(position - 1).title);
					intent.putExtra("createusername", mAdapter.getItem(position - 1).createusername);
					intent.putExtra("avatar", mAdapter.getItem(position - 1).avatar);
					intent.putExtra("sex", mAdapter.getItem(position - 1).sex);
					intent.putExtra("categoryid", mAdapter.getItem(position - 1).categoryid);
					intent.putExtra("categoryname", mAdapter.getItem(position - 1).categoryname);
					intent.putExtra("rank", mAdapter.getItem(position - 1).rank);
					intent.putExtra("projectid", mAdapter.getItem(position - 1).projectid);
					intent.putExtra("projecttitle", mAdapter.getItem(position - 1).projecttitle);
					intent.putParcelableArrayListExtra("projects", mAdapter.getItem(position - 1).projectInfos);
					
					startActivity(intent);

				}

			}
		});
	}

	/**
	 * Fetches the next page after the last loaded row, unless a load is pending. The cursor comes
	 * from resInfo, which the previous page's callback set to its final row.
	 */
	private void loadingLastItem()
	{
		if (mIsLoading == false)
		{
			mIsLoading = true;
			sInfo.setWorkid(resInfo.getWorkid());//给查询字段workid赋值
			System.out.println("-----------onLastItemVisible-----" + resInfo.getWorkid());
			// The footer switches to its loading state; it is added only if not already in the
			// list, and the adapter is refreshed before the request starts so the state shows at
			// once.
			loadingItem.isLoading = 1;
			loadingItem.loading_text = "正在载入";
			if (mWorkList.contains(loadingItem) == false)
			{
				mWorkList.add(loadingItem);
				mAdapter.setList(mWorkList);
			}
			mAdapter.notifyDataSetChanged();
			initDataAdd(sInfo);
		}
	}

	/**
	 * Appends the next page to mWorkList without clearing it; unlike initData it leaves the
	 * pull-to-refresh state and the no-result view alone.
	 */
	private void initDataAdd(MyApplyWorkListInfo valInfo)
	{
		sdApplyWorkListBean = new ApplyWorkListBean<MyApplyWorkListInfo>(this, valInfo);
		sdApplyWorkListBean.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		sdApplyWorkListBean.setResPackerSource(new ResPacketSourceInterface()
		{
			@Override
			public void ResPacketSource(List resultList)
			{
				// The flag is cleared first, so any outcome, including an empty or null result,
				// lets a new load start.
				mIsLoading = false;
				loading_progressbar.setVisibility(View.GONE);

				List<ApprovalItem> maddList = new ArrayList();
				if (resultList != null && (resultList.size() > 0))
				{
					ArrayList<MyApplyWorkListInfo> applyWorkListInfos = (ArrayList<MyApplyWorkListInfo>) resultList;
					if (applyWorkListInfos.get(0).getResInfos() != null && applyWorkListInfos.get(0).getResInfos().size() > 0)
					{
						@SuppressWarnings("unused")
						INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
						ArrayList<MyApplyWorkListResInfo> minfo = (ArrayList<MyApplyWorkListResInfo>) applyWorkListInfos.get(0).getResInfos();
						for (int i = 0; i < minfo.size(); i++)
						{
							ApprovalItem item = new ApprovalItem();
							item.workid = minfo.get(i).getWorkid();
							item.workidstr = minfo.get(i).getWorkidstr();
							item.title = minfo.get(i).getTitle();
							item.createuserid = minfo.get(i).getCreateuserid();
							item.createtime = minfo.get(i).getCreatetime();
							item.status = minfo.get(i).getStatus();
							item.statustext = minfo.get(i).getStatustext();
							item.noticeCount = minfo.get(i).newmsg;
							item.createusername = minfo.get(i).getUsername();
							item.avatar = minfo.get(i).getAvatar();
							item.sex = minfo.get(i).sex;
							item.projectid = minfo.get(i).workprojectid;
							item.deadline = minfo.get(i).deadline;
							item.projectcount = minfo.get(i).projectcount;
							item.categoryid = minfo.get(i).workprojectcategoryid;
							item.rank = minfo.get(i).rank;
							item.categoryname = minfo.get(i).categoryname;
							item.projecttitle = minfo.get(i).projecttitle;

							maddList.add(item);
						}

						loadingItem.isLoading = -1;
						// With no keyword, a page of 20 rows keeps the footer offering more, while
						// a page of 12 shows the end-of-list text.
						loadingItem.loading_text = setItemBottom(minfo);

						// The footer is removed and re-added after the new rows, so it stays the
						// last row of the combined list.
						if (mWorkList.contains(loadingItem) == false)
						{
							maddList.add(loadingItem);
						} else
						{
							mWorkList.remove(loadingItem);
							maddList.add(loadingItem);
						}
						
						mWorkList.addAll(maddList);
						
						mAdapter.setList(mWorkList);
						// The last row of this page becomes the cursor for the next one.
						resInfo = minfo.get(minfo.size() - 1);
					} else
					{
						// An empty page keeps the loaded rows and only turns the footer to the
						// end-of-list text; resInfo keeps its old cursor.
						maddList.clear();
						loadingItem.isLoading = -1;
						loadingItem.loading_text = "已无更多数据";

						if (mWorkList.contains(loadingItem) == false)
						{
							maddList.add(loadingItem);
						} else
						{
							mWorkList.remove(loadingItem);
							maddList.add(loadingItem);
						}
						mWorkList.addAll(maddList);
						mAdapter.setList(mWorkList);
					}
				} else
				{
					maddList.clear();
					loadingItem.isLoading = -1;
					loadingItem.loading_text = "已无更多数据";

					if (mWorkList.contains(loadingItem) == false)
					{
						maddList.add(loadingItem);
					} else
					{
						mWorkList.remove(loadingItem);
						maddList.add(loadingItem);
					}
					
					mWorkList.addAll(maddList);
					mAdapter.setList(mWorkList);
				}
			}

		});
	}

	/**
	 * Filter chosen in the popup, kept so case 0 of replaceFragment can reuse it when the screen
	 * resumes.
	 */
	int status = 0;
	private TitlePopup2.OnItemOnClickListener onitemContactsClick = new TitlePopup2.OnItemOnClickListener()
	{
		@Override
		public void onItemClick(ActionItem item, int position)
		{
			// A page still loading is dropped, and the flag keeps the footer from loading one
			// with the old cursor.
			if (sdApplyWorkListBean != null)
				sdApplyWorkListBean.cancel(true);
			// The flag is set before the list is cleared so the last-item listener cannot page
			// with the old cursor while the list is empty.
			mIsLoading = true;
			resetAdapterList();
			sInfo = new MyApplyWorkListInfo();
			status = position;
			// Popup positions 0 to 3 follow the order of the actions added in
			// initContactsPopWindow and map directly to status 0 to 3.
			switch (position)
			{
			case 0://全部
				sInfo.setStatus(0);
				break;
			case 1://审批完成
				sInfo.setStatus(1);
				break;
			case 2://审批中
				sInfo.setStatus(2);
				break;
			case 3://已撤销
				sInfo.setStatus(3);
				break;
			}
			sInfo.setIsgetworklist(1);
			sInfo.setNums(MAX_PAGE_SIZE);
			sInfo.setWorkid(0);
			// A filter query carries the module type and current keyword and starts from the first
			// page.
			sInfo.setTypes(int_moudel);
			sInfo.setKeyword(keyword);
			initData(sInfo);
		}
	};

	/**
	 * Loads a first page and replaces the list. Rows are rebuilt only when the result's first
	 * entry has rows; then mWorkList is cleared, refilled and ended with the footer, and the list
	 * view is shown. A non-null result with no rows hides the list and shows the no-result text,
	 * and a null result leaves the screen as it was.
	 */
	private void initData(MyApplyWorkListInfo valInfo)
	{
		sdApplyWorkListBean = new ApplyWorkListBean<MyApplyWorkListInfo>(this, valInfo);
		sdApplyWorkListBean.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		sdApplyWorkListBean.setResPackerSource(new ResPacketSourceInterface()
		{
			@Override
			public void ResPacketSource(List resultList)
			{
				// Hiding the progress bar, closing the refresh header and clearing the flag happen
				// before the result is checked, so every callback ends the loading state.
				loading_progressbar.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				mIsLoading = false;
				if (resultList != null && (resultList.size() > 0))
				{					
					ArrayList<MyApplyWorkListInfo> applyWorkListInfos = (ArrayList<MyApplyWorkListInfo>) resultList;
					if (applyWorkListInfos.get(0).getResInfos() != null && applyWorkListInfos.get(0).getResInfos().size() > 0)
					{
						System.out.println("applyWorkListInfos......................."+applyWorkListInfos.get(0).getResInfos().size());
						@SuppressWarnings("unused")
						INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
						ArrayList<MyApplyWorkListResInfo> minfo = (ArrayList<MyApplyWorkListResInfo>) applyWorkListInfos.get(0).getResInfos();
						
						// The list is cleared only once rows have arrived, so an empty result does
						// not wipe the rows shown before.
						if (mWorkList != null)
						{
							mWorkList.clear();
						}
						for (int i = 0; i < minfo.size(); i++)
						{
							ApprovalItem item = new ApprovalItem();
							item.workid = minfo.get(i).getWorkid();
							item.workidstr = minfo.get(i).getWorkidstr();
							item.title = minfo.get(i).getTitle();
							item.createuserid = minfo.get(i).getCreateuserid();
							item.createtime = minfo.get(i).getCreatetime();
							item.status = minfo.get(i).getStatus();
							item.statustext = minfo.get(i).getStatustext();
							item.noticeCount = minfo.get(i).newmsg;
							item.createusername = minfo.get(i).getUsername();
							item.avatar = minfo.get(i).getAvatar();
							item.sex = minfo.get(i).sex;
							item.deadline = minfo.get(i).deadline;
							item.categoryid = minfo.get(i).workprojectcategoryid;
							item.projectid = minfo.get(i).workprojectid;
							item.rank = minfo.get(i).rank;
							item.categoryname = minfo.get(i).categoryname;
							item.projecttitle = minfo.get(i).projecttitle;
							item.projectcount = minfo.get(i).projectcount;
							mWorkList.add(item);
						}
						loadingItem.isLoading = -1;
						loadingItem.loading_text = setItemBottom(minfo);

						if (mWorkList.contains(loadingItem) == false)
						{
							mWorkList.add(loadingItem);							
						} else
						{
							mWorkList.remove(loadingItem);
							mWorkList.add(loadingItem);
						}

						mAdapter.setList(mWorkList);
						// Saved as the cursor for the first loadingLastItem call after this page.
						resInfo = minfo.get(minfo.size() - 1);
						tv_noResult.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
					}
					else{
						tv_noResult.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
					}
				}
				else{
					// Only a non-null empty result counts as no data; a null result changes no
					// view.
					if(resultList !=null){
						tv_noResult.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
					}
				}
				
			}

		});
	}

	/**
	 * Picks the footer text for a page that just arrived. With a keyword set it always offers
	 * more; without one, a page smaller than MAX_PAGE_SIZE ends the list. For example 12 rows give
	 * the end-of-list text and 20 rows give the load-more text.
	 */
	private String setItemBottom(ArrayList<MyApplyWorkListResInfo> result)
	{
		String str_loadtext;

		if (!Util.isNullOrEmpty(keyword))
		{
			str_loadtext = "点击加载更多";
		} else if (result.size() < MAX_PAGE_SIZE)
		{
			str_loadtext = "已无更多数据";
		} else
		{
			str_loadtext = "点击加载更多";
		}
		return str_loadtext;

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list every time the screen comes
		// back to the front.
		replaceFragment();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The rows are dropped while the screen is hidden; replaceFragment reloads them on the
		// next onResume.
		if (mWorkList != null && (mWorkList.size() > 0))
		{
			mWorkList.clear();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The pending task is cancelled and the receiver unregistered before the activity goes
		// away, so neither reaches it after destruction.
		if(sdApplyWorkListBean!=null){
			sdApplyWorkListBean.cancel(true);
		}
		if (refreshReceiver != null)
		{
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (mWorkList != null)
		{
			mWorkList.clear();
		}
		sInfo = null;
		resInfo = null;
		super.onDestroy();
	}

	private void initContactsPopWindow()
	{
		// The four actions are added in the order that onitemContactsClick maps to status 0 to 3.
		mTitlePopup2 = new TitlePopup2(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitlePopup2.setItemOnClickListener(onitemContactsClick);
		mTitlePopup2.addAction(new ActionItem(this, "全部审批"));
		mTitlePopup2.addAction(new ActionItem(this, "审批完成"));
		mTitlePopup2.addAction(new ActionItem(this, "审批中"));
		mTitlePopup2.addAction(new ActionItem(this, "已撤销"));
	}

	/**
	 * Cancels any pending load, stores the keyword and resends the current query with it, keeping
	 * its filter and type; null clears the keyword.
	 */
	private void queryKeyWordSelect(String keyStr)
	{
		if (sdApplyWorkListBean != null)
			sdApplyWorkListBean.cancel(true);
		mIsLoading = true;
		keyword = keyStr;
		resetAdapterList();
		sInfo.setKeyword(keyword);
		initData(sInfo);
	}

	/**
	 * Empties both the adapter and the backing list and leaves only the footer in its loading
	 * state, using the str_loading resource text, until the next result arrives.
	 */
	private void resetAdapterList()
	{
		mAdapter.clear();
		mWorkList.clear();

		String loading_text = getResources().getString(R.string.str_loading);
		loadingItem.isLoading = 1;
		loadingItem.loading_text = loading_text;
		if (mWorkList.contains(loadingItem) == false)
		{
			mWorkList.add(loadingItem);
			mAdapter.setList(mWorkList);
		}
		mAdapter.notifyDataSetChanged();
	}

}

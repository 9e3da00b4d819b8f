/*
 * Shows a paged list of learning courses loaded over XMPP. Each query method sets the filter
 * fields (keyword, course type, and creator, reader or signer user id), clears the adapter, resets
 * page to 1, cancels any running task and starts a new LoadLearnCourseTask on ThreadUtils' pool.
 * The task sends an IQ GET with the current page and filters, waits for the reply with the same
 * packet id, and converts each course, adding a new-tip count from the notification provider. The
 * listeners and the task share page, pullType and isLoading, and isLoading stops pull, last-item
 * and footer triggers from starting a load while one runs. A broadcast on
 * ACTION_LEARN_LIST_REFRESH either updates one row's sign state or reloads the unfiltered list.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.LearnCourseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.LearnCoursePacketListener;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LearnFragment extends Fragment {

	/**
	 * Action the receiver from initEvent listens for: with a "position" extra it updates that row,
	 * without one it reloads page 1 with no filters.
	 */
	public static final String ACTION_LEARN_LIST_REFRESH = "ACTION_LEARN_LIST_REFRESH";
	private Context context;
	private LearnCourseAdapter courseAdapter;
	private LoadLearnCourseTask courseTask;
	private PullToRefreshListView learn_plv;
	private ProgressBar loading_progressbar;

	private BroadcastReceiver mRefreshReceiver;
	private ViewGroup noresultll;

	/**
	 * Sent as the course type filter; queryAll, queryMyLookedCourses, queryMyCourses and the
	 * refresh broadcast set it to 0.
	 */
	private int coureseType;
	private boolean isSearch;
	private String keyword;
	private int mUserId;
	/**
	 * Current user id, read from XmppManager in onCreateView; it stays 0 when no manager instance
	 * exists, so the "my" queries would then send 0.
	 */
	private int iUserId;

	/**
	 * Each query method sets at most one of these three to iUserId and the rest to 0, so a request
	 * carries at most one user filter.
	 */
	private int createuserid;
	private int readuserid;
	private int signuserid;

	/**
	 * The footer row (itemType 1) reused for every page; loadingState is 0 while loading and -1
	 * once idle, and loadingText shows loading, retry, more or no-more text.
	 */
	private LearnCourseInfoImpl loadingItem;
	private boolean isLoading;
	private final String FRESH_TYPE_DOWN = "down";
	private final String FRESH_TYPE_UP = "up";
	/**
	 * One-based index sent with each request; it is raised before an up load and lowered again if
	 * that load fails, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * A reply with fewer rows than this is taken as the last page.
	 */
	private int pageSize = 15;

	/**
	 * "down" replaces the list with the result; "up" appends the result after removing the footer.
	 */
	private String pullType = "down";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_learn, container, false);

		if(XmppManager.getInstance() != null) {
			iUserId = XmppManager.getInstance().getUserId();
		}

		loadingItem = new LearnCourseInfoImpl();
		loadingItem.itemType = 1;
		// onAttach runs before onCreateView, so context already holds the activity here.
		courseAdapter = new LearnCourseAdapter(context);
		learn_plv = (PullToRefreshListView)view.findViewById(R.id.learn_plv);
		learn_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		learn_plv.setAdapter(courseAdapter);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup)view.findViewById(R.id.noresult_ll);
		// Shown again only when a finished load leaves the adapter empty.
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");

		// Needs learn_plv, courseAdapter and context to be set first, because it registers
		// listeners on them.
		initEvent();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// First load: no filters, page 1, pullType still "down".
		courseTask = new LoadLearnCourseTask(null, 0,0,0,0);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Resets every filter and reloads page 1 of all courses.
	 */
	public void queryAll() {
		coureseType = 0;
		createuserid = 0;
		readuserid = 0;
		signuserid =0;
		isSearch=false;
		keyword = null;
		pullType = FRESH_TYPE_DOWN;

		courseAdapter.clear();
		isLoading = false;

		page = 1;

		// cancel(true) keeps the old task's onPostExecute from running, so its rows are not mixed
		// into the new list; the direct onCancelled call cancels its packet collector right away.
		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}

		courseTask = new LoadLearnCourseTask(null, coureseType,createuserid,readuserid,signuserid);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Searches by keyword within a course type; both are kept for later page loads until another
	 * query changes them.
	 */
	public void query(int type, String _keyword) {
		this.keyword = _keyword;
		this.coureseType = type;
		this.isSearch = true;
		pullType = FRESH_TYPE_DOWN;
		createuserid = 0;
		readuserid = 0;
		signuserid= 0;

		courseAdapter.clear();

		isLoading = false;

		page = 1;

		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}

		courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**查询我添加的课程*/
	public void queryMyAddedCourses(){
		// Keeps the current keyword and course type, unlike the other "my" queries, which clear
		// them.
		this.createuserid = iUserId;
		this.readuserid = 0;
		this.signuserid = 0;
		this.isSearch = false;
		pullType = FRESH_TYPE_DOWN;

		courseAdapter.clear();
		// Only this method turns added-course mode on; the other two "my" queries turn it off, and
		// queryAll and query leave it unchanged.
		courseAdapter.setIAddCourse(true);

		isLoading = false;

		page = 1;

		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}

		courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**查询我浏览过的课程*/
	public void queryMyLookedCourses(){
		this.createuserid = 0;
		this.signuserid = 0;
		this.readuserid = iUserId;
		this.keyword = null;
		this.coureseType = 0;
		this.isSearch = false;
		pullType = FRESH_TYPE_DOWN;

		courseAdapter.clear();
		courseAdapter.setIAddCourse(false);
		isLoading = false;

		page = 1;

		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}

		courseTask = new LoadLearnCourseTask(null, 0,createuserid,readuserid,signuserid);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**查询报名课程*/
	public void queryMyCourses() {
		this.createuserid = 0;
		this.readuserid = 0;
		this.signuserid = iUserId;
		this.keyword = null;
		this.coureseType = 0;
		this.isSearch = false;
		pullType = FRESH_TYPE_DOWN;

		courseAdapter.clear();
		courseAdapter.setIAddCourse(false);

		isLoading = false;

		page = 1;

		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}

		courseTask = new LoadLearnCourseTask(null, 0,createuserid,readuserid,signuserid);
		courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void initEvent(){

		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as -1, which selects the full reload branch.
				int position = intent.getIntExtra("position", -1);
				if(position != -1) {
					// A position outside the adapter is ignored; for example, 20 with 16 rows.
					if(position < 0 || position >= courseAdapter.getCount()) {
						return;
					}
					Object extra;
					// Unreadable serialized data throws here; the broadcast is then dropped.
					try {
						extra = intent.getSerializableExtra("learnCourseInfo");
					} catch (RuntimeException e) {
						return;
					}
					if(!(extra instanceof LearnCourseInfoImpl)) {
						return;
					}
					LearnCourseInfoImpl courseInfoImpl = (LearnCourseInfoImpl)extra;
					Object item = courseAdapter.getItem(position);
					// Skips the footer row or any other non-course item at that position.
					if(!(item instanceof LearnCourseInfoImpl)) {
						return;
					}
					LearnCourseInfoImpl tcourseInfoImpl = (LearnCourseInfoImpl)item;
					// Only the sign flag is copied; the rest of the row stays as loaded.
					tcourseInfoImpl.setSignCourse(courseInfoImpl.isSignCourse());
					courseAdapter.notifyDataSetChanged();
				} else {
					if(!isLoading) {
						isLoading = true;
						// onPostExecute hides the progress bar again.
						loading_progressbar.setVisibility(View.VISIBLE);

						courseAdapter.clear();

						page = 1;
						coureseType=0;
						keyword = null;
						createuserid = 0;
						readuserid=0;
						signuserid=0;

						courseTask = new LoadLearnCourseTask(null, coureseType,createuserid,readuserid,signuserid);
						courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}
			}
		};
		// Registered on the activity context and unregistered in onDestroyView.
		context.registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_LEARN_LIST_REFRESH));
		learn_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads page 1 with the filters currently set.
				if(!isLoading) {
					isLoading = true;
					pullType = FRESH_TYPE_DOWN;
					page = 1;
					courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
					courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The timestamp label is updated even when a load is already running and no new
				// one starts.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(!isLoading) {
					isLoading = true;
					pullType = FRESH_TYPE_UP;
					// Raised before the task starts, so loadRemoteLearnCourses reads the new page
					// when it builds the request.
					page++;
					courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
					courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});

		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	private void setProgressBarClickListener() {
		// Tapping the footer either retries a failed page or loads the next one.
		courseAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if(!isLoading) {
					isLoading = true;
					pullType = FRESH_TYPE_UP;
					page++;
					courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
					courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	private void setListOnLastItemVisibleListener() {
		learn_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(!isLoading) {
					isLoading = true;
					pullType = FRESH_TYPE_UP;
					page++;
					courseTask = new LoadLearnCourseTask(keyword, coureseType,createuserid,readuserid,signuserid);
					courseTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Null check plus reset keeps a second onDestroyView from unregistering twice.
		if(mRefreshReceiver != null) {
			context.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if(courseTask != null) {
			courseTask.cancel(true);
			courseTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Keeps its own copy of the filters from construction, but reads page and pageSize from the
	 * fragment when it builds the request.
	 */
	class LoadLearnCourseTask extends AsyncTask<String, Void, List<LearnCourseInfoImpl>> {
		private String keyword;
		/**课程类型*/
		private int courseType;
		private int createuserid; //查询我添加的课程
		private int readuserid; //查询我浏览过的课程
		private int signuserid; //查询我报名课程
		private PacketCollector collector;

		public LoadLearnCourseTask(String key,int coursetype,int createuserid,
								   int readuserid,int signuserid) {
			this.keyword = key;
			this.courseType = coursetype;
			this.createuserid=createuserid;
			this.readuserid=readuserid;
			this.signuserid=signuserid;
		}

		@Override
		protected void onPreExecute() {

			isLoading = true;
			noresultll.setVisibility(View.GONE);

			// Only up loads show the footer in its loading state; contains() keeps the single
			// footer from being added twice.
			if(pullType.equals(FRESH_TYPE_UP)) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				if(!courseAdapter.contains(loadingItem)) {
					courseAdapter.add(loadingItem);
				}
				courseAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// collector is set on the background thread; it is still null if the task is cancelled
			// before the request is built.
			if (this.collector != null) {
				this.collector.cancel();
			}

			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<LearnCourseInfoImpl> result) {
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			learn_plv.onRefreshComplete();

			// null means no authenticated connection: rows are kept and the footer shows retry
			// text; an up load that failed on page 3 sets page back to 2.
			if(result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
				if(pullType.equals(FRESH_TYPE_UP)) {
					page--;
				}
			} else {
				if (result.size() > 0) {
					if(pullType.equals(FRESH_TYPE_DOWN)) {
						courseAdapter.clear();
					} else {
						courseAdapter.remove(loadingItem);
					}
					// Example: 15 rows give the "load more" text, 7 rows give the no-more text.
					if(result.size() < pageSize) {
						if(context != null){
							Resources res = context.getResources();
							if(res != null){
								loadingItem.loadingText = res.getString(R.string.list_nomore);
							}
						}
					} else {
						loadingItem.loadingText = "点击加载更多";
					}
					loadingItem.loadingState = -1;
					courseAdapter.addAll(result);
					// Footer always goes last, after the new rows.
					courseAdapter.add(loadingItem);
				} else {
					//当用户滑动到ListView最后一个item时，如果已无更多数据则显示已无更多数据
					loadingItem.loadingState = -1;
					// An empty reply leaves the current rows; only the footer text changes.
					loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
				}
			}

			courseAdapter.notifyDataSetChanged();
			// After a failed or empty down load the footer is not in the adapter, so the count can
			// be 0 and the empty view appears.
			if (courseAdapter.getCount() <= 0)
				noresultll.setVisibility(View.VISIBLE);

			super.onPostExecute(result);
		}

		@Override
		protected List<LearnCourseInfoImpl> doInBackground(String... params) {

			List<LearnCourseInfoImpl> list= loadRemoteLearnCourses();

			return list;
		}

		private List<LearnCourseInfoImpl> loadRemoteLearnCourses() {

			XmppManager xm = XmppManager.getInstance();
			// Runs before the connection check, so the manager can prepare its connection first.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			List<LearnCourseInfoImpl> list = null;

			if(!xm.isAuthenticated() || !xm.isConnected()) {
				// null, unlike an empty list, tells onPostExecute that the load failed.
				return null;
			}

			XMPPConnection conn = xm.getConnection();

			LearnCoursePacket coursePacket = new LearnCoursePacket();
			coursePacket.setType(IQ.IqType.GET);

			LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
			coursesInfo.setIsread(1);
			coursesInfo.setSize(pageSize);
			coursesInfo.setIndex(page);
			coursesInfo.setKeywork(keyword);
			coursesInfo.setCoursetype(courseType);
			coursesInfo.setCreateuserid(createuserid);
			coursesInfo.setReaduserid(readuserid);
			coursesInfo.setSignuserid(signuserid);
			coursePacket.addItem(coursesInfo);

			IQ response = null;
			// Created before sending so that a fast reply with the same packet id is not missed.
			collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));
			try {
				conn.sendPacket(coursePacket);

				// Waits up to Smack's reply timeout; nextResult returns null if none arrives.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancels the collector whether or not a reply came, so it stops gathering
				// packets.
				if (this.collector != null) {
					this.collector.cancel();
				}
			}

			INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);

			// From here a non-null list is always returned, so a timeout or error reply shows as
			// "no more" rather than retry text.
			list = new ArrayList<LearnCourseInfoImpl>();
			if(response != null && response.getType() != IQ.IqType.ERROR) {
				coursePacket = (LearnCoursePacket) response;
				LearnCoursePacketListener coursePacketListener = new LearnCoursePacketListener();
				// Only the first item of the reply is read for courses.
				if(coursePacket.getItemCount() > 0) {
					LearnCoursesInfo courses = coursePacket.getItems().get(0);

					for(LearnCourseInfo entry : courses.getCourses()) {

						LearnCourseInfoImpl info = coursePacketListener.converTo(entry);
						// Each course gets its notification count looked up by its course id.
						info.setNewTipCount(notifyProvider.getNotificationByDataId(18, info.getCourseid()));
						list.add(info);
					}
				}
			}

			return list;
		}

	}

}

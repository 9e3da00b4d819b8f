/*
 * A people-picker search screen that queries the XMPP server for matching users one page at a time
 * and shows them in a pull-to-refresh list, passing taps to a selection listener. Every edit of
 * the search box cancels the running query and starts a fresh first page with the upper-cased
 * keyword. A pull-down reloads from the first page and replaces the rows, and a pull-up asks for
 * rows after the largest rowid already shown and appends them. The screen, its gestures and the
 * background task share isLoading, pullType, mSearchTask and persons. Settings come from
 * newInstance, and rows stay unselectable until setOnPersonSelectedListener is called.
 */
package com.cms.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonNewAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SearchSelectPersonNewFragment extends Fragment {

	private TextView noResult_tv;
	ProgressBar loading_progressbar;
	PullToRefreshListView personListView;
	private SelectPersonNewAdapter mPersonSearchSelectAdapter;
	/**
	 * Read with contains for every returned user, so a null list makes that call throw; the task's
	 * catch then ends the search with no rows added.
	 */
	private List<Integer> exceptUsers;
	/**
	 * Accumulated rows handed to the adapter; they are cleared only when a pull-down result
	 * arrives, and pull-up results are appended.
	 */
	private List<PersonInfo> persons = new ArrayList<PersonInfo>();
	private PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();
	/**
	 * Null until the first edit, and sent to the server as it stands, so the first load is
	 * unfiltered by keyword.
	 */
	private String keyword;
	private List<Integer> selectedUsers;
	private boolean isMultipleSelected;
	private boolean isIncludeMyselfUserId;
	/**
	 * The most recent task; onCancelled resets state only while it still points at that task, so a
	 * stale cancelled task cannot clear isLoading for a newer one.
	 */
	private SearchPersonTask mSearchTask;
	private int moduleId;
	/**
	 * 当前用户的userId
	 */
	private int mSelfId;
	/** 选择的人员发生改变时的监听 */
	private SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener;
	private int departId;
	private UserLevel mUserLevel;
	/**
	 * Keeps the pull gestures from starting a second task; it is set before each pull-started or
	 * keyword task and cleared in onPostExecute or onCancelled.
	 */
	private boolean isLoading;
	/**
	 * Either "down" (reload from the start) or "up" (load more); a task reads it once in
	 * onPreExecute.
	 */
	private String pullType = "down";
	private int ischeckleapfrog;
	private boolean isSelectedSameLevel;
	/**
	 * This factory leaves departId and ischeckleapfrog at 0, so requests carry ischeckleapfrog 0.
	 */
	public static SearchSelectPersonNewFragment newInstance(UserLevel mUserLevel,List<Integer> exceptUsers,
			List<Integer> selectedUsers, boolean isMultipleSelected,
			boolean isIncludeMyselfUserId, int moduleId) {
		SearchSelectPersonNewFragment mSearchSelectPersonFragment = new SearchSelectPersonNewFragment();
		mSearchSelectPersonFragment.mUserLevel = mUserLevel;
		mSearchSelectPersonFragment.exceptUsers = exceptUsers;
		mSearchSelectPersonFragment.selectedUsers = selectedUsers;
		mSearchSelectPersonFragment.isMultipleSelected = isMultipleSelected;
		mSearchSelectPersonFragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
		mSearchSelectPersonFragment.moduleId = moduleId;
		return mSearchSelectPersonFragment;
	}
	
	public static SearchSelectPersonNewFragment newInstance(UserLevel mUserLevel,List<Integer> exceptUsers,
			List<Integer> selectedUsers, boolean isMultipleSelected,
			boolean isIncludeMyselfUserId,int departId, int moduleId,int ischeckleapfrog) {
		SearchSelectPersonNewFragment mSearchSelectPersonFragment = new SearchSelectPersonNewFragment();
		mSearchSelectPersonFragment.mUserLevel = mUserLevel;
		mSearchSelectPersonFragment.exceptUsers = exceptUsers;
		mSearchSelectPersonFragment.selectedUsers = selectedUsers;
		mSearchSelectPersonFragment.isMultipleSelected = isMultipleSelected;
		mSearchSelectPersonFragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
		mSearchSelectPersonFragment.departId = departId;
		mSearchSelectPersonFragment.moduleId = moduleId;
		mSearchSelectPersonFragment.ischeckleapfrog = ischeckleapfrog;
		return mSearchSelectPersonFragment;
	}

	public void setExceptUsers(List<Integer> exceptUsers) {
		this.exceptUsers = exceptUsers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built in onCreate so the adapter and the selected ids exist before onCreateView attaches
		// it to the list.
		mPersonSearchSelectAdapter = new SelectPersonNewAdapter(getActivity(), 0x40);
		mPersonSearchSelectAdapter.setSelectedUsers(selectedUsers);
		mPersonSearchSelectAdapter.setFadeIn(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_search_select_person_new , null);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		TextView textViewSearchKey = (TextView) view
				.findViewById(R.id.editview_search_keyword);

		// Each text change runs afterTextChanged below, which starts a new query.
		textViewSearchKey.addTextChangedListener(new OnTextChangedListener());

		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);

		personListView = (PullToRefreshListView) view
				.findViewById(R.id.listview_search_result);
		personListView.setAdapter(mPersonSearchSelectAdapter);
		// BOTH turns on the pull-down reload and the pull-up load-more gestures handled below.
		personListView.setMode(PullToRefreshBase.Mode.BOTH);
		personListView.setEmptyView(noResult_tv);
		personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有刷新头部，位置需减一
				PersonInfo personInfo = mPersonSearchSelectAdapter
						.getItem(position - 1);
				// The click is passed on and the list redrawn only when a listener is set, since
				// the check marks come from the shared selectedUsers list.
				if(onPersonSelectedListener != null){
					onPersonSelectedListener.onPersonSelected(personInfo);
					mPersonSearchSelectAdapter.notifyDataSetChanged();
				}
			}
		});

		// 下拉刷新事件lisenter
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新业务
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					mSearchTask = new SearchPersonTask();
					mSearchTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// 上拉加载更多业务
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					mSearchTask = new SearchPersonTask();
					mSearchTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
				}
			}
		};
		personListView.setOnRefreshListener(personRefreshListener);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// First load: pullType starts as "down" and keyword is null, so this asks for the first
		// page from rowid 0.
		mSearchTask = new SearchPersonTask();
		mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
	}
	
	/** 更新某人的选中状态 */
	public void updateUserSelectedStatus(){
		if(mPersonSearchSelectAdapter != null){
			mPersonSearchSelectAdapter.notifyDataSetChanged();
		}
	}
	
	/** 设置 选择的人员发生改变时的监听 */
	public void setOnPersonSelectedListener(
			SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener) {
		this.onPersonSelectedListener = onPersonSelectedListener;
	}

	private class SearchPersonTask extends AsyncTask<String, Void, Void> {
		private PacketCollector collector;
		private boolean down;
		private int minUserId;
		private boolean clear;
		private final List<PersonInfo> found = new ArrayList<PersonInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both values are taken on the UI thread before doInBackground, so a later change to
			// pullType or to the loaded list does not affect this task.
			down = pullType.equals("down");
			minUserId = getMinuserId();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// After cancel(true) Android calls this instead of onPostExecute, so nothing found by
			// a cancelled task reaches the list.
			if (mSearchTask == this) {
				mSearchTask = null;
				isLoading = false;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			personListView.onRefreshComplete();
			
			// After a pull-down the old rows are replaced; after a pull-up found is appended, so
			// rowids 3, 7 and 12 already loaded are followed by the page after 12.
			if (clear) {
				persons.clear();
			}
			persons.addAll(found);
			mPersonSearchSelectAdapter.setList(persons);
			mPersonSearchSelectAdapter.notifyDataSetChanged();

			mSearchTask = null;
		}

		@Override
		protected Void doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Returning here leaves clear false, so a pull-down while offline keeps the rows
			// already shown.
			if (!xm.isConnected()
					|| !(xm.isAuthenticated()))
				return null;
			if (down) {
				clear = true;
			}
			RosterPacket findPacket = new RosterPacket();
			findPacket.setType(IQ.IqType.GET);
			findPacket.isgetgraduallyuserlist = 1;
			findPacket.level = mUserLevel.toInteger();
			findPacket.userminid = minUserId;
			// Asks for at most 10 users after userminid in one page.
			findPacket.usernums = 10;
			findPacket.keyword = keyword;
			findPacket.ischeckleapfrog = ischeckleapfrog;
			XMPPConnection conn = xm.getConnection();

			// 创建数据包过滤器
			collector = conn.createPacketCollector(new PacketIDFilter(findPacket
					.getPacketID()));
			try {
				conn.sendPacket(findPacket);
				// 尝试获得响应
				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				// Waits at most Smack's reply timeout; nextResult returns null when no reply
				// arrives in time.
				IQ iq = (IQ) collector.nextResult(timeOut);

				// On timeout or error nothing is added. After a pull-down the old rows are still
				// dropped, so the view shows the empty state.
				if (iq == null || iq.getType() == IQ.IqType.ERROR) {
					return null;
				}

				RosterPacket datas = (RosterPacket) iq;
				if (datas.getUsers() != null) {
					for (UserInfo ui : datas.getUsers()) {
						// The logged-in user is never listed, whatever isIncludeMyselfUserId
						// holds.
						if (ui.getUserId() == xm.getUserId()) {
							continue;
						}
						PersonInfo info = new PersonInfo();
						info.setRoleName(ui.rolename);
						info.setSort(ui.getSort());
						info.setUserName(ui.getUserName());
						info.setUserId(ui.getUserId());
						info.setTelephone(ui.getTelephone());
						info.setMobile(ui.getMobile());
						info.setAvator(ui.getAvatar());
						info.setPinYin(ui.getPinYin());
						info.setSex(ui.getSex());
						// The numeric flag is stored as its decimal text.
						info.mobilePhoneIsPublic = "" + ui.mobilephoneispublic;
						info.rowid = ui.rowid;
						info.setDepartName(ui.departname);
						// Excluded ids are dropped after the row is built, so a page of 10 may
						// show fewer rows.
						if(exceptUsers.contains(info.getUserId()))
							continue;
						found.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled on every path out of the try so it stops gathering
				// packets.
				if (collector != null)
					collector.cancel();
			}
			return null;
		}

		/**
		 * 获取已加载数据中最大的rowid，下拉刷新时为0
		 */
		private int getMinuserId() {
			// For a pull-up this is the largest rowid shown, for example 12 for rowids 3, 7 and
			// 12, and the server is asked for rows after it; for a pull-down it stays 0.
			int minuserid = 0;
			if (!pullType.equals("down")) // 加载更多
			{
				List<PersonInfo> lstInfos = mPersonSearchSelectAdapter.getList();
				for (PersonInfo p : lstInfos) {
					minuserid = Math.max(minuserid, p.rowid);
				}
			}
			return minuserid;
		}

	}

	private class OnTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Cancelling the old task first means its late reply cannot be merged with results for
			// the new keyword.
			if (mSearchTask != null) {
				mSearchTask.cancel(true);
			}
			 // A new keyword always starts over from the first page and clears the old rows once
			 // the result arrives.
			 pullType = "down";
			isLoading = true;
			// Shown until onPostExecute of the new task hides it.
			loading_progressbar.setVisibility(View.VISIBLE);
			// The keyword is upper-cased with the device locale before it is sent, for example
			// "ab" becomes "AB".
			keyword = s.toString().toUpperCase(Locale.getDefault());
			mSearchTask = new SearchPersonTask();
			mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,
					new String[0]);
		}
	}

}

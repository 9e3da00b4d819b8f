/*
 * Shows search results in one of two modes picked by the searchType argument: with value 1 it
 * holds a paged list of enterprises fetched from the server by LoadSpaceEnterrpisesRosterTask,
 * otherwise it holds a fixed list of people passed in through the arguments and filtered in
 * memory. The host calls queryByKeyword with new text; in enterprise mode that cancels any running
 * task and starts a fresh query, and in person mode it filters the adapter in place. Pull-down
 * restarts the enterprise list, while pull-up appends more rows keyed on the smallest enterpriseid
 * already shown. The isLoading flag lets only one request run at a time and is cleared in the
 * task's onFinish. Tapping a row opens either the enterprise's user list or a person's detail
 * screen.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.activity.CorpOrgEnterrpisesUsersActivity;
import com.cms.activity.corporate_club_versign.adapter.SpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CorpSimpleSearchEnterrpisesFragment extends Fragment {
	private SpaceEnterrpisesAdapter spaceEnterrpisesAdapter;// 企业
	ArrayList<CorpSpaceEnterrpiseInfo> enterrpiseInfos;
	ArrayList<PersonInfo> personinfos;
	DepartmentTreeAdapter.DepartInfo departinfo;
	/**
	 * Value 1 selects enterprise mode; any other value selects person mode.
	 */
	int searchType;
	/**
	 * "down" clears the list and queries from departminid 0; "up" keeps the rows and sends the
	 * smallest loaded enterpriseid.
	 */
	String pullType = "down";
	boolean isLoading;
	/**
	 * Stays null until queryByKeyword runs in enterprise mode, so a pull before any search sends a
	 * null keyword.
	 */
	private String keyword;
	private PullToRefreshListView enterrpises_listView;
	private ProgressBar loading_progressbar;
	private PersonAdapter mPersonAdapter;
	private ViewGroup noresultll;
	/**
	 * Page size, sent as departnums with each enterprise query.
	 */
	private int count = 10;
	/**
	 * Latest enterprise task, kept so queryByKeyword can cancel it before starting another.
	 */
	LoadSpaceEnterrpisesRosterTask spaceRosterTask;

	public static CorpSimpleSearchEnterrpisesFragment newInstance() {
		CorpSimpleSearchEnterrpisesFragment newFragment = new CorpSimpleSearchEnterrpisesFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen density turns 42 dp into pixels plus one for PersonAdapter, so density 1.5
		// gives (int)(63 + 1) = 64.
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		spaceEnterrpisesAdapter = new SpaceEnterrpisesAdapter(getActivity());
		mPersonAdapter = new PersonAdapter(getActivity(),(int)((dm.density*42)+1));
		
		// The caller must set arguments before the fragment is created, because b is used without
		// a null check. In enterprise mode departInfo must be present, since each query reads
		// departinfo.departId.
		Bundle b = getArguments();
		enterrpiseInfos = (ArrayList<CorpSpaceEnterrpiseInfo>) b
				.getSerializable("enterrpiseInfos");
		personinfos = (ArrayList<PersonInfo>) b
				.getSerializable("personInfos");
		searchType  = b.getInt("searchType");
		departinfo = (DepartmentTreeAdapter.DepartInfo) b.getSerializable("departInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_corp_search_enterpises, container, false);
		enterrpises_listView = (PullToRefreshListView) view
				.findViewById(R.id.enterrpises_listView);
		// BOTH enables pull-down and pull-up; person mode later switches this to DISABLED.
		enterrpises_listView.setMode(PullToRefreshBase.Mode.BOTH);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");

		PullToRefreshBase.OnRefreshListener2 personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only one request at a time. isLoading is cleared only in onFinish.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadSpaceEnterrpisesRoster();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true; // isLoading值改变
					pullType = "up";
					loadSpaceEnterrpisesRoster();
				}
			}

		};
		//加载数据
		if(searchType == 1){
			// The enterprise list starts empty and loads nothing until queryByKeyword or a pull.
			enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
		}else{
			mPersonAdapter.setPersonList(personinfos);
			enterrpises_listView.setAdapter(mPersonAdapter);
			// The person list is fixed, so pulling is turned off and the refresh listener never
			// fires in this mode.
			enterrpises_listView.setMode(PullToRefreshBase.Mode.DISABLED);
			AdapterView.OnItemClickListener onpersonItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					XmppManager.getInstance().getUserId();
					intent.setClass(getActivity(),
							CorpPersonalDetailActivity.class);
					// The adapter's row id is passed on as the user id, cast to int.
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
							(int) id);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			};
			enterrpises_listView.setOnItemClickListener(onpersonItemClickListener);
		}

		enterrpises_listView.setOnRefreshListener(personRefreshListener);
		
		AdapterView.OnItemClickListener enterrpisesOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The offset assumes one header row sits ahead of the data, so tapping the first
				// enterprise gives position 1 and item 0.
				CorpSpaceEnterrpiseInfo emi = spaceEnterrpisesAdapter
						.getItem(position - 1);

				Intent intent = new Intent();
				intent.setClass(getActivity(),
						CorpOrgEnterrpisesUsersActivity.class);
				intent.putExtra("enterrpiseInfo", emi);
				intent.putExtra("departInfo", departinfo);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		};
		// 人员列表保留自己的点击监听
		if(searchType == 1){
			enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		}
		
		return view;
	}
	
	//关键字查询
	public void queryByKeyword(String keyword){
		// mPersonAdapter is created in onCreate, so calls made before then are ignored.
		if(mPersonAdapter==null)return;
		
		if(searchType==1){
		//采用查询接口查询
		this.keyword = keyword;
		loading_progressbar.setVisibility(View.VISIBLE);
		// Cancelling keeps an older result from mixing into the new list. Its onCancel does
		// nothing, and isLoading stays set until the new task finishes.
		if(spaceRosterTask!=null)
			spaceRosterTask.cancelRequest();
		spaceEnterrpisesAdapter.clear();
		spaceEnterrpisesAdapter.notifyDataSetChanged();

		// Setting isLoading here makes pulls ignored while the search runs.
		isLoading = true;
		loadSpaceEnterrpisesRoster();
		}else{
			//采用过滤方式
			mPersonAdapter.clear();
			// A null source list or an empty keyword restores the full list; any other keyword is
			// handed to the adapter's filter.
			if(this.personinfos==null || Util.isNullOrEmpty(keyword)){
				mPersonAdapter.setPersonList(this.personinfos);
			}else{
				mPersonAdapter.setFilterKeyword(keyword);
			}
			mPersonAdapter.notifyDataSetChanged();
		}
	}
	// 企业查询
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
		// pullType still holds the last pull's value, so a keyword search after a pull-up takes
		// the else branch over the list just cleared.
		if (pullType.equals("down")) {
			spaceEnterrpisesAdapter.clear();
			queryParams.departminid = 0;
		} else {
			// On an empty list this comes out as Integer.MAX_VALUE.
			queryParams.departminid = getMinDepartId();
		}
		queryParams.departnums = count;
		queryParams.keyword = keyword;
		queryParams.departid = departinfo.departId;
		spaceRosterTask = new LoadSpaceEnterrpisesRosterTask(getActivity(),
				new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {

					@Override
					public void onEnterrpises(
							List<CorpSpaceEnterrpiseInfo> entrpdatas) {
						// A null result adds nothing, but the list is still refreshed and the
						// no-result panel is shown if it is empty.
						if (entrpdatas != null)
							spaceEnterrpisesAdapter.addAll(entrpdatas);
						spaceEnterrpisesAdapter.notifyDataSetChanged();
						if (spaceEnterrpisesAdapter.getCount() <= 0) {
							noresultll.setVisibility(View.VISIBLE);
						} else {
							noresultll.setVisibility(View.GONE);
						}

					}

					@Override
					public void onUsers(List<PersonInfo> users) {
					}

					@Override
					public void onCancel() {
						// Only queryByKeyword cancels, and it starts the next request at once. That
						// request's onFinish does the cleanup, so isLoading stays set until then.
					}

					@Override
					public void onFinish() {
						// This is the only place isLoading is cleared, so a task that never
						// reaches onFinish blocks further pulls.
						isLoading = false;
						loading_progressbar.setVisibility(View.GONE);
						// Ends the pull animation whether the request was started by a pull or by
						// queryByKeyword.
						if (enterrpises_listView != null) {
							enterrpises_listView.onRefreshComplete();
						}
					}
				});
		spaceRosterTask.setQueryParams(queryParams);
		// Runs on the shared pool rather than AsyncTask's default serial executor.
		spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Scans every loaded enterprise for the smallest enterpriseid, so ids 40, 17 and 25 give 17.
	 * With no rows the loop never runs and Integer.MAX_VALUE is returned.
	 */
	private int getMinDepartId() {

		int minid = Integer.MAX_VALUE;
		List<CorpSpaceEnterrpiseInfo> list = spaceEnterrpisesAdapter.getList();
		
		Iterator<CorpSpaceEnterrpiseInfo> iter = list.iterator();
		while (iter.hasNext()) {
			CorpSpaceEnterrpiseInfo schoolMember = iter.next();
			minid = Math.min(minid, schoolMember.enterpriseid);
		}
		return minid;
	}
	
	
	

}

/*
 * Shows search results in one of two modes chosen by the searchType argument: 1 lists enterprises
 * fetched page by page from the server by keyword, and any other value lists the personInfos
 * argument filtered in memory. The host drives the search through queryByKeyword. In enterprise
 * mode it stores the keyword, cancels any pending task and reloads; in person mode it rebuilds the
 * person adapter from matches. Pull gestures call loadSpaceEnterrpisesRoster with pullType "down"
 * or "up", sharing isLoading and the keyword. No load starts on creation, so the enterprise list
 * stays empty until a keyword arrives or the user pulls.
 */
package com.cms.activity.fragment;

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
import com.cms.activity.SelectUserOrgEnterrpisesActivity;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.adapter.SelectUserSpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.corporate_club_versign.tasks.SelectLoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonNewAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectUserSimpleSearchEnterrpisesFragment extends Fragment {
	/**
	 * Page size, sent as departnums on each enterprise request.
	 */
	private int count = 10;
	private PullToRefreshListView enterrpises_listView;
	private SelectUserSpaceEnterrpisesAdapter spaceEnterrpisesAdapter;
	private ViewGroup noresultll;
	private ProgressBar loading_progressbar;
	private String checkdepartids;
	/**
	 * Set before a gesture-driven load and cleared in onFinish, so a second pull is ignored while
	 * a request runs.
	 */
	boolean isLoading;
	
	ArrayList<CorpSpaceEnterrpiseInfo> enterrpiseInfos;
	ArrayList<PersonInfo> personInfos;
	DepartmentTreeAdapter.DepartInfo departInfo;
	private UserLevel mUserLevel;
	/**
	 * 1 selects enterprise mode; any other value selects the local person list.
	 */
	int searchType;
	private SelectPersonNewAdapter mPersonAdapter;
	SelectLoadSpaceEnterrpisesRosterTask spaceRosterTask;
	String pullType="down";
	/**
	 * Stored by queryByKeyword and reused by later pulls, so paging keeps the same search.
	 */
	private String keyword;
	private ArrayList<Integer> selectedUsers;


	public static SelectUserSimpleSearchEnterrpisesFragment newInstance() {
		SelectUserSimpleSearchEnterrpisesFragment newFragment = new SelectUserSimpleSearchEnterrpisesFragment();
		return newFragment;
	}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		spaceEnterrpisesAdapter=new SelectUserSpaceEnterrpisesAdapter( getActivity());
		// Passes 42 dp in pixels plus one, truncated to int: at density 2.0 that is 85, and at 1.5
		// it is 64.
		mPersonAdapter = new SelectPersonNewAdapter(getActivity(), (int)((42*dm.density)+1));
		// Arguments are required; departInfo is dereferenced in every enterprise load, and
		// personInfos feeds person mode.
		Bundle b=getArguments();
		enterrpiseInfos=(ArrayList<CorpSpaceEnterrpiseInfo>) b.getSerializable("enterrpiseInfos");
		personInfos=(ArrayList<PersonInfo>)b.getSerializable("personInfos");
		searchType=b.getInt("searchType");
		selectedUsers = (ArrayList<Integer>) b.getSerializable("selectedUsers");
		departInfo=(DepartmentTreeAdapter.DepartInfo)b.getSerializable("departInfo");
		checkdepartids=b.getString("checkdepartids");
		mUserLevel=(UserLevel)b.getSerializable("mUserLevel");
	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_corp_search_enterpises, container, false);
		enterrpises_listView = (PullToRefreshListView) view
				.findViewById(R.id.enterrpises_listView);
		// Both pull directions are enabled, so the listener gets refresh gestures at the top and
		// load-more gestures at the bottom.
		enterrpises_listView.setMode(PullToRefreshBase.Mode.BOTH);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Hidden until queryByKeyword starts an enterprise search.
		loading_progressbar.setVisibility(View.GONE);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResultTV = (TextView) view.findViewById(R.id.noResult_tv);
		noResultTV.setText("暂无数据");	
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
				
				// Do work to refresh the list here.
				if (!isLoading) {
					isLoading = true;
					pullType="down";
					loadSpaceEnterrpisesRoster();
				}
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType="up";
					loadSpaceEnterrpisesRoster();
				}
			}
			
		};
		if(searchType==1){
		AdapterView.OnItemClickListener enterrpisesOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Subtracts one to map the list position to the adapter index, treating position 0
				// as a leading row.
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter.getItem(i-1);
				Intent intent=new Intent();
				intent.setClass(getActivity(), SelectUserOrgEnterrpisesActivity.class);
				intent.putExtra("enterrpiseInfo", info);
				
				intent.putExtra("departInfo", departInfo);
				intent.putExtra("selectedUsers", selectedUsers);

				getActivity().startActivityForResult(intent, 110);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

		};
		enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
		
		}else{
			// Person mode starts by showing the full list passed in the arguments.
			mPersonAdapter.setPersonList(personInfos);
			enterrpises_listView.setAdapter(mPersonAdapter);
			AdapterView.OnItemClickListener onpersonItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							CorpPersonalDetailActivity.class);
					// The adapter's row id is passed as the user id, narrowed to int.
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
							(int) id);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);

				}
			};
			enterrpises_listView.setOnItemClickListener(onpersonItemClickListener);
		}
		// Registered in both modes; every gesture loads enterprises into spaceEnterrpisesAdapter.
		enterrpises_listView.setOnRefreshListener(personRefreshListener);
		// Unlike the listener in the searchType 1 branch, this one also forwards checkdepartids
		// and mUserLevel.
		AdapterView.OnItemClickListener enterrpisesOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter.getItem(i-1);
				Intent intent=new Intent();
				intent.setClass(getActivity(), SelectUserOrgEnterrpisesActivity.class);
				intent.putExtra("enterrpiseInfo", info);

				intent.putExtra("departInfo", departInfo);
				intent.putExtra("selectedUsers", selectedUsers);

				intent.putExtra("checkdepartids",checkdepartids);
				intent.putExtra("mUserLevel",mUserLevel);
				getActivity().startActivityForResult(intent, 110);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

		};
		// the person list keeps its own click listener
		if(searchType==1){
			// Replaces the listener set earlier in the searchType 1 branch, so enterprise taps use
			// the fuller set of extras.
			enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		}
		return view;
	}

	public void queryByKeyword(String keyword) {
		// Does nothing until onCreate has built the adapters; enterprise mode also needs the view,
		// because it shows the progress bar.
		if(mPersonAdapter==null)return;
		if(searchType==1){
		this.keyword=keyword;
		loading_progressbar.setVisibility(View.VISIBLE);
		// Cancels the previous keyword's request before starting the new one.
		if ( spaceRosterTask != null)
			spaceRosterTask.cancelRequest();
		// Clears the old results and refreshes the list so they disappear at once, before the new
		// response arrives.
		spaceEnterrpisesAdapter.clear();
		spaceEnterrpisesAdapter.notifyDataSetChanged();
		// Uses the current pullType; with its initial "down" value the request starts at
		// departminid 0.
		loadSpaceEnterrpisesRoster();
		}else{
			mPersonAdapter.clear();
			// An empty keyword, or no person list, restores the unfiltered list.
			if (personInfos == null || Util.isNullOrEmpty(keyword)) {
				mPersonAdapter.setPersonList(personInfos);
			} else {
				// Otherwise it lists the people whose name, pinyin or role contains the keyword.
				for (PersonInfo info : personInfos) {
					// Matching is case-sensitive substring search via String.contains, so "Li"
					// does not match a pinyin of "li"; a null field simply fails to match.
					if ((info.getUserName() != null && info.getUserName().contains(keyword))
							|| (info.getPinYin() != null && info.getPinYin().contains(keyword))
							|| (info.getRoleName() != null && info.getRoleName().contains(keyword))) {
						mPersonAdapter.add(info);
					}
				}
			}
			// Refreshes once after all matches have been added.
			mPersonAdapter.notifyDataSetChanged();
		}
	}
	
	// 加载企业群友花名册
		private void loadSpaceEnterrpisesRoster() {
			CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
			queryParams.departids=checkdepartids;
			// Falls back to level 0 when no level argument was given.
			queryParams.level=mUserLevel!=null?mUserLevel.toInteger():0;
			// "down" restarts from departminid 0 with an emptied adapter; anything else pages on
			// from the smallest loaded enterprise id.
			if(pullType.equals("down")){
				spaceEnterrpisesAdapter.clear();
				queryParams.departminid=0;
			}
			else
				queryParams.departminid=getMinDepartId();
			
			queryParams.departnums = count;
			queryParams.keyword = keyword;
			// departInfo must be present, since its departId is read with no null check.
			queryParams.departid = departInfo.departId;
			spaceRosterTask=new SelectLoadSpaceEnterrpisesRosterTask(getActivity(),
					new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {

						@Override
						public void onEnterrpises(
								List<CorpSpaceEnterrpiseInfo> infos) {
							if (infos != null) {
								spaceEnterrpisesAdapter.addAll(infos);
							}
								spaceEnterrpisesAdapter.notifyDataSetChanged();
								// The empty-result view is based on the adapter's total count
								// after appending, not on this response alone.
								if(spaceEnterrpisesAdapter.getCount()<=0){
									noresultll.setVisibility(View.VISIBLE);
								}else{
									noresultll.setVisibility(View.GONE);
								}
						}

						@Override
						public void onUsers(List<PersonInfo> infos) {
						}
						
						@Override
						public void onCancel() {
							// Cancellation reuses onFinish to reset isLoading, the spinner and the
							// pull indicator.
							onFinish();
						}

						@Override
						public void onFinish() {
							isLoading = false;
							loading_progressbar.setVisibility(View.GONE);
							if(enterrpises_listView!=null)
								enterrpises_listView.onRefreshComplete();
						}
					});
			spaceRosterTask.setQueryParams(queryParams);
			spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			
		}
		/**
		 * Minimum enterpriseid across loaded rows, for example 12 for ids 35, 12 and 20; an empty
		 * adapter yields Integer.MAX_VALUE.
		 */
		private int getMinDepartId(){
			int minid=Integer.MAX_VALUE;
			List<CorpSpaceEnterrpiseInfo> list=spaceEnterrpisesAdapter.getList();
			for(CorpSpaceEnterrpiseInfo i:list){
				minid=Math.min(minid,i.enterpriseid);
			}
			return minid;
		}
		

}

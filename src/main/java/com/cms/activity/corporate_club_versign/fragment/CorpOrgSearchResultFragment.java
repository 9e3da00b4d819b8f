/*
 * Shows enterprises that match the search conditions passed in the fragment arguments, loaded by
 * LoadSpaceEnterrpisesRosterTask into SpaceEnterrpisesAdapter. onCreate reads the conditions.
 * onViewCreated starts one load with pullType "down", which clears the adapter and asks for up to
 * 100 results filtered by industry, province, city, keyword and department. Tapping a row opens
 * CorpOrgEnterrpisesUsersActivity with that enterprise and the department info from the
 * conditions. The refresh callbacks share the isLoading guard and the paging logic, where a
 * pull-up uses the smallest loaded enterprise id as departminid.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpOrgEnterrpisesUsersActivity;
import com.cms.activity.corporate_club_versign.adapter.SpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.List;

public class CorpOrgSearchResultFragment extends Fragment {

	private PullToRefreshListView enterrpises_listView;
	private SpaceEnterrpisesAdapter spaceEnterrpisesAdapter;
	/**
	 * The search filters, read from the "conditions" argument in onCreate; loads and row clicks
	 * both read them.
	 */
	private CorporgSearchFragment.Conditions conditions;
	public static CorpOrgSearchResultFragment newInstance() {
		final CorpOrgSearchResultFragment newFragment = 
				new CorpOrgSearchResultFragment();
		
        return newFragment;
	}

	ArrayList<CorpSpaceEnterrpiseInfo> enterrpiseInfos;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spaceEnterrpisesAdapter = new SpaceEnterrpisesAdapter(getActivity());
		// The fragment needs arguments holding "conditions"; the value is cast to
		// CorporgSearchFragment.Conditions.
		this.conditions = (CorporgSearchFragment.Conditions) getArguments().getSerializable("conditions");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view;
		view = (ViewGroup) inflater.inflate(R.layout.fragment_corp_org_searchresult,
				container, false);
		
		enterrpises_listView = (PullToRefreshListView) view
				.findViewById(R.id.enterrpises_listView);
		// The list mode is DISABLED, so results come from the load started in onViewCreated; the
		// refresh listener below is still registered.
		enterrpises_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(
						 getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);				
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadSpaceEnterrpisesRoster();
				}
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadSpaceEnterrpisesRoster();
				}
			}
		};

		enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
		enterrpises_listView.setOnRefreshListener(personRefreshListener);
		AdapterView.OnItemClickListener enterrpisesOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {				
				// The clicked position is reduced by one before reading the adapter, so position 1
				// maps to the first enterprise.
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter.getItem(i - 1);
				Intent intent = new Intent();						
				intent.setClass(getActivity(), CorpOrgEnterrpisesUsersActivity.class);
				intent.putExtra("enterrpiseInfo", info);
				// The department from the search conditions goes along with the enterprise, so the
				// next screen has both.
				intent.putExtra("departInfo", conditions.departInfo);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
		};		
		enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		
		
		return view;
	}

	LoadSpaceEnterrpisesRosterTask spaceRosterTask;
	String pullType = "down";
	/**
	 * Up to 100 enterprises are requested per load.
	 */
	private int count = 100;
	boolean isLoading;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
		// "down" clears the adapter and starts from departminid 0; "up" continues from the
		// smallest enterprise id already shown.
		if(pullType.equals("down"))
		{
			spaceEnterrpisesAdapter.clear();
			queryParams.departminid = 0;
		}else {
			queryParams.departminid = getMinDepartId();
		}				
		// Every load copies the same filters from conditions, so paging keeps the original search.
		queryParams.industryid = conditions.hangye;
		queryParams.sheng = conditions.sheng;
		queryParams.shi = conditions.shi;
		queryParams.departnums = count;
		queryParams.keyword = conditions.keyword;
		queryParams.departid = conditions.departid;
		spaceRosterTask = new LoadSpaceEnterrpisesRosterTask(getActivity(),
				new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {
					@Override
					public void onUsers(List<PersonInfo> userInfos) {
					}
					@Override
					public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> enterrpisesInfo) {
						// A null result adds nothing. The empty-state panel then depends only on
						// whether the adapter holds any rows.
						if(enterrpisesInfo!=null)
						{
							spaceEnterrpisesAdapter.addAll(enterrpisesInfo);
						}
						spaceEnterrpisesAdapter.notifyDataSetChanged();
						if (spaceEnterrpisesAdapter.getCount() <= 0) {
							noresultll.setVisibility(View.VISIBLE);
						} else {
							noresultll.setVisibility(View.GONE);
						}
					}
					@Override
					public void onCancel() {
						// A cancelled task is cleaned up like a finished one: isLoading resets,
						// the progress bar hides and the refresh completes.
						this.onFinish();
					}
					@Override
					public void onFinish() {
						 isLoading = false;
						 loading_progressbar.setVisibility(View.GONE);
						if (enterrpises_listView != null) {
							enterrpises_listView.onRefreshComplete();
						}
					}

				});
		spaceRosterTask.setQueryParams(queryParams);
		spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns the smallest enterpriseid among loaded rows; ids 12, 5, 9 give 5. An empty list
	 * returns Integer.MAX_VALUE.
	 */
	private int getMinDepartId() {
		int minid = Integer.MAX_VALUE;
		List<CorpSpaceEnterrpiseInfo> list = spaceEnterrpisesAdapter.getList();
		for(CorpSpaceEnterrpiseInfo i : list)
		{
			minid = Math.min(minid, i.enterpriseid);
		}
		return minid;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load starts here with the default pullType "down". isLoading is not set for
		// it, unlike the pull callbacks.
		loadSpaceEnterrpisesRoster();
	}

}

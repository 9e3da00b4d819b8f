/*
 * Shows a paged list of enterprises matching the search conditions given in the fragment
 * arguments, as one step of choosing users. onCreate reads the conditions, department, selected
 * user ids, user level and checked department ids. onViewCreated starts the first load.
 * loadSpaceEnterrpisesRoster builds the query and runs a background task; the task's callback
 * appends rows, switches the empty-result view and resets the loading state in onFinish. Tapping a
 * row opens SelectUserOrgEnterrpisesActivity for a result and forwards the selection state.
 */
package com.cms.activity.fragment;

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
import com.cms.activity.SelectUserOrgEnterrpisesActivity;
import com.cms.activity.corporate_club_versign.adapter.SelectUserSpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.corporate_club_versign.tasks.SelectLoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.List;

// 搜索结果
public class SelectUserOrgSearchResultFragment extends Fragment {
	/**
	 * Page size, sent as departnums with every request.
	 */
	private int count = 10;
	private PullToRefreshListView enterrpises_listView;
	private SelectUserSpaceEnterrpisesAdapter spaceEnterrpisesAdapter;
	private ViewGroup noresultll;
	private ProgressBar loading_progressbar;
	/**
	 * Keeps refresh gestures from starting overlapping loads; set before a gesture-driven load and
	 * cleared in the callback's onFinish. The first load from onViewCreated does not set it.
	 */
	boolean isLoading;

	ArrayList<CorpSpaceEnterrpiseInfo> enterrpiseInfos;
	DepartmentTreeAdapter.DepartInfo departInfo;

	SelectLoadSpaceEnterrpisesRosterTask spaceRosterTask;
	/**
	 * "down" clears the adapter and restarts at departminid 0; "up" continues from the smallest
	 * enterprise id already loaded.
	 */
	String pullType = "down";
	private SelectUserOrgSearchFragment.Conditions conditions;
	UserLevel mUserLevel;
	String checkdepartids;
	//企业群友选择项
	ArrayList<Integer> selectedUsers;

	public static SelectUserOrgSearchResultFragment newInstance() {
		SelectUserOrgSearchResultFragment newFragment = new SelectUserOrgSearchResultFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spaceEnterrpisesAdapter = new SelectUserSpaceEnterrpisesAdapter(
				getActivity());
		// Arguments must be supplied by the caller through setArguments, since newInstance sets
		// none; without them getArguments returns null and this line throws.
		Bundle b = getArguments();
		conditions = (SelectUserOrgSearchFragment.Conditions) b.getSerializable("conditions");
		departInfo = (DepartmentTreeAdapter.DepartInfo) b.getSerializable("departInfo");
		selectedUsers = (ArrayList<Integer>) b.getSerializable("selectedUsers");
		// Must be present, because loadSpaceEnterrpisesRoster calls toInteger on it without a null
		// check.
		mUserLevel = (UserLevel) b.getSerializable("mUserLevel");
		checkdepartids = b.getString("checkdepartids");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_corp_org_searchresult, container, false);
		enterrpises_listView = (PullToRefreshListView) view
				.findViewById(R.id.enterrpises_listView);
		enterrpises_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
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
					pullType = "down";
					loadSpaceEnterrpisesRoster();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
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
				// Subtracts one to turn the list position into an adapter index, treating position
				// 0 as a leading row that holds no enterprise.
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter
						.getItem(i - 1);
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SelectUserOrgEnterrpisesActivity.class);
				intent.putExtra("enterrpiseInfo", info);

				intent.putExtra("departInfo", departInfo);
				intent.putExtra("selectedUsers", selectedUsers);
				intent.putExtra("checkdepartids", checkdepartids);
				intent.putExtra("mUserLevel", mUserLevel);

				intent.putExtra("checkdepartids",checkdepartids);
				// Started from the host activity rather than the fragment, so the result with
				// request code 110 goes to the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 110);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

		};
		enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		return view;
	}

	// 加载企业群友花名册
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
		// A fresh load empties the adapter before the request, so old rows are gone even if the
		// request returns nothing.
		if (pullType.equals("down")) {
			spaceEnterrpisesAdapter.clear();
			queryParams.departminid = 0;
		} else {
			// Paging key: if the loaded ids are 35, 12 and 20, the next request sends departminid
			// 12.
			queryParams.departminid = getMinDepartId();
		}
		queryParams.industryid = conditions.hangye;
		queryParams.sheng = conditions.sheng;
		queryParams.shi = conditions.shi;
		queryParams.departnums = count;
		queryParams.keyword = conditions.keyword;
		queryParams.departid=conditions.departid;
		
		// Sends the numeric form of the level argument together with the checked department ids.
		queryParams.level=mUserLevel.toInteger();
		queryParams.departids=checkdepartids;
		spaceRosterTask = new SelectLoadSpaceEnterrpisesRosterTask(
				getActivity(), new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {

					@Override
					public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> infos) {
						if (infos != null) {
							spaceEnterrpisesAdapter.addAll(infos);
						}
						spaceEnterrpisesAdapter.notifyDataSetChanged();
						// The empty-result view is based on the adapter's total count, so it
						// appears only when the list is empty after this response.
						if (spaceEnterrpisesAdapter.getCount() <= 0) {
							noresultll.setVisibility(View.VISIBLE);
						} else {
							noresultll.setVisibility(View.GONE);
						}
					}

					@Override
					public void onUsers(List<PersonInfo> infos) {
					}

					@Override
					public void onCancel() {
						// Cancellation goes through onFinish so isLoading, the spinner and the
						// pull indicator are reset in the same way as on completion.
						onFinish();
					}

					@Override
					public void onFinish() {
						isLoading = false;
						loading_progressbar.setVisibility(View.GONE);
						// Ends the pull indicator; the null check covers a call that arrives
						// before the view has been built.
						if (enterrpises_listView != null)
							enterrpises_listView.onRefreshComplete();
					}
				});
		spaceRosterTask.setQueryParams(queryParams);
		spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Returns the smallest enterpriseid in the adapter, or Integer.MAX_VALUE when the adapter is
	 * empty.
	 */
	private int getMinDepartId() {
		int minid = Integer.MAX_VALUE;
		List<CorpSpaceEnterrpiseInfo> list = spaceEnterrpisesAdapter.getList();
		for (CorpSpaceEnterrpiseInfo i : list) {
			minid = Math.min(minid, i.enterpriseid);
		}
		return minid;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads the first page once the views exist; pullType still holds its initial "down", so
		// the request starts at departminid 0.
		loadSpaceEnterrpisesRoster();
	}

}

/*
 * Shows the roster of one enterprise, taken from the arguments, as a pull-to-refresh list from
 * which users are picked. onCreate reads the arguments into the selected and excluded id lists and
 * the query filters, and onViewCreated starts the first load. Pulling down reloads from the start;
 * pulling up asks for the rows after the highest rowid already received. Each load runs a roster
 * task whose callback adds the users that are not excluded to the adapter and clears the isLoading
 * flag that keeps loads from overlapping. Tapping a row toggles that user and broadcasts the pick,
 * and the select-all box hands the adapter's rows to the registered listener.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.corporate_club_versign.tasks.SelectLoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonNewAdapter;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectUserOrgEnterrpisesNewFragment extends Fragment {
	/**
	 * Read from the arguments and false when absent; when false the select-all box is hidden.
	 */
	private boolean isMultipleSelected;

	private ViewGroup noresultll;// 无相关数据提示布局
	private OnSelectAllUsersListener onSelectAllUsersListener;

	public void setOnSelectAllUsersListener(
			OnSelectAllUsersListener onSelectAllUsersListener) {
		this.onSelectAllUsersListener = onSelectAllUsersListener;
	}

	// 选择所有人时回调
	public interface OnSelectAllUsersListener {
		/**
		 * Receives the box's new checked state and the array that the adapter's selectAll returned
		 * for that state.
		 */
		void onSelectAllUsers(boolean selectAll, PersonInfo[] users);
	}

	private PullToRefreshListView mPersonPullListView;
	private SelectPersonNewAdapter mPersonAdapter;

	private int mSelfId;
	private List<PersonInfo> mPersons;
	private UserLevel mUserLevel;
	private CheckBox selall_cb;
	private ProgressBar loading_progressbar;
	/**
	 * Checked in the item-click handler to decide whether the role check applies; 0 when the
	 * argument is absent.
	 */
	private int moduleid;

	/**
	 * Creates the fragment with no arguments, so callers must set them: onCreate reads every
	 * filter from getArguments, and onCreateView reads the name from enterrpiseInfo.
	 */
	public static SelectUserOrgEnterrpisesNewFragment newInstance() {
		SelectUserOrgEnterrpisesNewFragment newFragment = new SelectUserOrgEnterrpisesNewFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Sent unchanged as departids in every roster query.
	 */
	private String checkdepartids;
	CorpSpaceEnterrpiseInfo enterrpiseInfo;
	RelativeLayout top_ll;
	private ImageFetcher imageFetcher;
	private Drawable defaultNull;

	/**
	 * Runs before onCreateView; it builds the adapter and fills the id lists that the adapter and
	 * the load callbacks use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
		defaultNull = getResources().getDrawable(R.drawable.spaceenterrpises_logo);
		Bundle b = this.getArguments();
		if (b != null) {
			enterrpiseInfo = (CorpSpaceEnterrpiseInfo) b.getSerializable("enterrpiseInfo");
			// The argument lists are copied into the final fields, so an absent or empty list
			// leaves those fields empty rather than null.
			ArrayList<Integer> selectedUsers = (ArrayList<Integer>) b.getSerializable("selectedUsers");
			if (selectedUsers != null && selectedUsers.size() > 0) {
				this.selectedUsers.addAll(selectedUsers);
			}
			ArrayList<Integer> exceptUsers = (ArrayList<Integer>) b.getSerializable("exceptUsers");
			if (exceptUsers != null && exceptUsers.size() > 0) {
				this.exceptUsers.addAll(exceptUsers);
			}

			checkdepartids = b.getString("checkdepartids");// 只允许选择这些公司的人员
			mUserLevel = (UserLevel) b.getSerializable("mUserLevel");// 允许选择的最低等级
			isMultipleSelected = b.getBoolean("isMultipleSelected", false);
			moduleid = b.getInt("moduleid");
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Passes 42 density-scaled units plus one, truncated to int; at density 2.0 this is 85
		// pixels.
		mPersonAdapter = new SelectPersonNewAdapter(getActivity(), (int) (dm.density * 42 + 1));
		// The adapter is given the same selectedUsers list that the argument ids were copied into.
		mPersonAdapter.setSelectedUsers(selectedUsers);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_corp_new_orgusers, container, false);

		name_tv = (TextView) view.findViewById(R.id.name_tv);
		// enterrpiseInfo must already be set from the arguments, because its name is read here.
		name_tv.setText(enterrpiseInfo.enterprisename);

		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

		top_ll = (RelativeLayout) view.findViewById(R.id.top_ll);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);

		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");

		selall_cb = (CheckBox) view.findViewById(R.id.selall_cb);
		selall_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The adapter marks or unmarks every row and returns them, and that array
						// goes straight to the listener with the new state.
						PersonInfo[] infos = mPersonAdapter.selectAll(isChecked);
						onSelectAllUsersListener.onSelectAllUsers(isChecked,
								infos);
					}
				});

		// In single-select mode the box is hidden, so this listener is never triggered.
		if (!isMultipleSelected) {
			selall_cb.setVisibility(View.GONE);
		}
		mPersonPullListView = (PullToRefreshListView) view
				.findViewById(R.id.origanization_person_list);
		mPersonPullListView.setTag(2);
		// 设置可以上拉和下拉
		mPersonPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉刷新，上拉加载更多
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Stamps the pull header with the current date and time, even when no load is
				// started.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a running load only updates the label. pullType is set before the
				// call because loadSpaceEnterrpisesRoster reads it to choose between a full reload
				// and the next page.
				if (isLoading == false) {
					isLoading = true;
					pullType = "down";
					loadSpaceEnterrpisesRoster();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Same guard as the pull-down; "up" makes the load continue after the rows already
				// shown.
				if (isLoading == false) {
					isLoading = true;
					pullType = "up";
					loadSpaceEnterrpisesRoster();
				}
			}

		};

		mPersonPullListView.setAdapter(mPersonAdapter);
		// Fetched once when the view is built; every later tap uses this same instance.
		MainType mainType = MainType.getObj();
		mPersonPullListView.setOnRefreshListener(personRefreshListener);
		mPersonPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indices, so position 1 maps to the first
				// adapter row.
				PersonInfo item = mPersonAdapter.getItem(position
						- 1);
				// The pick is blocked only when moduleid is one of the four listed values, the
				// role name equals the literal, and mainType exists and returns false from
				// isZhuan_jia. For moduleid 0 the message has an empty module name.
				if ((moduleid == 23 || moduleid == 29 || moduleid == 48 || moduleid == 0)
						&& item.getRoleName().equals("智库专家") && mainType != null
						&& !mainType.isZhuan_jia()) {
					String moduleName = "";
					if (moduleid == 23) {
						moduleName = "研讨";
					} else if (moduleid == 29) {
						moduleName = "商谈";
					} else if (moduleid == 48) {
						moduleName = "会议";
					}
					// The dialog only informs the user; its submit callback does nothing, and the
					// row stays unselected.
					DialogAlertDialog.getInstance(
							"提示信息",
							item.getUserName()
									+ "是智库专家，您不能直接向他发起" + moduleName + "，如需联系请使用咨询功能。",
							new DialogAlertDialog.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
								}
							}).show(getActivity().getSupportFragmentManager(),
							"dialog");
				} else {
					// The adapter updates its selection first. The row then goes out as a
					// broadcast extra under personInfo, and the list is redrawn.
					mPersonAdapter.selectedUser(item);
					Intent i = new Intent("ACTION.updateselecteduser");
					Bundle b = new Bundle();
					b.putSerializable("personInfo", item);
					i.putExtras(b);
					getActivity().sendBroadcast(i);
					mPersonAdapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tapping the header opens ShowWebViewActivity for this enterprise's id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("moduleid", 110);
				i.putExtra("id", enterrpiseInfo.enterpriseid);
				i.setClass(getActivity(), ShowWebViewActivity.class);
				startActivity(i);
			}
		};
		top_ll.setOnClickListener(listener);
		// isLoading is set here by hand because this first load does not go through the pull
		// listeners. pullType is still "down", so the adapter is cleared and paging starts at 0.
		isLoading = true;
		loadSpaceEnterrpisesRoster();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Either "down" or "up"; it starts as "down" so the first load is a full reload.
	 */
	private String pullType = "down";
	/**
	 * Set before each load and cleared in onFinish. onCancel also calls onFinish, so a cancelled
	 * task does not leave later pulls ignored.
	 */
	boolean isLoading;
	/**
	 * Highest rowid seen since the last full reload, including rows dropped by exceptUsers; reset
	 * to 0 on pull-down.
	 */
	private int maxReceivedRowid;
	SelectLoadSpaceEnterrpisesRosterTask spaceRosterTask;
	private final List<Integer> selectedUsers = new ArrayList<Integer>();
	/**
	 * User ids that are never added to the adapter, though their rowids still move the paging
	 * point.
	 */
	private final List<Integer> exceptUsers = new ArrayList<Integer>();
	TextView name_tv;

	/**
	 * Builds the query from the enterprise, the allowed depart ids and the level, then starts a
	 * task. Callers set isLoading and pullType first.
	 */
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
		queryParams.departid = enterrpiseInfo.departid;
		queryParams.departids = checkdepartids;
		// A missing level is sent as 0.
		queryParams.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
		if (pullType.equals("down")) {
			// A pull-down empties the adapter before querying, so rows reappear only when the new
			// batch arrives.
			mPersonAdapter.clear();
			maxReceivedRowid = 0;
			queryParams.userminid = 0;
		} else {
			// A pull-up continues from the highest rowid. If rows 5 and 7 were shown and row 9 was
			// excluded, the next query starts from 9, so the excluded row is not fetched again.
			queryParams.userminid = getMinuserId();
		}
		// Page size comes from count, 10 rows per request.
		queryParams.usernums = count;

		spaceRosterTask = new SelectLoadSpaceEnterrpisesRosterTask(
				getActivity(),
				new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {

					// Enterprise results are ignored; only the user list is used.
					@Override
					public void onEnterrpises(
							List<CorpSpaceEnterrpiseInfo> infos) {
					}

					@Override
					public void onUsers(List<PersonInfo> infos) {
						if (infos != null && infos.size() > 0) {
							for (PersonInfo info : infos) {
								// The max is taken before the exclusion check, so skipped users
								// still move the paging point.
								maxReceivedRowid = Math.max(maxReceivedRowid, info.rowid);
								if (!exceptUsers.contains(info.getUserId())) {
									mPersonAdapter.add(info);
								}
							}
						}
						mPersonAdapter.notifyDataSetChanged();
						// The empty-state layout is set after every batch, including a null or
						// empty one.
						if (mPersonAdapter.getCount() <= 0) {// 如果没有人员，则提示无相关数据。
							noresultll.setVisibility(View.VISIBLE);
						} else {
							noresultll.setVisibility(View.GONE);
						}
					}

					@Override
					public void onCancel() {
						this.onFinish();
					}

					@Override
					public void onFinish() {
						// Hides the progress bar and ends the pull animation; the list is
						// null-checked because it is only set once the view exists.
						isLoading = false;
						loading_progressbar.setVisibility(View.GONE);
						if (mPersonPullListView != null) {
							mPersonPullListView.onRefreshComplete();
						}
					}
				});
		spaceRosterTask.setQueryParams(queryParams);
		spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the largest rowid received, or 0 when none was. For example, rows 5, 9 and 7
	 * give 9, which is sent as userminid.
	 */
	private int getMinuserId() {
		// Starts from maxReceivedRowid so that excluded rows, which never reach the adapter, still
		// count.
		int minuserid = maxReceivedRowid;
		List<PersonInfo> users = mPersonAdapter.getList();
		for (PersonInfo p : users) {
			minuserid = Math.max(minuserid, p.rowid);
		}
		return minuserid;
	}

	/**
	 * Rows requested per page, sent as usernums.
	 */
	private int count = 10;

}

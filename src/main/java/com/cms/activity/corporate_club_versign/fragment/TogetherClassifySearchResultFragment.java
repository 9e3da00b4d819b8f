/*
 * Shows the forum sections that match a keyword, optionally within one group, as an expandable
 * list of groups with their sections underneath. Once the view exists, a short delay passes before
 * a background task on the serial executor loads matching sections from the local database, looks
 * up each distinct group and fills in each section's moderator names. The task then flattens
 * groups and sections into one list. On the UI thread that list goes to the adapter, and a
 * no-result panel appears when it holds no groups. Tapping a child opens that section's subject
 * screen.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.TogetherSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.TogetherClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITogetherGroupProvider;
import com.cms.db.ITogetherSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TogetherGroupImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TogetherClassifySearchResultFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {

	private View view;
	private PullToRefreshExpandableListView forumList;
	private TogetherClassifyAdapter forumAdapter;
	private int pageSize = 0, page = 0;
	/**
	 * Sections keyed by group id; the map object is reused between runs but cleared before each
	 * grouping pass so sections never carry over from an earlier query.
	 */
	private SparseArray<List<TogetherSectionImpl>> sectionMap;
	private ArrayList<Object> forumData;
	private ProgressBar loading_progressbar;
	private Context context;
	private ViewGroup noresultll;
	/**
	 * Distinct groups of the last query, in the order their first section appeared; written by the
	 * background task and read by handleAdapterData to order the flattened list.
	 */
	private ArrayList<TogetherGroupImpl> groupList;
	int groupId;
	String keyword;

	@Override
	public void onAttach(Activity activity) {
		// Kept for starting the subject activity and for the transition call, which casts it back
		// to Activity.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle arg = getArguments();
		// Stores -1 when no group id argument was given; the value goes unchanged into the section
		// query.
		groupId = arg.getInt("groupId", -1);
		keyword = arg.getString("keyword");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_need_classify, container, false);

		forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);

		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// Pull-to-refresh is off, so new results arrive only through calls to
		// queryForumSectionTask.
		forumList.setMode(PullToRefreshBase.Mode.DISABLED);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);

		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");

		initEvent();

		return view;
	}

	private void initEvent() {

		forumList.setOnChildClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The query starts 500 ms after the view is created instead of immediately.
		forumList.postDelayed(new Runnable() {

			@Override
			public void run() {

				queryForumSectionTask(keyword, groupId);

			}
		}, 500);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public void queryForumSectionTask(String keyword, int groupId) {

		QueryLocalForumSectionTask task = new QueryLocalForumSectionTask(keyword, groupId);
		// The serial executor runs queries one after another, so results are applied in the order
		// the queries were started.
		task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

	}

	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		private String keyword;
		private int groupId;

		public QueryLocalForumSectionTask(String keyword, int groupId) {

			this.keyword = keyword;
			this.groupId = groupId;

		}

		@Override
		protected void onPostExecute(List<Object> result) {

			loading_progressbar.setVisibility(View.GONE);

			// The adapter is built from the first result; later results replace its list and
			// trigger a refresh.
			if (forumAdapter == null) {
				forumAdapter = new TogetherClassifyAdapter(getActivity(), result);
				forumList.setAdapter(forumAdapter);
				forumList.setVisibility(View.VISIBLE);
			} else {
				forumAdapter.setList(result);
				forumAdapter.notifyDataSetChanged();
			}
			// The panel is hidden first so that a non-empty result after an empty one clears it
			// again.
			noresultll.setVisibility(View.GONE);
			if (forumAdapter.getGroupCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {

			ITogetherSectionProvider sectionProvider = DBHelper.getInstance().getProvider(ITogetherSectionProvider.class);

			List<TogetherSectionImpl> list = sectionProvider.queryAllForumSections(groupId, keyword);

			ITogetherGroupProvider forumGroupProvider = DBHelper.getInstance().getProvider(ITogetherGroupProvider.class);

			// Rebuilt on every run, so groups from a previous keyword are dropped.
			groupList = new ArrayList<TogetherGroupImpl>();

			HashSet<Integer> s = new HashSet<Integer>();

			// collect each distinct group of the found sections once
			for (TogetherSectionImpl info : list) {
				if (!s.contains(info.getGroupId())) {
					s.add(info.getGroupId());
					TogetherGroupImpl groupinfo = forumGroupProvider.getGroupById(info.getGroupId());
					groupList.add(groupinfo);
				}
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);

			if (list != null && list.size() > 0) {
				for (TogetherSectionImpl si : list) {
					// Resolves the section's moderator field into user records so their names can
					// be joined for display.
					List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());

					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : users) {
						sb.append(u.getUserName()).append(",");
					}
					// Drops the trailing comma: users "a" and "b" give "a,b," and then "a,b"; no
					// users give an empty string.
					if (sb.length() > 0)
						sb.setLength(sb.length() - 1);
					si.setForumModeratorNames(sb.toString());

				}
			}

			// false selects the grouped layout rather than the plain section list.
			return handleAdapterData(list, false);

		}

	}

	/**
	 * With isSearch true the sections are returned as they are. Otherwise each group from
	 * groupList is followed by its sections. Example: sections A1(g1), B1(g2), A2(g1) with
	 * groupList [g1, g2] give [g1, A1, A2, g2, B1].
	 */
	private List<Object> handleAdapterData(List<TogetherSectionImpl> list, boolean isSearch) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		if (isSearch) {
			for (TogetherSectionImpl object : list) {
				returnList.add(object);
			}
		} else {

			if (sectionMap == null)
				sectionMap = new SparseArray<List<TogetherSectionImpl>>();
			sectionMap.clear();
			for (TogetherSectionImpl forumSectionTemp : list) {
				int groupId = forumSectionTemp.getGroupId();
				List<TogetherSectionImpl> tempList = sectionMap.get(groupId);
				// Appending keeps the query's order of sections within each group.
				if (tempList != null)
					tempList.add(forumSectionTemp);
				else {
					tempList = new ArrayList<TogetherSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(groupId, tempList);
				}
			}
			// each group followed by its sections
			for (TogetherGroupImpl forumGroupTemp : groupList) {
				int groupId = forumGroupTemp.getGroupId();
				List<TogetherSectionImpl> tempList = sectionMap.get(groupId);
				returnList.add(forumGroupTemp);
				if (tempList != null) {
					for (TogetherSectionImpl sectionTemp : tempList) {
						returnList.add(sectionTemp);
					}
				}
			}
		}
		return returnList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
		// The child is cast to a section and passed whole to the next screen under the
		// "sectionImpl" extra.
		Object object = forumAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		intent.setClass(context, TogetherSectionSubjectActivity.class);
		intent.putExtra("sectionImpl", (TogetherSectionImpl) object);
		this.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

		// Returning true marks the click as handled.
		return true;
	}

}

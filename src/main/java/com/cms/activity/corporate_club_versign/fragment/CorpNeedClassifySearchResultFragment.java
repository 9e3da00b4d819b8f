/*
 * Shows the sections that match a group id and a keyword, grouped under their groups in an
 * expandable list. Half a second after the view is created, a task is queued on a serial executor.
 * In the background it queries the sections, looks up each distinct group once, fills in moderator
 * names, and flattens groups and sections into one list. On the UI thread the task then binds that
 * list to the adapter, expands every group and shows the empty panel when nothing matched. Tapping
 * a section opens its subject screen.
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
import com.cms.activity.corporate_club_versign.activity.CorpNeedSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedGroupImpl;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedGroupProviderImpl;
import com.cms.db.provider.CorpNeedSectionProviderImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CorpNeedClassifySearchResultFragment extends NotificationEventForumBaseFragment implements
		AdapterView.OnItemClickListener,ExpandableListView.OnChildClickListener{
	private int pageSize = 0;
	private int page = 0;
	private PullToRefreshExpandableListView forumList;
	private CorpNeedClassifyAdapter forumAdapter;
	private ArrayList<Object> forumData;
	private ViewGroup noresultll;
	/**
	 * Section lists keyed by group id. The map is reused across runs and cleared at the start of
	 * each build.
	 */
	private SparseArray<List<CorpNeedSectionImpl>> sectionMap;
	/**
	 * Distinct groups in the order their first section appears in the query result. Rebuilt on
	 * every background run and read by handleAdapterData on that same thread.
	 */
	private ArrayList<CorpNeedGroupImpl> groupList;
	private ProgressBar loading_progressbar;
	private View view;
	int groupId;
	String keyword;
	
	private Context context;

	@Override
	public void onAttach(Activity activity) {

		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle arg = getArguments();
		// The fragment must be created with an arguments bundle, or this call throws. A missing
		// groupId falls back to -1.
		groupId = arg.getInt("groupId", -1);
		keyword = arg.getString("keyword");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_need_classify, container, false);
		forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Pull-to-refresh is turned off, so the list is filled only by the delayed query.
		forumList.setMode(PullToRefreshBase.Mode.DISABLED);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无数据");
		initEvent();
		return view;
	}

	private void initEvent() {
		// 进入需要答复区块
		forumList.setOnItemClickListener(this);
		forumList.setOnChildClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

			// Runs on the UI thread 500 ms later, using the keyword and groupId read from the
			// arguments in onCreate.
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

	public void queryForumSectionTask(String keyword,int groupId) {

		// The varargs array is empty because the task takes its inputs from its constructor, not
		// from execute parameters.
		new QueryLocalForumSectionTask(keyword,groupId).executeOnExecutor(
				ThreadUtils.SERIAL_EXECUTOR, new String[0]);
	}

	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
		private String keyword;
		private int groupId;
		

		public QueryLocalForumSectionTask(String k,int groupId) {
			keyword = k;
			this.groupId = groupId;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			loading_progressbar.setVisibility(View.GONE);

			// The first result creates and attaches the adapter and reveals the list. Later
			// results replace the adapter's data in place.
			if (null == forumAdapter) {
				forumAdapter = new CorpNeedClassifyAdapter(getActivity(), result);
				forumList.setAdapter(forumAdapter);
				forumList.setVisibility(View.VISIBLE);
			} else {
				forumAdapter.setList(result);
				forumAdapter.notifyDataSetChanged();
			}
			
			
			// Every group is expanded so all matching sections show without a tap.
			for (int i = 0; i < forumAdapter.getGroupCount(); i++) {
				forumList.expandGroup(i);
			}
			
			noresultll.setVisibility(View.GONE);
			// The empty panel is reset first and shown again only when there are no groups, for
			// example when the keyword matches no section.
			if (forumAdapter.getGroupCount() <= 0) {

				noresultll.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {

			CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
			//搜索
			List<CorpNeedSectionImpl> list = sectionProvider.queryAllForumSections(groupId,keyword);

			
			CorpNeedGroupProviderImpl forumGroupProvider = new CorpNeedGroupProviderImpl();
			groupList = new ArrayList<CorpNeedGroupImpl>();
			// Tracks group ids already fetched, so each group is loaded and added once. Sections
			// with group ids 3, 3, 5 give groupList [group 3, group 5].
			HashSet<Integer> s = new HashSet<Integer>();
			for (CorpNeedSectionImpl info : list) {
				if (!s.contains(info.getGroupId())) {
					s.add(info.getGroupId());
					CorpNeedGroupImpl groupinfo = forumGroupProvider
							.getGroupById(info.getGroupId());
					groupList.add(groupinfo);
				}
			}

			// 板块中版主名称解析
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);

			if (list != null && list.size() > 0) {
				for (CorpNeedSectionImpl si : list) {
					List<UserInfoImpl> users = userProvider.getUsers(si
							.getForumModerators());
					// Moderator names are joined with commas and the trailing comma is cut, so
					// users A and B give "A,B". With no users the result is an empty string.
					StringBuffer sb = new StringBuffer();
					for (UserInfoImpl u : users) {
						sb.append(u.getUserName()).append(",");
					}
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
					}
					si.setForumModeratorNames(sb.toString());
				}
			}

			// false selects the grouped layout that handleAdapterData builds from groupList and
			// sectionMap.
			List<Object> objs = handleAdapterData(list,false);

			return objs;
		}
	}

	// 构造列表数据：每个区块后跟随其下的板块
	private List<Object> handleAdapterData(List<CorpNeedSectionImpl> list,boolean only4View) {

		// Builds a flat list in which each group is followed by its sections. With groups [G3, G5]
		// and sections s1(3), s2(5), s3(3), the result is [G3, s1, s3, G5, s2]. When only4View is
		// true, only the sections are returned, in query order, with no group headers.
		ArrayList<Object> retObjects = new ArrayList<Object>();
		if (only4View) {

			for (CorpNeedSectionImpl object : list) {

				retObjects.add(object);
			}

		} else {
			if (null == sectionMap) {

				sectionMap = new SparseArray<List<CorpNeedSectionImpl>>();
			}
			// Clearing the map keeps sections from an earlier run from leaking into this result.
			sectionMap.clear();
			for (CorpNeedSectionImpl forumSectionTemp : list) {

				// Buckets the sections by group id while keeping query order inside each bucket.
				List<CorpNeedSectionImpl> sectionListTemo = sectionMap.get(forumSectionTemp.getGroupId());
				if (null != sectionListTemo) {

					sectionListTemo.add(forumSectionTemp);
				} else {
					sectionListTemo = new ArrayList<CorpNeedSectionImpl>();
					sectionListTemo.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(),sectionListTemo);
				}
			}

			List<CorpNeedSectionImpl> sectionList;
			for (CorpNeedGroupImpl forumGroupTemp : groupList) {

				sectionList = sectionMap.get(forumGroupTemp.getGroupId());

				retObjects.add(forumGroupTemp);
				if (null != sectionList) {

					for (CorpNeedSectionImpl sectionTemp : sectionList) {

						retObjects.add(sectionTemp);
					}
				}
			}
		}
		return retObjects;
	}


	/**
	 * Row clicks do nothing here. Navigation happens in onChildClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {

		// The child is cast to CorpNeedSectionImpl and passed to the subject screen under the
		// "sectionImpl" extra.
		Object object = forumAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		intent.setClass(getActivity(), CorpNeedSectionSubjectActivity.class);
		intent.putExtra("sectionImpl", (CorpNeedSectionImpl) object);
		startActivity(intent);
		// The slide animation is set right after startActivity so it applies to this transition.
		getActivity()
		.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
		// Returning false reports the click as not handled to the list view.
		return false;
	}

}

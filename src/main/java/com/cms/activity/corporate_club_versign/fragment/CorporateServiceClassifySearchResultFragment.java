/*
 * Loads the corporate service sections that match a keyword and group id from the local database
 * and shows them grouped under their groups in an expandable list. A background task runs on a
 * serial executor. It fetches the sections, looks up each distinct group, fills in moderator names
 * and flattens everything into one list of groups, each followed by its sections. The task stores
 * the groups in `groupList` before `handleAdapterData` reads it, on the same background thread. On
 * the UI thread the result goes into a new or reused adapter, every group is expanded, and tapping
 * a child opens that section's subject screen.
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
import com.cms.activity.corporate_club_versign.activity.CorporateServiceSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpServiceClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceGroupProviderImpl;
import com.cms.db.provider.CorporateServiceSectionProviderImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CorporateServiceClassifySearchResultFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener{
	
	private ArrayList<Object> forumData;
	/**
	 * Maps a group id to its sections; cleared and rebuilt on each grouping pass, so no entries
	 * carry over between queries.
	 */
	private SparseArray<List<CorporateServiceSectionImpl>> sectionMap;

	
	private PullToRefreshExpandableListView forumList;
	private CorpServiceClassifyAdapter forumAdapter;

	private View view;
	
	
	private int pageSize = 0;
	private int page = 0;

	private ProgressBar loading_progressbar;

	private ViewGroup noresultll;

	private Context context;

	String keyword;
	/**
	 * Filled from the arguments in `onCreate`; falls back to -1 when the bundle has no "groupId"
	 * entry.
	 */
	int groupId;
	

	@Override
	public void onAttach(Activity activity) {
		// Kept as the hosting activity so `onChildClick` can start activities and cast it back to
		// `Activity` for the transition.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 // The fragment must be created with an arguments bundle; `getArguments()` returning null
		 // would make the next line throw.
		 Bundle arg = getArguments();
	     groupId = arg.getInt("groupId", -1);
	     keyword = arg.getString("keyword"); 
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_need_classify, container,false);
		forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// Pull-to-refresh is turned off, so the list is filled only by the delayed query in
		// `onViewCreated`.
		forumList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		noresultll = (ViewGroup)view.findViewById(R.id.noresult_ll);
		// Stays hidden until a finished query reports zero groups.
		noresultll.setVisibility(View.GONE);
		TextView noReslutTv = (TextView) view.findViewById(R.id.noResult_tv);
		noReslutTv.setText("暂无数据");
		
		initEvent();
		return view;
	}

	private void initEvent(){
		forumList.setOnItemClickListener(this);
		forumList.setOnChildClickListener(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// The query is posted 500 ms later through the list's handler rather than run at once, so
		// the views found in `onCreateView` exist when `onPostExecute` touches them.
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

	
	/**
	 * 查询本地板块
	 * @param keyword
	 * @param groupId
	 */
	public void queryForumSectionTask(String keyword,int groupId){
		// Each call starts a new task; the serial executor makes overlapping queries run one after
		// another.
		new QueryLocalForumSectionTask(keyword,groupId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	
	
	
	private List<CorporateServiceGroupImpl> groupList; 

	
	/**
	 * 处理适配器里面的数据
	 * @param list
	 * @return
	 */
	private List<Object> handleAdapterData(List<CorporateServiceSectionImpl> list,boolean isSearch){
		ArrayList<Object> returnList = new ArrayList<Object>();
		
		if(isSearch){
			for(Object object : list){
				returnList.add(object);
			}
		}else{
			
			if(this.sectionMap == null){
				this.sectionMap = new SparseArray<List<CorporateServiceSectionImpl>>();
			}
			
			this.sectionMap.clear();
			
			for (CorporateServiceSectionImpl forumSectionTemp : list) {
				List<CorporateServiceSectionImpl> tempList = sectionMap.get(forumSectionTemp.getGroupId());
				if(null != tempList){
					tempList.add(forumSectionTemp);
				}else{
					tempList = new ArrayList<CorporateServiceSectionImpl>();
					tempList.add(forumSectionTemp);
					sectionMap.put(forumSectionTemp.getGroupId(), tempList);
				}
			}
			
			// Output order follows `groupList`, which holds groups in the order their ids first
			// appear among the sections.
			for(CorporateServiceGroupImpl forumGroupTemp : groupList){
				List<CorporateServiceSectionImpl> tempList = sectionMap.get(forumGroupTemp.getGroupId());
				returnList.add(forumGroupTemp);
				if(tempList != null)
				for(CorporateServiceSectionImpl sectionTemp : tempList){
					returnList.add(sectionTemp);
				}
			}
			
		}
		
		return returnList;
	}
	
	
	
	
	class QueryLocalForumSectionTask extends AsyncTask<String,Void,List<Object>>{
		
		private String keyword;
		private int groupId;
		
		public QueryLocalForumSectionTask(String keyword,int groupId){
			this.keyword = keyword;
			this.groupId = groupId;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// The first result creates the adapter and shows the list; later results replace the
			// adapter's data and refresh it.
			loading_progressbar.setVisibility(View.GONE);
			if(forumAdapter == null){
				forumAdapter = new CorpServiceClassifyAdapter(getActivity(), result);
				forumList.setAdapter(forumAdapter);
				forumList.setVisibility(View.VISIBLE);
			}else{
				forumAdapter.setList(result);
				forumAdapter.notifyDataSetChanged();
			}
			
			// Every group is expanded so all sections are visible without tapping the headers.
			for (int i = 0; i < forumAdapter.getGroupCount(); i++){
				forumList.expandGroup(i);
			}
			
			noresultll.setVisibility(View.GONE);
			// The empty view is reset to hidden first, then shown only when the adapter reports no
			// groups.
			if(forumAdapter.getGroupCount() <= 0){
				noresultll.setVisibility(View.VISIBLE);
			}

			
			super.onPostExecute(result);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
			List<CorporateServiceSectionImpl> list = sectionProvider.queryAllForumSections(groupId,keyword);
			
			CorporateServiceGroupProviderImpl forumGroupProvider = new CorporateServiceGroupProviderImpl();
			groupList = new ArrayList<CorporateServiceGroupImpl>();
			// Records group ids already looked up, so `getGroupById` runs once per distinct id.
			HashSet<Integer> s = new HashSet<Integer>();
			
			for(CorporateServiceSectionImpl info : list){
				if(!s.contains(info.getGroupId())){
					s.add(info.getGroupId());
					CorporateServiceGroupImpl groupinfo = forumGroupProvider.getGroupById(info.getGroupId());
					groupList.add(groupinfo);
				}
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if(list != null && list.size() >0){
				for(CorporateServiceSectionImpl si : list){
					// Moderator user names are joined with commas and the trailing comma is
					// trimmed. For example, users "a" and "b" give "a,b", and no users give an
					// empty string.
					List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());
					StringBuffer sb = new StringBuffer();
					for(UserInfoImpl u : users){
						sb.append(u.getUserName()).append(",");
					}
					if(sb.length() > 0){
						sb.setLength(sb.length()-1);
					}
					si.setForumModeratorNames(sb.toString());
				}
			}
			
			// Passes false so the grouping path builds the group/section layout the expandable
			// adapter expects.
			return handleAdapterData(list, false);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

	
	@Override
	public boolean onChildClick(ExpandableListView expandableListView,View view, int groupPosition, int childPosition, long id){
		// The child is cast to `CorporateServiceSectionImpl` and passed as the "sectionImpl"
		// extra; returning true marks the click as handled.
		Object object = forumAdapter.getChild(groupPosition, childPosition);
		
		
		Intent intent = new Intent();
		intent.setClass(context, CorporateServiceSectionSubjectActivity.class);
		intent.putExtra("sectionImpl",(CorporateServiceSectionImpl) object);
		startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		return true;
	}
	
}

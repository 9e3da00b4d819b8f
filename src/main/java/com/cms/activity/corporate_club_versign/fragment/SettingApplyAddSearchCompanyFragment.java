/*
 * Lets the user search for companies by keyword and pick one from a pull-to-refresh list. The host
 * search bar calls search, which cancels any running LoadApplyJoinCompanyTask, resets the list and
 * adapter, and starts a new load whose Conditions carries the keyword. The task's callback
 * re-enables pulling, puts a tip row ahead of the results and hands the list to the adapter.
 * isLoading is shared by search, both refresh gestures and the callback, so a refresh gesture made
 * while a load runs is dropped. Tapping a company row passes it to the host activity when that
 * activity implements OnSetSelectCompanyListener.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.adapter.SettingApplyCompanyAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadApplyJoinCompanyTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.activity.sea.fragment.SeaBaseFragment;
import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingApplyAddSearchCompanyFragment extends SeaBaseFragment implements SeaTopSearch.OnTopSearch{

	private static final String preference_key = "NO_ALERT_CREATE_ORG_PREFER";
	private Context context;
	private ArrayList<CorporateEnterrpiseInfo> companyInfoList = new ArrayList<CorporateEnterrpiseInfo>();
	private SettingApplyCompanyAdapter itemAdapter;
	private PullToRefreshListView listView;
	
	private LoadApplyJoinCompanyTask loadCompanyTask;
	private TextView not_result;
	private SeaCompanySeniorSearchFragment.Conditions conditions;
	private ProgressBar loading_progressbar;
	private boolean isLoading,isVisible,isCreateCompanyFull;
	private String shareFrom;
	private RelativeLayout listview_rl;
	CorporateEnterrpiseInfo itemTip;
	private SetSelectCompanyTask setSelectCompanyTask;
	private SharedPreferencesUtils sharedPrefsUtils;
	private CorporateEnterrpiseInfo selectedMenu;
	private boolean isFamliyUser;
	private int iUserId;
	private int mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		Bundle arguments = getArguments();
		isFamliyUser = arguments.getBoolean("isFamliyUser",false);
		iUserId= XmppManager.getInstance().getUserId();
		mUserId = arguments.getInt("mUserId",iUserId);
		// A single shared marker row with viewType 1; it is placed at the top of every loaded
		// list, and the click handler ignores it by checking that viewType.
		itemTip=new CorporateEnterrpiseInfo();
		itemTip.viewType=1;
	}
	
	@Override
	public void onAttach(Activity activity) {
		context=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_corporateservicesetting_searchcompany, null);
		initView(view);
		return view;
	}

	
	private void initView(View view) {
		listview_rl = (RelativeLayout) view.findViewById(R.id.listview_rl);
		not_result = (TextView) view.findViewById(R.id.not_result);
		not_result.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		itemAdapter=new SettingApplyCompanyAdapter(context);
		listView = (PullToRefreshListView) view.findViewById(R.id.textview_alert_text);
		// Pulling stays off until the first load finishes; the load callback switches the mode to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(itemAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header row, so positions are shifted by one
				selectedMenu = itemAdapter.getItem(position - 1);
				
				// The tip row is not a company, so a tap on it does nothing.
				if(selectedMenu.viewType==1){
					
				}else if (getActivity() instanceof OnSetSelectCompanyListener) {
					((OnSetSelectCompanyListener)context).setSelectCompany(selectedMenu);
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only one load at a time: if one is already running, the gesture is just closed
				// off below instead of starting a second task.
				if (!isLoading) {
					isLoading = true;
					// Both the backing list and the adapter are emptied so the reload replaces the
					// old rows rather than appending to them.
					companyInfoList.clear();
					itemAdapter.clear();
					loadCompanys();
				} else {
					// The gesture has already shown its refresh indicator, so it must be completed
					// even though no load starts.
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike pull-down, nothing is cleared, so the next load's rows are added after
				// the current ones using the same conditions.
				if (!isLoading) {
					isLoading = true;
					loadCompanys();
				} else {
					listView.onRefreshComplete();
				}
			}
		});
		
	}
	
	
	/**
	 * Each call creates a fresh task and keeps it in loadCompanyTask so search can cancel it;
	 * conditions is null until the first search sets it.
	 */
	private void loadCompanys() {
		loadCompanyTask=new LoadApplyJoinCompanyTask(getActivity(),new TaskCallbackListener<List<CorporateEnterrpiseInfo>>(){

			@Override
			public void callback(List<CorporateEnterrpiseInfo> result) {
				// Loading state and refresh UI are reset first, before any result handling, so the
				// list can be pulled again whatever the result.
				isLoading=false;
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				loading_progressbar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				companyInfoList.add(itemTip);
				// A null result leaves the adapter untouched, so the screen keeps its cleared
				// state; an empty result still pushes the list, showing only the tip row.
				if (result!=null) {
					if (result.size()>0) {
						companyInfoList.addAll(result);
					}
					itemAdapter.setList(companyInfoList);
					itemAdapter.notifyDataSetChanged();
				}
				
			}});
		loadCompanyTask.conditions = conditions;
		loadCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void search(String keyword) {
		// Cancels the earlier request so its late callback cannot mix old rows into the new
		// keyword's results.
		if(loadCompanyTask!=null){
			loadCompanyTask.cancelRequest();
		}
		companyInfoList.clear();
		itemAdapter.setKeyword(keyword);
		itemAdapter.clear();
		itemAdapter.notifyDataSetChanged();
		// Marks a load as running so refresh gestures are ignored until the callback clears the
		// flag.
		this.isLoading = true;
		loading_progressbar.setVisibility(View.VISIBLE);
		conditions = new SeaCompanySeniorSearchFragment.Conditions();
		conditions.keyword = keyword;
		
		loadCompanys();
		
		
	}
	
	/**
	 * Implemented by the host activity to receive the company the user tapped.
	 */
	public interface OnSetSelectCompanyListener {
		public void setSelectCompany(CorporateEnterrpiseInfo item);
	}
}

/*
 * Shows one enterprise's header (logo, name, industry) above a pull-to-refresh list of its users,
 * loaded page by page through LoadSpaceEnterrpisesRosterTask. onCreate reads the enterprise from
 * the fragment arguments and builds the adapter. onCreateView wires the list, and onViewCreated
 * fills the header and starts the first load. Pulling down clears the list and reloads from the
 * start. Pulling up asks for the next page after the loaded users. The shared isLoading flag is
 * set before each load and cleared in the task's onFinish, so only one request runs at a time.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.JumPersonalDetail;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.List;

public class CorpOrgEnterrpisesUserFragment extends Fragment {

	private ImageFetcher imageFetcher;
	private Drawable defaultNull;
	ImageView photo_iv;
	TextView name_tv;
	TextView industrate_tv;
	ImageView right_arraw;
	private PullToRefreshListView mPersonPullListView;

	private PersonAdapter mPersonAdapter;
	private List<PersonInfo> mPersons;
	private int mSelfId;
	/**
	 * "down" means clear the adapter and reload from userminid 0; "up" means append the next page
	 * after the users already shown.
	 */
	private String pullType = "down";
	/**
	 * Page size, sent to the task as usernums.
	 */
	private int count = 10;
	LoadSpaceEnterrpisesRosterTask spaceRosterTask;
	public static CorpOrgEnterrpisesUserFragment newInstance() {
		final CorpOrgEnterrpisesUserFragment newFragment = 
				new CorpOrgEnterrpisesUserFragment();
		
        return newFragment;
	}

	CorpSpaceEnterrpiseInfo enterrpiseInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fetcher and the placeholder drawable are used later by onViewCreated to show the
		// enterprise logo.
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
		defaultNull = getResources().getDrawable(
				R.drawable.spaceenterrpises_logo);
		
		Bundle b =getArguments(); 
	     if(b!=null)
	     {
	    	 // The enterprise comes from the "enterrpiseInfo" argument; onViewCreated and
	    	 // loadSpaceEnterrpisesRoster both read its fields.
	    	 enterrpiseInfo = (CorpSpaceEnterrpiseInfo) b.getSerializable("enterrpiseInfo");
	     }
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Row height in pixels for the adapter: 42 dp plus one, e.g. density 2.0 gives 2.0 * 42 +
		// 1 = 85.
		int item_px = (int) (dm.density * 42 + 1);
		mPersonAdapter = new PersonAdapter(this.getActivity(),
				item_px);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view;
		view = (ViewGroup) inflater.inflate(R.layout.fragment_corp_orgusers,
				container, false);

		photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		name_tv = (TextView) view.findViewById(R.id.name_tv);
		industrate_tv = (TextView) view.findViewById(R.id.industrate_tv);
		right_arraw = (ImageView) view.findViewById(R.id.right_arraw);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		top_ll = (RelativeLayout)view.findViewById(R.id.top_ll);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		no_result = (TextView) view.findViewById(R.id.no_result);
		
		mPersonPullListView = (PullToRefreshListView) view
				.findViewById(R.id.origanization_person_list);
		mPersonPullListView.setTag(2);
		// BOTH turns on pull-down (reload) and pull-up (next page), which reach the two callbacks
		// below.
		mPersonPullListView.setMode(PullToRefreshBase.Mode.BOTH);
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
				// While a request is running, the pull is ignored, so two tasks never append to
				// the same adapter at once.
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

		mPersonPullListView.setAdapter(mPersonAdapter);
		mPersonPullListView.setOnRefreshListener(personRefreshListener);
		mPersonPullListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						JumPersonalDetail receivePersonalDetail = new JumPersonalDetail(CorpOrgEnterrpisesUserFragment.this.getActivity());
						// The row id is narrowed to int and handed to JumPersonalDetail, which
						// opens that person's detail.
						receivePersonalDetail.jump((int) id);
					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A non-empty logo path is fetched over HTTP at 75x75 with the placeholder shown
		// meanwhile; otherwise only the placeholder is set.
		if (!Util.isNullOrEmpty(enterrpiseInfo.logo)) {
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75,
					75, enterrpiseInfo.logo, ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, photo_iv, defaultNull);
		} else {
			photo_iv.setImageDrawable(defaultNull);
		}
		
		name_tv.setText(enterrpiseInfo.enterprisename);
		industrate_tv.setText(enterrpiseInfo.industrytext);
		View.OnClickListener listener =  new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Intent i=new Intent();
				// Tapping the header opens ShowWebViewActivity with module id 110 and this
				// enterprise's id.
				i.putExtra("moduleid", 110);
				i.putExtra("id",enterrpiseInfo.enterpriseid );
				i.setClass(CorpOrgEnterrpisesUserFragment.this.getActivity(), ShowWebViewActivity.class);
				startActivity(i);
			}
		};
		top_ll.setOnClickListener(listener);
		// The first load is marked as running, so a pull before it finishes does not start a
		// second request.
		isLoading = true;
		loadSpaceEnterrpisesRoster();
	}

	boolean isLoading;
	TextView no_result;
	private ProgressBar loading_progressbar;
	RelativeLayout top_ll;
	private ViewGroup noresultll;
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
		queryParams.departid = enterrpiseInfo.departid;
		// A pull-down empties the adapter before the request and starts from 0. A pull-up passes
		// the value from getMinuserId so the server continues after it.
		if(pullType.equals("down"))
		{
			mPersonAdapter.clear();
			queryParams.userminid = 0;
		}else {
			queryParams.userminid = getMinuserId();
		}					
		queryParams.usernums = count;
		
		spaceRosterTask = new LoadSpaceEnterrpisesRosterTask(getActivity(),
				new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {
					@Override
					public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> infos) {
					
					}
					@Override
					public void onUsers(List<PersonInfo> userInfos) {
						// A non-empty batch is appended and hides the "no more" text.
						if(userInfos!=null && userInfos.size()>0)
						{
							mPersonAdapter.addAll(userInfos);
							no_result.setVisibility(View.GONE);
						}
						
						mPersonAdapter.notifyDataSetChanged();						
						// An empty batch shows the "no more" text. If the adapter is empty
						// overall, the next check replaces it with the empty-state panel. For
						// example, a pull-up that returns nothing while 10 rows are shown leaves
						// no_result visible and noresultll hidden.
						if(userInfos==null || userInfos.size()==0)
						{
							no_result.setVisibility(View.VISIBLE);
						}
						
						if (mPersonAdapter.getCount() <= 0) {
							noresultll.setVisibility(View.VISIBLE);
							no_result.setVisibility(View.GONE);
						} else {
							noresultll.setVisibility(View.GONE);
						}
					}
					@Override
					public void onCancel() {
						// Cancelling runs the same cleanup as finishing, so isLoading is reset and
						// the refresh spinner stops either way.
						this.onFinish();
					}
					@Override
					public void onFinish() {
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
	 * Returns the largest rowid among loaded users, or 0 when none are loaded; rowids 3, 7, 5 give
	 * 7.
	 */
	private int getMinuserId() {
		int minuserid = 0;
		List<PersonInfo> users = mPersonAdapter.getList();
		for(PersonInfo p : users)
		{
			minuserid = Math.max(minuserid, p.rowid);
		}
		return minuserid;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

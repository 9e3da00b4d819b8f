/*
 * Shows the friend-circle feed in a pull-to-refresh list. Without a keyword argument it is a paged
 * timeline; with one it shows a single search result. onCreate reads the mode and an optional
 * new-notice badge from the arguments. onCreateView builds the list and adapter, and onViewCreated
 * registers broadcast handlers, wires the pull listeners and fires the first request. Both request
 * paths share the isLoading flag, which each pull checks and each request's onFinish clears, so
 * pulls never overlap a running request.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.SeaCircleAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendCircleTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.model.SeaCircleInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaFriendCircleFragment extends SeaBaseFragment {
	private ProgressBar loading_progressbar;
	private SeaCircleAdapter seaCircleAdapter;
	private String keyword;
	private Context context;
	private PullToRefreshListView listArticle;
	private LoadFriendCircleTask loadFriendCircleTask;
	/**
	 * Set true before each request and cleared in onFinish. The pull callbacks do nothing while it
	 * is set, so a second pull during a load is ignored.
	 */
	private boolean isLoading;
	private TextView noResult_tv;
	private ViewGroup noresultll;
	
	/**
	 * New-notice count from the arguments. getInt yields 0 when the key is absent, and only a
	 * value above 0 pushes the badge into the adapter.
	 */
	private int circlenewnums;
	private String circlenewsavatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Without arguments keyword stays null, so onViewCreated takes the timeline path rather
		// than search.
		if (b != null) {
			keyword = b.getString("keyword");
			
			circlenewnums = b.getInt("circlenewnums");
			circlenewsavatar = b.getString("circlenewsavatar");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_circle, null);
		listArticle = (PullToRefreshListView) view
				.findViewById(R.id.listArticle);
		// BOTH enables pull-down reload and pull-up paging; search later narrows this to
		// pull-from-start only.
		listArticle.setMode(PullToRefreshBase.Mode.BOTH);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// context is the activity stored in onAttach, which the fragment lifecycle runs before
		// onCreateView.
		seaCircleAdapter = new SeaCircleAdapter(context);
		listArticle.setAdapter(seaCircleAdapter);
		if (circlenewnums > 0) {
			seaCircleAdapter.refreshNoticeNumAvatar(circlenewnums,circlenewsavatar);
		}
		
		noresultll = (ViewGroup) view
				.findViewById(R.id.noresult_ll);
		// The no-result panel starts hidden; only a search result changes it.
		noresultll.setVisibility(View.GONE);
		noResult_tv=(TextView)view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无搜索结果");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST");
		actions.add("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG");
		actions.add("com.cms.sea.ACTION_CIRCLE_NEWS_NOTICIE");
		actions.add("com.cms.sea.ACTION_CLEAR_CIRCLE_NEWS_COUNT");
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
				
					if (action != null) {
						if(action.equals("com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST")){
							Serializable info = intent
									.getSerializableExtra("extraData");
							if (info != null) {
								// Fires only when the broadcast carries a non-null extraData; an
								// intent without it is ignored.
								listArticle.setRefreshing();
							}
						} else if (action.equals("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG")) {
							String path = (String) intent
									.getSerializableExtra("extraData");
							// The album background is stored on the first adapter item, so the
							// path is applied only when the list is not empty.
							if (seaCircleAdapter.getCount() > 0) {
								SeaCircleInfoImpl info = seaCircleAdapter
										.getItem(0);
								info.albumBg = path;
								seaCircleAdapter.notifyDataSetChanged();
							}
						} else if (action.equals("com.cms.sea.ACTION_CIRCLE_NEWS_NOTICIE")) {
							String circleavatar = intent.getStringExtra("circleavatar");
							String circlenewavatar = intent.getStringExtra("circlenewavatar");
							// This local shadows the field of the same name, so the broadcast
							// count reaches only the adapter, not the value read from the
							// arguments.
							int circlenewnums = intent.getIntExtra("circlenewnums",0);
							seaCircleAdapter.refreshNoticeNumAvatar(circlenewnums, circlenewavatar);
						}
					}
			}
		}).regist(actions);
		
		listArticle
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// In search mode a pull-down repeats the keyword search. Otherwise it
						// reloads with id 0, which makes onSuccess clear the list first.
						if (!isLoading) {
							isLoading = true;
							if (!Util.isNullOrEmpty(keyword)) {
								search(keyword);
							} else {
								loadRemoteData(0);
							}
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isLoading) {
							isLoading = true;
							// The circleId of the last shown item becomes the paging cursor. With
							// an empty list it stays 0, so a pull-up then behaves like a full
							// reload.
							int minArticleid = 0;
							if (seaCircleAdapter.getCount() > 0) {
								SeaCircleInfoImpl info = seaCircleAdapter.getItem(seaCircleAdapter
										.getCount() - 1);
								minArticleid = info.circleId;
							}
							loadRemoteData(minArticleid);
						}
					}
				});
		// Marked busy before the first request, so pulls made during the initial load are ignored
		// until onFinish runs.
		isLoading = true;
		if (!Util.isNullOrEmpty(keyword)) {
			search(keyword);
		} else {
			loadRemoteData(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@SuppressWarnings("unchecked")
	private void loadRemoteData(final int minArticleid) {
		loadFriendCircleTask = new LoadFriendCircleTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaCircleInfoImpl>>() {

					@Override
					public void onSuccess(List<SeaCircleInfoImpl> result) {
						if (result != null) {
							// An id of 0 means a first-page load: the old items are cleared and
							// the whole result is added.
							if (minArticleid == 0) {
								seaCircleAdapter.clear();
							}
							// When items remain (a paged load), the first returned element is
							// dropped before appending. For example, with 10 items shown and 6
							// returned, 5 are appended and the list shows 15.
							if (seaCircleAdapter.getCount() > 0) {
								result.remove(0);
								seaCircleAdapter.addAll(result);
							} else {
								seaCircleAdapter.addAll(result);
							}
							seaCircleAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						// Clears the busy flag so pulls work again, ends the pull animation and
						// hides the initial spinner.
						isLoading = false;
						listArticle.onRefreshComplete();
						loading_progressbar.setVisibility(View.GONE);
					}

				});
		// The cursor is 0 for a first page or the last item's circleId for the next page.
		loadFriendCircleTask.setArticleId(minArticleid);
		loadFriendCircleTask.request();
	}

	@SuppressWarnings("unchecked")
	public void search(final String keyword) {
		// Search results are not paged, so only pull-down stays enabled.
		listArticle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.seaCircleAdapter.setSearch(true);
		loadFriendCircleTask = new LoadFriendCircleTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaCircleInfoImpl>>() {
					@Override
					public void onSuccess(List<SeaCircleInfoImpl> result) {
						if (result != null) {
							// Each search replaces the whole list rather than appending to it.
							seaCircleAdapter.clear();
							seaCircleAdapter.addAll(result);
							seaCircleAdapter.notifyDataSetChanged();
							// The no-result panel is shown when the search is empty and hidden
							// otherwise.
							if (seaCircleAdapter.getCount() <= 0) {
								noresultll.setVisibility(View.VISIBLE);
							} else {
								noresultll.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFinish() {
						isLoading = false;
						listArticle.onRefreshComplete();
						loading_progressbar.setVisibility(View.GONE);
					}
				});
		loadFriendCircleTask.setKeyword(keyword);
		loadFriendCircleTask.request();
	}
}

/*
 * Shows a paged list of star ratings for one teacher and one grade type, both taken from the
 * fragment arguments. Pulling down resets to page 1 and clears the adapter before loading. Pulling
 * up loads the next page. The isLoading flag lets only one request run at a time. It is set before
 * each loadData and cleared in onFinish. After every request the empty-state view is shown if the
 * adapter holds no rows.
 */
package com.cms.activity.zixun.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.XingjiAdapter;
import com.cms.activity.zixun.bean.XingjiBean;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class XingjiFragment extends Fragment {
	/**
	 * Rows requested per page. The same count is sent on every request.
	 */
	private static final int pageSize = 15;
	private PullToRefreshListView noticeListView;
	private ProgressBar loading_progressbar;

	private int gradeType = 0;
	private int teacherUserId;
	private boolean isLoading;
	private boolean isPullDown = true;
	/**
	 * Pages start at 1. The next page to fetch is held here.
	 */
	private int pageIndex =1;

	TextView noResult_tv;
	RelativeLayout noresult_ll;
	private XingjiAdapter xingjiAdapter;
	NetManager netManager;

	public XingjiFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Both values come from the arguments, which must be set. A missing key reads as 0.
		gradeType = b.getInt("gradeType");
		teacherUserId = b.getInt("teacherUserId");
		xingjiAdapter = new XingjiAdapter(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_xingji, null);
		noticeListView = (PullToRefreshListView) v
				.findViewById(R.id.noticeListView);
		noticeListView.setAdapter(xingjiAdapter);
		loading_progressbar = (ProgressBar) v
				.findViewById(R.id.loading_progressbar);
		noresult_ll = (RelativeLayout) v.findViewById(R.id.noresult_ll);
		noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无内容");
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/***
	 * 初始化
	 */
	private void initView() {
		noticeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (isLoading) {
					// While a load is running, the pull only closes its indicator and starts no
					// second request.
					noticeListView.onRefreshComplete();
				} else {
					isLoading = true;
					// The page is reset and the rows cleared first, so the reloaded first page
					// replaces the list rather than adding to it.
					pageIndex = 1;
					xingjiAdapter.clear();
					loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if (isLoading) {
					noticeListView.onRefreshComplete();
				} else {
					isLoading = true;
					loadData();
				}
			}
		});

		// Initial load, under the same isLoading guard as the pulls.
		isLoading = true;
		loadData();
	}

	/***
	 * 加载星级列表数据
	 */
	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		// Keyword and date range are sent as null, so no text or date filter is passed.
		params.put("keyword", null);
		params.put("beginDate", null);
		params.put("endDate", null);
		params.put("gradeType", ""+gradeType);
		params.put("teacherUserId", "" + teacherUserId);
		netManager = new NetManager(getContext());
		netManager.get("SetConsultTeacherSlotJson",
				"/Api/Consult/GetTeacherStarListJson", params,
				new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						res.getIntValue("recoedCount");
						JSONArray jas = res.getJSONArrayData("PageData");

						List<XingjiBean> list = res.toList(jas, XingjiBean.class);
						if (list != null) {
							xingjiAdapter.addAll(list);
						}
						// 更新adapter
						xingjiAdapter.notifyDataSetChanged();
						// The page advances after any successful response, even when the list is
						// null or empty.
						pageIndex++;
						// Pull-up works only after the first success switches the list to both
						// directions.
						noticeListView.setMode(PullToRefreshBase.Mode.BOTH);
					}

					@Override
					public void onFinish() {
						// Runs after success or error. Without this reset, no later pull would
						// load again.
						isLoading = false;// 加载结束，重置 isLoading
						loading_progressbar.setVisibility(View.GONE);
						noticeListView.onRefreshComplete();
						if (xingjiAdapter.getCount() > 0) {
							noresult_ll.setVisibility(View.GONE);
						} else {
							noresult_ll.setVisibility(View.VISIBLE);
						}
					}
				});
	}

}

/*
 * Shows one tab of work records, pending or overdue according to the frgType argument, in a
 * pull-to-refresh list whose refresh gestures are forwarded to an outside listener. The owner
 * loads pages and calls setData. setData groups records by hour value, orders the groups by
 * ascending hour and, for the pending tab, inserts a header row before each group. Tapping a
 * record maps its module to a jump-task module id and opens it on the shared thread pool.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.adapter.NewWorkAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.cms.xmpp.packet.model.WorkInfo2;
import com.cms.xmpp.packet.model.WorksInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 工作记录
 * 
 * 
 */
@Deprecated
public class WorkFragment2 extends Fragment {
	public static final String FRG_TYPE = "frgType";
	public static final int WAITE_FRG = 1; // 待办页面
	public static final int TIMEOUT_FRG = 2; // 超时页面
	private PullToRefreshListView listView;
	private NewWorkAdapter workAdapter;
	private OnRefreshListener onRefreshListener;
	private ProgressBar loading_progressbar;
	/**
	 * Read from the arguments in onCreate and also given to NewWorkAdapter; a value of 1 makes
	 * setData insert hour headers.
	 */
	public int fragmentType;

	public static WorkFragment2 getInstance(OnRefreshListener onRefreshListener, int fragmentType) {
		Bundle b = new Bundle();
		b.putInt(FRG_TYPE, fragmentType);
		WorkFragment2 fragment = new WorkFragment2();
		fragment.setArguments(b);
		fragment.onRefreshListener = onRefreshListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must come from getInstance.
		fragmentType = getArguments().getInt(FRG_TYPE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_work, null);
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listArticle);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setEmptyView(v.findViewById(R.id.noresult_ll));
		workAdapter = new NewWorkAdapter(getActivity(), fragmentType);
		listView.setAdapter(workAdapter);
		loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first item.
				WorkInfo2 workInfo = workAdapter.getItem(position - 1);
				jumpDetailActivity(workInfo);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (onRefreshListener != null) {
					onRefreshListener.onPullDownToRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (onRefreshListener != null) {
					onRefreshListener.onPullUpToRefresh();
				}
			}
		});
	}

	/**
	 * 跳转到明细试图
	 * 
	 * @param info
	 */
	private void jumpDetailActivity(WorkInfo2 info) {
		// Same mapping as the older list, plus module 4 (weekly report) becomes 9; any unmapped
		// value stays 0 and no task starts.
		int moduleid = 0;
		if (info.getModuleid() == 1) { // 行程
			moduleid = 2;
		} else if (info.getModuleid() == 2) { // 日报
			moduleid = 4;
		} else if (info.getModuleid() == 3) { // 工作日志
			moduleid = 15;
		} else if (info.getModuleid() == 4) { // 周报
			moduleid = 9;
		}
		if (moduleid == 2 || moduleid == 4 || moduleid == 15 || moduleid == 9) {
			JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(getActivity(), moduleid, info.getDataid());
			jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 关闭进度条
	 */
	public void dismissProgressbar() {
		// Does nothing until onCreateView has found the progress bar.
		if (loading_progressbar != null) {
			loading_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Records are put into one bucket per hour value and the buckets are emitted in ascending
	 * hour. Each record's schedule time is set from groups.get(hour), so groups needs an entry at
	 * every hour index that occurs. Page 1 clears the adapter first, and later pages append.
	 */
	public void setData(int page, WorksInfo2 worksInfo, List<WorkGroupInfo> groups) {
		listView.onRefreshComplete();
		dismissProgressbar();
		if (page == 1) {
			workAdapter.clear();
		}
		workAdapter.setGroups(groups);

		HashMap<Integer, List<WorkInfo2>> lists = new HashMap<Integer, List<WorkInfo2>>();
		List<Integer> hs = new ArrayList<Integer>();
		List<WorkInfo2> tws = worksInfo.getWorkInfoList();
		for (WorkInfo2 w : tws) {
			int hour = w.getHour();
			// A hour not yet seen gets an empty bucket before the record is added; hs only tracks
			// which hours exist.
			if (!hs.contains(hour)) {
				hs.add(hour);
				lists.put(hour, new ArrayList<WorkInfo2>());
			}
			List<WorkInfo2> workInfos = lists.get(hour);
			workInfos.add(w);
		}

		Integer[] keys = lists.keySet().toArray(new Integer[lists.keySet().size()]);
		// E.g. records a, b and c with hours 3, 1 and 3 give buckets {1: [b], 3: [a, c]} and
		// sorted keys [1, 3].
		Arrays.sort(keys);

		List<WorkInfo2> workInfos = new ArrayList<WorkInfo2>();
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			// Pending tab only: a header item with itemType 1 carries the hour, so the example
			// yields header 1, b, header 3, a, c, while the overdue tab yields b, a, c.
			if (fragmentType == 1) {// 待办
				WorkInfo2 wi = new WorkInfo2();
				wi.itemType = 1;
				wi.setHour(key);
				workInfos.add(wi);
			}
			List<WorkInfo2> tw = lists.get(key);
			for (WorkInfo2 item : tw) {
				// Changes the incoming record objects themselves, not copies.
				item.setScheduleTime(groups.get(key).getGroupName());
			}
			workInfos.addAll(tw);
		}
		workAdapter.addAll(workInfos);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public interface OnRefreshListener {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}
}

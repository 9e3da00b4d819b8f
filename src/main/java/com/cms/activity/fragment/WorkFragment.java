/*
 * Shows work records in a pull-to-refresh list and passes refresh gestures to an outside listener
 * that fetches the data. The owner creates the fragment through getInstance, loads a page when
 * onPullDownToRefresh or onPullUpToRefresh is called, and pushes the result back with setData.
 * Tapping a row starts a JumpWorkRequestDailyHelpTask on the shared thread pool for the record's
 * module and data id.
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

import com.cms.activity.R;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.adapter.WorkAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.WorkInfo;
import com.cms.xmpp.packet.model.WorksInfo;

/**
 * 工作记录
 * 
 * 
 */
@Deprecated
public class WorkFragment extends Fragment {
	private PullToRefreshListView listView;
	private WorkAdapter workAdapter;
	/**
	 * Set only by getInstance and may be null, in which case pull gestures do nothing.
	 */
	private OnRefreshListener onRefreshListener;

	public static WorkFragment getInstance(OnRefreshListener onRefreshListener) {
		WorkFragment fragment = new WorkFragment();
		fragment.onRefreshListener = onRefreshListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		listView.setEmptyView(v.findViewById(R.id.noResult_tv));
		workAdapter = new WorkAdapter(getActivity());
		listView.setAdapter(workAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first record.
				WorkInfo workInfo = workAdapter.getItem(position - 1);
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
	 * @param info
	 */
	private void jumpDetailActivity(WorkInfo info) {
		// Maps the record's module (1 trip, 2 daily report, 3 work log) to the id the jump task
		// expects: 1 becomes 2, 2 becomes 4 and 3 becomes 15; any other value stays 0 and nothing
		// opens.
		int moduleid = 0;
		if (info.getModuleid() == 1) { // 行程
			moduleid = 2;
		} else if (info.getModuleid() == 2) { // 日报
			moduleid = 4;
		} else if (info.getModuleid() == 3) { // 工作日志
			moduleid = 15;
		}
		if (moduleid == 2 || moduleid == 4 || moduleid == 15) {
			JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(getActivity(), moduleid, info.getDataid());
			jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Call only after onCreateView, since it uses listView and workAdapter. It ends the refresh
	 * animation, and then page 1 replaces the list while any other page appends, e.g. page 2's
	 * records follow page 1's.
	 */
	public void setData(int page, WorksInfo worksInfo) {
		listView.onRefreshComplete();
		if (page == 1) {
			workAdapter.clear();
		}
		workAdapter.addAll(worksInfo.getWorkInfoList());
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

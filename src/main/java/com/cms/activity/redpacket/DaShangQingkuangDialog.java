/*
 * Shows the tip records for one reply in a pull-to-refresh list, loaded page by page from the
 * server. getInstance supplies the reply, whose user name, global number and tip count fill the
 * header, and onViewCreated then loads the first page. Pulling down reloads page 1 and replaces
 * the list, while pulling up requests the stored next page and appends it. isLoading keeps a pull
 * from starting a second request while one is still running.
 */
package com.cms.activity.redpacket;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket.adapter.DashangQingkuangAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class DaShangQingkuangDialog extends DialogFragment implements
		View.OnClickListener {

	SubjectReplyInfoImpl subjectReplyInfoImpl;

	NetManager netManager;

	private PullToRefreshListView listView;
	DashangQingkuangAdapter itemAdapter;
	/**
	 * Set when a request starts and cleared in onFinish; the pull handlers skip loading while it
	 * is set.
	 */
	boolean isLoading;

	private ProgressBar loading_progressbar;
	private ImageView close_iv;
	TextView num_tv;
	TextView count_tv;
	TextView tip1_tv;
	
	/**
	 * "down" requests page 1 and clears the list, and "up" requests the stored page and appends to
	 * the list.
	 */
	private String pullType = "down";
	int pageSize = 10;
	/**
	 * The next page for a pull-up, advanced only when a request returns records.
	 */
	int page = 1;
	private int fromId = 4;

	public static DaShangQingkuangDialog getInstance(
			SubjectReplyInfoImpl subjectReplyInfoImpl) {
		DaShangQingkuangDialog dialog = new DaShangQingkuangDialog();
		dialog.subjectReplyInfoImpl = subjectReplyInfoImpl;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(
				R.layout.view_redpaket_dashangqingkuang_dialog, null);
		close_iv = (ImageView) dialogView.findViewById(R.id.close_iv);
		listView = (PullToRefreshListView) dialogView
				.findViewById(R.id.listview);
		
		loading_progressbar = (ProgressBar) dialogView
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.VISIBLE);
		
		num_tv = (TextView) dialogView.findViewById(R.id.num_tv);
		count_tv = (TextView) dialogView.findViewById(R.id.count_tv);
		tip1_tv = (TextView) dialogView.findViewById(R.id.tip1_tv);
		
		itemAdapter = new DashangQingkuangAdapter(getActivity());
		listView.setAdapter(itemAdapter);
		
		close_iv.setOnClickListener(this);
		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Both requests use the same TAG, so dismissing cancels the load in flight.
		if (netManager != null) {
			netManager.cancel(TAG);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		tip1_tv.setText(subjectReplyInfoImpl.getUsername()+"的");
		num_tv.setText("第" + subjectReplyInfoImpl.getGlobalno()+"条");
		count_tv.setText("回复被打赏" + subjectReplyInfoImpl.gratuitynumber +"次");
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType = "down";
				if (!isLoading) {
					loadRecords();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType = "up";
				if (!isLoading) {
					loadRecords();
				}
			}
		});
		loadRecords();
	}

	private String url = "/api/wallet/GetGratuityRecordList";
	private String TAG = "loadRecords";

	private void loadRecords() {
		isLoading = true;
		// For example, the first load requests page 1 and sets page to 2. A pull-up then requests
		// 2 and sets page to 3, and a later pull-down requests 1 and resets page to 2.
		final int requestPage = pullType.equals("down") ? 1 : page;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", requestPage + "");
		params.put("pageSize", pageSize + "");
		params.put("dataId", "" + subjectReplyInfoImpl.getSubjectid());
		params.put("fromId", fromId + "");
		params.put("replyId", "" + subjectReplyInfoImpl.getReplyid());
		
		netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> arg0) {
				NetManager.JSONResult res = new NetManager.JSONResult(arg0.body());
				int count = res.getIntValue("RecoedCount");
				// A RecoedCount of zero or below shows "没有更多数据" and leaves both the list and page
				// unchanged.
				if (count > 0) {
					if (pullType.equals("down")) {
						// Cleared only once new data has arrived, so a failed refresh keeps the
						// old rows.
						itemAdapter.clear();
					}
					JSONArray ja = res.getJSONArrayData("PageData");
					// The array is turned back into a JSON string so fastjson can parse it into
					// bean objects.
					ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON
							.parseArray(JSON.toJSONString(ja),
									RedPacketGratuityRecordBean.class);
					itemAdapter.addAll(rs);
					itemAdapter.notifyDataSetChanged();
					page = requestPage + 1;
					
				} else {
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFinish() {
				// Switches the list to allow pulling in both directions after the first load
				// finishes.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				tip1_tv.setVisibility(View.VISIBLE);
				loading_progressbar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Cleared after both success and failure, so a failed request does not block later
				// pulls.
				isLoading = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			dismiss();
			break;

		default:
			break;
		}
	}

	public interface OnSubmitClickListener {
		void onSubmitClick(String money, boolean color);
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}

}

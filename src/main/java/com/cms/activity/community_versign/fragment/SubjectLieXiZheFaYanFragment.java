/*
 * Shows a paged list of speaking users fetched from the server for one module and data id, and
 * lets each entry be approved or rejected. Arguments read in onCreate fix the list type, ids and
 * state before onCreateView builds the list and adapter. onViewCreated then wires the listeners
 * and starts the first load. Pull-down, pull-up, reaching the last item and tapping the footer all
 * go through loadTags, which shares the isLoading flag and page counter. Approve and reject go
 * through shenqingfayan, which removes the row on success.
 */
package com.cms.activity.community_versign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectLieXiZheFanYanActivity;
import com.cms.activity.community_versign.adapter.SubjectLieXiZhefayanAdapter;
import com.cms.activity.community_versign.adapter.SubjectLieXiZhefayanAdapter.DataBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubjectLieXiZheFaYanFragment extends Fragment
{
	SubjectLieXiZhefayanAdapter customTagManagerAdapter;
	PullToRefreshListView listView;
	/**
	 * "down" restarts from page 1 and replaces the list; "up" appends the next page behind the
	 * footer row.
	 */
	private String pullType = "down";
	int pageSize = 10;
	String TAG = SubjectLieXiZheFaYanFragment.class.getSimpleName();
	private TextView noResult_tv;
	/**
	 * frgType 0 turns on the per-row operate buttons and is also sent to the server as "type".
	 */
	private int frgType, moduleid, dataid;
	private CProgressDialog dialog;
	private int state;
	private String sUrl = "/api/speakuser/SetSpeakState";
	private String url = "/api/speakuser/GetSpeakUserByPage";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments all four ints stay 0 and are still sent in every request.
		Bundle b = getArguments();
		if (b != null) {
			frgType = b.getInt("frgType");
			moduleid = b.getInt("moduleid");
			dataid = b.getInt("dataid");
			state = b.getInt("state");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_liexizhefayan, null);
		initContext(v);
		return v;
	}

	private ProgressBar pb;

	private void initContext(View v)
	{
		listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
		// Pulling stays off until the first load finishes, when onFinish switches it to
		// PULL_FROM_START.
		listView.setMode(Mode.DISABLED);

		customTagManagerAdapter = new SubjectLieXiZhefayanAdapter(getActivity());
		customTagManagerAdapter.isshowoperateLayout = (frgType == 0);
		customTagManagerAdapter.setState(state);
		listView.setAdapter(customTagManagerAdapter);
		noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);
		// A single footer row (itemType 1) is reused for every page; loadTags removes and re-adds
		// it so it always sits last.
		loadingItem = new DataBean();
		loadingItem.itemType = 1;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initEvents();
		loadTags(pullType);
	}

	public void reload()
	{
		// Does nothing before onCreateView has created the list.
		if (listView != null)
			listView.setRefreshing();
	}

	private void initEvents()
	{
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The field is updated even while a load runs; the running load keeps the pullType
				// it was called with, because loadTags takes it as a parameter.
				pullType = "down";
				if (!isLoading)
				{
					loadTags(pullType);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				pullType = "up";
				if (!isLoading)
				{
					loadTags(pullType);
				}
			}
		});
		customTagManagerAdapter.setOnItemButtonClickedListener(new SubjectLieXiZhefayanAdapter.OnItemButtonClickedListener()
		{
			@Override
			public void onItemButtonClick(final DataBean item, final int position, View view)
			{
				// Approve (1) runs at once, while any other button goes through a confirmation
				// dialog first.
				int state = -1;
				if (view.getId() == R.id.tvAgree_tv) {
					state = 1;
				} else if (view.getId() == R.id.reject_tv) {
					state = 2;
				}
				final  int tstate = state;
				if (state == 1) {
					shenqingfayan(tstate, item.userid, position);
				} else {
					DialogConfirm.getInstance("提示信息", "确定要执行此操作吗？", new DialogConfirm.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							shenqingfayan(tstate, item.userid, position);
						}
					}).show(getChildFragmentManager(), "tag");
				}
			}
		});
		setListOnLastItemVisibleListener();
		setProgressBarClickListener();
	}

	private void setProgressBarClickListener()
	{
		customTagManagerAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener()
		{
			@Override
			public void onLoadingBtnClick()
			{
				if (!isLoading)
				{
					pullType = "up";
					loadTags(pullType);
				}
			}
		});
	}

	private void setListOnLastItemVisibleListener()
	{
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				if (!isLoading)
				{
					pullType = "up";
					loadTags(pullType);
				}
			}
		});
	}

	/**
	 * The position is the adapter index captured at click time, used afterwards to drop that row.
	 */
	private void shenqingfayan(final int state,final int userid, final int position) {
		dialog = new CProgressDialog(getActivity());
		dialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dataId", ""+dataid);
		params.put("moduleId", ""+moduleid);
		params.put("state", ""+state);
		params.put("userId", ""+userid);

		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, sUrl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code > 0) {
					// Removing by index assumes the list has not shifted since the click, for
					// example through a reload finishing in between.
					customTagManagerAdapter.remove(position);
					customTagManagerAdapter.notifyDataSetChanged();
					if (state == 1) {
						// The cast requires the host activity to be a
						// SubjectLieXiZheFanYanActivity. An approval then makes it call
						// reloadKeyiFaYanRenyuan.
						SubjectLieXiZheFanYanActivity activity = (SubjectLieXiZheFanYanActivity) getActivity();
						activity.reloadKeyiFaYanRenyuan();
					}
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Dismissing here closes the progress dialog after both success and error.
				dialog.dismiss();
			}
		});
	}

	int page = 1;
	boolean isLoading;
	private DataBean loadingItem;

	/**
	 * page only advances after a non-empty successful response, so a failed or empty "up" load
	 * asks for the same page again next time.
	 */
	private void loadTags(final String pullType)
	{
		// Set before the request and cleared only in onFinish, so all four triggers skip while a
		// request is in flight.
		isLoading = true;
		if (pullType.equals("down"))
		{
			page = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pagesize", pageSize + "");
		params.put("page", page+"");
		params.put("moduleid", moduleid+"");
		params.put("dataId", dataid+"");
		params.put("type", frgType+"");

		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				// A code of 0 or less leaves the list and page untouched; an empty array on a refresh
				// clears the list.
				if (code > 0) {
					JSONArray ja = res.getJSONArrayData("apeakusers");
					if (ja != null && ja.size() > 0) {
						List<DataBean> result = new ArrayList<DataBean>();

						for (int i = 0; i < ja.size(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							DataBean tag = new DataBean();
							tag.username = jo.getString("username");
							tag.userid = jo.getIntValue("userid");
							tag.avatar = jo.getString("avatar");
							tag.compayname = jo.getString("compayname");
							tag.createtime = jo.getString("createtime");
							tag.rolename = jo.getString("rolename");
							result.add(tag);
						}

						if (pullType.equals("down"))
						{
							customTagManagerAdapter.clear();
						} else {
							customTagManagerAdapter.remove(loadingItem);
						}
						if (result != null && result.size() > 0) {
							if (pullType.equals("down"))
							{
								customTagManagerAdapter.setList(result);
							} else {
								customTagManagerAdapter.addAll(result);
							}
							// With pageSize 10, a page of 7 rows gets the "no more" text, while a
							// full page of 10 offers loading more, even if the next page turns out
							// empty.
							if (result.size() < pageSize)
							{
								loadingItem.loadingText = getResources().getString(R.string.list_nomore);
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							loadingItem.loadingState = -1;
							customTagManagerAdapter.add(loadingItem);
						} else {
							loadingItem.loadingState = -1;
							loadingItem.loadingText = getResources().getString(R.string.list_nomore);
							if (customTagManagerAdapter.getCount() > 0)
							{
								customTagManagerAdapter.add(loadingItem);
							}
						}
						customTagManagerAdapter.notifyDataSetChanged();
						page++;
					} else if (pullType.equals("down")) {
						customTagManagerAdapter.clear();
						customTagManagerAdapter.notifyDataSetChanged();
					}
				}
				// A count of 0 or 1 means at most the footer is left, so the footer is dropped and
				// the empty-result text shown. This check also runs when the server code was 0 or
				// less.
				if (customTagManagerAdapter.getCount() <= 1) {
					customTagManagerAdapter.remove(loadingItem);
					customTagManagerAdapter.notifyDataSetChanged();
					noResult_tv.setVisibility(View.VISIBLE);
				} else {
					noResult_tv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				isLoading = false;
				pb.setVisibility(View.GONE);
				// After any load, pull-down refresh is enabled; further pages still come only from
				// the last-item listener and the footer button.
				listView.setMode(Mode.PULL_FROM_START);
				listView.onRefreshComplete();
			}
		});
	}
}

/*
 * Shows the rewards the signed-in user has received on one subject's red packet, loaded from the
 * wallet endpoint and refreshed by pull gestures. onCreate reads the subject and module id from
 * the arguments and builds the adapter. onCreateView binds the views, wires the pull listener and
 * starts the first load. Each reply fills the adapter, and the finish callback rebuilds the status
 * line from whatever the adapter then holds. The isLoading flag is set when a request starts and
 * cleared in onFinish, so pull gestures cannot start a second request while one is pending.
 */
package com.cms.activity.redpacket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket.adapter.MyGratuityAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MyBeDaShangFragment extends CommunityNotificationBaseFragment {
	String TAG = MyBeDaShangFragment.class.getSimpleName();

	private Context context;
	private SubjectInfoImpl subjectInfoImpl;
	private PullToRefreshListView gratuity_list;
	private TextView noResult_tv;
	private ProgressBar loading_progressbar;
	private TextView status_tv;
	private MyGratuityAdapter myGratuityAdapter;

	private boolean isLoading;
	private int moduleid;
	private String pullType = "down";

	int nGrabCount;// 可领取红包个数
	private String url = "/api/wallet/GetMyGrabRedPacketGratuityList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must be set before the fragment is created. A null bundle fails here, and a
		// missing subject fails in the first load, which dereferences subjectInfoImpl.
		Bundle bundle = getArguments();
		subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
		moduleid = bundle.getInt("moduleid", 0);
		myGratuityAdapter = new MyGratuityAdapter(getActivity());
		// The two flags put the adapter into its received-rewards mode; the sibling fragment never
		// calls these setters.
		myGratuityAdapter.setMyGratuity(false); // 我的打赏
		myGratuityAdapter.setMyBeGratuity(true); // 被打赏
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_dashang, container, false);
		gratuity_list = (PullToRefreshListView) view.findViewById(R.id.ask_detail_container);
		gratuity_list.setAdapter(myGratuityAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		status_tv = (TextView) view.findViewById(R.id.txt_collection_status);
		loading_progressbar.setVisibility(View.VISIBLE);

		initEvent();

		// The first load runs as a pull-down, so it replaces the adapter contents.
		loadGratuityRecords(pullType);

		return view;
	}

	private void initEvent() {
		gratuity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					pullType = "down";
					loadGratuityRecords(pullType);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					pullType = "up";
					loadGratuityRecords(pullType);
				}
			}
		});

	}

	/**
	 * Builds the query from the subject's red packet id, the subject id, the module id and the
	 * current user id as touserid. pullType decides whether the reply replaces the list (down) or
	 * extends it (up).
	 */
	private void loadGratuityRecords(final String pullType) {
		isLoading = true;
		int userid = XmppManager.getInstance().getUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("redPacketId", subjectInfoImpl.redpacketid + "");
		params.put("dataId", subjectInfoImpl.getId() + "");
		params.put("fromId", moduleid + "");
		params.put("touserid", userid + "");

		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code > 0) {

					nGrabCount = res.getIntValue("CanGrabRedPacketCount");

					ArrayList<RedPacketGratuityRecordBean> allResult = new ArrayList<RedPacketGratuityRecordBean>();
					ArrayList<RedPacketGratuityRecordBean> result = new ArrayList<RedPacketGratuityRecordBean>();
					ArrayList<RedPacketGratuityRecordBean> tresult = null;
					JSONArray ja = res.getJSONArrayData("GratuityedRecordList");
					JSONArray ja2 = res.getJSONArrayData("NoRedPacketGratuityedRecordList");
					// Both arrays are parsed into the same bean type and concatenated, with
					// GratuityedRecordList entries first.
					if ((ja != null && ja.size() > 0) || (ja2 != null && ja2.size() > 0)) {
						if (ja != null && ja.size() > 0) {
							result = (ArrayList<RedPacketGratuityRecordBean>) JSON
									.parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);
							allResult.addAll(result);
						}
						if (ja2 != null && ja2.size() > 0) {
							tresult = (ArrayList<RedPacketGratuityRecordBean>) JSON
									.parseArray(JSON.toJSONString(ja2), RedPacketGratuityRecordBean.class);
							allResult.addAll(tresult);
						}
						// A pull-down clears the adapter before setList so stale rows never
						// survive a refresh, while a pull-up appends to what is already shown.
						if (pullType.equals("down"))
							myGratuityAdapter.clear();
						if (allResult != null && allResult.size() > 0) {
							if (pullType.equals("down")) {
								myGratuityAdapter.setList(allResult);
							} else {
								myGratuityAdapter.addAll(allResult);
							}
						}
						myGratuityAdapter.notifyDataSetChanged();
						noResult_tv.setVisibility(View.GONE);
					} else {
						// With both arrays empty, only a pull-down empties the list. After a
						// pull-up the earlier rows stay, and the label appears only if nothing is
						// shown.
						if (pullType.equals("down")) {
							myGratuityAdapter.clear();
							myGratuityAdapter.notifyDataSetChanged();
						}
						if (myGratuityAdapter.getCount() == 0) {
							noResult_tv.setVisibility(View.VISIBLE);
						}
					}

				} else {
					// A non-positive result code shows the no-result label but leaves the current
					// rows in place.
					noResult_tv.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				// Runs after either the success or the error callback, so the flag is cleared and
				// the spinner hidden on both outcomes.
				isLoading = false;
				loading_progressbar.setVisibility(View.INVISIBLE);
				gratuity_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				gratuity_list.onRefreshComplete();
				// The status line counts and totals every row in the adapter, not just this page.
				// Rows worth 150 and 250 sum to 400, and 400 / 100.0 gives 4.0, which is formatted
				// with two decimals before 元.
				String strStatus = "我共收到" + myGratuityAdapter.getCount() + "次打赏，打赏金额共计";
				int money = 0;
				for (RedPacketGratuityRecordBean bean : myGratuityAdapter.getList()) {
					money += bean.getMoney();
				}
				double dMoney = money / 100.0;
				String strMoney = Util.fromatNumber((float) dMoney, 2);
				strStatus += strMoney + "元";
				status_tv.setText(strStatus);
			}

		});

	}

}

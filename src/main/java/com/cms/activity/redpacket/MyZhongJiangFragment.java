/*
 * Shows the user's red packet grabs for one subject as a list, with placeholder rows for grabs
 * still available, plus a status line with the number of grabs, the total money and the chances
 * left. onCreate reads the subject and module id from the arguments, onCreateView builds the list
 * and starts the first load, and pull gestures start later loads. Each load calls
 * GetMyGrabRedPacketGratuityList. The success callback fills the adapter and the counters
 * mYiQiangCount and mDaShangCount. onFinish then rebuilds the status text from the adapter rows
 * and those counters.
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
import com.cms.activity.fragment.CustomTagDetailFragment;
import com.cms.activity.redpacket.adapter.MyGrabRedPacketAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MyZhongJiangFragment extends CommunityNotificationBaseFragment {
	/**
	 * Passed as the request tag to every NetManager.get call this fragment makes.
	 */
	String TAG = CustomTagDetailFragment.class.getSimpleName();
	private Context context;
	private int moduleid = 0;
	/**
	 * Set when a request starts and cleared in onFinish; both pull listeners skip a new load while
	 * it is set, so gestures cannot start overlapping requests.
	 */
	private boolean isLoading;
	/**
	 * "down" makes the next successful load replace the adapter rows, "up" makes it append to
	 * them.
	 */
	private String pullType = "down";
	private ProgressBar loading_progressbar;
	private TextView noResult_tv;
	private PullToRefreshListView gratuity_list;
	private MyGrabRedPacketAdapter myGrabRedPacketAdapter;
	int nGratuityCount;//本次所有打赏记录
	/**
	 * Holds the server's CanGrabRedPacketCount after a load, but onFinish overwrites it with
	 * mDaShangCount minus mYiQiangCount.
	 */
	int nGrabCount;//可抢红包的次数
	private String url = "/api/wallet/GetMyGrabRedPacketGratuityList";
	private TextView status_tv;
	private SubjectInfoImpl subjectInfoImpl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must hold a serializable "subjectInfoImpl"; every request reads its
		// redpacketid and id. moduleid defaults to 0 and is sent as fromId.
		Bundle bundle = getArguments();
		subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
		moduleid = bundle.getInt("moduleid", 0);
		// The adapter is created here, before onCreateView attaches it, so a recreated view reuses
		// the same adapter and its rows.
		myGrabRedPacketAdapter = new MyGrabRedPacketAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}
	 @Override
	 public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	 }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_my_dashang, container, false);
		gratuity_list = (PullToRefreshListView) view.findViewById(R.id.ask_detail_container);
		gratuity_list.setAdapter(myGrabRedPacketAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		status_tv = (TextView) view.findViewById(R.id.txt_collection_status);
		// Stays visible until onFinish of the first load hides it.
		loading_progressbar.setVisibility(View.VISIBLE);
		initEvent();
		// The first load uses "down" and runs without checking isLoading.
		loadGratuityRecords(pullType);
		return view;
	}
	private void initEvent() {
		gratuity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
				if (!isLoading) {
					pullType = "down";
					loadGratuityRecords(pullType);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
				if (!isLoading) {
					pullType = "up";
					loadGratuityRecords(pullType);
				}

			}

		});
	}
	// Appends placeholders for the remaining grabs, numbers all records and puts the latest first
	public void dealRecords(ArrayList<GrabRedPacketRecordBean> result,int grabCount)
	{
		// Example: 2 grabbed records and grabCount 3 give 5 entries numbered 1 to 5. After the
		// reverse the placeholders come first as 5, 4, 3, followed by the grabbed records 2, 1.
		// The caller's list is changed in place.
		for (int i = 0; i < grabCount; i++) {
			GrabRedPacketRecordBean bean = new GrabRedPacketRecordBean();
			bean.notGrab = true;
			result.add(bean);
		}
		for (int i = 0; i < result.size(); i++) {
			GrabRedPacketRecordBean bean = result.get(i);
			bean.numTimes = (i+1);
		}
		Collections.reverse(result);
	}
	private void loadGratuityRecords(final String pullType) {
		isLoading = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("redPacketId",""+subjectInfoImpl.redpacketid );
		params.put("dataId", ""+subjectInfoImpl.getId());
		params.put("fromId",""+moduleid);
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				// Only a positive result code counts as success; zero or negative shows the empty
				// text and leaves the adapter untouched.
				if (code > 0) {
					noResult_tv.setVisibility(View.GONE);
					nGrabCount = res.getIntValue("CanGrabRedPacketCount");
					JSONArray jaGratuity = res.getJSONArrayData("GratuityRecordList");
					// The gratuity list is only counted, never shown; mDaShangCount keeps its
					// previous value when the list is missing or empty.
					nGratuityCount = jaGratuity != null ? jaGratuity.size() : 0;
					JSONArray ja2 = res.getJSONArrayData("GratuityRecordList");
					if (ja2!=null&&ja2.size()>0) {
						ArrayList<RedPacketGratuityRecordBean> result = (ArrayList<RedPacketGratuityRecordBean>) JSON.parseArray(JSON.toJSONString(ja2),RedPacketGratuityRecordBean.class);
						mDaShangCount = result.size();
					}
					JSONArray ja = res.getJSONArrayData("GrabRedPacketRecordList");
					if (ja!=null&&ja.size()>0) {
						ArrayList<GrabRedPacketRecordBean> result = (ArrayList<GrabRedPacketRecordBean>) JSON.parseArray(JSON.toJSONString(ja),GrabRedPacketRecordBean.class);
						// mYiQiangCount likewise changes only when grab records are present.
						mYiQiangCount = result.size();
						// On pull-down the old rows are cleared before the new page arrives; on
						// pull-up they stay and the page is appended.
						if (pullType.equals("down")) {
							myGrabRedPacketAdapter.clear();
						}
						if (result!=null) {
							dealRecords(result, nGrabCount);
						}
						if (result!=null&&result.size()>0) {
							if (pullType.equals("down")) {
								myGrabRedPacketAdapter.setList(result);
							}else {
								myGrabRedPacketAdapter.addAll(result);
							}
						}
						myGrabRedPacketAdapter.notifyDataSetChanged();
					}else {
						// With no grab records, only placeholders are built, numbered from
						// nGrabCount down to 1 (3 gives 3, 2, 1), matching the descending order
						// dealRecords produces. This branch always replaces the rows, whatever
						// pullType is.
						ArrayList<GrabRedPacketRecordBean> result = new ArrayList<GrabRedPacketRecordBean>();
						for (int i = 0; i < nGrabCount; i++) {
							GrabRedPacketRecordBean record = new GrabRedPacketRecordBean();
							record.notGrab = true;
							record.numTimes = nGrabCount-i;
							result.add(record);
						}
						myGrabRedPacketAdapter.setList(result);
						myGrabRedPacketAdapter.notifyDataSetChanged();
						// The empty text appears only when there are neither grabs nor chances
						// left.
						if (myGrabRedPacketAdapter.getCount() == 0) {
							noResult_tv.setVisibility(View.VISIBLE);
						}
					}
				}else {
					noResult_tv.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onError(Response<String> response) {

				Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				// Runs after both success and error, so the loading flag, the spinner and the
				// refresh state are always reset.
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				gratuity_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				gratuity_list.onRefreshComplete();
				String strStatus = "我已抢过" + mYiQiangCount + "次红包、";
				strStatus+="共抢的金额";
				int money = 0;
				// Every adapter row is summed, placeholders included; amounts are in cents, so
				// 1234 becomes 12.34 below.
				for (GrabRedPacketRecordBean rp : myGrabRedPacketAdapter.getList()) {
					money += rp.getMoney();
				}
				double dMoney = money/100.0;
				strStatus += Util.fromatNumber((float) dMoney, 2) + "元、";
				// Chances left are gratuity records minus grabs, shown as 0 when negative: 5 and 3
				// give 2, 2 and 3 give 0.
				nGrabCount = mDaShangCount - mYiQiangCount;
				strStatus += "还有"+( (nGrabCount >= 0) ? nGrabCount : 0 )+"次抢红包机会";
				status_tv.setText(strStatus);
			}
		});
	}
	private int mYiQiangCount = 0;//已抢的红包个数
	private int mDaShangCount = 0;//打赏记录个数
}

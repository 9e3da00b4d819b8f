/*
 * Shows who has grabbed a given red packet and how much each got. onCreate takes the packet id and
 * initial totals from the Intent, and initView starts MingPianChiRedPacketInfoTask to refresh
 * those totals for the header tip. loadGratuityRecords pages through the grab records. Each page
 * can raise maxMoney, dealRecords flags the records reaching it as best, and the adapter, which
 * also holds the current user's id, shows them. Pull down reloads from page 1, pull up fetches the
 * next page, and isLoading blocks overlapping requests.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.LingQuXiangQingAdapter;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 红包领取详情
 */
public class MingpianChiLingQuXQActivity extends BaseFragmentActivity {

	private ProgressBar loading_progressbar;
	private PullToRefreshListView redpacket_list;
	private TextView noResult_tv;
	private UIHeaderBarView mHeader;
	private Context context;
	private boolean isLoading;
	private LingQuXiangQingAdapter getGrabRedPacketAdapter;
	private int iUserId;
	TextView hongbao_tip_tv;

	private SubjectInfoImpl subjectInfoImpl;

	private int redpacketid;
	/**
	 * These totals start from Intent extras, 0 when absent, and are overwritten when the info task
	 * returns a non-null bean.
	 */
	private int redPacketMoney;
	private int redPacketNumber;
	private int GrabNumber;
	/**
	 * The highest single grab seen so far; it starts at 0 and only grows as pages report a larger
	 * MaxMoney.
	 */
	private int maxMoney;

	private int redPacketMaxMoney;
	private int grabWinNumber;
	private int canGrabNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mingpianchi_lingquxiangqing);

		context = this;

		Intent i = getIntent();
		redpacketid = i.getIntExtra("redpacketid", 0);
		redPacketMoney = i.getIntExtra("redPacketMoney", 0);
		redPacketNumber = i.getIntExtra("redPacketNumber", 0);
		GrabNumber = i.getIntExtra("grabNumber", 0);

		// The current user's id comes from XmppManager and is handed to the adapter in initView.
		iUserId = XmppManager.getInstance().getUserId();

		initView();
		initEvent();
		loadGratuityRecords(pullType);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("查看领取详情");
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		redpacket_list = (PullToRefreshListView) findViewById(R.id.list_redpacket_record);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		hongbao_tip_tv = (TextView) findViewById(R.id.hongbao_tip_tv);

		getGrabRedPacketAdapter = new LingQuXiangQingAdapter(context);
		// The adapter receives the user id before any records are added.
		getGrabRedPacketAdapter.setUserId(iUserId);
		redpacket_list.setAdapter(getGrabRedPacketAdapter);

		// This request runs separately from the list load; the tip text is set only when the task
		// calls back.
		loadRedpacketInfos();
	}

	private void loadRedpacketInfos() {
		MingPianChiRedPacketInfoTask redPacketInfoTask = new MingPianChiRedPacketInfoTask(
				this,
				new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {

					@Override
					public void onLoadRedPacketInfoFinish(
							MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
						// If the task yields null, the tip still shows the totals taken from the
						// Intent.
						if (redPacketInfoBean != null) {
							redPacketMoney = redPacketInfoBean
									.getRedPacketMoney();
							redPacketNumber = redPacketInfoBean
									.getRedPacketNumber();
							GrabNumber = redPacketInfoBean.getGrabNumber();
							canGrabNumber = redPacketInfoBean
									.getCanGrabNumber();
						}
						// The amount is stored in hundredths and shown with two decimals, so 1234
						// shows as "12.34".
						hongbao_tip_tv.setText("红包总金额:"
								+ Util.fromatNumber(redPacketMoney * 1.0f / 100,
										2) + "元,"
								+ "红包总个数:" + redPacketNumber + "个"
								+ ".已领取:" + GrabNumber + "个");

					}
				});
		redPacketInfoTask.loadRedpacketInfos();
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				View view = getCurrentFocus();
				if (view != null)
					Util.hideSoftInputWindow(MingpianChiLingQuXQActivity.this, view);
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		redpacket_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isLoading) {
							pullType = "down";
							loadGratuityRecords(pullType);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isLoading) {
							pullType = "up";
							loadGratuityRecords(pullType);
						}
					}
				});
		// Both pull directions are enabled, so onPullUpToRefresh can request further pages.
		redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * Marks each record whose money is at least maxMoney as best and clears the flag on the rest;
	 * with maxMoney 500, records of 500 and 300 become best and not best. While maxMoney is still
	 * 0, every record with a non-negative amount is marked best.
	 */
	public void dealRecords(ArrayList<GrabRedPacketRecordBean> result) {
		GrabRedPacketRecordBean bean;
		for (int i = 0; i < result.size(); i++) {
			bean = result.get(i);
			if (bean.getMoney() >= maxMoney) {
				bean.best = true;
			} else {
				bean.best = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		mHeader.getButtonPrev().performClick();
	}

	int recordCount;
	private String pullType = "down";
	int pageSize = 1000;
	int page = 1;

	String TAG = MingpianChiLingQuXQActivity.class.getSimpleName();
	private String url = "/api/wallet/GetGrabRedPacketRecordList";

	private void loadGratuityRecords(final String pullType) {
		isLoading = true;
		if (pullType.equals("down")) {
			page = 1;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		params.put("redPacketId", "" + redpacketid);
		NetManager netManager = new NetManager(this);
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code > 0) {
					// MaxMoney can only raise the stored maximum, so a smaller value on a later
					// page leaves it unchanged.
					int mMoney = res.getIntValue("MaxMoney");
					if (mMoney > maxMoney)
						maxMoney = mMoney;
					recordCount = res.getIntValue("RecoedCount");

					// The body's "Result" count decides whether records came back; when it is
					// positive, a "down" load clears the list and page advances before the rows
					// are parsed.
					int count = res.getIntValue("Result");
					if (count > 0) {
						if (pullType.equals("down")) {
							getGrabRedPacketAdapter.clear();
						}
						page++;

						JSONArray ja = res.getJSONArrayData("PageData");
						if (ja != null && ja.size() > 0) {
							// PageData is turned back into text and parsed by fastjson into a list
							// of GrabRedPacketRecordBean, matching JSON keys to bean fields.
							String jsonstring = JSON.toJSONString(ja);
							@SuppressWarnings("unchecked")
							ArrayList<GrabRedPacketRecordBean> result = (ArrayList<GrabRedPacketRecordBean>) JSON
									.parseArray(jsonstring,
											GrabRedPacketRecordBean.class);
							// dealRecords runs before addAll so the best flags are already set
							// when the rows are drawn.
							if (result != null)
								dealRecords(result);
							
							if (result != null && result.size() > 0) {
								getGrabRedPacketAdapter.addAll(result);
							} 
								
								getGrabRedPacketAdapter.notifyDataSetChanged();
						} else {
							if (getGrabRedPacketAdapter.getCount() == 0) {
								noResult_tv.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// A zero count shows the empty hint on a "down" load and a no-more-data
						// toast on an "up" load.
						if (pullType.equals("down")) {
							noResult_tv.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(context, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					// 显示提示icon
					if (getGrabRedPacketAdapter.getCount() == 0) {
						noResult_tv.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// OkGo calls this after either onSuccess or onError, so loading state is always
				// released.
				isLoading = false;
				redpacket_list.onRefreshComplete();
				loading_progressbar.setVisibility(View.GONE);
			}
		});

	}
}

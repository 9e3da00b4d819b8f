/*
 * Lists the users who will send red packets to everyone who tipped, for one red packet. onCreate
 * reads the packet id and start time from the Intent and trims and reformats the time for the
 * header tip. It then loads the user list from the server through loadGratuityRecords, which
 * pull-to-refresh also calls. The isLoading flag is set by the loader and cleared in onFinish, so
 * a second request cannot start while one is running. The page field tracks which page an "up"
 * request asks for.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.FaHongBaoZheAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 名片池发红包者界面
 */
public class MingpianChiFaHongBaoZheActivity extends BaseFragmentActivity {

	private ProgressBar loading_progressbar;
	private PullToRefreshListView redpacket_list;
	private TextView noResult_tv;
	private UIHeaderBarView mHeader;
	private Context context;
	/**
	 * True from the start of a request until OkGo's onFinish; both refresh listeners skip loading
	 * while it is set.
	 */
	private boolean isLoading;
	private FaHongBaoZheAdapter getGrabRedPacketAdapter;
	TextView hongbao_tip_tv;
	int redPacketId;
	String starttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mingpianchi_fahongbaozhe);
		context = this;
		Intent i = getIntent();
		redPacketId = i.getIntExtra("redPacketId", 0);
		starttime = i.getStringExtra("starttime");

		// Cuts at the last colon, so a "yyyy-MM-dd HH:mm:ss" value becomes "yyyy-MM-dd HH:mm", the
		// form PARSE_DATE expects; a value without seconds loses its minutes here and then fails
		// to parse, leaving the truncated text.
		int index = starttime.lastIndexOf(":");
		if (index > 0) {
			starttime = starttime.substring(0, index);
		}

		// initView must run before the first load because the request callback writes to the
		// adapter, list and hint views it creates.
		initView();
		initEvent();							
		loadGratuityRecords(pullType);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("谁在发红包？");
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		redpacket_list = (PullToRefreshListView) findViewById(R.id.list_redpacket_record);
		// Only pulling from the start is enabled on this list.
		redpacket_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		hongbao_tip_tv = (TextView) findViewById(R.id.hongbao_tip_tv);

		getGrabRedPacketAdapter = new FaHongBaoZheAdapter(context);
		// The adapter gets the trimmed but not yet reformatted time; only the tip text below uses
		// the Chinese-form date returned by parseDate.
		getGrabRedPacketAdapter.qianghongbaoshijian = starttime;
		redpacket_list.setAdapter(getGrabRedPacketAdapter);
		
		starttime=parseDate(starttime);
		hongbao_tip_tv.setText("以下人员将于" + starttime + "向所有打赏人员发红包喽！");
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
					Util.hideSoftInputWindow(MingpianChiFaHongBaoZheActivity.this,
							view);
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
	}

	@Override
	public void onBackPressed() {
		mHeader.getButtonPrev().performClick();
	}

	/**
	 * pullType exists both as this field and as the loader's final parameter; the listeners set
	 * the field, and the callback checks the parameter captured when the request was made.
	 */
	private String pullType = "down";
	/**
	 * One request asks for up to 1000 users.
	 */
	int pageSize = 1000;
	int page = 1;
	String TAG = MingpianChiFaHongBaoZheActivity.class.getSimpleName();
	private String url = "/Api/Card/GetSendRedPacketUserListJson";

	private void loadGratuityRecords(final String pullType) {
		isLoading = true;
		// A "down" load restarts from page 1; an "up" load keeps the current page counter.
		if (pullType.equals("down")) {
			page = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		params.put("redPacketId", "" + redPacketId);
		NetManager netManager = new NetManager(this);
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				// A positive result code means success; for any other code an "up" pull tells the
				// user there is no more data.
				if (code > 0) {
					JSONArray ja = res.getJSONArrayData("PageData");
					if (ja != null && ja.size() > 0) {
						List<FaHongBaoZheAdapter.DataBean> result = new ArrayList<FaHongBaoZheAdapter.DataBean>();
						for (int i = 0; i < ja.size(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							FaHongBaoZheAdapter.DataBean tag = new FaHongBaoZheAdapter.DataBean();
							tag.UserId = jo.getIntValue("UserId");
							tag.RealName = jo.getString("RealName");
							tag.Sex = jo.getIntValue("Sex");
							tag.Avatar = jo.getString("Avatar");
							result.add(tag);
						}
						// A "down" load replaces the adapter's contents; an "up" load appends to
						// them.
						if (pullType.equals("down")) {
							getGrabRedPacketAdapter.clear();
							getGrabRedPacketAdapter.setList(result);
						} else {
							getGrabRedPacketAdapter.addAll(result);
						}
						getGrabRedPacketAdapter.notifyDataSetChanged();
						page++;

					}
					page++;
				} else {
					if (pullType.equals("up"))
						Toast.makeText(
								MingpianChiFaHongBaoZheActivity.this, "已无更多",
								Toast.LENGTH_SHORT).show();
				}
				// 显示提示icon
				if (getGrabRedPacketAdapter.getCount() == 0) {
					noResult_tv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// OkGo calls onFinish after onSuccess or onError, so the flag, spinner and refresh
				// state are reset on both paths.
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				redpacket_list.onRefreshComplete();

			}
		});

	}

	/**
	 * PARSE_DATE reads the trimmed server time; PARSE_DATE2 writes it back in year-month-day
	 * hour-minute Chinese form for display.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());

	protected final SimpleDateFormat PARSE_DATE2 = new SimpleDateFormat(
			"yyyy年MM月dd日HH时mm分", Locale.getDefault());

	protected String parseDate(String date) {
		// falls back to the input when it cannot be parsed
		String result = date;

		// A null date skips parsing and comes back as null.
		if (date != null) {
			try {
				Date date2 = PARSE_DATE.parse(date);
				result = PARSE_DATE2.format(date2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}
}

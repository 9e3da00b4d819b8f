/*
 * Runs a filtered search of daily reports, hosting a DailyChildFragment in search mode and a
 * DailySearchDialog shown over the root view. Choices made in the dialog are cached through
 * OnCacheParamsListener into userIds, usernames, sDate and enddate. These are fed back through
 * setDefault whenever the dialog is reopened, while onSearch passes a submitted query to the
 * fragment. When the screen is destroyed, it broadcasts DailyChildActivity's refresh action.
 */
package com.cms.activity.activity_daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.cms.activity.R;
import com.cms.activity.fragment.DailyChildFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 外勤日报搜索界面
 * 
 */
public class DailyChildSearchActivity extends BaseFragmentActivity implements
		DailySearchDialog.OnDoSearchListener {

	public static final SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat(
			"yyyy-MM-dd EEE", Locale.getDefault());
	public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private DailySearchDialog searchDialog;
	private UIHeaderBarView mHeader;// 标题栏
	private FrameLayout rootView;
	private FragmentManager fmanger;
	private DailyChildFragment dailyChildFragment;
	private String currentDate;
	private int mUserId;

	/**
	 * Last choices reported by the dialog. All are null until it first reports, so the dialog
	 * first opens with nulls.
	 */
	private String userIds, usernames, sDate, enddate;
	private boolean isPopViewShow;
	int viewalluser;
	String sDepartName, userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_child_search);
		fmanger = getSupportFragmentManager();
		mUserId = getIntent().getIntExtra("mUserId",
				XmppManager.getInstance().getUserId());
		viewalluser = getIntent().getIntExtra("viewalluser", 0);
		sDepartName = getIntent().getStringExtra("sDepartName");
		userName = getIntent().getStringExtra("userName");
		initView();// 初始化控件
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		Calendar cal = Calendar.getInstance();// 当前日期
		if (currentDate == null) {
			currentDate = DATE_TIME.format(cal.getTime());
		}

		Bundle b = new Bundle();
		b.putInt("mUserId", mUserId);
		// Only a start day is given, unlike DailyChildActivity, which also sets searchEnddate.
		b.putString("searchdate", currentDate);
		b.putBoolean("isSearchModel", true);
		b.putString("sDepartName", sDepartName);
		b.putString("userName", userName);
		dailyChildFragment = new DailyChildFragment();
		dailyChildFragment.setArguments(b);
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.daily_frg_fl, dailyChildFragment);
		trans.commit();

		searchDialog = new DailySearchDialog(this);
		// Set before show so the dialog has the viewalluser value from the Intent, 0 by default.
		searchDialog.viewalluser = viewalluser;
		searchDialog
				.setOnCacheParamsListener(new DailySearchDialog.OnCacheParamsListener() {
					@Override
					public void onCacheParams(String tuserIds,
							String tusernames, String tsDate, String tenddate) {
						userIds = tuserIds;
						usernames = tusernames;
						sDate = tsDate;
						enddate = tenddate;

					}
				});
		searchDialog.setDefault(userIds, usernames, sDate, enddate);
		// The dialog opens as soon as the screen is created.
		searchDialog.show(rootView);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

				// The next button toggles the dialog: it reopens with the cached choices, or it is
				// dismissed if already showing.
				isPopViewShow = searchDialog.isShowing();
				if (searchDialog != null && !isPopViewShow) {
					searchDialog.setDefault(userIds, usernames, sDate, enddate);
					isPopViewShow = searchDialog.show(rootView);
				} else {
					searchDialog.dismiss();
					isPopViewShow = false;
				}
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent i = new Intent(DailyChildActivity.action_refresh);
		sendBroadcast(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the dialog before the default handling.
		if (searchDialog != null)
			searchDialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSearch(String userIds, String sDate, String enddate) {

		// The fragment's date label is updated before its query, with the same start and end.
		dailyChildFragment.setDateText(sDate, enddate);
		dailyChildFragment.queryByDate(userIds != null ? userIds + "" : null,
				sDate, enddate);
	}

	/**
	 * Overwrites the cached range so the next setDefault reopens the dialog with it.
	 */
	public void onDateChange(String sDate, String enddate) {
		this.sDate = sDate;
		this.enddate = enddate;
	}

}

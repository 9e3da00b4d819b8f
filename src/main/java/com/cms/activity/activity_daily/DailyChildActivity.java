/*
 * Shows one user's field daily reports for a date range by hosting a DailyChildFragment and
 * letting the user change that range. onCreate reads the user id, department and user name from
 * the launching Intent, then initView adds the fragment with today as both ends of the range and
 * shows that range in the title. Tapping the title opens a two-date picker; a valid choice updates
 * the title and asks the fragment to query again. The header's next button opens
 * DailyChildSearchActivity with the same department, user name and viewalluser values.
 */
package com.cms.activity.activity_daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.DailyChildFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoDate;
import com.cms.xmpp.XmppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyChildActivity extends BaseFragmentActivity {

	/**
	 * Intent action that DailyChildSearchActivity broadcasts from its onDestroy.
	 */
	public final static String action_refresh = "com.cms.activity.activity_daily.DailyChildActivity";
	
	/**
	 * Title format: the day followed by the default locale's abbreviated weekday name. DATE_TIME
	 * below is the plain day string handed to the fragment's queries.
	 */
	public static final SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat(
			"yyyy-MM-dd EEE", Locale.getDefault());
	public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private UIHeaderBarView mHeader;// 标题栏
	private TextView calendar_title_tv;// 周日历
	private FragmentManager fmanger;
	private View rootView;
	private DailyChildFragment dailyChildFragment;// 外勤日报fragment
	private String currentDate, sDepartName, userName;// 当前日期

	/**
	 * Defaults to the logged-in XMPP user's id when the Intent carries no mUserId.
	 */
	private int mUserId;

	/**
	 * Defaults to 0 when absent and is only passed on to the search screen.
	 */
	int viewalluser;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.activity_daily_child,
				null);
		setContentView(rootView);
		sDepartName = getIntent().getStringExtra("sDepartName");
		userName = getIntent().getStringExtra("userName");
		fmanger = getSupportFragmentManager();
		mUserId = getIntent().getIntExtra("mUserId",
				XmppManager.getInstance().getUserId());
		viewalluser = getIntent().getIntExtra("viewalluser", 0);
		initView();// 初始化控件
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		calendar_title_tv = (TextView) findViewById(R.id.calendar_title_tv);

		Button see_all_btn = (Button) findViewById(R.id.see_all_btn);
		see_all_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dailyChildFragment is assigned further down in initView, before any click can
				// arrive.
				dailyChildFragment.updateViewAll();
			}
		});

		Calendar endCal = Calendar.getInstance();// 结束时间
		String endDate = "";
		Calendar cal = Calendar.getInstance();// 当前日期
		// currentDate is never set before this point, so on this pass both ends become today's day
		// string. If it were already set, endDate would stay empty.
		if (currentDate == null) {
			Calendar defaultCal = Calendar.getInstance();
			currentDate = DATE_TIME.format(defaultCal.getTime());
			endDate = DATE_TIME.format(endCal.getTime());
		}

		Bundle b = new Bundle();
		b.putInt("mUserId", mUserId);
		// searchdate is the start and searchEnddate the end of the range, so today is passed for
		// both.
		b.putString("searchdate", endDate);
		b.putString("searchEnddate", currentDate);
		b.putBoolean("isSearchModel", false);
		b.putString("sDepartName", sDepartName);
		b.putString("userName", userName);
		dailyChildFragment = new DailyChildFragment();
		dailyChildFragment.setArguments(b);
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.daily_frg_fl, dailyChildFragment);
		trans.commit();
		try {
			// Reparses the day string only to reformat it with the weekday. A ParseException just
			// leaves the title unset.
			Date d = DATE_TIME.parse(currentDate);
			cal.setTime(d);
			String dateTime = DailyChildActivity.DATE_WEEK_FORMAT_TIME.format(cal.getTime());
			String sdateTime = DailyChildActivity.DATE_WEEK_FORMAT_TIME.format(endCal.getTime());
			calendar_title_tv.setText(sdateTime + "\t至\t" + dateTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// mUserId is not forwarded, so the search screen falls back to its own default,
				// the logged-in user.
				Intent intent = new Intent();
				intent.setClass(DailyChildActivity.this,
						DailyChildSearchActivity.class);
				intent.putExtra("viewalluser", viewalluser);
				intent.putExtra("sDepartName", sDepartName);
				intent.putExtra("userName", userName);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		calendar_title_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens with today as both start and end.
				Calendar cal = Calendar.getInstance();
				DialogSelectTwoDate twoDate = DialogSelectTwoDate
						.getInstance("请选择时间段",
								cal,
								cal,
								new DialogSelectTwoDate.OnSubmitClickListener() {

									@Override
									public void onSubmitClick(Calendar sc,
											Calendar ec, String start, String end) {

										// A start later than the end only shows a toast, and the
										// title and list keep their current range.
										if (sc.getTimeInMillis() > ec
												.getTimeInMillis()) {
											Toast.makeText(DailyChildActivity.this,
													"开始时间不能大于结束时间", Toast.LENGTH_SHORT)
													.show();
										} else {
											String st = DailyChildActivity.DATE_WEEK_FORMAT_TIME
													.format(sc.getTime());
											String et = DailyChildActivity.DATE_WEEK_FORMAT_TIME
													.format(ec.getTime());
											calendar_title_tv.setText(st + "\t至\t" + et);
											String dateTime = DailyChildActivity.DATE_TIME
													.format(sc.getTime());
											String eTime = DailyChildActivity.DATE_TIME
													.format(ec.getTime());
											// Null as the first argument, where the search screen
											// passes the chosen user ids.
											dailyChildFragment
													.queryByDate(null, dateTime, eTime);
										}

									}
								});
				twoDate.show(getSupportFragmentManager(), "Calendar");
			}
		});
	}
}

/*
 * Lets the user pick a birth date on an inline date wheel, shows the resulting age and star sign
 * as the wheel moves, and submits the date and sign number to the server. onCreate reads a
 * starting date from the "brithday" extra, falling back to today, and positions the wheel on it.
 * Each wheel change rebuilds brithday, age and constellation, and save and submit later read these
 * fields. A successful submit copies the values into the application's shared user info, returns
 * them to the caller through setResult, and finishes the activity.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitPersonalInfoTask;
import com.cms.activity.sea.widget.UIChangeWheelDateInline;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/*
 * 设置生日
 */
public class SeaAgeActivity extends BaseFragmentActivity implements View.OnClickListener {



	private UIHeaderBarView header;
	private TextView age_tv, xingzuo_tv;

	private int age;
	/**
	 * For each month (index 0 is January), the first day that belongs to the following sign;
	 * getConstellation compares the chosen day against this entry.
	 */
	private int[] dayArr = new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24,
			23, 22 };
	private UIChangeWheelDateInline uiChangeDate;
	private String brithday;
	/**
	 * Index i holds the sign that covers the early days of month i+1, so month 3 day 25 gives
	 * dayArr[2] = 21, 25 is not below 21, and the result is constellationArr[3].
	 */
	private String[] constellationArr = new String[] { "摩羯座", "水瓶座", "双鱼座",
			"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座" };

	/**
	 * Maps each sign name to the number 1 to 12 that is sent to the server and stored in the user
	 * info; this numbering starts from a different sign than constellationArr, so array indexes
	 * and these numbers cannot be swapped for each other.
	 */
	private static HashMap<String, Integer> constellations = new HashMap<String, Integer>();
	static {
		constellations.put("白羊座", 1);
		constellations.put("金牛座", 2);
		constellations.put("双子座", 3);
		constellations.put("巨蟹座", 4);
		constellations.put("狮子座", 5);
		constellations.put("处女座", 6);
		constellations.put("天秤座", 7);
		constellations.put("天蝎座", 8);
		constellations.put("射手座", 9);
		constellations.put("摩羯座", 10);
		constellations.put("水瓶座", 11);
		constellations.put("双鱼座", 12);
	}




	/*
	 * 根据数字返回星座的字符串
	 */
	public String getConstellationValue(int value) {
		// Scans the map's keys one by one and returns null when value is outside 1 to 12.
		String name = null;
		Set<String> set = constellations.keySet();
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			String key = it.next();
			int values = constellations.get(key);
			if (value == values) {
				name = key;
				break;
			}
		}
		return name;
	}

	/*
	 * 根据星座的字符串获取数字
	 */
	public static int getConstellationValueByName(String star) {
		int value = 0;
		value = constellations.get(star);
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_age);
		brithday = getIntent().getStringExtra("brithday");
		initView();
		initEvents();
	}

	private void initView() {
		age_tv = findViewById(R.id.age_tv);
		xingzuo_tv = findViewById(R.id.xingzuo_tv);

		FrameLayout date_ll = findViewById(R.id.date_ll);
		uiChangeDate = new UIChangeWheelDateInline(this, date_ll, R.layout.sea_dialog_myinfo_date);
		uiChangeDate.setBirthdayListener(new UIChangeWheelDateInline.OnBirthListener() {

			@Override
			public void onWheelDate(String year, String month, String day) {
				// Each wheel string ends with a one-character unit suffix, which is cut off before
				// parsing; month and day then go through Util.pad so the joined string fits
				// Util.DATE_FORMAT_DATE.
				String y = year.substring(0, year.length() - 1);
				String m = month.substring(0, month.length() - 1);
				String d = day.substring(0, day.length() - 1);


				m = Util.pad(Integer.parseInt(m));
				d = Util.pad(Integer.parseInt(d));


				// brithday is updated before parsing, so if getAge throws for a future date,
				// brithday holds the new date while age, constellation and both labels keep their
				// previous values.
				brithday = y + "-" + m + "-" + d;
				try {
					Date birthDay = Util.DATE_FORMAT_DATE
							.parse(brithday);
					age = getAge(birthDay);
					age_tv.setText(age + "岁");
					// constellation is assigned only here, so submit refuses to save until this
					// callback has run at least once.
					constellation = getConstellation(Integer.parseInt(m),
							Integer.parseInt(d));
					xingzuo_tv.setText(constellation);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		Calendar cal = Calendar.getInstance();
		try {
			// With no date passed in, today's date becomes both brithday and the wheel's start
			// position.
			if (Util.isNullOrEmpty(brithday)) {
				brithday = Util.DATE_FORMAT_DATE.format(cal.getTime());
			}

			Date birthDay = Util.DATE_FORMAT_DATE
					.parse(brithday);
			cal.setTime(birthDay);
			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1 to match the 1-based month used on the
			// wheel.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			uiChangeDate.setDate(year + "", month + "", day + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	private void initEvents() {
		header = findViewById(R.id.ui_navigation_header);
		header.setTitle("选择出生日期");
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		header.getButtonNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				save();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

	public int getAge(Date birthDay) throws Exception {
		Calendar cal = Calendar.getInstance();

		// A birth time later than now raises IllegalArgumentException, which the wheel callback
		// catches and prints.
		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException("出生时间大于当前时间!");
		}

		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		// Start from the year difference and subtract one if this year's birthday has not come
		// yet: birth month 5 day 10 with today month 5 day 9 lowers it by one, while today month 5
		// day 10 keeps it.
		int age = yearNow - yearBirth;

		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age;

	}

	/**
	 * 根据月份和日期判断星座
	 */
	public String getConstellation(int month, int day) {
		// after the December boundary the sign wraps around to the first entry
		return day < dayArr[month - 1] ? constellationArr[month - 1]
				: constellationArr[month % 12];
	}

	private String constellation;

	/*
	 * 保存出生日期等信息
	 */
	private void save() {
		// Only an empty brithday is rejected here; the missing-sign check happens in submit.
		if (Util.isNullOrEmpty(brithday)) {
			Toast.makeText(this, "请选择出生日期!", Toast.LENGTH_SHORT).show();
			return;
		}
		submit();
	}

	private void setResult() {
		Intent i = new Intent();
		i.putExtra("brithday", brithday);
		i.putExtra("age", age);
		i.putExtra("constellation", constellation);
		setResult(RESULT_OK, i);
	}

	private CProgressDialog dialog;
	private SubmitPersonalInfoTask submitPersonalInfoTask;
	private void submit() {

		// Converts the sign name to its server number; null means no sign has been computed yet.
		final Integer c = constellations
				.get(constellation);
		if (c == null) {
			Toast.makeText(this,"请选择日期",Toast.LENGTH_SHORT).show();
			return;
		}

		// onPre creates and shows the progress dialog, so both result callbacks dismiss it only
		// when it exists.
		submitPersonalInfoTask = new SubmitPersonalInfoTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				UserInfoImpl mUserInfoImpl = BaseApplication.getInstance()
						.getSeaUserDetailInfoImpl();
				// Writes the new values into the application-wide user info held by
				// BaseApplication, so later reads of that object see them.
				mUserInfoImpl.friendUserInfo.birthday = brithday;
				mUserInfoImpl.friendUserInfo.constellation = c;
				Toast.makeText(SeaAgeActivity.this, "提交成功", Toast.LENGTH_SHORT)
						.show();
				// setResult runs before finish so the caller receives the birthday, age and sign
				// extras.
				setResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(SeaAgeActivity.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onPre() {
				dialog = new CProgressDialog(SeaAgeActivity.this);
				dialog.setMsg("正在提交...");
				dialog.show();
			}

		});

		// The task's fields are filled in before request() so it sends the chosen date and sign
		// number.
		submitPersonalInfoTask.issetbirthday = brithday;
		submitPersonalInfoTask.constellation = c;
		submitPersonalInfoTask.request();

	}

}

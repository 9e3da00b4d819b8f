/*
 * Edits one auto-restart rule, held in a RestartModel, and hands it back to the caller. onCreate
 * reads the model, its list position and the operate type from the intent; when no model is
 * supplied, the rule is new and the delete button is hidden. Each row opens a sub-screen for one
 * field. onActivityResult writes the returned extras into the model and redraws every row from it.
 * The header's last button validates the model and returns it with its position. The next button
 * asks for confirmation and then returns only the position, with isDel set.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkTaskAutoRestartActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String OPERATE_TYPE = "operate_type";
	private String operateType = "new";

	private UIHeaderBarView mHeader;

	/**
	 * Serializable so it can travel as an intent extra in both directions. clone is Object's
	 * shallow field copy, so the String fields share references.
	 */
	public static class RestartModel implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		public int localId;

		public String sd1;
		public String ed1;

		public int rd;
		public int fd;

		public String startDate;
		public String endDate;

		public int replyDay;
		public int finishDay;

		/**
		 * Restart interval in days; 0 or less means there is no daily rule.
		 */
		public int day;

		public String weeks;
		public String weekNames;

		/**
		 * Comma-separated day ids as returned by WorkTaskAutoMonthActivity: positive for days of
		 * the month, negative for days before month end.
		 */
		public String months;
		public String monthNames;

		public String note;

		@Override
		public String toString() {
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			// Reassigns endDate with the value converted by the hour adapter before formatting, so
			// calling toString changes the model's endDate.
			endDate = hourAdapter.getDateTime(endDate);

			StringBuffer sb = new StringBuffer();
			sb.append("从").append(startDate).append("至").append(endDate).append(",");

			if (day > 0)
				sb.append("每").append(day).append("天重启,");

			if (!Util.isNullOrEmpty(weekNames)) {
				sb.append("每").append(weekNames).append("重启,");
			}

			if (!Util.isNullOrEmpty(monthNames)) {
				StringBuffer sbs = new StringBuffer();
				StringBuffer sbs2 = new StringBuffer();
				String[] mns = monthNames.split(",");
				if (mns != null && mns.length > 0) {
					for (int i = 0; i < mns.length; i++) {
						String mn = mns[i];
						// Names containing "-" are month-end picks. For example, "1日,15日,-3日"
						// appends "每月1日,15日,月底前3日重启," once the dashes are removed.
						if (mn != null && mn.indexOf("-") == -1)
							sbs.append(mn).append(",");
						else
							sbs2.append(mn).append(",");
					}
					String ret = null;
					if (sbs.length() > 0) {
						ret = sbs.substring(0, sbs.length() - 1);
						sb.append("每月").append(ret);
					}
					if (sbs2.length() > 0) {
						ret = sbs2.substring(0, sbs2.length() - 1);
						sb.append(",月底前").append(ret.replaceAll("-", ""));
					}
					if (sbs.length() > 0 || sbs2.length() > 0)
						sb.append("重启,");
				}
			}

			// finishDay is printed only alongside replyDay, so a positive replyDay is what turns
			// this sentence on.
			if (replyDay > 0)
				sb.append("要求").append(replyDay).append("日内回复").append(finishDay).append("日内完成。");

			return sb.toString();
		}

		@Override
		public RestartModel clone() throws CloneNotSupportedException {
			return (RestartModel) super.clone();
		}

		/**
		 * Copies every field except localId, so the target keeps its own localId.
		 */
		public void copy(RestartModel source) {
			sd1 = source.sd1;
			ed1 = source.ed1;
			rd = source.rd;
			fd = source.fd;

			startDate = source.startDate;
			endDate = source.endDate;
			replyDay = source.replyDay;
			finishDay = source.finishDay;

			day = source.day;

			weeks = source.weeks;
			weekNames = source.weekNames;

			months = source.months;
			monthNames = source.monthNames;

			note = source.note;
		}
	}

	private RelativeLayout time_beweent_rl;
	private TextView time_beweent_tv;

	private RelativeLayout time_require_rl;
	private TextView time_require_tv;

	private RelativeLayout day_rl;
	private TextView day_tv;

	private RelativeLayout week_rl;
	private TextView week_tv;

	private RelativeLayout month_rl;
	private TextView month_tv;

	private RelativeLayout note_rl;
	private TextView note_tv;

	/**
	 * Request codes tell onActivityResult which sub-screen answered; each one must be distinct.
	 */
	private final int intent_segments_requestCode = 100;
	private final int intent_timerequire_requestCode = 101;

	private final int intent_day_requestCode = 102;
	private final int intent_week_requestCode = 103;
	private final int intent_month_requestCode = 104;

	private final int intent_content_requestCode = 105;

	/**
	 * The edited rule's position in the caller, or -1 when the intent carries none. It is returned
	 * unchanged on both save and delete.
	 */
	private int position;
	private RestartModel restartModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart);

		Intent i = getIntent();
		// Replaces the "new" default, and becomes null when the intent has no such extra.
		operateType = i.getStringExtra(OPERATE_TYPE);
		restartModel = (RestartModel) i.getSerializableExtra("restartModel");
		position = i.getIntExtra("position", -1);
		// initView must run before a new model is created here, because it shows the delete button
		// only when the intent supplied a model.
		initView();
		if (restartModel != null) {
			initViewValues();
		} else {
			restartModel = new RestartModel();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// the delete button is only shown when editing an existing model
		if (restartModel != null) {
			mHeader.setButtonNextVisible(true);
		} else {
			mHeader.setButtonNextVisible(false);
		}
		time_beweent_rl = (RelativeLayout) findViewById(R.id.time_beweent_rl);
		time_beweent_tv = (TextView) findViewById(R.id.time_beweent_tv);

		time_require_rl = (RelativeLayout) findViewById(R.id.time_require_rl);
		time_require_tv = (TextView) findViewById(R.id.time_require_tv);

		day_rl = (RelativeLayout) findViewById(R.id.day_rl);
		day_tv = (TextView) findViewById(R.id.day_tv);

		week_rl = (RelativeLayout) findViewById(R.id.week_rl);
		week_tv = (TextView) findViewById(R.id.week_tv);

		month_rl = (RelativeLayout) findViewById(R.id.month_rl);
		month_tv = (TextView) findViewById(R.id.month_tv);

		note_rl = (RelativeLayout) findViewById(R.id.note_rl);
		note_tv = (TextView) findViewById(R.id.note_tv);

		time_beweent_rl.setOnClickListener(this);
		time_require_rl.setOnClickListener(this);
		day_rl.setOnClickListener(this);
		week_rl.setOnClickListener(this);
		month_rl.setOnClickListener(this);
		note_rl.setOnClickListener(this);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// Deletion happens only after the user submits the dialog; cancelling leaves the
				// screen as it is.
				DialogTitleWithContent.getInstance("提示", "确定要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						delete();
					}
				}, new DialogTitleWithContent.OnCancleClickListener() {

					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
			}

			@Override
			public void onButtonLastClick(View view) {
				confirm();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row opens its sub-screen with the model's current value, so that screen can
		// preselect it, and registers the matching request code.
		int id = v.getId();
		switch (id) {
		case R.id.day_rl: {
			Intent i = new Intent(this, WorkTaskAutoDayActivity.class);
			i.putExtra("day", restartModel.day);
			startActivityForResult(i, intent_day_requestCode);
		}
			break;

		case R.id.month_rl: {
			Intent i = new Intent(this, WorkTaskAutoMonthActivity.class);
			i.putExtra("months", restartModel.months);
			startActivityForResult(i, intent_month_requestCode);
		}
			break;

		case R.id.note_rl: {
			Intent i = new Intent(this, WorkTaskAutoContentActivity.class);
			i.putExtra("content", restartModel.note);
			startActivityForResult(i, intent_content_requestCode);
		}
			break;

		case R.id.time_beweent_rl: {
			Intent i = new Intent(this, WorkTaskAutoTimeSegmentsActivity.class);
			i.putExtra("startDate", restartModel.startDate);
			i.putExtra("endDate", restartModel.endDate);
			startActivityForResult(i, intent_segments_requestCode);
		}
			break;

		case R.id.time_require_rl: {
			Intent i = new Intent(this, WorkTaskAutoTimeRequireActivity.class);
			i.putExtra("replyDay", restartModel.replyDay);
			i.putExtra("finishDay", restartModel.finishDay);
			startActivityForResult(i, intent_timerequire_requestCode);
		}
			break;

		case R.id.week_rl: {
			Intent i = new Intent(this, WorkTaskAutoWeekActivity.class);
			i.putExtra("weeks", restartModel.weeks);
			startActivityForResult(i, intent_week_requestCode);
		}
			break;
		}
	}

	private void initViewValues() {
		// The time rows keep their previous text unless both of their parts are set. The day,
		// week, month and note rows are always overwritten from the model.
		if (!Util.isNullOrEmpty(restartModel.startDate) && !Util.isNullOrEmpty(restartModel.endDate)) {
			time_beweent_tv.setText(restartModel.startDate + "至" + restartModel.endDate);
		}
		if (restartModel.replyDay > 0 && restartModel.finishDay > 0) {
			time_require_tv.setText(restartModel.replyDay + "日内回复," + restartModel.finishDay + "日内完成");
		}

		if (restartModel.day > 0)
			day_tv.setText(restartModel.day + "天");
		else
			day_tv.setText("");

		week_tv.setText(restartModel.weekNames);
		month_tv.setText(restartModel.monthNames);
		note_tv.setText(restartModel.note);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves both the model and the views untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == intent_segments_requestCode) {
				String start = data.getStringExtra("startDate");
				String end = data.getStringExtra("endDate");
				restartModel.startDate = start;
				restartModel.endDate = end;
			} else if (requestCode == intent_timerequire_requestCode) {
				// These screens return numbers as strings; a null or non-numeric value makes
				// Integer.parseInt throw NumberFormatException.
				String r = data.getStringExtra("replyDay");
				String f = data.getStringExtra("finishDay");
				restartModel.replyDay = Integer.parseInt(r);
				restartModel.finishDay = Integer.parseInt(f);
			} else if (requestCode == intent_day_requestCode) {
				String sday = data.getStringExtra("day");
				restartModel.day = Integer.parseInt(sday);
			} else if (requestCode == intent_week_requestCode) {
				String weekIds = data.getStringExtra("weekIds");
				String weekNames = data.getStringExtra("weekNames");
				restartModel.weeks = weekIds;
				restartModel.weekNames = weekNames;
			} else if (requestCode == intent_month_requestCode) {
				String monthIds = data.getStringExtra("monthIds");
				String monthNames = data.getStringExtra("monthNames");
				restartModel.months = monthIds;
				restartModel.monthNames = monthNames;
			} else if (requestCode == intent_content_requestCode) {
				String content = data.getStringExtra("content");
				restartModel.note = content;
			}
			// Redraws all rows, since any branch above may have changed the model.
			initViewValues();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void delete() {
		Intent i = new Intent();
		// The position tells the caller which entry is meant; no model is sent.
		i.putExtra("position", position);
		i.putExtra("isDel", true);
		setResult(RESULT_OK, i);
		finish();
	}

	private void confirm() {

		// Checks use the displayed texts, which initViewValues derives from the model, so a row
		// counts as set only once its text is non-empty.
		String bewteenstr = time_beweent_tv.getText().toString();
		if (Util.isNullOrEmpty(bewteenstr)) {
			Toast.makeText(this, "重启时间段不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		String require = time_require_tv.getText().toString();
		if (Util.isNullOrEmpty(require)) {
			Toast.makeText(this, "时间要求不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		String daystr = day_tv.getText().toString();
		String weekstr = week_tv.getText().toString();
		String monthstr = month_tv.getText().toString();
		if (Util.isNullOrEmpty(daystr) && Util.isNullOrEmpty(weekstr) && Util.isNullOrEmpty(monthstr)) {
			Toast.makeText(this, "请设置重启规律!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 验证，循环周期不能大于重启时间段
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		try {
			Date d1 = sdf.parse(restartModel.startDate);
			Date d2 = sdf.parse(restartModel.endDate);
			// n is the day count Util.daysOfTwo gives for the two dates. Each rule's number of
			// restarts below must not exceed it.
			int n = Util.daysOfTwo(d1, d2);

			// 按天
			if (restartModel.day > n) {
				Toast.makeText(this, "按天重启,循环周期不能大于重启时间段!", Toast.LENGTH_SHORT).show();
				return;
			}
			// 按周
			if (!Util.isNullOrEmpty(restartModel.weeks)) {
				String[] weekIds = restartModel.weeks.split(",");
				// Each selected weekday counts as one, so three weekdays against n = 2 is
				// rejected.
				if (weekIds.length > n) {
					Toast.makeText(this, "按周重启,循环周期不能大于重启时间段!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 按月
			if (!Util.isNullOrEmpty(restartModel.months)) {
				// Only positive ids count toward m and month-end ids are ignored; for example,
				// months "1,15,-2" gives m = 2.
				String[] monthIds = restartModel.months.split(",");
				if (monthIds != null) {
					int m = 0;
					for (int i = 0; i < monthIds.length; i++) {
						String monthId = monthIds[i];
						if (!Util.isNullOrEmpty(monthId)) {
							if (Integer.parseInt(monthId) > 0)
								m++;
						}
					}

					if (m > n) {
						Toast.makeText(this, "按月重启,循环周期不能大于重启时间段!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Sends back the whole model together with the position this screen was opened with.
		Intent i = new Intent();
		i.putExtra("restartModel", restartModel);
		i.putExtra("position", position);
		setResult(RESULT_OK, i);
		finish();
	}
}

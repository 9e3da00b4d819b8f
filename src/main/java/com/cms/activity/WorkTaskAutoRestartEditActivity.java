/*
 * Edits one automatic-restart rule of a work task. The screen receives a RestartModel, or none for
 * a new rule, and shows its fields in rows. Each row opens a child screen whose result is written
 * back into the model before the rows are redrawn. The header's next button confirms and deletes
 * the rule; its last button validates the rows and submits. Each submission runs as an AsyncTask
 * on ThreadUtils' pool that sends an IQ SET packet over the XMPP connection and waits for the
 * reply with the same packet ID. On success the screen hands the model and an isDel, isEdit or
 * isAdd flag back to its caller.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.WorkTaskAutoRestartActivity.RestartModel;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkTaskAutorestartPacket;
import com.cms.xmpp.packet.model.AutorestartInfo;
import com.cms.xmpp.packet.model.AutorestartsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 自动重启编辑页
 *
 */
public class WorkTaskAutoRestartEditActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Intent extra key. The value "new" makes confirm run AddTask; any other value, including an
	 * absent extra, makes it run EditTask.
	 */
	public static final String OPERATE_TYPE = "operate_type";
	/**
	 * onCreate overwrites this default with the extra, which can be null; confirm treats null the
	 * same as "edit".
	 */
	private String operateType = "edit"; // 操作类型：编辑，新增
	/**
	 * Task the rule belongs to, copied into every request; it is -1 when the caller passed no
	 * "taskId" extra.
	 */
	private long taskId;
	/**
	 * Working copy that the child screens change. EditTask and AddTask send it, and the caller
	 * gets it back after a successful edit or add.
	 */
	private RestartModel restartModel;
	/**
	 * Snapshot of the rule as it was passed in, taken before any change. It is set only when a
	 * model arrived, and it is what DeleteTask sends and what EditTask sends as the old values.
	 */
	private RestartModel oldRestartModel;
	private int position;
	/**
	 * The running requests are kept in fields so that onPause can cancel them when the screen
	 * finishes.
	 */
	private DeleteTask deleteTask;
	private EditTask editTask;
	private AddTask addTask;
	/**
	 * Distinct request codes, one per child screen; onActivityResult uses them to pick which model
	 * fields to overwrite.
	 */
	private final int intent_segments_requestCode = 100;
	private final int intent_timerequire_requestCode = 101;
	private final int intent_day_requestCode = 102;
	private final int intent_week_requestCode = 103;
	private final int intent_month_requestCode = 104;
	private final int intent_content_requestCode = 105;

	private UIHeaderBarView mHeader;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart);
		Intent i = getIntent();
		operateType = i.getStringExtra(OPERATE_TYPE);
		restartModel = (RestartModel) i.getSerializableExtra("restartModel");
		position = i.getIntExtra("position", -1);
		taskId = i.getLongExtra("taskId", -1);
		// initView must run before the else branch below creates an empty model. It reads
		// restartModel being null as "new rule" and hides the delete button; after that assignment
		// the button would always show.
		initView();
		if (restartModel != null) {
			try {
				// The clone keeps the original values apart from later edits. If cloning fails,
				// oldRestartModel stays null.
				oldRestartModel = restartModel.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// Rows are filled only for an existing rule; a new rule starts with blank rows.
			initViewValues();
		} else {
			restartModel = new RestartModel();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		// The next button serves as the delete button, so it is offered only when an existing rule
		// was passed in.
		if (restartModel != null) {
			mHeader.setButtonNextVisible(true);
		} else {
			mHeader.setButtonNextVisible(false);
		}
		time_beweent_rl = (RelativeLayout) this
				.findViewById(R.id.time_beweent_rl);
		time_beweent_tv = (TextView) this.findViewById(R.id.time_beweent_tv);
		time_require_rl = (RelativeLayout) this
				.findViewById(R.id.time_require_rl);
		time_require_tv = (TextView) this.findViewById(R.id.time_require_tv);
		day_rl = (RelativeLayout) this.findViewById(R.id.day_rl);
		day_tv = (TextView) this.findViewById(R.id.day_tv);
		week_rl = (RelativeLayout) this.findViewById(R.id.week_rl);
		week_tv = (TextView) this.findViewById(R.id.week_tv);
		month_rl = (RelativeLayout) this.findViewById(R.id.month_rl);
		month_tv = (TextView) this.findViewById(R.id.month_tv);
		note_rl = (RelativeLayout) this.findViewById(R.id.note_rl);
		note_tv = (TextView) this.findViewById(R.id.note_tv);

		time_beweent_rl.setOnClickListener(this);
		time_require_rl.setOnClickListener(this);
		day_rl.setOnClickListener(this);
		week_rl.setOnClickListener(this);
		month_rl.setOnClickListener(this);
		note_rl.setOnClickListener(this);

		// Prev closes with a slide-out animation, next asks before deleting, and last validates
		// and submits through confirm.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				WorkTaskAutoRestartEditActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// The delete request starts only from the dialog's submit callback; cancelling
				// does nothing and leaves the rule unchanged.
				DialogTitleWithContent.getInstance("提示", "确定要删除吗？",
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								delete();
							}
						}, new DialogTitleWithContent.OnCancleClickListener() {
							@Override
							public void onCancleClick() {
							}
						}).show(getSupportFragmentManager(),
						"DialogFragmentChat");
			}

			@Override
			public void onButtonLastClick(View v) {
				confirm();
			}
		});
	}

	@Override
	protected void onPause() {
		// Pending delete, edit and add requests are cancelled only when the screen is finishing, not on
		// an ordinary pause such as opening a child screen.
		if (this.isFinishing()) {
			if (deleteTask != null) {
				deleteTask.cancel(true);
			}
			if (editTask != null) {
				editTask.cancel(true);
			}
			if (addTask != null) {
				addTask.cancel(true);
			}
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every row passes the model's current values to its child screen so the child starts from
		// them. The reply comes back through onActivityResult under the matching request code.
		switch (id) {
		case R.id.time_beweent_rl:
			Intent i_beween = new Intent(this,
					WorkTaskAutoTimeSegmentsActivity.class);
			i_beween.putExtra("startDate", restartModel.startDate);
			i_beween.putExtra("endDate", restartModel.endDate);
			startActivityForResult(i_beween, intent_segments_requestCode);
			break;
		case R.id.time_require_rl:
			Intent i_require = new Intent(this,
					WorkTaskAutoTimeRequireActivity.class);
			i_require.putExtra("replyDay", restartModel.replyDay);
			i_require.putExtra("finishDay", restartModel.finishDay);
			startActivityForResult(i_require, intent_timerequire_requestCode);
			break;
		case R.id.day_rl:
			Intent i_day = new Intent(this, WorkTaskAutoDayActivity.class);
			i_day.putExtra("day", restartModel.day);
			startActivityForResult(i_day, intent_day_requestCode);
			break;
		case R.id.week_rl:
			Intent i_week = new Intent(this, WorkTaskAutoWeekActivity.class);
			i_week.putExtra("weeks", restartModel.weeks);
			startActivityForResult(i_week, intent_week_requestCode);
			break;
		case R.id.month_rl:
			Intent i_month = new Intent(this, WorkTaskAutoMonthActivity.class);
			i_month.putExtra("months", restartModel.months);
			startActivityForResult(i_month, intent_month_requestCode);
			break;
		case R.id.note_rl:
			Intent i_content = new Intent(this,
					WorkTaskAutoContentActivity.class);
			i_content.putExtra("content", restartModel.note);
			startActivityForResult(i_content, intent_content_requestCode);
			break;
		}
	}

	/**
	 * Redraws the rows from restartModel. confirm validates the rows' text rather than the model,
	 * so this is what makes a field count as filled in.
	 */
	private void initViewValues() {
		// The period row is written only when both dates are present; otherwise it keeps its
		// earlier text.
		if (!Util.isNullOrEmpty(restartModel.startDate)
				&& !Util.isNullOrEmpty(restartModel.endDate)) {
			time_beweent_tv.setText(restartModel.startDate + "至"
					+ restartModel.endDate);
		}
		// Both limits must be positive: for example, 3 and 5 show as "3日内回复,5日内完成". If either is
		// 0, the row keeps its earlier text.
		if (restartModel.replyDay > 0 && restartModel.finishDay > 0) {
			time_require_tv.setText(restartModel.replyDay + "日内回复,"
					+ restartModel.finishDay + "日内完成");
		}
		// A day interval of 0 or less clears the row, so confirm no longer counts it as a restart
		// pattern.
		if (restartModel.day > 0) {
			day_tv.setText(restartModel.day + "天");
		} else {
			day_tv.setText(null);
		}
		// Week names, month names and the note are copied as they are, so a null value empties its
		// row.
		week_tv.setText(restartModel.weekNames);
		month_tv.setText(restartModel.monthNames);
		note_tv.setText(restartModel.note);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; cancelled child screens leave the model and the rows
		// as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == intent_segments_requestCode) {
				String start = data.getStringExtra("startDate");
				String end = data.getStringExtra("endDate");
				restartModel.startDate = start;
				restartModel.endDate = end;
			} else if (requestCode == intent_timerequire_requestCode) {
				String r = data.getStringExtra("replyDay");
				String f = data.getStringExtra("finishDay");
				// The child screens return numbers as strings. Integer.parseInt throws
				// NumberFormatException on a null or non-numeric value.
				restartModel.replyDay = Integer.parseInt(r);
				restartModel.finishDay = Integer.parseInt(f);
			} else if (requestCode == intent_day_requestCode) {
				String sday = data.getStringExtra("day");
				restartModel.day = Integer.parseInt(sday);
			} else if (requestCode == intent_week_requestCode) {
				// Week and month choices each come as two strings: the ids, which are sent to the
				// server, and the names, which are only shown.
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
			// Redraws every row after any accepted result, not only the row that changed.
			initViewValues();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void delete() {
		deleteTask = new DeleteTask();
		deleteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Checks run in order: restart period, then time requirement, then at least one of day, week
	 * or month. The first failed check shows a toast and nothing is sent.
	 */
	private void confirm() {
		String bewteenstr = time_beweent_tv.getText().toString();
		if (Util.isNullOrEmpty(bewteenstr)) {
			Toast.makeText(this, "重启时间段不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			String require = time_require_tv.getText().toString();
			if (Util.isNullOrEmpty(require)) {
				Toast.makeText(this, "时间要求不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				String daystr = day_tv.getText().toString();
				String weekstr = week_tv.getText().toString();
				String monthstr = month_tv.getText().toString();
				if (Util.isNullOrEmpty(daystr) && Util.isNullOrEmpty(weekstr)
						&& Util.isNullOrEmpty(monthstr)) {
					Toast.makeText(this, "请设置重启规律!", Toast.LENGTH_SHORT).show();
				} else {
					// Only the exact value "new" adds a rule; every other operate type edits one.
					if (operateType != null && operateType.equals("new")) {
						addTask = new AddTask();
						addTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					} else {
						editTask = new EditTask();
						editTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}

	/** 删除自动重启，服务返回之后，返回初始页，并提示删除成功，类型为2 */
	class DeleteTask extends AsyncTask<Void, Void, Boolean> {

		private CProgressDialog dialog;
		/**
		 * Created in doInBackground with a filter on the packet ID, and cancelled there once the
		 * reply is read or the wait ends.
		 */
		@SuppressWarnings("rawtypes")
		private PacketCollector mCollector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mCollector is still null at this point, because doInBackground creates it later.
			dialog = new CProgressDialog(WorkTaskAutoRestartEditActivity.this,
					mCollector);
			dialog.setMsg("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null)
				dialog.dismiss();
			if (result) {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "删除成功");
				// The 1200 ms delay leaves the success tip visible before the screen closes. The
				// caller receives the original model together with isDel.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent();
						i.putExtra("restartModel", oldRestartModel);
						i.putExtra("isDel", true);
						setResult(RESULT_OK, i);
						finish();
					}
				}, 1200);
			} else {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "删除失败");
			}
			super.onPostExecute(result);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams mXmppParams = new XmppManager.XmppParams();
			// The connection preparation runs before the check below. If the connection is not
			// both connected and authenticated, the method returns false and sends nothing.
			xmpp.xmppPreExecute(mXmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				WorkTaskAutorestartPacket autoRestartPacket = new WorkTaskAutorestartPacket();
				autoRestartPacket.setType(IQ.IqType.SET);
				// The collector is registered before sendPacket so that a fast reply carrying this
				// packet ID is not missed.
				mCollector = connection.createPacketCollector(new PacketIDFilter(
						autoRestartPacket.getPacketID()));

				AutorestartsInfo autorestartsInfo = new AutorestartsInfo();
				autorestartsInfo.taskid = taskId;
				// Type 2 marks the request as a deletion; EditTask uses 1.
				autorestartsInfo.typeid = 2;
				AutorestartInfo restart = new AutorestartInfo();
				// sd1, ed1, rd and fd describe the rule as stored. They are copied before the
				// dates are reformatted below, so they keep the original strings.
				restart.sd1 = oldRestartModel.startDate;
				restart.ed1 = oldRestartModel.endDate;
				restart.rd = oldRestartModel.replyDay;
				restart.fd = oldRestartModel.finishDay;

				SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				try {
					// Only dates longer than 10 characters are parsed and re-formatted with
					// TaskTimeUtil's format; shorter strings pass through unchanged. This changes
					// oldRestartModel itself, which is also the model returned to the caller.
					if (!Util.isNullOrEmpty(oldRestartModel.startDate)
							&& oldRestartModel.startDate.length() > 10) {
						Date sd = sdf.parse(oldRestartModel.startDate);
						oldRestartModel.startDate = sdf.format(sd);
					}
					if (!Util.isNullOrEmpty(oldRestartModel.endDate)
							&& oldRestartModel.endDate.length() > 10) {
						Date ed = sdf.parse(oldRestartModel.endDate);
						oldRestartModel.endDate = sdf.format(ed);
					}
				} catch (ParseException e1) {
					// A ParseException on the start date skips the end date as well. Any value not
					// yet reformatted is sent as it was.
					e1.printStackTrace();
				}

				restart.autodate1Val = oldRestartModel.startDate;
				restart.autodate2Val = oldRestartModel.endDate;
				restart.autoreplydays = oldRestartModel.replyDay;
				restart.autofinishidays = oldRestartModel.finishDay;
				restart.atuodayval = oldRestartModel.day;
				restart.weeks = oldRestartModel.weeks;
				restart.months = oldRestartModel.months;
				autorestartsInfo.autorestartInfos.add(restart);
				autoRestartPacket.addItem(autorestartsInfo);

				try {
					connection.sendPacket(autoRestartPacket);
					// Waits up to Smack's reply timeout; if no reply arrives, response is null and
					// the result is false.
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					// Any reply whose type is not ERROR counts as success; its content is not
					// checked.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled on every path, including exceptions, so it stops
					// gathering packets for this ID.
					if (mCollector != null) {
						mCollector.cancel();
					}
				}
			}
			return false;
		}

	}

	/** 修改条目,,服务器返回之后，返回初始页，并提示修改 成功,，，设为类型1 */
	class EditTask extends AsyncTask<Void, Void, Boolean> {

		private CProgressDialog dialog;
		@SuppressWarnings("rawtypes")
		private PacketCollector mCollector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(WorkTaskAutoRestartEditActivity.this,
					mCollector);
			dialog.setMsg("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null)
				dialog.dismiss();
			if (result) {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "修改成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent();
						// The edited working model goes back to the caller with isEdit after the
						// same 1200 ms delay.
						i.putExtra("restartModel", restartModel);
						i.putExtra("isEdit", true);
						setResult(RESULT_OK, i);
						finish();
					}
				}, 1200);
			} else {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams mXmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(mXmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				WorkTaskAutorestartPacket autoRestartPacket = new WorkTaskAutorestartPacket();
				autoRestartPacket.setType(IQ.IqType.SET);
				mCollector = connection.createPacketCollector(new PacketIDFilter(
						autoRestartPacket.getPacketID()));

				AutorestartsInfo autorestartsInfo = new AutorestartsInfo();
				autorestartsInfo.taskid = taskId;
				// Type 1 marks an edit: the old values locate the rule and the new values replace
				// it.
				autorestartsInfo.typeid = 1;
				AutorestartInfo restart = new AutorestartInfo();
				// If no model was passed in, or cloning failed, the old-value fields keep their
				// defaults.
				if (oldRestartModel != null) {
					restart.sd1 = oldRestartModel.startDate;
					restart.ed1 = oldRestartModel.endDate;
					restart.rd = oldRestartModel.replyDay;
					restart.fd = oldRestartModel.finishDay;
				}
				// The new values come from the working model as changed on this screen.
				restart.autodate1Val = restartModel.startDate;
				restart.autodate2Val = restartModel.endDate;
				restart.autoreplydays = restartModel.replyDay;
				restart.autofinishidays = restartModel.finishDay;
				restart.atuodayval = restartModel.day;
				restart.weeks = restartModel.weeks;
				restart.months = restartModel.months;
				// Edit and add send the note as txt; delete does not.
				restart.txt = restartModel.note;
				autorestartsInfo.autorestartInfos.add(restart);
				autoRestartPacket.addItem(autorestartsInfo);

				try {
					connection.sendPacket(autoRestartPacket);
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCollector != null) {
						mCollector.cancel();
					}
				}
			}
			return false;
		}
	}

	/** 添加自动重启，返回之前界面，并提示添加成功 */
	class AddTask extends AsyncTask<Void, Void, Boolean> {

		private CProgressDialog dialog;
		@SuppressWarnings("rawtypes")
		private PacketCollector mCollector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(WorkTaskAutoRestartEditActivity.this,
					mCollector);
			dialog.setMsg("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null)
				dialog.dismiss();
			if (result) {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "添加成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent();
						// The caller receives the new model with isAdd. The position extra is not
						// sent back.
						i.putExtra("restartModel", restartModel);
						i.putExtra("isAdd", true);
						setResult(RESULT_OK, i);
						finish();
					}
				}, 1200);
			} else {
				DialogUtils.showTips(WorkTaskAutoRestartEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "添加失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams mXmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(mXmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				WorkTaskAutorestartPacket autoRestartPacket = new WorkTaskAutorestartPacket();
				autoRestartPacket.setType(IQ.IqType.SET);
				mCollector = connection.createPacketCollector(new PacketIDFilter(
						autoRestartPacket.getPacketID()));
				AutorestartsInfo autorestartsInfo = new AutorestartsInfo();
				// Unlike delete and edit, no typeid is set here, and no old values are sent.
				autorestartsInfo.taskid = taskId;
				AutorestartInfo restart = new AutorestartInfo();
				restart.autodate1Val = restartModel.startDate;
				restart.autodate2Val = restartModel.endDate;
				restart.autoreplydays = restartModel.replyDay;
				restart.autofinishidays = restartModel.finishDay;
				restart.atuodayval = restartModel.day;
				restart.weeks = restartModel.weeks;
				restart.months = restartModel.months;
				restart.txt = restartModel.note;
				autorestartsInfo.autorestartInfos.add(restart);
				autoRestartPacket.addItem(autorestartsInfo);

				try {
					connection.sendPacket(autoRestartPacket);
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					// As in the other tasks, a reply with any type other than ERROR counts as a
					// successful add.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCollector != null) {
						mCollector.cancel();
					}
				}
			}
			return false;
		}
	}
}

/*
 * Edits the reply and finish times and the text of one task assignment, then sends them to the
 * server over XMPP. onCreate reads the task and text from the Intent, initView fills both time
 * fields and hosts a ContentFragment for text and attachments, and initEvent wires the pickers and
 * buttons. Each time field keeps its chosen Calendar in its view tag, and submitTask reads those
 * tags, checks them and starts WorkTaskEditDateTask. When the server accepts the request, the task
 * object gets the new dates, two refresh broadcasts go out and the screen closes after one second.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskDetailPeopleEditDateActivity extends
		BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private String title;
	/**
	 * Initial text from the Intent; it is replaced by the fragment's text when submitting.
	 */
	private String content;
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	/**
	 * Task assignment from the Intent; it supplies the initial dates and the ids sent, and it
	 * receives the new dates on success.
	 */
	private TaskUserInfoImpl taskUserInfo;
	private TaskStatus taskStatus;
	private Button cancelBtn;
	private Button okBtn;
	private TextView et_reply_Time;
	private TextView et_finish_Time;
	private ContentFragment contentFrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_show_edit_menu_operate);
		Intent i = getIntent();
		title = i.getStringExtra("title");
		content = i.getStringExtra("content");
		taskUserInfo = (TaskUserInfoImpl) i
				.getSerializableExtra("taskUserInfo");
		taskStatus = i.getParcelableExtra("taskStatus");
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	/**
	 * 初始化Views
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		et_reply_Time = (TextView) findViewById(R.id.et_reply_Time);
		et_finish_Time = (TextView) findViewById(R.id.et_finish_Time);
		// The raw stored strings are shown first and are overwritten below once parsed.
		et_reply_Time.setText(taskUserInfo.getReplyDate());
		et_finish_Time.setText(taskUserInfo.getFinishDate());
		SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		// The reply Calendar defaults to now when no reply date is stored, and it is tagged either
		// way unless parsing throws.
		Calendar cal = Calendar.getInstance();
		try {
			String rd = taskUserInfo.getReplyDate();
			if (!Util.isNullOrEmpty(rd)) {
				cal.setTime(format.parse(rd));
			}
			et_reply_Time.setTag(cal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Finish is tagged only when a finish date is stored, so an empty one leaves the tag null
		// and submitTask will ask for it.
		Calendar cal2 = Calendar.getInstance();
		try {
			String fd = taskUserInfo.getFinishDate();
			if (!Util.isNullOrEmpty(fd)) {
				cal2.setTime(format.parse(fd));
				et_finish_Time.setTag(cal2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		et_reply_Time.setText(hourAdapter.getDateTime(cal));
		et_finish_Time.setText(hourAdapter.getDateTime(cal2));

		// A stored finish earlier than the reply is dropped, so the user has to pick a new finish
		// time before submitting.
		if (cal.after(cal2)) {
			et_finish_Time.setText(null);
			et_finish_Time.setTag(null);
		}
		// The fragment gets the initial text as its "content" argument and handles text and
		// attachment editing from then on.
		Bundle args = new Bundle();
		args.putString("content", content);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(args);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	/**
	 * 初始化Events
	 */
	private void initEvent() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard of the focused view, if any, before closing with a
				// slide-out animation.
				View v2 = getCurrentFocus();
				if (v2 != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reuses the back button's click, so both close the same way, keyboard
				// handling included.
				mHeader.getButtonPrev().performClick();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitTask();
			}
		});

		et_reply_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The earliest allowed reply time is one hour from now with the minute cleared;
				// for example, at 14:37 the minimum becomes 15:00. No maximum is set.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.HOUR_OF_DAY, 1);
				c.clear(Calendar.MINUTE);

				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
						.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				showDatePicker(v, "回复时间", null, dtt.calTime, c);
			}
		});

		et_finish_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The finish picker may not go earlier than the chosen reply time; with no reply
				// tag it falls back to the same one-hour-ahead minimum.
				Calendar c = (Calendar) et_reply_Time.getTag();
				if (c == null) {
					c = Calendar.getInstance();
					c.add(Calendar.HOUR_OF_DAY, 1);
					c.clear(Calendar.MINUTE);
				}

				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
						.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				showDatePicker(v, "完成时间", null, dtt.calTime, c);
			}
		});
	}

	/**
	 * 显示时间选择器
	 * 
	 * @param v
	 * @param dialogTitle
	 * @param max
	 *            不晚于此时间
	 * @param def
	 *            默认时间
	 * @param min
	 *            不早于此时间
	 */
	private void showDatePicker(final View v, String dialogTitle, Calendar max,
			Calendar def, Calendar min) {
		DialogSelectMiniteZeroDateTime d = DialogSelectMiniteZeroDateTime
				.getInstance(dialogTitle, def, max, min,
						new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(Calendar cal,
									String dateTime) {
								// submitTask reads the Calendar stored in the tag, while the text
								// is only for display.
								v.setTag(cal);
								((TextView) v).setText(dateTime);
							}
						});
		d.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * 提交任务
	 */
	private void submitTask() {
		// 获取并判断内容
		if (contentFrg.hasAttUploading()) {
			// Submitting is blocked while an attachment is still uploading, because only
			// successfully uploaded attachment ids are sent.
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
		} else {
			content = contentFrg.getTextContent();
			String attIds = contentFrg.getAllSuccessAttachmentIds();
			Calendar scal = (Calendar) et_reply_Time.getTag();
			Calendar ecal = (Calendar) et_finish_Time.getTag();

			if (scal == null) {
				Toast.makeText(this, "请填写任务的回复时间", Toast.LENGTH_SHORT).show();
			} else if (ecal == null) {
				Toast.makeText(this, "请填写任务的完成时间", Toast.LENGTH_SHORT).show();
			} else if (ecal.before(scal)) {
				// Finish must not be before reply; equal times pass because before is strict.
				Toast.makeText(this, "完成时间应大于回复时间", Toast.LENGTH_SHORT).show();
			} else {
				// 提交任务
				new WorkTaskEditDateTask(this, scal, ecal, taskUserInfo, content, attIds)
						.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * 提交修改后的回复时间和完成时间
	 */
	public class WorkTaskEditDateTask extends
			BaseAsyncTask<Void, Void, Integer> {

		/**
		 * The same task object the activity holds; it is updated with the new dates on success and
		 * then broadcast.
		 */
		private final TaskUserInfoImpl mExecutor;
		/**
		 * Used for the dates sent and written back to the task; format2 stamps the request's max
		 * time with the current moment.
		 */
		private final SimpleDateFormat format = TaskTimeUtil
				.getYYYYMMDDHHMMFormat();
		private final SimpleDateFormat format2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private final Calendar mCompleteTime;
		private final Calendar mReplyTime;
		private String content;

		public WorkTaskEditDateTask(Context context, Calendar replyTime,
				Calendar completeTime, TaskUserInfoImpl executor,
				String content, String attids) {
			super(context);
			this.context = context;
			mCompleteTime = completeTime;
			mReplyTime = replyTime;
			mExecutor = executor;
			this.content = content;
			this.attids = attids;
		}

		private String attids;
		private Context context;

		@Override
		protected void onPostExecute(Integer result) {
			// The base class dismisses the progress dialog first, so the tips below show without
			// it.
			super.onPostExecute(result);
			// Codes from doInBackground: 0 means not connected, -1 an exception while sending, -2
			// no reply in time or a non-result reply, and 1 success.
			if (result == -2) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"服务器内部错误");
			} else if (result == -1) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"提交失败");
			} else if (result == 0) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"未连接到CMS服务器");
			} else if (result == 1) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提交成功");
				// Sends the updated task so other screens can refresh it; sendBroadCast then asks
				// for the reply list to reload.
				Intent i = new Intent("MOS_REFRESH_WORKTASK_TASKINFO");
				i.putExtra("taskUserInfo", mExecutor);
				context.sendBroadcast(i);
				sendBroadCast();
				// Closing waits one second so the success tip stays visible.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((Activity) context).finish();
					}
				}, 1000);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 0, so unless the connection is both connected and authenticated after
			// xmppPreExecute, the not-connected tip is shown.
			Integer result = 0;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				TaskPacket reqIq = new TaskPacket();
				reqIq.setType(IQ.IqType.SET);
				TasksInfo ti = new TasksInfo();
				ti.setIsdate(1);
				ti.setUserId(mExecutor.getUserId());
				ti.setMaxTime(format2.format(new Date()));
				ti.setIsdate(1);
				ti.setClient(3);
				TaskInfo info = new TaskInfo();
				// Times are formatted to strings here, and the same strings are copied onto the
				// task on success.
				info.setFinishDate(format.format(mCompleteTime.getTime()));
				info.setReplyDate(format.format(mReplyTime.getTime()));
				info.setTaskId(mExecutor.getTaskId());
				info.setContent(content);
				info.setAttachmentids(attids);
				ti.addTask(info);
				reqIq.addItem(ti);

				PacketCollector collector = null;
				XMPPConnection xmppConn = xmppManager.getConnection();
				try {
					// The collector is registered before sending so the reply with this packet id
					// is not missed; it is cancelled in finally whatever the outcome.
					collector = xmppConn
							.createPacketCollector(new PacketIDFilter(reqIq
									.getPacketID()));
					xmppConn.sendPacket(reqIq);
					// nextResult waits up to Smack's reply timeout and returns null on timeout,
					// which leaves the result at -2.
					IQ myIq = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					result = -2;
					if (myIq != null && myIq.getType() == IQ.IqType.RESULT) {
						mExecutor.setReplyDate(info.getReplyDate());
						mExecutor.setFinishDate(info.getFinishDate());
						result = 1;
					}
				} catch (Exception e) {
					result = -1;
				} finally {
					if (collector != null)
						collector.cancel();
				}
			}
			return result;
		}
	}

	private static void sendBroadCast() {
		// Broadcast through the application context, flagging that the task reply list needs
		// reloading.
		Intent i = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
		i.putExtra("isNeedReloadReply", true);
		BaseApplication.getContext().sendBroadcast(i);
	}
	/**
	 * Shows a modal progress dialog while a task runs; a subclass must call super.onPostExecute to
	 * dismiss it.
	 */
	private abstract class BaseAsyncTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {
		private ProgressDialog mProgress;
		private Context context;

		public BaseAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(context);
			mProgress.setCanceledOnTouchOutside(false);
			// The dialog cannot be cancelled by touch or by back, so the user waits for the server
			// answer.
			mProgress.setCancelable(false);
			mProgress.setMessage("正在提交...");
			mProgress.show();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgress.dismiss();
		}
	}

	/**
	 * Text changes need no handling here, since the text is read from the fragment only at submit.
	 */
	@Override
	public void onContentChange() {
	}
}

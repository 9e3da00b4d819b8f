/*
 * Lets the user switch a do-not-disturb window on or off and pick its start and end times, keeping
 * the server and local preferences in step. On creation a SetDisturbTask with all flags zero asks
 * the server for the current window. Its result fills the toggle, the time text and the info
 * field, and only after that is the toggle listener attached. Later toggle changes send an add or
 * a delete, and picking times sends an edit when info is known or an add otherwise. The saved
 * status and times are read back by the static isCanRemindUser check.
 */
package com.cms.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoTime;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PushsetDisturbPacket;
import com.cms.xmpp.packet.model.PushsetDisturbInfo;
import com.cms.xmpp.packet.model.PushsetDisturbsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 勿扰设置页面
 */
public class DisturbActivity extends BaseFragmentActivity {
	
	private UIHeaderBarView mHeader;
	private ToggleButton toggle_open;// 勿扰开关按钮
	private TextView textview_time; // 时间控件
	private SetDisturbTask setDisturbTask;
	private int iUserId;
	/**
	 * Current window as known from the server. Its id is used for edits and deletes, and while it
	 * is null a time change is sent as an add. SetDisturbTask also writes this field from its
	 * background thread.
	 */
	private PushsetDisturbInfo info;
	private SharedPreferencesUtils sharedPrefsUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserId = XmppManager.getInstance().getUserId();
		setContentView(R.layout.activity_disturb_setting);
		this.sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(this);
		initView();
		initEvents();
		// All-zero flags make the task a pure query: no pushset entry is added to the request, and
		// onPostExecute takes the initialization branch that sets up the toggle and the time text.
		setDisturbTask = new SetDisturbTask(0,0,0,0,null,null);
		setDisturbTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				new Boolean[] {});
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_setting_navigation_header);
		toggle_open = (ToggleButton) findViewById(R.id.toggle_lockpattern_open);
		textview_time = (TextView) findViewById(R.id.textview_time);
	}

	@Override
	protected void onDestroy() {
		if (setDisturbTask != null) {
			// Besides cancel, onCancelled is called directly so that the pending packet collector
			// is cancelled and the progress dialog is dismissed right away.
			setDisturbTask.cancel(true);
			setDisturbTask.onCancelled();
		}
		super.onDestroy();
	}
	private void initEvents() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisturbActivity.this.finish();
				DisturbActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// Set on the time text only while disturb is on (in onPostExecute and the toggle
		// listener), so tapping the time does nothing when it is off.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.textview_time:
					showSelectTimeDialog();
					break;

				default:
					break;
				}
			}
		};
	}
	
	private View.OnClickListener clickListener;
	
	/**
	 * 启动时间选择Dialog
	 */
	private void showSelectTimeDialog() {
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Calendar fromCalendar = Calendar.getInstance();
		Calendar toCalendar = Calendar.getInstance();
		// The text is expected as "HH:mm-HH:mm"; for "22:00-07:30" the pickers start at 22:00 and
		// 07:30. If a part fails to parse, the trace is printed and the calendars not yet set keep
		// the current time.
		String time = textview_time.getText().toString();
		if(time != null){
			String[] timeArray = time.split("-");
			try {
				fromCalendar.setTime(sdf.parse(timeArray[0]));
				toCalendar.setTime(sdf.parse(timeArray[1]));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		DialogSelectTwoTime.getInstance("选择勿扰时间", fromCalendar, toCalendar, new DialogSelectTwoTime.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(Calendar from, Calendar to) {
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, from.get(Calendar.HOUR_OF_DAY));
				now.set(Calendar.MINUTE, from.get(Calendar.MINUTE));
				Calendar toNow = (Calendar) now.clone();
				toNow.set(Calendar.HOUR_OF_DAY, to.get(Calendar.HOUR_OF_DAY));
				toNow.set(Calendar.MINUTE, to.get(Calendar.MINUTE));
				String stime = sdf.format(from.getTime());
				String etime = sdf.format(to.getTime());
				String text = stime + "-" + etime;
				textview_time.setText(text);
				// An existing window from the server is edited in place by its id; without one a
				// new window is added.
				int isAdd = 0;
				int isEdit = 0;
				int id = 0;
				if (info != null) {
					isEdit = 1;
					id = info.getId();
				} else {
					isAdd = 1;
				}
				setDisturbTask = new SetDisturbTask(isAdd, isEdit, 0, id,
						stime, etime);
				setDisturbTask
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
								new Boolean[] {});
				// The times are saved locally as soon as the request starts, without waiting for
				// the server's answer.
				sharedPrefsUtils.saveParam("MOS_DISTURB_TIME_1", stime);
				sharedPrefsUtils.saveParam("MOS_DISTURB_TIME_2", etime);
			}
		}).show(getSupportFragmentManager(), "DialogSelectTime");
	}

	/**
	 * Runs one request against the disturb settings over XMPP. The flags are checked in the order
	 * add, edit, delete, and all zero means a read of the current window.
	 */
	class SetDisturbTask extends
			AsyncTask<Boolean, Void, PushsetDisturbInfo> {
		private PacketCollector collector;

		private CProgressDialog dialog;

		private int isAdd;
		private int isEdit;
		private int isDel;
		private int id;

		private String stime;
		private String etime;

		public SetDisturbTask(int isAdd, int isEdit, int isDel, int id, String stime,
				String etime) {
			this.isAdd = isAdd;
			this.isEdit = isEdit;
			this.isDel = isDel;
			this.id = id;
			this.stime = stime;
			this.etime = etime;
		}
		
		@Override
		protected void onPreExecute() {

			// collector is still null here on a fresh task, because it is only created in
			// doInBackground.
			dialog = new CProgressDialog(DisturbActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {

			if (this.collector != null) {
				collector.cancel();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(PushsetDisturbInfo result) {

			super.onPostExecute(result);

			dialog.dismiss();

			// 增 改 删
			if (isAdd == 1 || isEdit == 1 || isDel == 1) {
				if (result != null) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "操作成功");
				} else {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "操作失败");
				}
			}
			// 初始化
			else {
				if (result != null) {
					// The toggle listener is not attached yet on this first run, so setting the
					// toggle here does not send another request.
					toggle_open.setChecked(true);
					textview_time.setOnClickListener(clickListener);
					sharedPrefsUtils.saveParam("MOS_DISTURB_STATUS", true);
					String text = result.getStime() + "-"
							+ result.getEtime();
					textview_time.setText(text);
					String stime = result.getStime();
					String etime = result.getEtime();
					sharedPrefsUtils.saveParam("MOS_DISTURB_TIME_1", stime);
					sharedPrefsUtils.saveParam("MOS_DISTURB_TIME_2", etime);
				} else {
					// With no window on the server, the last locally saved times are shown, or the
					// full-day default "00:00-23:59" if either is missing.
					String stime = sharedPrefsUtils.getString("MOS_DISTURB_TIME_1");
					String etime = sharedPrefsUtils.getString("MOS_DISTURB_TIME_2");
					if(Util.isNullOrEmpty(stime) || Util.isNullOrEmpty(etime)){
						textview_time.setText("00:00-23:59");
					}else{
						textview_time.setText(stime + "-"+ etime);
					}
					toggle_open.setChecked(false);
					textview_time.setOnClickListener(null);
					sharedPrefsUtils.saveParam("MOS_DISTURB_STATUS", false);
				}
			}
			// Attached after the state is restored so that the programmatic setChecked above is
			// not treated as a user change.
			toggle_open
					.setOnCheckedChangeListener(toggleOpenListener);
		}

		@Override
		protected PushsetDisturbInfo doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			// xmppPreExecute runs first. Unless the connection is both authenticated and
			// connected, the task returns null without sending anything.
			if (xm.isAuthenticated() && xm.isConnected()) {

				XMPPConnection conn = xm.getConnection();
				PushsetDisturbPacket packet = new PushsetDisturbPacket();

				PushsetDisturbsInfo disInfo = new PushsetDisturbsInfo();
				// 增
				if (isAdd == 1) {
					packet.setType(IQ.IqType.SET);
					disInfo.setIsadd(1);
					PushsetDisturbInfo info = new PushsetDisturbInfo();
					info.setStime(this.stime);
					info.setEtime(this.etime);
					disInfo.add(info);
				}
				// 改
				else if (isEdit == 1) {
					packet.setType(IQ.IqType.SET);
					disInfo.setIsedit(1);
					PushsetDisturbInfo info = new PushsetDisturbInfo();
					info.setId(this.id);
					info.setStime(this.stime);
					info.setEtime(this.etime);
					disInfo.add(info);
				}
				// 删
				else if (isDel == 1) {
					packet.setType(IQ.IqType.SET);
					disInfo.setIsdel(1);
					PushsetDisturbInfo info = new PushsetDisturbInfo();
					info.setId(this.id);
					disInfo.add(info);
				}
				packet.addItem(disInfo);
				// The collector filters on this packet's ID, so only the matching reply is read.
				// It is cancelled in the finally block whether sending succeeded or not.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's configured reply timeout; a timeout gives a null
					// response, and the task then returns null.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				}

				// The reply is cast to the packet type. When present, the first pushset of its
				// first item is the window.
				packet = (PushsetDisturbPacket) response;
				// 增 改 删
				if (isAdd == 1 || isEdit == 1 || isDel == 1) {
					// An add reads the new window back into the outer info field, so later time
					// changes become edits by id; if the reply holds no pushset, the current info
					// is returned unchanged. An edit returns the existing info. A delete replaces
					// info with an empty object, so the result is non-null and counts as success.
					if (isAdd == 1) {
						int count = packet.getItemCount();
						if (count > 0) {
							disInfo = packet
									.getItems().get(0);
							List<PushsetDisturbInfo> infos = disInfo
									.getPushsets();
							if (infos.size() > 0) {
								info = infos.get(0);
							}
						}
					} else if (isDel == 1) {
						info = new PushsetDisturbInfo();
					}
					return info;
				}
				// 初始化
				else {
					int count = packet.getItemCount();
					if (count > 0) {
						disInfo = packet
								.getItems().get(0);
						List<PushsetDisturbInfo> infos = disInfo
								.getPushsets();
						if (infos.size() > 0) {
							info = infos.get(0);
							return info;
						}
					}
				}
			}
			return null;
		}
	}

	private CompoundButton.OnCheckedChangeListener toggleOpenListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The status is stored at once, before the request finishes, and it is the value that
			// isCanRemindUser reads.
			DisturbActivity.this.sharedPrefsUtils.saveParam("MOS_DISTURB_STATUS", isChecked);
			String stime = null;
			String etime = null;
			int id = 0;
			int isAdd = 0;
			int isDel = 0;
			// Turning on sends an add with the saved times, or 00:00-23:59 if either is missing.
			// Turning off sends a delete with info's id, or 0 when no window is known.
			if (isChecked) {
				isAdd = 1;
				stime = sharedPrefsUtils.getString("MOS_DISTURB_TIME_1");
				etime = sharedPrefsUtils.getString("MOS_DISTURB_TIME_2");
				if(Util.isNullOrEmpty(stime) || Util.isNullOrEmpty(etime)){
					stime = "00:00";
					etime = "23:59";
					textview_time.setText("00:00-23:59");
				}else{
					textview_time.setText(stime + "-"+ etime);
				}
				textview_time.setOnClickListener(clickListener);
			} else {
				isDel = 1;
				textview_time.setOnClickListener(null);
				if (info != null) {
					id = info.getId();
				}
			}
			setDisturbTask = new SetDisturbTask(isAdd, isEdit(), isDel, id, stime, etime);
			setDisturbTask
					.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR,
							new Boolean[] {});
		}

		// Always 0, so toggle changes never send an edit.
		private int isEdit() {
			return 0;
		}
	};
	
	/**
	 * 判断当前是否可以提醒用户（不在勿扰时段内）
	 */
	public static boolean isCanRemindUser(Context context){
		// Reminders are allowed unless disturb is on, both times are stored and now falls inside
		// the window. A parse error also leaves them allowed.
		boolean ret = true;
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(context);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String d1 = sharedPrefsUtils.getString("MOS_DISTURB_TIME_1");
		String d2 = sharedPrefsUtils.getString("MOS_DISTURB_TIME_2");
		boolean isDisturbOpen = sharedPrefsUtils.getParam("MOS_DISTURB_STATUS", false);
		if(isDisturbOpen && !Util.isNullOrEmpty(d1) && !Util.isNullOrEmpty(d2)){
			try {
				Date date1 = sdf.parse(d1);
				Date date2 = sdf.parse(d2);
				Calendar now = Calendar.getInstance();
				String sNow = sdf.format(now.getTime());
				Date newDate = sdf.parse(sNow);
				// All three times are parsed from "HH:mm", so they share one base day and compare
				// by time of day only; the current time goes through format and parse for the same
				// reason. When start is after end the window wraps past midnight: for 22:00-07:00,
				// both 23:30 and 06:00 are inside but 12:00 is not. Both ends count as inside.
				boolean inRange = date1.getTime() <= date2.getTime()
						? (newDate.getTime() >= date1.getTime() && newDate.getTime() <= date2.getTime())
						: (newDate.getTime() >= date1.getTime() || newDate.getTime() <= date2.getTime());
				if(inRange){
					ret = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 判断是否可以勿扰别人
	 * @param context
	 * @return
	 */
	public static boolean isCanDisturbUser(Context context){
		// Always true; the context is not used.
		return true;
	}
}

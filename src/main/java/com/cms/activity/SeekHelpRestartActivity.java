/*
 * Lets the user restart a seek-help request by editing its text and attachments, picking a reply
 * time and a finish time, and sending the new state to the server over XMPP. onCreate reads the
 * request from the intent and hosts a ContentFragment for the text. Each time field opens a picker
 * that stores the chosen Calendar in that field's tag. On confirm, submitTask checks the tags and
 * the fragment, formats both times, and starts ModifySeekHelpStateTask, which sends an IQ SET and
 * waits for its reply. On success the held SeekHelpInfoImpl is updated, two refresh broadcasts go
 * out, and the activity closes.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpStatePacket;
import com.cms.xmpp.packet.model.SeekHelpstateInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpRestartActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener
{
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private Button cancelBtn;
	private Button okBtn;
	// 标题
	private String title;
	// 内容
	private String content;
	// 选择时间
	private TextView et_reply_Time;
	private TextView et_finish_Time;

	/**
	 * The request being restarted. Its ask-help id goes into the packet, and after a successful
	 * reply its state and dates are overwritten and it is broadcast to other screens.
	 */
	private SeekHelpInfoImpl helpInfoImpl;
	/**
	 * 附件
	 */
	private ContentFragment contentFrg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_restart_menu_operate);
		Intent it = getIntent();
		this.title = it.getStringExtra("title");
		this.content = it.getStringExtra("content");
		// Expected to be non-null, because both the background task and onPostExecute dereference
		// it without a check.
		this.helpInfoImpl = (SeekHelpInfoImpl) it
				.getSerializableExtra("helpInfoImpl");

		// Must be set before initView, which uses it to place the ContentFragment.
		fmanger = this.getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView()
	{
		this.mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		this.mHeader.setTitle("重启求助");
		this.cancelBtn = (Button) this
				.findViewById(R.id.cancelBtn);
		this.okBtn = (Button) this
				.findViewById(R.id.okBtn);
		this.et_reply_Time = (TextView) this.findViewById(R.id.et_reply_Time);
		this.et_finish_Time = (TextView) this.findViewById(R.id.et_finish_Time);
		// The fragment receives the incoming text as its "content" argument, and the edited text
		// is read back from it at submit time.
		Bundle args = new Bundle();
		args.putString("content", this.content);

		this.contentFrg = new ContentFragment();
		this.contentFrg.setArguments(args);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent()
	{
		this.mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Keyboard hiding is skipped when nothing has focus, since the window token is
				// taken from the focused view.
				View focusView = getCurrentFocus();
				if (focusView != null)
				{
					InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		this.cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel reuses the back button's handler, so it hides the keyboard and plays the
				// same exit animation.
				mHeader.getButtonPrev().performClick();
			}
		});
		this.okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitTask();
			}
		});

		this.et_reply_Time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 最小可选时间：当前时间后一小时的整点
				Calendar mt = Calendar.getInstance();
				// At 14:37 this yields 15:00 as the earliest choice. The preselected value is
				// Adapter00HourTo24Hour's default time, and no upper bound is passed because max
				// is null.
				mt.add(Calendar.HOUR_OF_DAY, 1);
				mt.clear(Calendar.MINUTE);
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				showDatePicker(v, "回复时间", null, dtt.calTime, mt);
			}
		});
		this.et_finish_Time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 最小可选时间：当前时间后一小时的整点
				Calendar mt = Calendar.getInstance();
				// Same bounds and default as the reply-time picker; only the dialog title differs.
				mt.add(Calendar.HOUR_OF_DAY, 1);
				mt.clear(Calendar.MINUTE);
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
						.getDefaultDateTime();
				showDatePicker(v, "完成时间", null, dtt.calTime, mt);
			}
		});
	}

	private void submitTask()
	{
		// The tag holds the Calendar set by showDatePicker's callback, so a null tag means no time
		// was picked. Both times are required.
		if ( this.et_reply_Time.getTag() == null)
		{
			Toast.makeText(this, "时间要求不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}else if ( this.et_finish_Time.getTag() == null)
		{
			Toast.makeText(this, "时间要求不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 若有附件正在上传,则不允许提交
		if (this.contentFrg.hasAttUploading())
		{
			DialogUtils.showTips(getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					"有附件正在上传");
			return;
		}
		this.content = this.contentFrg.getTextContent();
		// Only ids of attachments whose upload succeeded are collected, and submission has already
		// been refused while any upload was still running.
		String allaids = this.contentFrg.getAllSuccessAttachmentIds();

		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar fc = (Calendar) et_finish_Time.getTag();
		Calendar rc = (Calendar) et_reply_Time.getTag();
		// before() is strict, so equal reply and finish times pass. For example, reply 15:00 with
		// finish 14:00 is rejected.
		if (fc.getTime().before(rc.getTime()))
		{
			DialogUtils.showTips(getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					"完成时间不能小于回复时间！");
			return;
		}
		// Both times are sent as text in TaskTimeUtil's year-to-minute format, and the same
		// strings are later written into helpInfoImpl.
		String finishDate = sdf.format(fc.getTime());
		String replydate = sdf.format(rc.getTime());

		ModifySeekHelpStateTask task = new ModifySeekHelpStateTask(this.content, allaids, finishDate, replydate);
		// The task takes all its inputs through the constructor, so the params array is empty. It
		// runs on ThreadUtils.SERIAL_EXECUTOR.
		task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[0]);
	}

	/**
	 * 显示选择日期
	 * 
	 * @param v
	 *            时间控件
	 * @param dialogTitle
	 *            弹出框标题
	 * @param max
	 *            最大可选日期
	 * @param def
	 *            默认日期
	 * @param min
	 *            最小可选日期
	 */
	private void showDatePicker(final View v, String dialogTitle, Calendar max, Calendar def, final Calendar min)
	{
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(
				dialogTitle, def, max, min,new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal, String dateTime) {
						// The picked Calendar is stored in the tapped view's tag for submitTask to
						// read, and the dialog's formatted text is displayed.
						v.setTag(cal);
						((TextView) v).setText( dateTime);
					}
				});
		dialog.show(this.getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * Sends the restart as one IQ SET and returns "success" or null. A progress dialog is shown
	 * before the network call and dismissed after it.
	 */
	class ModifySeekHelpStateTask extends
			AsyncTask<String, Void, String>
	{
		private PacketCollector collector;
		private CProgressDialog dialog;

		private String content;
		private String attIds;
		private String finishDate;
		private String replydate;

		public ModifySeekHelpStateTask(String content,String attIds,String finishDate,String replydate)
		{
			this.content = content;
			this.finishDate = finishDate;
			this.replydate = replydate;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute()
		{
			this.dialog = new CProgressDialog(SeekHelpRestartActivity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result)
		{
			// result is non-null only when a non-error reply arrived, as decided in
			// doInBackground.
			this.dialog.dismiss();
			if (result != null)
			{
				DialogUtils.showTips(getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"提交成功");
				// The local object is updated to match what was sent, so the broadcast carries the
				// new state and dates without a reload.
				helpInfoImpl.setState(SeekHelpState.Restart.getValue());
				helpInfoImpl.setFinishdate(this.finishDate);
				helpInfoImpl.setReplydate(this.replydate);
				// After 1000 ms the reply list and the base-info screen are told to refresh, and
				// then this activity closes. The delay keeps the success tip on screen first.
				mHeader.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// 回复列表刷新
						Intent itfresh = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						itfresh.putExtra("isNeedReloadReply", true);
						sendBroadcast(itfresh);

						Intent in = new Intent("ACTION_REFRESH_Seek_BASEINFO");
						in.putExtra("helpInfoImpl", helpInfoImpl);
						sendBroadcast(in);
						
						finish();
					}
				},1000);
			} else
			{
				DialogUtils.showTips(getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(xmppParams);
			// Without an authenticated, connected session nothing is sent and null is returned,
			// which onPostExecute reports as a failure.
			if (xm.isAuthenticated())
			{
				if (xm.isConnected())
				{
					XMPPConnection conn = xm.getConnection();
					// 发送重启求助状态包(IQ)
					SeekHelpStatePacket seekStatePacket = new SeekHelpStatePacket();
					seekStatePacket.setType(IQ.IqType.SET);
					// The collector is created before sending and filtered on this packet's id.
					// The reply therefore cannot be missed, and unrelated packets are ignored.
					this.collector = conn.createPacketCollector(new PacketIDFilter(seekStatePacket.getPacketID()));
					SeekHelpstateInfo stateInfo = new SeekHelpstateInfo();
					stateInfo.setAskHelpId(helpInfoImpl.getAskHelpId());
					stateInfo.setContent(content);
					stateInfo.setAttids(attIds);
					stateInfo.setState(SeekHelpState.Restart.getValue());
					stateInfo.setFinishdate(finishDate);
					stateInfo.setReplydate(replydate);
					
					seekStatePacket.addItem(stateInfo);

					try
					{
						conn.sendPacket(seekStatePacket);
						// Waits up to Smack's configured reply timeout. A timeout yields null,
						// which leaves result null.
						IQ response = (IQ) this.collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
						if (response != null && response.getType() != IQ.IqType.ERROR)
						{
							result = "success";
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						// Cancelling unregisters the collector from the connection whether the
						// send succeeded, failed or threw.
						if (this.collector != null)
							this.collector.cancel();
					}
				}
			}
			return result;
		}
	}
	@Override
	public void onContentChange() {
		
	}
}

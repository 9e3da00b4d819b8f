/*
 * Collects conclusion report text and attachments for the procedure id passed in the intent, and
 * submits them as an AssemblyPacket IQ set. onCreate reads the id, embeds a ContentFragment and
 * wires the buttons; cancel reuses the back button's handler, which hides the keyboard and closes
 * the screen. submit requires non-empty text and no upload in progress, then runs SubmitTask,
 * which sends the packet, waits for the answer with the same packet ID, and returns "success" only
 * for a non-error answer.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;

import java.util.Calendar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AssemblyResultActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private FragmentManager fmanger;
	/**
	 * Procedure the conclusion belongs to; 0 when the intent has no "proceduretid" extra.
	 */
	private long proceduretid;
	private UIHeaderBarView mHeader;
	private String content;
	private Button cancelBtn;
	private Button okBtn;
	private ContentFragment contentFrg;
	private String conclusionattids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assembly_result);
		proceduretid = getIntent().getLongExtra("proceduretid", 0);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		mHeader.setTitle("结论报告");

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		Bundle b = new Bundle();
		// content is still null here, so the fragment starts with no preset text; submit fills the
		// field later.
		b.putString("content", content);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View focusView = AssemblyResultActivity.this.getCurrentFocus();
				// getCurrentFocus can be null when nothing has focus, so the keyboard is hidden
				// only when a view holds focus.
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(AssemblyResultActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(AssemblyResultActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

			}
		});
		this.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the back button's path, so cancel also hides the keyboard and uses the
				// same exit animation.
				mHeader.getButtonPrev().performClick();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}

	void submit() {

		content = contentFrg.getTextContent();
		conclusionattids = contentFrg.getAllSuccessAttachmentIds();

		// Text is required; attachments alone are not enough to submit.
		if (!Util.isNullOrEmpty(content)) {
			if (!contentFrg.hasAttUploading()) {
				// The serial executor runs repeated taps one after another rather than in
				// parallel.
				new SubmitTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
			}
		} else {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请输入内容");
		}
	}

	@Override
	public void onContentChange() {

	}

	/**
	 * Asks listeners to reload task replies; it uses the application context, so it needs no
	 * activity instance.
	 */
	private static void sendBroadCast() {
		Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
		intent.putExtra("isNeedReloadReply", true);
		BaseApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * On confirm the chosen Calendar is stored as the view's tag and the time text is shown in it,
	 * so v must be a TextView.
	 */
	private void showDatePicker(final View v, String dialogTitle, Calendar maxDateTime, Calendar selectedDateTime,
			Calendar minDateTime) {// 选择时间

		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(dialogTitle,
				selectedDateTime, maxDateTime, minDateTime, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar selectedDtae, String selectedTime) {

						v.setTag(selectedDtae);
						((TextView) v).setText(selectedTime);
					}

				});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");

	}

	class SubmitTask extends AsyncTask<String, Void, String> {

		private CProgressDialog dialog;
		private PacketCollector collector;

		public SubmitTask() {

		}

		@Override
		protected void onPreExecute() {

			dialog = new CProgressDialog(AssemblyResultActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A null result covers no login, no reply before the timeout, a send exception and an
			// error IQ. In each case an error tip is shown and the screen stays open.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "成功");
				finish();
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "提交失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			TaskTimeUtil.getYYYYMMDDHHMMFormat();
			String message = null;
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				AssemblyPacket packet = new AssemblyPacket();
				packet.setType(IQ.IqType.SET);
				// Registered before sending so the matching answer is caught; the finally block
				// releases it whether or not an answer came.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				AssemblyInfo info = new AssemblyInfo();
				info.setIsminutes(1);
				info.setProceduretid(proceduretid);
				info.setConclusionattids(conclusionattids);
				info.setConclusioncontents(content);
				packet.addItem(info);

				IQ result = null;
				try {
					conn.sendPacket(packet);
					result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}

				if (result != null) {
					if (result.getType() != IQ.IqType.ERROR) {
						Log.d("RequestPacket", result.toXML());
						message = "success";
					}
				}
			}
			// message stays null unless a non-error answer arrived, which onPostExecute reports as
			// failure.
			return message;
		}
	}

}

/*
 * Lets the user report another user: tapping one of six rows picks a report type, and a finish
 * button checks the typed text and sends it. The user ids, display name and address come from the
 * starting Intent's extras. ReportInfo is built on the UI thread and handed to ReportTask.
 * ReportTask sends it as an XMPP set IQ on a pool thread and waits for the matching reply. On
 * success the screen closes with a slide-out animation; otherwise a toast is shown and the form
 * stays open.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReportPacket;
import com.cms.xmpp.packet.model.ReportInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 用户举报
 */

public class ReportActivity extends Activity implements View.OnClickListener {

	/**
	 * Captured in onCreate before init runs, because both init and save read their extras from it.
	 */
	private Intent intent;

	private UIHeaderBarView head;
	private EditText ed_context;
	private TextView tv_infromer;
	/**
	 * -1 means no type chosen yet, and save refuses to send while it stays negative. Values 0 to 5
	 * match the six rows in order.
	 */
	private int type = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		intent = this.getIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		init();
	}

	private void init() {
		tv_infromer = (TextView) findViewById(R.id.tv_infromer_report);
		ed_context = (EditText) findViewById(R.id.ed_content_report);
		tv_infromer.setText(intent.getStringExtra("name"));
		findViewById(R.id.tv_finsh_report).setOnClickListener(this);
		findViewById(R.id.layout_type1_report).setOnClickListener(this);
		findViewById(R.id.layout_type2_report).setOnClickListener(this);
		findViewById(R.id.layout_type3_report).setOnClickListener(this);
		findViewById(R.id.layout_type4_report).setOnClickListener(this);
		findViewById(R.id.layout_type5_report).setOnClickListener(this);
		findViewById(R.id.layout_type6_report).setOnClickListener(this);

		// The back button closes the screen with the same slide-out animation used after a
		// successful send.
		UIHeaderBarView head = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		head.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				ReportActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
	}

	/**
	 * Hides all six markers before showing one, so at most one is ever visible. For example, 2
	 * shows img_select3_report. A value outside 0 to 5 is still stored but leaves every marker
	 * hidden.
	 */
	private void initSelect(int type) {
		this.type = type;
		findViewById(R.id.img_select1_report).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_select2_report).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_select3_report).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_select4_report).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_select5_report).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_select6_report).setVisibility(View.INVISIBLE);
		switch (type) {
		case 0:
			findViewById(R.id.img_select1_report).setVisibility(View.VISIBLE);
			break;
		case 1:
			findViewById(R.id.img_select2_report).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.img_select3_report).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.img_select4_report).setVisibility(View.VISIBLE);
			break;
		case 4:
			findViewById(R.id.img_select5_report).setVisibility(View.VISIBLE);
			break;
		case 5:
			findViewById(R.id.img_select6_report).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_type1_report:
			// Tapping the row that is already selected skips the redraw.
			if (type != 0)
				initSelect(0);
			break;
		case R.id.layout_type2_report:
			if (type != 1)
				initSelect(1);
			break;
		case R.id.layout_type3_report:
			if (type != 2)
				initSelect(2);
			break;
		case R.id.layout_type4_report:
			if (type != 3)
				initSelect(3);
			break;
		case R.id.layout_type5_report:
			if (type != 4)
				initSelect(4);
			break;
		case R.id.layout_type6_report:
			if (type != 5)
				initSelect(5);
			break;
		case R.id.tv_finsh_report:
			save();
			break;
		}
	}

	/**
	 * Content is checked before type, so with both missing only the content toast appears. Either
	 * failure returns before any packet is built.
	 */
	private void save() {
		String address = intent.getStringExtra("address");
		String userId = intent.getStringExtra("informant");
		String reporteduserid = intent.getStringExtra("informer");
		String contents = "";
		if (ed_context.getText() != null) {
			contents = ed_context.getText().toString().trim();
		}
		if (contents.isEmpty()) {
			Toast.makeText(this, "请输入举报内容", Toast.LENGTH_LONG).show();
			return;
		}
		if (type < 0) {
			Toast.makeText(this, "请选择举报类型", Toast.LENGTH_LONG).show();
			return;
		}
		ReportInfo info = new ReportInfo();
		info.setContents(contents);
		// The extras must hold decimal integers, since Integer.parseInt throws
		// NumberFormatException on null or non-numeric text.
		info.setReporteduserid(Integer.parseInt(reporteduserid));
		info.setUserid(Integer.parseInt(userId));
		info.setAddress(address);
		// The wire value is one-based, so selection index 0 is sent as 1 and index 5 as 6.
		info.setType(type + 1);

		ReportTask task = new ReportTask();
		// Runs on the shared pool from ThreadUtils rather than AsyncTask's default serial
		// executor.
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, info);
	}

	/**
	 * Splits work across threads: the dialog is opened and closed on the UI thread, while the
	 * network exchange runs in doInBackground.
	 */
	class ReportTask extends AsyncTask<ReportInfo, Void, Void> {
		private PacketCollector mCollector;
		private CProgressDialog dialog;
		/**
		 * Set only by the background thread and read in onPostExecute. It stays false when not
		 * connected, on timeout, on an error reply, or on an exception.
		 */
		private boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(ReportActivity.this, mCollector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (isSuccess) {
				Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				ReportActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			} else {
				Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(ReportInfo... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the connection before it is checked. If it is still not authenticated and
			// connected, the task sends nothing and reports failure.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			ReportInfo info = params[0];
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ReportPacket readPacket = new ReportPacket();
				readPacket.setType(IQ.IqType.SET);
				readPacket.addItem(info);
				// Matches only packets carrying this IQ's id. It is created before sendPacket so
				// the reply cannot arrive before the collector exists.
				mCollector = conn.createPacketCollector(new PacketIDFilter(
						readPacket.getPacketID()));
				try {
					conn.sendPacket(readPacket);
					// Blocks for up to Smack's configured reply timeout and yields null if nothing
					// arrives.
					IQ response = (IQ) mCollector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						dialog.dismiss();
						isSuccess = true;
					} else {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling on every path stops the collector from gathering further packets.
					if (mCollector != null)
						mCollector.cancel();
				}
			}
			// The outcome travels in isSuccess, not in this return value.
			return null;
		}
	}
}

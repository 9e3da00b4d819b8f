/*
 * Form for posting a new subject to the section passed in the "sectionImpl" intent extra. The
 * title field is capped at 30 characters with a live counter, and the body and attachments come
 * from an embedded ContentFragment. Submit checks that no upload is running, that the title is set
 * and that there is text or at least one attachment. It then runs ForumAddSubjectTask, which sends
 * an XMPP IQ SET and waits for the reply with the same packet ID. On success the task broadcasts
 * refresh intents and finishes the screen after one second.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedAddSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;
	private EditText forum_title_et;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private Button btn_submit;
	private CorpNeedSectionImpl sectionImpl;
	private TextView title_input_tv;
	private MainType mainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_add_subject);
		fm = getSupportFragmentManager();
		// The section must be present in the intent: the background task reads its forum ID and
		// would fail without it.
		sectionImpl = (CorpNeedSectionImpl) getIntent().getSerializableExtra("sectionImpl");
		mainType = MainType.getObj();
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("发布需要信息");
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 14);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Only the button's background changes with the app type; the submit flow is the same in
		// every mode.
		if(mainType.isCommunity()){
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		// Takes the length of the whole field rather than the callback's count argument. Text
		// longer than 30 characters is cut to 30 and the cursor is moved to the end. For example,
		// pasting to 32 characters leaves the first 30, and the setText call runs this watcher
		// again with 30.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				// The red span starts after the three-character prefix and stops before the
				// two-character suffix, so it colors only the digits; for "已输入12个字" (length 8) it
				// covers indexes 3 to 6.
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				title_input_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		forum_title_et.addTextChangedListener(textWatcher);
		// Sets the counter to zero before any typing, since the watcher only fires on changes.
		SpannableString spanText = new SpannableString("已输入0个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The upload check comes before field validation, so attachment IDs are read only
				// once every upload has finished.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				} else {
					String title = forum_title_et.getText().toString();
					String content = contentFrg.getTextContent();
					String attids = contentFrg.getAllSuccessAttachmentIds();
					if (Util.isNullOrEmpty(title)) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
					} else if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
					} else {
						new ForumAddSubjectTask(title, content, attids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});
	}

	/**
	 * Posts one subject off the UI thread and reports "success" or "fail" as a string to
	 * onPostExecute.
	 */
	class ForumAddSubjectTask extends AsyncTask<String, Void, String> {

		/**
		 * Volatile because doInBackground assigns it on a worker thread while the dialog's cancel
		 * listener reads it on the UI thread. The listener copies it to a local so one check
		 * covers the cancel call.
		 */
		private volatile PacketCollector collector;
		private CProgressDialog dialog;
		private String title;
		private String content;
		private String attids;

		@Override
		protected void onPreExecute() {
			// The collector is still null when the dialog is built; cancelling later goes through
			// the listener, which reads the field's current value.
			dialog = new CProgressDialog(CorpNeedAddSubjectActivity.this, collector);
			dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancel(true);
					PacketCollector c = collector;
					if (c != null) {
						c.cancel();
					}
				}
			});
			super.onPreExecute();
		}

		public ForumAddSubjectTask(String title, String content, String attids) {
			super();
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail", never null, so the equals call
			// always has a value to compare.
			if (result.equals("success")) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The tip stays visible for one second; then the subject-refresh broadcast is sent
				// and the screen closes. The list-refresh broadcast below goes out at once.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
				sendBroadcast(new Intent(ForumFragment.ACTION_REFRESHLIST));
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Connection setup runs first. If the manager is not then both authenticated and
			// connected, nothing is sent and the task returns "fail".
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(0);
				subjectInfo.setForumId(sectionImpl.getForumId());
				subjectInfo.setTitle(title);
				subjectInfo.setContent(content);
				subjectInfo.setAttachmentids(attids);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				// The collector filters on this packet's ID and is created before sending, so a
				// fast reply is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// nextResult waits up to Smack's reply timeout and returns null if no reply
					// arrives, which leads to "fail" below, as does any exception thrown during
					// send.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// Success requires a reply whose type is not ERROR; only then are the attachments
				// linked to the forum and the uploaded files copied.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attids, sectionImpl.getForumId());
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				} else {
					return "fail";
				}
			}
			return "fail";
		}

	}

	@Override
	public void onContentChange() {
	}
}

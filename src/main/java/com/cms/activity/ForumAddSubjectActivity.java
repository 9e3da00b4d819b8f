/*
 * Lets the user post a new subject, with a title plus body text and attachments from an embedded
 * ContentFragment, to the forum section passed in the launching intent. onCreate reads the section
 * and then builds the views and listeners. The submit button checks the input and starts
 * ForumAddSubjectTask, which sends an XMPP IQ SET packet and waits for the reply that carries the
 * same packet ID. On success the task loads the remote attachment info, copies the uploaded
 * attachments, broadcasts list-refresh intents and closes the screen after a short delay.
 */
package com.cms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.cms.db.model.ForumSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 发布需求、发布妙想界面
 * 
 * @ClassName: ForumAddSubjectActivity
 * 
 */
public class ForumAddSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;

	private EditText forum_title_et;

	private ContentFragment contentFrg;

	private FragmentManager fm;

	private ForumSectionImpl sectionImpl;

	private Button btn_submit;

	private MainType mainType;

	private TextView title_input_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_add_subject);
		fm = this.getSupportFragmentManager();
		// Callers must put the section under "sectionImpl"; initView and the background task both
		// use it without a null check.
		sectionImpl = (ForumSectionImpl) getIntent().getSerializableExtra("sectionImpl");
		mainType = MainType.getObj();
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 14);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// For any other module type the header and button keep the text the layout gives them.
		if (sectionImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.FancyIdeas) {
			mHeader.setTitle("发布妙想");
			btn_submit.setText("发布妙想");
		} else if (sectionImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.Need) {
			mHeader.setTitle("发布需求");
			btn_submit.setText("发布需求");
		}
		if (mainType.isCommunity()) {
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);

		TextWatcher  textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The callback's count parameter is replaced with the length of the whole title,
				// so the label shows the total and not the size of this edit; for an empty title
				// count keeps the callback's value.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// Pasting 35 characters trims the title to 30. The setText call fires this watcher
				// again with length 30, which passes the check, and the cursor moves to the end.
				if(count > 30 ) //只能输30个字符
				{
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				// Index 3 skips the three-character prefix "已输入" and length minus 2 stops before
				// "个字", so only the number is red; for "已输入12个字" (length 8) the span covers
				// indices 3 to 6, the "12".
				spanText.setSpan(new ForegroundColorSpan(0xffff0000), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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

		// The watcher runs only on edits, so the label is set to zero by hand before any typing.
		SpannableString spanText = new SpannableString("已输入0个字");
		spanText.setSpan(new ForegroundColorSpan(0xffff0000), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				ForumAddSubjectActivity.this.finish();
				ForumAddSubjectActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
				// Only attachments that finished uploading are sent, so the post is held back
				// while any upload is still running.
				if (contentFrg.hasAttUploading() == true) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				String title = forum_title_et.getText().toString();
				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();
				// A title is required, but the body may be empty when at least one attachment ID
				// was uploaded.
				if (Util.isNullOrEmpty(title)) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
				} else if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
				} else {
					new ForumAddSubjectTask(title, content, attids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	class ForumAddSubjectTask extends AsyncTask<String, Void, String> {

		private String title;
		private String content;
		private String attids; // 上传成功的附件id
		/**
		 * Volatile because doInBackground writes it on a worker thread and the dialog's cancel
		 * listener reads it on the UI thread.
		 */
		private volatile PacketCollector collector;
		private CProgressDialog dialog;

		public ForumAddSubjectTask(String title, String content, String attids) {
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			// The collector is still null here; the cancel listener reads the field when the
			// dialog is cancelled, so it picks up the collector once one has been created.
			dialog = new CProgressDialog(ForumAddSubjectActivity.this, collector);
			dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// Cancelling the task also stops the collector if the request is already
					// waiting for its reply.
					cancel(true);
					PacketCollector c = collector;
					if (c != null) {
						c.cancel();
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail"; a cancelled AsyncTask goes to
			// onCancelled and does not reach this method.
			if (result.equals("success")) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The subject-list refresh and finish wait 1000 ms so the success tip stays on
				// screen, while the forum-list refresh broadcast below is sent at once.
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
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// If the connection is not both authenticated and connected after preparation, nothing
			// is sent and the task returns "fail".
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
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
				// The collector is registered before the packet is sent, so a quick reply cannot
				// arrive before anything is listening for its ID.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits at most Smack's packet reply timeout and gets null if no reply arrives
					// in time.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// A null response covers a timeout, an exception while sending and a cancelled
				// wait, and all of them are reported as failure.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return "fail";
				} else {
					// 加载远程附件信息到本地，并复制本地已上传成功的附件
					LoadAttachments.loadRemoteAtts(collector, conn, attids, sectionImpl.getForumId());
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Required by ContentFragment.OnContentChangeListener; changes to the content need no handling
	 * on this screen.
	 */
	@Override
	public void onContentChange() {

	}
}

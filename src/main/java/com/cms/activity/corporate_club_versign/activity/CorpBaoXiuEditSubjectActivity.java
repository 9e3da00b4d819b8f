/*
 * Lets the user edit an existing subject record passed in the intent under "subjectInfoImpl". The
 * title goes in a field capped at 30 characters with a live count, and the body text and
 * attachments go in a hosted ContentFragment. On open, LoadSubjectAttsTask fills the fragment's
 * attachments, first from local storage and then from the server if none are found locally. On
 * submit, ForumModifySubjectTask sends the edited subject over XMPP and, on success, broadcasts a
 * subject-list refresh and closes. Both tasks read subjectInfoImpl for the forum id, and the
 * fragment holds the current text and attachment ids.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.graphics.Color;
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

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpBaoXiuEditSubjectActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;

	private ContentFragment contentFrg;

	private FragmentManager fm;

	private Button btn_submit;

	private EditText forum_title_et;
	private TextView title_input_tv;

	/**
	 * Record being edited. It supplies the starting title, content and attachment ids, plus the
	 * thread and forum ids sent with the update. initView uses it at once, so the intent must
	 * carry it.
	 */
	private CorpBaoXiuSubjectInfoImpl subjectInfoImpl;

	private MainType mainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_edit_subject);
		fm = this.getSupportFragmentManager();
		subjectInfoImpl = (CorpBaoXiuSubjectInfoImpl) getIntent()
				.getSerializableExtra("subjectInfoImpl");
		// Only used to choose the submit button's background.
		mainType = MainType.getObj();

		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("编辑");

		Bundle attBundle = new Bundle();
		// The fragment receives the stored content and an intent_from value of 14 as its
		// arguments. The fragment is added before the title field is wired up.
		attBundle.putInt("intent_from", 14);
		attBundle.putString("content", subjectInfoImpl.getContent());
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);

		trans.commit();

		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		if (mainType.isCommunity()) {
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}

		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		// Keeps the title at 30 characters or fewer and refreshes the count label on every change.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					// Uses the full text length instead of the watcher's count argument, so the
					// label shows the total number of characters rather than the size of the last
					// edit.
					count = disContent.length();
				}
				// An over-long title is cut back to 30 characters and the cursor is moved to the
				// end. The setText call runs this watcher again, and that second pass sees exactly
				// 30 characters, so it does not cut again.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}

				// The red span runs from index 3 to length minus 2, which covers only the number.
				// For a count of 12 the text is 7 characters long, and indices 3 to 5 cover "12".
				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				// 插色别忘啦
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置前景色为红色
				title_input_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// The watcher is attached before the stored title is set, so a stored title longer than 30
		// characters is trimmed as soon as the screen opens.
		forum_title_et.addTextChangedListener(textWatcher);
		forum_title_et.setText(subjectInfoImpl.getTitle());
		// Rebuilds the label from the field's actual length after any trimming, using the same
		// red-number layout as the watcher.
		SpannableString spanText = new SpannableString("已输入"
				+ forum_title_et.getText().length() + "个字");
		// 插色别忘啦
		spanText.setSpan(new ForegroundColorSpan(Color.RED),
				3, spanText.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置前景色为红色
		title_input_tv.setText(spanText);

		// 加载附件，并显示到附件区域
		new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids())
				.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Back closes the screen with a slide-out-to-the-right animation and does not
				// save.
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
				String title = forum_title_et.getText().toString();

				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();

				// Checks run in order and stop at the first failure. An empty title is always
				// rejected.
				if (Util.isNullOrEmpty(title)) {
					DialogUtils.showTips(CorpBaoXiuEditSubjectActivity.this.getWindow()
							.getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
					return;
				}
				// The body may be empty if at least one attachment finished uploading, and vice
				// versa. Only the case where both are empty is rejected.
				if (Util.isNullOrEmpty(content)&&Util.isNullOrEmpty(attids)) {
					DialogUtils.showTips(CorpBaoXiuEditSubjectActivity.this.getWindow()
							.getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
					return;
				}
				new ForumModifySubjectTask(title, content, attids)
						.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
	}

	@Override
	public void onContentChange() {
	}

	/**
	 * Sends the edited subject as an XMPP SET and returns "success" or "fail" to the UI thread.
	 */
	class ForumModifySubjectTask extends AsyncTask<String, Void, String> {
		private String title, content, attids;
		private PacketCollector collector;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpBaoXiuEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ForumModifySubjectTask(String title, String content, String attids) {
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only the literals "success" or "fail", so result is never
			// null here.
			if (result.equals("success")) {
				DialogUtils.showTips(CorpBaoXiuEditSubjectActivity.this.getWindow()
						.getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The 1000 ms delay keeps the success tip visible before the refresh broadcast and
				// finish() close the screen.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(CorpBaoXiuEditSubjectActivity.this.getWindow()
						.getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated, connected session, nothing is sent and the task fails
			// straight away.
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return "fail";
			}

			XMPPConnection conn = xm.getConnection();
			// 发送修改帖子包
			CorpBaoXiuSubjectPacket subjectPacket = new CorpBaoXiuSubjectPacket();
			subjectPacket.setType(IQ.IqType.SET);
			ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
			ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
			// The thread and forum ids come from the original record, so the server updates the
			// existing subject. Only the title, content and attachment ids come from the form.
			subjectInfo.setTheradId(subjectInfoImpl.getTheradId());
			subjectInfo.setForumId(subjectInfoImpl.getForumId());
			subjectInfo.setTitle(title);
			subjectInfo.setContent(content);
			subjectInfo.setAttachmentids(attids);
			subjectsInfo.addSubjectInfo(subjectInfo);

			subjectPacket.addItem(subjectsInfo);

			// The collector is created before sending and filters on this packet's id, so the
			// reply cannot arrive before anything is listening for it.
			collector = conn.createPacketCollector(new PacketIDFilter(
					subjectPacket.getPacketID()));

			IQ response = null;
			try {
				conn.sendPacket(subjectPacket);

				// nextResult returns null if no reply arrives within Smack's reply timeout, and
				// that counts as a failure below.
				response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally removes the collector from the connection on every path,
				// including a failed send.
				if (collector != null) {
					collector.cancel();
				}
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// 保存上传成功的附件
				contentFrg.copyUploadSuccessAttachments();
				return "success";
			}
			return "fail";
		}
	}

	// 加载帖子附件列表
	class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>> {
		/**
		 * Attachment ids taken from the stored subject when the screen opens.
		 */
		private String attIds;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public LoadSubjectAttsTask(String attIds) {
			this.attIds = attIds;

		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpBaoXiuEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Attachment> result) {
			dialog.dismiss();
			// A null or empty result leaves the fragment's attachments untouched. The progress
			// dialog is dismissed in every case.
			if (result != null && result.size() > 0 && contentFrg != null) {
				contentFrg.setAttachments(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Attachment> doInBackground(String... params) {
			// 从本地加载
			List<Attachment> atts = LoadAttachments.loadLocalAtts(attIds);
			// The server is asked only when nothing is found locally. After the remote load, the
			// local store is read again, so results always come from local storage.
			if (atts == null || atts.size() <= 0) {
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isAuthenticated() && xm.isConnected()) {
					XMPPConnection conn = xm.getConnection();
					// 从服务器加载
					LoadAttachments.loadRemoteAtts(collector, conn, attIds,
							subjectInfoImpl.getForumId());

					// 再从本地加载
					atts = LoadAttachments.loadLocalAtts(attIds);
				}
			}

			// May be null or empty if nothing is stored locally and the server could not be
			// reached.
			return atts;
		}

	}
}

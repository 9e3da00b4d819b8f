/*
 * Lets the user edit an existing forum subject (its title, body text and attachments), which
 * arrives through the launching intent, and sends the changes to the server over XMPP. onCreate
 * reads the subject. initView then hosts a ContentFragment seeded with the current body, fills and
 * watches the title field, and starts LoadSubjectAttsTask to feed the subject's attachments into
 * that fragment. The submit button validates the input and runs ForumModifySubjectTask, which
 * sends a SET packet. On a non-error reply it broadcasts a subject-list refresh and closes the
 * screen. Both tasks read the shared subjectInfoImpl and contentFrg fields.
 */
package com.cms.activity;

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
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumEditSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private EditText forum_title_et;

	private Button btn_submit;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private MainType mainType;
	private ForumSubjectInfoImpl subjectInfoImpl;
	private TextView title_input_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_edit_subject);
		fm = getSupportFragmentManager();

		// The extra must be present, because initView dereferences subjectInfoImpl without a null
		// check.
		subjectInfoImpl = (ForumSubjectInfoImpl) getIntent()
				.getSerializableExtra("subjectInfoImpl");

		// mainType must be set before initView, which uses it to choose the submit button
		// background.
		mainType = MainType.getObj();
		// initView must run first, because initEvents attaches listeners to mHeader and
		// btn_submit, which initView looks up.
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		// 加载内容
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 14);
		attBundle.putString("content", subjectInfoImpl.getContent());

		// The fragment owns body editing and attachment handling; the submit handler and both
		// tasks call into it later through contentFrg.
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();

		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// Only the FancyIdeas and Need module types change the header and button text; any other
		// type keeps the layout's defaults.
		if (subjectInfoImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.FancyIdeas) {
			mHeader.setTitle("发布妙想");
			btn_submit.setText("发布妙想");
		} else if (subjectInfoImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.Need) {
			mHeader.setTitle("发布需求");
			btn_submit.setText("发布需求");
		}

		if (mainType.isCommunity()) {
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}

		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The label count is recomputed from the whole field rather than the changed
				// range, so it shows the total length; for an empty field, count keeps the
				// callback's value.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}

				// 标题最多30个字
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				// The span runs from index 3 to length minus 2, so it colors only the digits
				// between the fixed three-character prefix and two-character suffix; for count 12
				// the text is 7 characters long and the span covers indexes 3 to 5, the "12".
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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

		// The watcher is attached before the title is filled in, so the initial title also passes
		// through the 30-character cap.
		forum_title_et.addTextChangedListener(textWatcher);

		forum_title_et.setText(subjectInfoImpl.getTitle());

		// The label is built from the field length using the same format and span as in the
		// watcher.
		SpannableString spanText = new SpannableString("已输入"+forum_title_et.length()+"个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);

		// Attachments load off the UI thread; the list reaches contentFrg only in the task's
		// onPostExecute.
		new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids()).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = forum_title_et.getText().toString();
				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();

				// The title is required, but the body may be empty when the fragment reports at
				// least one successfully uploaded attachment id.
				if (Util.isNullOrEmpty(title)) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
				} else if (Util.isNullOrEmpty(content)
						&& Util.isNullOrEmpty(attids)) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
				} else {
					new ForumModifySubjectTask(title, content, attids).executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Sends the edited title, content and attachment ids for the original subject and yields
	 * "success" or "fail" to onPostExecute.
	 */
	class ForumModifySubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private String title;
		private String content;
		private String attids;

		public ForumModifySubjectTask(String title, String content, String attids) {
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(ForumEditSubjectActivity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// After a success tip, a 1000 ms delay keeps the tip visible before the refresh
			// broadcast lets subject lists reload and the activity closes.
			if (result.equals("success")) {
				DialogUtils.showTips(ForumEditSubjectActivity.this.getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"操作成功");

				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						sendBroadcast(intent);

						finish();
					}
				}, 1000);

			} else
				DialogUtils.showTips(ForumEditSubjectActivity.this.getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// If the manager is not both authenticated and connected after xmppPreExecute, the
			// whole send is skipped and the result is "fail".
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				// The thread and forum ids are taken from the subject being edited, so they
				// identify which subject the SET applies to.
				subjectInfo.setTheradId(subjectInfoImpl.getTheradId());
				subjectInfo.setForumId(subjectInfoImpl.getForumId());
				subjectInfo.setTitle(this.title);
				subjectInfo.setContent(this.content);
				subjectInfo.setAttachmentids(this.attids);
				
				subjectsInfo.addSubjectInfo(subjectInfo);
				
				subjectPacket.addItem(subjectsInfo);

				// The collector filters on this packet's id and is created before sending, so the
				// reply cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// This waits up to Smack's reply timeout; a timeout leaves response null,
					// which ends as "fail".
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally releases the collector whether a reply came, timed out
					// or the send threw.
					if (collector != null)
						collector.cancel();
				}

				if (response != null) {
					if (response.getType() == IQ.IqType.ERROR) {

					} else {
						// The fragment copies its uploaded attachments only after the server
						// accepted the change, and this runs on the background thread.
						contentFrg.copyUploadSuccessAttachments();
						return "success";
					}
				}
			}
			return "fail";
		}
	}
	
	/**
	 * 
	 * @explain 下载主题附件
	 */
	class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>> {

		private PacketCollector collector;
		private CProgressDialog dialog;
		private String attIds;
		
		public LoadSubjectAttsTask(String attIds) {
			this.attIds = attIds;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(ForumEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Attachment> result) {
			dialog.dismiss();
			// A null or empty list leaves the fragment's attachments unchanged.
			if (result != null && result.size() > 0) {
				if (contentFrg != null) {
					contentFrg.setAttachments(result);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Attachment> doInBackground(String... params) {
			// 1. 从本地加载附件
			List<Attachment> atts = LoadAttachments.loadLocalAtts(attIds);
			// The remote fetch is attempted only when the local lookup finds nothing. After the
			// fetch, the list is read from the local store again, so without a connection the task
			// returns the empty local result.
			if (atts == null || atts.size() <= 0) {
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isAuthenticated() && xm.isConnected()) {
					XMPPConnection conn = xm.getConnection();

					// 2. 从远程加载附件信息
					LoadAttachments.loadRemoteAtts(collector, conn, attIds,
							subjectInfoImpl.getForumId());

					// 3. 再次从本地加载附件
					atts = LoadAttachments.loadLocalAtts(attIds);
				}
			}
			return atts;
		}
	}

	/**
	 * Content-change notifications from the fragment are ignored.
	 */
	@Override
	public void onContentChange() {

	}
}

/*
 * Composes a new subject for the section passed in the intent: a title limited to 30 characters
 * with a live counter, plus body text and attachments from an embedded ContentFragment. Submit
 * checks that no upload is running and that there is a title and either text or attachments, then
 * runs ForumAddSubjectTask on a background executor. The task sends an XMPP IQ SET carrying the
 * section's forum id and waits for the reply with a matching packet id. On success it broadcasts
 * list refreshes and, one second later, finishes with RESULT_OK; on failure it shows the server's
 * error text or a generic message.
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
import com.cms.activity.fragment.ForumFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 添加帖子主题
 * 
 */
public class EveryDayJoinAddSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;

	private EditText forum_title_et;
	private Button btn_submit;
	private TextView title_input_tv;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private MainType mainType;
	
	private EveryDayJoinSectionImpl sectionImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_add_subject);
		fm = getSupportFragmentManager();
		// The section must be present in the "sectionImpl" extra, because the task reads its forum
		// id when building the packet.
		sectionImpl = (EveryDayJoinSectionImpl) getIntent().getSerializableExtra("sectionImpl");
		mainType = MainType.getObj();
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("发起聚会");

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 14);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();

		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setText("发起");
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();

				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}

				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				// The span runs from index 3 to length - 2, so only the number is colored: in the
				// counter for 12 characters, indices 3 to 5 (exclusive) cover "12".
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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
		// Counter shown before any typing, built the same way as in the watcher.
		SpannableString spanText = new SpannableString("已输入0个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
			}

		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is refused while any attachment is still uploading.
				if (contentFrg.hasAttUploading()){
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				String title = forum_title_et.getText().toString();
				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();
				
				if (Util.isNullOrEmpty(title)) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
				} else if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
				} else {
					// The empty params array is unused; the title, content and attachment ids
					// travel through the constructor.
					new ForumAddSubjectTask(title, content, attids).executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
				}
			}
		});
	}

	@Override
	public void onContentChange() {
		
	}

	class ForumAddSubjectTask extends AsyncTask<String, Void, String> {
		private String content;
		private String title;
		private String attids;
		/**
		 * Written on the background thread and read by the cancel listener on the UI thread, hence
		 * volatile; it is null until doInBackground creates it.
		 */
		private volatile PacketCollector collector;
		private CProgressDialog dialog;
		private String errMsg;

		@Override
		protected void onPreExecute() {
			// collector is still null here, because doInBackground has not run yet.
			dialog = new CProgressDialog(EveryDayJoinAddSubjectActivity.this, collector);
			dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// Cancelling the dialog cancels the task and, if a collector exists, stops its
					// wait for the reply.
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
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail". On success, the ForumFragment
			// refresh is broadcast at once, and the subject refresh broadcast, the result and
			// finish() follow after 1000 ms.
			if (result.equals("success")) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						sendBroadcast(intent);
						
						Intent r = new Intent();
						r.putExtra("success", true);
						setResult(RESULT_OK, r);
						finish();
					}
				}, 1000);
				
				Intent intent = new Intent(ForumFragment.ACTION_REFRESHLIST);
				sendBroadcast(intent);

			} else {
				// errMsg is set only when the server answered with an error; a timeout or no
				// connection leaves it empty and shows the generic text.
				if (!Util.isNullOrEmpty(errMsg)) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, errMsg);
				} else {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "操作失败");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			// Without an authenticated, connected session nothing is sent and the task returns
			// "fail".
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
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

				// The filter on this packet's id means the collector receives only the reply to
				// this request; it is created before sending so the reply cannot slip past.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// nextResult waits up to the configured reply timeout and yields null if no
					// reply arrives.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled after every wait, whether it succeeded, timed out
					// or threw.
					if (collector != null) {
						collector.cancel();
					}
				}
				// Any non-error reply counts as success, and only then are the attachments
				// handled.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attids,
							sectionImpl.getForumId());
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				}
				if (response != null) {
					errMsg = response.getError().getMessage();
				}
			}
			return "fail";
		}
	}

}

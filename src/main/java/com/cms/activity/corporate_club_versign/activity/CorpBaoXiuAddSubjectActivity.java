/*
 * Publishes a new repair post. A title field is capped at 30 characters with a live red count, a
 * ContentFragment supplies body text and attachments, and a submit button validates these before
 * starting ForumAddSubjectTask. The task sends an XMPP IQ of type SET for the section's forum id
 * and waits for the reply that matches its packet ID. On success it loads remote attachments,
 * copies the uploaded ones, broadcasts refresh actions and closes the screen one second later.
 * sectionImpl comes from the "sectionImpl" intent extra and supplies the forum id.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 报修  内容发布
 */
public class CorpBaoXiuAddSubjectActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {
	private EditText forum_title_et;// 主题
	private Button btn_submit;
	private UIHeaderBarView mHeader;
	private CorpBaoXiuSectionImpl sectionImpl;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	private TextView title_input_tv;
	private MainType mainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_add_subject);
		fm = getSupportFragmentManager();
		sectionImpl = (CorpBaoXiuSectionImpl) getIntent().getSerializableExtra(
				"sectionImpl");
		mainType = MainType.getObj();
		initView();
		initEvents();
	}

	/**
	 * The content fragment is added to subject_ll and given the "intent_from" argument before the
	 * title views are wired.
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("发布");
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 14);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// In community mode the submit button uses the orange background.
		if (mainType.isCommunity()) {
			btn_submit
					.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The shown count is taken from the field's full text rather than from the
				// callback's count parameter, which is only the number of changed characters.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();
				// Text over 30 characters is cut back and the cursor moved to the end. For
				// example, pasting 35 characters leaves 30 and shows 30. The setText call fires
				// this watcher again with 30 characters, which passes without further cutting.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString(
						"已输入" + count + "个字");
				// The span runs from index 3 to length - 2, which colors only the number. "已输入"
				// takes 3 characters and "个字" takes 2, so in "已输入12个字" characters 3 to 4, "12",
				// turn red.
				spanText.setSpan(new ForegroundColorSpan(
						android.graphics.Color.RED), 3, spanText.length() - 2,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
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
		forum_title_et.addTextChangedListener(watcher);
		SpannableString spanText = new SpannableString("已输入0个字");
		spanText.setSpan(new ForegroundColorSpan(android.graphics.Color.RED),
				3, spanText.length() - 2,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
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
				// Submission is refused while any attachment is still uploading. The title must
				// then be non-empty, and the body needs either text or at least one successful
				// attachment id.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				} else {
					String title = forum_title_et.getText().toString();
					String content = contentFrg.getTextContent();
					String attids = contentFrg.getAllSuccessAttachmentIds();
					if (Util.isNullOrEmpty(title)) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
						return;
					} else if (Util.isNullOrEmpty(content)
							&& Util.isNullOrEmpty(attids)) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
						return;
					}
					// The network work runs on ThreadUtils.DUAL_THREAD_EXECUTOR, off the UI
					// thread.
					new ForumAddSubjectTask(title, content, attids)
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
				
			}
		});
	}

	/**
	 * Sends the new post and reports "success" or "fail" to onPostExecute.
	 */
	class ForumAddSubjectTask extends AsyncTask<String, Void, String> {
		private String title, content, attids;
		/**
		 * volatile because doInBackground writes the collector while the dialog's cancel listener
		 * reads it on the UI thread.
		 */
		private volatile PacketCollector collector;
		private CProgressDialog dialog;

		public ForumAddSubjectTask(String title, String content, String attids) {
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(xmppParams);
			// Nothing is sent unless the connection is both authenticated and connected; otherwise
			// the task returns "fail".
			if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
				XMPPConnection connection = xmppManager.getConnection();
				CorpBaoXiuSubjectPacket subjectPacket = new CorpBaoXiuSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(0);// thread 0 is for add
				subjectInfo.setForumId(sectionImpl.getForumId());
				subjectInfo.setTitle(title);
				subjectInfo.setContent(content);
				subjectInfo.setAttachmentids(attids);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				// The filter on this packet's ID makes the collector keep only the reply to this
				// request. nextResult waits up to the reply timeout and gives null if none
				// arrives.
				collector = connection
						.createPacketCollector(new PacketIDFilter(subjectPacket
								.getPacketID()));
				IQ response = null;
				try {
					connection.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled on every path, whether sending succeeded, threw
					// or timed out.
					if (collector != null) {
						collector.cancel();
					}
				}
				// Success needs a reply that is not of type ERROR; a timeout (null) or an
				// exception counts as failure.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, connection,
							attids, sectionImpl.getForumId());
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				}
			}
			return "fail";
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task and also the collector, if doInBackground has
			// already created one.
			dialog = new CProgressDialog(CorpBaoXiuAddSubjectActivity.this, collector);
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

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("success")) {
				DialogUtils
						.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The list-refresh broadcast goes out at once. The subject-refresh broadcast and
				// finish() run 1000 ms later, after the success tip is shown.
				mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                        sendBroadcast(intent);
                        finish();
                    }
                },1000);
				sendBroadcast(new Intent(ForumFragment.ACTION_REFRESHLIST));
			} else
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			super.onPostExecute(result);
		}

	}

	/**
	 * Content changes in the fragment need no action on this screen.
	 */
	@Override
	public void onContentChange() {
	}
}

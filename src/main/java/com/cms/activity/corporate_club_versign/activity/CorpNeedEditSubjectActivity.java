/*
 * Lets the user edit an existing subject's title, body text and attachments, and sends the change
 * over XMPP. onCreate needs the subject passed as the "subjectInfoImpl" extra. initView hosts a
 * ContentFragment seeded with the subject's content, fills the title field and starts
 * LoadSubjectAttsTask, which hands the subject's attachments to that fragment. The submit button
 * checks the input and runs ForumModifySubjectTask, which takes the thread and forum ids from
 * subjectInfoImpl and the attachment ids from the fragment. On success it broadcasts a
 * subject-list refresh and closes the screen.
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
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedEditSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private EditText forum_title_et;
	private TextView title_input_tv;
	private Button btn_submit;
	private UIHeaderBarView mHeader;
	/**
	 * Subject being edited. Its ids, title, content and attachment ids seed the form and the
	 * update packet.
	 */
	private CorpNeedSubjectInfoImpl subjectInfoImpl;
	private MainType mainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_edit_subject);
		fm = getSupportFragmentManager();
		// Must be present, because initView and both tasks read it without a null check.
		subjectInfoImpl = (CorpNeedSubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
		mainType = MainType.getObj();
		initView();
		initEvents();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("编辑");
		Bundle attBundle = new Bundle();
		// The fragment receives the current body text, so the user edits it instead of starting
		// from an empty field.
		attBundle.putInt("intent_from", 14);
		attBundle.putString("content", subjectInfoImpl.getContent());
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();

		forum_title_et = (EditText)findViewById(R.id.forum_title_et);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		// In community mode the submit button gets the orange background.
		if(mainType.isCommunity()){
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		title_input_tv = (TextView)findViewById(R.id.title_input_tv);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The callback's count is only the number of characters just inserted, so it is
				// replaced by the full text length. For empty text it stays as given, which is 0
				// once everything is deleted.
				String disContent = forum_title_et.getText().toString();
				if(!Util.isNullOrEmpty(disContent))
					count = disContent.length();
				// Caps the title at 30 characters. Pasting 35 characters keeps the first 30 and
				// moves the cursor to the end. setText fires this watcher again, but exactly 30
				// characters pass without truncation.
				if(count > 30){
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入"+count+"个字");
				// The label is a three-character prefix, the number and a two-character suffix, so
				// the span from 3 to length-2 colours only the number. For 12 characters the label
				// is 7 long, and indices 3 to 5 cover "12".
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				title_input_tv.setText(spanText);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) { }
		};
		forum_title_et.addTextChangedListener(textWatcher);
		// Setting the stored title runs the watcher, so a title over 30 characters is truncated
		// here. The label is then set from the resulting length.
		forum_title_et.setText(subjectInfoImpl.getTitle());
		SpannableString spanText = new SpannableString("已输入"+forum_title_et.length()+"个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
		// 加载附件列表
		new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids()).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	private void initEvents(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Closes without saving, sliding out to the right.
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {}

			@Override
			public void onButtonLastClick(View view) {}
		});
		btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String title = forum_title_et.getText().toString();
				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();
				// A title is required. The body may be empty as long as at least one successfully
				// uploaded attachment exists, so an attachment-only subject is accepted.
				if(Util.isNullOrEmpty(title)){
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
				}else if(Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)){
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
				}else{
					new ForumModifySubjectTask(title, content, attids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onContentChange() {}

	//加载附件任务
	class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>>{
		private String attIds;
		private CProgressDialog dialog;
		private PacketCollector collector;
		/**
		 * The subject's attachment id string, used for both the local lookup and the remote fetch.
		 */
		public LoadSubjectAttsTask(String attIds){
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Attachment> result) {
			dialog.dismiss();
			// Only a non-empty list reaches the fragment. A null or empty result leaves the
			// fragment's attachments as they were.
			if(result != null && result.size()>0 && contentFrg != null){
				contentFrg.setAttachments(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Attachment> doInBackground(String... params) {
			// The local store is read first. The server is asked only when nothing is found
			// locally and the connection is authenticated and connected, and the result then comes
			// from reading the local store again. If the connection is down, the empty local
			// result is returned.
			List<Attachment> atts = LoadAttachments.loadLocalAtts(attIds);
			if(atts == null || atts.size()<=0){
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if(xm.isAuthenticated() && xm.isConnected()){
					XMPPConnection conn = xm.getConnection();
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectInfoImpl.getForumId());
					atts = LoadAttachments.loadLocalAtts(attIds);
				}
			}
			return atts;
		}
	}

	//修改帖子
	class ForumModifySubjectTask extends AsyncTask<String, Void, String>{
		private String title;
		private String content;
		private String attids;
		private CProgressDialog dialog;
		private PacketCollector collector;
		/**
		 * Values captured at click time, so later edits in the form do not change what is sent.
		 */
		public ForumModifySubjectTask(String title, String content, String attids){
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedEditSubjectActivity.this,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail", so result is never null here.
			if(result.equals("success")){
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The broadcast and finish run one second later, while the success tip is showing.
				// The broadcast tells receivers of the forum subject refresh action to reload.
				mHeader.postDelayed(new Runnable() { 
					@Override
					public void run() { 
						Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						sendBroadcast(intent);
						finish();
					}
				}, 1000L);
			}else{
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
				// SET IQ carrying one subject. The thread and forum ids come from the original
				// subject so the existing entry is targeted, while the title, content and
				// attachment ids are the edited values.
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectInfoImpl.getTheradId());
				subjectInfo.setForumId(subjectInfoImpl.getForumId());
				subjectInfo.setTitle(title);
				subjectInfo.setContent(content);
				subjectInfo.setAttachmentids(attids);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				// The collector filters on this packet's id and is created before sending, so the
				// reply cannot be missed. It waits up to Smack's reply timeout and is cancelled in
				// finally, even when sending throws.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try{
					conn.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}catch(Exception e){
					e.printStackTrace(); 
				}finally{
					if(collector != null) collector.cancel(); 
				}
				// 处理返回值
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				}
			}
			// Also reached when the connection is not authenticated or not connected.
			return "fail";
		}

	}
}

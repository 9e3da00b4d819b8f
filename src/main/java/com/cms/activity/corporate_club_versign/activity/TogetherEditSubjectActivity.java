/*
 * Lets the user edit an existing forum subject's title, body and attachments, then sends the
 * change to the server over XMPP. onCreate reads the subject passed in the launching Intent and
 * must do so before initView, which fills the title field, hands the body to a ContentFragment and
 * starts LoadSubjectAttsTask to fill in its attachments. On submit, ForumModifySubjectTask sends
 * an IQ SET carrying the subject's original thread and forum ids with the edited values. On
 * success it broadcasts a subject-list refresh and closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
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
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class TogetherEditSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private EditText forum_title_et;//主题标题
	private ContentFragment contentFrg;//编辑框
	private Button btn_submit;
	private TextView title_input_tv;//输入字数提示
	/**
	 * Subject being edited, read from the "subjectInfoImpl" Intent extra; its thread and forum ids
	 * are reused unchanged in the update packet and the attachment lookup.
	 */
	private TogetherSubjectInfoImpl subjectInfoImpl;
	private MainType mainType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_edit_subject);
		fm = getSupportFragmentManager();
		
		// Must be set before initView, which reads its content, title and attachment ids straight
		// away.
		subjectInfoImpl = (TogetherSubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
		mainType=MainType.getObj();
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("编辑");
		
		Bundle attBundle = new Bundle();
		// The fragment gets the subject's current body as its starting content, along with a fixed
		// "intent_from" value.
		attBundle.putInt("intent_from", 14);
		attBundle.putString("content", subjectInfoImpl.getContent());
		/**
		 * 初始化编辑框
		 */
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
		
		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		if(mainType.isCommunity()){
			btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The shown count comes from the whole field's length rather than the callback's
				// count argument whenever the field is not empty.
				String disContent = forum_title_et.getText().toString();
				if(!Util.isNullOrEmpty(disContent)){
					count = disContent.length();
				}
				// Caps the title at 30 characters: pasting 35 characters cuts it to the first 30,
				// moves the cursor to the end, and shows 30. The setText call re-enters this
				// watcher, which then sees a length of 30 and stops there.
				if(count>30){
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				
				SpannableString spanText = new SpannableString("已输入"+count+"个字");
				// "已输入" is 3 characters and "个字" is 2, so the span from 3 to length-2 colours only
				// the number red; for 12 the text is 7 long and indexes 3–5 cover "12".
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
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
		// The watcher is attached first so this setText also applies the 30-character cap to a
		// longer stored title.
		forum_title_et.setText(subjectInfoImpl.getTitle());
		
		// Sets the counter from the field's final length so the prompt is correct even if the
		// watcher left it at another value.
		SpannableString spanText = new SpannableString("已输入"+forum_title_et.length()+"个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
		
		LoadSubjectAttsTask loadSubjectAttsTask = new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids());
		loadSubjectAttsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
			}
		});
		/**
		 * 提交按钮点击监听
		 */
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = forum_title_et.getText().toString();
				String content = contentFrg.getTextContent();
				String attids = contentFrg.getAllSuccessAttachmentIds();
		
				// A title is required, and the body may be empty only if at least one attachment
				// uploaded successfully.
				if(Util.isNullOrEmpty(title)){
					DialogUtils.showTips(TogetherEditSubjectActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
				}else if(Util.isNullOrEmpty(content)&&Util.isNullOrEmpty(attids)){
					DialogUtils.showTips(TogetherEditSubjectActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
				}else{
					ForumModifySubjectTask mSubChange = new ForumModifySubjectTask(title, content, attids);
					mSubChange.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			
			}
		});
	}

	@Override
	public void onContentChange() {
		
	}
	
	/**
	 * 修改主题异步任务
	 */
	class ForumModifySubjectTask extends AsyncTask<String, Void, String>{
		private PacketCollector collector;
		private CProgressDialog dialog;
		/**
		 * Edited values captured on the UI thread at click time, so doInBackground never reads the
		 * views.
		 */
		private String title,content,attids;
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ForumModifySubjectTask(String title, String content, String attids) {
			super();
			this.title = title;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground only returns the literal strings "success" or "fail", so this string
			// comparison picks the branch.
			if (result.equals("success")) {
				DialogUtils.showTips(TogetherEditSubjectActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				//通知主题列表更新
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
						TogetherEditSubjectActivity.this.sendBroadcast(intent);
						finish();
					}
				}, 1000L);
				
			}else{
				DialogUtils.showTips(TogetherEditSubjectActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			// Prepares the shared connection; if it is then neither authenticated nor connected,
			// no packet is sent and the task returns "fail".
			xm.xmppPreExecute(param);
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherSubjectPacket subjectPacket = new TogetherSubjectPacket();
				// SET asks the server to apply the change; the packet carries a single
				// ForumSubjectInfo wrapped in a ForumSubjectsInfo.
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectInfoImpl.getTheradId());//主题id
				subjectInfo.setForumId(subjectInfoImpl.getForumId());//版块id
				subjectInfo.setTitle(title);//主题标题
				subjectInfo.setContent(content);//主题内容
				subjectInfo.setAttachmentids(attids);//附件id
				
				subjectsInfo.addSubjectInfo(subjectInfo);
				
				subjectPacket.addItem(subjectsInfo);
				// The collector is created before sending and filtered on this packet's ID, so
				// only the matching reply is picked up.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits at most Smack's reply timeout; a timeout leaves response null, which
					// counts as failure below.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector!=null){
						// Cancelling in finally removes the collector from the connection whether
						// the send worked, threw or timed out.
						collector.cancel();
					}
				}
				
				if (response != null&&response.getType() != IQ.IqType.ERROR) {
					// Attachments are only committed by the fragment once the server has accepted
					// the change without an ERROR reply.
					contentFrg.copyUploadSuccessAttachments();
					return "success";
				}
			}
			return "fail";
		}
		
	}
	
	/**
	 * 加载主题附件异步任务
	 */
	class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>>{
		private String attIds;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public LoadSubjectAttsTask(String attIds) {
			super();
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherEditSubjectActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Attachment> result) {
			dialog.dismiss();
			// A null or empty list leaves the fragment's attachments unchanged.
			if(result!=null&&result.size()>0){
				if(contentFrg != null){
					contentFrg.setAttachments(result);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<Attachment> doInBackground(String... params) {
			// Reads the attachments already saved on the device first; the server is only asked
			// when none are found locally.
			List<Attachment> atts = LoadAttachments.loadLocalAtts(attIds);
			if(atts==null||atts.size()<=0){
				XmppManager xm = XmppManager.getInstance();
				XmppManager.XmppParams param = new XmppManager.XmppParams();
				xm.xmppPreExecute(param);
				
				if (xm.isAuthenticated() && xm.isConnected()) {
					XMPPConnection conn = xm.getConnection();
					//请求远程附件对象
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectInfoImpl.getForumId());
					//获取本地的附件
					atts = LoadAttachments.loadLocalAtts(attIds);
				}
			}
			
			// May still be null or empty when the connection was unavailable or the server
			// returned nothing.
			return atts;
		}
		
		
	}

}

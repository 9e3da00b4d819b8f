/*
 * Lets the user write a new society thread or edit an existing one, with a title plus text and
 * attachments held by an embedded ContentFragment. When the launching intent carries a
 * SocietyThreadInfo, the screen is in edit mode. It fills in that thread's title and content and
 * starts a background task that loads its attachments, which are handed to the fragment when the
 * task calls back. The title is capped at 30 characters and shows a live count. Submitting runs
 * validation and a confirmation dialog, then an AsyncTask that sends an XMPP IQ SET flagged as add
 * or edit and waits for the reply. On success it closes the screen and broadcasts a list refresh.
 */
package com.cms.activity.activity_society;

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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.societytask.SocietyLoadAttchmentTask;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.EnumClients;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyAddSubjectActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener,SocietyLoadAttchmentTask.OnLoadAttchmentCompleteListener{
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private EditText forum_title_et;
	public static final String SOCIETY_ID = "societyid";
	public static final String SOCIETY_THREAD="society_thread";
	private TextView title_input_tv;
	private Button btn_submit;
	private SocietyAddSubjectTask societyAddSubjectTask;
	private ContentFragment contentFrg;
	/**
	 * Holds -1 when the intent carries no society id extra.
	 */
	private int societyId;
	/**
	 * Null means create mode and non-null means edit mode; this choice sets the header title, the
	 * confirm text and whether the packet is flagged add or edit.
	 */
	private SocietyThreadInfo societyThread;
	private SocietyLoadAttchmentTask societyLoadAttchmentTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_add_subject);
		fm = getSupportFragmentManager();
		Intent intent = getIntent();
		societyId=intent.getIntExtra(SOCIETY_ID, -1);
		societyThread=(SocietyThreadInfo) intent.getSerializableExtra(SOCIETY_THREAD);
		// societyThread must be read before initView, because initView checks it to start
		// attachment loading; initView must run before initEvents and initData, which use the
		// views and the fragment it assigns.
		initView();
		initEvents();
		if(societyThread!=null){
			initData();
		}
		else{
			// The span from offset 3 to length-2 colors only the number. For example, with a count
			// of 0 the text has length 6 and the span covers offset 3 to 4; with a count of 12 the
			// text has length 7 and the span covers offsets 3 to 5.
			SpannableString spanText=new SpannableString("已输入"+0+"个字");
			spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			title_input_tv.setText(spanText);
		}
		
	}
	private void initData(){
		mHeader.setTitle("修改主题");
		forum_title_et.setText(societyThread.getTitle());
		// In edit mode the count starts from the full length of the stored title.
		SpannableString spanText=new SpannableString("已输入"+societyThread.getTitle().length()+"个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		title_input_tv.setText(spanText);
		contentFrg.setTextContent(societyThread.getContents());
	}
	@Override
	public void onLoadAttchmentComplete() {
		contentFrg.setAttachments(LoadAttachments
				.loadLocalAtts(societyThread.getAttids()));
	}
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		/* 附件 */
		Bundle bundle = new Bundle();
		bundle.putInt("intent_from", 19);
		contentFrg = new ContentFragment();
		if(societyThread!=null&&societyThread.getAttids()!=null){
			// This activity is passed as the completion listener, so onLoadAttchmentComplete fires
			// when loading ends.
			societyLoadAttchmentTask=new SocietyLoadAttchmentTask(this, SocietyAddSubjectActivity.this);
			societyLoadAttchmentTask.execute(societyThread.getAttids(),societyId);
		}
		contentFrg.setArguments(bundle);
		// The fragment is added to the subject_ll container, after its arguments are set.
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.subject_ll, contentFrg);
		ft.commit();
		forum_title_et = (EditText) findViewById(R.id.forum_title_et);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		title_input_tv = (TextView) findViewById(R.id.title_input_tv);
		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count is recomputed from the whole field, not taken from the callback's
				// count, which only gives the number of characters just inserted. When the field
				// is empty, the callback value is kept.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// 标题最多30个字
				if (count > 30) {
					// A longer title is cut to its first 30 characters and the cursor moves to the
					// end. setText fires this watcher again, and that inner call sees a length of
					// 30 and changes nothing.
					count = 30;
					disContent = disContent.substring(0, count);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(count);
				}

				SpannableString spanText=new SpannableString("已输入"+count+"个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length()-2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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
		forum_title_et.addTextChangedListener(tw);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				SocietyAddSubjectActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View v) {

			}

			@Override
			public void onButtonNextClick(View v) {

			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String title = forum_title_et.getText().toString();
				// A title is required, and so is either text content or at least one successfully
				// uploaded attachment; either one is enough.
				if (Util.isNullOrEmpty(title)) {
					Toast.makeText(SocietyAddSubjectActivity.this, "请填写标题",
							Toast.LENGTH_SHORT).show();
				} else {
					final String content = contentFrg.getTextContent();
					final String attids = contentFrg.getAllSuccessAttachmentIds();
					if (Util.isNullOrEmpty(content)
							&& Util.isNullOrEmpty(attids)) {
						Toast.makeText(SocietyAddSubjectActivity.this, "请填写内容",
								Toast.LENGTH_SHORT).show();
					} else {
						
						 // The confirm text depends on the mode, and the task is started only if
						 // the user confirms.
						 DialogTitleWithContent dialog=DialogTitleWithContent.getInstance("提示",societyThread==null?"确定要发布主题吗？":"确定要修改主题吗？",new DialogTitleWithContent.OnSubmitClickListener() {
							
							@Override
							public void onSubmitClick() {
								
								societyAddSubjectTask = new SocietyAddSubjectTask(
										title, content,attids,societyId);
								// Runs on ThreadUtils.DUAL_THREAD_EXECUTOR instead of the default
								// serial executor. The empty array fills the unused String params,
								// and the field keeps the task so onDestroy can cancel it.
								societyAddSubjectTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
							}
						});
						dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
					}
				}
			}
		});

	}
	/**
	 * 提交主题任务
	 */
	class SocietyAddSubjectTask extends AsyncTask<String, Void, Boolean> {
		private CProgressDialog dialog;
		/**
		 * Declared volatile because doInBackground writes it and the cancel listener reads it on
		 * the UI thread; it stays null until the packet has been built.
		 */
		private volatile PacketCollector collector;
		private String title;
		private String content;
		private String attids;
		private int societyId;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SocietyAddSubjectActivity.this, collector);
			dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// Cancelling both flags the task and cancels the collector, so a nextResult
					// wait that is blocked can end early.
					cancel(true);
					PacketCollector c = collector;
					if (c != null) {
						c.cancel();
					}
				}
			});
			super.onPreExecute();
		}
		public SocietyAddSubjectTask(String title,String content,String attids,int society) {
			this.title=title;
			this.content=content;
			this.attids=attids;
			this.societyId=society;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				// On success a tip is shown. After 200 ms the activity finishes and broadcasts
				// reciver_action_refreshList so that any listening list can reload.
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						SocietyAddSubjectActivity.this.finish();
						sendBroadcast(new Intent("reciver_action_refreshList"));
					}
				}, 200);

			} else {
				DialogUtils.showTips(
						SocietyAddSubjectActivity.this.getWindow()
								.getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs before the check. If the client is not both authenticated and
			// connected, the task returns false without sending anything.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(xm.isAuthenticated()&&xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				final SocietyThreadPacket subjectPacket = new SocietyThreadPacket();
				subjectPacket.setType(IQ.IqType.SET);
				SocietyThreadsInfo subjectsInfo=new SocietyThreadsInfo();
				SocietyThreadInfo subjectInfo=new SocietyThreadInfo();
				// Exactly one of the isadd and isedit flags is set. Only an edit carries the
				// existing thread id.
				if(societyThread==null){
					subjectsInfo.setIsadd(1);
				}else{
					subjectsInfo.setIsedit(1);
					subjectInfo.setThreadid(societyThread.getThreadid());
				}
				subjectInfo.setSocietyid(societyId);
				subjectInfo.setTitle(title);
				subjectInfo.setContents(content);
				subjectInfo.setAttids(attids);
				subjectInfo.setClient(EnumClients.android.getValue());
				subjectsInfo.addThread(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				// The collector filters on this packet's ID and is created before sending, so the
				// reply cannot arrive before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ iq = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits up to Smack's configured reply timeout and yields null on timeout. Any
					// exception is printed and leaves iq null.
					iq=	(IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(collector!=null){
					collector.cancel();
					}
				}
				// A missing reply or an ERROR IQ both count as failure.
				if (iq == null || iq.getType()==IQ.IqType.ERROR) {
					return false;
				}
				// After a good reply, LoadAttachments.loadRemoteAtts gets the same connection, ids
				// and society id, and the fragment copies its uploaded attachments. Both steps run
				// on the background thread before true is returned.
				LoadAttachments.loadRemoteAtts(collector,conn,attids,societyId);
				contentFrg.copyUploadSuccessAttachments();
				return true;
			}
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancels any running submit or attachment-load task so it does not report back to a
		// destroyed activity.
		if (societyAddSubjectTask != null) {
			societyAddSubjectTask.cancel(true);
		}
		if (societyLoadAttchmentTask != null) {
			societyLoadAttchmentTask.cancleTask();
		}
		super.onDestroy();
	}
	@Override
	public void onContentChange() {
		
	}
}

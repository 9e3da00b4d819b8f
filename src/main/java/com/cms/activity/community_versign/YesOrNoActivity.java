/*
 * Lets the user write a reply that accepts or rejects a discussion or consultation, with
 * attachments, @-mentioned users and SMS notice, then submits it. onCreate reads the intent extras
 * and sets the title and default text from type and module. initView then places a ContentFragment
 * seeded with that text, the attachments and, for modules 35 and 29, the atUsers. initSmsView
 * offers the same users as SMS recipients. okBtn captures the SMS choice and calls submitTask,
 * which checks the input, runs SubmitSubjectReplyTask, and on success returns code 100 with the
 * decision.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.main.SubmitSubjectReplyTask;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 *商谈、咨询接受或者拒绝 
 */
public class YesOrNoActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	/**
	 * Values of the "type" extra; DISCUSS_SOON is the default when the extra is absent.
	 */
	public static final int DISCUSS_SOON = 0;
	public static final int DISCUSS_YES = 1;  // 商谈接受
	public static final int DISCUSS_NO = 2;   // 商谈拒绝

	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	private Button cancelBtn;
	private Button okBtn;
	private List<Attachment> atts = new ArrayList<Attachment>();

	private long id;
	private UIHeaderBarView mHeader;
 	private String content;
 	private int type;
 	private String attids;
 	private int moduleid ;
 	private ArrayList<AtActivity.AtUser> atUsers;
 	
 	private Context mContext ;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_minutescontents);
		mContext = this ;
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		Intent intent = getIntent();
		// With type 0, neither branch below runs, so the header title stays as it is and the
		// passed-in content is kept.
		type = intent.getIntExtra("type", DISCUSS_SOON);
		id = intent.getLongExtra("id", 0);
		attids = intent.getStringExtra("attids");
		moduleid = intent.getIntExtra("module", -1);
		content = intent.getStringExtra("content");
		// The local attachments must be loaded before initView, which hands them to the fragment.
		atts = LoadAttachments.loadLocalAtts(attids);
		fmanger = getSupportFragmentManager();
		atUsers = (ArrayList<AtActivity.AtUser>) intent.getSerializableExtra("atUsers");
		String stype;
		if (moduleid == 35)  // 咨询
			stype = "咨询";
		else
			stype = "商谈";
		// Types 1 and 2 match DISCUSS_YES and DISCUSS_NO and replace the content; for example
		// module 35 with type 2 gives "拒绝咨询".
		if (type == 1) {
			mHeader.setTitle("接受" + stype);
			content = "接受" + stype;
		} else if (type == 2) {
			mHeader.setTitle("拒绝" + stype);
			content = "拒绝" + stype;
		}
		initView();
		initEvent();
	}

	public void initView() {
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		contentFrg = new ContentFragment();
		Bundle b = new Bundle();
		// Only modules 35 and 29 pass the mentioned users to the fragment, but the SMS view below
		// gets them for every module.
		if (moduleid == 35 || moduleid == 29)
			b.putSerializable("atUsers", atUsers);
		b.putString("content", content);
		contentFrg.setArguments(b);
		if (atts != null)
			contentFrg.setAttachments(atts);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		initSmsView(atUsers);
	}
	SmsView smsView;
	ViewGroup sms_parent_rl;

	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		// Builds a fresh PersonInfo list from the mentioned users on each call; a null atusers
		// gives an empty list.
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if (atusers != null) {
					for (AtActivity.AtUser atUser : atusers) {
						PersonInfo p = new PersonInfo();
						p.setRoleName(atUser.role);
						p.setUserName(atUser.userName);
						p.setUserId(atUser.userId);
						list.add(p);
					}
				}
				return list;
			}
		});
		smsView.init();
	}
	/**
	 * Set only in onActivityResult; if no result ever came back, it stays null and is passed to
	 * the task that way.
	 */
	private String smsReceiveUserIds;
	private int canSendSms ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			// Every activity result goes to the SMS view first, and the chosen recipient ids are
			// read back afterwards.
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	private void initEvent() {

		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View focusView = YesOrNoActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) YesOrNoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(YesOrNoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(YesOrNoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				YesOrNoActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reuses the back button's handler, so it hides the keyboard and uses the
				// same exit animation.
				mHeader.getButtonPrev().performClick();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText() );
				// Read when OK is tapped, so it reflects the SMS view's state at submit time.
				canSendSms = smsView.canSendSms() ;
				submitTask();
			}
		});

	}
	@Override
	protected void onDestroy() {
		// Hides the keyboard tied to the fragment's edit text before the screen is torn down.
		Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText() );
		super.onDestroy();
	}
	@Override
	public void onContentChange() {

	}

	/**
	 * Empty text with no uploaded attachments shows "请填写内容". Otherwise, any attachment still
	 * uploading blocks the submit. Only when both checks pass is the task started.
	 */
	private void submitTask() {
		String contents = contentFrg.getTextContent();
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		List<Attachment> atts = contentFrg.getAllSuccessAttachments();
		if (Util.isNullOrEmpty(contents) && atts.size() <= 0) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
		} else if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
		}else{
			// type is passed through as the reply's accept or reject decision, together with the
			// SMS flag and recipients.
			SubmitSubjectReplyTask mTask = new SubmitSubjectReplyTask(mContext, 3, type,true, canSendSms,smsReceiveUserIds);
			mTask.setReplyListener(new SubmitSubjectReplyTask.OnReplyListener() {
				@Override
				public void replySuccess(String result) {
					Intent i = new Intent();
					i.putExtra("state", type);
					((Activity) mContext).setResult(100, i);
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}

				@Override
				public void relyFailuer() {
				}
			});
			// The parameters are the subject id as a string, the text, the attachment ids and a
			// null fourth value; the serial executor runs tasks one at a time.
			mTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[] { Long.toString(id), contents, attIds, null });
		}
	}
}

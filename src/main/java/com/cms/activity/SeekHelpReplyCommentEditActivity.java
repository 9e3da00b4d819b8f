/*
 * Lets the user edit an existing comment on a seek-help reply. The reply and comment come from the
 * launching intent and fill a ContentFragment with the comment's text and attachments. An SMS
 * reminder view is attached, and its candidate recipients are the users attached to the parent
 * seek-help record. Pressing OK validates the input and runs ModifyCommentTask, which sends an
 * edit IQ over the XMPP connection and waits for the reply. On success the matching comment inside
 * replyInfoImpl is updated in place, a refresh broadcast carries the updated reply, and the
 * activity finishes. canSendSms and smsReceiveUserIds are shared by the click handler, the SMS
 * listeners and the background task.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 修改回复的批注
 */
public class SeekHelpReplyCommentEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private SeekHelpReplyInfoImpl replyInfoImpl;
	private SeekHelpCommentInfoImpl comment;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_reply_comment_edit);
		// Both extras are required, because initView dereferences replyInfoImpl and comment
		// without null checks.
		replyInfoImpl = (SeekHelpReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		comment=(SeekHelpCommentInfoImpl) getIntent().getSerializableExtra("comment");
		position=getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}
	private void initView(){
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改批注");
		cancelBtn=(Button) findViewById(R.id.cancelBtn);
		okBtn=(Button) findViewById(R.id.okBtn);
		ArrayList<AtActivity.AtUser> atusers=null;
		ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
		// The parent seek-help record is looked up by the reply's askhelpid cast to int. When it
		// is not found, atusers stays null, so both the fragment and the SMS view get no candidate
		// users.
		SeekHelpInfoImpl helpInfo=seekProvider.getSeekHelpInfoImplById((int)replyInfoImpl.getAskhelpid());
		if(helpInfo!=null){
			
			AtUsers au=new AtUsers();
			atusers=au.processSeekHelpInfoImpl(helpInfo);
			
		}
		Bundle b = new Bundle();
		b.putInt("moduleId", 14);
		b.putString("content", comment.getCommentContent());	
		// Attachments go into the bundle only when the list is non-empty, so a comment without
		// attachments gives the fragment no "atts" key.
		if(comment.getAttachments()!=null&&comment.getAttachments().size()>0){
			b.putSerializable("atts", (ArrayList) comment.getAttachments());
		}
		b.putSerializable("atUsers",atusers);
		contentFrg = new ContentFragment();
		b.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		// The fragment is attached asynchronously after commit, and the OK handler later reads the
		// edited text and attachment ids from contentFrg.
		ft.commit();
		
		initSmsView(atusers);
	}

	SmsView smsView;
	ViewGroup sms_parent_rl;
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		// Each call builds a fresh PersonInfo list, copying the role, name and id of every
		// at-user. A null atusers yields an empty list.
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<>();
				if(atusers != null) {
					for(AtActivity.AtUser atUser : atusers) {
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
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Checking the box preselects the reply's author as the default recipient and sets
				// smsReceiveUserIds to that single id. Unchecking leaves the previous ids as they
				// were.
				if(isChecked) {
					List<PersonInfo> list = new ArrayList<>();
					PersonInfo pi = new PersonInfo();
					pi.setUserId(replyInfoImpl.getUserid());
					pi.setUserName(replyInfoImpl.getUsername());
					list.add(pi);
					smsView.setDefaultUsers(list);
					smsReceiveUserIds = replyInfoImpl.getUserid()+"";
				}
			}
		});
		smsView.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from screens opened by the SMS view are routed back to it, and the recipient ids
		// it reports replace smsReceiveUserIds.
		if(smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				// Back navigation and cancel both finish without saving, using the same slide-out
				// animation.
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View v) {}

			@Override
			public void onButtonLastClick(View v) {}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds=contentFrg.getAllSuccessAttachmentIds();
				canSendSms = smsView.canSendSms();
				// The checks run in order: SMS enabled (canSendSms == 1) with no recipients, then
				// empty text with no uploaded attachment ids, then an attachment still uploading.
				// The task starts only when all of them pass, and attIds must be non-null because
				// length() is called on it.
				if (canSendSms == 1 && Util.isNullOrEmpty(smsReceiveUserIds)) {
					String tip = getResources().getString(R.string.sms_send_nouser_error_tip);
					Toast.makeText(SeekHelpReplyCommentEditActivity.this, tip, Toast.LENGTH_SHORT).show();
				} else if (Util.isNullOrEmpty(content)&&attIds.length()<=0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"请填写内容");
				}else if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"有文件正在上传!");
				}else {
					new ModifyCommentTask(comment,content.toString(),attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}				
			}
		});
		
	}
	/**
	 * Holds the value from smsView.canSendSms() at the moment OK was pressed, where 1 means SMS
	 * reminding is on. It is sent as smsremindreplyer.
	 */
	private int canSendSms;
	/**
	 * Recipient ids for the SMS reminder. They are set either to the reply author's id when the
	 * checkbox is checked, or from smsView.getUserIds() after an activity result.
	 */
	private String smsReceiveUserIds;
	/**
	 * Sends the edited comment off the UI thread and returns "success" or null, and onPostExecute
	 * chooses the UI feedback from that string.
	 */
	class ModifyCommentTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private SeekHelpCommentInfoImpl info;
		private String content,attIds;
		public ModifyCommentTask(SeekHelpCommentInfoImpl comment,String contents,String attIds){
			this.info=comment;
			this.content=contents;
			this.attIds=attIds;
		}
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SeekHelpReplyCommentEditActivity.this, collector);
			dialog.show();
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// On success it hides the keyboard and shows a tip. After a 1000 ms delay it
			// broadcasts the refresh with replyInfoImpl, which doInBackground has already updated,
			// and finishes. On failure the activity stays open so the user can retry.
			if (result != null && result.equals("success")) {
				Util.hideSoftInputWindow(SeekHelpReplyCommentEditActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,"操作成功");				
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i =new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						i.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"操作失败");
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			// Returns null, meaning failure, without sending anything when the connection is not
			// authenticated or not connected after xmppPreExecute.
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			SeekHelpReplyCommentPacket packet = new SeekHelpReplyCommentPacket();
			packet.setType(IQ.IqType.SET);
			// The collector is filtered on this packet's id so only the server's reply to this
			// request is received. It is created before sending so that reply cannot arrive
			// unseen.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			SeekHelpReplyCommentsInfo comms=new SeekHelpReplyCommentsInfo();
			// Setting isEdit to 1 on the wrapper and giving the comment its existing id marks the
			// request as an update of that comment.
			comms.setIsEdit(1);
			SeekHelpReplyCommentInfo comment=new SeekHelpReplyCommentInfo();
			comment.setCommentContent(content);
			comment.setId(info.getId());
			comment.setAttachmentids(attIds);
			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;
			comms.addComment(comment);
			packet.addItem(comms);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				// nextResult waits up to Smack's packet reply timeout and returns null on timeout.
				// Exceptions are printed and leave response null, and the finally block cancels
				// the collector in every case.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			
			// Any reply whose type is not ERROR counts as success. Exceptions in the local sync
			// below are printed but do not change the "success" result.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				try {
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, 3);
					contentFrg.copyUploadSuccessAttachments();
					List<SeekHelpCommentInfoImpl> commentIMpls=replyInfoImpl.getComments();
					// Only the first comment with the same id is given the new attachment ids, the
					// locally loaded attachments and the new content. If no comment matches,
					// replyInfoImpl stays unchanged.
					for(SeekHelpCommentInfoImpl cc:commentIMpls){
						if(cc.getId()==info.getId()){
							cc.setAttachmentIds(attIds);
							cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
							cc.setCommentContent(content);
							break;
						}
					}
					
				}catch (Exception e){
					e.printStackTrace();
				}
				return "success";	
			}
			return null;
		}
	}

	@Override
	public void onContentChange() {
		
	}
}

/*
 * Lets the user edit an existing seek-help reply and submit the change over XMPP. The reply
 * arrives as the "replyInfoImpl" intent extra. initView loads the parent help record from the
 * database to build the @-user list, then opens a ContentFragment filled with the reply's text and
 * attachments and sets up an SmsView for SMS reminders. Pressing OK checks the input and starts
 * ForumReplyModifyTask, which sends an edit IQ and waits for the matching response. On success it
 * updates the reply held here, broadcasts a refresh action and finishes. The SMS fields are set on
 * the UI thread and read later by the task.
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
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 *  评论回复编辑
 *
 */
public class SeekHelpReplyEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private UIHeaderBarView mHeader;
	private Button cancelBtn, okBtn;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private SeekHelpReplyInfoImpl replyInfoImpl;
	private ForumCommentInfoImpl commentResult;
	private int position;
	SmsView smsView;
	ViewGroup sms_parent_rl;
	/**
	 * Captured from the SmsView each time OK is pressed, then copied into the outgoing reply by
	 * the background task.
	 */
	private int canSendSms;
	/**
	 * Set only in onActivityResult, so it stays null until the SmsView returns a selection.
	 */
	private String smsReceiveUserIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_reply_edit);
		// Required: initView dereferences this object without a null check.
		replyInfoImpl = (SeekHelpReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}
	private void initView() {
		mHeader = ((UIHeaderBarView) findViewById(R.id.ui_navigation_header));
		mHeader.setTitle("修改"+replyInfoImpl.getGlobalno()+"条回复");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn); 

	    ArrayList<AtActivity.AtUser> atusers = null;
		ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(
				ISeekHelpProvider.class);
		// If the parent help record is not in the local database, atusers stays null, so the
		// fragment gets no @-users and the SMS user list is empty.
		SeekHelpInfoImpl helpInfo = seekProvider.getSeekHelpInfoImplById((int)replyInfoImpl.getAskhelpid());
		if(helpInfo!=null){
			AtUsers au = new AtUsers();
			atusers=au.processSeekHelpInfoImpl(helpInfo);
		}
		String content = replyInfoImpl.getContent();
	    // When the reply has a top reply, the editor shows and edits that reply's content instead.
	    // doInBackground makes the same switch, so the id sent matches the text the user edited.
	    if(replyInfoImpl.getTopFromReplyInfoImpl()!=null){
	    	content=replyInfoImpl.getTopFromReplyInfoImpl().getContent();
	    }
		Bundle b = new Bundle();
		b.putInt("moduleId",13);
		b.putString("content", content);
		b.putBoolean("showFaces", true);
		SeekHelpReplyInfoImpl attSource = replyInfoImpl.getTopFromReplyInfoImpl()!=null ? replyInfoImpl.getTopFromReplyInfoImpl() : replyInfoImpl;
		// Attachments are passed only when the list is non-empty; otherwise the "atts" key is
		// absent.
		if(attSource.getAttachments()!=null&&attSource.getAttachments().size()>0){
			b.putSerializable("atts",
					(ArrayList) attSource.getAttachments());
		}
		b.putSerializable("atUsers", atusers);
		contentFrg =new ContentFragment();
		b.putString("PARAM_ET_HINT",getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(b);
		FragmentTransaction ft =fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();	
		
		//短信提醒用户
		initSmsView(atusers);
	}
	/**
	 * 短信提醒控件
	 */
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers){
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		// The listener rebuilds the PersonInfo list from atusers on every call, returning an empty
		// list when atusers is null.
		smsView = new SmsView(this,sms_parent_rl,new SmsView.GetSMSUsersListener() {
			
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list =new ArrayList<PersonInfo>();
				if(atusers!=null){
					for (AtActivity.AtUser atUser : atusers) {
						PersonInfo p=new PersonInfo();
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the SmsView, then re-reads its selected user ids so the next
		// submit sends the latest choice.
		if(smsView!=null){
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				SeekHelpReplyEditActivity.this.finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {}

			@Override
			public void onButtonLastClick(View view) {}
		});
	
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekHelpReplyEditActivity.this.finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content =  contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();

				//短信提醒
				canSendSms = smsView.canSendSms();

				// Rejects a submit only when both the text and the uploaded-attachment id string
				// are empty; text alone or attachments alone is enough.
				if(Util.isNullOrEmpty(content)&&attIds.length()<=0){
					DialogUtils.showTips(
							SeekHelpReplyEditActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
				}else if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(
							SeekHelpReplyEditActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				}else{
					new ForumReplyModifyTask(replyInfoImpl,content.toString(),attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}
	/**
	 * Sends the edited reply to the server off the UI thread. A "success" result shows a tip, then
	 * broadcasts and finishes; any other result shows a failure tip.
	 */
	class ForumReplyModifyTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private String attIds;
		private SeekHelpReplyInfoImpl info;
		private String content;
		private PacketCollector collector;
		public ForumReplyModifyTask(SeekHelpReplyInfoImpl info,String contents,String attIds){
			this.info=info;
			this.content=contents;
			this.attIds=attIds;
		}
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SeekHelpReplyEditActivity.this,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result!=null&&result.equals("success")){
				Util.hideSoftInputWindow(SeekHelpReplyEditActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(SeekHelpReplyEditActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Waits 1000 ms so the success tip stays visible before the refresh broadcast
				// (carrying the updated replyInfoImpl) is sent and the activity closes.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						i.putExtra("replyInfoImpl", replyInfoImpl);
						SeekHelpReplyEditActivity.this.sendBroadcast(i);
			             SeekHelpReplyEditActivity.this.finish();
					}
				}, 1000);
			}else{
				DialogUtils.showTips(SeekHelpReplyEditActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Switches to the top reply so the server receives that reply's id, matching the
			// content shown in the editor.
			if(info.getTopFromReplyInfoImpl()!=null){
				info=info.getTopFromReplyInfoImpl();
			}
			XmppManager xm =XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// If the connection is not both authenticated and connected, nothing is sent and null
			// is returned, which onPostExecute reports as a failure.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is filtered on this packet's id and created before sending, so the
				// server's reply cannot arrive unobserved.
				collector = conn
						.createPacketCollector(new PacketIDFilter(
								packet.getPacketID()));
				SeekHelpRepliesInfo replies = new SeekHelpRepliesInfo();
				// Marks the request as an edit of the existing reply identified by setId below.
				replies.setIsEdit(1);
				SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
				replyInfo.setId(info.getId());
				replyInfo.setContent(content);
				replyInfo.setAttids(attIds);
				replyInfo.smsremindreplyer = canSendSms;
				replyInfo.smsreminduserids = smsReceiveUserIds;
				replies.addReply(replyInfo);
				packet.addItem(replies);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// nextResult returns null if nothing arrives within Smack's reply timeout,
					// which leads to the failure path.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
                    e.printStackTrace();
				} finally {
					// Always cancels the collector, whether the send succeeded, timed out or
					// threw.
					if (collector != null) {
						collector.cancel();
					}
				}
				// Success means a non-null response whose type is not ERROR. The activity's own
				// replyInfoImpl is updated, not the top reply held in info.
				if (response != null
						&& response.getType() != IQ.IqType.ERROR) {
						SeekHelpReplyEditActivity.this.replyInfoImpl.setAttids(attIds);
						SeekHelpReplyEditActivity.this.replyInfoImpl.setContent(content);
					// Errors while syncing attachments are only printed. The edit has already been
					// accepted, so "success" is still returned.
					try {
						LoadAttachments.loadRemoteAtts(collector, conn, attIds, 3);
						contentFrg.copyUploadSuccessAttachments();
						SeekHelpReplyEditActivity.this.replyInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
		
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "success";
				}
			}
			return null;
		}
	}

	/**
	 * Required by ContentFragment.OnContentChangeListener; content changes need no handling here.
	 */
	@Override
	public void onContentChange() {
		
	}
}

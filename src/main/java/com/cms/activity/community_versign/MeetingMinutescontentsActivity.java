/*
 * Lets the user write the minutes for a meeting, or the summary text for a subject, and sends it
 * to the server over XMPP. onCreate reads the intent extras and builds a ContentFragment
 * pre-filled with the existing content, mentioned users and attachments. It also wires the back,
 * cancel and OK buttons. On OK, submitTask checks the fragment's text and upload state, then
 * starts one of two AsyncTasks depending on the "type" extra. Each task sends an IQ SET packet and
 * waits for the reply that carries the same packet id; on success it broadcasts a refresh action
 * and closes the screen after a short delay.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MeetingMinutescontentsActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	
	private UIHeaderBarView mHeader;
	private Button cancelBtn, okBtn;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private Context mContext;
	/**
	 * Either "meeting" or "subject"; it decides which id field is filled in onCreate and which
	 * task submitTask starts.
	 */
	private String type;
	/**
	 * Meeting id from the "id" extra, filled only when type is "meeting"; otherwise it stays 0.
	 */
	private int id;
	private String attids;
	private String content;
	 ArrayList<AtActivity.AtUser> atUsers;
	 private List<Attachment> atts = new ArrayList<Attachment>();
	 private int moduleid;
	 /**
	  * Subject id from the same "id" extra, read as a long and filled only when type is "subject".
	  */
	 private long subjectid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_minutescontents);
		mContext=this;
		this.mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		// The caller must supply a "type" extra, because it is compared here without a null check.
		if (type.equals("meeting")) {
			id=intent.getIntExtra("id", 0);
			mHeader.setTitle("会议纪要");
		}else if (type.equals("subject")) {
			subjectid=intent.getLongExtra("id", 0);
			moduleid=intent.getIntExtra("moduleid", 0);
			// The header title depends on moduleid; any value other than 29, 23 or 35 leaves the
			// title as the layout set it.
			if (moduleid==29) {
				mHeader.setTitle("意向书");
			}else if (moduleid==23) {
				mHeader.setTitle("研讨总结");
			}else if (moduleid==35) {
				mHeader.setTitle("咨询意向书");
			}
			
		}
		attids=intent.getStringExtra("attids");
		content=intent.getStringExtra("content");
		atUsers=(ArrayList<AtActivity.AtUser>) intent.getSerializableExtra("atUsers");
		/** 根据附件id获取列表 **/
		atts = LoadAttachments.loadLocalAtts(attids);
		// The fragment manager has to be assigned before initView, which commits a fragment
		// transaction with it.
		this.fmanger=this.getSupportFragmentManager();
		initView(); 
		initEvent();
		
	}
	
	public void initView() {
		this.cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		this.okBtn = (Button) this.findViewById(R.id.okBtn);
		// The fragment is created fresh, and its arguments carry the existing text and mentioned
		// users so the editor opens pre-filled.
		this.contentFrg = new ContentFragment();
		Bundle b = new Bundle();
		b.putString("content", content);
		b.putSerializable("atUsers", atUsers);
		contentFrg.setArguments(b);
		if (atts != null) {
			contentFrg.setAttachments(atts);
		}
		FragmentTransaction ft = this.fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}
	
	private void initEvent() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软件盘
				if (MeetingMinutescontentsActivity.this.getCurrentFocus() != null) {
					InputMethodManager im = (InputMethodManager) MeetingMinutescontentsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(MeetingMinutescontentsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(MeetingMinutescontentsActivity.this .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				MeetingMinutescontentsActivity.this.finish();
				MeetingMinutescontentsActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reuses the back handler, so both paths hide the keyboard, finish and play
				// the same slide-out animation.
				mHeader.getButtonPrev().performClick();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before submitting so that it does not cover the result
				// tip.
				Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
				submitTask();
			}
		});
	}
	
	@Override
	public void onContentChange() {
	}
	
	@Override
	protected void onDestroy() {
		// Depends on contentFrg, which initView sets during onCreate.
		Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
		super.onDestroy();
	}
	
	
	/**
	 * Reads the text and the attachments that finished uploading from the fragment, rejects the
	 * submit with a tip if it is not ready, and otherwise starts the task that matches type.
	 */
	private void submitTask() {
		String contents = contentFrg.getTextContent();
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		List<Attachment> atts = contentFrg.getAllSuccessAttachments();
		// Passes when either part has something: empty text with one uploaded attachment is
		// accepted, and so is text with no attachments.
		if(Util.isNullOrEmpty(contents) && atts.size() <= 0){
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"请填写内容");
			return;
		}
		
		// Even when the content is valid, a submit is refused while any attachment is still
		// uploading, so that no attachment id is left out.
		if(contentFrg.hasAttUploading()){
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
			return;
		}
		
		// A type other than "meeting" or "subject" passes the checks but sends nothing.
		if (type.equals("meeting")) {
			MinutescontentsTask mTask=new MinutescontentsTask(contents,attIds);
			mTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}else if (type.equals("subject")) {//意向书，研讨总结
			SummarizeTask mTask=new SummarizeTask(contents,attIds,id);
			mTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}
		
		
	}
	//会议
	private class MinutescontentsTask extends AsyncTask<String, Void, String>{

		String content;
		String attIds; 
		private PacketCollector collector;
		public MinutescontentsTask(String content,String attids) {
			super();
			this.content=content;
			this.attIds=attids;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				Toast.makeText(mContext, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is "success", the server's error message, or null when the user was not
			// connected or no reply arrived; null falls back to the generic failure tip.
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				// The one-second delay leaves the success tip on screen before the refresh
				// broadcast and finish.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				String tip = "提交失败";
				if (result != null) {
					tip = result;
				}
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, tip);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String result = null;
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// Called before the connection check, so the check below sees the connection state
			// after this preparation step.
			xmppManager.xmppPreExecute(xmppParams);
			if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
				XMPPConnection conn = xmppManager.getConnection();
				
					MeetingPacket packet = new MeetingPacket();
					packet.setType(IQ.IqType.SET);
					// The collector is created before the packet is sent, so a reply that arrives
					// at once is not missed.
					collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					
					MeetingListInfo requests = new MeetingListInfo();
					requests.setClient(3);
					requests.setIsminutes(1);
					
					MeetingDetilInfo request = new MeetingDetilInfo();
					// The meeting id comes from the activity's id field, which onCreate filled
					// from the intent.
					request.setConferenceid(id);
					request.setMinutesattids(attIds);
					request.setMinutescontent(content);
					
					requests.setmDetilInfos(request);
					
					packet.addItem(requests);
					
					IQ response = null;
					try {
						conn.sendPacket(packet);
						// Waits at most Smack's packet reply timeout; nextResult returns null if
						// no reply comes in time.
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally removes the collector from the connection whether
						// the send succeeded, failed or timed out.
						if (collector != null)
							collector.cancel();
					}
					// A reply of type ERROR yields its error message; no reply leaves result null.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						result = "success";
					} else if (response != null) {
						result = response.getError().getMessage();
					}
				
			}
			return result;
		}
		
	}
	//研讨，意向书
	private class SummarizeTask extends AsyncTask<String, Void, String>{
		int id;
		String content;
		String attIds;
		public SummarizeTask(String content,String attids,int id) {
			super();
			this.content=content;
			this.attIds=attids;
			this.id=id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				Toast.makeText(mContext, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				String tip = "提交失败";
				if (result != null) {
					tip = result;
				}
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, tip);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String result = null;
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(xmppParams);
			if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
				XMPPConnection conn = xmppManager.getConnection();
				
					// The packet is built with the static ModID from SubjectListActivity, not with
					// this activity's moduleid.
					SubjectPacket packet = new SubjectPacket(SubjectListActivity.ModID);
					packet.setType(IQ.IqType.SET);
					PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					
					SubjectsInfo requests = new SubjectsInfo();
					requests.setClient(3);
					requests.setIssummarize(1);
					
					SubjectInfo request = new SubjectInfo();
					System.out.println("---------id--++++++-----------"+id);
					// The subject is identified by the activity's subjectid field, which onCreate
					// read from the intent as a long.
					request.setId(subjectid);
					request.setSummarizeattids(attIds);
					request.setSummarize(content);
					
					requests.addRequest(request);
					
					packet.addItem(requests);
					
					IQ response = null;
					try {
						conn.sendPacket(packet);
						// Same wait as the meeting task: it is bounded by Smack's reply timeout,
						// and a null response ends as a failure tip.
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null)
							collector.cancel();
					}
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						result = "success";
					} else if (response != null) {
						result = response.getError().getMessage();
					}
				
			}
			return result;
		}
		
	}
}

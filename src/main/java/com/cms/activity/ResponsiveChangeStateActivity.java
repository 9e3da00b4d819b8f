/*
 * Changes a responsive item's state to the status passed in the intent. It attaches text and
 * attachments entered in a ContentFragment. OK runs ChangeResponsiveStateInfoTask, which sends a
 * SET IQ with the item id, new state and content, then waits for the matching reply. On success
 * the task writes the new state into the passed info object, broadcasts it and finishes after one
 * second; on failure it shows an error tip and stays open.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResStateInfoPacket;
import com.cms.xmpp.packet.model.ResStateInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ResponsiveChangeStateActivity extends BaseFragmentActivity
				implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView	mHeader;
	private Button cancelBtn;
	private Button okBtn;
	
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	
	private String title;
	private String content;
	
	private ResponsiveStatus responsiveStatus;
	private ChangeResponsiveStateInfoTask changeResponsiveStateInfoTask;
	private ResponsiveInfoImpl responsiveInfoImpl;
	
	private int iUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responsive_state_operate);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		
		iUserId = XmppManager.getInstance().getUserId();
		// initView calls toDescription on this value, so callers must supply the
		// "responsiveStatus" extra.
		responsiveStatus = (ResponsiveStatus) intent.getParcelableExtra("responsiveStatus");
		
		// This object is updated and broadcast back after a successful change, and its id is sent
		// in the request.
		responsiveInfoImpl = (ResponsiveInfoImpl) intent.getSerializableExtra("ARGUMENTS_RESPONSIVE_INFO");
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		String headTitle = responsiveStatus.toDescription();
		mHeader.setTitle(headTitle);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		Bundle args = new Bundle();
		args.putString("content", content);
		contentFrg = new ContentFragment(); 
		contentFrg.setArguments(args);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl,contentFrg);
		ft.commit();
		
		
	}

	private void initEvent() {
		// Hides the soft keyboard when a view has focus before closing, then plays the slide-out
		// animation.
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View focusView = getCurrentFocus();
				if (focusView != null) { 
					//隐藏键盘
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reuses the header back handler so both exits behave identically.
				mHeader.getButtonPrev().performClick();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitTask();
			}
		});
	}

	private void submitTask() {
		// Submitting is refused while any attachment is still uploading, so only finished uploads
		// are sent.
		if(contentFrg.hasAttUploading()){
			DialogUtils.showTips(this.getWindow().getDecorView(), 
					R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
			return;
		}
		content = contentFrg.getTextContent();
		// Only successfully uploaded attachment ids are sent.
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		this.changeResponsiveStateInfoTask = new ChangeResponsiveStateInfoTask(
				responsiveStatus, content, attIds);
		this.changeResponsiveStateInfoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	
	private class ChangeResponsiveStateInfoTask extends AsyncTask<String, Void, String>{
		
		private CProgressDialog dialog;
		private PacketCollector collector;
		private ResponsiveStatus param;
		private String content,attids;
		public ChangeResponsiveStateInfoTask(ResponsiveStatus solve, String content, String attids) {
			this.param = solve;
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(ResponsiveChangeStateActivity.this, this.collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if(collector != null){
				collector.cancel();
			}
			if(dialog != null){
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// result is non-null only when a non-error reply arrived; doInBackground then returns
			// "success".
			if(result != null){
				
				DialogUtils.showTips(getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_success, "诉求状态修改成功");
				
				// After 1000 ms the new state is stored on responsiveInfoImpl and sent with
				// ACTION_REFRESH_RESPONSIVE_BASE_INFO so listeners can refresh, then the screen
				// closes.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REFRESH_RESPONSIVE_BASE_INFO");
						responsiveInfoImpl.setResponsivestate(param.toInteger());
						intent.putExtra("mResponsiveInfoImpl", responsiveInfoImpl);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			}
			else{
				DialogUtils.showTips(getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, "诉求状态修改失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				ResStateInfoPacket packet = new ResStateInfoPacket();
				packet.setType(IQ.IqType.SET);
				// Created before sendPacket so the reply matching this packet ID is captured.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				ResStateInfo resstateInfo=new ResStateInfo();
				resstateInfo.setResponsiveid(responsiveInfoImpl.getResponsiveid());
				resstateInfo.setState(param.toInteger());
				//处理通过时，添加执行人信息
				if(param.toInteger() == ResponsiveStatus.Audit.toInteger()){
					resstateInfo.setExecid(""+iUserId);
				}
				resstateInfo.setClient(3);
				resstateInfo.setContent(content);
				resstateInfo.setAttids(attids);
				packet.addItem(resstateInfo);
				IQ receive = null;
				try {
					conn.sendPacket(packet);
					// Waits up to the reply timeout; a timeout leaves receive null.
					receive = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector != null){
						collector.cancel();
					}
				}
				if (receive == null
						|| receive.getType() == IQ.IqType.ERROR) {
					// A timeout, exception or ERROR reply yields null, which onPostExecute reports
					// as failure.
					return null;
				} else {
					Log.d("ResstateInfoPacket", receive.toXML());
					return "success";
				}
			}
			// Without a connected, authenticated session nothing is sent and the failure tip is
			// shown.
			return null;
		}
	}

	@Override
	public void onContentChange() {
		
	}
	@Override
	protected void onDestroy() {
		if(changeResponsiveStateInfoTask != null){
			// Cancelling stops the background send. The direct onCancelled call releases the
			// collector and dismisses the progress dialog before the activity goes away.
			changeResponsiveStateInfoTask.cancel(true);
			changeResponsiveStateInfoTask.onCancelled();
		}
		super.onDestroy();
	}
}

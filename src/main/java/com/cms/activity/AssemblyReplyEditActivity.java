/*
 * Lets the user change the text and attachments of an existing assembly reply and sends the change
 * over XMPP. onCreate reads the serialized reply from the launching intent. It then fills the
 * header title and a ContentFragment with the reply's text, its attachments and the users that can
 * be @-mentioned, and sets up the buttons. The OK button checks the fragment's input and starts
 * ReplyModifyTask. That task sends an "edit" IQ of type SET, waits for the response with the same
 * packet ID, and on success updates the reply object and broadcasts it. When the reply wraps a
 * base reply, the base reply's number, text and id are used throughout.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.AtUsers;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.db.provider.AssemblyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyReplyPacket;
import com.cms.xmpp.packet.model.AssemblyRepliesInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AssemblyReplyEditActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {

	private Button cancelBtn;
	private Button okBtn;

	private ContentFragment contentFrg;

	private FragmentManager fm;

	/**
	 * The reply being edited, read from the "replyInfoImpl" intent extra. initView and the task
	 * both dereference it, so the extra must be present.
	 */
	private AssemblyReplyInfoImpl replyInfoImpl;

	private UIHeaderBarView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		// This must run before initView, which reads the field to build the title and the fragment
		// arguments.
		replyInfoImpl = (AssemblyReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");

		initView();

		initEvents();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		// The values start from this reply. If it wraps a base reply, that reply's number and text
		// replace both, so the title and the prefilled text describe the reply whose id submitEdit
		// sends.
		int n = replyInfoImpl.getGlobalNo();
		String content = replyInfoImpl.getContent();
		if (replyInfoImpl.getBaseReplyInfoImpl() != null)
		{
			content = replyInfoImpl.getBaseReplyInfoImpl().getContent();
			n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
		}
		mHeader.setTitle(String.format("修改第%s条回复", n));


		// atusers stays null when no request is stored locally for the reply's procedure id, and
		// the null is still put into the bundle.
		ArrayList<AtActivity.AtUser> atusers = null;
		AssemblyProviderImpl requestProvider = new AssemblyProviderImpl();
		AssemblyInfoImpl requestInfo = requestProvider.getRequestById(replyInfoImpl.getProcedureid());
		if (requestInfo != null)
		{
			AtUsers au = new AtUsers();
			atusers = au.processRequestInfoImpl(requestInfo);
		}

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		attBundle.putString("content", content);
		attBundle.putBoolean("showFaces", true);
		// Attachments are passed only when at least one exists, so a null list and an empty list
		// both leave "atts" out.
		if (replyInfoImpl.getAttachments() != null && replyInfoImpl.getAttachments().size() > 0)
		{
			attBundle.putSerializable("atts", (ArrayList) replyInfoImpl.getAttachments());
		}
		attBundle.putSerializable("atUsers", atusers);
		contentFrg = new ContentFragment();
		attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(attBundle);

		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();

	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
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

				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Submitting needs either text or at least one attachment id. Empty text with an
				// empty id string shows an error tip and returns.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}
				// Even when content is present, any attachment that is still uploading blocks
				// submission.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				ReplyModifyTask task = new ReplyModifyTask(replyInfoImpl, content, attIds);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
	}

	/**
	 * Runs the edit request off the UI thread. onPreExecute shows a progress dialog that cannot be
	 * cancelled, doInBackground sends the IQ, and onPostExecute dismisses the dialog and reports
	 * the outcome. A null result covers four cases: not connected, no response within the timeout,
	 * an error response, or an exception while sending.
	 */
	private class ReplyModifyTask
			extends AsyncTask<CharSequence, Void, AssemblyReplyInfoImpl> {

		private ProgressDialog dialog;
		/**
		 * Collects the response that matches the request's packet ID. It is created inside
		 * submitEdit, so it stays null until a packet has actually been built.
		 */
		private PacketCollector collector;
		private String content;
		private String attIds;
		private AssemblyReplyInfoImpl replyInfoImpl;

		public ReplyModifyTask(AssemblyReplyInfoImpl replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(AssemblyReplyEditActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(AssemblyReplyInfoImpl result) {
			super.onPostExecute(result);
			// The null check is needed because doInBackground can return before submitEdit creates
			// the collector.
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			if (result != null) {
				Util.hideSoftInputWindow(AssemblyReplyEditActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "修改回复成功");
				// The broadcast and finish wait 1000 ms so the success tip stays visible. The
				// broadcast carries the updated reply so receivers can refresh with it.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", result);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改回复失败");
			}
		}

		@Override
		protected AssemblyReplyInfoImpl doInBackground(CharSequence... params) {
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			XmppManager xmppManager = XmppManager.getInstance();
			// xmppPreExecute runs before the state check. If the manager is still not connected
			// and authenticated afterwards, the task returns null and the failure tip is shown.
			xmppManager.xmppPreExecute(xmppParams);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				return submitEdit(xmppManager);
			}
			return null;
		}

		private AssemblyReplyInfoImpl submitEdit(XmppManager xmppManager) {
			// The edit applies to the base reply when one exists, which matches the number and
			// text shown in initView.
			AssemblyReplyInfoImpl replyInfo = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null)
			{
				replyInfo = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xmpp = XmppManager.getInstance();
			if (xmpp.isAuthenticated() && xmpp.isConnected()) {
				XMPPConnection connection = xmpp.getConnection();

				AssemblyReplyPacket assemblyReplyPacket = new AssemblyReplyPacket();
				// The collector is registered with the new packet's ID before sending, so the
				// response cannot arrive before anything is listening for it.
				collector = connection.createPacketCollector(new PacketIDFilter(assemblyReplyPacket.getPacketID()));

				AssemblyRepliesInfo repliesInfo = new AssemblyRepliesInfo();
				assemblyReplyPacket.setType(IQ.IqType.SET);
				repliesInfo.setIsEdit(1);
				repliesInfo.setAction("edit");
				AssemblyReplyInfo replyInfoM = new AssemblyReplyInfo();
				replyInfoM.setId(replyInfo.getId());
				replyInfoM.setContent(content);
				replyInfoM.setAttIds(attIds);
				repliesInfo.setReply(replyInfoM);
				assemblyReplyPacket.addItem(repliesInfo);
				IQ response = null;
				try {
					connection.sendPacket(assemblyReplyPacket);
					// nextResult blocks for up to the Smack reply timeout and returns null if
					// nothing arrives, which leads to a null result.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector whether the wait succeeded,
					// timed out or threw.
					if (collector != null) {
						collector.cancel();
					}
				}
				// Only a response that is not an error counts as success. The local reply then
				// gets the submitted text and ids, and its attachment list is rebuilt from attIds
				// through LoadAttachments before it is returned to onPostExecute.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("AssemblyReplyPacket", response.toXML());
					replyInfo.setContent(content);
					replyInfo.setAttIds(attIds);
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, replyInfo.getId());
					contentFrg.copyUploadSuccessAttachments();
					replyInfo.setAttachments(LoadAttachments.loadLocalAtts(attIds));
					return replyInfo;
				}
			}
			return null;
		}
	}

	/**
	 * The listener method is required by ContentFragment.OnContentChangeListener and does nothing,
	 * because the text is read only when OK is pressed.
	 */
	@Override
	public void onContentChange() {

	}

}

/*
 * Lets the user post a new reply that quotes an existing assembly reply, sent over XMPP. The
 * screen reuses the reply-edit layout with a ContentFragment that starts empty and offers
 * @-mention users taken from the locally stored request. The OK button checks the input and starts
 * ReplyRefAddTask. That task sends a "ref" IQ of type SET carrying the quoted reply's id, the
 * request id, the new text and the attachment ids. The task reports its outcome as a message
 * string, and on success broadcasts a reload request rather than a reply object.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class AssemblyReplyRefAddActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {

	private Button cancelBtn;
	private Button okBtn;

	private ContentFragment contentFrg;

	private FragmentManager fm;

	private AssemblyReplyInfoImpl replyInfoImpl;

	private UIHeaderBarView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		// The quoted reply, read from the intent extra. It must be present, because initView
		// dereferences it.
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

		replyInfoImpl.getContent();
		// The number comes from the base reply when one is wrapped, so the header names the reply
		// whose id is later sent as the quoted one.
		int n = replyInfoImpl.getGlobalNo();
		if (replyInfoImpl.getBaseReplyInfoImpl() != null)
		{
			n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
		}
		mHeader.setTitle(String.format("引用第%s条回复", n));

		ArrayList<AtActivity.AtUser> atusers = null;
		AssemblyProviderImpl requestProvider = new AssemblyProviderImpl();
		AssemblyInfoImpl requestInfo = requestProvider.getRequestById(replyInfoImpl.getProcedureid());
		if (requestInfo != null)
		{
			AtUsers au = new AtUsers();
			atusers = au.processRequestInfoImpl(requestInfo);
		}

		// Only the intent source, the mention users and the hint are passed, with no content or
		// attachments, so the fragment starts empty.
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		attBundle.putSerializable("atUsers", atusers);
		contentFrg = new ContentFragment();
		attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
				// peekDecorView returns null when the decor view has not been created yet. The
				// keyboard is hidden only when a decor view exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();

				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// This is the same check as on the edit screen: text or at least one attachment id
				// is required, and pending uploads block sending.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				ReplyRefAddTask task = new ReplyRefAddTask(replyInfoImpl, content, attIds);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
	}

	/**
	 * Unlike the edit task, the result is a message string that onPostExecute shows as the tip in
	 * both branches.
	 */
	private class ReplyRefAddTask
			extends AsyncTask<CharSequence, Void, String> {

		private ProgressDialog dialog;
		private PacketCollector collector;
		private String content;
		private String attIds;
		private AssemblyReplyInfoImpl replyInfoImpl;

		public ReplyRefAddTask(AssemblyReplyInfoImpl replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// This is called on the UI thread after cancellation and stops the collector from
			// waiting for the response.
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(AssemblyReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			// Success is detected by the text. "引用成功" contains "成功", while the two failure
			// messages "引用失败" and "尚未登录" do not, so both failures take the error branch and show
			// their own message.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(AssemblyReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				// No reply object comes back, so the broadcast sets "isNeedReloadReply" to ask
				// receivers to reload replies. It waits 1000 ms so the success tip stays visible.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
				// The keyboard is hidden immediately, before the delayed broadcast and finish run.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			XmppManager xmppManager = XmppManager.getInstance();
			// If the manager is still not connected and authenticated after xmppPreExecute, the
			// not-logged-in message is returned.
			xmppManager.xmppPreExecute(xmppParams);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				return submitReference(xmppManager);
			}
			return "尚未登录";
		}

		private String submitReference(XmppManager xmppManager) {
			// The base reply's id is quoted when one exists, which matches the number shown in the
			// title.
			AssemblyReplyInfoImpl replyInfo = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null)
			{
				replyInfo = replyInfo.getBaseReplyInfoImpl();
			}
			XmppManager xmpp = XmppManager.getInstance();
			if (xmpp.isAuthenticated() && xmpp.isConnected()) {
				XMPPConnection connection = xmpp.getConnection();

				AssemblyReplyPacket assemblyReplyPacket = new AssemblyReplyPacket();
				collector = connection.createPacketCollector(new PacketIDFilter(assemblyReplyPacket.getPacketID()));

				AssemblyRepliesInfo repliesInfo = new AssemblyRepliesInfo();
				assemblyReplyPacket.setType(IQ.IqType.SET);
				repliesInfo.setIsRef(1);
				repliesInfo.setAction("ref");
				AssemblyReplyInfo replyInfoM = new AssemblyReplyInfo();
				replyInfoM.setId(replyInfo.getId());
				replyInfoM.setContent(content);
				replyInfoM.setAttIds(attIds);
				// The request id always comes from the outer replyInfoImpl, even when the quoted
				// id comes from the base reply.
				replyInfoM.setRequestId(replyInfoImpl.getProcedureid());
				repliesInfo.setReply(replyInfoM);
				assemblyReplyPacket.addItem(repliesInfo);
				IQ response = null;
				try {
					connection.sendPacket(assemblyReplyPacket);
					// nextResult waits for up to the Smack reply timeout and returns null on
					// timeout.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector whatever the outcome of the send
					// or the wait.
					if (collector != null) {
						collector.cancel();
					}
				}
				// A response that is not an error loads the remote attachments, copies the
				// uploaded ones and returns the success message. A timeout, an error response or
				// an exception falls through to the failure message.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, replyInfo.getId());
					contentFrg.copyUploadSuccessAttachments();
					return "引用成功";
				}
			}
			return "引用失败";
		}
	}

	/**
	 * The listener method is required by the fragment interface and does nothing, because the text
	 * is read only when OK is pressed.
	 */
	@Override
	public void onContentChange() {

	}

}

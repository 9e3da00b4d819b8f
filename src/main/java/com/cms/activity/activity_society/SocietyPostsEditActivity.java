/*
 * Edits the text and attachments of an existing society post and reports the change back to the
 * post list. The post comes in as the serializable extra "postInfoImpl", along with its list
 * position. A ContentFragment is prefilled with the post's text and attachments. The OK button
 * sends a SocietyPostsModifyTask, a SET IQ marked as an edit, and waits for the reply. On success
 * the same postInfoImpl object is updated in place, and after one second a refresh broadcast
 * carries it and the position back before the activity finishes.
 */
package com.cms.activity.activity_society;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.SocietyPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.enums.EnumClients;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyPostsEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private FragmentManager fmanger;
	private SocietyPostInfoImpl postInfoImpl;
	private Button cancelBtn;
	private Button okBtn;
	private UIHeaderBarView mHeader;
	private ContentFragment contentFrg;
	/**
	 * -1 when the extra is missing; it is only echoed back in the success broadcast.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_edit);
		// Must not be null, because initView reads its contents.
		postInfoImpl = (SocietyPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改帖子");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		
		Bundle b = new Bundle();
		// The module id is passed to ContentFragment as it stands.
		b.putInt("moduleId", 13);
		b.putString("content", postInfoImpl.getContents());
		// Attachments are added only when present; the cast needs the list to be an ArrayList, or
		// a ClassCastException is thrown.
		if(postInfoImpl.getAttachments()!=null && postInfoImpl.getAttachments().size()>0){
			b.putSerializable("atts", (ArrayList<Attachment>)postInfoImpl.getAttachments());
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}
	
	private void initEvent() {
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
				// Sends when there is text or any attachment id; for example, empty text with a
				// non-empty attIds still sends. attIds must not be null here.
				if(!Util.isNullOrEmpty(content) || attIds.length() > 0) {
					new SocietyPostsModifyTask(postInfoImpl, content.toString(), attIds)
					.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					DialogUtils.showTips(SocietyPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
				}
			}
		});
	}

	/**
	 * Content changes are ignored; the fragment is read only when OK is pressed.
	 */
	@Override
	public void onContentChange() {
	}
	
	/**
	 * Returns "success" or null; the parameters are unused, and all inputs arrive through the
	 * constructor.
	 */
	class SocietyPostsModifyTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private SocietyPostInfoImpl info;
		private String contents;
		private CProgressDialog dialog;
		private String attIds;

		public SocietyPostsModifyTask(SocietyPostInfoImpl info, String contents, String attIds) {
			this.info = info;
			this.contents = contents;
			this.attIds = attIds;
		}
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SocietyPostsEditActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before either tip is shown.
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				
				DialogUtils.showTips(SocietyPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The delay keeps the success tip on screen for a second. Posting on the header
				// view runs the broadcast and finish on the UI thread.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(SocietyPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						// By now this object holds the new contents and attachments set in
						// doInBackground, because info and postInfoImpl are the same instance.
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
				
			} else {
				DialogUtils.showTips(SocietyPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				final XMPPConnection conn = xm.getConnection();
				SocietyPostPacket postsPacket = new SocietyPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				SocietyPostsInfo postsInfo = new SocietyPostsInfo();
				// isedit set to 1 with one post carrying the post id, the new text, the fragment's
				// attachment id string and the Android client value.
				postsInfo.setIsedit(1);
				SocietyPostInfo postInfo = new SocietyPostInfo();
				postInfo.setPostid(info.getPostid());
				postInfo.setContents(contents);
				postInfo.setAttids(attIds);
				postInfo.setClient(EnumClients.android.getValue());
				postsInfo.addPost(postInfo);
				postsPacket.addItem(postsInfo);
				IQ response = null;

				// Created before sending so the reply is matched by packet id; it is cancelled in
				// finally on every path.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				try {
					conn.sendPacket(postsPacket);
					// 在timeout毫秒内等待知道请求结果返回
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}

				// The server's current attachments are loaded, uploads copied, and local fields
				// updated before returning, so onPostExecute and the broadcast see the edited
				// post.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostid());  // load服务器端最新的Attachment
					contentFrg.copyUploadSuccessAttachments();
					postInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
					postInfoImpl.setAttachmentids(attIds);
					postInfoImpl.setContents(contents);
					return "success";
				}
			}
			// null covers a missing connection or login, a timeout, an exception or an ERROR
			// reply; all of them show the failure tip.
			return null;
		}
	}
}

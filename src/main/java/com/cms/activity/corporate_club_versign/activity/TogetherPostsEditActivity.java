/*
 * Edits the text and attachments of one existing shared post. onCreate reads the post and its list
 * position from the intent and loads the post's text and attachments into a ContentFragment. OK
 * rejects a post with neither text nor attachment IDs, or with an upload still running; otherwise
 * ForumPostsModifyTask sends an IQ SET with the post's ID, new contents and attachment IDs. On a
 * non-error reply the task reloads attachment data, writes the new values into the same post
 * object, and one second later broadcasts that post with its position and closes.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class TogetherPostsEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	
	private TogetherPostInfoImpl postInfoImpl;
	
	private UIHeaderBarView mHeader;
    private FragmentManager fmanger;
    private ContentFragment contentFrg ;
    private Button cancelBtn;
    private Button okBtn;
    
    /**
     * Defaults to -1 when the extra is absent and is sent back unchanged in the refresh broadcast.
     */
    private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_edit);
		postInfoImpl = (TogetherPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改留言");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		
		Bundle args = new Bundle();
		args.putInt("moduleId", 13);
		args.putString("content", postInfoImpl.getContents());
		args.putBoolean("showFaces", true);
		
		// Attachments are passed only when the list is non-empty; the cast needs the stored list
		// to be an ArrayList at runtime or it throws ClassCastException.
		if(postInfoImpl.getAttachments() != null && postInfoImpl.getAttachments().size() > 0){
			args.putSerializable("atts", (ArrayList<Attachment>)postInfoImpl.getAttachments());
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(args) ;
		FragmentTransaction ft = fmanger.beginTransaction();
		// replace, not add, so content_fl holds only this fragment.
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}
	
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish() ;
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
				
			}
		}) ;
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// A post is refused only when both text and attachment IDs are empty, so an
				// attachment-only edit passes; the upload check comes second.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(
							TogetherPostsEditActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
				}else if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(
							TogetherPostsEditActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				}else{
					// The task gets the activity's own post object, which doInBackground updates
					// in place on success.
					new ForumPostsModifyTask(postInfoImpl, content.toString(), attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
	}
	
	
	
	@Override
	public void onContentChange() {
		
	}
	
	class ForumPostsModifyTask extends AsyncTask<String, Void, String>{
		private CProgressDialog dialog;
		private PacketCollector collector;
		private TogetherPostInfoImpl info;
		private String contents;
		private String attIds;
		public ForumPostsModifyTask(TogetherPostInfoImpl info, String contents, String attIds){
			this.info = info;
			this.contents = contents;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherPostsEditActivity.this, collector);
	        dialog.show() ;
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(
						TogetherPostsEditActivity.this.getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The broadcast and finish run 1000 ms after the success tip is shown; on failure
				// the screen stays open for another try.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent refreshIntent = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						refreshIntent.putExtra("position", position);
						// By now the post object holds the new contents, attachment IDs and
						// attachments set in doInBackground, so receivers get the edited version
						// at its position.
						refreshIntent.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(refreshIntent);
						finish();
					}
				}, 1000);
				
			}else{
				DialogUtils.showTips(
						TogetherPostsEditActivity.this.getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance() ;
	        xm.xmppPreExecute(new XmppManager.XmppParams()) ;
	        if (xm.isAuthenticated() && xm.isConnected()) {
	            XMPPConnection conn = xm.getConnection() ;
	            TogetherPostPacket postsPacket = new TogetherPostPacket();
	            postsPacket.setType(IQ.IqType.SET);
	            ForumPostsInfo postsInfo = new ForumPostsInfo();
	            // The max time is the device's current time as "yyyy-MM-dd HH:mm:ss" in the
	            // default locale, not a value read from the database.
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) ;
	            Calendar cal = Calendar.getInstance() ;
	            String maxUpdateTime = format.format(cal.getTime());
	            postsInfo.setMaxTime(maxUpdateTime);
	            
	            ForumPostInfo postInfo = new ForumPostInfo();
	            // Only the existing post ID identifies the post here; no thread ID is set on this
	            // request.
	            postInfo.setPostId(info.getPostId());
	            postInfo.setContents(contents);
	            postInfo.setAttachmentids(attIds);
	            postsInfo.add(postInfo);
	            postsPacket.addItem(postsInfo);
	            // Registered before sending and matched by packet ID, so only the reply to this
	            // request is taken.
	            collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
	            IQ response = null;
	            try {
	                conn.sendPacket(postsPacket);
	                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	            } catch (Exception e) {
	                e.printStackTrace() ;
	            } finally {
	                // The collector is cancelled in every path, after the wait either returns or
	                // throws.
	                if (collector != null) collector.cancel() ;
	            }
	            // Any reply that is not an error IQ counts as success; a null reply (timeout or
	            // exception) skips all the updates below.
	            if (response != null && response.getType() != IQ.IqType.ERROR) {
	                // Remote attachment data is fetched for these IDs and this post ID before
	                // local attachments are copied and loaded from the same IDs.
	                LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostId());
	                contentFrg.copyUploadSuccessAttachments();
	                postInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
	                postInfoImpl.setAttachmentids(attIds);
	                postInfoImpl.setContents(contents);
	                return "success";
	            }
	        }
			return null;
		}
		
	}
}

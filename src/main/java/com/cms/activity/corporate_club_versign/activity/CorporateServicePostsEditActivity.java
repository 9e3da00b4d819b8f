/*
 * Edits one existing post, passed in as "postInfoImpl" together with its list "position". A
 * ContentFragment is seeded with the post's text and any attachments. OK checks the input and then
 * starts a ForumPostsModifyTask, which sends an IQ SET with the post's id, the new text, the
 * current time and any attachment ids. When the server gives a reply that is not ERROR, the task
 * syncs the attachments and updates the shared post object in place. After a one-second delay the
 * activity broadcasts a refresh with the position and the updated object, then finishes.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServicePostPacket;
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

public class CorporateServicePostsEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private ContentFragment contentFrg;

    private Button cancelBtn;
    private Button okBtn;
    private FragmentManager fmanger;
    /**
     * The same object is handed to the task as info. doInBackground updates it in place, and then
     * it is broadcast back.
     */
    private CorporateServicePostInfoImpl postInfoImpl;
    private UIHeaderBarView mHeader;
    /**
     * Defaults to -1 when the extra is missing. It is only echoed back in the refresh broadcast.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_post_edit);

        postInfoImpl = (CorporateServicePostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
        position = getIntent().getIntExtra("position", -1);
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView(){
        mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("修改留言");

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        Bundle b = new Bundle();
        b.putInt("moduleId", 13);
        b.putString("content", postInfoImpl.getContents());
        b.putBoolean("showFaces", true);
        // Attachments are passed only when the list is not empty. The cast requires the list to be
        // an ArrayList at runtime.
        if(postInfoImpl.getAttachments()!=null&&postInfoImpl.getAttachments().size()>0){
            b.putSerializable("atts", (ArrayList)postInfoImpl.getAttachments());
        }
        contentFrg = new ContentFragment();
        contentFrg.setArguments(b);
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace puts the fragment into the container R.id.content_fl.
        ft.replace(R.id.content_fl, contentFrg);
        ft.commit();
    }

    private void initEvent(){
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
                String content =  contentFrg.getTextContent();
                String attIds =  contentFrg.getAllSuccessAttachmentIds();
                // The checks run in order. If the text and the ids are both empty, a fill-in tip
                // is shown. If an upload is still in progress, an upload tip is shown. Only
                // otherwise does the task run. For example, text "hi" while an upload is running
                // stops at the second tip.
                if(Util.isNullOrEmpty(content)&&attIds.length()<=0){
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "请填写内容");
                }else if(contentFrg.hasAttUploading()){
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                }else{
                    // Passes postInfoImpl itself, so what the task changes is what the broadcast
                    // later carries.
                    new ForumPostsModifyTask(postInfoImpl, content.toString() ,attIds)
                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onContentChange() {

    }

    class ForumPostsModifyTask extends AsyncTask<String, Void, String> {
        private String attIds;
        private String contents;
        private CorporateServicePostInfoImpl info;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public ForumPostsModifyTask(CorporateServicePostInfoImpl info, String contents, String attIds) {
            this.info = info;
            this.contents = contents;
            this.attIds = attIds;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created and shown on the UI thread before the background work
            // starts.
            dialog = new CProgressDialog(CorporateServicePostsEditActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result != null && result.equals("success")) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // After the success tip, the broadcast and finish run 1000 ms later, posted
                // through mHeader on the main thread. On failure the screen stays open.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        i.putExtra("position", position);
                        // Carries the object as doInBackground left it, with the new contents,
                        // attachments and ids.
                        i.putExtra("postInfoImpl", postInfoImpl);
                        sendBroadcast(i);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServicePostPacket postsPacket = new CorporateServicePostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                // Unlike a new reply, the max time here is the device's current time in the
                // yyyy-MM-dd HH:mm:ss pattern, not a stored value.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                String maxUpdateTime = format.format(cal.getTime());
                postsInfo.setMaxTime(maxUpdateTime);
                ForumPostInfo postInfo = new ForumPostInfo();
                postInfo.setPostId(info.getPostId());
                postInfo.setContents(contents);
                // Attachment ids are set only when they are not empty. Otherwise the field is left
                // unset on the packet.
                if(!TextUtils.isEmpty(attIds)){
                    postInfo.setAttachmentids(attIds);
                }
                postsInfo.add(postInfo);
                postsPacket.addItem(postsInfo);
                // The collector is registered before sending, so a reply matched by packet id
                // cannot arrive unseen.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        postsPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(postsPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // The steps run in this order: remote attachments are loaded for this post, the
                // uploaded files are copied through the fragment, and local attachments are read
                // back from attIds. The local object takes the new attachments, ids and contents
                // only on a reply that is not ERROR.
                if (response != null && response.getType() != IQ.IqType.ERROR){
                    // 同步附件并更新本地留言信息
                    LoadAttachments.loadRemoteAtts(collector,conn,attIds,info.getPostId());
                    contentFrg.copyUploadSuccessAttachments();
                    postInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                    postInfoImpl.setAttachmentids(attIds);
                    postInfoImpl.setContents(contents);
                    result = "success";
                }
            }
            return result;
        }
    }

}

/*
 * Shows the posts of one subject and lets the user reply to it. The subject comes in as the
 * "subjectImpl" intent extra and is handed to a CorporateServicePostsFragment, which lists the
 * posts, while a reply bar at the bottom collects text and attachments. A reply can come from the
 * send button, or from a result with request code 119 that carries content and attachment ids.
 * Either way it runs a ForumPostsTask, which sends one XMPP IQ SET for the subject's thread and
 * waits for the matching reply. On success the input is cleared and a refresh broadcast goes out.
 * Both the back key and the header's back button lead to the same exit logic, which asks before
 * leaving while a file is still uploading.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorporateServicePostsFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.provider.CorporateServicePostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServicePostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorporateServicePostsActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener {
    private ViewGroup rootView;
    private UIHeaderBarView mHeader;
    private UIReplyBarView sendReplyView;
    private CorporateServicePostsFragment postsFragment;
    private FragmentManager fm;
    /**
     * Read from the intent and never replaced. It must be present, because initView reads its
     * title at once, and the task reads its thread id.
     */
    private CorporateServiceSubjectInfoImpl subjectImpl;
    /**
     * The input that last sent through the send button, kept so a successful post can clear it and
     * hide the keyboard. It stays null until that button has been used.
     */
    private EditText send_et;
    /**
     * Only the most recently started task is kept. submitReply overwrites it, so onDestroy cancels
     * only the last one.
     */
    private ForumPostsTask forumPostsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) View.inflate(this, R.layout.activity_forum_posts, null);
        setContentView(rootView);
        fm = getSupportFragmentManager();
        subjectImpl = (CorporateServiceSubjectInfoImpl) getIntent()
                .getSerializableExtra("subjectImpl");
        // When the lock callback reports type 2, the app-lock flag is switched off. onResume
        // switches it back on every time the screen returns.
        LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
            @Override
            public void onLockApp(int type) {
                if (type == 2) {
                    setNeedLockApp(false);
                }
            }
        });
        // initView must run first, because initEvents attaches listeners to mHeader and
        // sendReplyView, which initView looks up.
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(subjectImpl.getTitle());
        Bundle b = new Bundle();
        // The fragment gets the same subject object through its arguments bundle.
        b.putSerializable("subjectImpl", subjectImpl);
        postsFragment = new CorporateServicePostsFragment();
        postsFragment.setArguments(b);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.posts_ll, postsFragment);
        trans.commit();

        sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
        sendReplyView.setTuWenEtHint("请输入文字");
        sendReplyView.setReplyCommentCanSendSms(false);
        // The voice view is built in code, starts hidden and is added to the root layout. The
        // reply bar then gets it through setVoiceView.
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(
                CorporateServicePostsActivity.this);
        voiceView.setVisibility(View.GONE);
        rootView.addView(voiceView);

        // 回帖基本参数
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 14;
        replyParamModel.modelId = 0;

        // This activity receives the attachments picked in the reply bar and passes them to the
        // posts fragment.
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setReplyParamModel(replyParamModel);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // There are three ways out. If uploads are pending, a confirmation is shown first.
                // If none are pending, the screen closes at once. With no fragment it closes with
                // a different enter animation.
                if(postsFragment!=null){
                    boolean f = postsFragment.hasFileIsUplading();
                    if(f){
                        // finish runs only from the submit callback. Otherwise the dialog closes
                        // and the screen stays open.
                        DialogTitleWithContent.getInstance("提示信息" ,"正在上传文件，确定要退出吗?",
                                new DialogTitleWithContent.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmitClick() {
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                                    }

                                })
                                .show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                    }else{
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                }else{
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.out_of_right);
                }
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                // Remember the input that sent, so onPostExecute can clear it. Attachment ids are
                // null on this path.
                send_et = v;
                submitReply(content, null);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // The back key goes through the header's back button, so it gets the same upload check and
        // animations.
        mHeader.getButtonPrev().performClick();
    }

    @SuppressWarnings("unused")
    public void submitReply(String content, String attids) {
        forumPostsTask = new ForumPostsTask(content, attids);
        // Each call builds a fresh task, since an AsyncTask can run only once. It runs on the
        // shared executor from ThreadUtils.
        forumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNeedLockApp(true);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled only when the activity is really finishing, not when it is
        // destroyed for another reason.
        if (isFinishing() && forumPostsTask != null) {
            forumPostsTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 119 returns the reply as "content" and "attids" extras, and is posted only when
        // the result is RESULT_OK. Any other request code goes to the reply bar.
        if (requestCode == 119) {
            if (resultCode == RESULT_OK) {
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                submitReply(content, attIds);
            }
        } else {
            sendReplyView.onActivityResult(CorporateServicePostsActivity.this,
                    requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        postsFragment.addAttCorporateServicePostInfoImpl(atts);
    }

    class ForumPostsTask extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        String attids;
        private String content;
        /**
         * Matches the server reply by the request's packet id. It is created and cancelled inside
         * doInBackground.
         */
        private PacketCollector collector;

        @SuppressWarnings("unused")
        public ForumPostsTask(String content, String attids) {
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorporateServicePostsActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Success means doInBackground returned "success". A null result covers no connection,
            // a timeout, an exception or an ERROR reply.
            if (result != null && result.equals("success")) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(CorporateServicePostsActivity.this, send_et);
                }
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Any receiver registered for this action is told to refresh, with
                // isNeedReloadReply set to true.
                Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                i.putExtra("isNeedReloadReply", true);
                sendBroadcast(i);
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
            // The connection is prepared before its state is checked. If it is not both
            // authenticated and connected, nothing is sent and the result stays null.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServicePostPacket postsPacket = new CorporateServicePostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                postsInfo.setThreadId(subjectImpl.getTheradId());
                CorporateServicePostProviderImpl postsProvider = new CorporateServicePostProviderImpl();
                // The newest stored time for this thread comes from the local provider and is sent
                // as the packet's max time.
                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                postsInfo.setMaxTime(maxUpdateTime);
                ForumPostInfo postInfo = new ForumPostInfo();
                // A new reply uses post id 0, whereas the edit screen sends the existing post's
                // id.
                postInfo.setPostId(0);
                postInfo.setThreadId(subjectImpl.getTheradId());
                postInfo.setContents(content);
                postInfo.setAttachmentids(attids);
                postsInfo.add(postInfo);
                postsPacket.addItem(postsInfo);
                // The collector is registered before sending, so a fast reply with this packet id
                // cannot be missed.
                collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(postsPacket);
                    // Waits up to Smack's packet reply timeout. nextResult returns null on
                    // timeout, which leaves the result null.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling removes the collector from the connection whether the send worked
                    // or threw.
                    if (collector != null)
                        collector.cancel();
                }
                // Any reply whose type is not ERROR counts as success, for example RESULT.
                if (response != null && response.getType() != IQ.IqType.ERROR)
                    result = "success";
            }
            return result;
        }
    }
}

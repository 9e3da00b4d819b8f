/*
 * Shows one forum thread's replies in an embedded ForumPostsFragment and posts new replies to the
 * server as an XMPP IQ SET. onCreate reads the subject from the intent, initView hands the same
 * subject to the fragment and wires the reply bar, and initEvents routes the header back button
 * and the send button. Both a typed reply and a reply finished in the attachment editor go through
 * submitReply, which runs a ForumPostsTask in the background. When the server answers with
 * anything but an ERROR IQ, the input is cleared and a refresh broadcast tells the fragment to
 * reload replies. Otherwise a failure tip is shown.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.AttSelectedResult;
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
import com.cms.db.DBHelper;
import com.cms.db.IForumPostProvider;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * @Description: 帖子回复
 */
public class ForumPostsActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener {

    private UIHeaderBarView mHeader;
    private android.support.v4.app.FragmentManager fm;
    private ForumSubjectInfoImpl subjectImpl;
    private UIReplyBarView sendReplyView;
    private EditText send_et;
    /**
     * Holds the edit text from the last send-button click, so a successful send can clear it and
     * hide the keyboard. It stays null until the first click.
     */
    private ForumPostsFragment postsFragment;
    private ViewGroup rootView;
    /**
     * Only the most recently started task is kept here, so onDestroy can cancel it and close its
     * dialog.
     */
    private ForumPostsTask forumPostsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) View.inflate(this, R.layout.activity_forum_posts, null);
        setContentView(rootView);

        fm = getSupportFragmentManager();

        // Must be present: initView calls getTitle on it, and doInBackground reads its thread id,
        // with no null check.
        subjectImpl = (ForumSubjectInfoImpl) getIntent().getSerializableExtra("subjectImpl");
        LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
            @Override
            public void onLockApp(int lockType) {
                // Lock type 2 turns app locking off for this screen. onResume turns it back on
                // each time the activity returns to the foreground.
                if (lockType == 2) {
                    setNeedLockApp(false);
                }
            }
        });
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(subjectImpl.getTitle());

        Bundle b = new Bundle();
        // The fragment receives the same subject object through its arguments, under the same
        // "subjectImpl" key.
        b.putSerializable("subjectImpl", subjectImpl);
        postsFragment = new ForumPostsFragment();
        postsFragment.setArguments(b);

        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.posts_ll, postsFragment);
        trans.commit();

        sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
        sendReplyView.setTuWenEtHint("请输入文字");
        sendReplyView.setReplyCommentCanSendSms(false);

        // The voice panel is created hidden and added to the root layout, then given to the reply
        // bar, which controls it from there.
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(ForumPostsActivity.this);
        voiceView.setVisibility(View.GONE);
        rootView.addView(voiceView);

        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 14;
        replyParamModel.modelId = 0;
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setReplyParamModel(replyParamModel);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // If files are still uploading, the user must confirm before leaving. Every path
                // ends in finish plus a slide-out-to-right animation.
                if (postsFragment != null) {
                    final boolean hasUploading = postsFragment.hasFileIsUplading();
                    if (hasUploading) {
                        DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick() {
                                ForumPostsActivity.this.finish();
                                ForumPostsActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                            }
                        }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                    } else {
                        ForumPostsActivity.this.finish();
                        ForumPostsActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                } else {
                    ForumPostsActivity.this.finish();
                    ForumPostsActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
                }
            }

            @Override
            public void onButtonLastClick(View view) {

            }

            @Override
            public void onButtonNextClick(View view) {
            }
        });
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick(EditText view, String text) {
                // Only this path records the edit text. Replies sent from onActivityResult leave
                // send_et as it was.
                send_et = view;
                submitReply(text, null);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the header's previous-button handler, so the upload confirmation also
        // applies to the system back key.
        mHeader.getButtonPrev().performClick();
    }

    public void submitReply(String content, String attids) {
        // Each call builds a new task and overwrites the field. Sends run on the shared two-thread
        // executor rather than the default serial one.
        forumPostsTask = new ForumPostsTask(content, attids);
        forumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNeedLockApp(true);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled and its dialog closed whenever the activity is destroyed, including
        // for recreation.
        if (forumPostsTask != null) {
            forumPostsTask.cancel(true);
            if (forumPostsTask.dialog != null) {
                forumPostsTask.dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns the literal "success" when the server accepts the reply and null in every other
     * case, including a missing connection, a timeout or an exception.
     */
    class ForumPostsTask extends AsyncTask<String, Void, String> {
        private PacketCollector collector;
        private CProgressDialog dialog;
        private String content;
        String attids;

        public ForumPostsTask(String content, String attids) {
            super();
            this.content = content;
            this.attids = attids;
        }

        protected void onPreExecute() {
            // The progress dialog is shown on the UI thread before doInBackground starts.
            // onPostExecute dismisses it on both success and failure.
            dialog = new CProgressDialog(ForumPostsActivity.this, collector);
            dialog.show();

            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result != null && result.equals("success")) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(ForumPostsActivity.this, send_et);
                }
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // isNeedReloadReply=true asks the posts fragment to reload replies. The edit
                // screen sends position and postInfoImpl on the same action instead.
                Intent intent = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                intent.putExtra("isNeedReloadReply", true);
                sendBroadcast(intent);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xmppManager = XmppManager.getInstance();
            // Connection preparation runs first. Only an authenticated and connected session
            // proceeds, otherwise the method falls through to null.
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
                XMPPConnection connection = xmppManager.getConnection();
                ForumPostPacket postsPacket = new ForumPostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                postsInfo.setThreadId(subjectImpl.getTheradId());

                IForumPostProvider postsProvider = DBHelper.getInstance().getProvider(IForumPostProvider.class);
                // The newest stored post time for this thread is read from the local database and
                // sent along with the reply.
                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                postsInfo.setMaxTime(maxUpdateTime);

                ForumPostInfo postInfo = new ForumPostInfo();
                // Post id 0 marks a new reply. The edit screen sends the existing post's id
                // instead.
                postInfo.setPostId(0);
                postInfo.setThreadId(subjectImpl.getTheradId());
                postInfo.setContents(content);
                postInfo.setAttachmentids(attids);
                postsInfo.add(postInfo);

                postsPacket.addItem(postsInfo);
                // The collector filters on this packet's id and is created before sending, so the
                // server's answer cannot arrive before anyone is listening for it.
                collector = connection.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

                IQ response = null;
                try {
                    connection.sendPacket(postsPacket);
                    // Waits at most the Smack reply timeout. A timeout yields null, which is
                    // reported as failure.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled in finally, so it is unregistered even if sending
                    // or waiting throws.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // Any reply type other than ERROR, including RESULT, counts as success.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The attachment editor returns finished content and attachment ids, which are submitted
        // directly. data is read without a null check when RESULT_OK. Every other request code is
        // passed to the reply bar.
        if (requestCode == AttSelectedResult.REQUEST_CODE_TO_TUWEN) {
            if (resultCode == Activity.RESULT_OK) {
                String content = data.getStringExtra("content");
                String attIds = data.getStringExtra("attids");
                submitReply(content, attIds);
            }
        } else {
            sendReplyView.onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        // Attachments picked in the reply bar are handed to the fragment rather than sent from
        // here.
        postsFragment.addAttForumPostInfoImpl(atts);
    }

}

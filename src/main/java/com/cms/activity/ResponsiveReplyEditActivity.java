/*
 * Edits the text and attachments of a task reply. When the reply passed in has a base reply, that
 * base reply is the one edited: its global number titles the screen, its content and attachments
 * pre-fill the ContentFragment, and its reply id goes into the request. On OK, ReplyModifyTask
 * sends an XMPP IQ SET with isEdit 1 and client 3 and waits for the answer with the same packet
 * id. On success it writes the new content, attachment ids and attachments into that reply object,
 * which is broadcast for refresh before the activity closes a second later; any failure yields
 * null and an error tip.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResRepliesInfo;
import com.cms.xmpp.packet.model.ResReplyInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 描述:任务回复编辑
 */
public class ResponsiveReplyEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
	private Button cancelBtn;
    private Button okBtn;
    private FragmentManager fm;
    private ContentFragment contentFrg;
    private ReplyModifyTask replyModifyTask;
    /**
     * Reply passed in by the caller; when it carries a base reply, that base reply is what gets
     * displayed and edited.
     */
    private ResponsiveReplyInfoImpl replyInfoImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();
        Intent intent = getIntent();
        replyInfoImpl = (ResponsiveReplyInfoImpl) intent.getSerializableExtra("replyInfoImpl");
        initView();
        initEvents();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        // Example: a reply numbered 7 whose base reply is numbered 3 gets a title with 3 and shows
        // the base reply's text.
        int n = replyInfoImpl.getGlobalNo();
        String content = replyInfoImpl.getContent();
        if(replyInfoImpl.getBaseReply()!=null) {
            content = replyInfoImpl.getBaseReply().getContent();
            n = replyInfoImpl.getBaseReply().getGlobalNo();
        }
        mHeader.setTitle(String.format("修改第%s条回复" , n));

        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 11);
        attBundle.putString("content", content);
        // Attachments come from the same object as the content, so the text and the files shown
        // belong to one reply.
        ResponsiveReplyInfoImpl attSource = replyInfoImpl.getBaseReply() != null ? replyInfoImpl.getBaseReply() : replyInfoImpl;
        // The atts key is only set when there is at least one attachment.
        if (attSource.getAttachments() != null && attSource.getAttachments().size() > 0) {
            attBundle.putSerializable("atts", (ArrayList) attSource.getAttachments());
        }
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll,contentFrg);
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
                // Submission is refused only when both the text and the attachment ids are empty.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"请填写内容");
                } else {
                    // The task is kept in a field so onDestroy can cancel it.
                    replyModifyTask = new ReplyModifyTask(replyInfoImpl, content, attIds);
                    replyModifyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onContentChange() {

    }

    /**
     * The result is the edited reply object, or null when not logged in, when the answer times out
     * or when the server returns an error; onPostExecute chooses the tip on null alone.
     */
    private class ReplyModifyTask extends AsyncTask<CharSequence, Void, ResponsiveReplyInfoImpl> {
        private PacketCollector collector;
        private ProgressDialog dialog;
        /**
         * Shadows the activity field but holds the same object passed from the click handler.
         */
        private ResponsiveReplyInfoImpl replyInfoImpl;
        private String content;
        private String attIds;

        public ReplyModifyTask(ResponsiveReplyInfoImpl replyInfoImpl, String content, String attIds) {
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null) {
                collector.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ResponsiveReplyEditActivity.this);
            // The dialog cannot be dismissed by the user, so input is blocked until onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponsiveReplyInfoImpl result) {
            super.onPostExecute(result);
            if (collector != null) {
                collector.cancel();
            }
            dialog.dismiss();
            if (result != null) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功!");
                // Broadcasting and finishing are delayed one second so the success tip is visible
                // first.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
                        // Broadcasts the result, which is the base reply when one exists rather
                        // than the reply that was passed in.
                        intent.putExtra("replyInfoImpl", result);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败!");
            }
        }

        @Override
        protected ResponsiveReplyInfoImpl doInBackground(CharSequence... params) {
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams para = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(para);
            // A connection that is down or not authenticated returns null before any packet is
            // built.
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
                return null;
            return submitEdit(xmppManager);
        }

        private ResponsiveReplyInfoImpl submitEdit(XmppManager xmppManager) {
            // Chooses the same object initView displayed, so the edit targets the reply the user
            // actually saw.
            ResponsiveReplyInfoImpl modifyReply = replyInfoImpl;
            if(replyInfoImpl.getBaseReply() != null){
                modifyReply = replyInfoImpl.getBaseReply();
            }
            ResRepliesInfo repliesInfo = new ResRepliesInfo();
            ResReplyInfo replyInfo = new ResReplyInfo();
            replyInfo.setReplyid(modifyReply.getReplyId());
            replyInfo.setContent(content);
            replyInfo.setAttids(attIds);
            repliesInfo.addReply(replyInfo);
            // These flags go with the reply id set above; the server identifies the reply to
            // change by that id.
            repliesInfo.setIsEdit(1);
            repliesInfo.setClient(3);
            ResponsiveReplyPacket resReplyPacket = new ResponsiveReplyPacket();
            resReplyPacket.setType(IQ.IqType.SET);
            resReplyPacket.addItem(repliesInfo);

            XMPPConnection connection = xmppManager.getConnection();
            // The collector is registered before sendPacket so an answer with this packet id
            // cannot be missed.
            collector = connection.createPacketCollector(new PacketIDFilter(resReplyPacket.getPacketID()));
            connection.sendPacket(resReplyPacket);
            // Blocks for up to Smack's reply timeout; a null result means the timeout expired.
            IQ packet = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            if (packet != null && packet.getType() != IQ.IqType.ERROR) {
            	// The in-memory reply is only changed after the server accepts the edit, so a
            	// failed request leaves it untouched.
            	modifyReply.setContent(content.toString());
            	modifyReply.setAttIds(attIds);
                // Passes the reply's responsive id, cast to int, as the id under which the
                // attachments are loaded.
                LoadAttachments.loadRemoteAtts(collector, connection, attIds,(int)modifyReply.getResponsiveid());
                contentFrg.copyUploadSuccessAttachments();
                // Local attachments are rebuilt from the accepted ids after
                // copyUploadSuccessAttachments has run, in that order.
                modifyReply.setAttachments(LoadAttachments.loadLocalAtts(attIds));
            } else {
            	// Null tells onPostExecute to show the failure tip and keep the screen open.
            	modifyReply = null;
            }
            return modifyReply;
        }
    }

    @Override
    protected void onDestroy() {
        if (replyModifyTask != null) {
            // cancel(true) leads to onCancelled, which cancels the collector.
            replyModifyTask.cancel(true);
        }
        super.onDestroy();
    }
}

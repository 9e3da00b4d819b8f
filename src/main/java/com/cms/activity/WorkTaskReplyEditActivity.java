/*
 * Lets the user edit an existing task reply. The activity reads the reply from its intent and
 * fills a ContentFragment with that reply's text, its attachments and the task's @-mentionable
 * users. When the user confirms, it runs ReplyModifyTask, which sends an XMPP IQ of type SET
 * carrying the reply id, the new text, the attachment ids and the SMS reminder settings, then
 * waits for the response with the same packet id. On a non-error response the reply object is
 * updated in place. The UI thread then shows a success tip, broadcasts a refresh action with the
 * edited reply and closes after one second.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.bean.TaskReplyBean;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskReplyEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

    private UIHeaderBarView mHeader;
    private Button cancelBtn;
    private Button okBtn;
    private FragmentManager fm;
    private ContentFragment contentFrg;

    /**
     * Reply being edited, read from the "replyInfoImpl" intent extra. When its baseReplyData is
     * set, that nested reply is the one shown and submitted.
     */
    private TaskReplyBean.ReplyData replyInfoImpl;

    /**
     * Created only by initSmsView. While it is null, smsReceiveUserIds and canSendSms keep their
     * defaults (null and 0) and are sent with the edit as they are.
     */
    SmsView smsView;
    /**
     * Refreshed from smsView after each activity result and sent as the reply's smsreminduserids.
     */
    private String smsReceiveUserIds;
    ViewGroup sms_parent_rl;
    /**
     * Refreshed from smsView.canSendSms() on each OK click and sent as smsremindreplyer.
     */
    private int canSendSms;

    @Override public void onContentChange() {

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();

        // Must be read before initView and initEvents, which both dereference it.
        this.replyInfoImpl = (TaskReplyBean.ReplyData) this.getIntent().getSerializableExtra("replyInfoImpl");
        this.initView();
        this.initEvents();
    }

    private void initView() {
        this.mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
        this.okBtn = (Button) findViewById(R.id.okBtn);

        String content = null;
        int globalNo = replyInfoImpl.getGlobalNo();
        content = replyInfoImpl.getMobileContent();
        // Prefers the base reply's content and number, so the title and editor describe the same
        // reply that submitEdit modifies.
        if (this.replyInfoImpl.baseReplyData != null) {
            content = replyInfoImpl.baseReplyData.getMobileContent();
            globalNo = replyInfoImpl.baseReplyData.getGlobalNo();
        }

        // The number is inserted through %s, so a globalNo of 3 gives a title containing "第3条".
        this.mHeader.setTitle(String.format("修改第%s条回复", globalNo));
        ArrayList<AtActivity.AtUser> atusers = null;
        ITaskProvider taskProvider = DBHelper.getInstance().getProvider(ITaskProvider.class);
        // The lookup uses the outer reply's taskId. If the task is not in the local database,
        // atusers stays null and the fragment receives a null mention list.
        TaskInfoImpl e = taskProvider.getTaskById(replyInfoImpl.taskId);
        if (e != null) {
            AtUsers atUsersHelper = new AtUsers();
            atusers = atUsersHelper.processWorkTaskInfoImpl(e);
        }

        // ContentFragment reads these arguments under their keys, including the initial text, the
        // emoji switch, the hint and the mention users.
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 11);
        attBundle.putString("content", content);
        attBundle.putBoolean("showFaces", true);
        // Attachments are passed only when getAttachments() has at least one entry, and the list
        // handed over is localAttachments.
        if (replyInfoImpl.getAttachments() != null && replyInfoImpl.getAttachments().size() > 0) {
            attBundle.putSerializable("atts", (ArrayList) replyInfoImpl.localAttachments);
        }

        attBundle.putSerializable("atUsers", atusers);
        contentFrg = new ContentFragment();
        attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
        contentFrg.setArguments(attBundle);

        // The fragment is placed in content_ll. contentFrg is later used by the OK handler and by
        // ReplyModifyTask.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.content_ll, contentFrg);
        transaction.commit();
    }

    /**
     * Builds the SMS recipient picker inside sms_parent_rl. Each mention user becomes a PersonInfo
     * with its role, name and id, and a null list yields no recipients.
     */
    public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
        sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
        smsView = new SmsView(WorkTaskReplyEditActivity.this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
            @Override public List<PersonInfo> getSmsUsers() {
                List<PersonInfo> list = new ArrayList<>();
                if (atusers != null)
                    for (AtActivity.AtUser u : atusers) {
                        PersonInfo p = new PersonInfo();
                        p.setRoleName(u.role);
                        p.setUserName(u.userName);
                        p.setUserId(u.userId);
                        list.add(p);
                    }
                return list;
            }
        });
        smsView.init();
    }

    /**
     * Lets smsView handle the picker's result first, then caches the chosen ids for the next
     * submit.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (smsView != null) {
            smsView.onActivityResult(requestCode, resultCode, data);
            smsReceiveUserIds = smsView.getUserIds();
        }
    }

    /**
     * The back button and the cancel button both finish with the slide-out animation and save
     * nothing.
     */
    private void initEvents() {
        this.mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                WorkTaskReplyEditActivity.this.finish();
                WorkTaskReplyEditActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {

            }

            @Override
            public void onButtonLastClick(View button) {

            }
        });
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkTaskReplyEditActivity.this.finish();
                WorkTaskReplyEditActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
        this.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // The SMS flag is read at click time so the latest picker state is submitted.
                if (smsView != null) canSendSms = smsView.canSendSms();
                // Rejects the edit only when both the text and the attachment ids are empty, so an
                // edit with attachments but no text passes.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
                    return;
                }

                // Blocks submitting while uploads are still running, since only finished uploads
                // appear in attIds.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }

                new ReplyModifyTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Sends the edit on a worker thread and reports the edited reply, or null on any failure, back
     * to the UI thread.
     */
    private class ReplyModifyTask extends AsyncTask<CharSequence, Void, TaskReplyBean.ReplyData> {
        /**
         * Collects the response with the sent packet's id. It is assigned in submitEdit and
         * cancelled in onPostExecute so it stops collecting packets.
         */
        private PacketCollector collector;
        private String content;
        private String attIds;
        private TaskReplyBean.ReplyData replyInfoImpl;

        private ProgressDialog dialog;

        public ReplyModifyTask(TaskReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
            super();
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
            // The non-cancelable dialog blocks input until onPostExecute dismisses it.
            dialog = new ProgressDialog(WorkTaskReplyEditActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final TaskReplyBean.ReplyData result) {
            super.onPostExecute(result);
            if (collector != null) {
                collector.cancel();
            }

            dialog.dismiss();
            // A null result covers three cases: no connection or no authentication, an error IQ,
            // or no response before the timeout.
            if (result != null) {
                Util.hideSoftInputWindow(WorkTaskReplyEditActivity.this, contentFrg.getContentEditText());
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功!");
                // The 1000 ms delay leaves the success tip visible before the broadcast and the
                // finish. Receivers get the edited reply together with isNeedReloadReply set to
                // true.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
                        intent.putExtra("replyInfoImpl", result);
                        intent.putExtra("isNeedReloadReply", true);
                        WorkTaskReplyEditActivity.this.sendBroadcast(intent);
                        WorkTaskReplyEditActivity.this.finish();
                    }
                }, 1000);
            }
            else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败!");
            }

        }

        @Override
        protected TaskReplyBean.ReplyData doInBackground(CharSequence... params) {

            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            // Prepares the XMPP manager before its state is checked. An unconnected or
            // unauthenticated state returns null, which shows the failure tip.
            xmppManager.xmppPreExecute(xmppParams);

            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                return null;
            }

            TaskReplyBean.ReplyData result = null;
            result = this.submitEdit(xmppManager);
            return result;
        }

        private TaskReplyBean.ReplyData submitEdit(XmppManager xmppManager) {
            TaskReplyBean.ReplyData result = null;
            // The same base-over-outer choice as in initView, so the edit targets the reply the
            // user saw.
            TaskReplyBean.ReplyData r = replyInfoImpl;
            if (replyInfoImpl.baseReplyData != null) r = replyInfoImpl.baseReplyData;
            ITaskReplyProvider replyProvider = DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
            // The task's latest reply time from the local database is sent along with the edit.
            String maxTime = replyProvider.getReplyMaxTime(r.taskId);
            TaskReplyInfo reply = new TaskReplyInfo();
            TaskRepliesInfo replys = new TaskRepliesInfo();
            replys.setTaskId(r.taskId);
            replys.setMaxTime(maxTime);
            replys.setReply(reply);
            // isEdit set to 1, together with the existing reply id, marks the item as a change to
            // that reply rather than a new reply.
            replys.setIsEdit(1);
            reply.setReplyId(r.getReplyId());
            reply.setContent(content);
            reply.setAttIds(attIds);
            reply.smsremindreplyer = canSendSms;
            reply.smsreminduserids = smsReceiveUserIds;//需要发短信的人
            TaskReplyPacket replyPacket = new TaskReplyPacket();
            replyPacket.setType(IQ.IqType.SET);
            replyPacket.addItem(replys);
            XMPPConnection connection = xmppManager.getConnection();
            // The collector is created before sendPacket so a fast response cannot arrive
            // unobserved.
            collector = connection.createPacketCollector(new PacketIDFilter(replyPacket.getPacketID()));
            connection.sendPacket(replyPacket);
            // Waits up to Smack's reply timeout and gets null if nothing arrives in that time.
            IQ xmppResultIQ = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            // On success r is changed in place. Because r is the activity's reply or its base, the
            // new text and attachments also appear in the object that is broadcast. Remote
            // attachments are then loaded, uploaded files are copied, and the local attachment
            // list is rebuilt from attIds.
            if (xmppResultIQ != null && xmppResultIQ.getType() != IQ.IqType.ERROR) {
                result = r;
                r.setMobileContent(content.toString());
                LoadAttachments.loadRemoteAtts(this.collector, connection, attIds, (int) r.taskId);
                contentFrg.copyUploadSuccessAttachments();
                r.localAttachments = LoadAttachments.loadLocalAtts(attIds);
            }
            return result;
        }
    }

}

/*
 * Edits an existing comment on a task reply and sends the change to the server over XMPP. onCreate
 * reads the comment, its owning reply and the list position from the Intent. initView then hosts a
 * ContentFragment prefilled with that comment's text, attachments and the task's @-mention users.
 * The OK button checks the input and starts ReplyCommentModifyTask, which sends an edit packet and
 * waits for the matching reply. On success it updates the comment inside replyInfoImpl and
 * broadcasts the reply and position before finishing. The SMS fields are written on the UI thread
 * and read by the background task; while smsView is null every SMS step is skipped.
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
import android.widget.Toast;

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
import com.cms.db.model.TaskInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskCommentPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * @description: 修改批注</br>
 */
public class WorkTaskReplyCommentEditActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener {
    private FragmentManager fm;
    private ContentFragment contentFrg;
    private Button cancelBtn, okBtn;
    private UIHeaderBarView mHeader;
    /**
     * Comment being edited; its comment id tells the server which comment to overwrite and finds
     * the local copy after success.
     */
    private TaskReplyBean.Comment commentInfoImpl;

    SmsView smsView;
    ViewGroup sms_parent_rl;

    /**
     * Copied from smsView on OK click and sent as smsremindreplyer; a value of 1 means SMS is on.
     * It stays 0 when smsView is null.
     */
    private int canSendSms;
    /**
     * Filled either by the checkbox listener (reply author only) or from the SmsView picker in
     * onActivityResult; sent as smsreminduserids.
     */
    private String smsReceiveUserIds;
    /**
     * Position of the reply in the caller's list, echoed back in the refresh broadcast; -1 when
     * the extra is absent.
     */
    private int position;
    /**
     * Reply that owns the comment; the background task changes its comment list in place before it
     * is broadcast.
     */
    private TaskReplyBean.ReplyData replyInfoImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();
        commentInfoImpl = (TaskReplyBean.Comment) getIntent()
                .getSerializableExtra("commentInfoImpl");
        replyInfoImpl = (TaskReplyBean.ReplyData) getIntent()
                .getSerializableExtra("replyInfoImpl");
        position = getIntent().getIntExtra("position", -1);
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("修改批注");
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        ArrayList<AtActivity.AtUser> atusers = null;
        // The task is looked up only to build @-mention candidates; if it is not found, atusers
        // stays null and the fragment gets a null "atUsers".
        ITaskProvider taskProvider = DBHelper.getInstance().getProvider(
                ITaskProvider.class);
        TaskInfoImpl task = taskProvider
                .getTaskById(replyInfoImpl.taskId);
        if (task != null) {
            AtUsers au = new AtUsers();
            atusers = au.processWorkTaskInfoImpl(task);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("intent_from", 11);
        bundle.putString("content", commentInfoImpl.getMobileContents());
        // The "atts" key is only put when there is at least one local attachment, so an empty list
        // and null are treated the same.
        if (commentInfoImpl.localAttachments != null
                && commentInfoImpl.localAttachments.size() > 0)
            bundle.putSerializable("atts",
                    (ArrayList) commentInfoImpl.localAttachments);

        bundle.putSerializable("atUsers", atusers);

        // The fragment is added to content_ll and later supplies the text, uploaded attachment ids
        // and upload state read by the OK handler.
        contentFrg = new ContentFragment();
        bundle.putString("PARAM_ET_HINT",
                getResources().getString(R.string.et_hint_at));

        contentFrg.setArguments(bundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll, contentFrg);
        trans.commit();
    }

    /**
     * Builds the SMS panel with candidate recipients taken from the @ users. A null atusers gives
     * an empty candidate list rather than an error.
     */
    public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
        sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
        smsView = new SmsView(this, sms_parent_rl,
                new SmsView.GetSMSUsersListener() {
                    @Override
                    public List<PersonInfo> getSmsUsers() {
                        List<PersonInfo> list = new ArrayList<PersonInfo>();
                        if (atusers != null) {
                            for (AtActivity.AtUser atUser : atusers) {
                                PersonInfo p = new PersonInfo();
                                p.setRoleName(atUser.role);
                                p.setUserName(atUser.userName);
                                p.setUserId(atUser.userId);
                                list.add(p);
                            }
                        }
                        return list;
                    }
                });
        smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {

            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                // Ticking the box makes the reply author the default recipient. For example,
                // author id 42 sets smsReceiveUserIds to "42".
                if (isChecked) {
                    List<PersonInfo> list = new ArrayList<PersonInfo>();
                    PersonInfo pi = new PersonInfo();
                    pi.setUserId(replyInfoImpl.getUserId());
                    pi.setUserName(replyInfoImpl.getUserName());
                    list.add(pi);
                    smsView.setDefaultUsers(list);
                    smsReceiveUserIds = replyInfoImpl.getUserId() + "";
                }
            }
        });
        smsView.init();
    }

    /**
     * The result is forwarded so the SmsView picker can update its selection, after which the
     * chosen ids replace smsReceiveUserIds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (smsView != null) {
            smsView.onActivityResult(requestCode, resultCode, data);
            smsReceiveUserIds = smsView.getUserIds();
        }

    }

    /**
     * Both the header back button and Cancel close the screen with the same slide-out-to-right
     * animation and send nothing.
     */
    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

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

                // With SMS turned on (1) but no recipient ids, the submit is refused before any
                // other check.
                if (smsView != null) {
                    canSendSms = smsView.canSendSms();
                    if (canSendSms == 1
                            && Util.isNullOrEmpty(smsReceiveUserIds)) {
                        String tip = getResources().getString(
                                R.string.sms_send_nouser_error_tip);
                        Toast.makeText(WorkTaskReplyCommentEditActivity.this,
                                tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Input needs either text or at least one uploaded attachment id; attIds is
                // assumed non-null here because length() is called on it.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "请填写内容");
                    return;
                }
                // Submitting is blocked while an upload is in progress, because attIds would not
                // yet hold that file's id.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }

                // Content and attachment ids are captured now and handed to the task, so later
                // edits in the fragment do not affect this submit.
                new ReplyCommentModifyTask(commentInfoImpl, content, attIds)
                        .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

            }
        });

    }

    /**
     * Required by OnContentChangeListener; content changes need no reaction on this screen.
     */
    @Override
    public void onContentChange() {
    }

    /**
     * Sends the edited comment in the background. It returns a user-facing message that
     * onPostExecute shows and also uses to decide between success and failure.
     */
    private class ReplyCommentModifyTask extends AsyncTask<CharSequence, Void, String> {
        private ProgressDialog dialog;
        /**
         * Created on the background thread in submitComment and still null before that point; both
         * onCancelled and onPostExecute release it.
         */
        private PacketCollector collector;
        private TaskReplyBean.Comment commentInfoImpl;
        private String content;
        private String attIds;

        public ReplyCommentModifyTask(TaskReplyBean.Comment commentInfoImpl, String content, String attIds) {
            this.commentInfoImpl = commentInfoImpl;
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
            dialog = new ProgressDialog(WorkTaskReplyCommentEditActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // This task returns one of three strings, and only "修改批注成功" contains "成功", so this
            // check separates success from the failure and not-logged-in messages.
            super.onPostExecute(result);

            // The collector is released only here, after doInBackground, because loadRemoteAtts
            // also receives it.
            if (collector != null)
                collector.cancel();

            dialog.dismiss();
            if (result.contains("成功")) {
                Util.hideSoftInputWindow(
                        WorkTaskReplyCommentEditActivity.this,
                        contentFrg.getContentEditText());
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);
                // The 1000 ms delay keeps the success tip visible before the broadcast carries the
                // already updated replyInfoImpl and the screen finishes.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH2");
                        intent.putExtra("replyInfoImpl", replyInfoImpl);
                        intent.putExtra("position", position);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);

            } else {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(CharSequence... arg0) {

            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (xmppManager.isConnected() && xmppManager.isAuthenticated())
                return submitComment(xmppManager);
            else
                return "尚未登录";
        }

        /**
         * Builds a SET IQ holding one comment; the comment id plus setIsEdit(1) mark it as an edit
         * of an existing comment, not a new one.
         */
        private String submitComment(XmppManager xmppManager) {
            String result = "";
            // 上传与服务器端交互
            TaskCommentInfo taskCommentInfo = new TaskCommentInfo();
            taskCommentInfo.setId(commentInfoImpl.getCommentId());
            taskCommentInfo.setCommentContent(content);
            taskCommentInfo.setAttachmentids(attIds);
            taskCommentInfo.setReplyId(replyInfoImpl.getReplyId());

            // These activity fields are read from the background thread; they were set on the UI
            // thread before execute was called.
            taskCommentInfo.smsremindreplyer = canSendSms;
            taskCommentInfo.smsreminduserids = smsReceiveUserIds;
            TaskCommentsInfo commentsInfo = new TaskCommentsInfo();
            commentsInfo.setComments(taskCommentInfo);
            commentsInfo.setIsEdit(1);
            TaskCommentPacket taskCommentPacket = new TaskCommentPacket();
            taskCommentPacket.setType(IQ.IqType.SET);
            taskCommentPacket.addItem(commentsInfo);
            XMPPConnection connection = xmppManager.getConnection();
            // The collector is filtered on this packet's id and created before sendPacket, so a
            // reply that arrives quickly is not missed.
            collector = connection.createPacketCollector(new PacketIDFilter(
                    taskCommentPacket.getPacketID()));
            connection.sendPacket(taskCommentPacket);
            // Waits up to Smack's reply timeout; a timeout returns null and is reported as a
            // failure just like an ERROR reply.
            IQ response = (IQ) collector.nextResult(SmackConfiguration
                    .getPacketReplyTimeout());

            if (response == null || response.getType() == IQ.IqType.ERROR)
                return "修改批注失败";
            else
                result = "修改批注成功";
            // This call only runs after a non-error reply, using the same connection and collector
            // plus the submitted attachment ids and comment id.
            LoadAttachments.loadRemoteAtts(collector, connection,
                    attIds, commentInfoImpl.getCommentId());
            // update the edited comment in the local reply data
            List<TaskReplyBean.Comment> commentIMpls = replyInfoImpl.getTaskComments();
            if (commentIMpls != null) {
                for (TaskReplyBean.Comment cc: commentIMpls) {
                    if (cc.getCommentId() == commentInfoImpl.getCommentId()) {
                        cc.localAttachments = LoadAttachments.loadLocalAtts(attIds);
                        cc.setCommentContent(content);
                        cc.setMobileContent(content);
                        break;
                    }
                }
            }
            return result;
        }
    }
}

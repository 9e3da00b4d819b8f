/*
 * Edits an existing gathering subject that arrives as an intent extra. The title goes in an
 * EditText with a live red character counter capped at 30. The body and attachments are handled by
 * a hosted ContentFragment. LoadSubjectAttsTask fills the fragment's attachments in the
 * background, local store first and XMPP server second. On submit, ForumModifySubjectTask
 * validates the form, sends an XMPP SET IQ, and on a non-error reply broadcasts a refresh and
 * closes. Both tasks share subjectInfoImpl and contentFrg, so initView must run before either task
 * starts.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 编辑主题界面
 */
public class EveryDayJoinEditSubjectActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    /**
     * Supplies the thread id, forum id, title, content and attachment ids of the subject being
     * edited; read in initView and in both background tasks.
     */
    private EveryDayJoinSubjectInfoImpl subjectInfoImpl;
    private EditText forum_title_et;
    private ContentFragment contentFrg;
    private FragmentManager fm;
    private Button btn_submit;
    private MainType mainType;
    private TextView title_input_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_edit_subject);

        fm = getSupportFragmentManager();
        // The caller must put this extra under the key "subjectInfoImpl"; initView dereferences it
        // with no null check.
        subjectInfoImpl = (EveryDayJoinSubjectInfoImpl) getIntent()
                .getSerializableExtra("subjectInfoImpl");
        mainType=MainType.getObj();
        // initView must run first because initEvents attaches listeners to mHeader and btn_submit,
        // which initView looks up.
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("编辑聚会");

        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 14);
        // Seeds the fragment with the subject's existing body text through its arguments bundle.
        attBundle.putString("content", subjectInfoImpl.getContent());
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.subject_ll, contentFrg);
        // commit() only schedules the transaction, so the fragment is attached after onCreate
        // returns rather than immediately.
        trans.commit();

        forum_title_et = (EditText) findViewById(R.id.forum_title_et);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setText("发起");
        title_input_tv = (TextView)findViewById(R.id.title_input_tv);

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Uses the whole field length instead of the callback's count, which only counts
                // newly inserted characters; when the field is empty, count keeps the callback's
                // value.
                String disContent = forum_title_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }

                // Example: pasting text that makes 35 characters keeps the first 30, moves the
                // cursor to the end, and shows 30. The setText call fires this watcher again with
                // 30 characters, which is not over the limit, so the recursion stops.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);

                    count = 30;
                }

                // Only the number is coloured: for "已输入12个字" (7 chars) the span runs from index 3
                // to 7-2=5, covering "12", between the three-character prefix and the
                // two-character suffix.
                SpannableString spanText = new SpannableString("已输入" + count
                        + "个字");
                spanText.setSpan(
                        new ForegroundColorSpan(Color.RED), 3,
                        spanText.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title_input_tv.setText(spanText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        forum_title_et.addTextChangedListener(textWatcher);

        // The watcher is registered before this setText, so a stored title longer than 30
        // characters is truncated here too; the counter is then rebuilt from the resulting field
        // length.
        forum_title_et.setText(subjectInfoImpl.getTitle());
        SpannableString spanText = new SpannableString("已输入"
                + forum_title_et.getText().length() + "个字");
        spanText.setSpan(
                new ForegroundColorSpan(Color.RED), 3,
                spanText.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title_input_tv.setText(spanText);
        // Attachment ids go through the constructor; the execute parameters are empty and unused.
        new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids()).executeOnExecutor(
                ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                EveryDayJoinEditSubjectActivity.this.finish();
                // Called after finish() so the closing screen slides out to the right.
                EveryDayJoinEditSubjectActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String title = forum_title_et.getText().toString();
                String content = contentFrg.getTextContent();
                String attids = contentFrg
                        .getAllSuccessAttachmentIds();


                // A title is required. For the body, either text or at least one attachment id is
                // enough; the tip is shown only when both are empty.
                if (Util.isNullOrEmpty(title)) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
                    return;
                }
                if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
                    return;
                }

                new ForumModifySubjectTask(title, content, attids).executeOnExecutor(
                        ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        });
    }

    @Override
    public void onContentChange() {

    }

    /**
     * Sends the edited title, content and attachment ids to the server while a progress dialog is
     * shown, and reports the outcome as the string "success" or "fail".
     */
    class ForumModifySubjectTask extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        private String title;
        private String content;
        private String attids;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(
                    EveryDayJoinEditSubjectActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        public ForumModifySubjectTask(String title, String content,
                                      String attids) {
            this.title = title;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground returns only "success" or "fail", so result is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Waits 1000 ms after the success tip, then broadcasts the refresh action and
                // closes the screen.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                        sendBroadcast(intent);
                        EveryDayJoinEditSubjectActivity.this.finish();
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
            XmppManager xm = XmppManager.getInstance();
            // When the manager is not both authenticated and connected after this call, nothing is
            // sent and the task falls through to "fail".
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                // Thread id and forum id come from the original subject and identify which record
                // is changed; title, content and attachment ids come from the form.
                subjectInfo.setTheradId(subjectInfoImpl.getTheradId());
                subjectInfo.setForumId(subjectInfoImpl.getForumId());
                subjectInfo.setTitle(title);
                subjectInfo.setContent(content);
                subjectInfo.setAttachmentids(attids);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);

                // The collector matches replies by this packet's id and is created before sending,
                // so a quick reply is not missed.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ result = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // nextResult waits up to the configured reply timeout and returns null when it
                    // expires. A thrown exception is only printed, which also leaves result null,
                    // so both cases end in "fail".
                    result = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finally {
                    // cancel runs in finally so the collector is detached from the connection on
                    // success, timeout or exception alike.
                    if (collector != null)
                        collector.cancel();
                }

                // Success needs a reply whose type is not ERROR; only then are the fragment's
                // uploaded attachments copied, and this call runs on the background thread.
                if (result != null && result.getType() != IQ.IqType.ERROR) {
                    contentFrg.copyUploadSuccessAttachments();
                    return "success";
                }
            }
            return "fail";
        }
    }

    /**
     * Fills the content fragment with the subject's existing attachments, showing a progress
     * dialog while it loads.
     */
    class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>> {
        private PacketCollector collector;
        private String attIds;
        private CProgressDialog dialog;

        public LoadSubjectAttsTask(String attIds) {
            this.attIds = attIds;
        }

        @Override
        protected void onPreExecute(){
            dialog = new CProgressDialog(
                    EveryDayJoinEditSubjectActivity.this,
                    collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Attachment> result) {
            dialog.dismiss();
            // A null or empty list leaves the fragment's attachments as they were.
            if (result != null && result.size() > 0) {
                if (contentFrg != null) {
                    contentFrg.setAttachments(result);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<Attachment> doInBackground(String... params) {
            // Tries the local store first. When nothing is found and the connection is ready, it
            // requests the attachments from the server for this forum and then reads the local
            // store again rather than using any returned list. If the connection is not ready, the
            // null or empty local result is returned as is.
            List<Attachment> atts = LoadAttachments.loadLocalAtts(attIds);
            if (atts == null || atts.size() <= 0) {
                XmppManager xm = XmppManager.getInstance();
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (xm.isAuthenticated() && xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds,
                            subjectInfoImpl.getForumId());
                    atts = LoadAttachments.loadLocalAtts(attIds);
                }
            }
            return atts;
        }
    }

}

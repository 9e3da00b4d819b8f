/*
 * Lets the user post a new subject to the section passed in the "sectionImpl" extra. A title field
 * capped at 30 characters shows a live character count, and a ContentFragment supplies the body
 * text and attachment ids. Submit checks those inputs, then ForumAddSubjectTask sends an XMPP SET
 * request in the background and waits for the matching reply behind a cancellable progress dialog.
 * On success it broadcasts list refreshes and closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class TogetherAddSubjectActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    private EditText forum_title_et;
    private ContentFragment contentFrg;
    private FragmentManager fm;
    private TogetherSectionImpl sectionImpl;
    private TextView title_input_tv;
    private Button btn_submit;
    /**
     * Shared object read once in onCreate; in community mode the submit button gets the orange
     * style.
     */
    private MainType mainType;

    @Override
    protected void onCreate(Bundle params) {
        super.onCreate(params);
        setContentView(R.layout.activity_forum_add_subject);
        fm = getSupportFragmentManager();

        // Section the new subject is posted to; its forum id goes into both the request and the
        // attachment load.
        sectionImpl = (TogetherSectionImpl) getIntent().getSerializableExtra("sectionImpl");
        mainType = MainType.getObj();
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("发布主题");
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 14);
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        // The content fragment is added into subject_ll and holds the body text and attachments
        // that submit reads.
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.subject_ll, contentFrg);
        trans.commit();

        forum_title_et = (EditText) findViewById(R.id.forum_title_et);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        if (mainType.isCommunity()) {
            btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
        }
        title_input_tv = (TextView) findViewById(R.id.title_input_tv);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field text is measured instead of trusting count, which holds only the
                // characters inserted by this edit; when the field is empty, count keeps the
                // edit's own value.
                String disContent = forum_title_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                // Text over 30 characters is cut to 30 and the caret is moved to the end; setText
                // fires this watcher again, which now sees 30 and stops, so pasting 35 characters
                // into an empty field keeps the first 30.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    count = 30;
                }
                // The red span runs from index 3 to length minus 2, covering just the number
                // between the three-character prefix and two-character suffix; for a count of 12
                // the text has 8 characters and the span is 3 to 6.
                SpannableString spanText = new SpannableString("已输入" + count + "个字");
                spanText.setSpan(new ForegroundColorSpan(0xffff0000), 3, spanText.length() - 2,
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                title_input_tv.setText(spanText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        forum_title_et.addTextChangedListener(textWatcher);
        // The counter starts at 0 before any typing, using the same span rule.
        SpannableString spanText = new SpannableString("已输入0个字");
        spanText.setSpan(new ForegroundColorSpan(0xffff0000), 3, spanText.length() - 2,
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        title_input_tv.setText(spanText);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View btn_prev) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View btn_next) {

            }

            @Override
            public void onButtonLastClick(View lastBtn) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit checks in order: refuse while any attachment is still uploading, then
                // require a title, then require text or at least one uploaded attachment id, and
                // only then start the task.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                            "有文件正在上传!");
                } else {
                    String title = forum_title_et.getText().toString();
                    String content = contentFrg.getTextContent();
                    String attids = contentFrg.getAllSuccessAttachmentIds();
                    if (Util.isNullOrEmpty(title)) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
                    } else if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
                    } else {
                        // Runs on ThreadUtils.DUAL_THREAD_EXECUTOR instead of AsyncTask's default
                        // serial executor.
                        new ForumAddSubjectTask(title, content, attids)
                                .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }
                }
            }
        });
    }

    class ForumAddSubjectTask extends AsyncTask<String, Void, String> {
        private String title;
        private String content;
        private String attids;
        private CProgressDialog dialog;
        /**
         * Set on the background thread and read by the cancel listener on the UI thread, hence
         * volatile; it stays null until doInBackground creates it.
         */
        private volatile PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(TogetherAddSubjectActivity.this, collector);
            dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Cancelling the dialog cancels the task and, through a local copy of the
                    // field, stops any pending wait for the reply.
                    cancel(true);
                    PacketCollector c = collector;
                    if (c != null) {
                        c.cancel();
                    }
                }
            });
            super.onPreExecute();
        }

        public ForumAddSubjectTask(String title, String content, String attids) {
            this.title = title;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground only ever returns "success" or "fail", so result is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // On success the section-list refresh is broadcast at once, while the subject-list
                // refresh and finish follow 1000 ms later, leaving the tip on screen for that
                // second.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
                sendBroadcast(new Intent(ForumFragment.ACTION_REFRESHLIST));
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Sending needs an authenticated, connected session after xmppPreExecute; otherwise
            // the task returns "fail" without sending anything.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                TogetherSubjectPacket addSubjectPacket = new TogetherSubjectPacket();
                addSubjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                // One subject with thread id 0 and the section's forum id, wrapped in a subjects
                // container, forms the SET request.
                subjectInfo.setTheradId(0);
                subjectInfo.setForumId(sectionImpl.getForumId());
                subjectInfo.setTitle(title);
                subjectInfo.setContent(content);
                subjectInfo.setAttachmentids(attids);
                subjectsInfo.addSubjectInfo(subjectInfo);
                addSubjectPacket.addItem(subjectsInfo);
                // The collector filters on this packet's id, so only the reply to this request is
                // taken; nextResult returns null if no reply arrives within Smack's reply timeout.
                collector = conn.createPacketCollector(new PacketIDFilter(addSubjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(addSubjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e1) {
                    // Any send or wait failure is printed and leaves response null, which ends in
                    // "fail"; the finally block cancels the collector either way.
                    e1.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // Success needs a reply whose type is not ERROR; the attachments are then loaded
                // for the section's forum, and the fragment copies its uploaded files.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    LoadAttachments.loadRemoteAtts(collector, conn, attids, sectionImpl.getForumId());
                    contentFrg.copyUploadSuccessAttachments();
                    return "success";
                }
            }
            return "fail";
        }

    }

    /**
     * Required by ContentFragment's listener; nothing happens here because submit reads the
     * fragment's content directly.
     */
    @Override
    public void onContentChange() {

    }

}

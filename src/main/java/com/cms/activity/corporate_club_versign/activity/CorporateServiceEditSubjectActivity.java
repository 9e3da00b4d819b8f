/*
 * Lets a supplier edit an existing service subject. The CorporateServiceSubjectInfoImpl passed in
 * the intent fills the title field and a ContentFragment that holds the body, and its attachments
 * are loaded in the background, first from local storage and then from the server. The title is
 * capped at 30 characters, with a live character count that shows the number in red. On submit,
 * the title, the fragment's text and the ids of its uploaded attachments are checked and sent as
 * an XMPP IQ SET. A non-error reply sends a refresh broadcast and closes the screen. Both
 * background tasks read subjectInfoImpl and contentFrg, so onCreate must set both before initView
 * starts the loading task.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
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
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 供应商--修改服务信息
 */
public class CorporateServiceEditSubjectActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener {
    private EditText forum_title_et;// 论坛标题
    private ContentFragment contentFrg;// 内容页面
    private UIHeaderBarView mHeader;
    private FragmentManager fm;
    private Button btn_submit;
    private TextView title_input_tv;
    private CorporateServiceSubjectInfoImpl subjectInfoImpl;
    private MainType mainType;// 企业/小区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_edit_subject);
        fm = this.getSupportFragmentManager();
        // The caller must supply this extra, because initView reads its content, title and
        // attachment ids right away.
        subjectInfoImpl = (CorporateServiceSubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
        mainType=MainType.getObj();
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("编辑产品或服务");
        Bundle attBundle = new Bundle();
        // The fragment is given the existing body text, so the user edits that text instead of
        // starting from an empty body.
        attBundle.putInt("intent_from", 14);
        attBundle.putString("content", subjectInfoImpl.getContent());
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.subject_ll, contentFrg);
        trans.commit();
        forum_title_et = (EditText) findViewById(R.id.forum_title_et);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // In community mode the submit button gets the orange background; otherwise it keeps its
        // layout default.
        if(mainType.isCommunity())
            btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
        title_input_tv = (TextView) findViewById(R.id.title_input_tv);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count comes from the whole field, not from the callback's count, which
                // covers only the changed span. When the field is empty, the callback's own count
                // is kept.
                String disContent = forum_title_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent))
                    count = disContent.length();
                // 标题最多30个字
                if (count > 30) {
                    // Truncating with setText fires this watcher again. The nested pass sees
                    // exactly 30 characters, so it does not cut again. The cursor is then put at
                    // the end so typing continues there.
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    count = 30;
                }
                SpannableString spanText = new SpannableString("已输入" + count + "个字");
                // Only the number is coloured. The prefix is 3 characters and the suffix is 2, so
                // with 12 characters the text has length 8 and the span covers positions 3 to 6.
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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
        // Setting the stored title runs the watcher above, so a stored title longer than 30
        // characters is shortened here.
        forum_title_et.setText(subjectInfoImpl.getTitle());
        // The counter is also set directly here, from the field's final length.
        SpannableString spanText = new SpannableString("已输入" + forum_title_et.length() + "个字");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title_input_tv.setText(spanText);
        // This starts after contentFrg exists, so onPostExecute can hand the attachments to it.
        new LoadSubjectAttsTask(subjectInfoImpl.getAttachmentids()).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorporateServiceEditSubjectActivity.this.finish();
                CorporateServiceEditSubjectActivity.this.overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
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
                String attids = contentFrg.getAllSuccessAttachmentIds();
                // A title is required. The body may be empty as long as at least one uploaded
                // attachment id exists, and the reverse also holds.
                if (Util.isNullOrEmpty(title)) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
                    return;
                }
                if (Util.isNullOrEmpty(content) && (Util.isNullOrEmpty(attids))) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
                    return;
                }
                new ForumModifySubjectTask(title, content, attids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Fetches the attachment records named by the subject's attachment id string and passes any
     * found to the content fragment, with a progress dialog shown meanwhile.
     */
    class LoadSubjectAttsTask extends AsyncTask<String, Void, List<Attachment>> {
        private PacketCollector collector;
        private CProgressDialog dialog;
        private String attIds;

        public LoadSubjectAttsTask(String attIds) {
            this.attIds = attIds;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorporateServiceEditSubjectActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Attachment> result) {
            dialog.dismiss();
            // A null or empty result, for example offline with nothing stored locally, leaves the
            // fragment as it is.
            if (result != null && result.size() > 0 && contentFrg != null) {
                contentFrg.setAttachments(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<Attachment> doInBackground(String... params) {
            List<Attachment> atts = null;
            atts = LoadAttachments.loadLocalAtts(attIds);
            // 本地没有附件时从服务器加载
            if (atts == null || atts.size() <= 0) {
                XmppManager xm = XmppManager.getInstance();
                // Prepares the shared connection before checking its state. If the connection is
                // not both authenticated and connected, the method returns whatever the first
                // local lookup gave.
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (xm.isAuthenticated() && xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    // The remote load's own result is not used. The local store is queried again
                    // afterwards, and that second lookup is what gets returned.
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectInfoImpl.getForumId());
                    atts = LoadAttachments.loadLocalAtts(attIds);
                }
            }
            return atts;
        }
    }

    /**
     * Sends the edited title, body and attachment ids to the server and reports the outcome as the
     * string "success" or "fail".
     */
    class ForumModifySubjectTask extends AsyncTask<String, Void, String> {
        private PacketCollector collector;
        private CProgressDialog dialog;
        private String title;
        private String content;
        private String attids;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorporateServiceEditSubjectActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        public ForumModifySubjectTask(String title, String content, String attids) {
            this.title = title;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // On success it waits one second so the tip stays visible, then broadcasts the
            // subject-list refresh action and closes. On failure the screen stays open for another
            // try.
            if (result.equals("success")) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                        sendBroadcast(intent);
                        CorporateServiceEditSubjectActivity.this.finish();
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
            IQ response = null;
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                // The thread and forum ids come from the original subject so the server updates
                // that record; only the title, content and attachment ids are new.
                subjectInfo.setTheradId(subjectInfoImpl.getTheradId());
                subjectInfo.setForumId(subjectInfoImpl.getForumId());
                subjectInfo.setTitle(title);
                subjectInfo.setContent(content);
                subjectInfo.setAttachmentids(attids);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                // The collector is registered before sending, so a reply with this packet's id
                // cannot arrive unseen. nextResult returns null if nothing comes within the reply
                // timeout.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        // Cancelled on every path, so the connection stops routing packets to this
                        // collector.
                        collector.cancel();
                    }
                }
                // Any non-error reply counts as success, while a timeout (null) or an ERROR type
                // falls through to "fail". Uploaded attachments are copied only after the server
                // has accepted the edit.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    contentFrg.copyUploadSuccessAttachments();
                    return "success";
                }
            }
            return "fail";
        }

    }

    /**
     * Required by OnContentChangeListener; content changes need no handling on this screen.
     */
    @Override
    public void onContentChange() {

    }
}

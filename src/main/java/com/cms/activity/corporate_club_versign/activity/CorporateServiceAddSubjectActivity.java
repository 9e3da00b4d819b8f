/*
 * Lets the user publish a new subject, made of a title plus body text and attachments, to a
 * corporate-service section, and sends it to the server as an XMPP IQ of type SET. onCreate reads
 * the section from the intent, mounts a ContentFragment that holds the body and attachments, and
 * wires up a title length counter and the submit button. Submit checks that no attachment is still
 * uploading, that the title is present, and that there is body text or an attachment. It then uses
 * isSubmiting as a guard and runs ForumAddSubjectTask on a background executor. The task waits for
 * the reply whose packet id matches; on a non-error reply it broadcasts refresh actions and
 * finishes the screen, and in every case onPostExecute clears isSubmiting.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.DialogInterface;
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
import com.cms.activity.fragment.ForumFragment;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 发表主题帖
 */
public class CorporateServiceAddSubjectActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener {

    /**
     * Set to true before the task starts and reset in onPostExecute, so extra taps on submit do
     * nothing while a submission is in flight.
     */
    private boolean isSubmiting;
    /**
     * Comes from the "sectionImpl" intent extra; its forum id is the target forum written into the
     * packet and used when loading attachments.
     */
    private CorporateServiceSectionImpl sectionImpl;

    private FragmentManager fm;
    private UIHeaderBarView mHeader;
    private EditText forum_title_et;
    private Button btn_submit;
    private TextView title_input_tv;
    /**
     * Owns the body text and attachments; on submit it is queried for running uploads, the text
     * and the successful attachment ids.
     */
    private ContentFragment contentFrg;

    /**
     * When it reports community mode, the submit button gets the orange background.
     */
    private MainType mainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_add_subject);
        fm = getSupportFragmentManager();
        sectionImpl = (CorporateServiceSectionImpl) getIntent().getSerializableExtra("sectionImpl");
        mainType = MainType.getObj();
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("发布产品或服务");
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 14);
        contentFrg = new ContentFragment();
        // Arguments are attached before the transaction is committed, so the fragment has them
        // when it is created inside subject_ll.
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.subject_ll, contentFrg);
        trans.commit();
        forum_title_et = (EditText) findViewById(R.id.forum_title_et);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        if (mainType.isCommunity()) {
            btn_submit.setBackgroundResource(R.drawable.sea_button_selector_orange);
        }
        title_input_tv = (TextView) findViewById(R.id.title_input_tv);
        //标题输字统计
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole field instead of using the callback's count, which only covers
                // the characters changed by this edit; typing a third character gives count 1 but
                // length 3, so the label shows 3. When the field is empty the callback's count
                // stays, and it is 0 after deleting everything.
                String disContent = forum_title_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                // Caps the title at 30 characters: pasting 35 cuts it to 30, moves the cursor to
                // the end and shows 30. The setText call fires this watcher again, which then sees
                // length 30 and does not cut again.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    count = 30;
                }
                SpannableString spanText = new SpannableString("已输入" + count + "个字");
                // Colors only the number: for "已输入12个字" the length is 7, so the span runs from
                // index 3 to 5 and covers "12".
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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

        // Sets the starting label in the same format and coloring as the watcher, since the
        // watcher only runs after the first edit.
        SpannableString spanText = new SpannableString("已输入0个字");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title_input_tv.setText(spanText);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorporateServiceAddSubjectActivity.this.finish();
                // The transition is set after finish so the closing screen slides out to the
                // right.
                CorporateServiceAddSubjectActivity.this.overridePendingTransition(
                        R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {
            }

            @Override
            public void onButtonNextClick(View v) {

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submission is refused while any attachment upload is still running.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(CorporateServiceAddSubjectActivity.this.getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }
                String title = forum_title_et.getText().toString();
                String content = contentFrg.getTextContent();
                String attids = contentFrg.getAllSuccessAttachmentIds();
                if (Util.isNullOrEmpty(title)) {
                    DialogUtils.showTips(CorporateServiceAddSubjectActivity.this.getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "标题不能为空!");
                } else if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
                    DialogUtils.showTips(CorporateServiceAddSubjectActivity.this.getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "内容不能为空!");
                } else if (!isSubmiting) {
                    isSubmiting = true;
                    System.out.println("isSubmiting");
                    new ForumAddSubjectTask(title, content, attids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
    }

    class ForumAddSubjectTask extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        private String title;
        private String content;
        private String attids;
        /**
         * Volatile because it is assigned on the background thread and read on the UI thread by
         * the cancel listener.
         */
        private volatile PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorporateServiceAddSubjectActivity.this, collector);
            dialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // cancel(true) marks the task cancelled and interrupts it, and cancelling the
                    // collector stops the wait for the reply. The field is copied into a local
                    // first so the null check and the call use the same reference.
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
            // doInBackground returns only "success" or "fail", so the string is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(CorporateServiceAddSubjectActivity.this.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                Intent intent = new Intent(
                        ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                // Two refresh broadcasts go out, one for the subject list and one for the forum
                // list; finish does not end this method, so the second broadcast is still sent.
                CorporateServiceAddSubjectActivity.this.sendBroadcast(intent);
                CorporateServiceAddSubjectActivity.this.finish();
                CorporateServiceAddSubjectActivity.this.sendBroadcast(new Intent(ForumFragment.ACTION_REFRESHLIST));
            } else {
                DialogUtils.showTips(CorporateServiceAddSubjectActivity.this.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            isSubmiting = false;
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            // The connection is prepared first, and the packet is built only if the session is
            // both authenticated and connected; otherwise the result is "fail".
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServiceSubjectPacket forumPacket = new CorporateServiceSubjectPacket();
                forumPacket.setType(IQ.IqType.SET);
                //设置packet所要包含的主题列表信息
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(0);
                subjectInfo.setForumId(sectionImpl.getForumId());
                subjectInfo.setTitle(title);
                subjectInfo.setContent(content);
                subjectInfo.setAttachmentids(attids);
                subjectsInfo.addSubjectInfo(subjectInfo);//添加到主题列表信息中
                forumPacket.addItem(subjectsInfo);//添加主题自定义扩展包

                // The collector is created before the packet is sent, so a fast reply cannot
                // arrive before anything is collecting packets with this id.
                collector = conn
                        .createPacketCollector(new PacketIDFilter(forumPacket
                                .getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(forumPacket);
                    // Waits up to Smack's reply timeout and gives null if no reply comes in time.
                    // Any exception is printed and leaves the response null, and the finally block
                    // always stops the collector.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // Success needs a reply that exists and is not of type ERROR. A timeout, an
                // exception or an error reply all end in "fail".
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // After the server accepts the subject, the remote attachments are loaded for
                    // this forum over the same connection, and the fragment then copies its
                    // uploaded attachments.
                    LoadAttachments.loadRemoteAtts(collector, conn, attids, sectionImpl.getForumId());
                    contentFrg.copyUploadSuccessAttachments();
                    return "success";
                }
            }
            return "fail";
        }
    }

    /**
     * Needed by ContentFragment.OnContentChangeListener; this screen does not react to content
     * changes.
     */
    @Override
    public void onContentChange() {
    }
}

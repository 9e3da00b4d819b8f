/*
 * Edits an existing forum post or message. The post and its list position come from the intent,
 * and ContentFragment is prefilled with the post's text and attachments. The OK button checks that
 * there is content and that no upload is still running, then starts ForumPostsModifyTask. That
 * task sends an IQ SET carrying the post id and the current time, and on success updates the same
 * postInfoImpl object in place. One second later, a refresh broadcast with the position and
 * updated post is sent and the screen closes. Cancel and the header back button just finish with a
 * slide-out animation.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumPostPacket;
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

/**
 * @Description: 编辑帖子
 */
public class ForumPostsEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

    private UIHeaderBarView mHeader;
    private Button cancelBtn, okBtn;
    private ForumPostInfoImpl postInfoImpl; // 回复信息
    private ContentFragment contentFrg;
    private FragmentManager fmanger;
    /**
     * List index of the edited post, echoed back in the refresh broadcast. It is -1 when the
     * intent has no "position" extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_post_edit);
        postInfoImpl = (ForumPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
        position = getIntent().getIntExtra("position", -1);
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // FancyIdeas and Need modules both get the "修改留言" title. Any other or null module type
        // gets "修改帖子".
        if (postInfoImpl.getForumModuleTypes() != null && postInfoImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.FancyIdeas) {
            mHeader.setTitle("修改留言");
        } else if (postInfoImpl.getForumModuleTypes() != null && postInfoImpl.getForumModuleTypes() == ForumSectionSubjectActivity.ForumModuleTypes.Need) {
            mHeader.setTitle("修改留言");
        } else {
            mHeader.setTitle("修改帖子");
        }
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", 13);
        bundle.putString("content", postInfoImpl.getContents());
        bundle.putBoolean("showFaces", true);
        // Attachments are passed only when the list is non-empty. The cast requires the stored
        // list to actually be an ArrayList at runtime.
        if (postInfoImpl.getAttachments() != null && postInfoImpl.getAttachments().size() > 0) {
            bundle.putSerializable("atts", (ArrayList<Attachment>) postInfoImpl.getAttachments());
        }

        contentFrg = new ContentFragment();
        contentFrg.setArguments(bundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace is used, so any fragment already in content_fl is swapped out rather than
        // stacked.
        ft.replace(R.id.content_fl, contentFrg);
        ft.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                ForumPostsEditActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {

            }

            @Override
            public void onButtonNextClick(View view) {

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                ForumPostsEditActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // A post is rejected only when it has both no text and no successful attachment
                // ids. For example, text "" with attIds "" is rejected, while text "" with one
                // attachment id passes. attIds must be non-null here, since length() is called on
                // it.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
                    return;
                }
                // Submitting while an attachment is still uploading is blocked, so only fully
                // uploaded attachment ids are sent.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }
                // postInfoImpl is passed as info, so info and postInfoImpl in the task refer to
                // the same object.
                new ForumPostsModifyTask(postInfoImpl, content.toString(), attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        });
    }

    class ForumPostsModifyTask extends AsyncTask<String, Void, String> {
        private PacketCollector collector;
        private CProgressDialog dialog;
        private ForumPostInfoImpl info;
        private String contents, attIds;

        public ForumPostsModifyTask(ForumPostInfoImpl info, String contents, String attIds) {
            super();
            this.info = info;
            this.contents = contents;
            this.attIds = attIds;
        }

        protected void onPreExecute() {
            dialog = new CProgressDialog(ForumPostsEditActivity.this, collector);
            dialog.show();

            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result != null && result.equals("success")) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The success tip is shown first. The refresh broadcast and finish run 1000 ms
                // later.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        intent.putExtra("position", position);
                        // Sends the post object that doInBackground has already updated, together
                        // with the list position it came from.
                        intent.putExtra("postInfoImpl", postInfoImpl);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
                XMPPConnection connection = xmppManager.getConnection();
                ForumPostPacket postsPacket = new ForumPostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                // Unlike the reply screen, which reads the stored maximum time from the database,
                // the edit sends the device's current time formatted as yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                String maxUpdateTime = format.format(cal.getTime());
                postsInfo.setMaxTime(maxUpdateTime);

                ForumPostInfo postInfo = new ForumPostInfo();
                // The existing post id selects which post the server modifies. No thread id is set
                // on this item.
                postInfo.setPostId(info.getPostId());
                postInfo.setContents(contents);
                postInfo.setAttachmentids(attIds);
                postsInfo.add(postInfo);

                postsPacket.addItem(postsInfo);
                collector = connection.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

                IQ response = null;
                try {
                    connection.sendPacket(postsPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // Runs only after an accepted reply. It loads attachment records for the
                    // submitted ids under this post id, using the same connection.
                    LoadAttachments.loadRemoteAtts(collector, connection, attIds, info.getPostId());

                    contentFrg.copyUploadSuccessAttachments();
                    // The local post copy is rebuilt from the submitted values: its attachments
                    // are reloaded from attIds, and its ids and contents are replaced. This
                    // happens on the background thread, before onPostExecute broadcasts the
                    // object.
                    postInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                    postInfoImpl.setAttachmentids(attIds);
                    postInfoImpl.setContents(contents);

                    return "success";
                }
            }
            return null;
        }

    }

    @Override
    public void onContentChange() {

    }
}

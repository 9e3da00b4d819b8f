/*
 * Lets the user write a new comment on a post, or edit an existing one when a comment object
 * arrives in the launching intent. onCreate reads the post, the optional comment and a list
 * position from the intent. initView embeds a ContentFragment prefilled with the comment's text
 * and attachments, and initEvent wires the buttons. OK validates the fragment's content and starts
 * one of two AsyncTasks. Each task sends a SET IQ over the XMPP connection, waits for the reply
 * with the same packet ID, and updates the comment list of the in-memory post. On success the
 * activity broadcasts a refresh carrying the position and the post, then finishes.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 回复帖子评论
 */
public class CorpBaoXiuPostsPostCommmentActvity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    private CorpBaoXiuPostInfoImpl postInfoImpl;
    /**
     * Null when writing a new comment, and a non-null value puts the screen in edit mode. After a
     * successful create, ForumPostsCommentTask assigns the new comment here.
     */
    private CorpBaoXiuCommentInfoImpl commInfoImpl;
    private FragmentManager fmanger;
    private ContentFragment contentFrg;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Position of the post in the caller's list, -1 when the extra is absent; it is only echoed
     * back in the refresh broadcast.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_post_postcomment);
        // The extras are read before initView because initView decides the title and the fragment
        // arguments from commInfoImpl.
        postInfoImpl = (CorpBaoXiuPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
        commInfoImpl = (CorpBaoXiuCommentInfoImpl) getIntent().getSerializableExtra("commInfoImpl");
        position = getIntent().getIntExtra("position", -1);
        fmanger = getSupportFragmentManager();
        // initView must run before initEvent, since the listeners are attached to mHeader and the
        // buttons that initView looks up.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        if (commInfoImpl != null) {
            mHeader.setTitle("修改回复");
        }
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        Bundle b = new Bundle();
        // The fragment always gets the module id. In edit mode it also gets the existing text, and
        // the attachments only when their list is non-empty.
        b.putInt("moduleId", 13);
        if (commInfoImpl != null) {
            b.putString("content", commInfoImpl.getContents());
            if (commInfoImpl.getAttachments() != null && commInfoImpl.getAttachments().size() > 0) {
                // The cast means the comment's attachment list must actually be an ArrayList,
                // otherwise a ClassCastException is thrown here.
                b.putSerializable("atts", (ArrayList) commInfoImpl.getAttachments());
            }
        }
        contentFrg = new ContentFragment();
        contentFrg.setArguments(b);
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace swaps out any fragment already in content_fl, so the container holds only this
        // editor.
        ft.replace(R.id.content_fl, contentFrg);
        ft.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                // Called right after finish so the screen leaves with the slide-out-to-the-right
                // animation instead of the default.
                CorpBaoXiuPostsPostCommmentActvity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
                CorpBaoXiuPostsPostCommmentActvity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // A submit is rejected only when both the text and the uploaded attachment ids are
                // empty, so attachments alone count as content. attIds must be non-null here,
                // since length() is called on it.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
                    return;
                }
                // Submitting waits until every upload has finished, so the ids sent are the
                // complete set.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }
                // The existing comment decides the path: edit its contents, or create a new
                // comment on postInfoImpl.
                if (commInfoImpl != null) {
                    new ForumPostsModifyCommentTask(commInfoImpl, content.toString(), attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else {
                    new ForumPostsCommentTask(postInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }

            }
        });
    }

    @Override
    public void onContentChange() {
    }

    /**
     * Edits an existing comment, identified by its comment id and post id. On success it patches
     * the matching comment inside postInfoImpl. doInBackground returns "success" or null, and
     * onPostExecute treats only non-null as success.
     */
    class ForumPostsModifyCommentTask extends AsyncTask<String, Void, String> {
        private CorpBaoXiuCommentInfoImpl info;
        private String content;
        private String attIds;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public ForumPostsModifyCommentTask(CorpBaoXiuCommentInfoImpl info, String content, String attIds) {
            this.info = info;
            this.content = content;
            this.attIds = attIds;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorpBaoXiuPostsPostCommmentActvity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result != null) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The refresh and finish wait 1500 ms so the success tip stays visible. The
                // broadcast carries the same postInfoImpl whose comment list doInBackground
                // already changed.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        i.putExtra("position", position);
                        i.putExtra("postInfoImpl", postInfoImpl);
                        sendBroadcast(i);
                        finish();
                    }
                }, 1500);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xp = new XmppManager.XmppParams();
            // The XMPP manager gets a chance to prepare the connection before it is checked. If
            // the session is not both authenticated and connected, the task returns null and
            // reports failure.
            xm.xmppPreExecute(xp);
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return null;
            }
            XMPPConnection conn = xm.getConnection();
            CorpBaoXiuCommentPacket commentPacket = new CorpBaoXiuCommentPacket();
            commentPacket.setType(IQ.IqType.SET);
            ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
            ForumCommentInfo commInfo = new ForumCommentInfo();
            commInfo.setCommentid(info.getCommentId());
            commInfo.setPostid(info.getPostId());
            commInfo.setContents(content);
            commInfo.setAttachmentids(attIds);// 随附件发送获取的id
            commentsInfo.add(commInfo);
            commentPacket.addItem(commentsInfo);
            // The collector is created before the packet is sent, so a reply with this packet ID
            // cannot arrive before anything is listening for it.
            collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
            IQ response = null;
            try {
                // A failure while sending or waiting is only logged and leaves response null. The
                // finally cancels the collector in every case, so it stops collecting packets.
                try {
                    conn.sendPacket(commentPacket);
                    // nextResult gives null when no reply arrives within the configured timeout,
                    // which the check below reports as a failure.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return null;
            }
            CorpBaoXiuCommentPacket packet = (CorpBaoXiuCommentPacket) response;
            // Only after the server accepts the edit are the attachments loaded for the post and
            // the fragment's uploaded files copied. The local model is updated after that.
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostId());
            contentFrg.copyUploadSuccessAttachments();

            List<CorpBaoXiuCommentInfoImpl> commentIMpls = postInfoImpl.getComments();
            // Comments are matched by id and only the first match is changed: its text, attachment
            // ids and locally loaded attachments.
            for (CorpBaoXiuCommentInfoImpl cc : commentIMpls) {
                if (cc.getCommentId() == commInfoImpl.getCommentId()) {
                    cc.setAttachmentIds(attIds);
                    cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                    cc.setContents(content);
                    break;
                }
            }

            return "success";
        }

    }

    /**
     * Creates a new comment on the post and returns the local comment model, or null on failure.
     * The new model is appended to postInfoImpl's comment list.
     */
    class ForumPostsCommentTask extends AsyncTask<String, Void, CorpBaoXiuCommentInfoImpl> {
        private CorpBaoXiuPostInfoImpl info;
        private String content;
        private String attIds;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public ForumPostsCommentTask(CorpBaoXiuPostInfoImpl info, String content, String attids) {
            this.info = info;
            this.content = content;
            this.attIds = attids;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorpBaoXiuPostsPostCommmentActvity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(CorpBaoXiuCommentInfoImpl result) {
            // Unlike the edit task, this checks the dialog for null before dismissing it.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result != null) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");

                // This path waits 1000 ms, shorter than the edit path, before broadcasting the
                // refresh and finishing.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        i.putExtra("position", position);
                        i.putExtra("postInfoImpl", postInfoImpl);
                        sendBroadcast(i);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected CorpBaoXiuCommentInfoImpl doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xp = new XmppManager.XmppParams();
            xm.xmppPreExecute(xp);
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return null;
            }
            XMPPConnection conn = xm.getConnection();
            CorpBaoXiuCommentPacket commentPacket = new CorpBaoXiuCommentPacket();
            commentPacket.setType(IQ.IqType.SET);
            ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
            ForumCommentInfo commInfo = new ForumCommentInfo();
            // Comment id 0 marks a request to create a comment, and the server's reply carries the
            // id it assigned.
            commInfo.setCommentid(0);
            commInfo.setAttachmentids(attIds);
            commInfo.setPostid(info.getPostId());
            commInfo.setContents(content);
            commentsInfo.add(commInfo);
            commentPacket.addItem(commentsInfo);
            collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
            IQ response = null;
            try {
                try {
                    conn.sendPacket(commentPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return null;
            }
            CorpBaoXiuCommentPacket packet = (CorpBaoXiuCommentPacket) response;
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostId());
            contentFrg.copyUploadSuccessAttachments();
            // commentId stays 0 unless the reply holds at least one item with at least one entry.
            // If the first item lists several comments, the loop leaves the last entry's id.
            int commentId = 0;
            commentPacket = (CorpBaoXiuCommentPacket) response;
            if (commentPacket.getItemCount() > 0) {
                ForumCommentsInfo subjectsInfo = commentPacket.getItems().get(0);
                List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
                if (gs.size() > 0) {
                    for (ForumCommentInfo entry : gs) {
                        commentId = entry.getCommentid();
                    }
                }
            }
            // A local comment is built only when none exists yet and the server returned an id
            // greater than 0. A reply without an id returns null and shows the failure tip. After
            // one success commInfoImpl is set, so a repeat run skips this block and returns the
            // earlier object.
            if (commInfoImpl == null && commentId > 0) {
                int iUserId = XmppManager.getInstance().getUserId();
                IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
                // The creation and update times are the same local timestamp, formatted with the
                // device's default locale and time zone.
                SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                commInfoImpl = new CorpBaoXiuCommentInfoImpl();
                commInfoImpl.setCommentId(commentId);
                commInfoImpl.setAttachmentIds(attIds);
                commInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                commInfoImpl.setContents(content);
                commInfoImpl.setPostId(info.getPostId());
                commInfoImpl.setUserName(userInfoImpl.getUserName());
                commInfoImpl.setAvator(userInfoImpl.getAvatar());
                commInfoImpl.setUserId(iUserId);
                String datetime = PARSE_DATE.format(new Date());
                commInfoImpl.setCreateDate(datetime);
                commInfoImpl.setUpdateTime(datetime);

                // The comment list is created on demand, so a post that had no comments can take
                // the first one.
                if (postInfoImpl.getComments() == null) {
                    postInfoImpl.setComments(new ArrayList<CorpBaoXiuCommentInfoImpl>());
                }
                postInfoImpl.getComments().add(commInfoImpl);
            }

            return commInfoImpl;
        }

    }
}

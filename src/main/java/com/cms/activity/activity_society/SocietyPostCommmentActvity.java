/*
 * Lets the user write a new reply to a society post or edit an existing reply, then sends it to
 * the server as an XMPP IQ SET request. A "commInfoImpl" extra in the intent selects edit mode;
 * without it, a reply is added to the "postInfoImpl" post. initView fills a ContentFragment with
 * any existing text and attachments. The OK button reads the text and uploaded attachment ids from
 * that fragment and starts one of the two inner AsyncTasks on ThreadUtils.DUAL_THREAD_EXECUTOR.
 * Each task sends its packet, waits for the reply that has the same packet id, updates the
 * in-memory post's comment list, and on success broadcasts a refresh and closes the screen after a
 * short delay.
 */
package com.cms.activity.activity_society;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.SocietyPostsFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SocietyCommentInfoImpl;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.EnumClients;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyCommentPacket;
import com.cms.xmpp.packet.model.SocietyCommentInfo;
import com.cms.xmpp.packet.model.SocietyCommentsInfo;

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
 * @类    名：SocietyPostCommmentActvity
 * @包    名：com.cms.activity.activity_society
 * @描    述：社区帖子回复
 */
public class SocietyPostCommmentActvity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
    private UIHeaderBarView mHeader;
    private ContentFragment contentFrg;
    private FragmentManager fmanger;
    /**
     * This field is non-null at start only in edit mode. After a successful add, the add task also
     * assigns the newly built reply here, so any later OK press takes the edit path.
     */
    private SocietyCommentInfoImpl commInfoImpl;//需要修改的回复
    private SocietyPostInfoImpl postInfoImpl;//要回复的帖子
    private Button cancelBtn,okBtn;
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_post_comment);
        postInfoImpl=(SocietyPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
        commInfoImpl=(SocietyCommentInfoImpl) getIntent().getSerializableExtra("commInfoImpl");
        // The position defaults to -1 and is sent back only in the edit task's refresh broadcast.
        position=getIntent().getIntExtra("position",-1);
        fmanger=getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // Only edit mode changes the header title; add mode keeps the layout's title.
        if(commInfoImpl!=null){
            mHeader.setTitle("修改回复");
        }
        cancelBtn=(Button)findViewById(R.id.cancelBtn);
        okBtn=(Button)findViewById(R.id.okBtn);

        // 初始化ContentFragment
        Bundle b = new Bundle();
        b.putInt("moduleId", 13);
        // In edit mode the fragment starts with the reply's text, and with its attachment list
        // only when that list has at least one entry.
        if(commInfoImpl!=null){//需要修改的回复内容
            b.putString("content",commInfoImpl.getContents());
            if(commInfoImpl.getAttachments()!=null && commInfoImpl.getAttachments().size()>0){
                ArrayList atts=(ArrayList)commInfoImpl.getAttachments();
                b.putSerializable("atts",atts);
            }
        }
        contentFrg = new ContentFragment();
        // The faces option is turned on in both modes, after the mode-specific arguments are set.
        b.putBoolean("showFaces",true);
        contentFrg.setArguments(b);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.content_fl, contentFrg);
        ft.commit();
    }

    private void initEvent(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentFrg.getTextContent();
                String attIds=contentFrg.getAllSuccessAttachmentIds();
                // Input is rejected only when the text is empty and the attachment id string has
                // no characters, so text alone or attachments alone is enough.
                if(Util.isNullOrEmpty(content) && attIds.length()<=0)
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "请填写内容");
                else {
                    // Edit mode sends the edited text for the existing reply; otherwise a new
                    // reply is added to the post.
                    if(commInfoImpl!=null){
                        new SocietyPostsModifyCommentTask(commInfoImpl, content.toString(),attIds)
                                .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }else {
                        new SocietyPostsCommentTask(postInfoImpl, content,attIds)
                                .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }
                }
            }
        });

    }

    @Override
    public void onContentChange() {

    }

    /**
     * @类    名：SocietyPostsCommentTask
     * @包    名：com.cms.activity.activity_society
     * @描    述：采用IQ请求方式
     */
    class SocietyPostsCommentTask extends AsyncTask<String, Void, SocietyCommentInfoImpl>{
        /**
         * The collector is assigned only inside doInBackground and is cancelled in its finally
         * block.
         */
        private PacketCollector collector;
        private SocietyPostInfoImpl info;
        private CProgressDialog dialog;
        private String content,attIds;

        public SocietyPostsCommentTask(SocietyPostInfoImpl info, String content, String attids){
            this.info=info;
            this.content = content;
            this.attIds=attids;
        }

        @Override
        protected void onPreExecute() {
            dialog=new CProgressDialog(SocietyPostCommmentActvity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(SocietyCommentInfoImpl result) {
            if(dialog!=null){
                dialog.dismiss();
            }
            // A non-null result means the server accepted the reply. After the success tip, a 1500
            // ms delay passes before the refresh broadcast, marked with isNeedReloadReply, is sent
            // and the screen finishes.
            if(result!=null){
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i=new Intent(SocietyPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        i.putExtra("isNeedReloadReply",true);
                        sendBroadcast(i);
                        finish();
                    }
                }, 1500);
            }else {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected SocietyCommentInfoImpl doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // If the connection is not both authenticated and connected, nothing is sent and null
            // is returned, which shows the failure tip.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SocietyCommentPacket commentPacket=new SocietyCommentPacket();
                commentPacket.setType(IQ.IqType.SET);
                SocietyCommentsInfo commentsInfo=new SocietyCommentsInfo();
                // An isadd flag of 1 marks this request as an add, while the edit task sets isedit
                // instead. The reply carries the post id, the thread id and the android client
                // value.
                commentsInfo.setIsadd(1);
                SocietyCommentInfo commInfo=new SocietyCommentInfo();
                commInfo.setContent(content);
                commInfo.setPostid(info.getPostid());
                commInfo.setAttids(attIds);
                commInfo.setThreadid(info.getThreadid());
                commInfo.setClient(EnumClients.android.getValue());
                commentsInfo.addComment(commInfo);
                commentPacket.addItem(commentsInfo);
                // The collector filters on this packet's id and is created before sending, so the
                // matching reply can be caught as soon as it arrives.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        commentPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(commentPacket); // 发送请求
                    // 超时不响应或者到达最后一个结果，自动结束
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled in finally, whether the reply arrived, timed out
                    // or failed.
                    if (collector != null)
                        collector.cancel();// 停止请求results（是否成功的结果）
                }

                // An error reply or a missing reply falls through to the final return null.
                if (response == null || response.getType() == IQ.IqType.ERROR) {

                } else {
                    commentPacket = (SocietyCommentPacket) response;
                    //下载回复附件
                    LoadAttachments.loadRemoteAtts(collector,conn,attIds,info.getPostid());
                    //刷新界面附件
                    contentFrg.copyUploadSuccessAttachments();
                    int commentId=0;
                    SocietyCommentsInfo subjectsInfo = null;
                    // Only the first item of the reply is read. commentId ends as the id of the
                    // last comment entry: entries with ids 7 and then 12 give 12. No entries leave
                    // it at 0, so no local reply is built.
                    if (commentPacket.getItemCount() > 0) {
                        subjectsInfo = commentPacket.getItems().get(0);
                        List<SocietyCommentInfo> gs=subjectsInfo.getComments();
                        if (gs.size() > 0) {
                            for(SocietyCommentInfo entry:gs){
                                commentId=(int)entry.getCommentid();
                            }
                        }
                    }
                    //回复成功需要一个回复对象
                    if(commInfoImpl==null && commentId>0){
                        int iUserId = XmppManager.getInstance().getUserId();
                        IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
                        UserInfoImpl userInfoImpl=userProvider.getUserById(iUserId);
                        SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        commInfoImpl=new SocietyCommentInfoImpl();
                        commInfoImpl.setCommentid(commentId);
                        commInfoImpl.setAttachmentids(attIds);
                        commInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                        commInfoImpl.setContents(content);
                        commInfoImpl.setPostid(info.getPostid());
                        commInfoImpl.setUserName(userInfoImpl.getUserName());
                        commInfoImpl.setAvator(userInfoImpl.getAvatar());
                        String datetime = PARSE_DATE.format(new Date());
                        commInfoImpl.setCreatetime(datetime);
                        commInfoImpl.setUpdatetime(datetime);
                        if(postInfoImpl.getComments()==null){
                            postInfoImpl.setComments(new ArrayList<SocietyCommentInfoImpl>());
                        }
                        postInfoImpl.getComments().add(commInfoImpl);
                    }
                    // Success always returns a non-null object, even when no comment id came back,
                    // so onPostExecute shows the success tip in that case too.
                    return commInfoImpl==null?new SocietyCommentInfoImpl():commInfoImpl;
                }
            }
            return null;
        }
    }

    /**
     * @类    名：SocietyPostsModifyCommentTask
     * @包    名：com.cms.activity.activity_society
     * @描    述：采用IQ请求方式
     */
    class SocietyPostsModifyCommentTask extends AsyncTask<String, Void, String> {
        private PacketCollector collector;
        private SocietyCommentInfoImpl info;
        private CProgressDialog dialog;
        private String content;
        private String attIds;

        public SocietyPostsModifyCommentTask(SocietyCommentInfoImpl info, String content,String attIds) {
            this.info = info;
            this.content = content;
            this.attIds=attIds;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(SocietyPostCommmentActvity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog was created in onPreExecute, so it is dismissed here without a null
            // check.
            dialog.dismiss();
            if (result!=null) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i=new Intent(SocietyPostsFragment.ACTION_FORUM_POSTS_REFRESH);
                        // The edit broadcast carries the list position and the updated post
                        // object. The add broadcast instead only asks for the replies to be
                        // reloaded. The delay here is 1000 ms.
                        i.putExtra("position", position);
                        i.putExtra("postInfoImpl",postInfoImpl);
                        sendBroadcast(i);
                        finish();
                    }
                }, 1000);
            }else{
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SocietyCommentPacket commentPacket = new SocietyCommentPacket();
                commentPacket.setType(IQ.IqType.SET);
                SocietyCommentsInfo commentsInfo=new SocietyCommentsInfo();
                // The isedit flag and the comment id identify the reply to change. Unlike the add
                // request, no post id or thread id is set.
                commentsInfo.setIsedit(1);
                SocietyCommentInfo commInfo = new SocietyCommentInfo();
                commInfo.setContent(content);
                commInfo.setAttids(attIds);
                commInfo.setClient(EnumClients.android.getValue());
                commInfo.setCommentid(info.getCommentid());
                commentsInfo.addComment(commInfo);
                commentPacket.addItem(commentsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        commentPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(commentPacket); // 发送请求
                    // 超时不响应或者到达最后一个结果，自动结束
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();// 停止请求results（是否成功的结果）
                }

                // An error reply or a missing reply returns null, so onPostExecute shows the
                // failure tip.
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return null;
                } else {
                    commentPacket = (SocietyCommentPacket) response;
                    //下载回复附件
                    LoadAttachments.loadRemoteAtts(collector,conn,attIds,info.getPostid());
                    //刷新界面附件
                    contentFrg.copyUploadSuccessAttachments();
                    //修改帖子回复内容更新帖子回复字段
                    List<SocietyCommentInfoImpl> commentIMpls=postInfoImpl.getComments();
                    // The reply with the matching comment id in the post's list gets the new
                    // attachment ids, its locally loaded attachments and the new text. The loop
                    // stops at the first match, and if nothing matches the list is left unchanged.
                    for(SocietyCommentInfoImpl cc:commentIMpls){
                        if(cc.getCommentid() == commInfoImpl.getCommentid()){
                            cc.setAttachmentids(attIds);
                            cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
                            cc.setContents(content);
                            break;
                        }
                    }
                    // Only whether the result is non-null matters to onPostExecute; the string's
                    // value is not read.
                    return "success";
                }
            } else {
                // Without an authenticated, connected session, no request is sent.
                return null;
            }

        }
    }}

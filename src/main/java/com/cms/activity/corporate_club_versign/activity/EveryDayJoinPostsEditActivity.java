/*
 * Edits the text and attachments of an existing reply and saves the change over XMPP. onCreate
 * reads "postInfoImpl" and "position" (default -1) from the intent and shows a ContentFragment
 * prefilled with the post's content and attachments. OK checks that there is text or an attachment
 * id and that no upload is running, then starts ForumPostsModifyTask. The task sends an IQ SET
 * with the post's id. On success it updates postInfoImpl in place; one second later the activity
 * broadcasts that object with the position and finishes.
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
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinPostPacket;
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
 * 每日一句回复编辑
 * 
 */
public class EveryDayJoinPostsEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener
{
    private FragmentManager fmanger;
    private UIHeaderBarView mHeader;
    private Button cancelBtn, okBtn;
    private ContentFragment contentFrg;
    private EveryDayJoinPostInfoImpl postInfoImpl;
    private int position;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_forum_post_edit );
        postInfoImpl = (EveryDayJoinPostInfoImpl)getIntent().getSerializableExtra( "postInfoImpl" );
        // The position is not used here except to be returned unchanged in the success broadcast.
        position = getIntent().getIntExtra( "position", -1 );
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView()
    {
        mHeader = (UIHeaderBarView)findViewById( R.id.ui_navigation_header );
        mHeader.setTitle( "修改留言" );
        cancelBtn = (Button)findViewById( R.id.cancelBtn );
        okBtn = (Button)findViewById( R.id.okBtn );
        Bundle b = new Bundle();
        b.putInt( "moduleId", 13 );
        b.putString( "content", postInfoImpl.getContents() );
        b.putBoolean( "showFaces", true );
        // The attachment list is passed only when it is non-empty, and the cast requires it to be
        // an ArrayList at runtime.
        if (postInfoImpl.getAttachments() != null && postInfoImpl.getAttachments().size() > 0)
        {
            b.putSerializable( "atts", (ArrayList)postInfoImpl.getAttachments() );
        }
        contentFrg = new ContentFragment();
        contentFrg.setArguments( b );
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace keeps the content container holding only this one fragment.
        ft.replace( R.id.content_fl, contentFrg );
        ft.commit();
    }

    private void initEvent()
    {
        mHeader.setOnButtonClickListener( new UIHeaderBarView.OnNavigationButtonClickListener()
        {
            @Override
            public void onButtonPrevClick( View v )
            {
                finish();
                overridePendingTransition( R.anim.none, R.anim.out_of_right );
            }

            @Override
            public void onButtonLastClick( View v )
            {
            }

            @Override
            public void onButtonNextClick( View v )
            {
            }
        } );
        cancelBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
                overridePendingTransition( R.anim.none, R.anim.out_of_right );
            }
        } );
        okBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String contents = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // The save is accepted if either the text is non-empty or the ids string is
                // non-empty; for example, blank text with ids "12" passes. attIds must not be null
                // here.
                if (!Util.isNullOrEmpty( contents ) || attIds.length() > 0)
                {
                    // Only ids of successfully uploaded attachments were collected above, so the
                    // save is blocked while any upload is still running.
                    if (contentFrg.hasAttUploading())
                    {
                        DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                                "有文件正在上传!" );
                    }
                    else
                    {
                        new ForumPostsModifyTask( postInfoImpl, contents.toString(), attIds )
                        .executeOnExecutor( ThreadUtils.DUAL_THREAD_EXECUTOR );
                    }
                }
                else
                {
                    DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容" );
                }
            }
        } );
    }

    @Override
    public void onContentChange()
    {
    }

    /**
     * Saves one edited reply: onPreExecute shows a progress dialog, doInBackground returns
     * "success" or null, and onPostExecute reports the result.
     */
    class ForumPostsModifyTask extends AsyncTask<String, Void, String>
    {
        private PacketCollector collector;// 包监听器
        private CProgressDialog dialog;
        private EveryDayJoinPostInfoImpl info;
        private String contents, attIds;

        public ForumPostsModifyTask( EveryDayJoinPostInfoImpl info, String contents, String attIds )
        {
            this.info = info;
            this.contents = contents;
            this.attIds = attIds;
        }

        @Override
        protected void onPreExecute()
        {
            dialog = new CProgressDialog( EveryDayJoinPostsEditActivity.this, collector );
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute( String result )
        {
            // On failure the screen stays open with an error tip, so the user can press OK again.
            dialog.dismiss();
            if (result != null && result.equals( "success" ))
            {
                DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功" );
                // Waiting 1000 ms lets the success tip be seen before the screen closes; the
                // broadcast carries the postInfoImpl that doInBackground has already updated.
                mHeader.postDelayed( new Runnable()
                {
                    public void run()
                    {
                        Intent i = new Intent( ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH );
                        i.putExtra( "position", position );
                        i.putExtra( "postInfoImpl", postInfoImpl );
                        sendBroadcast( i );
                        finish();
                    }
                }, 1000 );
            }
            else
            {
                DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败" );
            }
            super.onPostExecute( result );
        }

        @Override
        protected String doInBackground( String... params )
        {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppparams = new XmppManager.XmppParams();
            xm.xmppPreExecute( xmppparams );
            if (xm.isAuthenticated() && xm.isConnected())
            {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinPostPacket postsPacket = new EveryDayJoinPostPacket();
                postsPacket.setType( IQ.IqType.SET );
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                // maxTime here is the current device time formatted as yyyy-MM-dd HH:mm:ss, not a
                // value read from the database.
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
                Calendar calendar = Calendar.getInstance();
                String maxUpdateTime = sdf.format( calendar.getTime() );
                postsInfo.setMaxTime( maxUpdateTime );
                ForumPostInfo postInfo = new ForumPostInfo();
                // Only the post id, text and attachment ids are set; unlike a new reply, no thread
                // id is sent.
                postInfo.setPostId( info.getPostId() );
                postInfo.setContents( contents );
                postInfo.setAttachmentids( attIds );
                postsInfo.add( postInfo );
                postsPacket.addItem( postsInfo );
                // This labelled block is not a loop: break again skips the local updates and the
                // return "success", so the method returns null.
                again: {
                    // The collector is registered before sending so the reply with this packet ID
                    // is caught, and it is cancelled in finally on every path.
                    collector = conn.createPacketCollector( new PacketIDFilter( postsPacket.getPacketID() ) );
                    IQ response = null;
                    try
                    {
                        conn.sendPacket( postsPacket );
                        response = (IQ)collector.nextResult( SmackConfiguration.getPacketReplyTimeout() );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (collector != null)
                            collector.cancel();
                    }
                    // A timeout (null reply), an exception, or an ERROR IQ all leave postInfoImpl
                    // untouched and report failure.
                    if (response == null || response.getType() == IQ.IqType.ERROR)
                    {
                        break again;
                    }
                    /** 查询-加载服务器端上传过的附件 */
                    LoadAttachments.loadRemoteAtts( collector, conn, attIds, info.getPostId() );
                    /** 手动复制上传成功过的附件到已有附件集合中 */
                    contentFrg.copyUploadSuccessAttachments();
                    /** 重新加载当前数据库中的附件 */
                    postInfoImpl.setAttachments( LoadAttachments.loadLocalAtts( attIds ) );
                    /** 赋值附件ids字符串集合. */
                    postInfoImpl.setAttachmentids( attIds );
                    /** 赋值内容 */
                    postInfoImpl.setContents( contents );
                    // Reached only after a non-error reply, once postInfoImpl holds the new
                    // contents, attachment ids and reloaded attachments that onPostExecute will
                    // broadcast.
                    return "success";
                }
            }
            return null;
        }
    }
}

/*
 * Shows the replies to one subject passed in the "subjectImpl" intent extra and lets the user post
 * a new reply over XMPP. onCreate reads that subject and registers the lock receiver. It then
 * builds the header title, the posts fragment and the reply bar, in that order. A send from the
 * reply bar, or an activity result with request code 119, calls submitReply. submitReply runs
 * ForumPostsTask on a background executor, which sends an IQ SET packet and waits for the reply
 * carrying the same packet ID. On success the input is cleared and a refresh broadcast goes out;
 * attachments picked in the reply bar are handed straight to the posts fragment.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.corporate_club_versign.fragment.EveryDayJoinPostsFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinPostProvider;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 每日一句回复帖子界面
 * 
 */
public class EveryDayJoinPostsActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener
{
    private FragmentManager fm;
    private Context context;
    private ViewGroup rootView;
    private UIHeaderBarView mHeader;
    private TextView mTitle;
    private UIReplyBarView sendReplyView;
    private EveryDayJoinPostsFragment postsFragment;
    private EveryDayJoinSubjectInfoImpl subjectImpl;
    private ForumPostsTask forumPostsTask;
    private EditText send_et;// 回复框

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        context = this;
        rootView = (ViewGroup)View.inflate( this, R.layout.activity_forum_posts, null );
        setContentView( rootView );
        fm = getSupportFragmentManager();
        subjectImpl = (EveryDayJoinSubjectInfoImpl)getIntent().getSerializableExtra( "subjectImpl" );
        // When the receiver reports source 2, app locking is switched off for this screen;
        // onResume switches it back on each time the activity returns to the foreground.
        LockAppReceiver.regist( EveryDayJoinPostsActivity.this, new LockAppReceiver.LockAppInterface()
        {
            @Override
            public void onLockApp( int from )
            {
                if (from == 2)
                {
                    setNeedLockApp( false );
                }
            }
        } );
        initView();
        initEvents();
    }

    private void initView()
    {
        mHeader = (UIHeaderBarView)findViewById( R.id.ui_navigation_header );
        mHeader.setTitle( subjectImpl.getTitle() );
        mTitle = mHeader.getTitleTextView();
        // Measures the title with UNSPECIFIED specs to get its natural single-pass width before
        // layout, because getMeasuredWidth would otherwise still be 0 in onCreate.
        int w = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
        int h = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
        mTitle.measure( w, h );
        int titleW = mTitle.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        float d = dm.density;
        // The title may use the screen width minus 200dp; for example, with a 1080 px screen and
        // density 3 that is 1080 - 600 = 480 px, so a title measuring 520 px is shortened.
        float max_w = w_screen - 200 * d;
        if (titleW > max_w)
        {
            String title = subjectImpl.getTitle();
            // Keeps the first 5 and last 4 characters around an ellipsis; for example
            // "abcdefghijklmn" becomes "abcde...klmn".
            String begin = title.substring( 0, 5 );
            String end = title.substring( title.length() - 4, title.length() );
            title = begin + "..." + end;
            mTitle.setText( title );
            // The arrow drawable on the right of the shortened title marks it as tappable; the
            // click handler swaps in the second arrow icon before opening the dialog.
            Drawable drawable_n = context.getResources().getDrawable( R.drawable.icon_geren_xiala2 );
            drawable_n.setBounds( 0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight() );
            mTitle.setCompoundDrawables( null, null, drawable_n, null );
            mTitle.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    Drawable drawable_n = context.getResources().getDrawable( R.drawable.icon_geren_xiala1 );
                    drawable_n.setBounds( 0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight() );
                    mTitle.setCompoundDrawables( null, null, drawable_n, null );
                    ArrayList<String> list_titles = new ArrayList<String>();
                    // The full title is split on a literal '|' (escaped because split takes a
                    // regex), and each piece becomes one dialog entry; for example "A|B" gives the
                    // entries "A" and "B".
                    String[] arr_titles = subjectImpl.getTitle().split( "\\|" );
                    if (arr_titles != null && arr_titles.length > 0)
                    {
                        for (String string : arr_titles)
                        {
                            list_titles.add( string );
                        }
                    }
                    TitleDialog dlg = new TitleDialog( getApplicationContext(), mTitle, list_titles, mHeader );
                    dlg.show();
                }
            } );
        }
        else
        {
            // A title that fits gets no drawable and no click handler, so it cannot open the title
            // dialog.
            mTitle.setCompoundDrawables( null, null, null, null );
        }
        // The fragment receives the same subject under the same key, so both screens work on one
        // thread id.
        Bundle b = new Bundle();
        b.putSerializable( "subjectImpl", subjectImpl );
        postsFragment = new EveryDayJoinPostsFragment();
        postsFragment.setArguments( b );
        FragmentTransaction ft = fm.beginTransaction();
        ft.add( R.id.posts_ll, postsFragment );
        ft.commit();
        sendReplyView = (UIReplyBarView)findViewById( R.id.reply_content_ll );
        sendReplyView.setTuWenEtHint( "请输入文字" );
        sendReplyView.setReplyCommentCanSendSms( false );
        // The voice view is created here, hidden, and attached to the root, and the reply bar is
        // given it so the bar can show or hide it.
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView( this );
        voiceView.setVisibility( View.GONE );
        rootView.addView( voiceView );
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 14;
        replyParamModel.modelId = 0;
        sendReplyView.setOnSelectedAttachmentResultListener( this );
        sendReplyView.setVoiceView( voiceView );
        sendReplyView.setReplyParamModel( replyParamModel );
    }

    private void initEvents()
    {
        mHeader.setOnButtonClickListener( new UIHeaderBarView.OnNavigationButtonClickListener()
        {
            @Override
            public void onButtonPrevClick( View v )
            {
                // Back is guarded: if the fragment reports a file still uploading, the user must
                // confirm before the screen closes; otherwise it closes at once with the slide-out
                // animation.
                if (postsFragment != null)
                {
                    boolean f = postsFragment.hasFileIsUplading();
                    if (f)
                    {
                        DialogTitleWithContent.getInstance( "提示信息", "正在上传文件，确定要退出吗?",
                                new DialogTitleWithContent.OnSubmitClickListener()
                                {
                                    @Override
                                    public void onSubmitClick()
                                    {
                                        finish();
                                        overridePendingTransition( R.anim.in_from_left_half, R.anim.out_of_right );
                                    }
                                } ).show( getSupportFragmentManager(), "showAlerDialogWhenUploadFile" );
                    }
                    else
                    {
                        finish();
                        overridePendingTransition( R.anim.in_from_left_half, R.anim.out_of_right );
                    }
                }
                else
                {
                    finish();
                    overridePendingTransition( R.anim.none, R.anim.out_of_right );
                }
            }

            @Override
            public void onButtonNextClick( View v )
            {
            }

            @Override
            public void onButtonLastClick( View v )
            {
            }
        } );
        sendReplyView.setOnSendBtnClickListener( new UIReplyBarView.OnSendBtnClickListener()
        {
            @Override
            public void onSendBtnClick( EditText et, String content )
            {
                // The edit text is remembered so that onPostExecute can clear it and hide the
                // keyboard after a successful send; text sent from the bar carries no attachment
                // ids.
                send_et = et;
                submitReply( content, null );
            }
        } );
    }

    @Override
    public void onBackPressed()
    {
        // The hardware back key reuses the header's back logic, so the upload confirmation also
        // applies here.
        mHeader.getButtonPrev().performClick();
    }

    public void submitReply( String content, String attids )
    {
        // Each call creates a new task and overwrites the field, so onDestroy can cancel only the
        // most recent one.
        forumPostsTask = new ForumPostsTask( content, attids );
        forumPostsTask.executeOnExecutor( ThreadUtils.DUAL_THREAD_EXECUTOR );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setNeedLockApp( true );
    }

    @Override
    protected void onDestroy()
    {
        // The task is cancelled only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing() && forumPostsTask != null)
        {
            forumPostsTask.cancel( true );
        }
        BaseApplication app = BaseApplication.getInstance();
        // The flag moves from 1 to 2 as the refresh broadcast is sent, so later destroys with the
        // flag at 2 do not send it again.
        if (app.gatheringtwinkle == 1)
        {
            app.gatheringtwinkle = 2;
            Intent intent = new Intent( "com.mos.client.ACTION_refresh_meiriyiju_icon" );
            sendBroadcast( intent );
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Request code 119 returns ready "content" and "attids" extras that are submitted
        // directly; every other code goes to the reply bar. super is called for all codes.
        if (requestCode == 119)
        {
            if (resultCode == RESULT_OK)
            {
                String content = data.getStringExtra( "content" );
                String attIds = data.getStringExtra( "attids" );
                submitReply( content, attIds );
            }
        }
        else
        {
            sendReplyView.onActivityResult( this, requestCode, resultCode, data );
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onSelectedAttachmentResult( final List<Attachment> atts )
    {
        // Attachments picked in the reply bar are not sent here; they are passed to the posts
        // fragment.
        postsFragment.addAttEveryDayJoinPostInfoImpl( atts );
    }

    /**
     * Sends one reply: onPreExecute shows a progress dialog, doInBackground returns "success" or
     * null, and onPostExecute maps that result to a tip.
     */
    class ForumPostsTask extends AsyncTask<String, Void, String>
    {
        private PacketCollector collector;// 包监听器
        private CProgressDialog dialog;
        String attids;
        private String content;

        public ForumPostsTask( String content, String attids )
        {
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPreExecute()
        {
            dialog = new CProgressDialog( EveryDayJoinPostsActivity.this, collector );
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute( String result )
        {
            dialog.dismiss();
            // On success the text is cleared, a success tip is shown, and the refresh action is
            // broadcast with isNeedReloadReply set so listeners reload the replies.
            if (result != null && result.equals( "success" ))
            {
                if (send_et != null)
                {
                    send_et.setText( null );
                    Util.hideSoftInputWindow( EveryDayJoinPostsActivity.this, send_et );
                }
                DialogUtils.showTips( getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功" );
                Intent i = new Intent( ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH );
                i.putExtra( "isNeedReloadReply", true );
                sendBroadcast( i );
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
            // The connection is prepared first; if it is not both authenticated and connected
            // afterwards, the method returns null and the failure tip is shown.
            xm.xmppPreExecute( xmppparams );
            if (xm.isAuthenticated() && xm.isConnected())
            {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinPostPacket postsPacket = new EveryDayJoinPostPacket();
                postsPacket.setType( IQ.IqType.SET );
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                postsInfo.setThreadId( subjectImpl.getTheradId() );
                IEveryDayJoinPostProvider postsProvider = DBHelper.getInstance().getProvider(
                        IEveryDayJoinPostProvider.class );
                // The newest stored time for this thread in the local database is sent with the
                // request as maxTime.
                String maxUpdateTime = postsProvider.getMaxTime( subjectImpl.getTheradId() );
                postsInfo.setMaxTime( maxUpdateTime );
                ForumPostInfo postInfo = new ForumPostInfo();
                // The post id is 0 here, whereas the edit screen sends the id of the existing
                // post.
                postInfo.setPostId( 0 );
                postInfo.setThreadId( subjectImpl.getTheradId() );
                postInfo.setContents( content );
                postInfo.setAttachmentids( attids );
                postsInfo.add( postInfo );
                postsPacket.addItem( postsInfo );
                // This labelled block is not a loop: break again jumps past the return "success"
                // to the final return null.
                again: {
                    // The collector is registered before the packet is sent, so a fast reply with
                    // this packet ID cannot arrive unseen.
                    collector = conn.createPacketCollector( new PacketIDFilter( postsPacket.getPacketID() ) );
                    IQ response = null;
                    try
                    {
                        conn.sendPacket( postsPacket );
                        // nextResult waits up to Smack's packet reply timeout and returns null if
                        // nothing arrives; any exception also leaves response null.
                        response = (IQ)collector.nextResult( SmackConfiguration.getPacketReplyTimeout() );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Cancelling in finally unregisters the collector from the connection on
                        // every path, including timeouts and exceptions.
                        if (collector != null)
                            collector.cancel();
                    }
                    // A missing reply or an IQ of type ERROR counts as failure.
                    if (response == null || response.getType() == IQ.IqType.ERROR)
                    {
                        break again;
                    }
                    return "success";
                }
            }
            return null;
        }
    }
}

/*
 * Shows one personal-space article with its pictures, videos, other attachments, praise, forward
 * and collect user rows and a threaded comment list, and lets the viewer praise, forward, collect
 * or delete the article and add, edit, delete or report comments. The article arrives as a
 * serialized intent extra and is drawn at once by initData; LoadArticleDetailTask then fetches a
 * fresh copy, and its completion redraws and starts LoadLocalArticleCommentTask, which shows
 * comments from the local database and always chains LoadArticleCommentRemoteTask to ask the XMPP
 * server for newer ones and reread the table. The reply bar is driven by the shared fields
 * commentInfo and actionType, which pick between ReplyArticleTask and ModifyArticleTask, and each
 * comment task that succeeds starts the remote comment load again. Broadcast receivers registered
 * in onCreate are unregistered in onDestroy, the notification one under the same own-space test.
 */
package com.cms.activity.activity_myspace;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.adapter.ArticleCommentAdapter;
import com.cms.adapter.ArticleGridPicAdater;
import com.cms.adapter.MyArticleAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.LoadAttachments;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.multiactiontextview.InputObject;
import com.cms.base.widget.multiactiontextview.MultiActionTextView;
import com.cms.base.widget.multiactiontextview.MultiActionTextviewClickListener;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.MatchUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ArticleCommentInfoImpl;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.ArticleCommentProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticleCommentPacket;
import com.cms.xmpp.packet.model.ArticleCommentInfo;
import com.cms.xmpp.packet.model.ArticleCommentsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 个人空间
 */
public class MySpaceAriticleDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener, ArticleCommentAdapter.CommentOnClickListener {
	/**
	 * Holds this activity so that anonymous listeners and inner AsyncTasks can use it as Context
	 * or Activity without writing a qualified this.
	 */
	private final Activity mContext = this;
    /**
     * Value of actionType for a new comment or reply; when Send is pressed it selects
     * ReplyArticleTask.
     */
    public static final String ACTION_TYPE_PUBLISH = "publish";
    /**
     * Value of actionType while an existing comment is being edited; when Send is pressed it
     * selects ModifyArticleTask.
     */
    public static final String ACTION_TYPE_MODIFY = "modify";
    /**
     * Intent extra key for the serialized MyArticleInfoImpl. onCreate casts it and reads its id
     * with no null test, so callers must always supply it.
     */
    public static final String ARTICLE_DETAIL = "articleDetail";
    /**
     * Intent extra key for a boolean. When it is true, onCreate opens the reply bar and shows the
     * soft keyboard on the first layout pass.
     */
    public static final String ARTICLE_COMMENT = "comment";
    /**
     * Passed as the first execute argument of AddEnshrineInfoTask, together with the article id,
     * when the collection button is tapped.
     */
    public static final int MODULE = 7;//分类号
    private UIHeaderBarView header;
    private TextView tvArticleTitle, tvArticleTime, tvArticleContent, tvArticleForward, tvArticleTrans;
    private NoScrollGridView gvPic;
    private TextView tvPraiseUser;
    private NoScrollListView lvComments;
    private TextView tvPraise, tvComment, tvForward, tvCollection,tvcollectUser;
    private UIAttDisplayView attListView;
    private LinearLayout praiseLayout, forwardLayout, collectionLayout, commentLayout, line1, line2, line3, parise, transLayout, collectLayout, line4;
    private ImageView ivPraise, ivComment, ivForward, ivCollection, comment;
    /**
     * Replaced as a whole by every non-null LoadArticleDetailTask result. The praise and collect
     * callbacks instead patch single fields of the current object in place.
     */
    private MyArticleInfoImpl articleDetail;
    private ArticleGridPicAdater gridAdatper;
    /**
     * Recreated on every initData call, so the shown comments are dropped on each redraw until a
     * comment task calls setList again.
     */
    private ArticleCommentAdapter commentAdapter;
    private TextView tvTransUser;
    private LoadArticleDetailTask loadArticleDetailTask;
    private UIReplyBarView reply_content_ll;
    private EditText mEditTextContent;
    /**
     * Comment being composed in the reply bar. It is set by the comment button, by onCreate when
     * the comment extra is true, and by the two comment menus, and it is read when Send is
     * pressed.
     */
    private ArticleCommentInfoImpl commentInfo;
    /**
     * Starts as publish. It is switched to modify by the edit menu item and set back to publish by
     * the reply menu item or after a successful edit.
     */
    private String actionType = ACTION_TYPE_PUBLISH;
    /**
     * isFrist limits the keyboard pop-up to the first global layout pass, because the layout
     * listener added in onCreate is never removed and fires on every later layout.
     */
    private boolean isFrist = true, isToComment;
    /**
     * Closes this page whenever an intent_filter_modify broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Adds one to the forward count by parsing the number currently shown in tvForward, so it
     * depends on initData having written a plain integer there; for example "5" becomes "6".
     */
    private BroadcastReceiver receiverForward = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvForward.setText("" + (Integer.valueOf(tvForward.getText().toString()) + 1));
            ivForward.setImageResource(R.drawable.forward_disable);
        }
    };
    private LinearLayout articleLayout;
    private LinearLayout deleteLayout, llBottom;
    private ArrayList<ArticleCommentInfoImpl> commentList;
    private OnPraisedListener onPraisedListener;
    private MyArticleAdapter.OnDeleteArticleListener onDeleteArticle;
    /**
     * Id of the user whose space is shown, defaulting to the logged-in user. Matching the
     * logged-in id turns on the delete and edit controls and the notification receiver.
     */
    private int userId;
    private MyArticleAdapter.OnEnshrineSuccess onEnshrineSuccess;
    private View vLine;
    private TextForTextToImage textForTextToImage;
    private FixedPullToRefreshScrollView svContainer;
    private WebUrlShareView webUrlShareView;
    /**
     * List position handed back to DeleteArticleTask when the article is deleted; it is -1 when
     * the caller gave none.
     */
    private int position;
    private TextView tvUnreadNotifyCount;
    private int unreadNotifiCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspace_article_detail);
        articleDetail = (MyArticleInfoImpl) getIntent().getSerializableExtra(
                ARTICLE_DETAIL);
        isToComment = getIntent().getBooleanExtra(ARTICLE_COMMENT, false);
        // With no "userid" extra, the page is treated as the logged-in user's own space.
        userId = getIntent().getIntExtra("userid", XmppManager.getInstance().getUserId());
        textForTextToImage = new TextForTextToImage(this);
        position = getIntent().getIntExtra("position", -1);
        registerReceiver(receiver, new IntentFilter("intent_filter_modify"));
        registerReceiver(receiverForward, new IntentFilter("article_forward_success"));
        // The notification receiver is registered only for one's own space. onDestroy repeats the
        // same comparison to decide whether to unregister it, so the two checks must stay in step.
        if (userId == XmppManager.getInstance().getUserId())
            registerReceiver(notificationReceiver, new IntentFilter("ACTION_NOTIFICATION_MYSPACE"));
        // initView must run first, because initEvents and initData use the view fields it fills;
        // it also reads articleDetail and userId, which are set above.
        initView();
        initEvents();
        initData();
        if (isToComment) {
            // Starts a fresh top-level comment on this article, the same set-up as tapping the
            // comment button.
            commentInfo = new ArticleCommentInfoImpl();
            commentInfo.setArticleid(articleDetail.getArticleid());
            mEditTextContent.setHint("说点什么吧");
            showReplyEditText();
            // The keyboard is requested only after the reply bar has been laid out; asking while
            // it is still GONE and unmeasured would have no field to attach to.
            reply_content_ll.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (isFrist) {
                                Util.showSoftInputWindow(MySpaceAriticleDetailActivity.this,
                                        mEditTextContent);
                                mEditTextContent.requestFocus();
                            }
                            isFrist = false;
                        }
                    });
        }
        // A second fetch of the same article, so the page first shows the intent copy and then
        // redraws with the server's answer.
        loadArticleDetailTask = new LoadArticleDetailTask(this, articleDetail.getArticleid(), 1);
        loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
            @Override
            public void onComplete(Object data) {
                // Comments are loaded in both branches; on a null result the intent copy stays on
                // screen and its id is used.
                if (data != null) {
                    articleDetail = (MyArticleInfoImpl) data;
                    initData();
                    new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
                } else {
                    new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
                }
            }
        });
        // The detail fetch runs on the dual-thread executor, while the comment tasks use the
        // shared thread pool.
        loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    /**
     * Reads this article's comments from the local table off the UI thread, shows any it finds,
     * then always starts the server sync. articleId keeps the parameter so onPostExecute can pass
     * it on; it stays 0 if no parameter was given.
     */
    private class LoadLocalArticleCommentTask extends AsyncTask<Integer, Void, ArrayList<ArticleCommentInfoImpl>> {
        private int articleId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ArticleCommentInfoImpl> doInBackground(Integer... params) {
            if (params != null && params.length > 0) {
                articleId = params[0];
                return loadLocalArticlComment(params[0]);

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ArticleCommentInfoImpl> result) {
            // A null or empty local result leaves whatever list the adapter already had; clearing
            // an emptied list happens only in LoadArticleCommentRemoteTask.
            if (result != null && result.size() > 0) {
                comment.setVisibility(View.VISIBLE);
                commentAdapter.setList(result);
                commentAdapter.notifyDataSetChanged();
            }

            // Chained unconditionally, so every local load is followed by a server request that
            // asks only for comments newer than the latest one stored locally.
            new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleId);
            super.onPostExecute(result);
        }
    }

    /**
     * Reacts only to notifications whose data id, cast to int, equals the shown article's id, and
     * passes those to handleNotification.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationInfoImpl notification = (NotificationInfoImpl) intent
                    .getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
            int articleId = (int) notification.getDataId();
            if (articleId == articleDetail.getArticleid()) {
                handleNotification(notification);
            }
        }
    };

    /**
     * Dispatches on the notification's operation name, ignoring case. Article add, edit and praise
     * reload the whole article; DeleteArticle closes the page; comment add, delete and edit reload
     * comments only; any other operation is ignored. For example, "addpraise" sent by the
     * logged-in user returns early, while the same operation from another user reloads.
     */
    private void handleNotification(NotificationInfoImpl notification) {

        String operation = notification.getJsonMessage().getOperate();
        if ("AddArticle".equalsIgnoreCase(operation)
                || "EditArticle".equalsIgnoreCase(operation)
                || "AddPraise".equalsIgnoreCase(operation)) {
            // own praise needs no reload
            if ("AddPraise".equalsIgnoreCase(operation) && XmppManager.getInstance().getUserId() == notification.getUserId()) {
                return;
            }
            // Replaces the field, so later refreshes and this one share the single
            // loadArticleDetailTask reference.
            loadArticleDetailTask = new LoadArticleDetailTask(this, articleDetail.getArticleid(), 1);
            loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
                @Override
                public void onComplete(Object data) {
                    // Ends any pull-to-refresh animation that may be running, since this reload
                    // can overlap with a pull.
                    svContainer.onRefreshComplete();
                    // On a null result nothing is redrawn and no comment load starts, unlike the
                    // onCreate path, which loads comments in both cases.
                    if(data!=null){
                        articleDetail = (MyArticleInfoImpl) data;
                        initData();
                        new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
                    }
                }
            });
            loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else if ("DeleteArticle".equalsIgnoreCase(operation)) {
            finish();
        } else if ("AddArticleComment".equalsIgnoreCase(operation) || "DeleteArticleComment".equalsIgnoreCase(operation) || "EditArticleComment".equalsIgnoreCase(operation)) {
            new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
        }
    }

    /**
     * Writes every view from articleDetail and can be called again after each reload. Each row is
     * first made visible and then hidden when its data is absent, so a later reload can show a row
     * that an earlier one hid.
     */
    private void initData() {
        // The title is passed through textForTextToImage.replace before display; a null title
        // shows as empty text.
        if (articleDetail.getTitle() != null)
            tvArticleTitle.setText(textForTextToImage.replace(articleDetail.getTitle()));
        else
            tvArticleTitle.setText("");
        tvArticleTime.setText(articleDetail.getCreatedate());
        if (articleDetail.getContents() != null) {
            String content = articleDetail.getContents();
            // Shared-link content is drawn by webUrlShareView. The plain text view is hidden first
            // and shown again only when the share content also carries non-empty text.
            if (webUrlShareView.isUrlShareContent(content)) {
                tvArticleContent.setVisibility(View.GONE);
                webUrlShareView.setVisibility(View.VISIBLE);
                webUrlShareView.setContent2(content);
                String textContent = webUrlShareView.getTextContent();
                if (!Util.isNullOrEmpty(textContent)) {
                    tvArticleContent.setVisibility(View.VISIBLE);
                    tvArticleContent.setText(textContent);
                }
            } else {
                // The span builder starts from the replaced text and parseWebUrl adds link spans
                // to it. setText with the raw contents is then overwritten by setSpannableText
                // with the builder.
                SpannableStringBuilder builder = new SpannableStringBuilder(textForTextToImage.replace(articleDetail.getContents()));
                parseWebUrl(builder);
                tvArticleContent.setText(articleDetail.getContents());
                MultiActionTextView.setSpannableText(tvArticleContent, builder);
                tvArticleContent.setVisibility(View.VISIBLE);
            }
        } else
            tvArticleContent.setVisibility(View.GONE);
        // Counts are written as decimal strings. receiverForward and onEnshrineSuccess later parse
        // them back with Integer.valueOf and add or subtract one.
        tvPraise.setText("" + articleDetail.getPraisecount());
        tvForward.setText("" + articleDetail.getTranscount());
        tvCollection.setText("" + articleDetail.getCollectcount());
        tvComment.setText("" + articleDetail.getCommentcount());
        line1.setVisibility(View.VISIBLE);
        parise.setVisibility(View.VISIBLE);
        // A null name string hides the praise row and its divider; an empty but non-null string
        // keeps the row visible with blank text. The forward and collect rows below follow the
        // same rule.
        String userNames = articleDetail.praiseusernames;
        if (userNames != null)
            tvPraiseUser.setText(userNames);
        else {
            line1.setVisibility(View.GONE);
            parise.setVisibility(View.GONE);
        }
        line2.setVisibility(View.VISIBLE);
        transLayout.setVisibility(View.VISIBLE);
        userNames = articleDetail.transusernames;
        if (userNames != null) {
            tvTransUser.setText(userNames);
        } else {
            line2.setVisibility(View.GONE);
            transLayout.setVisibility(View.GONE);
        }
        line3.setVisibility(View.VISIBLE);
        collectLayout.setVisibility(View.VISIBLE);
        userNames = articleDetail.collectusernames;
        if (userNames != null) {
            tvcollectUser.setText(userNames);
        } else {
            line3.setVisibility(View.GONE);
            collectLayout.setVisibility(View.GONE);
        }
        // Praise and collection icons are only switched to their pressed images here, and
        // ivForward is always set to its disabled image.
        if (articleDetail.isPraised())
            ivPraise.setImageResource(R.drawable.praise_press);
        ivForward.setImageResource(R.drawable.forward_disable);
        if (articleDetail.isCollection())
            ivCollection.setImageResource(R.drawable.collection_press);
        // The comment icon turns pressed when the count is not zero; LoadArticleCommentRemoteTask
        // switches it back to normal when the synced list comes back empty.
        if (articleDetail.getCommentcount() != 0)
            ivComment.setImageResource(R.drawable.comment_press);
        // Cell width is the screen width minus 8 dp, split into three columns. For example, a 1080
        // px wide screen where 8 dp is 24 px gives (1080 - 24) / 3 = 352 px per picture.
        gridAdatper = new ArticleGridPicAdater(this, (Util.getWindowSize(
                mContext)[0] - Util.dp2Pixel(mContext, 8.0F)) / 3);// 图片宽度
        // Pictures are added before videos, so grid positions 0 to n-1 are pictures and the videos
        // follow. The grid click handler depends on this order when it uses the grid position as
        // an index into the picture-only list.
        gridAdatper.addData(getAllPicUrl(articleDetail.getPicAttachList()));
        gridAdatper.addData(getAllVideoUrl(articleDetail.getVideoAttachList()));
        gvPic.setAdapter(gridAdatper);
        // The grid is hidden when there is neither a picture nor a video.
        if (gridAdatper.getCount() == 0) {
            gvPic.setVisibility(View.GONE);
        } else {
            gvPic.setVisibility(View.VISIBLE);
        }
        gridAdatper.notifyDataSetChanged();
        commentAdapter = new ArticleCommentAdapter(this);
        lvComments.setAdapter(commentAdapter);
        // Attachments that are neither pictures nor videos go to attListView, which is hidden when
        // the converted list is empty.
        attListView.setAtts(LoadAttachments.converTo(articleDetail
                .getOtherAttachList()));
        if (attListView.getAtts().size() == 0)
            attListView.setVisibility(View.GONE);
        else
            attListView.setVisibility(View.VISIBLE);
        String experience = articleDetail.getExperience();
        if (articleDetail != null) {
            tvArticleForward.setVisibility(View.VISIBLE);
            // A non-empty transusername marks a forwarded article, and the forwarded-from name is
            // shown with a prefix; otherwise that line is hidden.
            if (!Util.isNullOrEmpty(articleDetail.transusername)) {
                tvArticleForward.setText("转自" + articleDetail.transusername);
            } else {
                tvArticleForward.setVisibility(View.GONE);
            }
            // A non-empty experience text is the forwarder's own words. It is shown above a
            // divider, and the inner article box gets 15 px margins on every side and the reply
            // background so the quoted article stands apart.
            if (experience != null && !"".equals(experience)) {
                tvArticleTrans.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
                tvArticleTrans.setText(articleDetail.getExperience());
                // The cast assumes articleLayout sits inside a RelativeLayout in the layout file;
                // setMargins takes raw pixels, not dp.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) articleLayout
                        .getLayoutParams();
                params.setMargins(15, 15, 15, 15);
                articleLayout.setLayoutParams(params);
                articleLayout.setBackgroundColor(getResources().getColor(
                        R.color.reply_item_bg));
            } else {
                tvArticleTrans.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Operation tag stored on each URL span; onTextClick compares against it to know the span is a
     * web link.
     */
    private final int WEB_CLICKED = 2;

    /**
     * Finds every MatchUtil.WEB_URL match in the builder's text and makes that range clickable in
     * the colour #33b5e5, carrying the matched text as its payload. For example, a match from
     * offset 4 to 15 gives a span over [4, 15). Any exception is printed and the remaining matches
     * are skipped.
     */
    private void parseWebUrl(SpannableStringBuilder builder) {
        try {
            Matcher m = MatchUtil.WEB_URL.matcher(builder.toString());
            while (m.find()) {
                InputObject nameClick = new InputObject();
                nameClick.setStartSpan(m.start());
                nameClick.setEndSpan(m.end());
                nameClick.setStringBuilder(builder);
                nameClick.setMultiActionTextviewClickListener(myMultiActionClickListener);
                nameClick.setOperationType(WEB_CLICKED);
                nameClick.setInputObject(m.group());
                MultiActionTextView.addActionOnTextViewWithLink(nameClick, Color.parseColor("#33b5e5"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener instance is shared by all link spans; each span carries its own URL in the
     * InputObject.
     */
    MyMultiActionClickListener myMultiActionClickListener = new MyMultiActionClickListener();

    class MyMultiActionClickListener implements MultiActionTextviewClickListener {


        @Override
        public void onTextClick(InputObject inputObject) {
            // Only WEB_CLICKED is handled; spans with any other operation type fall through and do
            // nothing.
            int operation = inputObject.getOperationType();
            switch (operation) {
                case WEB_CLICKED: {
                    // url点击
                    try {
                        // The matched text is parsed as it stands and opened with ACTION_VIEW. If
                        // no activity can handle it, startActivity throws
                        // ActivityNotFoundException, which is caught and printed here.
                        String url = (String) inputObject.getInputObject();
                        Uri uri = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }

        }
    }

    /**
     * Looks up every view once. It hides the reply bar, the bottom time line, the share view and
     * the unread badge until they are needed, and shows owner-only controls only on one's own
     * space.
     */
    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        tvArticleTitle = (TextView) findViewById(R.id.tvArticleTitle);
        tvArticleTime = (TextView) findViewById(R.id.tvArticleTime);
        tvArticleContent = (TextView) findViewById(R.id.tvArticleContent);
        gvPic = (NoScrollGridView) findViewById(R.id.gvPic);
        tvPraiseUser = (TextView) findViewById(R.id.tvPraiseUser);
        tvTransUser = (TextView) findViewById(R.id.tvTransUser);
        lvComments = (NoScrollListView) findViewById(R.id.lvComments);
        tvPraise = (TextView) findViewById(R.id.tvPraise);
        tvForward = (TextView) findViewById(R.id.tvForward);
        tvCollection = (TextView) findViewById(R.id.tvCollection);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvcollectUser = (TextView) findViewById(R.id.tvcollectUser);
        praiseLayout = (LinearLayout) findViewById(R.id.parsiseLayout);
        forwardLayout = (LinearLayout) findViewById(R.id.forwardLayout);
        collectionLayout = (LinearLayout) findViewById(R.id.collectionLayout);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        line1 = (LinearLayout) findViewById(R.id.line1);
        parise = (LinearLayout) findViewById(R.id.parise);
        line2 = (LinearLayout) findViewById(R.id.line2);
        transLayout = (LinearLayout) findViewById(R.id.transLayout);
        line3 = (LinearLayout) findViewById(R.id.line3);
        collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
        line4 = (LinearLayout) findViewById(R.id.line4);
        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        ivForward = (ImageView) findViewById(R.id.ivForward);
        ivCollection = (ImageView) findViewById(R.id.ivCollection);
        ivComment = (ImageView) findViewById(R.id.ivComment);
        comment = (ImageView) findViewById(R.id.comment);
        reply_content_ll = (UIReplyBarView) findViewById(R.id.reply_content_ll);
        // The reply bar starts hidden; showReplyEditText and dismissReplyEditText toggle it, and
        // Back closes it before leaving the page.
        reply_content_ll.setVisibility(View.GONE);
        mEditTextContent = reply_content_ll.getEditText();
        reply_content_ll.setReplyTextModel();
        attListView = (UIAttDisplayView) findViewById(R.id.attListView);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        findViewById(R.id.tvArticleTimeBottom).setVisibility(View.GONE);

        // Delete and edit controls are shown only when the viewed space belongs to the logged-in
        // user.
        if (userId == XmppManager.getInstance().getUserId()) {
            deleteLayout.setVisibility(View.VISIBLE);
            header.getButtonLast().setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
            header.getButtonLast().setVisibility(View.GONE);
        }

        LinearLayout ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);

        // A negative article id hides the bottom action bar and the owner controls. This runs
        // after the owner check, so it overrides that check even on one's own space.
        if (articleDetail != null && articleDetail.getArticleid()
                < 0) {
            ll_bottom_bar.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            header.getButtonLast().setVisibility(View.GONE);
        }

        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tvArticleForward = (TextView) findViewById(R.id.tvArticleForward);
        tvArticleTrans = (TextView) findViewById(R.id.tvArticleTrans);
        vLine = findViewById(R.id.vLine);
        articleLayout = (LinearLayout) findViewById(R.id.articleLayout1);
        svContainer = (FixedPullToRefreshScrollView) findViewById(R.id.svContainer);
        // The share view is attached to the window's decor view and stays hidden until initData
        // meets shared-link content.
        webUrlShareView = new WebUrlShareView(this, (ViewGroup) getWindow().getDecorView());
        webUrlShareView.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) findViewById(R.id.tvUnreadCount);
        tvUnreadNotifyCount.setVisibility(View.GONE);
    }

    /**
     * Wires all listeners. It also builds the praise, delete and collect callbacks, which onClick
     * hands to the MyArticleAdapter tasks.
     */
    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Same exit animation as onBackPressed, so both ways of leaving look alike.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        // Opens the edit screen with the current article. This page closes itself when an
        // intent_filter_modify broadcast reaches receiver.
        header.setOnButtonLastClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySpaceAriticleDetailActivity.this,
                        MySpaceModifyArticleActivity.class);
                intent.putExtra("intent_article",
                        articleDetail);
                startActivity(intent);
            }
        });
        praiseLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String temp = gridAdatper.getItem(position);
                // Video items are recognised by "mp4" in their URL, which getAllVideoUrl appends.
                // For example "/Attachment/DownloadPic/42?fileType=mp4" is played from HTTP_BASE
                // plus "/Attachment/DownloadFile/42?fileType=mp4".
                if (temp.indexOf("mp4") != -1) {
                    String vidioPath = PostUrls.HTTP_BASE + temp.replace("/Attachment/DownloadPic/", "/Attachment/DownloadFile/");
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    intent.putExtra("VEDIO_PATH", vidioPath);
                    mContext.startActivity(intent);
                    return;
                }

                // Picture items open the image viewer at the tapped position within a list of
                // pictures only, which matches the grid because pictures come first in it.
                Intent intent = new Intent(mContext,
                        MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", position);
                intent.putExtra("pic_list",
                        getAllPicUrl(articleDetail.getPicAttachList()));
                mContext.startActivity(intent);
            }
        });
        reply_content_ll.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                // The text is read from the field, not from the callback's content argument. Text
                // that is empty or only whitespace is refused with an error tip and nothing is
                // sent.
                String contString = mEditTextContent.getText().toString();
                if (contString.trim().length() > 0 && !contString.equals("")) {
                    // actionType decides whether commentInfo is posted as a new comment or sent as
                    // an edit of an existing one.
                    if (actionType.equals(ACTION_TYPE_PUBLISH)) {
                        commentInfo.setContents(contString);
                        new ReplyArticleTask()
                                .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                                        commentInfo);
                    } else {
                        commentInfo.setContents(contString);
                        new ModifyArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, commentInfo);
                    }
                } else {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送消息不能为空");
                }

            }
        });
        // Copies the praise names and users from the returned article into articleDetail and
        // redraws only the praise row; counts and icon are not touched here.
        onPraisedListener = new OnPraisedListener() {

            @Override
            public void onPraisedSuccess(MyArticleInfoImpl article) {
                articleDetail.praiseusernames = article.praiseusernames;
                articleDetail.setPraiseusers(article.getPraiseusers());
                String userNames = articleDetail.praiseusernames;
                line1.setVisibility(View.VISIBLE);
                parise.setVisibility(View.VISIBLE);
                if (userNames != null)
                    tvPraiseUser.setText(userNames);
                else {
                    line1.setVisibility(View.GONE);
                    parise.setVisibility(View.GONE);
                }
            }
        };
        // A deleted article has nothing left to show, so the page closes.
        onDeleteArticle = new MyArticleAdapter.OnDeleteArticleListener() {

            @Override
            public void onDeleteArticleSuccess() {
                finish();
            }
        };
        // Copies the collector names and users into articleDetail and redraws the collect row. It
        // then moves the shown count by one from the current text, for example "3" becomes "4"
        // when the returned article is now collected, and switches the icon to match.
        onEnshrineSuccess = new MyArticleAdapter.OnEnshrineSuccess() {

            @Override
            public void onEnshrineSuccess(MyArticleInfoImpl article) {
                articleDetail.collectusernames = article.collectusernames;
                articleDetail.setCollectusers(article.getCollectusers());
                String userNames = articleDetail.collectusernames;
                line3.setVisibility(View.VISIBLE);
                collectLayout.setVisibility(View.VISIBLE);
                if (userNames != null)
                    tvcollectUser.setText(userNames);
                else {
                    line3.setVisibility(View.GONE);
                    collectLayout.setVisibility(View.GONE);
                }
                if (article.isCollection()) {
                    tvCollection.setText(""
                            + (Integer.valueOf(tvCollection.getText().toString()) + 1));
                    ivCollection.setImageResource(R.drawable.collection_press);
                } else {
                    tvCollection.setText(""
                            + (Integer.valueOf(tvCollection.getText().toString()) - 1));
                    ivCollection.setImageResource(R.drawable.collection_normal);
                }
            }
        };
        // Pull-to-refresh reloads the article, clears the unread badge and its counter, ends the
        // refresh animation, and on a non-null result redraws and reloads comments.
        svContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FixedScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                loadArticleDetailTask = new LoadArticleDetailTask(MySpaceAriticleDetailActivity.this, articleDetail.getArticleid(), 1);
                loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
                    @Override
                    public void onComplete(Object data) {
                        tvUnreadNotifyCount.setVisibility(View.GONE);
                        unreadNotifiCount = 0;
                        svContainer.onRefreshComplete();
                        if (data != null) {
                            articleDetail = (MyArticleInfoImpl) data;
                            initData();
                            new LoadLocalArticleCommentTask().executeOnExecutor(
                                    ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
                        }

                    }
                });
                loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }

        });
        // Tapping the unread badge does the same reload as a pull. The badge is hidden right away
        // instead of when the reload finishes.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticleDetailTask = new LoadArticleDetailTask(MySpaceAriticleDetailActivity.this, articleDetail.getArticleid(), 1);
                loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
                    @Override
                    public void onComplete(Object data) {
                        svContainer.onRefreshComplete();
                        if (data != null) {
                            articleDetail = (MyArticleInfoImpl) data;
                            initData();
                            new LoadLocalArticleCommentTask().executeOnExecutor(
                                    ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
                        }

                    }
                });
                loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });

    }

    /**
     * Asks the server for this article's comments newer than the latest local one, then rereads
     * the local table. It is started after every local load and after every successful comment
     * add, edit or delete.
     */
    private class LoadArticleCommentRemoteTask extends
            AsyncTask<Integer, Void, ArrayList<ArticleCommentInfoImpl>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ArticleCommentInfoImpl> doInBackground(
                Integer... params) {
            // The local table is read again only when the server answered without error.
            // An error reply, a timeout or a missing connection all give null.
            return loadArticleCommentRemote(params[0]) ?
                    loadLocalArticlComment(params[0]) : null;
        }

        /**
         * Sends a read request carrying the article id and the newest local update time, then
         * waits up to Smack's reply timeout. The reply's content is not read here; only a
         * non-null, non-error reply counts as success.
         */
        private boolean loadArticleCommentRemote(int articleid) {
            boolean success = true;
            XmppManager xmpp = XmppManager.getInstance();
            // xmppPreExecute is called before the connection test, so the connected and
            // authenticated checks below see its outcome.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return false;
            }
            XMPPConnection connection = xmpp.getConnection();
            ArticleCommentPacket packet = new ArticleCommentPacket();
            ArticleCommentsInfo userInfo = new ArticleCommentsInfo();
            userInfo.setIsread(1);
            userInfo.setArticleid(articleid);
            // getCommentMaxTime returns an empty string when there are no local comments for this
            // article.
            userInfo.setMaxtime(getCommentMaxTime(articleid));
            packet.addItem(userInfo);
            PacketCollector collector = null;
            try {
                // The collector is created before the packet is sent, so a fast reply matching the
                // packet id cannot be missed.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                success = response != null && response.getType() != IQ.IqType.ERROR;
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(ArrayList<ArticleCommentInfoImpl> result) {
            // A non-empty list is shown. An empty list replaces the adapter's list, and both empty
            // and null results hide the comment header image and reset the comment icon; a null
            // result keeps the old list in the adapter.
            if (result != null && result.size() > 0) {
                comment.setVisibility(View.VISIBLE);
                commentAdapter.setList(result);
                commentAdapter.notifyDataSetChanged();
            } else {
                if (result != null) {
                    commentAdapter.setList(result);
                }
                comment.setVisibility(View.GONE);
                ivComment.setImageResource(R.drawable.comment_normal);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Returns the update time of the first row of the provider's max-time query for the article,
     * or an empty string when the query gives null or no rows.
     */
    private String getCommentMaxTime(int articleId) {
        String maxTime = "";
        ArticleCommentProviderImpl articleComment = new ArticleCommentProviderImpl();
        List<ArticleCommentInfoImpl> tempList = articleComment
                .getArticleCommentMaxTime(articleId).getList();
        if (null != tempList) {
            if (tempList.size() > 0) {
                maxTime = tempList.get(0).getUpdatetime();
            }
        }

        return maxTime;
    }

    /**
     * Loads all comments with user names and builds a reply tree. Comments with toCommentid 0 are
     * top level, and every comment is grouped under its toCommentid. For example A(id 1, to 0),
     * B(id 2, to 1) and C(id 3, to 2) give top list [A] and map {0:[A], 1:[B], 2:[C]}, so A gets
     * [B] and B gets [C].
     */
    private ArrayList<ArticleCommentInfoImpl> loadLocalArticlComment(int articleId) {
        ArticleCommentProviderImpl articleComment = new ArticleCommentProviderImpl();
        final ArrayList<ArticleCommentInfoImpl> commentAllList = articleComment.getAllArticleCommentWithNames(articleId);
        // This runs on a worker thread, so the count is posted to the UI thread through a view; it
        // shows every comment, replies included, which is 3 in the example above.
        header.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvComment.setText("" + commentAllList.size());
            }
        }, 200);
        ArrayList<ArticleCommentInfoImpl> commentToArticle = new ArrayList<ArticleCommentInfoImpl>();
        HashMap<Integer, ArrayList<ArticleCommentInfoImpl>> commentToComment = new HashMap<Integer, ArrayList<ArticleCommentInfoImpl>>();
        for (ArticleCommentInfoImpl articleCommentInfoImpl : commentAllList) {
            int tempCommentId = articleCommentInfoImpl.getToCommentid();
            if (tempCommentId == 0) {
                commentToArticle.add(articleCommentInfoImpl);
            }
            ArrayList<ArticleCommentInfoImpl> temp = commentToComment.get(tempCommentId);
            if (temp != null) {
                temp.add(articleCommentInfoImpl);
            } else {
                ArrayList<ArticleCommentInfoImpl> temp1 = new ArrayList<ArticleCommentInfoImpl>();
                temp1.add(articleCommentInfoImpl);
                commentToComment.put(tempCommentId, temp1);
            }
        }
        loopAddToComment(commentToArticle, commentToComment);
        return commentToArticle;
    }


    /**
     * Walks the tree from the given level down, attaching to each comment the list of comments
     * whose toCommentid equals its commentid. Recursion goes as deep as the longest reply chain.
     */
    private void loopAddToComment(ArrayList<ArticleCommentInfoImpl> commentList,
                                  HashMap<Integer, ArrayList<ArticleCommentInfoImpl>> commentMap) {
        for (ArticleCommentInfoImpl articleCommentInfoImpl : commentList) {
            ArrayList<ArticleCommentInfoImpl> temp = commentMap.get(articleCommentInfoImpl.getCommentid());
            if (temp != null) {
                articleCommentInfoImpl.setCommentToMe(temp);
                loopAddToComment(temp, commentMap);
            }
        }
    }

    /**
     * The first Back only closes an open reply bar; Back leaves the page only while the bar is
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (!dismissReplyEditText()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the collection branch uses add, which is the opposite of the article's current
        // collected flag.
        boolean add = false;
        switch (v.getId()) {
            case R.id.parsiseLayout:
                // Praise is a toggle: the task gets the negation of the current praised flag. A
                // MyArticleAdapter is built only to host the inner task.
                new MyArticleAdapter(this, userId).new PraiseArticleTask(v, !articleDetail.isPraised(), onPraisedListener).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail);
                break;
            case R.id.forwardLayout:
                // Forwarding happens in another screen; the count here goes up when
                // receiverForward gets the article_forward_success broadcast.
                Intent intent = new Intent(this,
                        MySpaceForwardAriticleActivity.class);
                intent.putExtra("articleForward", articleDetail);
                startActivity(intent);
                break;
            case R.id.collectionLayout:
                add = !articleDetail.isCollection();
                MyArticleAdapter.AddEnshrineInfoTask addEnshrineInfoTask = new MyArticleAdapter(this, userId).new AddEnshrineInfoTask(articleDetail,
                        this, add, onEnshrineSuccess);
                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, MODULE, articleDetail.getArticleid());
                break;
            case R.id.commentLayout:
                // A fresh commentInfo with only the article id set starts a top-level comment.
                commentInfo = new ArticleCommentInfoImpl();
                commentInfo.setArticleid(articleDetail.getArticleid());
                mEditTextContent.setHint("说点什么吧");
                showReplyEditText();
                break;
            case R.id.deleteLayout:
                // Deletion of the whole article runs only after the confirm dialog. The task gets
                // no view and this page's list position, and onDeleteArticle closes the page on
                // success.
                DialogTitleWithContent.getInstance("提示", "确定删除该文章吗?",
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                new MyArticleAdapter(MySpaceAriticleDetailActivity.this, userId).new DeleteArticleTask(null, position, onDeleteArticle).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail);
                            }
                        }
                ).show(getSupportFragmentManager(), "DialogFragmentChat");
                break;
        }
    }

    /**
     * Returns true only when the bar was visible and has now been hidden, which onBackPressed uses
     * to decide whether to leave.
     */
    private boolean dismissReplyEditText() {
        boolean dismissed = false;
        if (reply_content_ll.getVisibility() == View.VISIBLE) {
            reply_content_ll.setVisibility(View.GONE);
            dismissed = true;
        }
        return dismissed;
    }

    private void showReplyEditText() {
        if (reply_content_ll.getVisibility() != View.VISIBLE) {
            reply_content_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback that PraiseArticleTask calls with the updated article after a praise toggle
     * succeeds.
     */
    public interface OnPraisedListener {
        public void onPraisedSuccess(MyArticleInfoImpl article);
    }

    /**
     * Builds relative download URLs for pictures. For example fileId 42 gives
     * "/Attachment/DownloadPic/42?fileType=jpg". A null input returns null and an empty input
     * gives an empty list.
     */
    private ArrayList<String> getAllPicUrl(ArrayList<AttachmentInfoImpl> attachPicList) {
        ArrayList<String> list = null;
        if (attachPicList != null) {
            list = new ArrayList<String>(attachPicList.size());
            for (AttachmentInfoImpl attachmentInfoImpl : attachPicList) {
                list.add("/Attachment/DownloadPic/" + attachmentInfoImpl.getFileId()
                        + "?fileType=" + "jpg");
            }
        }
        return list;
    }

    /**
     * Builds video URLs on the same picture download path, tagged with fileType mp4. The grid
     * click handler finds them by that tag and rewrites the path to DownloadFile.
     */
    private ArrayList<String> getAllVideoUrl(ArrayList<AttachmentInfoImpl> attachVideoList) {
        ArrayList<String> list = null;
        if (attachVideoList != null) {
            list = new ArrayList<String>(attachVideoList.size());
            for (AttachmentInfoImpl attachmentInfoImpl : attachVideoList) {
                list.add("/Attachment/DownloadPic/" + attachmentInfoImpl.getFileId()
                        + "?fileType=" + "mp4");
            }
        }
        return list;
    }

    /**
     * The clicked view's tag holds its comment. Own comments get the edit and delete menu, other
     * people's get the reply and report menu.
     */
    @Override
    public void onCommentClickListener(View v) {
        ArticleCommentInfoImpl article = (ArticleCommentInfoImpl) v.getTag();
        if (article.getUserid() == XmppManager.getInstance().getUserId()) {
            showMyDialog(article);
        } else {
            showMyDialog2(article);
        }
    }

    /**
     * Menu for one's own comment. Position 0 edits, position 1 asks for confirmation and deletes,
     * and position 2 only closes the menu.
     */
    private void showMyDialog(final ArticleCommentInfoImpl comment) {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "修改", R.color.title1, 3, 3, 20, 20, R.drawable.abc_button_custom_white));
        menus.add(new DialogUtils.Menu(2, "删除", R.color.title1, 3, 3, 20, 20, R.drawable.abc_button_custom_white));
        menus.add(new DialogUtils.Menu(3, "取消", R.color.white, 15, 10, 20, 20, R.drawable.button_selector));
        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (position == 0) {
                    // The clicked comment object itself becomes commentInfo, so the edit changes
                    // the instance the list shows. ModifyArticleTask sends only its contents and
                    // comment id.
                    commentInfo = comment;
                    actionType = ACTION_TYPE_MODIFY;
                    commentInfo.setToUserid(commentInfo.getUserid());
                    commentInfo.setToCommentid(commentInfo.getCommentid());
                    String strContent = comment.getContents();
                    mEditTextContent.setText(strContent);
                    // Puts the cursor after the existing text so typing continues at the end.
                    mEditTextContent.setSelection(strContent.length());
                    showReplyEditText();
                } else if (position == 1) {
                    DialogTitleWithContent.getInstance("提示", "确认删除吗？",
                            new DialogTitleWithContent.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    new DeleteArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, comment);
                                }
                            }
                    ).show(getSupportFragmentManager(), "DialogFragmentChat");
                }
            }
        });
    }

    /**
     * Menu for someone else's comment. Position 0 starts a reply to it, position 1 opens the
     * report screen, and position 2 only closes the menu.
     */
    private void showMyDialog2(final ArticleCommentInfoImpl comment) {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "评论", R.color.tab_bar_bottom_line_color, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(1, "举报", R.color.tab_bar_bottom_line_color, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(2, "取消", R.color.tab_bar_bottom_line_color, 15, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (position == 0) {
                    // A reply is always posted as new, even if an earlier edit left actionType in
                    // modify.
                    actionType = ACTION_TYPE_PUBLISH;
                    commentInfo = new ArticleCommentInfoImpl();
                    commentInfo.setArticleid(comment.getArticleid());
                    commentInfo.setToUserid(comment.getUserid());
                    commentInfo.setToCommentid(comment.getCommentid());
                    mEditTextContent.setHint("回复"
                            + comment.getUserName());
                    showReplyEditText();
                } else if (position == 1) {
                    Intent intent = new Intent(MySpaceAriticleDetailActivity.this,
                            ReportActivity.class);
                    // The report address is built from a fixed prefix, the article id and the
                    // comment id, separated by slashes; informant is this page's userId and
                    // informer is the comment author's id.
                    String address = "个人空间/" + comment.getArticleid() + "/" + comment.getCommentid();
                    intent.putExtra("name", comment.getUserName());
                    intent.putExtra("address", address);
                    intent.putExtra("informant", userId + "");
                    intent.putExtra("informer", comment.getUserid() + "");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts a new comment or reply behind a progress dialog. Success needs a non-error reply that
     * is an ArticleCommentPacket; any other reply, a timeout or no connection counts as failure.
     */
    public class ReplyArticleTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {

        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(mContext, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
            return (params != null && params.length != 0) ? replayArticle(params[0]) : false;
        }

        private boolean replayArticle(ArticleCommentInfoImpl comment) {
            boolean success = true;
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return false;
            }
            XMPPConnection connection = xmpp.getConnection();
            ArticleCommentPacket commentPacket = new ArticleCommentPacket();
            commentPacket.setType(IQ.IqType.SET);
            ArticleCommentsInfo commentsInfo = new ArticleCommentsInfo();
            // isadd marks the request as an add; toCommentid and toUserid are 0 for a top-level
            // comment and point at the target for a reply.
            commentsInfo.setIsadd(1);
            ArticleCommentInfo commentInfo = new ArticleCommentInfo();
            commentInfo.setArticleid(comment.getArticleid());
            commentInfo.setContents(comment.getContents());
            commentInfo.setToCommentid(comment.getToCommentid());
            commentInfo.setToUserid(comment.getToUserid());
            commentsInfo.addComment(commentInfo);
            commentPacket.addItem(commentsInfo);
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
                connection.sendPacket(commentPacket);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // A reply of any IQ type other than ArticleCommentPacket counts as failure even
                // when it is not an error.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    if (response instanceof ArticleCommentPacket) {
                        ArticleCommentPacket packet = (ArticleCommentPacket) response;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // On success the comment list is synced from the server, the field is cleared, the bar
            // closed and the comment icon set to pressed; on failure the typed text stays in the
            // field for another try.
            dialog.dismiss();
            if (result) {
                new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                        articleDetail.getArticleid());
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                mEditTextContent.setText("");
                dismissReplyEditText();
                ivComment.setImageResource(R.drawable.comment_press);
            } else {
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");
            }
            super.onPostExecute(result);
        }

        /**
         * Cancelling the task also stops the packet collector, so it stops waiting for a reply.
         */
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }
    }

    /**
     * Sends an edit of an existing comment, flagged with isedit and carrying only the comment id
     * and new contents. The reply checks are the same as in ReplyArticleTask.
     */
    public class ModifyArticleTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {

        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(mContext, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
            return (params != null && params.length != 0) ? modifyArticle(params[0]) : false;
        }

        private boolean modifyArticle(ArticleCommentInfoImpl comment) {
            boolean success = true;
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return false;
            }
            XMPPConnection connection = xmpp.getConnection();
            ArticleCommentPacket commentPacket = new ArticleCommentPacket();
            commentPacket.setType(IQ.IqType.SET);
            ArticleCommentsInfo commentsInfo = new ArticleCommentsInfo();
            commentsInfo.setIsedit(1);
            ArticleCommentInfo commentInfo = new ArticleCommentInfo();
            commentInfo.setContents(comment.getContents());
            commentInfo.setCommentid(comment.getCommentid());
            commentsInfo.addComment(commentInfo);
            commentPacket.addItem(commentsInfo);
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
                connection.sendPacket(commentPacket);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    if (response instanceof ArticleCommentPacket) {
                        ArticleCommentPacket packet = (ArticleCommentPacket) response;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (result) {
                // After a good edit the page goes back to publish mode and clears both reply
                // targets. The next Send therefore posts a new top-level comment on the same
                // article, using the edited comment's object.
                actionType = ACTION_TYPE_PUBLISH;
                commentInfo.setToUserid(0);
                commentInfo.setToCommentid(0);
                new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                        articleDetail.getArticleid());
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                mEditTextContent.setText("");
                mEditTextContent.setHint("");
                // Unlike the reply task, the bar stays open with empty text and no hint after an
                // edit.
                showReplyEditText();
            } else {
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }
    }

    /**
     * Deletes one comment, not the article. The delete flag and comment id go on the comments
     * container itself, with no inner comment item.
     */
    public class DeleteArticleTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {

        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(mContext, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
            return (params != null && params.length != 0) ? deleteArticle(params[0]) : false;
        }

        private boolean deleteArticle(ArticleCommentInfoImpl comment) {
            boolean success = true;
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return false;
            }
            XMPPConnection connection = xmpp.getConnection();
            ArticleCommentPacket commentPacket = new ArticleCommentPacket();
            commentPacket.setType(IQ.IqType.SET);
            ArticleCommentsInfo commentsInfo = new ArticleCommentsInfo();
            commentsInfo.setIsdel(1);
            commentsInfo.setCommentid(comment.getCommentid());
            commentPacket.addItem(commentsInfo);
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
                connection.sendPacket(commentPacket);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    if (response instanceof ArticleCommentPacket) {
                        ArticleCommentPacket packet = (ArticleCommentPacket) response;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            // On success the list is synced from the server so the removed comment disappears, and
            // any open reply bar is cleared and closed.
            if (result) {
                new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                        articleDetail.getArticleid());
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                mEditTextContent.setText("");
                dismissReplyEditText();
            } else {
                DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }
    }

    /**
     * Unregisters every receiver from onCreate. The notification receiver uses the same own-space
     * test that decided its registration.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(receiverForward);
        if (userId == XmppManager.getInstance().getUserId())
            unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }
}

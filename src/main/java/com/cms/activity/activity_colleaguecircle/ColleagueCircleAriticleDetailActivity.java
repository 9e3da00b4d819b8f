/*
 * Shows one colleague-circle article with its pictures, videos, attachments, counters, name rows
 * and threaded comments, and lets the viewer praise, forward, collect, comment, edit, delete or
 * report. onCreate reads the article from the Intent, binds views in initView, wires listeners in
 * initEvents and fills them in initData, then a LoadArticleDetailTask fetches the article again.
 * Every completed detail load replaces articleDetail, reruns initData and starts
 * LoadLocalArticleCommentTask, which shows comments from SQLite and then chains
 * LoadArticleCommentRemoteTask to query the server over XMPP and reload the local rows. Comment
 * add, edit and delete, and article delete, are AsyncTasks that send an IQ SET packet and wait for
 * the reply carrying the same packet ID. Broadcasts link the screen to the rest of the app:
 * received ones close it, bump the forward count or reload on notifications for this article, and
 * sent ones ask the list screen to refresh one row.
 */
package com.cms.activity.activity_colleaguecircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.MainActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.activity_myspace.MySpaceModifyArticleActivity;
import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.adapter.ArticleCommentAdapter;
import com.cms.adapter.ArticleGridPicAdater;
import com.cms.adapter.ColleagueCicleArticleAdapter;
import com.cms.adapter.MyArticleAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.LoadAttachments;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.JumpImageView;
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
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ArticleCommentInfoImpl;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ArticleCommentProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticleCommentPacket;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleCommentInfo;
import com.cms.xmpp.packet.model.ArticleCommentsInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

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
 * 文章内容页面
 */
public class ColleagueCircleAriticleDetailActivity extends BaseFragmentActivity implements OnClickListener, ArticleCommentAdapter.CommentOnClickListener {
	/**
	 * Used as both the width and the height requested from ImageFetcher for the author's avatar in
	 * initData.
	 */
	private final int WIDTH_USER_HEAD = 75;
	/**
	 * Operation type stamped on every URL span built by parseWebUrl; MyMultiActionClickListener
	 * opens a browser only for spans carrying this value.
	 */
	private final int WEB_CLICKED = 2;
	/**
	 * Extra key for the serialized ColleagueCircleArticleInfoImpl; onCreate casts and dereferences
	 * it at once, so callers must always supply it.
	 */
	public static final String ARTICLE_DETAIL = "articleDetail";//文章详情
	/**
	 * Extra key for a boolean that, when true, opens the reply bar with the keyboard as soon as
	 * the screen is laid out.
	 */
	public static final String ARTICLE_COMMENT = "comment";//文章评论
	/**
	 * Alias for the activity, so anonymous listeners and inner tasks can reach it where this would
	 * mean the inner object.
	 */
	private final Activity mContext = this;
	/**
	 * Values of actionType: publish sends commentInfo through ReplyArticleTask, modify sends it
	 * through ModifyArticleTask.
	 */
	public final static String ACTION_TYPE_PUBLISH = "publish";
	public final static String ACTION_TYPE_MODIFY = "modify";

	private UIHeaderBarView header;
	private NoScrollListView lvComments;
	/**
	 * dutyName_tv shows the author's duty name wrapped in parentheses; tvUnreadNotifyCount is a
	 * badge that is hidden on every reload.
	 */
	private TextView tvUserName, tvArticleTitle, tvArticleTime, tvArticleContent, tvPraiseUser,tvTransUser,tvcollectUser, tvPraise, tvForward, tvCollection, tvComment, tvArticleForward, tvUnreadNotifyCount, tvArticleTrans, dutyName_tv;
	/**
	 * line1/parise, line2/transLayout and line3/collectLayout are shown and hidden in pairs,
	 * depending on whether the matching praise, forward or collect name string is null.
	 */
	private LinearLayout praiseLayout, forwardLayout, collectionLayout, commentLayout, line1, line2, line3, line4,parise,transLayout,collectLayout;
	private ImageView ivPraise, ivForward, ivCollection, ivComment,comment;
	private UIAttDisplayView attListView;
	private NoScrollGridView gvPic;
	/**
	 * Rebuilt by each initData call, so picture items never accumulate across reloads.
	 */
	private ArticleGridPicAdater gridAdatper;
	/**
	 * Also rebuilt empty by each initData call; comments appear only after a comment task calls
	 * setList on it.
	 */
	private ArticleCommentAdapter commentAdapter;

	/**
	 * Pull-to-refresh container; every detail-load listener calls onRefreshComplete first, so the
	 * spinner stops even when the load returns null.
	 */
	private FixedPullToRefreshScrollView svContainer;
	private LinearLayout articleLayout, llBottom, deleteLayout;

	// Replay Views
	private UIReplyBarView reply_content_ll;
	/**
	 * Edit text owned by reply_content_ll; the send handler reads its text rather than the content
	 * argument passed to it.
	 */
	private EditText mEditTextContent;
	private String dutyName;

	// Picture
	private JumpImageView ivUserHead;
	private Drawable defaultHeadDrawable;
	private ImageFetcher imageFetcher;

	/**
	 * The comment being composed: a fresh top-level comment, a reply that carries toUserid and
	 * toCommentid, or an existing comment under edit. It is assigned before the reply bar is
	 * shown, by the comment row, by either comment menu or by the comment extra in onCreate.
	 */
	private ArticleCommentInfoImpl commentInfo;
	/**
	 * Starts as publish; the edit menu sets modify, and it goes back to publish after a successful
	 * edit or when replying to someone else's comment.
	 */
	private String actionType = ACTION_TYPE_PUBLISH;

	private ArrayList<ArticleCommentInfoImpl> commentList;
	/**
	 * The article on display; every reload assigns a new object here, so listeners read the field
	 * each time instead of keeping a copy.
	 */
	private ColleagueCircleArticleInfoImpl articleDetail;
	/**
	 * Row index of this article in the calling list, -1 when the Intent lacks it; echoed back in
	 * the list-refresh broadcasts.
	 */
	private int selectedPosition;//当前条目的position
	/**
	 * unreadNotifiCount is reset to 0 on refresh; loginUserId comes from XmppManager and is
	 * compared with author ids to choose the owner or visitor controls and menus.
	 */
	private int unreadNotifiCount, loginUserId;
	/**
	 * isReplied is set after a comment is sent successfully and makes onDestroy broadcast a
	 * refresh; isToComment holds the comment extra.
	 */
	private boolean isReplied,isToComment;
	private LoadArticleDetailTask loadArticleDetailTask;
	private TextForTextToImage textForTextToImage;
	private WebUrlShareView webUrlShareView;
	/**
	 * 1 after a praise and 2 after a praise is cancelled; sent as an extra in the list-refresh
	 * broadcast.
	 */
	private int praisedResult;//喜欢返回结果
	private OnPraisedListener onPraisedListener;
	private ColleagueCicleArticleAdapter.OnEnshrineSuccess onEnshrineSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_colleaguecircle_article_detail);
		// Registered before the extras are read; each broadcast on this action raises the visible
		// forward count.
		registerReceiver(receiverForward, new IntentFilter("article_forward_success"));
		PostUrls.init(this);

		// Must not be null: the next statement already calls getDutyName on it.
		articleDetail = (ColleagueCircleArticleInfoImpl) getIntent().getSerializableExtra(ARTICLE_DETAIL);
		dutyName = articleDetail.getDutyName();
		isToComment = getIntent().getBooleanExtra(ARTICLE_COMMENT,false);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
		loginUserId = XmppManager.getInstance().getUserId();
		textForTextToImage = new TextForTextToImage(this);
		// Defaults to -1 when the caller passes no position.
		selectedPosition = getIntent().getIntExtra("selectedPosition",-1);
		// Order matters: initView reads articleDetail and loginUserId for the owner check,
		// initEvents needs the bound views, and initData fills them from the Intent's article
		// before any network data arrives.
		initView();
		initEvents();

		initData();
		// Opened straight into commenting: prepare a new top-level comment for this article and
		// open the bar with the keyboard after the first layout.
		if(isToComment){
			commentInfo = new ArticleCommentInfoImpl();
			commentInfo.setArticleid(articleDetail.getArticleid());
			mEditTextContent.setHint("说点什么吧");
			showReplyEditTextOnCreate();
		}

		/**获取文章详情信息*/
		loadArticleDetailTask = new LoadArticleDetailTask(this, articleDetail.getArticleid(), 2);
		// Only non-null data replaces the article; it then rebinds the views and starts the
		// local-then-remote comment load chain.
		loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
			@Override
			public void onComplete(Object data) {
				svContainer.onRefreshComplete();
				if (data != null) {
					articleDetail = (ColleagueCircleArticleInfoImpl) data;
					initData();
					new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
				}
			}
		});
		// The first load runs on THREAD_POOL_EXECUTOR; the later reloads in this class use
		// DUAL_THREAD_EXECUTOR.
		loadArticleDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		// "intent_filter_modify" closes this screen, and myspace notifications are filtered by
		// article id in notificationReceiver.
		registerReceiver(receiver, new IntentFilter("intent_filter_modify"));
		registerReceiver(notificationReceiver, new IntentFilter("ACTION_NOTIFICATION_MYSPACE"));
	}

	/**
	 * Any broadcast on "intent_filter_modify" finishes the activity; the intent's contents are not
	 * read.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			finish();
		}
	};
private BroadcastReceiver receiverForward=new BroadcastReceiver(){
	@Override
	public void onReceive(Context context, Intent intent) {
		// Parses the shown count back from the text and adds one, for example "4" becomes "5";
		// articleDetail's transcount is not changed, so the next initData shows the server value
		// again.
		tvForward.setText(""+(Integer.valueOf(tvForward.getText().toString())+1));
		ivForward.setImageResource(R.drawable.forward_press);
	
	}
};
	private String id;
	/**
	 * Posts articleId to "/Article/GetArticleJson" through NetManager; when JSONResult reports a
	 * result above 0, the body is parsed into ColleagueCircleArticleInfoImpl and stored in
	 * articleDetail without rebinding any view.
	 */
	private void getAriticleDetail() {
		NetManager netManager = new NetManager(this);
		String url = "/Article/GetArticleJson";
		HashMap<String, String> params = new HashMap<>();
		params.put("articleId", id);
		netManager.post("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				if (res.getResult() > 0) {
					JSON.parseObject(response.body());
					articleDetail = JSON.parseObject(response.body(), ColleagueCircleArticleInfoImpl.class);
					Log.i("", "");
				}
			}
		});

	}

	/**
	 * Binds every article view from articleDetail; it is called again after each reload, so each
	 * section sets both its visible and hidden states instead of relying on the layout defaults.
	 */
	private void initData() {
		// Sex code 2 picks the female placeholder, 1 the male one and any other value the neutral
		// one; the drawable is shown while the avatar loads.
		if (articleDetail.getSex() == 2) {
			defaultHeadDrawable = this.getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (articleDetail.getSex() == 1) {
			defaultHeadDrawable = this.getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			defaultHeadDrawable = this.getResources().getDrawable(R.drawable.sex_null);
		}
		tvArticleTitle.setText(articleDetail.getTitle());
		tvArticleTime.setText(articleDetail.getCreatedate());
		if (articleDetail.getContents() != null) {
			String content = articleDetail.getContents();
			// Shared-link content goes to WebUrlShareView; the plain text is hidden and shown
			// again only when the share view reports non-empty text beside the link.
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
				tvArticleContent.setVisibility(View.VISIBLE);

				// Plain content: textForTextToImage replaces emoticon text with images, then
				// parseWebUrl makes each URL clickable in the same builder before it is set on the
				// TextView.
				SpannableStringBuilder builder = new SpannableStringBuilder(textForTextToImage.replace(articleDetail.getContents()));
				parseWebUrl(builder);
				MultiActionTextView.setSpannableText(tvArticleContent, builder);
			}
		} else {
			tvArticleContent.setVisibility(View.GONE);
		}


		// Appending "" turns each int count into display text, for example 3 becomes "3".
		tvPraise.setText(articleDetail.getPraisecount() + "");
		tvForward.setText(articleDetail.getTranscount() + "");
		tvCollection.setText(articleDetail.getCollectcount() + "");
		tvComment.setText(articleDetail.getCommentcount() + "");

		// Each name row is first shown and then hidden only when its name string is null, so an
		// empty string still shows an empty row.
		line1.setVisibility(View.VISIBLE);
		parise.setVisibility(View.VISIBLE);
		String userNames = articleDetail.praiseusernames;
		if (userNames != null) {
			tvPraiseUser.setText(userNames);
		} else {
			line1.setVisibility(View.GONE);
			parise.setVisibility(View.GONE);
		}
        //转发
		line2.setVisibility(View.VISIBLE);
		transLayout.setVisibility(View.VISIBLE);
		userNames = articleDetail.transusernames;
		if (userNames != null) {
			tvTransUser.setText(userNames);
		} else {
			line2.setVisibility(View.GONE);
			transLayout.setVisibility(View.GONE);
		}

		//收藏
		line3.setVisibility(View.VISIBLE);
		collectLayout.setVisibility(View.VISIBLE);
		userNames = articleDetail.collectusernames;
		if (userNames != null) {
			tvcollectUser.setText(userNames);
		} else {
			line3.setVisibility(View.GONE);
			collectLayout.setVisibility(View.GONE);
		}

		// These icons are only switched to their pressed images here; nothing in initData sets
		// them back to normal.
		if (articleDetail.isPraised()) {
			ivPraise.setImageResource(R.drawable.praise_press);
		}

		if (articleDetail.isTrans()) {
			ivForward.setImageResource(R.drawable.forward_press);
		}
		if (articleDetail.isCollection()) {
			ivCollection.setImageResource(R.drawable.collection_press);
		}
		// Any non-zero comment count marks the comment icon as pressed;
		// LoadArticleCommentRemoteTask resets it when it ends with no comments.
		if (articleDetail.getCommentcount() != 0) {
			ivComment.setImageResource(R.drawable.comment_press);
		}

		// Picture
		gridAdatper = new ArticleGridPicAdater(this, (Util.getWindowSize(mContext)[0] - Util.dp2Pixel(mContext, 74.0F)) / 3);
		// Picture URLs are added before video URLs; the grid click handler relies on this, since a
		// picture's position is also its index in the picture-only list.
		gridAdatper.addData(getAllPicUrl(articleDetail.getPicAttachList()));
		gridAdatper.addData(getAllVideoUrl(articleDetail.getVideoAttachList()));
		gridAdatper.notifyDataSetChanged();

		gvPic.setAdapter(gridAdatper);
		// The grid is hidden when there are neither pictures nor videos.
		if(gridAdatper.getCount()==0){
			gvPic.setVisibility(View.GONE);
		}else{
			gvPic.setVisibility(View.VISIBLE);
		}
		commentAdapter = new ArticleCommentAdapter(this);
		lvComments.setAdapter(commentAdapter);
		// Display attachments
		attListView.setAtts(LoadAttachments.converTo(articleDetail.getOtherAttachList()));
		if(attListView.getAtts().size()==0){
			attListView.setVisibility(View.GONE);
		}else{
			attListView.setVisibility(View.VISIBLE);
		}
		
		// JumpImageView receives the author id along with the avatar image.
		ivUserHead.setUserId(articleDetail.getUserid());
		// The avatar request adds ".90.png" to the avatar path and uses the HTTP_BASE host;
		// defaultHeadDrawable fills the view until the image arrives.
		ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(WIDTH_USER_HEAD, WIDTH_USER_HEAD, articleDetail.getAvator() + ".90.png",ImageFetcherFectory.HTTP_BASE, false);
		imageFetcher.loadImage(data, ivUserHead, defaultHeadDrawable);
		// When the article has no user name, names are looked up in the local user table by author
		// id; getUserNames returns null when none are found.
		tvUserName.setText((articleDetail.getUserName() == null ? getUserNames(articleDetail.getUserid() + "") : articleDetail.getUserName()));

		// Any negative article id replaces the author name with a fixed demo label; initView also
		// hides the bottom bar when the id is -1.
		if(articleDetail.getArticleid()<0){
			tvUserName.setText("【演示信息】");
		}

		// Set only when a duty name exists; an empty value leaves whatever text the view already
		// had.
		if (!Util.isNullOrEmpty(articleDetail.getDutyName())) {
			dutyName_tv.setText("(" + articleDetail.getDutyName() + ")");

		}
		// 文章转发
		String experience = articleDetail.getExperience();
		// An article counts as forwarded when getUserTransName is non-null and is not the literal
		// "系统"; it then gets the source label, the optional experience text, 8dp padding and the
		// reply_item_bg background.
		if (articleDetail != null && articleDetail.getUserTransName() != null && !articleDetail.getUserTransName().equals("系统")) {
			tvArticleForward.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(articleDetail.getUserTransName())) {
				tvArticleForward.setText("转自" + articleDetail.getUserTransName());
			}
			if (experience != null && !"".equals(experience)) {
				tvArticleTrans.setVisibility(View.VISIBLE);
				tvArticleTrans.setText(articleDetail.getExperience());
			} else {
				tvArticleTrans.setVisibility(View.GONE);
			}
			int padding = Util.dp2px(this, 8);
			articleLayout.setPadding(padding, padding, padding, padding);
			articleLayout.setBackgroundColor(getResources().getColor(R.color.reply_item_bg));
		} else {
			tvArticleTrans.setVisibility(View.GONE);
			tvArticleForward.setVisibility(View.GONE);
			tvArticleForward.setVisibility(View.GONE);
			tvArticleTrans.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(articleDetail.getExperience())) {
				tvArticleTrans.setVisibility(View.VISIBLE);
				tvArticleTrans.setText(articleDetail.getExperience());
				int padding = Util.dp2px(this, 8);
				articleLayout.setPadding(padding, padding, padding, padding);
				articleLayout.setBackgroundColor(getResources().getColor(R.color.reply_item_bg));// 改颜色
			}
		}
	}

	/** 查找URL链接部分的字符串 */
	private void parseWebUrl(SpannableStringBuilder builder) {
		// Each match of MatchUtil.WEB_URL becomes a colored clickable span over its start and end
		// offsets, carrying the matched text as its input object; any exception is printed and the
		// remaining matches stay plain text.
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
	 * Binds the views and sets up owner or visitor controls; articleDetail and loginUserId must
	 * already be set when it runs.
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

		line1 = (LinearLayout) findViewById(R.id.line1);//点赞布局
		parise = (LinearLayout) findViewById(R.id.parise);//点赞底色布局


		line2 = (LinearLayout) findViewById(R.id.line2);//转发布局
		transLayout = (LinearLayout) findViewById(R.id.transLayout);//转发底色布局


		line3 = (LinearLayout) findViewById(R.id.line3);//收藏布局
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);//收藏底色布局

		line4 = (LinearLayout) findViewById(R.id.line4);//评论布局


		ivPraise = (ImageView) findViewById(R.id.ivPraise);
		ivForward = (ImageView) findViewById(R.id.ivForward);
		ivCollection = (ImageView) findViewById(R.id.ivCollection);
		ivComment = (ImageView) findViewById(R.id.ivComment);

		dutyName_tv = (TextView) findViewById(R.id.dutyName_tv);
		comment=(ImageView) findViewById(R.id.comment);

		// Replay Views
		reply_content_ll = (UIReplyBarView) findViewById(R.id.reply_content_ll);
		// The reply bar stays hidden until a comment action or the comment extra opens it.
		reply_content_ll.setVisibility(View.GONE);
		mEditTextContent = reply_content_ll.getEditText();
		// Puts the reply bar into its text-reply mode before use.
		reply_content_ll.setReplyTextModel();

		attListView = (UIAttDisplayView) findViewById(R.id.attListView);

		// Picture
		ivUserHead = (JumpImageView) findViewById(R.id.ivUserHead);
		tvUserName = (TextView) findViewById(R.id.tvUserName);

		deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
		// The delete row is hidden by default and shown again below only for the article's author.
		deleteLayout.setVisibility(View.GONE);

		// The bottom timestamp is always hidden on this screen.
		findViewById(R.id.tvArticleTimeBottom).setVisibility(View.GONE);//文章时间

		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		// 判断是否为我的文章，如果是，使用编辑按钮

		if (articleDetail.getUserid() == loginUserId) {
			header.getButtonLast().setBackgroundResource(R.drawable.edit_selector);
			deleteLayout.setVisibility(View.VISIBLE);
			header.getButtonLast().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ColleagueCircleAriticleDetailActivity.this, MySpaceModifyArticleActivity.class);
					// The edit screen expects a MyArticleInfoImpl, so the fields are copied over
					// by transToMyArticleInfoImpl.
					intent.putExtra("intent_article", transToMyArticleInfoImpl(articleDetail));
					startActivity(intent);
				}

			});
			deleteLayout.setOnClickListener(this);
		} else {
			header.getButtonLast().setText("举报");
			header.getButtonLast().setOnClickListener(new OnClickListener() {
                //举报
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ColleagueCircleAriticleDetailActivity.this, ReportActivity.class);
					// The report address is "会员圈/" plus the article id; informant is the logged-in
					// user and informer is the article's author, both as strings.
					String address = "会员圈/" + articleDetail.getArticleid();
					intent.putExtra("name", articleDetail.getUserName());
					intent.putExtra("address", address);
					intent.putExtra("informant", loginUserId + "");
					intent.putExtra("informer", articleDetail.getUserid() + "");
					startActivity(intent);
				}
			});
		}

		tvArticleForward = (TextView) findViewById(R.id.tvArticleForward);
		tvArticleTrans = (TextView) findViewById(R.id.tvArticleTrans);
		articleLayout = (LinearLayout) findViewById(R.id.articleLayout);//文章布局

		svContainer = (FixedPullToRefreshScrollView) findViewById(R.id.svContainer);//下拉刷新

		// The share view is attached to the window's decor view and stays hidden until initData
		// finds shared-link content.
		webUrlShareView = new WebUrlShareView(this, (ViewGroup) getWindow().getDecorView());
		webUrlShareView.setVisibility(View.GONE);
		tvUnreadNotifyCount = (TextView) findViewById(R.id.tvUnreadCount);//未读通知条数
		tvUnreadNotifyCount.setVisibility(View.GONE);
		LinearLayout ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		if(articleDetail!=null){
			// An article id of exactly -1 hides the whole bottom action bar.
			if(articleDetail.getArticleid()==-1){
				ll_bottom_bar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Field-by-field copy into MyArticleInfoImpl; only the fields set here are carried, so, for
	 * example, the author name, avatar and the three name strings are not set.
	 */
	private MyArticleInfoImpl transToMyArticleInfoImpl(ColleagueCircleArticleInfoImpl colleagueCircleArticleInfo) {
		MyArticleInfoImpl info = new MyArticleInfoImpl();
		info.setArticleid(colleagueCircleArticleInfo.getArticleid());
		info.setAttachList(colleagueCircleArticleInfo.getAttachList());
		info.setAttids(colleagueCircleArticleInfo.getAttids());
		info.setCollectcount(colleagueCircleArticleInfo.getCollectcount());
		info.setCollection(colleagueCircleArticleInfo.isCollection());
		info.setCollectusers(colleagueCircleArticleInfo.getCollectusers());
		info.setCommentcount(colleagueCircleArticleInfo.getCommentcount());
		info.setContents(colleagueCircleArticleInfo.getContents());
		info.setCreatedate(colleagueCircleArticleInfo.getCreatedate());
		info.setExperience(colleagueCircleArticleInfo.getExperience());
		info.setPicAttachList(colleagueCircleArticleInfo.getPicAttachList());
		info.setOtherAttachList(colleagueCircleArticleInfo.getOtherAttachList());
		info.setIsdel(colleagueCircleArticleInfo.getIsdel());
		info.setTitle(colleagueCircleArticleInfo.getTitle());
		info.setUpdatetime(colleagueCircleArticleInfo.getUpdatetime());
		info.setUserTransName(colleagueCircleArticleInfo.getUserTransName());
		info.setVideoAttachList(colleagueCircleArticleInfo.getVideoAttachList());
		info.setIsComment(colleagueCircleArticleInfo.getIsComment());
		info.setPraisecount(colleagueCircleArticleInfo.getPraisecount());
		info.setPraised(colleagueCircleArticleInfo.isPraised());
		info.setTranscount(colleagueCircleArticleInfo.getTranscount());
		info.setTrans(colleagueCircleArticleInfo.isTrans());
		info.setTransid(colleagueCircleArticleInfo.getTransid());
		info.setTransuser(colleagueCircleArticleInfo.getTransuser());
		info.setTranstitle(colleagueCircleArticleInfo.getTranstitle());
		info.setUserid(colleagueCircleArticleInfo.getUserid());
		info.setTransusers(colleagueCircleArticleInfo.getTransusers());
		info.setPraiseusers(colleagueCircleArticleInfo.getPraiseusers());
		return info;
	}
	private MyMultiActionClickListener myMultiActionClickListener = new MyMultiActionClickListener();

	/**
	 * Handles clicks on the spans made by parseWebUrl, dispatching on the operation type stored in
	 * each span.
	 */
	class MyMultiActionClickListener implements MultiActionTextviewClickListener {
		/** 跳转到选择的URL */
		@Override
		public void onTextClick(InputObject inputObject) {
			int operation = inputObject.getOperationType();
			switch (operation) {
				case WEB_CLICKED:
					Uri uri;
					try {
						String url = (String) inputObject.getInputObject();
						if (!url.startsWith("http")) {
							if (url.startsWith("www")) {
								url = "http://" + url;
							} else {
								url = "http://www." + url;
							}
						}
						uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						// Opens the URL with ACTION_VIEW; exceptions, such as no activity being
						// able to handle it, are printed and swallowed.
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}
	//操作监听
	private void initEvents() {
		// 返回事件
		header.getButtonPrev().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with the same slide animation that onBackPressed uses.
				ColleagueCircleAriticleDetailActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// The header's next button is given a listener with an empty body.
		header.setOnButtonNextClicklistener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The praise, forward, collect and comment rows all go to this activity's onClick, which
		// switches on the view id.
		praiseLayout.setOnClickListener(this);

		forwardLayout.setOnClickListener(this);
		
		collectionLayout.setOnClickListener(this);

		commentLayout.setOnClickListener(this);

		gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Items containing "mp4" are videos: the URL is rebuilt from the DownloadPic path
				// into the DownloadFile path and prefixed with PostUrls.HTTP_BASE, for example
				// "/Attachment/DownloadPic/12?fileType=mp4" becomes HTTP_BASE +
				// "/Attachment/DownloadFile/12?fileType=mp4".
				String temp = gridAdatper.getItem(position);
				if (temp.indexOf("mp4") != -1) {
					String vidioPath = PostUrls.HTTP_BASE + temp.replace("/Attachment/DownloadPic/", "/Attachment/DownloadFile/");
					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("VEDIO_PATH", vidioPath);
					mContext.startActivity(intent);
				} else {
					// Pictures open the image viewer with the picture-only URL list; the grid
					// position matches it because pictures come first in the grid.
					Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", position);
					intent.putExtra("pic_list", getAllPicUrl(articleDetail.getPicAttachList()));
					mContext.startActivity(intent);
				}

			}
		});

		reply_content_ll.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
			@Override
			public void onSendBtnClick(EditText v, String content) {

				String contString = mEditTextContent.getText().toString();
				// Whitespace-only text is rejected with an error tip and no request is sent.
				if (contString.trim().length() > 0 && (!contString.equals(""))) {
					// Both paths reuse commentInfo, so the ids stored in it decide whether a new
					// comment, a reply or an edit goes to the server.
					if (actionType.equals(ACTION_TYPE_PUBLISH)) {
						commentInfo.setContents(contString);
						new ReplyArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, commentInfo);
					} else {
						commentInfo.setContents(contString);
						new ModifyArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, commentInfo);
					}

				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送消息不能为空");
				}
			}
		});

		//喜欢
		onPraisedListener = new OnPraisedListener() {
			@Override
			public void onPraisedSuccess(ColleagueCircleArticleInfoImpl article) {
				// Copies the updated praise names and users from the returned article, toggles the
				// praise row on whether the names are null, then broadcasts the result with the
				// row position so the list screen can refresh that item.
				praisedResult = 1;
				articleDetail.praiseusernames = article.praiseusernames;
				articleDetail.setPraiseusers(article.getPraiseusers());
				String userNames = articleDetail.praiseusernames;
				line1.setVisibility(View.VISIBLE);
				parise.setVisibility(View.VISIBLE);
				if (userNames != null) {
					tvPraiseUser.setText(userNames);
				} else {
					line1.setVisibility(View.GONE);
					parise.setVisibility(View.GONE);

				}
				//发送广播,通知列表刷新
				Intent i = new Intent("ACTION_COLLEAGUECIRCLE_LIST_REFRESH");
				i.putExtra("selectedPosition", selectedPosition);
				i.putExtra("praisedResult", praisedResult);
				i.putExtra("type","praisedResult");
				sendBroadcast(i);

			}

			@Override
			public void onCancelPraised(ColleagueCircleArticleInfoImpl article) {
				// Same as the praise case, but reports praisedResult 2 so the list screen knows
				// the praise was cancelled.
				praisedResult = 2;
				articleDetail.praiseusernames = article.praiseusernames;
				articleDetail.setPraiseusers(article.getPraiseusers());
				String userNames = articleDetail.praiseusernames;
				line1.setVisibility(View.VISIBLE);
				parise.setVisibility(View.VISIBLE);
				if (userNames != null) {
					tvPraiseUser.setText(userNames);
				} else {
					line1.setVisibility(View.GONE);
					parise.setVisibility(View.GONE);
				}
				//发送广播,通知列表刷新
				Intent i = new Intent("ACTION_COLLEAGUECIRCLE_LIST_REFRESH");
				i.putExtra("selectedPosition", selectedPosition);
				i.putExtra("praisedResult", praisedResult);
				i.putExtra("type","praisedResult");
				sendBroadcast(i);
			}
		};

		//收藏
		onEnshrineSuccess = new ColleagueCicleArticleAdapter.OnEnshrineSuccess() {
			@Override
			public void onEnshrineSuccess(ColleagueCircleArticleInfoImpl article) {

				// Copies the collector names and users, refreshes the collect row, then broadcasts
				// with enshrineResult 1, the same value whether the article was collected or
				// uncollected.
				articleDetail.collectusernames = article.collectusernames;
				articleDetail.setCollectusers(article.getCollectusers());
				String userNames = articleDetail.collectusernames;
				line3.setVisibility(View.VISIBLE);
				collectLayout.setVisibility(View.VISIBLE);
				if (userNames != null) {
					tvcollectUser.setText(userNames);
				} else {
					line3.setVisibility(View.GONE);
					collectLayout.setVisibility(View.GONE);
				}
				//发送广播,通知列表刷新
				Intent i = new Intent("ACTION_COLLEAGUECIRCLE_LIST_REFRESH");
				i.putExtra("selectedPosition", selectedPosition);
				i.putExtra("enshrineResult", 1);
				i.putExtra("type","enshrineResult");
				sendBroadcast(i);

			}
		};
		// 下拉刷新
		svContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FixedScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				// Pull-to-refresh first clears the unread badge and its counter, then reloads the
				// article by its current id.
				tvUnreadNotifyCount.setVisibility(View.GONE);
				unreadNotifiCount = 0;
				loadArticleDetailTask = new LoadArticleDetailTask(ColleagueCircleAriticleDetailActivity.this,articleDetail.getArticleid(), 2);
				loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object data) {
						svContainer.onRefreshComplete();
						if (data != null) {
							articleDetail = (ColleagueCircleArticleInfoImpl) data;
							initData();
							new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
						}
					}
				});
				// When the reload completes, the listener stops the spinner and, for non-null
				// data, rebinds the article and reloads the comments.
				loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
		tvUnreadNotifyCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the badge runs the same reload as pull-to-refresh and then hides the
				// badge.
				loadArticleDetailTask = new LoadArticleDetailTask(ColleagueCircleAriticleDetailActivity.this, articleDetail.getArticleid(), 2);
				loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object data) {
						svContainer.onRefreshComplete();
						if (data != null) {
							articleDetail = (ColleagueCircleArticleInfoImpl) data;
							initData();
							new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
						}
					}
				});
				loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				tvUnreadNotifyCount.setVisibility(View.GONE);
				unreadNotifiCount = 0;
			}
		});
		
		tvUserName.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the author's name opens the user's own personal page or another user's
				// detail screen.
				MainType mainType = MainType.getObj();
				int userId = articleDetail.getUserid();
				Context context = ColleagueCircleAriticleDetailActivity.this;
				Intent intent = new Intent();
                int myId = XmppManager.getInstance().getUserId();
                // The author is the logged-in user: the intent is broadcast with the personal
                // action and then also used to start MainActivity, so MainActivity receives that
                // action too.
                if (myId == userId) {
                	intent.setAction("mos.action.goto.personal");
                	context.sendBroadcast(intent);
                	intent.setClass(context, MainActivity.class);
                	context.startActivity(intent);
                	((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}else {

					// 判断不同的版本
					if (mainType.isCommunity()) {
						intent.setClass(context, CmtPersonalDetailActivity.class);
					} else if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
						intent.setClass(context, CorpPersonalDetailActivity.class);
					}else if(mainType.isJinpu_xueYuan()){
						intent.setClass(context,XueYuanPersonalDetailActivity.class);
					}else if(mainType.isJinpu_qiyexinxiku()){
						intent.setClass(context,QiYeXinXiPersonalDetailActivity.class);
					} else{
						intent.setClass(context, PersonalDetailActivity.class);
					}
				// The chosen detail screen reads the user id from this extra.
				intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
	}

	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Only notifications whose data id equals the shown article's id are handled; the long
			// data id is cast to int before the comparison.
			final NotificationInfoImpl info = (NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
			int dataId = (int) info.getDataId();
			if (dataId == articleDetail.getArticleid()) {
				handleNotification(info);
			}
		}
	};

	// handle notification
	private void handleNotification(NotificationInfoImpl info) {
		// Operations are matched case-insensitively: article add, edit or praise reloads the
		// article, article delete closes the screen, and comment add, edit or delete reloads the
		// comments.
		String operation = info.getJsonMessage().getOperate();
		if ("AddArticle".equalsIgnoreCase(operation) || "EditArticle".equalsIgnoreCase(operation) || "AddPraise".equalsIgnoreCase(operation)) {
			// A praise notification sent by the logged-in user does not trigger a reload; every
			// other matching operation does.
			if (!"AddPraise".equalsIgnoreCase(operation) || XmppManager.getInstance().getUserId() != info.getUserId()) {
				loadArticleDetailTask = new LoadArticleDetailTask(this, articleDetail.getArticleid(), 2);
				loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object data) {
						svContainer.onRefreshComplete();
						if (data != null) {
							articleDetail = (ColleagueCircleArticleInfoImpl) data;
							initData();
							new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
						}
					}
				});
				loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		} else if ("DeleteArticle".equalsIgnoreCase(operation)) {
			finish();
		} else if ("AddArticleComment".equalsIgnoreCase(operation) || "DeleteArticleComment".equalsIgnoreCase(operation)
				|| "EditArticleComment".equalsIgnoreCase(operation)) {
			// On a comment delete, a draft whose reply target user equals the notification's
			// toUserId is replaced with a fresh top-level comment and a neutral hint.
			if (info != null && "DeleteArticleComment".equalsIgnoreCase(operation)) {
				int commentId = info.getJsonMessage().getCommentId();
				int touserid = info.getJsonMessage().getToUserId();
				if (commentInfo != null && touserid == commentInfo.getToUserid()) {
					commentInfo = new ArticleCommentInfoImpl();
					commentInfo.setArticleid(articleDetail.getArticleid());
					mEditTextContent.setHint("说点什么吧");
				}
			}

			// Comment changes reload only the comments, local rows first and then the remote sync.
			new LoadLocalArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
		}
	}

	/**
	 * 从数据库取出最大时间，用于远程查询
	 *@param articleId
	 *@return
	 */
	private String getCommentMaxTime(int articleId) {
		// Returns the update time of the first row from getArticleCommentMaxTime, or "" when the
		// article has no cached comments; the result is sent as maxtime in the remote comment
		// query.
		ArticleCommentProviderImpl articleComment = new ArticleCommentProviderImpl();
		List<ArticleCommentInfoImpl> tempList = articleComment.getArticleCommentMaxTime(articleId).getList();
		String maxTime = "";
		if (tempList != null && tempList.size() > 0) {
			maxTime = tempList.get(0).getUpdatetime();
		}
		return maxTime;
	}

	/*
	 * 从SQLite加载文章评论
	 */
	private ArrayList<ArticleCommentInfoImpl> loadLocalArticlComment(int articleId) {
		// Runs on a worker thread and turns the flat cached rows into a tree: top-level comments
		// are returned and replies hang off their parent's commentToMe list.
		ArticleCommentProviderImpl articleComment = new ArticleCommentProviderImpl();

		// getAllArticleCommentWithNames returns every cached comment for the article, with user
		// names filled in.
		ArrayList<ArticleCommentInfoImpl> commentAllList = articleComment.getAllArticleCommentWithNames(articleId);
		final ArrayList<ArticleCommentInfoImpl> commentAllList2 = commentAllList;
		
		// Runs on a worker thread, so the count is posted to the UI thread and written 200 ms
		// later; it counts every comment, replies included.
		header.postDelayed(new Runnable() {
            @Override
            public void run() {
                    tvComment.setText(commentAllList2.size() + "");
            }
        }, 200);//tvComment延迟一段时间刷新
		final ArrayList<ArticleCommentInfoImpl> commentToArticle = new ArrayList<ArticleCommentInfoImpl>();
		// commentToId , commentList
		HashMap<Integer, ArrayList<ArticleCommentInfoImpl>> commentToComment = new HashMap<Integer, ArrayList<ArticleCommentInfoImpl>>();
		// loop 1
		for (ArticleCommentInfoImpl articleCommentInfoImpl : commentAllList) {
			// A toCommentid of 0 marks a top-level comment; every comment, top-level ones
			// included, is also grouped in the map under its toCommentid.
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

		// loop 2
		loopAddToComment(commentToArticle, commentToComment);

		return commentToArticle;
	}

	/**
	 * Depth-first: each comment gets the list of comments that reply to it, and the recursion goes
	 * as deep as the longest reply chain.
	 */
	private void loopAddToComment(ArrayList<ArticleCommentInfoImpl> commentList, HashMap<Integer, ArrayList<ArticleCommentInfoImpl>> commentMap) {
		for (ArticleCommentInfoImpl articleCommentInfoImpl : commentList) {
			ArrayList<ArticleCommentInfoImpl> temp = commentMap.get(articleCommentInfoImpl.getCommentid());
			if (temp != null) {
				articleCommentInfoImpl.setCommentToMe(temp);
				loopAddToComment(temp, commentMap);
			}
		}
	}

	/**
	 * Joins the names of users found for the id string with commas, for example "A" and "B" give
	 * "A,B"; returns null when no user is found.
	 */
	private String getUserNames(String userIds) {
		UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
		ArrayList<UserInfoImpl> users = (ArrayList<UserInfoImpl>) userImpl.getUsers(userIds);
		StringBuilder stringBuilder = new StringBuilder();
		for (UserInfoImpl userInfoImpl : users) {
			stringBuilder.append(userInfoImpl.getUserName());
			stringBuilder.append(",");
		}
		// Drops the trailing comma added by the loop.
		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : null;
	}

	@Override
	public void onBackPressed() {
		// When the reply bar is open, back only closes it; otherwise the screen finishes with the
		// slide animation.
		if (!dismissReplyEditText()) {
			super.onBackPressed();
			this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}

	// 监听操作
	@Override
	public void onClick(View v) {
		// Handles the four action rows and the delete row, switching on the view id.
		switch (v.getId()) {
			case R.id.parsiseLayout:
				//喜欢
				ColleagueCicleArticleAdapter.PraiseArticleTask praiseArticleTask = new ColleagueCicleArticleAdapter(this).new PraiseArticleTask(v,!articleDetail.isPraised(), onPraisedListener);
				praiseArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail);
				break;
			//点击转发布局，进入转发文章界面
			case R.id.forwardLayout:
				// Forwarding happens on ColleagueCircleForwardAriticleActivity; its success is
				// reported back through the "article_forward_success" broadcast.
				Intent intent= new Intent(this,ColleagueCircleForwardAriticleActivity.class);
				intent.putExtra("articleForward",articleDetail);
				startActivity(intent);
				break;
			case R.id.collectionLayout:
				ColleagueCicleArticleAdapter.AddEnshrineInfoTask addEnshrineInfoTask;
				// An article that is not yet collected is added to the collection and a collected
				// one is removed; both use onEnshrineSuccess for the UI update.
				if(!articleDetail.isCollection()){
					addEnshrineInfoTask = new ColleagueCicleArticleAdapter(this).new AddEnshrineInfoTask(collectionLayout,articleDetail,this,true,onEnshrineSuccess);
				}else{
					addEnshrineInfoTask = new ColleagueCicleArticleAdapter(this).new AddEnshrineInfoTask(collectionLayout,articleDetail,this,false,onEnshrineSuccess);
				}
				// The task receives 7 and the article id as its two integer parameters.
				Integer[] params = new Integer[]{7,articleDetail.getArticleid()};
				addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
				break;
			case R.id.commentLayout:
				// The comment row always starts a fresh top-level comment for this article before
				// opening the bar.
				commentInfo = new ArticleCommentInfoImpl();
				commentInfo.setArticleid(articleDetail.getArticleid());
				mEditTextContent.setHint("说点什么吧");
				showReplyEditText();
				break;
			
			case R.id.deleteLayout://删除会员帖子
				MyArticleAdapter.OnDeleteArticleListener onDeleteArticle = new MyArticleAdapter.OnDeleteArticleListener(){
					@Override
					public void onDeleteArticleSuccess() {
						// After a successful delete the list refresh is broadcast at once, while
						// finish is posted to run 1000 ms later.
						header.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
						sendBroadcast(new Intent("refreshcolleaguearticle"));
					}
				};

				// Deletion asks for confirmation first and only then runs DeleteArticleTask with
				// the article id.
				DialogTitleWithContent.getInstance("提示", "确定删除该文章吗?", new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						DeleteArticleTask task = new DeleteArticleTask(onDeleteArticle);
						task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when it actually hid the reply bar, which tells onBackPressed whether the
	 * back press has been used.
	 */
	private boolean dismissReplyEditText() {
		boolean flag = false;
		if (reply_content_ll.getVisibility() == View.VISIBLE) {
			reply_content_ll.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	private void showReplyEditText() {
		if (reply_content_ll.getVisibility() != View.VISIBLE) {
			reply_content_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the bar and opens the keyboard on the first global layout only; the listener stays
	 * registered, so isFrist stops later layout passes from running it again.
	 */
	private void showReplyEditTextOnCreate() {
		if (reply_content_ll.getVisibility() != View.VISIBLE) {
			reply_content_ll.setVisibility(View.VISIBLE);
			reply_content_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFrist = true;
				@Override
				public void onGlobalLayout() {
					if (isFrist) {
						isFrist = false;
						Util.showSoftInputWindow(ColleagueCircleAriticleDetailActivity.this, mEditTextContent);
						mEditTextContent.requestFocus();
					}
				}
			});


		}
	}

	private void setScrollPadding(int bottom) {
		llBottom.setPadding(0, 0, 0, bottom);
	}

	/**
	 * Returns null for null input, otherwise one relative URL per attachment, for example a file
	 * id of 12 gives "/Attachment/DownloadPic/12?fileType=jpg".
	 */
	private ArrayList<String> getAllPicUrl(ArrayList<AttachmentInfoImpl> attachPicList) {
		ArrayList<String> list = null;
		if (attachPicList != null) {
			list = new ArrayList<String>(attachPicList.size());
			for (AttachmentInfoImpl attachmentInfoImpl : attachPicList) {
				list.add("/Attachment/DownloadPic/" + attachmentInfoImpl.getFileId() + "?fileType=jpg");
			}
		}
		return list;
	}

	/**
	 * Same pattern as the picture URLs but with fileType=mp4, which the grid click handler detects
	 * to start video playback.
	 */
	private ArrayList<String> getAllVideoUrl(ArrayList<AttachmentInfoImpl> attachVideoList) {
		ArrayList<String> list = null;
		if (attachVideoList != null) {
			list = new ArrayList<String>(attachVideoList.size());
			for (AttachmentInfoImpl attachmentInfoImpl : attachVideoList) {
				list.add("/Attachment/DownloadPic/" + attachmentInfoImpl.getFileId() + "?fileType=mp4");
			}
		}
		return list;
	}

	/**
	 * Same pattern with fileType=mp3.
	 */
	private ArrayList<String> getAllAudioUrl(ArrayList<AttachmentInfoImpl> attachVideoList) {
		ArrayList<String> list = null;
		if (attachVideoList != null) {
			list = new ArrayList<String>(attachVideoList.size());
			for (AttachmentInfoImpl attachmentInfoImpl : attachVideoList) {
				list.add("/Attachment/DownloadPic/" + attachmentInfoImpl.getFileId() + "?fileType=mp3");
			}
		}
		return list;
	}

	@Override
	public void onCommentClickListener(View v) {
		// The adapter stores the comment in the clicked view's tag; the author's own comments get
		// the edit/delete menu and other users' comments get the reply/report menu.
		ArticleCommentInfoImpl article = (ArticleCommentInfoImpl) v.getTag();
		if(article.getUserid()==loginUserId)
		{
			showMyDialog(article);
		}
		else
		{
			showMyDialog2(article);
		}
	}

	/*
	 * 自己评论的
	 *@param comment
	 */
	private void showMyDialog(final ArticleCommentInfoImpl comment) {
		List<DialogUtils.Menu> menus = new ArrayList<>();
		// Item 0 shows the comment text, then 1 is edit, 2 is delete and 3 is cancel; positions 0
		// and 3 do nothing.
		menus.add(new DialogUtils.Menu(0,comment.getContents(), R.color.subtitle, 13,0,0,0,0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(1,"修改", R.color.tab_bar_bottom_line_color, 0,0,0,0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2,"删除", R.color.tab_bar_bottom_line_color, 0,0,0,0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3,"取消", R.color.tab_bar_bottom_line_color, 15,10,0,0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if(position==1)
				{
						// commentInfo becomes the tapped comment object itself, with its reply
						// target set to its own user and comment id; the edit request sends only
						// the contents and the comment id.
						commentInfo = comment;
						actionType = ACTION_TYPE_MODIFY;
						commentInfo.setToUserid(commentInfo.getUserid());
						commentInfo.setToCommentid(commentInfo.getCommentid());
						mEditTextContent.setHint(comment.getContents());
						mEditTextContent.setText(comment.getContents());
						showReplyEditText();
				}
				else if(position==2)
				{
					// Deletion waits for confirmation and then runs DeleteArticleCommentTask on
					// the tapped comment.
					DialogTitleWithContent.getInstance("提示", "确认删除吗？",new DialogTitleWithContent.OnSubmitClickListener(){
						@Override
						public void onSubmitClick() {
							new DeleteArticleCommentTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, comment);
						}
					}).show(ColleagueCircleAriticleDetailActivity.this.getSupportFragmentManager(), "DialogFragmentChat");
				}
			}
		});
	}
	
	/**
	 * 别人评论的
	 * @param comment
	 */
	private void showMyDialog2(final ArticleCommentInfoImpl comment) {
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(0,"评论", R.color.tab_bar_bottom_line_color, 0,0,0,0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(1,"举报", R.color.tab_bar_bottom_line_color, 0,0,0,0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(2,"取消", R.color.tab_bar_bottom_line_color, 15,10,0,0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				// Position 0 replies: a new comment aimed at the tapped comment and its author,
				// and the hint names that author.
				if(position==0)
				{
					actionType = ACTION_TYPE_PUBLISH;
					commentInfo = new ArticleCommentInfoImpl();
					commentInfo.setArticleid(comment.getArticleid());
					commentInfo.setToUserid(comment.getUserid());
					commentInfo.setToCommentid(comment.getCommentid());
					mEditTextContent.setHint("回复" + comment.getUserName());
					showReplyEditText();
				}
				else if(position==1)
				{
					Intent intent = new Intent(ColleagueCircleAriticleDetailActivity.this,ReportActivity.class);
					// The report address adds the comment id after the article id, for example
					// article 3 and comment 9 give "会员圈/3/9".
					String address = "会员圈/"+comment.getArticleid()+"/"+comment.getCommentid();
					intent.putExtra("name", comment.getUserName());
					intent.putExtra("address", address);
					intent.putExtra("informant", loginUserId+"");
					intent.putExtra("informer", comment.getUserid()+"");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Asks the server for comments newer than the newest cached one, then reloads from SQLite and
	 * replaces the shown list.
	 */
	private class LoadArticleCommentRemoteTask extends AsyncTask<Integer, Void, ArrayList<ArticleCommentInfoImpl>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ArticleCommentInfoImpl> doInBackground(Integer... params) {
			ArrayList<ArticleCommentInfoImpl> result = null;
			// Local comments are reloaded whenever the server answered without error, even with no
			// new item. The request carries the newest cached time, and the reply is expected to be
			// stored locally by code outside this class.
			if (loadArticleCommentRemote(params[0])) {
				result = loadLocalArticlComment(params[0]);
			}
			return result;
		}

		/**
		 * Sends an ArticleCommentPacket with isread 1, the article id and the newest cached time,
		 * and returns true when a reply arrives within Smack's reply timeout and is not of type
		 * ERROR.
		 */
		private boolean loadArticleCommentRemote(int articleid) {
			boolean result = false;
			XMPPConnection connection;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(params);
			// With no authenticated connection nothing is sent and the result is false.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response = null;
				PacketCollector collector = null;
				connection = xmpp.getConnection();
				ArticleCommentPacket packet = new ArticleCommentPacket();
				ArticleCommentsInfo userInfo = new ArticleCommentsInfo();
				userInfo.setIsread(1);
				userInfo.setArticleid(articleid);
				userInfo.setMaxtime(getCommentMaxTime(articleid));
				
				packet.addItem(userInfo);
				try {
					// The collector is created before sending so the reply with this packet ID is
					// caught, and it is cancelled in finally even when waiting throws.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				result = response != null && response.getType() != IQ.IqType.ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ArticleCommentInfoImpl> result) {
			// A null or empty result, which includes a failed request, clears the shown list,
			// resets the comment icon and hides the comment section.
			if (result != null && result.size() > 0) {
				comment.setVisibility(View.VISIBLE);
				commentAdapter.setList(result);
				commentAdapter.notifyDataSetChanged();
			} else {
				result = new ArrayList<ArticleCommentInfoImpl>();
				commentAdapter.setList(result);
				ivComment.setImageResource(R.drawable.comment_normal);
				comment.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the comment tree from SQLite and always chains the remote sync afterwards.
	 */
	private class LoadLocalArticleCommentTask extends AsyncTask<Integer, Void, ArrayList<ArticleCommentInfoImpl>> {
		private int articleId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ArticleCommentInfoImpl> doInBackground(Integer... params) {
			ArrayList<ArticleCommentInfoImpl> result = null;
			if (params != null && params.length > 0) {
				// articleId is saved so onPostExecute can pass it to the remote task; it stays 0
				// when no parameter was given.
				articleId = params[0];
				result = loadLocalArticlComment(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ArticleCommentInfoImpl> result) {
			// An empty local result leaves the list as it was and waits for the remote sync to
			// decide.
			if (result != null && result.size() > 0) {
				comment.setVisibility(View.VISIBLE);
				commentAdapter.setList(result);
				commentAdapter.notifyDataSetChanged();
			}
			// The remote sync starts even when no local rows exist.
			new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleId);
			super.onPostExecute(result);
		}

	}

	// 修改评论
	public class ModifyArticleTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {
		/**
		 * collector holds the reply collector of the request in flight, so onCancelled can cancel
		 * it.
		 */
		private CProgressDialog dialog;
		private PacketCollector collector;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
			Boolean addSuccess = false;
			if (params != null && params.length != 0) {
				addSuccess = modifyArticle(params[0]);
			}
			return addSuccess;
		}

		/**
		 * Sends an IQ SET whose comments info has isedit 1 and one comment carrying the new
		 * contents and the comment id; success needs a non-error ArticleCommentPacket reply.
		 */
		private boolean modifyArticle(ArticleCommentInfoImpl comment) {
			XMPPConnection connection;
			boolean operationResult = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(param);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response = null;
				connection = xmpp.getConnection();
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
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					if (response instanceof ArticleCommentPacket) {
						ArticleCommentPacket packet = (ArticleCommentPacket) response;
						
						operationResult = true;
					}
				}
			}
			return operationResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the mode returns to publish, the comments are synced and the text and
			// hint are cleared; in both outcomes the reply bar ends up hidden.
			dialog.dismiss();
			if (result) {
				actionType = ACTION_TYPE_PUBLISH;
				new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				mEditTextContent.setText("");
				mEditTextContent.setHint("");
				showReplyEditText();
			} else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作失败，要不您再试试。");
			}
			if (reply_content_ll != null) {
				reply_content_ll.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Cancels the collector of a request that is still waiting.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
	}

	// 删除操作
	public class DeleteArticleCommentTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
			Boolean addSuccess = false;
			if (params != null && params.length != 0) {
				addSuccess = deleteArticle(params[0]);
			}
			return addSuccess;
		}

		/**
		 * Sends an IQ SET with isdel 1 and the comment id on the comments info itself; success
		 * needs a non-error ArticleCommentPacket reply.
		 */
		private boolean deleteArticle(ArticleCommentInfoImpl comment) {
			XMPPConnection connection;
			boolean operationResult = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(param);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response = null;
				connection = xmpp.getConnection();
				ArticleCommentPacket commentPacket = new ArticleCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				
				ArticleCommentsInfo commentsInfo = new ArticleCommentsInfo();
				commentsInfo.setIsdel(1);
				commentsInfo.setCommentid(comment.getCommentid());
				commentPacket.addItem(commentsInfo);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
					connection.sendPacket(commentPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					if (response instanceof ArticleCommentPacket) {
						ArticleCommentPacket packet = (ArticleCommentPacket) response;
						operationResult = true;
					}
				}
			}
			return operationResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				// On success the comments are synced from the server and the input is cleared.
				new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				mEditTextContent.setText("");
			} else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作失败，要不您再试试。");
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

	// 回复友友
	public class ReplyArticleTask extends AsyncTask<ArticleCommentInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArticleCommentInfoImpl... params) {
			Boolean addSuccess = false;
			if (params != null && params.length != 0) {
				addSuccess = replayArticle(params[0]);
			}
			return addSuccess;
		}

		/**
		 * Sends an IQ SET with isadd 1 and one comment carrying the article id, the contents and
		 * the reply target ids taken from commentInfo.
		 */
		private boolean replayArticle(ArticleCommentInfoImpl comment) {
			XMPPConnection connection;
			boolean operationResult = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(param);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response = null;
				connection = xmpp.getConnection();
				ArticleCommentPacket commentPacket = new ArticleCommentPacket();
				commentPacket.setType(IQ.IqType.SET);

				ArticleCommentsInfo commentsInfo = new ArticleCommentsInfo();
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
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// Success needs a non-null, non-error reply that is an ArticleCommentPacket.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					if (response instanceof ArticleCommentPacket) {
						ArticleCommentPacket packet = (ArticleCommentPacket) response;
						operationResult = true;
					}
				}
			}
			return operationResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				// isReplied makes onDestroy send a refresh broadcast; the comments are synced, the
				// input is cleared, the bar closed and the comment icon marked pressed.
				isReplied = true;
				new LoadArticleCommentRemoteTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleDetail.getArticleid());
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				mEditTextContent.setText("");
				dismissReplyEditText();
				ivComment.setImageResource(R.drawable.comment_press);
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
	 * Deletes the whole article with an ArticlePacket SET carrying the article id and isdel 1; the
	 * listener handles what follows a successful delete.
	 */
	public class DeleteArticleTask extends AsyncTask<Integer, Void, Boolean> {
		private CProgressDialog dialog;
		private int articleId;
		private PacketCollector collector;
		private MyArticleAdapter.OnDeleteArticleListener onDeleteSuccessListener;

		public DeleteArticleTask(MyArticleAdapter.OnDeleteArticleListener onDeleteSuccessListener) {
			this.onDeleteSuccessListener = onDeleteSuccessListener;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean praiseSuccess = false;
			if (params != null && params.length != 0) {
				articleId = params[0];
				praiseSuccess = deleteArticle(articleId);
			}
			return praiseSuccess;
		}

		private boolean deleteArticle(int article) {
			XMPPConnection connection;
			boolean operationResult = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(param);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response = null;
				connection = xmpp.getConnection();
				ArticlePacket praisePacket = new ArticlePacket();
				praisePacket.setType(IQ.IqType.SET);
				
				ArticlesInfo pariseInfo = new ArticlesInfo();
				pariseInfo.setArticleid(article);
				pariseInfo.setIsdel(1);
				
				praisePacket.addItem(pariseInfo);

				try {
					collector = connection.createPacketCollector(new PacketIDFilter(praisePacket.getPacketID()));
					connection.sendPacket(praisePacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Unlike the comment tasks, any non-null, non-error reply counts as success,
				// whatever its packet class.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					operationResult = true;
				}
			}
			return operationResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss loading view
			dialog.dismiss();
			if (result) {
				// The listener runs before the success tip is shown; here it broadcasts the
				// refresh and schedules finish.
				if (onDeleteSuccessListener != null) {
					onDeleteSuccessListener.onDeleteArticleSuccess();
				}
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
			} else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Cancels the collector of a request that is still waiting.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
	}

	@Override
	protected void onDestroy() {
		// Only after a successful new comment is the refresh broadcast sent as the screen is
		// destroyed.
		if (isReplied) {
			Intent i = new Intent("refresh_gerenkongjian_action");
			sendBroadcast(i);
		}
		super.onDestroy();
	}

	/**
	 * 喜欢回调接口
	 */
	public interface OnPraisedListener {
		/**
		 * Called by PraiseArticleTask with the updated article: onPraisedSuccess after a praise,
		 * onCancelPraised after a cancel.
		 */
		void onPraisedSuccess(ColleagueCircleArticleInfoImpl article);
		void onCancelPraised(ColleagueCircleArticleInfoImpl article);
	}

}

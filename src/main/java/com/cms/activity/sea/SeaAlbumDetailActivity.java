/*
 * Shows one friend-circle post in SeaAlbumDetailFragment and handles praise toggling and comment
 * replies for it. onCreate reads userId (defaulting to the logged-in user), articleId (default 0)
 * and itemPosition (default -1) from the intent and passes them to the fragment as arguments.
 * praiseItem, showReplyCommentBar, showReplyBarView and replyComment are public entry points for
 * these actions. After a successful request, praise changes are applied to the post's in-memory
 * list and comments are reloaded from local storage, and each result goes back to the fragment to
 * rebuild its layout. commentInfoImpl holds the reply target between showReplyCommentBar and the
 * send button.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaAlbumDetailFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.CircleGenerateComment;
import com.cms.activity.sea.request.SubmitCircleCommentTask;
import com.cms.activity.sea.request.SubmitCirclePraisesTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.common.Util;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 朋友圈评论详情
 */
public class SeaAlbumDetailActivity extends BaseFragmentActivity{
	
	private Context mContext;
	private UIHeaderBarView mHeader;
	private View rootView;
	private int articleId;//帖子id
	private int userId;
	private UIReplyBarView reply_content_ll;
	private EditText mEditTextContent;
	private FragmentManager fm;
	private SeaAlbumDetailFragment sriendAlbumFragment;
	private SubmitCircleCommentTask submitCircleCommentTask;
	
	private	SubmitCirclePraisesTask submitCirclePraisesTask;
	
	private CProgressDialog dialog;
	
	/**
	 * Target of the next reply; null means a direct comment on the post. It is cleared after a
	 * successful send.
	 */
	private SeaCircleCommentInfoImpl commentInfoImpl;
	
	private int itemPosition;
	/**
	 * 登录人id
	 */
	private int iUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_album_detail, null);
		setContentView(rootView);
		mContext = this;
		userId=getIntent().getIntExtra("userId", XmppManager.getInstance().getUserId());
		articleId = getIntent().getIntExtra("articleId", 0);
		iUserId = XmppManager.getInstance().getUserId();//登陆者id
		itemPosition = getIntent().getIntExtra("itemPosition", -1);
		fm = this.getSupportFragmentManager();
		intView();
	}
	
	private String tag = SeaAlbumDetailActivity.class.getName();
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		reply_content_ll =  (UIReplyBarView) findViewById(R.id.reply_content_ll);
		// The input field belongs to the reply bar, which is switched to text mode and kept hidden
		// until showReplyBarView is called.
		mEditTextContent = reply_content_ll.getEditText();
		//设置输入框模式
		reply_content_ll.setReplyTextModel();
		//设置不可见
		reply_content_ll.setVisibility(View.GONE);
		sriendAlbumFragment = new SeaAlbumDetailFragment();
		// The fragment's arguments repeat the intent extras read in onCreate.
		Bundle b = new Bundle();     //创建Bundle对象  
		b.putInt("userId", userId);      //装入数据  
		b.putInt("articleId", articleId);      //装入数据  
		b.putInt("itemPosition", itemPosition);
		sriendAlbumFragment.setArguments(b);
		//开启事务
		FragmentTransaction trans = fm.beginTransaction();
		//向容器内加入fragment
		trans.add(R.id.frg_container, sriendAlbumFragment);
        //提交事务
		trans.commit();
		mHeader
		.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		
		//发送回复内容
		reply_content_ll .setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
			
			@Override
			public void onSendBtnClick(EditText v, String content) {
				// The text is read from the input field, not from the content argument;
				// whitespace-only input such as "  " trims to length 0 and is rejected with a
				// toast.
				String contString = mEditTextContent.getText().toString();
				if (contString.trim().length() > 0 && !contString.equals("")) {
					// The reply goes to the comment that showReplyCommentBar last set, or to the
					// post itself when that is null.
					replyComment(contString,commentInfoImpl);
				}else{
					 Toast.makeText(SeaAlbumDetailActivity.this, "发送消息不能为空", Toast.LENGTH_SHORT).show();
				 } 
			}

		});
	}
	

	
	
	/*
	 * 点赞与取消点赞
	 */
	public void praiseItem(final SeaCircleInfoImpl info) {
		// A field, unlike replyComment's local dialog; the callbacks below close it in both
		// onSuccess and onFinish.
		dialog = new CProgressDialog(mContext);
		dialog.setMsg("正在提交...");
		dialog.show();
		// The action is decided locally. With praise user ids 5 and 9 and a current user of 9,
		// this is a cancel and the flag is 1; with no match or a null list, a praise is added and
		// the flag is 0.
		boolean isCancelPraise = false;
		if (info.praises != null) {
			for (SeaCirclePraisenfoImpl p : info.praises) {
				if (p.userid == iUserId) {
					isCancelPraise = true;
				}
			}
		}
		// A final copy so the callback knows which action was sent.
		final boolean icp = isCancelPraise;
		submitCirclePraisesTask = new SubmitCirclePraisesTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result) {
					if (icp == false) {
						// The new entry shows the real name when it is non-empty, otherwise the
						// username.
						String username = BaseApplication.getInstance().getSeaUserDetailInfoImpl()
								.getUserName();
						String realname = BaseApplication.getInstance().getSeaUserDetailInfoImpl().getRealname();
						String s;
						if (!Util.isNullOrEmpty(realname)) {
							s = realname;
						} else {
							s = username;
						}
						
						SeaCirclePraisenfoImpl pinfo = new SeaCirclePraisenfoImpl();
						pinfo.userid = iUserId;
						pinfo.userName = s;
						pinfo.articleid = info.circleId;
						// The list is created when the first praise is added to a post that has
						// none.
						if (info.praises == null) {
							info.praises = new ArrayList<SeaCirclePraisenfoImpl>();
						}
						info.praises.add(pinfo);
						//刷新界面
						sriendAlbumFragment.generatePhraiseLayout(info.praises);

					} else {
						List<SeaCirclePraisenfoImpl> praises = info.praises;
						// Removing through the iterator avoids ConcurrentModificationException and
						// drops every entry for the current user.
						Iterator<SeaCirclePraisenfoImpl> it = praises.iterator();
						while (it.hasNext()) {
							SeaCirclePraisenfoImpl i = it.next();
							if (i.userid == iUserId) {
								it.remove();
							}
						}
						//刷新界面
						sriendAlbumFragment.generatePhraiseLayout(info.praises);
					}
				} else {
					// When the request fails, the local praise list is left unchanged and the
					// toast names the action that failed.
					Toast.makeText(mContext, icp ? "取消点赞失败" : "点赞失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		submitCirclePraisesTask.setIsCancelPraise(isCancelPraise ? 1 : 0);
		submitCirclePraisesTask.setArticleid(info.circleId);
		submitCirclePraisesTask.request();
	}

	
	/**
	 * 显示回复输入框
	 * 
	 * @param commentInfo 被回复的评论，为null时为直接评论
	 */
	public void showReplyCommentBar(SeaCircleCommentInfoImpl commentInfo) {
		this.commentInfoImpl = commentInfo;
		// This sets only the target and the hint; the bar's visibility is not changed here.
		mEditTextContent.setHint(commentInfo != null ? "回复:" + commentInfo.realUserName : "在此输入文字");
		mEditTextContent.requestFocus();
		Util.showSoftInputWindow(mContext, mEditTextContent);
	}
	
	
	// 处理回复或评论
	public void replyComment(String content, SeaCircleCommentInfoImpl comment) {
		// Local dialog, so each submission closes its own.
		final CProgressDialog dialog = new CProgressDialog(mContext);
		dialog.setMsg("正在提交...");
		dialog.show();
		submitCircleCommentTask = new SubmitCircleCommentTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					// After success, the input and the reply target are cleared, so the next send
					// is a direct comment unless a new target is chosen.
					reply_content_ll.setReplyEditContent(null);
					commentInfoImpl = null;
					CircleGenerateComment circleGenerateComment = new CircleGenerateComment();
					// The fragment is rebuilt from comments reloaded from local storage by
					// articleId, not by appending the sent text.
					ArrayList<SeaCircleCommentInfoImpl> cms = circleGenerateComment.loadLocalArticlComment(articleId);
					sriendAlbumFragment.generateCommentLayout(cms);
				} else {
					Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		submitCircleCommentTask.setArticleid(articleId);
		submitCircleCommentTask.setContent(content);
		// Both target ids are 0 when there is no comment, which marks a direct comment on the
		// post.
		submitCircleCommentTask.setTocommentid(comment != null ? comment.commentid : 0);
		submitCircleCommentTask.setTouserid(comment != null ? comment.userid : 0);
		submitCircleCommentTask.request();

	}
	
	public void showReplyBarView(){
		reply_content_ll.setVisibility(View.VISIBLE);
	}
}

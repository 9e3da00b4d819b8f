/*
 * Shows one album post in detail: it fetches the post remotely, then fills in the author, the text
 * or a web-share preview, the time, a single video or an image grid, the praise names and threaded
 * comments. Android calls onAttach (stores the context), onCreate (reads userId, articleId and
 * itemPosition arguments), onCreateView (finds views and hides the data-dependent ones) and
 * onViewCreated (wires clicks and starts the load). The load callback runs generateLayoutValues,
 * which stores circleInfoImpl; every later builder, popup action and delete path reads that shared
 * post. The host activity must be a SeaAlbumDetailActivity and a BaseFragmentActivity, because
 * both are cast from context. Deleting the post or a comment runs an async task behind a progress
 * dialog, then broadcasts the change or rebuilds the comment list.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaAlbumDetailActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.msgcenter.MsgSender.OnSendListener;
import com.cms.activity.sea.request.BaseSeaAsyncTask.OnRequestEvent;
import com.cms.activity.sea.request.CircleGenerateComment;
import com.cms.activity.sea.request.LoadFriendAlbumDetailTask;
import com.cms.activity.sea.request.SubmitCircleArticleTask;
import com.cms.activity.sea.request.SubmitCircleCommentTask;
import com.cms.activity.sea.request.SubmitCollectionsTask.DoCollection;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.FlowLayout.LayoutParams;
import com.cms.base.widget.GroupImageView2;
import com.cms.base.widget.PreventSpanClickTextView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.multiactiontextview.LocalLinkMovementMethod;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册单条信息Details
 */
public class SeaAlbumDetailFragment extends SeaBaseFragment {
	/**
	 * Host activity captured in onAttach, which runs before onCreate, so the parser built in
	 * onCreate gets a non-null context.
	 */
	private Context context;

	private ImageView user_photo_iv;// 用户头像
	private TextView user_name_tv;// 用户名称
	private TextView content_tv;// 动态内容
	private TextView delete_tv;// 删除动态
	private ImageView great_comment;// 赞&评论
	private WebUrlShareView webUrlShareView;// 网页分享预览控件

	private GroupImageView2 image_giv;// 图片容器
	private FlowLayout phraise_rl;// 点赞用户Layout
	private View phraise_line;// 点赞和评论之间的横线
	private LinearLayout comment_ll;// 评论内容Layout
	private LinearLayout phraise_comment_ll;// 赞&评论的总体容器
	/**
	 * Turns raw comment text into a CharSequence that is appended after the author names.
	 */
	private TextForTextToImage textContentParser;

	private RelativeLayout image_rl;// 视频
	private ImageView pic_iv;// 图片

	private LoadFriendAlbumDetailTask loadFriendCircleTask;

	private TextView time_tv;// 时间

	private PopupWindow great_comment_popup;// 赞&评论popupwindow
	private ImageView phraise_btn_iv, comment_btn_iv;
	private ImageView phraise_btn, comment_btn;

	private ProgressBar loading_progressbar;// 加载进度条
	private boolean isLoading;

	/**
	 * Logged-in user's id, compared with authors to show the delete label and to decide whether a
	 * name is plain colored text or a clickable link.
	 */
	private int iUserId;
	/**
	 * Toggle flag for the action popup; it is checked together with isShowing() because an outside
	 * tap can dismiss the popup without clearing this flag.
	 */
	private boolean isShowPop = false;
	private final int TEXT_COLOR = 0xff2A74BE;// 人名颜色
	private int articleId;// 文章ID
	/**
	 * Null until the load succeeds; the praise and comment builders, the popup actions and
	 * submit() all dereference it, so they must only run after generateLayoutValues.
	 */
	private SeaCircleInfoImpl circleInfoImpl;
	/**
	 * Owner of the post, passed to the load task; distinct from iUserId, the viewer.
	 */
	private int userId;

	private CProgressDialog dialog;
	private SubmitCircleArticleTask submitCircleArticleTask;
	private SubmitCircleCommentTask submitCircleCommentTask;

	/**
	 * Copied into the post on deletion so the list that receives the broadcast knows which row to
	 * drop.
	 */
	private int itemPosition;// ListView所点击的条目位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textContentParser = new TextForTextToImage(context);
		iUserId = XmppManager.getInstance().getUserId();
		// getInt returns 0 for a missing key, so a missing argument silently becomes id 0.
		userId = getArguments().getInt("userId");
		articleId = getArguments().getInt("articleId");
		itemPosition = getArguments().getInt("itemPosition");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout params are not applied.
		View view = inflater.inflate(R.layout.fragment_sea_album_detail, null);
		user_photo_iv = (ImageView) view.findViewById(R.id.user_photo_iv);
		user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
		content_tv = (TextView) view.findViewById(R.id.content_tv);
		time_tv = (TextView) view.findViewById(R.id.time_tv);
		delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		// Delete label, action button and praise/comment box stay hidden until
		// generateLayoutValues has data to decide on.
		delete_tv.setVisibility(View.GONE);
		great_comment = (ImageView) view.findViewById(R.id.great_comment);
		great_comment.setVisibility(View.GONE);

		image_giv = (GroupImageView2) view.findViewById(R.id.image_giv);
		phraise_rl = (FlowLayout) view.findViewById(R.id.phraise_rl);
		phraise_line = view.findViewById(R.id.phraise_line);
		comment_ll = (LinearLayout) view.findViewById(R.id.comment_ll);
		phraise_comment_ll = (LinearLayout) view
				.findViewById(R.id.phraise_comment_ll);
		phraise_comment_ll.setVisibility(View.GONE);

		image_rl = (RelativeLayout) view.findViewById(R.id.image_rl);
		pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// The share preview is built over the root view and stays hidden unless the content is
		// recognized as a web share.
		webUrlShareView = new WebUrlShareView(getActivity(),
				(ViewGroup) view);
		webUrlShareView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delete_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteArticleDialog();
			}
		});

		great_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Short-circuit: the popup is only touched when the flag is set, and the flag is
				// only set after showPopupWindow has created it, so the first tap cannot hit a
				// null popup.
				if (isShowPop && great_comment_popup.isShowing()) {
					great_comment_popup.dismiss();
					isShowPop = false;
				} else {
					showPopupWindow(v);
					isShowPop = true;
				}
			}
		});

		// Loading starts each time the view is created.
		loadRemoteData(articleId);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * 加载远程数据
	 * 
	 * @param articleId
	 */
	private void loadRemoteData(int articleId) {
		// Only onSuccess is handled; a null result hides the spinner but leaves the content views
		// in their hidden state.
		loadFriendCircleTask = new LoadFriendAlbumDetailTask(context,
				new OnRequestEvent<SeaCircleInfoImpl>() {

					@Override
					public void onSuccess(SeaCircleInfoImpl result) {
						loading_progressbar.setVisibility(View.GONE);
						if (result != null) {
							generateLayoutValues(result);
						}
					}
				});

		loadFriendCircleTask.setFriendUserId(userId);
		loadFriendCircleTask.setArticleId(articleId);
		loadFriendCircleTask.request();

	}

	/**
	 * 生成Layout
	 * 
	 * @param info
	 */
	private void generateLayoutValues(final SeaCircleInfoImpl info) {
		// 显示赞和评论，回复Layout
		((SeaAlbumDetailActivity) context).showReplyBarView();

		// Stored before the praise and comment builders run, because they read and rewrite
		// circleInfoImpl's lists.
		circleInfoImpl = info;

		// The sex-based default head is set first, so it stays when the avatar is empty or until
		// the remote image arrives.
		user_photo_iv.setImageResource(getHeadResId(info.sex));
		if (!Util.isNullOrEmpty(info.avatar)) {
			loadUserImageHeader(info.avatar, user_photo_iv, info.sex);
		}
		user_name_tv.setText(info.friendrealname);
		{
			// 添加hyperLink,分享collectiontxt可能是网页分享的contentString
			//分享的文章
			if (webUrlShareView.isUrlShareContent(info.seacontent)) {
				webUrlShareView.setVisibility(View.VISIBLE);
				webUrlShareView.setContent2(info.seacontent);
				// Shows the text extracted by the share view instead of the raw encoded share
				// content.
				content_tv.setText(webUrlShareView.getTextContent());
			} else {
				content_tv.setVisibility(View.VISIBLE);
				webUrlShareView.setVisibility(View.GONE);
				content_tv.setText(info.seacontent);
			}
		}
		delete_tv.setText("删除");
		great_comment.setVisibility(View.VISIBLE);

		String updatetime = Util.showTime(info.createdate);
		time_tv.setText(updatetime);
		// Hidden here; the two builders below make it visible again only if praises or comments
		// exist.
		phraise_comment_ll.setVisibility(View.GONE);
		generatePhraiseLayout(circleInfoImpl.praises);
		generateCommentLayout(circleInfoImpl.comments);
		// Only the author of the post sees the delete label.
		if (info.userid == iUserId) {
			delete_tv.setVisibility(View.VISIBLE);
		}

		// True means the image grid may be shown; it is cleared only when the post is shown as a
		// single video.
		boolean f = true;
		// 图片或者视频，size大于一个时不显示视频
		image_rl.setVisibility(View.GONE);
		// The video branch needs exactly one attachment with extension ".mp4"; for example, two
		// attachments with one mp4 among them skip this branch and go to the grid.
		if (info.atts != null && info.atts.size() == 1) {
			final Attachment att = info.atts.get(0);
			String fileext = att.fileext;
			if (".mp4".equals(fileext)) {
				f = false;
				image_rl.setVisibility(View.VISIBLE);
				// Thumbnail is loaded from a relative download-pic path built from the file id.
				String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
				loadImage(imageUrl, pic_iv);

				pic_iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The playable URL is built at tap time from the configured HTTP base plus
						// the download-file path.
						String httpBase = ImageFetcherFectory
								.getHttpBase(context);
						String downloadUrl = httpBase
								+ "/Attachment/DownloadFile/" + att.fileid;
						Intent intent = new Intent();
						intent.setClass(context, PlayVideoActivity.class);
						intent.putExtra("VEDIO_PATH", downloadUrl);
						context.startActivity(intent);
					}
				});
			}

		}

		// 设置图片
		image_giv.setVisibility(View.GONE);
		// The grid gets all attachments, whatever their type, whenever the video branch did not
		// claim them.
		if (f && info.atts != null && info.atts.size() > 0) {
			image_giv.setVisibility(View.VISIBLE);
			image_giv.setChildViewRowColumn(999, 3);
			image_giv.setImageAtts(info.atts);
		}

	}

	/**
	 * 生成点赞Layout
	 * 
	 * @param praises 点赞数组
	 */
	public void generatePhraiseLayout(List<SeaCirclePraisenfoImpl> praises) {

		// The copy is taken before clearing because the caller may pass circleInfoImpl.praises
		// itself; generateLayoutValues does. Clearing first would empty the source. The ArrayList
		// copy constructor throws on null, so praises must not be null.
		List<SeaCirclePraisenfoImpl> temps = new ArrayList<SeaCirclePraisenfoImpl>(
				praises);
		circleInfoImpl.praises.clear();
		circleInfoImpl.praises.addAll(temps);

		// The separator line defaults to hidden and is shown again below only when both praises
		// and comments are present.
		phraise_line.setVisibility(View.GONE);
		phraise_rl.removeAllViews();
		// Relies on the shared parent's layout order, where index 0 holds the praise views and
		// index 2 the comment views; reordering the XML breaks this and the matching checks in
		// generateCommentLayout. With no praises and no comments, the whole box is hidden.
		if ((praises == null || praises.size() == 0)
				&& ((ViewGroup) ((ViewGroup) phraise_line.getParent())
						.getChildAt(2)).getChildCount() == 0)
			((View) comment_ll.getParent()).setVisibility(View.GONE);
		// On first load, comments are not built yet, so the line stays hidden here;
		// generateCommentLayout shows it afterwards if praises exist.
		if (circleInfoImpl.praises != null && circleInfoImpl.praises.size() > 0) {
			phraise_comment_ll.setVisibility(View.VISIBLE);
			// 当点赞评论都存在时，才显示line
			if (((ViewGroup) ((ViewGroup) phraise_line.getParent())
					.getChildAt(2)).getChildCount() == 0)
				phraise_line.setVisibility(View.GONE);
			else
				phraise_line.setVisibility(View.VISIBLE);
			// Leading like icon, 35 px wide, placed before the names.
			ImageView iv = new ImageView(context);
			LayoutParams lp = new LayoutParams(35, LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.album_like);
			phraise_rl.addView(iv);
			// Position counter: the first name is plain and later names carry a leading comma, so
			// praisers A, B, C render as "A", ",B", ",C" in the flow layout.
			int j = 0;
			for (final SeaCirclePraisenfoImpl i : circleInfoImpl.praises) {
				LayoutParams lp2 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// 垂直居中
				lp2.gravity = Gravity.CENTER_VERTICAL;
				TextView tv = new TextView(context);
				tv.setEllipsize(TruncateAt.END);
				tv.setSingleLine();
				tv.setTextSize(13);
				tv.setTextColor(0xff2A74BE);
				if (j == 0) {
					tv.setText(i.userName);
				} else if (j < circleInfoImpl.praises.size()) {
					tv.setText("," + i.userName);
				}
				tv.setLayoutParams(lp2);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				phraise_rl.addView(tv);
				j++;
			}
		}
	}

	/**
	 * 生成评论Layout
	 * 
	 * @param comments 评论数组
	 */
	public void generateCommentLayout(List<SeaCircleCommentInfoImpl> comments) {
		// Same copy-before-clear as the praise list; deleteReplyComment passes a freshly loaded
		// list, while first load passes the post's own list.
		List<SeaCircleCommentInfoImpl> temps = new ArrayList<SeaCircleCommentInfoImpl>(
				comments);
		circleInfoImpl.comments.clear();
		circleInfoImpl.comments.addAll(temps);
		comment_ll.removeAllViews();

		// With no comments, the whole box hides if the praise container is empty; otherwise only
		// the separator hides.
		if (comments == null || comments.size() == 0) {
			if (((ViewGroup) ((ViewGroup) comment_ll.getParent())
					.getChildAt(0)).getChildCount() == 0)
				((View) comment_ll.getParent()).setVisibility(View.GONE);
			else
				phraise_line.setVisibility(View.GONE);
		}
		if (circleInfoImpl.comments != null
				&& circleInfoImpl.comments.size() > 0) {
			phraise_comment_ll.setVisibility(View.VISIBLE);
			// 当点赞评论都存在时，才显示line
			if (((ViewGroup) ((ViewGroup) comment_ll.getParent())
					.getChildAt(0)).getChildCount() > 0)
				phraise_line.setVisibility(View.VISIBLE);
			else
				phraise_line.setVisibility(View.GONE);

			// Each top-level comment gets its own inflated item; replies to it go into that item's
			// llCommentMore.
			for (final SeaCircleCommentInfoImpl i : circleInfoImpl.comments) {
				// 使用自定义的TextView进行处理跳转
				View commentView = View.inflate(getActivity(),
						R.layout.sea_circle_comment_item, null);
				PreventSpanClickTextView tvCommentName = (PreventSpanClickTextView) commentView
						.findViewById(R.id.tvCommentName);
				LinearLayout llCommentMore = (LinearLayout) commentView
						.findViewById(R.id.llCommentMore);

				tvCommentName.setText("");

				// 第一个回复的评论
				{
					// The author's own name is only colored; anyone else's name becomes a
					// clickable link to that user's album.
					SpannableStringBuilder style = new SpannableStringBuilder(
							i.userName);
					if (iUserId == i.userid) {
						// 自己的名字,让setSpan起作用
						style.setSpan(
								new ForegroundColorSpan(TEXT_COLOR), 0,
								i.userName.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						style.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View view) {
								// A long press tags the view, and the span's click still fires on
								// the following ACTION_UP; this branch swallows that one click and
								// clears the tag.
								if (view.getTag(R.id.tvCommentName) != null) {
									// 长按setTag后，View移出范围在ACTION_UP中，setTag为null,此时不处理
									view.setTag(R.id.tvCommentName, null);
								} else {
									if (((PreventSpanClickTextView) view)
											.ignoreSpannableClick())
										return;// 短时间快速连续点击，不处理
									Intent intent = new Intent(context,
											SeaAlbumActivity.class);
									intent.putExtra("userId", i.userid);
									intent.putExtra("isCanFinishAlbumActivity",
											true);
									context.startActivity(intent);
									((PreventSpanClickTextView) view)
											.preventNextClick();// 标记之后不会马上点击
								}
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(TEXT_COLOR);
								ds.setUnderlineText(false);
							}

						}, 0, i.userName.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The link movement method is set only when a clickable span was added, so
						// own comments keep ordinary click handling.
						tvCommentName
								.setMovementMethod(LocalLinkMovementMethod
										.getInstance());
					}
					// Text is built as name, a space, then the parsed comment body.
					tvCommentName.append(style);
					// 特性:append内容，将重置一遍Spannable
					tvCommentName.append(" ");
					// 自定义输出到某个TextView的超链接内容
					CharSequence tcontent = textContentParser
							.replace(i.commentcontent);
					tvCommentName.append(tcontent);
				}

				comment_ll.addView(commentView);

				// Tapping the comment outside the name link opens the reply bar aimed at this
				// comment.
				tvCommentName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((SeaAlbumDetailActivity) context)
								.showReplyCommentBar(i);
					}
				});
				// The plain tag carries the comment for the long-click handler; the id-keyed tag
				// under R.id.tvCommentName is a separate slot used as the long-press marker.
				tvCommentName.setTag(i);
				tvCommentName
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Sets the marker that the span's onClick checks and clears.
								v.setTag(R.id.tvCommentName, "onLongClick");
								SeaCircleCommentInfoImpl i = (SeaCircleCommentInfoImpl) v
										.getTag();
								showDeleteCommentDialog(i);
								return true;
							}
						});

				// 之后的所有回复
				loopAddCommentToMe(circleInfoImpl, i, llCommentMore);
			}
		}
	}

	/**
	 * 递归获取评论回复
	 * 
	 * @param info
	 * @param commentInfo
	 * @param commentMore
	 */
	private void loopAddCommentToMe(final SeaCircleInfoImpl info,
			final SeaCircleCommentInfoImpl commentInfo,
			LinearLayout commentMore) {
		// Depth-first walk of replies; every level is appended flat into the same container. For
		// example, comment C with replies R1 (which has R1a) and R2 renders R1, R1a, R2. The walk
		// stops where commentToMe is null.
		ArrayList<SeaCircleCommentInfoImpl> temp = commentInfo.commentToMe;
		if (temp != null) {
			// 显示评论回复
			commentMore.setVisibility(View.VISIBLE);
			for (final SeaCircleCommentInfoImpl comment : temp) {

				String name = comment.userName;
				String name2 = comment.touserName;
				String content = comment.commentcontent;

				// Added to the container before its text is built; the order of addView calls sets
				// the display order.
				PreventSpanClickTextView child = (PreventSpanClickTextView) View
						.inflate(context, R.layout.sea_listview_comment_item,
								null);
				commentMore.addView(child);

				child.setText("");
				// 评论回复名字
				{
					SpannableStringBuilder style1 = new SpannableStringBuilder(
							name);
					// 创建一个SpannableString对象
					if (iUserId == comment.userid) {
						// 自己的名字,让setSpan起作用
						style1.setSpan(
								new ForegroundColorSpan(TEXT_COLOR), 0,
								name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						// 可单独设置每一个字的点击事件或颜色变化
						style1.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View view) {
								if (((PreventSpanClickTextView) view)
										.ignoreSpannableClick())
									return;// 短时间快速连续点击，不处理
								Intent intent = new Intent(context,
										SeaAlbumActivity.class);
								intent.putExtra("userId", comment.userid);
								intent.putExtra("isCanFinishAlbumActivity",
										true);
								context.startActivity(intent);
								((PreventSpanClickTextView) view)
										.preventNextClick();// 标记之后不会马上点击
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(TEXT_COLOR);
								ds.setUnderlineText(false);
							}

						}, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					child.append(style1);
					// 原本TextView追加字符串名字
				}
				// 被回复人名字
				{
					// Builds "replier 回复 repliedTo:" followed by the body; each name is plain when
					// it is the viewer and a link otherwise.
					child.append(" 回复 ");
					SpannableStringBuilder style2 = new SpannableStringBuilder(
							name2);
					// 创建一个SpannableString对象
					if (iUserId == comment.touserid) {
						// 自己的名字,让setSpan起作用
						style2.setSpan(
								new ForegroundColorSpan(TEXT_COLOR), 0,
								name2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						// 可单独设置每一个字的点击事件或颜色变化
						style2.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View view) {
								if (((PreventSpanClickTextView) view)
										.ignoreSpannableClick())
									return;
								Intent intent = new Intent(context,
										SeaAlbumActivity.class);
								intent.putExtra("userId", comment.touserid);
								intent.putExtra("isCanFinishAlbumActivity",
										true);
								context.startActivity(intent);
								((PreventSpanClickTextView) view)
										.preventNextClick();
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(TEXT_COLOR);
								ds.setUnderlineText(false);
							}

						}, 0, name2.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					child.append(style2);
					child.append(":");
				}
				// A reply with null content shows only the names.
				if (content != null) {
					CharSequence tcontent = textContentParser
							.replace(content);
					child.append(tcontent);
				}
				child.setTag(comment);
				// Tapping a reply opens the reply bar aimed at that reply.
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((SeaAlbumDetailActivity) context)
								.showReplyCommentBar(comment);
					}
				});
				// 向下访问，查看下层回复
				loopAddCommentToMe(info, comment, commentMore);
			}
		}
	}

	/**
	 * 删除动态
	 */
	public void showDeleteArticleDialog() {
		// Deletion runs only from the dialog's confirm button.
		DialogTitleWithContent.getInstance("提示", "确认要删除吗？",
				new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						submit();
					}
				}).show(((BaseFragmentActivity) context)
				.getSupportFragmentManager(), "DialogFragmentChat");

	}

	private void submit() {
		// The progress dialog is stored in the shared field; both delete paths overwrite it and
		// dismiss it when they finish.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在提交申请...");
		dialog.show();

		submitCircleArticleTask = new SubmitCircleArticleTask(context,
				new OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null)
							dialog.dismiss();
						if (result) {
							// Marks the post as deleted and records its list row, so the broadcast
							// receiver can remove that item.
							circleInfoImpl.isEditDelItem = 1;
							circleInfoImpl.itemPosition = itemPosition;
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();

							// 通知改变列表数据
							MsgSender<SeaCircleInfoImpl> sender = new MsgSender<SeaCircleInfoImpl>(
									getActivity(), circleInfoImpl);
							// The post is broadcast under the refresh action; the detail activity
							// is finished only in the send callback, so the activity is still
							// available while sending.
							sender.postDelaySend(new OnSendListener() {
								@Override
								public void onSend() {
									// 删除后关闭详情页
									getActivity().finish();
								}
							}, "com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST");

						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		submitCircleArticleTask.setArticleid(articleId);
		// Unlike the other tasks here, which call request(), this one runs on the two-thread
		// executor with no parameters.
		submitCircleArticleTask.executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);

	}
	
	/**
	 * 删除评论
	 */
	public void showDeleteCommentDialog(final SeaCircleCommentInfoImpl i) {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// The only menu entry has id 1, the one case the switch below handles.
		menus.add(new DialogUtils.Menu(1, "删除"));
		DialogSingleChoice.getInstance("", menus,
				0,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						switch (obj.id) {
						case 1:
							deleteReplyComment(i);
							break;
						}
					}
				}).show(((BaseFragmentActivity) context)
				.getSupportFragmentManager(), "DialogSingleChoice");
	}

	public void deleteReplyComment(final SeaCircleCommentInfoImpl comment) {
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在提交...");
		dialog.show();

		submitCircleCommentTask = new SubmitCircleCommentTask(context,
				new OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (result) {
							// On success the comment view is rebuilt from the comments read
							// locally for this article, not by removing the one view.
							CircleGenerateComment circleGenerateComment = new CircleGenerateComment();
							ArrayList<SeaCircleCommentInfoImpl> cms = circleGenerateComment
									.loadLocalArticlComment(articleId);

							generateCommentLayout(cms);
						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					// Dismisses the progress dialog on success and failure alike.
					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}

				});
		submitCircleCommentTask.setCommentid(comment.commentid);
		submitCircleCommentTask.request();
	}

	/**
	 * 点赞、评论、收藏Popupwindow
	 * 
	 * @param v
	 */
	private void showPopupWindow(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// 初始化popupwindow
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.great_comment_popup, null);
		// A new popup and content view are created on every open; the field keeps the latest one
		// for the toggle and the handlers.
		great_comment_popup = new PopupWindow(contentView);
		great_comment_popup.setWidth(LayoutParams.WRAP_CONTENT);
		great_comment_popup.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a non-null background together let a tap outside close
		// the popup.
		great_comment_popup.setFocusable(true);
		great_comment_popup.setOutsideTouchable(true);
		great_comment_popup.setBackgroundDrawable(new ColorDrawable());

		phraise_btn = (ImageView) contentView.findViewById(R.id.phraise_btn);
		comment_btn = (ImageView) contentView.findViewById(R.id.comment_btn);
		LinearLayout collection_rl = (LinearLayout) contentView
				.findViewById(R.id.collection_rl);
		LinearLayout phraise_rl = (LinearLayout) contentView
				.findViewById(R.id.phraise_rl);
		LinearLayout comment_rl = (LinearLayout) contentView
				.findViewById(R.id.comment_rl);

		phraise_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the activity handles the praise for the current
				// post.
				great_comment_popup.dismiss();
				((SeaAlbumDetailActivity) context)
						.praiseItem(circleInfoImpl);
			}
		});

		comment_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				great_comment_popup.dismiss();
				// The reply bar opens 300 ms after dismissal, so the popup is gone before a null
				// target (a new comment on the post) is shown.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						((SeaAlbumDetailActivity) context)
								.showReplyCommentBar(null);
					}
				}, 300);
			}
		});

		collection_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the post: its text, author, circle id and attachment ids are sent with
				// module and type set to 3.
				DoCollection doCollection = new DoCollection(getActivity());
				doCollection.isaddcollection = 1;
				SeaCollectionInfo cinfo = new SeaCollectionInfo();
				cinfo.collectiontxt = circleInfoImpl.seacontent;
				cinfo.module = 3;
				cinfo.type = 3;
				cinfo.frienduserid = circleInfoImpl.userid;
				cinfo.serianuml = circleInfoImpl.circleId;
				String ret = null;
				if (circleInfoImpl.atts != null
						&& circleInfoImpl.atts.size() > 0) {
					// Attachment ids are comma-joined with the trailing comma cut off, for example
					// ids 5 and 8 give "5,8"; a post without attachments sends null.
					StringBuffer sb = new StringBuffer();
					for (Attachment att : circleInfoImpl.atts) {
						sb.append(att.id).append(",");
					}
					if (sb.length() > 0) {
						ret = sb.substring(0, sb.length() - 1);
					}
				}
				cinfo.attachids = ret;

				doCollection.seaCollectionInfo = cinfo;
				doCollection.execute();

				great_comment_popup.dismiss();
				// Resets the flag here because this path dismisses the popup itself; the praise
				// and comment paths leave it set, which the isShowing check covers.
				isShowPop = false;
			}
		});

		// The negated dimension values shift the popup left and up from its default drop-down spot
		// below the action button.
		great_comment_popup.showAsDropDown(v, -(int) context.getResources()
				.getDimension(R.dimen.pop_location_x), -(int) context
				.getResources().getDimension(R.dimen.pop_location_y));
	}
}

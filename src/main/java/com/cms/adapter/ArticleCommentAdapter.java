/*
 * Binds article comments to list rows. Each row shows an avatar, a coloured name, a timestamp and
 * content with its text replaced by textContentParser. Nested replies are added under the row as a
 * flat list of lines. The hosting activity must implement CommentOnClickListener, and each comment
 * or reply view carries its data object as a tag that the listener can read. A tapped user name
 * opens PersonalDetailActivity for that user unless the id is 0. The base class creates rows with
 * getView(int) and binds them with fillView.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ArticleCommentInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArticleCommentAdapter  extends BaseAdapter<ArticleCommentInfoImpl, ArticleCommentAdapter.CommentHolder> {
	private final ImageFetcher imageFetcher;
	private final Activity mContext;
	private Drawable defaultHeadDrawable;
	/**
	 * Input format of createdate strings, with milliseconds; PARSE_DATE is the shorter display
	 * format they are rewritten into.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private ImageFetcher.ImageFetcherParam data;
	/**
	 * Is the context passed to the constructor, cast, so every comment and reply click reaches the
	 * host activity.
	 */
	private final CommentOnClickListener onCommentListener; //评论点击事件

	/**
	 * Requested avatar size passed to ImageFetcherParam for both width and height.
	 */
	private final int PICWIDTH = 40;
	private final int TEXT_COLOR = 0xff2a74be;
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private TextForTextToImage textContentParser;
	
	public interface CommentOnClickListener{
        void onCommentClickListener(View view);
    }

	public ArticleCommentAdapter(FragmentActivity context) {
		super(context);
		// The cast throws ClassCastException if the activity does not implement
		// CommentOnClickListener.
		this.onCommentListener = (CommentOnClickListener) context;
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.mContext = context;
		textContentParser = new TextForTextToImage(context);
	}

	@Override
	protected View getView(int position) {
		// Builds a new row and caches its child views in a CommentHolder tag, so fillView never
		// needs findViewById.
		View view = View.inflate(mContext, R.layout.listview_articlecomment_item, null);
		CommentHolder commmentHolder = new CommentHolder();
		commmentHolder.ivCommentUserHead = (JumpImageView) view.findViewById(R.id.ivCommentUserHead);
		commmentHolder.tvComment = (TextView)view.findViewById(R.id.tvComment);
		commmentHolder.llCommentMore = (LinearLayout)view.findViewById(R.id.llCommentMore);
		commmentHolder.tvCommentName = (TextView)view.findViewById(R.id.tvCommentName);
		commmentHolder.llComment = (LinearLayout)view.findViewById(R.id.llComment);
		commmentHolder.tvCommentTime = (TextView)view.findViewById(R.id.tvCommentTime);
		view.setTag(commmentHolder);
		return view;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void fillView(CommentHolder holder, final ArticleCommentInfoImpl comment, int position) {

		
		// The avatar field is a base path; the ".60.png" suffix is appended before loading.
		data = new ImageFetcher.ImageFetcherParam(PICWIDTH, PICWIDTH, comment.getAvator() + ".60.png", ImageFetcherFectory.HTTP_BASE, false);
		// Sex 2 picks the female placeholder, 1 the male one, and any other value the neutral one;
		// it is shown until or unless the avatar loads.
		if (comment.getSex() == 2) {
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (comment.getSex() == 1) {
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
		}
		imageFetcher.loadImage(data, holder.ivCommentUserHead, defaultHeadDrawable);
		holder.ivCommentUserHead.setUserId(comment.getUserid());
		String name = comment.getUserName();
		String content = comment.getContents();
		holder.tvCommentName.setCompoundDrawables(Util.getClientIcon(mContext,comment.getClient()), null, null, null);
		String createTime = comment.getCreatedate();

		// Reformatting drops the milliseconds. If parsing fails, the raw createdate string is
		// shown unchanged.
		try {
			Date d = SDF.parse(createTime);
			createTime = PARSE_DATE.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tvCommentTime.setText(createTime);
		
		SpannableStringBuilder style = new SpannableStringBuilder(name);  
		style.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		// Clearing first matters because the row may be reused; append then adds the coloured span
		// to empty text.
		holder.tvCommentName.setText("");
		holder.tvCommentName.append(style);
		
		holder.tvCommentName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int userId = comment.getUserid();
				if (userId != 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, PersonalDetailActivity.class);
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		// A null content leaves the previous text in place.
		if(content != null){
			CharSequence tcontent = textContentParser.replace(content);
			holder.tvComment.setText("");
			holder.tvComment.append(tcontent);
		}
		
		// The tag lets the host listener identify which comment was tapped from the view alone.
		holder.llComment.setTag(comment);
		holder.llComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCommentListener.onCommentClickListener(v);
			}
		});
		// Reused rows already hold reply lines from an earlier comment; removing them prevents
		// duplicates before the new replies are added.
		holder.llCommentMore.removeAllViews();
		loopAddCommentToMe(holder.llCommentMore,comment);
	}
	
	/**
	 * Walks the reply tree depth first: each reply adds a line "name 回复 name2:content", then its
	 * own replies follow directly below it. All levels land in the same LinearLayout, so nesting
	 * shows only as order.
	 */
	private void loopAddCommentToMe(LinearLayout commentMore,ArticleCommentInfoImpl comment) {
		ArrayList<ArticleCommentInfoImpl> temp = comment.getCommentToMe();
		if (temp != null) {
			commentMore.setVisibility(View.VISIBLE);
			for (final ArticleCommentInfoImpl articleCommentInfoImpl : temp) {
				String name = articleCommentInfoImpl.getUserName();
				String name2 = articleCommentInfoImpl.getUserName2();
				String content = articleCommentInfoImpl.getContents();

				TextView child = (TextView) View.inflate(mContext, R.layout.listview_myspace_article_comment_item, null);
				commentMore.addView(child);

				child.setText("");
				// Without LinkMovementMethod, the ClickableSpan names inside the text would not
				// receive taps.
				child.setMovementMethod(LinkMovementMethod.getInstance());

				SpannableStringBuilder style = new SpannableStringBuilder(name);
				// The replier's name links to getUserid and the replied-to name links to
				// getToUserid.
				style.setSpan(new MyClickText(articleCommentInfoImpl.getUserid()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableStringBuilder style2 = new SpannableStringBuilder(name2);
				style2.setSpan(new MyClickText(articleCommentInfoImpl.getToUserid()), 0, name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				child.append(style);
				child.append(" 回复 ");
				child.append(style2);
				child.append(":");
				if(content != null){
					CharSequence tcontent = textContentParser.replace(content);
					child.append(tcontent);
				}
				child.setTag(articleCommentInfoImpl);
				child.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onCommentListener.onCommentClickListener(v);
					}
				});
				// The recursion ends when a reply's getCommentToMe returns null.
				loopAddCommentToMe(commentMore,articleCommentInfoImpl);
			}
		}
	}

	public class CommentHolder {
		public JumpImageView ivCommentUserHead;
		public TextView tvComment;
		public LinearLayout llCommentMore;
		public TextView tvCommentName;
		public LinearLayout llComment;
		public TextView tvCommentTime;
	}
	
	/**
	 * 点击用户名跳转到个人详情的可点击文本
	 */
	class MyClickText extends ClickableSpan {
		int userId;
		public MyClickText(int userId) {
			this.userId = userId;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(TEXT_COLOR);
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			// A user id of 0 is treated as having no profile, so the tap does nothing.
			if (userId != 0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalDetailActivity.class);
				intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		}
	}
}

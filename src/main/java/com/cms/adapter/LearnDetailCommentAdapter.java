/*
 * Shows a list of comments, each with an avatar, a user name, text with emoticons replaced, and a
 * nested block of reply rows. getView inflates one comment row and keeps its widgets in an
 * ItemHolder. fillView binds a LearnCommentInfoImpl to them and rebuilds the reply block through
 * addMoreComments. The top part of each row and every reply row carry their comment as a tag. They
 * share one click listener that passes that comment to the OnCommentItemClickListener, if one is
 * set. toDBC converts full-width characters to half-width ones.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.LearnCommentInfoImpl;

import java.util.List;

public class LearnDetailCommentAdapter extends BaseAdapter<LearnCommentInfoImpl,LearnDetailCommentAdapter.ItemHolder>
{
	/**
	 * Passed as both width and height of the avatar requested from the image fetcher.
	 */
	private static final int iAvatorSize =35;// 头像的大小
	private final Context context;
	private final ImageFetcher mImageFetcher;
	private OnCommentItemClickListener onCommentItemClickListener;
	/**
	 * One listener instance is attached to every clickable row. The row itself is identified by
	 * the tag it carries.
	 */
	private View.OnClickListener onClickListener;
	private final int TEXT_COLOR = 0xFF2A74BE;
	private final TextForTextToImage textContentParser;
	
	public OnCommentItemClickListener getOnCommentItemClickListener()
	{
		return onCommentItemClickListener;
	}
	public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener)
	{
		this.onCommentItemClickListener = onCommentItemClickListener;
	}
	
	public LearnDetailCommentAdapter(FragmentActivity context)
	{
		super(context);
		this.context = context;
		context.getResources();
		
		initHead();

		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

		textContentParser = new TextForTextToImage(context);
		// Runs last, but its listener reads onCommentItemClickListener only at click time, so a
		// listener set after construction is still used.
		initEvent();
	}
	
	private void initEvent() {

		onClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				// Both top_rl and each reply row get a LearnCommentInfoImpl tag before this
				// listener is attached.
				LearnCommentInfoImpl info =(LearnCommentInfoImpl)v.getTag();
				// With no listener set, clicks are ignored.
				if (onCommentItemClickListener!=null) {
					onCommentItemClickListener.onCommentItemClick(info);
				}
			}
		};
	
	}

	@Override
	protected View getView(int position)
	{
		ItemHolder holder = new ItemHolder();
		
		View convertView = mInflater.inflate(R.layout.fragment_learn_comment_item,null);
		holder.imageview_avator = (JumpImageView)convertView.findViewById(R.id.imageview_avator);
		holder.username_tv = (TextView)convertView.findViewById(R.id.username_tv);
		holder.comment_tv = (TextView)convertView.findViewById(R.id.comment_tv);
		holder.comment_more_ll = (LinearLayout)convertView.findViewById(R.id.comment_more_ll);
		holder.top_rl = (RelativeLayout)convertView.findViewById(R.id.top_rl);
		
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void fillView(ItemHolder holder,LearnCommentInfoImpl info, int position)
	{
		holder.username_tv.setText(info.getUserName());
		
		// 解析TextView中的表情　
		holder.comment_tv.setText(textContentParser.replace(info.getContents()));
		
		holder.top_rl.setTag(info);
		holder.top_rl.setOnClickListener(onClickListener);
		
		// The sex-dependent fallback drawable is used as-is when there is no avatar URL and is
		// also handed to loadImage.
		Drawable head = getHead(info.getSex());
		

		holder.imageview_avator.setUserId(info.getUserid());
		// A null, empty or whitespace-only avatar URL skips the fetch and shows the fallback
		// directly.
		if (info.getAvator()!=null && !info.getAvator().trim().equals("")){
			ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(iAvatorSize, iAvatorSize,info.getAvator(), ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(param, holder.imageview_avator, head);
		}else{
			holder.imageview_avator.setImageDrawable(head);
		}
		
		addMoreComments(holder.comment_more_ll,info);
	}


	/**
	 * 添加更多的评论
	 * @param comment_more_ll
	 * @param info
	 */
	private void addMoreComments(LinearLayout comment_more_ll,LearnCommentInfoImpl info) {
	
		// getRelationComments must not return null here. An empty list hides the block.
		if(info.getRelationComments().size()>0){
			comment_more_ll.setVisibility(View.VISIBLE);
			// Removing old rows first keeps a refilled row from stacking duplicate replies.
			comment_more_ll.removeAllViews();
			
			List<LearnCommentInfoImpl> relationComms=info.getRelationComments();
			for (LearnCommentInfoImpl c : relationComms){
				ViewGroup view = (ViewGroup) View.inflate(mContext, R.layout.fragment_learn_comment_more_item, null);
				TextView usernames_tv = (TextView) view.findViewById(R.id.usernames_tv);
				TextView comment_tv = (TextView) view.findViewById(R.id.comment_tv);
				
				SpannableStringBuilder fromU = null;
				
				String fromUserName = c.getUserName();
				if(!Util.isNullOrEmpty(fromUserName)){
					fromU =new SpannableStringBuilder(fromUserName);  
					fromU.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0,fromUserName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				SpannableStringBuilder toU = null;
				
				String toUserName = c.getToUserName();
				if(!Util.isNullOrEmpty(toUserName)){
					toU =new SpannableStringBuilder(toUserName);  
					toU.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0,toUserName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				
				// For example, from "A", to "B" and contents "hi" give "A回复Bhi", with A and B in
				// TEXT_COLOR. A missing name is simply left out.
				if(fromU != null){
					comment_tv.append(fromU);
				}
				
				// Appended even when either name is missing.
				comment_tv.append("回复");
				
				if(toU != null){
					comment_tv.append(toU);
				}
				
				
				comment_tv.append(textContentParser.replace(c.getContents()));
				
				comment_more_ll.addView(view);
				view.setTag(c);
				view.setOnClickListener(onClickListener);
			}
		}else{
			// Hidden so that a row without replies shows no empty block.
			comment_more_ll.setVisibility(View.GONE);
		}
	}
	
	//==========================全角 <==> 半角转换=================================
	// 全角半角转换
	// 全角与半角的.unicode编码偏移量是：65248（十进制）
	public String toDBC(String input) {
		// Null input gives an empty string rather than null.
		if (input == null)
			return "";

		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space and becomes the ordinary space 32.
			if (c[i] == 12288) // 全角空格
			{
				c[i] = (char) 32;

				continue;
			}

			// Characters 65281 to 65374 move down by 65248. For example, full-width 'Ａ' (65313)
			// becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375) // 其他全角字符
				c[i] = (char) (c[i] - 65248);
		}

		return new String(c);
	}
	
	class ItemHolder{
		JumpImageView imageview_avator;
		TextView username_tv;
		TextView comment_tv;
		LinearLayout comment_more_ll;
		RelativeLayout top_rl;
	}
	
	 /**
	  * Receives the comment whose row was clicked, either a top-level comment or one of its
	  * replies.
	  */
	 public interface OnCommentItemClickListener {
		 void onCommentItemClick(LearnCommentInfoImpl info);
	}
}

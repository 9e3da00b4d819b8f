/*
 * Backs a list of detail rows in which each DetailItem picks one of four row layouts through its
 * LayoutType field. A type's position in mViewTypeList is used as the view type id. getView
 * inflates the layout for that type and keeps the widgets it needs in a DetailHolder stored as the
 * view's tag. fillView then writes the item's title, text, attachments, image or comments into
 * those widgets. Comment rows hand their comment list and the click listener set here to one
 * LearnDetailCommentAdapter that all such rows share.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.Attachment;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.db.model.LearnCommentInfoImpl;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LearnDetailAdapter extends BaseAdapter<LearnDetailAdapter.DetailItem,LearnDetailAdapter.DetailHolder>
{
	public enum LayoutType
	{
		TITLE_LEFT_CONTENT_RIGHT,TITLE_TOP_CONTENT_BOTTOM,IMAGE_LEFT_CONTENT_RIGHT,IMAGE_LEFT_COMMENT_RIGHT
	}
	
	private final Context context;
	private final List<LayoutType> mViewTypeList = new ArrayList<LayoutType>();
	private final LearnDetailCommentAdapter commentAdapter;
	private LearnDetailCommentAdapter.OnCommentItemClickListener onCommentItemClickListener;
	/**
	 * Opaque ARGB colour given to the text before the "@!@" marker in IMAGE_LEFT_CONTENT_RIGHT
	 * rows.
	 */
	private final int TEXT_COLOR = 0xFF2A74BE;
	private TextForTextToImage textContentParser ;
	
	public LearnDetailCommentAdapter.OnCommentItemClickListener getOnCommentItemClickListener()
	{
		return onCommentItemClickListener;
	}

	public void setOnCommentItemClickListener(
			LearnDetailCommentAdapter.OnCommentItemClickListener onCommentItemClickListener)
	{
		this.onCommentItemClickListener = onCommentItemClickListener;
	}

	public LearnDetailAdapter(FragmentActivity context)
	{
		super(context);
		this.context=context;
		
		// The order of these additions fixes the type ids 0 to 3 that getItemViewType returns, and
		// getViewTypeCount reports 4 from the same list.
		mViewTypeList.add(LayoutType.TITLE_LEFT_CONTENT_RIGHT);
		mViewTypeList.add(LayoutType.TITLE_TOP_CONTENT_BOTTOM);
		mViewTypeList.add(LayoutType.IMAGE_LEFT_CONTENT_RIGHT);
		mViewTypeList.add(LayoutType.IMAGE_LEFT_COMMENT_RIGHT);
		
		// A single instance serves every IMAGE_LEFT_COMMENT_RIGHT row.
		commentAdapter=new LearnDetailCommentAdapter(context);
		textContentParser = new TextForTextToImage(context);
	}
	@Override
	public int getViewTypeCount()
	{
		return mViewTypeList.size();
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// For example, IMAGE_LEFT_CONTENT_RIGHT was added third, so this returns 2. A null
		// LayoutType is not in the list and yields -1.
		int type = mViewTypeList.indexOf(getItem(position).LayoutType);
		return type;
	}
	
	@Override
	protected View getView(int position)
	{
		View convertView = null;
		LayoutType layoutType=getItem(position).LayoutType;
		// Each call inflates a fresh layout and fills a new holder. Only the widgets that the
		// matching fillView branch uses are looked up, and the rest stay null.
		DetailHolder holder = new DetailHolder();
        switch (layoutType) {
		case TITLE_LEFT_CONTENT_RIGHT:
			convertView=mInflater.inflate(R.layout.fragment_learn_detail_item_1, null);
			holder.textview_title=(TextView)convertView.findViewById(R.id.textview_title);
			holder.textview_content=(TextView)convertView.findViewById(R.id.textview_content);
			break;
		case TITLE_TOP_CONTENT_BOTTOM:
			convertView=mInflater.inflate(R.layout.fragment_learn_detail_item_2, null);
			holder.textview_title=(TextView)convertView.findViewById(R.id.textview_title);
			holder.textview_content=(TextView)convertView.findViewById(R.id.textview_content);
			holder.attListView=(UIAttDisplayView)convertView.findViewById(R.id.attListView);
			break;
		case IMAGE_LEFT_CONTENT_RIGHT:
			convertView=mInflater.inflate(R.layout.fragment_learn_detail_item_3, null);
			holder.left_iv=(ImageView)convertView.findViewById(R.id.left_iv);
			holder.textview_content=(TextView)convertView.findViewById(R.id.textview_content);
			break;
		case IMAGE_LEFT_COMMENT_RIGHT:
			convertView=mInflater.inflate(R.layout.fragment_learn_detail_item_4, null);
			holder.commmentListView=(NoScrollListView)convertView.findViewById(R.id.commentListView);
			break;
		default:
			break;
		}
        
		convertView.setTag(holder);
		return convertView;
	}

	
	
	@Override
	protected void fillView(DetailHolder holder, DetailItem info, int position)
	{
		LayoutType layoutType=getItem(position).LayoutType;
		
		// Each branch reads only the holder fields that getView set for the same layout type.
		if(layoutType == LayoutType.TITLE_LEFT_CONTENT_RIGHT) {
			holder.textview_title.setText(info.titleRes);
			holder.textview_content.setText(info.content);
			// setPadding takes pixels, so leftPadding must already be in pixels.
			holder.textview_title.setPadding(info.leftPadding, 0, 0, 0);
		} else if(layoutType == LayoutType.TITLE_TOP_CONTENT_BOTTOM) {
			holder.textview_title.setText(info.titleRes);
			
			// 解析TextView中的表情　
			holder.textview_content.setText(textContentParser.replace(info.content));
			
			holder.attListView.setAtts(info.atts);
			holder.textview_title.setPadding(info.leftPadding, 0, 0, 0);
			
			// These take View visibility constants such as View.GONE, so either part of the row
			// can be hidden.
			holder.textview_content.setVisibility(info.contentViewVisiable);
			holder.attListView.setVisibility(info.attViewVisiable);
		} else if(layoutType == LayoutType.IMAGE_LEFT_CONTENT_RIGHT) {
			holder.left_iv.setImageResource(info.leftImgResId);
			
			// Cleared first so that null content, or content without the marker, shows an empty
			// text.
			holder.textview_content.setText(null);
			if (info.content!=null) {
				// For example, "Note@!@read on" gives n = 4. "Note" is coloured, the marker is
				// deleted, and the result is "Noteread on" with the span still covering 0 to 4.
				int n=info.content.indexOf("@!@");
				if (n!=-1) {
					SpannableStringBuilder style=new SpannableStringBuilder(info.content);  
					style.setSpan(new ForegroundColorSpan(TEXT_COLOR),0,n,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					style.replace(n, n+"@!@".length(), ""); // 替换掉@!@符号
					holder.textview_content.setText(style);
				}
			}
		} else if(layoutType == LayoutType.IMAGE_LEFT_COMMENT_RIGHT) {
			// With null comments, the list view keeps whatever adapter it already had.
			if(info.comments!=null){
				// setList replaces the shared adapter's list, so the comments of the row filled
				// last are the ones every attached list shows.
				commentAdapter.setOnCommentItemClickListener(onCommentItemClickListener);
				commentAdapter.setList(info.comments);
				holder.commmentListView.setAdapter(commentAdapter);
			}
		}
	}
	
	/**
	 * Fields stay null unless the row's layout type looked them up in getView.
	 */
	class DetailHolder{
		TextView deng_tv;
		ImageView left_iv;
		TextView textview_title;
		TextView textview_content;
		UIAttDisplayView attListView;
		NoScrollListView commmentListView;
	}
	
	public static class DetailItem
	{
		public int id;
		public LayoutType LayoutType;
		public int leftPadding;
		public String titleRes;
		public String content;
		public List<Attachment> atts;
		public int leftImgResId;
		public List<LearnCommentInfoImpl> comments;
		/**
		 * Default to visible and are read only by TITLE_TOP_CONTENT_BOTTOM rows.
		 */
		public int contentViewVisiable = View.VISIBLE;
		public int attViewVisiable = View.VISIBLE;
		
		
		/**
		 * Only the id and layout are set here. The caller fills the fields that the chosen layout
		 * reads.
		 */
		public DetailItem(int id, LayoutType layoutType )
		{
			super();
			this.id = id;
			this.LayoutType = layoutType;
			
		}
	}

}

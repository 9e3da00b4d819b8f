/*
 * Fills a detail list for another user's daily in which only COMMENT items are drawn, with avatar,
 * name, time and comment text. getView inflates the row and tags it with a holder, and fillView
 * switches on item_type; a DAILY item leaves the row as inflated. Avatars come from an HTTP
 * ImageFetcher built in the constructor. A placeholder chosen by sex is passed to the fetcher as
 * the default, or shown directly when no avatar is set.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

public class DailyOtherDetailAdapter extends BaseAdapter<DailyOtherDetailAdapter.DailyItemInfo,DailyOtherDetailAdapter.DailyItemHolder>
{
	public enum ItemType
	{
		DAILY,COMMENT
	}
	/**
	 * Flat row model in which item_type selects how fillView treats the row, and only the comment
	 * fields are read.
	 */
	public static class DailyItemInfo
	{
		public ItemType item_type;
		public long daily_comment_id;
		public int daily_comment_userid;
		public int sex;
		public String daily_comment_username;
		public String daily_comment_useravator;
		public String daily_comment_time;
		public String daily_title;
		public String daily_content;
		public String daily_comment;
	}

	class DailyItemHolder
	{
		//comment
		public ImageView imageview_daily_comment_useravator;
		public TextView textview_daily_comment_username;
		public TextView textview_daily_comment_time;
		public TextView textview_daily_comment;	
	}

	/**
	 * The image fetcher is built from the activity passed here, alongside the fixed 64 by 64
	 * request size.
	 */
	public DailyOtherDetailAdapter(FragmentActivity context)
	{
		super(context);
		mImageFetcher=ImageFetcherFectory.getHttpImageFetcher(context);
		imageWidth=64;
		imageHeight=64;
	}

	private final ImageFetcher mImageFetcher;
	private final int imageWidth;
	private final int imageHeight;
	/**
	 * Overwritten on every COMMENT fill, so it holds the placeholder for the row filled last.
	 */
	private Drawable defaultAvator;

	@Override
	protected View getView(int position) 
	{
		View view = mInflater.inflate(R.layout.activity_daily_and_plan_other_dailyshow_item, null);
		DailyItemHolder holder = new DailyItemHolder();
		holder.imageview_daily_comment_useravator = (ImageView) view.findViewById(R.id.imageview_daily_comment_useravator);
		holder.textview_daily_comment_username = (TextView) view.findViewById(R.id.textview_daily_comment_username);
		holder.textview_daily_comment_time = (TextView) view.findViewById(R.id.textview_daily_comment_time);
		holder.textview_daily_comment = (TextView) view.findViewById(R.id.textview_daily_comment);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyItemHolder holder,DailyItemInfo info,int position) 
	{
		switch(info.item_type)
		{
		case COMMENT:
		{
			// Sex 2 picks the woman placeholder, 1 the man one, and any other value the neutral
			// one.
			if(info.sex==2)
			{
				this.defaultAvator=mContext.getResources().getDrawable(R.drawable.sex_woman_default);
			}
			else if(info.sex==1)
			{
				this.defaultAvator=mContext.getResources().getDrawable(R.drawable.sex_man_default);
			}
			else
			{
				this.defaultAvator=mContext.getResources().getDrawable(R.drawable.sex_null);
			}
			// A null or empty avatar skips the network request and shows the placeholder directly.
			// Otherwise the request carries the 64 by 64 size, the avatar path and
			// ImageFetcherFectory.HTTP_BASE.
			if(info.daily_comment_useravator!=null&&!info.daily_comment_useravator.equals(""))
			{
				ImageFetcher.ImageFetcherParam data=new ImageFetcher.ImageFetcherParam(imageWidth, imageHeight, info.daily_comment_useravator, ImageFetcherFectory.HTTP_BASE, false);
				mImageFetcher.loadImage(data
						,holder.imageview_daily_comment_useravator,defaultAvator);
			}
			else
			{
				holder.imageview_daily_comment_useravator.setImageDrawable(defaultAvator);
			}
			
			holder.textview_daily_comment_username.setText(info.daily_comment_username);
			holder.textview_daily_comment_time.setText(info.daily_comment_time);
			holder.textview_daily_comment.setText(info.daily_comment);
		}
		break;
		default:
			break;
		}
	}
}

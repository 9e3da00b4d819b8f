/*
 * Shows the comments on a single log as rows, each with an avatar, a user name, a time and the
 * comment text. Items of type COMMENT are filled in; DAILY items get their row inflated but
 * nothing bound. The avatar is loaded over HTTP at a 64 by 64 request size, and a drawable picked
 * by the sex field serves as the fallback.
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

public class DailySelfDetailAdapter extends BaseAdapter<DailySelfDetailAdapter.DailyItemInfo, DailySelfDetailAdapter.DailyItemHolder> {

	public DailySelfDetailAdapter(FragmentActivity context) {
		super(context);
		// The fetcher is obtained once per adapter and reused for every row's avatar.
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageWidth = 64;
		imageHeight = 64;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_daily_and_plan_self_dailyshow_item, null);
		DailyItemHolder holder = new DailyItemHolder();
		
		holder.imageview_daily_comment_useravator = (ImageView) view.findViewById(R.id.imageview_daily_comment_useravator);
        holder.textview_daily_comment_username = (TextView) view.findViewById(R.id.textview_daily_comment_username);
		holder.textview_daily_comment_time = (TextView) view.findViewById(R.id.textview_daily_comment_time);
		holder.textview_daily_comment = (TextView) view.findViewById(R.id.textview_daily_comment);
		
		view.setTag(holder);
		return view;
	}
	/**
	 * imageWidth and imageHeight are fixed at 64 in the constructor and passed as the requested
	 * size on every load.
	 */
	private final ImageFetcher mImageFetcher;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Reassigned on each COMMENT bind, so it always holds the drawable chosen for the row being
     * filled.
     */
    private Drawable defaultAvator;
	@Override
	protected void fillView(DailyItemHolder holder, DailyItemInfo info , int position) {
		// Only COMMENT is handled. A DAILY item leaves its row's views as inflated or as last
		// bound.
		switch (info.item_type) {
		case COMMENT://回复
	           // A sex of 2 picks the woman default and 1 the man default; any other value, 0
	           // included, picks the neutral one.
	           if(info.sex== 2)
            {

                defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
            }else if(info.sex== 1)
            {
                defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_man_default);
            }else
            {
                defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_null);
            }
			
			// With a null or empty avatar URL the default is set directly. Otherwise the fetcher
			// gets the URL at 64 by 64 with the default passed along as its drawable argument.
			if(info.daily_comment_useravator==null||info.daily_comment_useravator.equals(""))
			{
				holder.imageview_daily_comment_useravator.setImageDrawable(defaultAvator);
			}
			else
			{
				ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(imageWidth, imageHeight, info.daily_comment_useravator,
					                ImageFetcherFectory.HTTP_BASE,false);
		        mImageFetcher.loadImage(param, holder.imageview_daily_comment_useravator,defaultAvator);
			}
			
			holder.textview_daily_comment_username.setText(info.daily_comment_username);
			holder.textview_daily_comment_time.setText(info.daily_comment_time);
			holder.textview_daily_comment.setText(info.daily_comment);
			break;
		default:
			break;
		}
	}
	
	public static enum ItemType {
		DAILY, COMMENT
	}
	
	/**
	 * A DAILY item is meant to use daily_content and daily_title. A COMMENT item uses sex, the
	 * comment text, the user name, the avatar URL and the time.
	 */
	public static class DailyItemInfo {	
	    public ItemType item_type;
		public String daily_content;
		public String daily_title;
		
		public int sex;
		public String daily_comment;
		public String daily_comment_username;
		public String daily_comment_useravator;
		public String daily_comment_time;		
	
	}
	
	class DailyItemHolder {
		public ImageView imageview_daily_comment_useravator;
	    public TextView textview_daily_comment_username;
		public TextView textview_daily_comment_time;
		public TextView textview_daily_comment;

	}
}

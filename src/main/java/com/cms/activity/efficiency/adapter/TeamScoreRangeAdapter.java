/*
 * List adapter for a team score ranking that mixes ranking rows with a loading footer row, told
 * apart by itemType 1. getView inflates one layout that holds both the ranking widgets and the
 * loading widgets, and fillView shows one set and hides the other for each item. Taps on the
 * loading text go to a listener set through setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyTeamRankingInfo;

public class TeamScoreRangeAdapter extends BaseAdapter<EfficiencyTeamRankingInfo, TeamScoreRangeAdapter.ItemHolder>{

	
	/**
	 * Kept for the dp-to-pixel conversion in getDefaultBackground.
	 */
	private Context context;

	public TeamScoreRangeAdapter(Context context) {
		super(context);
		this.context = context;
	}

    public interface OnLoadingBtnClickListener{
    	abstract void onLoadingBtnClick();
    }
    
    private OnLoadingBtnClickListener loadingBtnClickListener;
    
    
    public void setLoadingBtnClickListener(
			OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}


    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
    	EfficiencyTeamRankingInfo info = getItem(position);
        // Footer rows (itemType 1) cannot be selected; ranking rows can.
        return info.itemType != 1;
    }
	
	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.efficiency_team_scorerange_item,
				null);
		holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
		holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
		holder.userinfo_rl = (RelativeLayout) view.findViewById(R.id.userinfo_rl);
		holder.departname_tv = (TextView) view.findViewById(R.id.departname_tv);
		holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// The listener field is read at click time, so a listener set after the row was built
		// still gets the tap. With no listener set, the tap is ignored.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener != null)
				{
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, EfficiencyTeamRankingInfo info, int position) {
		
		if(info.itemType == 1)
		{
		    holder.index_tv.setVisibility(View.GONE);
		    holder.userinfo_rl.setVisibility(View.GONE);
		    holder.loading_container.setVisibility(View.VISIBLE);
		    // loadingState 1 hides the footer content entirely, -1 shows the text without the
		    // spinner, and any other value shows both.
		    if(info.loadingState == 1)
		    {
		    	holder.loading_container.setVisibility(View.GONE);
		    }
		    else if(info.loadingState == -1)
		    {
		    	holder.loading_progressbar.setVisibility(View.GONE);
		    	holder.loading_text.setVisibility(View.VISIBLE);
		    	holder.loading_text.setText(info.loadingText);
		    }
		    else{
		    	holder.loading_progressbar.setVisibility(View.VISIBLE);
		    	holder.loading_text.setVisibility(View.VISIBLE);
		    	holder.loading_text.setText(info.loadingText);
		    }
		}
		else{
	        holder.index_tv.setVisibility(View.VISIBLE);
	        holder.userinfo_rl.setVisibility(View.VISIBLE);
	        holder.loading_container.setVisibility(View.GONE);

			holder.index_tv.setTextColor(info.textcolor);
			// A rounded badge in bgcolor is applied first. From position 3 on, it is replaced by
			// the resource that bgcolor names, so only the top three rows keep the drawn badge.
			holder.index_tv.setBackgroundDrawable(getDefaultBackground(info.bgcolor));
			if(position > 2)
			{
				holder.index_tv.setBackgroundResource(info.bgcolor);
			}
			// Appending an empty string turns the number into text, because setText with an int
			// would be read as a resource id.
			holder.index_tv.setText(info.num+ "");
			holder.departname_tv.setText(info.departname);
			holder.score_tv.setText(info.calcscore + "分");
		}
	}
	
	private ShapeDrawable getDefaultBackground(int badgeColor)
	{
		// The same 15 dp radius is used for all eight corner values, so the badge is rounded
		// evenly on every corner.
		int r = Util.dp2px(context, 15);
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	/**
	 * Holds the views looked up once in getView; fillView writes into them on every bind.
	 */
	class ItemHolder
	{
		TextView score_tv;
		TextView index_tv;
		RelativeLayout userinfo_rl;
		TextView departname_tv;
		
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}
}

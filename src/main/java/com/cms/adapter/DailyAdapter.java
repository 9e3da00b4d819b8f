/*
 * Lists dailies as rows of title, content and comment count on top of the generic BaseAdapter.
 * getView inflates a row and tags it with a DailyHolder, and fillView writes one DailyItemInfo
 * into a holder of that type. setList replaces the items both of them draw from.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.db.model.DailyInfoImpl;
import com.cms.xmpp.packet.model.DailyInfo;

import java.util.List;

public class DailyAdapter extends BaseAdapter<DailyAdapter.DailyItemInfo,DailyAdapter.DailyHolder>
{
	public DailyAdapter(Context context) {
		super(context);
	}

	/**
	 * Row model; either data object may be null, and fillView reads them only to pick the title
	 * icon.
	 */
	public static class DailyItemInfo
	{
		public DailyInfo daily_data_remote;
		public DailyInfoImpl daily_data_local;
		public long daily_id;
		public int daily_userid;
		public String daily_title;
		public String daily_content;
		public String daily_comment_count;
	}

	class DailyHolder 
	{
		public TextView textview_daily_title;
		public TextView textview_daily_content;
		public TextView textview_daily_comment_count;
	}

	@Override
	public void setList(List<DailyItemInfo> list) 
	{
		// Clears and refills the inherited mList in place instead of keeping the caller's list, so
		// later changes to that list do not reach the adapter.
		mList.clear();
		mList.addAll(list);		
	}

	@Override
	public long getItemId(int position) 
	{
		// Uses the daily id rather than the position as the row id.
		return getItem(position).daily_id;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_daily_and_plan_dailyitem, null);
		DailyHolder holder=new DailyHolder();
		holder.textview_daily_comment_count = (TextView) view.findViewById(R.id.textview_daily_comment_count);
		holder.textview_daily_content = (TextView) view.findViewById(R.id.textview_daily_content);
		holder.textview_daily_title = (TextView) view.findViewById(R.id.textview_daily_title);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyHolder holder, DailyItemInfo info, int position) {
		holder.textview_daily_comment_count.setText(info.daily_comment_count);
		holder.textview_daily_content.setText(info.daily_content);
		// Wraps the title in 《 》, so a title of "Weekly" shows as 《Weekly》.
		holder.textview_daily_title.setText("《" + info.daily_title + "》");

		// The local record's client wins when both records exist; with neither, any icon left over
		// from a previous item is cleared.
		if(info.daily_data_local!=null)
		{
			holder.textview_daily_title.setCompoundDrawables(getClientIcon(info.daily_data_local.getClient()), null, null, null);
		}
		else if(info.daily_data_remote!=null)
		{
			holder.textview_daily_title.setCompoundDrawables(getClientIcon(info.daily_data_remote.getClient()), null, null, null);
		}
		else
		{
			holder.textview_daily_title.setCompoundDrawables(null, null, null, null);
		}
	}
}

/*
 * Binds consultation records to simple list rows. getView inflates a row and keeps its five text
 * views in a DailyHolder tag. fillView writes title, content, a consult-type label, a status label
 * and the raw creation time. No colours or avatars are set.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.adapter.BaseAdapter;

import java.util.List;

public class PersonalZixunAdapter extends BaseAdapter<ZiXunListBean.PageData, PersonalZixunAdapter.DailyHolder> {

	public PersonalZixunAdapter(Context context) {
		super(context);
	}

	public void setList(List<ZiXunListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	/**
	 * Ids equal positions, so they change whenever setList alters the order.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_zixun_personal_zixun_item, null);
		DailyHolder holder = new PersonalZixunAdapter.DailyHolder();
		holder.title_tv = ((TextView) view.findViewById(R.id.title_tv));
		holder.content_tv = ((TextView) view.findViewById(R.id.content_tv));
		holder.type_tv = ((TextView) view.findViewById(R.id.type_tv));
		holder.state_tv = ((TextView) view.findViewById(R.id.state_tv));
		holder.time_tv = ((TextView) view.findViewById(R.id.time_tv));
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyHolder holder, ZiXunListBean.PageData info, int position) {
		holder.title_tv.setText(info.getTitle());
		holder.content_tv.setText(info.getMobileContents());
		// Types 3 and 4 build the label from an audio or video prefix plus the shared suffix.
		// Types other than 1 to 4 give empty text.
		String type = "";
		if (info.getConsultType() == 1) {
			type = "实时互动咨询";
		} else if (info.getConsultType() == 2) {
			type = "文字留言咨询";
		} else if (info.getConsultType() == 3 || info.getConsultType() == 4) {
			String ttip = "音频";
			if (info.getConsultType() == 4) {
				ttip = "视频";
			}
			type = ttip + "留言咨询";
		}
		holder.type_tv.setText(type);

		// Statuses 2 and 3 share one label, and any status outside 0 to 4 leaves the label empty.
		String state = "";
		if (info.getStatus() == 0) {
			state = "等待处理";
		} else if (info.getStatus() == 1) {
			state = "已接受";
		} else if (info.getStatus() == 2 || info.getStatus() == 3) {
			state = "已拒绝";
		} else if (info.getStatus() == 4) {
			state = "已结束";
		}
		holder.state_tv.setText(state);
		// The creation time is shown exactly as stored, without parsing or reformatting.
		holder.time_tv.setText(info.getCreateTime());

	}

	class DailyHolder {
		public TextView title_tv, content_tv, type_tv;
		TextView state_tv;
		public TextView time_tv;
	}
}

/*
 * Binds consultation records to list rows through a DailyHolder cached in each row's tag. fillView
 * shows the title, a badge counter, an avatar chosen by zixunType and the consult number. It maps
 * consult type and status codes to labels and a status background colour, and formats the creation
 * time as a date only.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage2;
import com.cms.common.Util;

import java.util.Date;
import java.util.List;

public class PersonalNewZixunAdapter190221 extends BaseAdapter<ZiXunListBean.PageData, PersonalNewZixunAdapter190221.DailyHolder> {

	/**
	 * Only the value 2 selects the record's own avatar; every other value, the default 1 included,
	 * selects toAvatar. It is read on each bind.
	 */
	public int zixunType = 1;

	public PersonalNewZixunAdapter190221(Context context) {
		super(context);
	}

	public void setList(List<ZiXunListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	/**
	 * Positions double as ids, so they are not stable when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		// A null parent means each row is created new and unattached.
		View view = mInflater.inflate(R.layout.activity_zixun_personal_new_zixun_item, null);
		DailyHolder holder = new PersonalNewZixunAdapter190221.DailyHolder();
		holder.title_tv = ((TextView) view.findViewById(R.id.title_tv));
		holder.type_tv = ((TextView) view.findViewById(R.id.type_tv));
		holder.state_tv = ((TextView) view.findViewById(R.id.state_tv));
		holder.time_tv = ((TextView) view.findViewById(R.id.time_tv));
		holder.bianhao_tv = ((TextView) view.findViewById(R.id.bianhao_tv));
		holder.iv_personal_avator = ((CircularImage2) view.findViewById(R.id.iv_personal_avator));
		holder.msgcount_tv = (TextView) view.findViewById(R.id.msgcount_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyHolder holder, ZiXunListBean.PageData info, int position) {
		holder.title_tv.setText(info.getTitle());
		// The counter is hidden on each bind and made visible with the badge number only when the
		// badge is positive.
		holder.msgcount_tv.setVisibility(View.GONE);
		if (info.getBadge() > 0) {
			holder.msgcount_tv.setVisibility(View.VISIBLE);
			holder.msgcount_tv.setText(info.getBadge() + "");
		}
		if (zixunType == 2) {
			loadUserImageHeader3(info.getAvatar() + ".90.png", holder.iv_personal_avator, info.getSex());
		} else {
			loadUserImageHeader3(info.getToAvatar() + ".90.png", holder.iv_personal_avator, info.getSex());
		}

		holder.bianhao_tv.setText(info.getConsultIdStr());
		String type = "";
		// Code 4 overwrites the audio prefix with the video one, so 3 and 4 differ only in that
		// prefix. Codes outside 1 to 4 give an empty type text.
		if (info.getConsultType() == 1) {
			type = "实时互动咨询";
		} else if (info.getConsultType() == 2) {
			type = "文字留言咨询";
		} else if (info.getConsultType() == 3 || info.getConsultType() == 4) {
			String ttip = "音频留言";
			if (info.getConsultType() == 4) {
				ttip = "视频留言";
			}
			type = ttip + "咨询";
		}
		holder.type_tv.setText(type);

		String state = "";
		// Statuses 0, 1 and 4 each get their own colour. Statuses 2 and 3 share #515151, and any
		// other status also keeps #515151 with an empty label.
		String bgcolor = "#515151";
		if (info.getStatus() == 0) {
			state = "待接受";
			bgcolor = "#506BFF";
		} else if (info.getStatus() == 1) {
			state = "已接受";
			bgcolor = "#40BC29";
		} else if (info.getStatus() == 2 || info.getStatus() == 3) {
			state = "已拒绝";
			bgcolor = "#515151";
		} else if (info.getStatus() == 4) {
			state = "已结束";
			bgcolor = "#939393";
		}
		holder.state_tv.setBackgroundColor(Color.parseColor(bgcolor));
		holder.state_tv.setText(state);
		try {
			// Converts createTime to date-only text. If parsing throws, the text is cleared
			// and the error is printed.
			Date d = Util.DATE_FORMAT.parse(info.getCreateTime());
			String s = Util.DATE_FORMAT_DATE.format(d);
			holder.time_tv.setText(s);
		} catch (Exception e) {
			holder.time_tv.setText("");
			e.printStackTrace();
		}

	}

	/**
	 * Caches the row's views found once in getView.
	 */
	class DailyHolder {
		TextView bianhao_tv, state_tv;
		public TextView time_tv, title_tv, type_tv;
		CircularImage2 iv_personal_avator;
		TextView msgcount_tv;
	}
}

/*
 * Adapter for course rows: it shows the course image, status text, course name and teacher name.
 * The price, stored in cents, is split into an integer-yuan part and a fraction part held in two
 * separate text views.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;

import java.util.List;

public class PersonalKechengAdapter extends BaseAdapter<KechengListBean.PageData, PersonalKechengAdapter.DailyHolder> {

	public PersonalKechengAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<KechengListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_zixun_personal_kecheng_item, null);
		DailyHolder holder = new DailyHolder();
		holder.pic2_iv = (ImageView) view.findViewById(R.id.pic2_iv);
		holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
		holder.yuan_tv = (TextView) view.findViewById(R.id.yuan_tv);
		holder.fen_tv = (TextView) view.findViewById(R.id.fen_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyHolder holder, KechengListBean.PageData info, int position) {

		// The image path is prefixed with "/" before loading; common_defalt_bg is the fallback.
		loadImage("/" + info.getImgUrl(), holder.pic2_iv, R.drawable.common_defalt_bg);
		holder.state_tv.setText(info.getStatetext());
		holder.title_tv.setText(info.getCourseName());
		holder.user_tv.setText(info.getTeacherRealName());

		//价格以分为单位，拆成元和小数部分显示
		int price = info.getPrice();
		// Example: 12345 cents becomes 123.45; if fromatNumber returns "123.45", yuan_tv shows
		// "123" and fen_tv ".45", the fraction part keeping its dot.
		String p = Util.fromatNumber((float)price*1.0f/100, 2);
		// An empty formatted string leaves both price views as they were.
		if (p.length() > 0) {
			String yuan = p.substring(0,p.indexOf("."));
			String fen = p.substring(p.indexOf("."),p.length());
			holder.yuan_tv.setText(yuan);
			holder.fen_tv.setText(fen);
		}
	}

	/**
	 * Holds each row's views so fillView avoids repeated findViewById calls.
	 */
	class DailyHolder {
		ImageView pic2_iv;
		public TextView state_tv;
		public TextView title_tv;
		public TextView user_tv;
		TextView yuan_tv;
		TextView fen_tv;
	}

}

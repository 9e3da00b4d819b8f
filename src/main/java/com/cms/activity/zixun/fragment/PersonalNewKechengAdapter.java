/*
 * Binds course items to list rows. setList replaces the items the adapter holds. getView inflates
 * a row, caches its child views in a DailyHolder and stores that holder as the view's tag.
 * fillView writes one item's cover image, status label, title, buyer count, price and stars into
 * that holder.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;

import java.util.List;

/**
 * 课程适配器
 * 
 */
public class PersonalNewKechengAdapter extends BaseAdapter<KechengListBean.PageData, PersonalNewKechengAdapter.DailyHolder> {

	public PersonalNewKechengAdapter(Context context) {
		super(context);
	}

	/**
	 * Clears before adding, so afterwards the adapter holds exactly the given items; it does not
	 * call notifyDataSetChanged itself.
	 */
	public void setList(List<KechengListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	/**
	 * Ids are plain positions, so an item's id changes whenever setList reorders or replaces the
	 * data.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		// Inflated with a null parent, so every call builds a new, detached row.
		View view = mInflater.inflate(R.layout.activity_zixun_personal_new_kecheng_item190221, null);
		DailyHolder holder = new PersonalNewKechengAdapter.DailyHolder();
		holder.pic2_iv = (ImageView) view.findViewById(R.id.pic2_iv);
		holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.count_tv = (TextView) view.findViewById(R.id.count_tv);
		holder.yuan_tv = (TextView) view.findViewById(R.id.yuan_tv);
		holder.fen_tv = (TextView) view.findViewById(R.id.fen_tv);
		holder.pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyHolder holder, KechengListBean.PageData info, int position) {
		// The item's image path is appended to a fixed upload base, and common_defalt_bg is passed
		// as the fallback drawable.
		loadImage2("http://cnstatic01.e.vhall.com/upload/" + info.getImgUrl(), holder.pic2_iv, R.drawable.common_defalt_bg);
		holder.state_tv.setText(info.getStatetext());
		if (!TextUtils.isEmpty(info.getStatetext())) {
			holder.state_tv.setVisibility(View.VISIBLE);
		}
		// Only the three listed status texts set colours. Any other non-empty text keeps whatever
		// text and background colours the view already had.
		if (!TextUtils.isEmpty(info.getStatetext())) {
			if (info.getStatetext().equals("直播预告")) {
				holder.state_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));

			} else if (info.getStatetext().equals("正在直播")) {
				holder.state_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			}
			else if (info.getStatetext().equals("视频课程")) {
				holder.state_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.learn_color_blue));

			}
		}

		holder.title_tv.setText(info.getCourseName());
		holder.count_tv.setText(info.getBuyUserCount() + "人购买");
		int price = info.getPrice();
		// Divides in float before formatting, so a stored price of 1999 becomes 19.99f and is
		// passed to Util.fromatNumber with 2 as its second argument.
		String p = Util.fromatNumber(price * 1.0f / 100 , 2 );
		holder.yuan_tv.setText("￥"+p);


		// Stars are set on the first children of pingji_ll in order. With a score of 3, children 0
		// to 2 get xingji_icon and later children are left as they are.
		if (info.getAvgScore() > 0) {
			int nums = holder.pingji_ll.getChildCount();
			for (int i = 0; i < info.getAvgScore(); i++) {
				ImageView img = (ImageView) holder.pingji_ll.getChildAt(i);
				img.setImageResource(R.drawable.xingji_icon);
			}
		}

	}

	/**
	 * Caches the row's child views so binding does not repeat the findViewById lookups.
	 */
	class DailyHolder {
		ImageView pic2_iv;
		public TextView state_tv, title_tv;
		public TextView count_tv;
		TextView yuan_tv , fen_tv;
		LinearLayout pingji_ll;

	}
}

/*
 * Shows one row per rating period, with a period title, four count lines and a row of star images.
 * getView inflates the row layout and stores its child views in a TagItemHolder attached as the
 * view's tag. fillView then writes one XingjiBean into those holder fields.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.XingjiBean;
import com.cms.adapter.BaseAdapter;

public class XingjiAdapter extends BaseAdapter<XingjiBean, XingjiAdapter.TagItemHolder> {

	public XingjiAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		// The holder keeps the looked-up child views so fillView can set them without searching
		// the layout again.
		TagItemHolder tagHolder = new TagItemHolder();
		View view = mInflater.inflate(R.layout.fragment_xingji_list_item,
				null);
		tagHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		tagHolder.zixun_tv = (TextView) view.findViewById(R.id.zixun_tv);
		tagHolder.dafen_tv = (TextView) view.findViewById(R.id.dafen_tv);
		tagHolder.pingjunfenzhi_tv = (TextView) view
				.findViewById(R.id.pingjunfenzhi_tv);
		tagHolder.tousu_tv = (TextView) view.findViewById(R.id.tousu_tv);
		tagHolder.pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);
		view.setTag(tagHolder);
		return view;
	}

	@Override
	protected void fillView(TagItemHolder holder, XingjiBean info, int position) {
		String title;
		// Grade type 1 appends the month suffix and type 2 the quarter suffix. Any other value
		// shows the year alone, so years Y and nums N give "Y年N月", "Y年N季度" or "Y年".
		if(info.getGradeType()==1){
			title=info.getYears()+"年"+info.getNums()+"月";
		}else if (info.getGradeType()==2){
			title=info.getYears()+"年"+info.getNums()+"季度";
		}else {
			title=info.getYears()+"年";
		}
		holder.title_tv.setText(title);
		holder.zixun_tv.setText("咨询次数："+info.getConsultNum()+"次");
		holder.dafen_tv.setText("打分次数："+info.getScoreNum()+"次");
		holder.pingjunfenzhi_tv.setText("平均分值："+info.getAvgScore()+"分");
		holder.tousu_tv.setText("投诉次数："+info.getAppraiseNum()+"次");
		// Resets every star to the empty icon first, so the filled count depends only on this
		// item's grade.
		for (int i = 0; i < holder.pingji_ll.getChildCount(); i++) {
			ImageView iv=(ImageView) holder.pingji_ll.getChildAt(i);
			iv.setImageResource(R.drawable.xingji_kong_icon);
		}
		if(info.getGrade()>0){
			// Sets the first getGrade() stars to the filled icon. A grade of 0 or less leaves
			// every star empty.
			for (int i = 0; i < info.getGrade(); i++) {
				ImageView iv=(ImageView) holder.pingji_ll.getChildAt(i);
				iv.setImageResource(R.drawable.xingji_icon);
			}
		}

	}

	class TagItemHolder {
		TextView title_tv, zixun_tv, dafen_tv, pingjunfenzhi_tv, tousu_tv;
		LinearLayout pingji_ll;
	}

	public class AskTag {
		public int id;
		public String name;
		public int type;
		public long taskId;
		public long requestid;
		public int userid;
		public int tagid;
	}
}

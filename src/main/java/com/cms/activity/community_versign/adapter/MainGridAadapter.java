/*
 * Backs a grid of community function tiles, each showing an icon above its name and a numeric
 * badge for unread items. Callers set counts by function id through showBadgeNum and read them
 * back through getFuncNum. Both methods scan the list in order and stop at the first tile with
 * that id. fillView shows the BadgeView only when the count is above zero.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.BadgeView;

import java.util.List;

public class MainGridAadapter extends
		BaseAdapter<MainGridAadapter.CommunityFuncInfo, MainGridAadapter.FuncHolder> {

	public MainGridAadapter(Context context, List<CommunityFuncInfo> moduleList) {
		super(context, moduleList);
	}

	/**
	 * Only the first tile with a matching id is updated, and the grid is refreshed even when no id
	 * matches.
	 */
	public void showBadgeNum(int moduleId , int num,int showBadge){
		List<CommunityFuncInfo> fs = getList();
		for(CommunityFuncInfo fi : fs){
			if(fi.funcId == moduleId){
				fi.num = num;
				break;
			}
		}
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Returns 0 when no tile has the given id.
	 */
	public int getFuncNum(int moduleid) {
		int num = 0;
		List<CommunityFuncInfo> fs = getList();
		for (CommunityFuncInfo fi : fs) {
			if (fi.funcId == moduleid) {
				num = fi.num;
				break;
			}
		}
		return num;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.item_community_gridview, null);
		FuncHolder holder = new FuncHolder();
		view.setBackgroundResource(R.drawable.selector_reviewgvitem_clicked_bg);
		holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
		holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
		holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
		// The badge is attached to the function's text view in code rather than taken from the
		// inflated layout.
		holder.tv_func_num = new BadgeView(mContext, holder.tv_func);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FuncHolder holder,
			CommunityFuncInfo info, int position) {

		holder.tv_func.setText(info.funcName);
		Drawable d = mContext.getResources().getDrawable(info.funcIcon);
		// setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum width
		// and height before it is placed above the text.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		holder.tv_func.setCompoundDrawables(null, d, null, null);
		
		// The red dot is hidden on every tile, so only the badge shows counts.
		holder.red_dot_tv.setVisibility(View.GONE);
		
		// A count of zero or below hides the badge.
		if(info.num > 0){
			holder.tv_func_num.setText(info.num + "");
			holder.tv_func_num.show();
		}else {
			holder.tv_func_num.hide();
		}
		
	}

	public class FuncHolder {
		TextView tv_func;
		TextView red_dot_tv;
		BadgeView tv_func_num;
	}

	public static class CommunityFuncInfo {

		public int funcId;// 对应模块Id
		public int funcIcon; // 模块icon
		public String funcName;
		public int num;// 未读事项数

		/**
		 * num stays 0, so a new tile shows no badge until showBadgeNum sets a count.
		 */
		public static CommunityFuncInfo newInstance(int funcId, String name,
				int iconResId) {
			CommunityFuncInfo func = new CommunityFuncInfo();
			func.funcId = funcId;
			func.funcIcon = iconResId;
			func.funcName = name;
			return func;
		}

	}
}

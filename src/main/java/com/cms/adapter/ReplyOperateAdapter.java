/*
 * Adapter that shows a list of function entries, each as a TextView with its name and a left-hand
 * icon. The two badge methods store a count on the first entry whose id matches. showBadgeNum then
 * refreshes the list, while showBadgeNumNoNotifyData leaves the refresh to the caller.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

import java.util.List;

public class ReplyOperateAdapter extends BaseAdapter<ReplyOperateAdapter.FuncInfo, ReplyOperateAdapter.FuncHolder> {


	public ReplyOperateAdapter(Context context, List<FuncInfo> moduleList) {
		super(context, moduleList);
	}

	public void showBadgeNum(int moduleId, int num, int show) {
		List<FuncInfo> fs = getList();
		for (FuncInfo fi : fs) {
			if (fi.funcId == moduleId) {
				fi.num = num;
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void showBadgeNumNoNotifyData(int moduleId, int num, int show) {
		List<FuncInfo> fs = getList();
		for (FuncInfo fi : fs) {
			if (fi.funcId == moduleId) {
				fi.num = num;
				break;
			}
		}
	}

	@Override
	protected View getView(int position) {
		// Inflated with no parent, so layout params from a parent are not applied; the holder set
		// as the tag carries the TextView to fillView.
		View view = mInflater.inflate(R.layout.fragment_reply_operate_item, null);
		FuncHolder holder = new FuncHolder();
		holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
		holder.tv_func.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
		holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, FuncInfo info, int position) {
		// Names longer than two characters wrap after the second: "ABCDE" shows as "AB" over
		// "CDE"; a null name would throw here.
		if (info.funcName.length() > 2) {
			String head = info.funcName.substring(0, 2);
			String tail = info.funcName.substring(2, info.funcName.length());
			String name = head + "\n" + tail;
			holder.tv_func.setText(name);
		} else {
			holder.tv_func.setText(info.funcName);
		}

		Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
		// setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.tv_func.setCompoundDrawables(drawable, null, null, null);
	}

	public static class FuncInfo {
		public int funcId;//功能标识
		public String funcName;//功能名称
		public int funcIcon;//功能icon
		public int num;
		public FuncInfo(int funcId, String funcName, int funcIcon) {
			this.funcId = funcId;
			this.funcIcon = funcIcon;
			this.funcName = funcName;
		}
	}

	public class FuncHolder {
		TextView tv_func;
	}
}

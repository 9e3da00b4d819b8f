/*
 * Shows a grid of review functions, each with an icon above its name and a number badge.
 * showBadgeNum stores a count on the entry whose funcId matches and redraws, and getFuncNum reads
 * that count back. getView attaches a BadgeView to the name text, and fillView shows that badge
 * only for positive counts.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.BadgeView;

import java.util.List;

public class ReviewMainAdapter extends BaseAdapter<ReviewMainAdapter.ReviewFuncInfo, ReviewMainAdapter.FuncHolder> {
    public ReviewMainAdapter(Context context, List<ReviewFuncInfo> moduleList) {
        super(context, moduleList);
    }

    /**
     * Only the first entry whose funcId matches is updated; if nothing matches, the list is still
     * redrawn.
     */
    public void showBadgeNum(int moduleId, int num, int show) {
        List<ReviewFuncInfo> fs = getList();
        for (ReviewFuncInfo fi : fs) {
            if (fi.funcId == moduleId) {
                fi.num = num;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.fragment_review_item, null);
        FuncHolder holder = new FuncHolder();
        view.setBackgroundResource(R.drawable.selector_reviewgvitem_clicked_bg);
        holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
        holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
        
        holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
        // The badge is attached to the function name view, and fillView shows or hides it.
        holder.tv_func_num = new BadgeView(mContext, holder.tv_func);
        
        view.setTag(holder);
        return view;
    }

    public class FuncHolder {
        TextView tv_func;
        TextView red_dot_tv;
        BadgeView tv_func_num;
    }

    @Override
    protected void fillView(final FuncHolder holder, final ReviewFuncInfo info, final int position) {
        // The shortened name is written back into the item, so later binds see it. An 11-character
        // "ABCDEFGH..." is cut again to the same text, so repeated binds stay stable.
        if (info.funcName != null && info.funcName.length() > 8) {
            info.funcName = info.funcName.substring(0, 8) + "...";
        }
        holder.tv_func.setText(info.funcName);
        //textview 设置drawableTop
        Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 160x160 pixels
        // first.
        drawable.setBounds(0, 0, 160, 160);
        holder.tv_func.setCompoundDrawables(null, drawable, null, null);

        // The separate red-dot view is always hidden here; only the BadgeView shows counts.
        holder.red_dot_tv.setVisibility(View.GONE);
        if (info.num > 0) {
            holder.tv_func_num.setText(info.num + "");
            holder.tv_func_num.show();
        } else {
            holder.tv_func_num.hide();
        }
    }

    public static class ReviewFuncInfo {
        public int funcId;
        public int templateid;
        public String funcName;
        public int funcIcon;
        public int num;
        public String des;
        public static ReviewFuncInfo newInstance(int funcId, int templateid, String funcName, int funcIcon, String des) {
            ReviewFuncInfo info = new ReviewFuncInfo();
            info.funcId = funcId;
            info.funcIcon = funcIcon;
            info.funcName = funcName;
            info.templateid = templateid;
            info.des = des;
            return info;
        }
    }

    /**
     * Returns the count of the first entry whose funcId matches, or 0 when none does.
     */
    public int getFuncNum(int moduleid) {
        for (ReviewFuncInfo f : getList()) {
            if (f.funcId == moduleid)
                return f.num;
        }
        return 0;
    }

}

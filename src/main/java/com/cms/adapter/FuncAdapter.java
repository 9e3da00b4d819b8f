/*
 * Shows a list of function entries, each with a name, a top icon and a numeric badge. The FuncInfo
 * objects in the adapter's list are changed in place by the badge and icon methods. Each of these
 * looks an entry up by funcId and changes only the first match. Most of them then call
 * notifyDataSetChanged so fillView redraws. fillView turns the stored count into the badge text
 * and hides the badge when the count is zero or negative.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.BadgeView;
import com.cms.common.Util;

import java.util.List;

public class FuncAdapter extends BaseAdapter<FuncAdapter.FuncInfo, FuncAdapter.FuncHolder> {
    public FuncAdapter(Context context, List<FuncInfo> moduleList) {
        super(context, moduleList);
    }

    /**
     * 显示徽章，替换原来的显示值
     *
     * @param moduleId
     * @param num
     * @param show
     */
    public void showBadgeNum(int moduleId, int num, int show) {
        // Overwrites the count. An unknown moduleId changes nothing but still triggers a redraw.
        List<FuncInfo> fs = getList();
        for (FuncInfo fi : fs) {
            if (fi.funcId == moduleId) {
                fi.num = num;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示徽章，按 operate 增加或减少
     *
     * @param moduleId
     * @param num
     * @param operate
     */
    public void showBadgeNum(int moduleId, int num, String operate) {
        List<FuncInfo> fs = getList();
        for (FuncInfo fi : fs) {
            if (fi.funcId == moduleId) {
                // Only the exact string "reduce" subtracts. Null, empty or any other value adds.
                // For example, a count of 5 with num 2 becomes 3 on "reduce" and 7 otherwise. A
                // count that falls to zero or below hides the badge.
                if (!Util.isNullOrEmpty(operate) && operate.equals("reduce")) {
                    fi.num -= num;
                } else {
                    fi.num += num;
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same overwrite as showBadgeNum but with no redraw. The new count appears only after a later
     * notifyDataSetChanged.
     */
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
        View view = mInflater.inflate(R.layout.fragment_personal_module_item, null);
        FuncHolder holder = new FuncHolder();
        holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
        holder.tv_func.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
        holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
        holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
        // Attaches the badge to the function's text view when the row is created, so fillView only
        // has to set text and show or hide it.
        holder.tv_func_num = new BadgeView(mContext, holder.tv_func);
        holder.tv_func_num.setBadgePosition(2);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, FuncInfo info, int position) {
        holder.tv_func.setText(info.funcName);
        Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's existing
        // bounds. Here they come from the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_func.setCompoundDrawables(null, drawable, null, null);
        holder.red_dot_tv.setVisibility(View.GONE);//隐藏红点
        // Animated icons are started each time the row is filled.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        if (info.num > 0) {
            String tip = info.num + "";
            // Counts above 99 are capped in the text. For example, 150 shows "99+" and 42 shows
            // "42".
            if (info.num > 99)
                tip = "99+";
            holder.tv_func_num.setBadgeMargin(2);
            holder.tv_func_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.tv_func_num.setText(tip);
            holder.tv_func_num.show();
        } else {
            holder.tv_func_num.hide();
        }
    }

    public class FuncHolder {
        TextView tv_func;
        BadgeView tv_func_num;
        TextView red_dot_tv;
    }

    public void changeFuncIcon(int moduleid, int resid) {
        List<FuncInfo> fs = getList();
        for (FuncInfo fi : fs) {
            if (fi.funcId == moduleid) {
                fi.funcIcon = resid;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the count of the first entry with this id, or 0 when there is none. A missing entry
     * therefore looks the same as a zero count.
     */
    public int getFuncNum(int moduleid) {
        List<FuncInfo> fs = getList();
        int num;
        for (FuncInfo fi : fs) {
            if (fi.funcId == moduleid) {
                num = fi.num;
                return num;
            }
        }
        return 0;
    }

    /**
     * One function entry. funcIcon is a drawable resource id resolved in fillView, and num is the
     * badge count, starting at 0.
     */
    public static class FuncInfo {
        public int funcId;
        public int funcIcon;
        public String funcName;
        public int num = 0;

        public static FuncInfo newInstance(int funcId, String name, int iconResId) {
            FuncInfo func = new FuncInfo();
            func.funcId = funcId;
            func.funcIcon = iconResId;
            func.funcName = name;
            return func;
        }
    }

}

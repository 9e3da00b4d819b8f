/*
 * Shows the same FuncInfo entries as FuncAdapter in a different row layout. Its badge allows
 * counts up to 999 and moves by a dip margin that depends on the badge text. The lookup methods
 * find the first entry with a given funcId and change it in place. showBadgeNum redraws
 * afterwards, and showBadgeNumNoNotifyData leaves the redraw to the caller. fillView restarts
 * animated icons and decides the badge text and margin from each entry's count.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.base.widget.BadgeView;

import java.util.List;

public class FuncLineSplitAdapter extends BaseAdapter<FuncInfo, FuncLineSplitAdapter.FuncHolder> {
    public FuncLineSplitAdapter(Context context, List<FuncInfo> moduleList) {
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
        // Overwrites the count of the first entry with this id and redraws even when no entry
        // matched.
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
     * Changes the count without a redraw. It shows only after a later notifyDataSetChanged.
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
        View view = mInflater.inflate(R.layout.fragment_personal_linesplit_module_item, null);
        FuncHolder holder = new FuncHolder();
        holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
        holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
        holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
        holder.tv_func_num = new BadgeView(mContext, holder.tv_func);
        holder.tv_func_num.setBadgePosition(1);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, FuncInfo info, int position) {
        holder.tv_func.setText(info.funcName);
        Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
        // Bounds are set from the drawable's minimum size because setCompoundDrawables uses the
        // bounds it is given.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_func.setCompoundDrawables(null, drawable, null, null);
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable d = (AnimationDrawable) drawable;
            // A running animation is stopped before start, so every fill restarts it rather than
            // leaving it running.
            if (d.isRunning()) {
                d.stop();
            }
            d.start();
        }
        holder.red_dot_tv.setVisibility(View.GONE);//隐藏红点

        if (info.num > 0) {
            // The default horizontal badge margin is 30dp. It drops to 25dp only when the text is
            // capped. For example, 500 shows "500" at 30dp and 1200 shows "999+" at 25dp.
            holder.tv_func_num.setBadgeMarginH(holder.tv_func_num.dipToPixels(30));
            String tip = info.num + "";
            if (info.num > 999)
                tip = "999+";
            if ("999+".equals(tip)) {
                holder.tv_func_num.setBadgeMarginH(holder.tv_func_num.dipToPixels(25));
            }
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

    /**
     * Returns the first matching entry's count, or 0 when no entry has this id.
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
}

/*
 * A grid-style adapter for home-screen function entries with divider lines. Each FuncInfo becomes
 * a cell showing its name, a top icon and a badge count; the inflate/bind cycle comes from
 * BaseAdapter through getView and fillView. The badge and icon setters change the shared FuncInfo
 * list in place and then refresh the adapter, apart from showBadgeNumNoNotifyData.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.BadgeView;

import java.util.List;

//有分割线
public class ShouYeFuncLineSplitAdapter extends
        BaseAdapter<FuncAdapter.FuncInfo, ShouYeFuncLineSplitAdapter.FuncHolder> {

    public ShouYeFuncLineSplitAdapter(Context context,
                                      List<FuncAdapter.FuncInfo> moduleList) {
        super(context, moduleList);
    }

    /**
     * Only the first entry whose funcId matches is updated, and an unmatched id changes nothing.
     * The show argument is not read.
     */
    public void showBadgeNum(int moduleId, int num, int show) {
        List<FuncAdapter.FuncInfo> fs = getList();
        for (FuncAdapter.FuncInfo fi : fs) {
            if (fi.funcId == moduleId) {
                fi.num = num;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * This is the same update without notifyDataSetChanged, so the caller must refresh the adapter
     * later for the badge to appear.
     */
    public void showBadgeNumNoNotifyData(int moduleId, int num, int show) {
        List<FuncAdapter.FuncInfo> fs = getList();
        for (FuncAdapter.FuncInfo fi : fs) {
            if (fi.funcId == moduleId) {
                fi.num = num;
                break;
            }
        }
    }


    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.fragment_personal_linesplit_module_item2,
                null);
        FuncHolder holder = new FuncHolder();
        holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
        holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
        holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);

        // The BadgeView is attached to the name TextView, so it is drawn relative to that label.
        holder.tv_func_num = new BadgeView(mContext, holder.tv_func);
        holder.tv_func_num.setBadgePosition(1);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, FuncAdapter.FuncInfo info, int position) {

        holder.tv_func.setText(info.funcName);
        Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        holder.tv_func.setCompoundDrawables(null, drawable, null, null);

        // Stopping before starting restarts a running animation from its first frame each time the
        // cell is bound.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable d = (AnimationDrawable) drawable;
            if (d.isRunning()) {
                d.stop();
            }
            d.start();
        }
        holder.red_dot_tv.setVisibility(View.GONE);
        if (info.num > 0) {
            // The badge sits 30dp from the side for normal counts and 25dp for "99+". For example,
            // 150 shows "99+" at 25dp.
            holder.tv_func_num.setBadgeMarginH(holder.tv_func_num.dipToPixels(30));//右边出提醒
            String tip = info.num + "";
            if (info.num > 99) {
                tip = "99+";
            }
            if ("99+".equals(tip)) {
                holder.tv_func_num.setBadgeMarginH(holder.tv_func_num.dipToPixels(25));
            }
            // The entry named "工作日志" shows "待提交" instead of a number whenever its count is
            // positive.
            if ("工作日志".equals(info.funcName) && info.num > 0) {
                tip = "待提交";
            }
            holder.tv_func_num.setText(tip);
            holder.tv_func_num.show();
        } else {
            holder.tv_func_num.hide();
        }

    }

    /**
     * Returns the count of the first matching entry, or 0 when no entry has that id.
     */
    public int getFuncNum(int moduleid) {
        for (FuncAdapter.FuncInfo info : getList()) {
            if (info.funcId == moduleid) {
                return info.num;
            }
        }
        return 0;
    }

    public void changeFuncIcon(int moduleid, int resid) {
        for (FuncAdapter.FuncInfo info : getList()) {
            if (info.funcId == moduleid) {
                info.funcIcon = resid;
                break;
            }
        }
        notifyDataSetChanged();
    }


    public class FuncHolder {
        TextView tv_func;
        TextView red_dot_tv;
        BadgeView tv_func_num;
    }
    

}

/*
 * Shows a grid or list of function entries, each with a name and a top icon. Callers can change
 * one entry's badge count by function id. showBadgeNum updates the matching FuncInfo and redraws,
 * while showBadgeNumNoNotifyData updates it without redrawing. getView inflates a row and fillView
 * binds a FuncInfo through the FuncHolder stored in the view tag.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;

import java.util.List;

public class OperateAdapter extends BaseAdapter<OperateAdapter.FuncInfo, OperateAdapter.FuncHolder> {

    public OperateAdapter(Context context, List<FuncInfo> moduleList) {
        super(context, moduleList);
    }

    /**
     * Updates only the first entry whose funcId matches; when nothing matches, the list is left
     * unchanged but still refreshed.
     */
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


    /**
     * Same lookup, but nothing is redrawn, so the caller must call notifyDataSetChanged itself
     * before the change shows.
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
        View view = mInflater.inflate(R.layout.fragment_card_operate_item, null);
        FuncHolder holder = new FuncHolder();
        holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
        // Background and text color are fixed at inflate time, so fillView only sets the text and
        // icon.
        holder.tv_func.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
        holder.tv_func.setTextColor(mContext.getResources().getColor(R.color.context_color));
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, FuncInfo info, int position) {
        holder.tv_func.setText(info.funcName);
        // funcIcon must be a valid drawable resource id, or getDrawable throws.
        Drawable drawable = mContext.getResources().getDrawable(info.funcIcon);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used as its bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_func.setCompoundDrawables(null, drawable, null, null);
    }

    public static class FuncInfo {
        public int funcId;
        public String funcName;
        public int num;
        public int funcIcon;

        public FuncInfo(int Id, String Name, int icon) {
            this.funcId = Id;
            this.funcIcon = icon;
            this.funcName = Name;
        }
    }

    public class FuncHolder {
        TextView tv_func;
    }

}

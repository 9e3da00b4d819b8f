/*
 * Lists the rewards the user gave in each billing period in a ListView, along with a status row
 * for the loading state. A row with itemType 1 shows a spinner with text, text alone, or nothing,
 * depending on loadingState. Every other row shows the period, the counts per category, the unit
 * amount and the total. getView builds each row with a TaskHolder tag and fillView fills it.
 * Tapping the detail text opens WeilingDaShangJiluXQActivity with frgtype 1 and the record's
 * RedPacketId, and tapping the status row calls the listener given to setLoadingBtnClickListener.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.WeilingDaShangJiluXQActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;

import java.io.Serializable;

/**
 * 微令打赏记录
 */
public class WeilingDaShangJiLuAdapter extends
        BaseAdapter<WeilingDaShangJiLuAdapter.DataBean, WeilingDaShangJiLuAdapter.TaskHolder> {

    /**
     * While this is null, taps on the status row are ignored. It is read at click time, so it can
     * be set after the rows exist.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    /**
     * Used by the detail click handler to start the record detail activity.
     */
    private Context context;

    public WeilingDaShangJiLuAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getView(int position) {
        // The holder is kept as the view's tag so fillView can reach the child views.
        View view = mInflater.inflate(R.layout.weiling_dashangijilu_list_item, null);
        TaskHolder holder = new TaskHolder();

        holder.loading_container = view.findViewById(R.id.loading_container);
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null)
                    loadingBtnClickListener.onLoadingBtnClick();
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.content_container = (LinearLayout) view.findViewById(R.id.content_container);
        holder.shiyongzhouqi_tv = (TextView) view.findViewById(R.id.shiyongzhouqi_tv);
        holder.shuliang_tv = (TextView) view.findViewById(R.id.shuliang_tv);
        holder.shuliang_detail_tv = (TextView) view.findViewById(R.id.shuliang_detail_tv);
        holder.danjia_tv = (TextView) view.findViewById(R.id.danjia_tv);
        holder.jinee_tv = (TextView) view.findViewById(R.id.jinee_tv);
        holder.detail_tv = (TextView) view.findViewById(R.id.detail_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TaskHolder holder, final DataBean item, final int position) {
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // State 1 also hides the status container, which leaves the row empty.
            if (item.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (item.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            }
        } else {
            // Row index stored on the bean, for content rows only.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            holder.shiyongzhouqi_tv.setText("第" + item.RowNumber + "期("
                    + formatd(item.CycleStartDate) + "至" + formatd(item.GrabTime) + ")");
            holder.shuliang_tv.setText("共" + item.GratuityNum + "次");
            // Lists the counts for 任务, 请示, 求助 and 日志. Nothing checks that they add up to
            // GratuityNum.
            holder.shuliang_detail_tv.setText("任务(" + item.Task + ")," + "请示("
                    + item.Request + ")," + "求助(" + item.Askhelp + ")," + "日志(" + item.Daily
                    + ")");
            // Amounts are in hundredths, so Money 150 shows "1.50元".
            holder.danjia_tv.setText(Util.fromatNumber(item.Money * 1f / 100, 2) + "元");
            // The total is taken directly from SumMoney rather than computed from GratuityNum and
            // Money; SumMoney 450 shows "4.50元".
            holder.jinee_tv.setText(Util.fromatNumber(item.SumMoney * 1f / 100, 2) + "元");

            // The listener is rebuilt on each bind to capture this item. frgtype 1 marks this as
            // the given-records view; the received-records adapter sends 2.
            holder.detail_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, WeilingDaShangJiluXQActivity.class);
                    i.putExtra("frgtype", 1);
                    i.putExtra("redPacketId", item.RedPacketId);
                    context.startActivity(i);
                }
            });

        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView check isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Status rows are not clickable. getItem must return a bean for every position.
        DataBean info = getItem(position);
        if (info.itemType == 1)
            return false;
        return true;
    }

    /**
     * Cuts off the nine-character tail that " 00:00:00" would occupy and trims, leaving the date
     * of a "yyyy-MM-dd HH:mm:ss" string. Null or empty input gives "", and non-empty input shorter
     * than nine characters throws.
     */
    private String formatd(String time) {
        if (Util.isNullOrEmpty(time)) {
            return "";
        } else {
            String date = time.substring(0, time.length() - " 00:00:00".length()).trim();
            return date;
        }
    }

    class TaskHolder {

        public View loading_container;

        public View loading_progressbar;

        public TextView loading_text;

        LinearLayout content_container;
        public TextView shiyongzhouqi_tv;
        TextView shuliang_tv;
        TextView shuliang_detail_tv;
        TextView danjia_tv;
        TextView jinee_tv;
        TextView detail_tv;
    }

    public static class DataBean implements Serializable {
        public int loadingState;//加载状态 1关闭视图 -1请求失败 其他为请求中
        public String loadingText;//提示文字

        public int position;

        /**
         * A value of 1 marks the status row; any other value is a content row.
         */
        public int itemType;

        public int RowNumber; // 期数
        public String CycleStartDate; // 计费周期开始日期
        public String GrabTime; // 计费周期截止日期
        public int RedPacketId; // 红包Id
        public int GratuityNum;//打赏次数
        public int Money; // 打赏金额
        public int SumMoney;//打赏总金额
        public int RedPacketMoney; // 红包金额
        public int Task; // 任务打赏次数
        public int Request; // 请示打赏次数
        public int Askhelp; // 求助打赏次数
        public int Daily; // 日志打赏次数
        public int RecoedCount; // 打赏次数
        public int Result; // 结果
    }

}

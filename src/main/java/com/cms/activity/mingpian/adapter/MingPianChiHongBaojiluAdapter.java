/*
 * Shows red-packet records in a list. Each row is either a loading or no-data placeholder
 * (itemType 1), or a record with a date range, the total packet count, the number grabbed, the
 * number left, and the amount in yuan. getView inflates a row and keeps its views in a TaskHolder
 * tag, and fillView binds one bean. Placeholder taps go to the listener set by
 * setLoadingBtnClickListener, and placeholders are disabled through isEnabled. The detail link
 * opens MingPianChiQiangHongBaoXQActivity with the packet id and the remaining count, or shows a
 * toast when the id is 0.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.mingpian.MingPianChiQiangHongBaoXQActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;

import java.io.Serializable;

public class MingPianChiHongBaojiluAdapter extends BaseAdapter<MingPianChiHongBaojiluAdapter.DataBean, MingPianChiHongBaojiluAdapter.TaskHolder> {

    /**
     * Read on every tap, so it can be set after the adapter is attached; while it is null, taps
     * are ignored.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * The constructor's activity, used to start the detail screen and to show the toast.
     */
    private Context context;

    public MingPianChiHongBaojiluAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever the data shifts.
        return position;
    }

    @Override
    protected View getView(int position) {
        // Row views are found once here and reached later through the holder in the view tag.
        View view = mInflater.inflate(R.layout.mingpianchi_hongbaojilu_list_item, null);
        TaskHolder holder = new TaskHolder();
        holder.loading_container = view.findViewById(R.id.loading_container);
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.content_container = (LinearLayout) view.findViewById(R.id.content_container);
        holder.shiyongzhouqi_tv = (TextView) view.findViewById(R.id.shiyongzhouqi_tv);
        holder.hongbaogeshu_tv = (TextView) view.findViewById(R.id.hongbaogeshu_tv);
        holder.yiqianggeshu_tv = (TextView) view.findViewById(R.id.yiqianggeshu_tv);
        holder.weiqiang_tv = (TextView) view.findViewById(R.id.weiqiang_tv);
        holder.yiqiangzongjine_tv = (TextView) view.findViewById(R.id.yiqiangzongjine_tv);
        holder.detail_tv = (TextView) view.findViewById(R.id.detail_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TaskHolder holder, final DataBean item, int position) {
        // Placeholder branch: loadingState 1 leaves the row blank, -1 shows loadingText only, and
        // any other value adds the spinner.
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            if (item.loadingState == 1) {// 正常
                holder.loading_container.setVisibility(View.GONE);
            } else if (item.loadingState == -1) {// 无数据
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            } else {// 搜索中
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            }
        } else {
            // Stores which row the bean was bound to.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // Both timestamps go through formatd, which strips the fixed-length time suffix before
            // the range is built.
            String grabTime = formatd(item.GrabTime);
            String start = formatd(item.CycleStartDate);
            holder.shiyongzhouqi_tv.setText(start + "至" + grabTime);
            holder.hongbaogeshu_tv.setText(item.GratuityNum + "个");
            holder.yiqianggeshu_tv.setText(item.GrabNum + "个");
            // The remaining count is derived, not stored: GratuityNum 10 and GrabNum 7 display 3个.
            // It is not clamped, so a GrabNum larger than GratuityNum shows a negative number.
            holder.weiqiang_tv.setText((item.GratuityNum - item.GrabNum) + "个");
            // Money is in cents; 1999 becomes 19.99f before Util.fromatNumber formats it with 2.
            holder.yiqiangzongjine_tv.setText(Util.fromatNumber(item.Money * 1.0f / 100, 2) + "元");
            // A new listener per bind, tied to the item being bound now.
            holder.detail_tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With RedPacketId 0 there is nothing to open, so only the toast shows.
                    if (item.RedPacketId==0){
                        Toast.makeText(context, "暂时没有记录！", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i=new Intent(context,MingPianChiQiangHongBaoXQActivity.class);
                        i.putExtra("redPacketId", item.RedPacketId);
                        // Passes the same derived remaining count as an int extra under "notGrab",
                        // for example 3 when 10 were issued and 7 grabbed.
                        i.putExtra("notGrab", (item.GratuityNum - item.GrabNum));
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Makes the list consult isEnabled row by row, so placeholder rows cannot be selected.
        return false;
    }

    /**
     * Serializable so beans can travel in a Bundle. Money is in cents, and GratuityNum minus
     * GrabNum gives the count still unclaimed.
     */
    public static class DataBean implements Serializable {
        public int itemType;
        public int position;
        public String loadingText;
        public int loadingState;

        public int RedPacketId;   //红包Id
        public int RecoedCount;   //记录条数
        public int Result;
        public String CycleStartDate;  //开始时间
        public String GrabTime;        //抢取时间
        public int Money;              //抢取金额
        public int GratuityNum;     //抢取总数量
        public int GrabNum;          //抢取数量

    }

    @Override
    public boolean isEnabled(int position) {
        // Only placeholder beans (itemType 1) are disabled; getItem must return non-null.
        DataBean info = getItem(position);
        if (info.itemType == 1) {
            return false;
        }
        return true;
    }

    class TaskHolder {
        public View loading_container;
        public View loading_progressbar;
        public TextView loading_text;

        public TextView shiyongzhouqi_tv; // 使用周期
        LinearLayout content_container;
        TextView hongbaogeshu_tv; // 红包个数
        TextView yiqianggeshu_tv; // 已抢个数
        TextView weiqiang_tv; // 未抢
        TextView yiqiangzongjine_tv; // 已抢总金额
        TextView detail_tv; // 详细
    }
    /**
     * Removes the last 9 characters, the length of " 00:00:00", without checking them, then trims;
     * 19 characters shrink to 10. Shorter strings or null throw.
     */
    private String formatd(String time) {
        String suffix = " 00:00:00";
        return time.substring(0, time.length() - suffix.length()).trim();
    }
}

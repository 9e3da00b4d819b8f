/*
 * Fills list rows from record beans. A row is either a loading or no-data placeholder (itemType
 * 1), or a record showing a date range, a count, a single amount and a total amount in yuan.
 * getView inflates the row and stores a TaskHolder in its tag, and fillView then binds one bean
 * through that holder. Placeholder taps are passed to the listener from
 * setLoadingBtnClickListener, and isEnabled keeps placeholder rows unselectable. The detail link
 * opens MingPianChiDaShangXQActivity with frgtype 1 and the record's red packet id, or shows a
 * toast when that id is 0.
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
import com.cms.activity.mingpian.MingPianChiDaShangXQActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;

import java.io.Serializable;

public class MingPianChiDaShangJiLuAdapter extends BaseAdapter<MingPianChiDaShangJiLuAdapter.DataBean, MingPianChiDaShangJiLuAdapter.TaskHolder> {

    /**
     * Looked up only at tap time, so setting it late still takes effect; while it is null, taps do
     * nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Holds the activity from the constructor, used for the toast and for starting the detail
     * activity.
     */
    private Context context;

    public MingPianChiDaShangJiLuAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    protected View getView(int position) {
        // The holder kept with setTag gives fillView direct access to the child views.
        View view = mInflater.inflate(R.layout.mingpianchi_goumaijilu_list_item, null);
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
        holder.shuliang_tv = (TextView) view.findViewById(R.id.shuliang_tv);
        holder.danjia_tv = (TextView) view.findViewById(R.id.danjia_tv);
        holder.jinee_tv = (TextView) view.findViewById(R.id.jinee_tv);
        holder.detail_tv = (TextView) view.findViewById(R.id.detail_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TaskHolder holder, final DataBean item, int position) {
        // Placeholder row: loadingState 1 hides both containers, -1 shows text without the
        // spinner, and any other value shows the spinner and the text.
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
            // Saves the current row index into the bean.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // formatd drops the trailing time part so only the date parts are joined with 至.
            String grabTime = formatd(item.GrabTime);
            String start = formatd(item.CycleStartDate);
            holder.shiyongzhouqi_tv.setText(start + "至" + grabTime);
            holder.shuliang_tv.setText(item.GratuityNum + "次");
            // Cents to yuan: SumMoney 30000 becomes 300.0f before Util.fromatNumber formats it
            // with 2.
            holder.danjia_tv.setText(Util.fromatNumber(item.Money * 1.0f / 100, 2) + "元");
            holder.jinee_tv.setText(Util.fromatNumber(item.SumMoney * 1.0f / 100, 2) + "元");
            // Rebound on every fillView call, capturing the current item so the link matches the
            // bean last bound to the row.
            holder.detail_tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (item.RedPacketId==0){
                        Toast.makeText(context, "暂时没有记录！", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i=new Intent(context,MingPianChiDaShangXQActivity.class);
                        // frgtype 1 is passed here, while the other record adapter passes 2 to the
                        // same activity.
                        i.putExtra("frgtype", 1);
                        i.putExtra("redPacketId", item.RedPacketId);
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Needed so the list checks isEnabled per row instead of treating every row as enabled.
        return false;
    }

    /**
     * Record fields keep their wire names; Money, SumMoney and RedPacketMoney are in cents, and
     * the first four fields exist only for placeholder rows.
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
        public int Money;              //单次金额
        public int SumMoney;           //总金额
        public int RedPacketMoney;     //成长基金累计金额
        public int GratuityNum;          //红包个数

    }

    @Override
    public boolean isEnabled(int position) {
        // getItem is expected to return a bean for every position; only placeholders are disabled.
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
        TextView shuliang_tv; // 数量
        TextView danjia_tv; // 单价
        TextView jinee_tv; // 金额
        TextView detail_tv; // 详细
    }
    /**
     * Takes off the last 9 characters (the length of " 00:00:00") whatever they are, then trims.
     * Input shorter than 9 characters throws, and so does null.
     */
    private String formatd(String time) {
        String suffix = " 00:00:00";
        return time.substring(0, time.length() - suffix.length()).trim();
    }
}

/*
 * Lists the rewards received in each billing period in a ListView, along with a status row that
 * shows loading progress. A DataBean with itemType 1 is the status row, and its loadingState
 * chooses between a spinner with text, text alone, or nothing; every other bean is a content row.
 * getView builds a row and stores its TaskHolder as the tag, and fillView switches between the two
 * containers and writes the texts. Amounts arrive as whole hundredths and are divided by 100 for
 * display. Tapping the detail text opens WeilingDaShangJiluXQActivity with frgtype 2 and the
 * record's RedPacketId, and tapping the status row calls the listener given to
 * setLoadingBtnClickListener.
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
 * 微令被打赏情况的记录
 */
public class WeilingBeiDaShangJiLuAdapter extends
        BaseAdapter<WeilingBeiDaShangJiLuAdapter.DataBean, WeilingBeiDaShangJiLuAdapter.TaskHolder> {

    /**
     * Called when the status row is tapped. While it is null, taps on that row do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    /**
     * Kept so the detail click handler can start an activity from a bound row.
     */
    private Context context;

    public WeilingBeiDaShangJiLuAdapter(FragmentActivity context) {
        super(context);
        this.context = context;

    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled row by row instead of treating every row as
        // clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Status rows (itemType 1) are disabled, so they get no row click or selection. getItem
        // must return a bean for every position.
        DataBean info = getItem(position);
        if (info.itemType == 1)
            return false;
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getView(int position) {
        // The holder is stored as the view's tag so fillView can reach the child views without
        // looking them up again.
        View view = mInflater.inflate(R.layout.weiling_beidashang_list_item, null);
        TaskHolder holder = new TaskHolder();
        holder.loading_container = view.findViewById(R.id.loading_container);
        // The field is read when the click happens, so a listener set after the row was built is
        // still called.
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
        holder.huode_jinee_tv = (TextView) view.findViewById(R.id.huode_jinee_tv);
        holder.juanzeng_jijin_tv = (TextView) view.findViewById(R.id.juanzeng_jijin_tv);
        holder.detail_tv = (TextView) view.findViewById(R.id.detail_tv);
        holder.liucun_jijin_tv = (TextView) view.findViewById(R.id.liucun_jijin_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TaskHolder holder, final DataBean item, final int position) {
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // State 1 also hides the status container, so with the content hidden as well the row
            // shows nothing.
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
            // Stores the row index on the bean; only content rows get it.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            // Builds "第" + RowNumber + "期(" + start + "至" + end + ")", with both dates shortened
            // by formatd.
            holder.shiyongzhouqi_tv.setText("第" + item.RowNumber + "期("
                    + formatd(item.CycleStartDate) + "至" + formatd(item.GrabTime) + ")");
            holder.shuliang_tv.setText("共" + item.GratuityNum + "次");
            holder.shuliang_detail_tv.setText("任务(" + item.Task + ")," + "请示("
                    + item.Request + ")," + "求助(" + item.Askhelp + ")," + "日志(" + item.Daily
                    + ")");
            // Money is in hundredths, so Money 150 shows "1.50元".
            holder.danjia_tv.setText(Util.fromatNumber(item.Money * 1f / 100, 2) + "元");
            // The earned total is GratuityNum times Money: 3 rewards at 150 give 450, shown as
            // "4.50元". The product is an int, so it wraps if it passes Integer.MAX_VALUE before
            // the float conversion.
            holder.huode_jinee_tv.setText(Util.fromatNumber(item.GratuityNum * item.Money * 1f / 100, 2) + "元");

            holder.juanzeng_jijin_tv.setText(Util.fromatNumber(item.RedPacketMoney * 1f / 100, 2) + "元");
            // The remainder is the earned total minus RedPacketMoney: 450 earned with
            // RedPacketMoney 200 shows "2.50元". It goes negative when RedPacketMoney is larger
            // than the earned total.
            holder.liucun_jijin_tv.setText(Util.fromatNumber((item.GratuityNum * item.Money - item.RedPacketMoney) * 1f / 100, 2) + "元");

            // A new listener is set on every bind so it captures this row's item. This adapter
            // sends frgtype 2, and the given-records adapter sends 1.
            holder.detail_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, WeilingDaShangJiluXQActivity.class);
                    i.putExtra("frgtype", 2);
                    i.putExtra("redPacketId", item.RedPacketId);
                    context.startActivity(i);
                }
            });

        }
    }

    /**
     * Cuts off the last nine characters, the length of " 00:00:00", and trims, so text in the form
     * "yyyy-MM-dd HH:mm:ss" keeps only its date part. Null or empty input returns "", and a
     * non-empty string shorter than nine characters makes substring throw.
     */
    private String formatd(String time) {
        if (Util.isNullOrEmpty(time)) {
            return "";
        } else {
            String date = time.substring(0, time.length() - " 00:00:00".length()).trim();
            return date;
        }
    }


    /**
     * Holds the child views of one row; getView finds them once and fillView reuses them.
     */
    class TaskHolder {

        public View loading_container;

        public View loading_progressbar;

        public TextView loading_text;

        LinearLayout content_container;
        public TextView shiyongzhouqi_tv;
        TextView shuliang_tv;
        TextView shuliang_detail_tv;
        TextView danjia_tv;
        TextView huode_jinee_tv;
        TextView juanzeng_jijin_tv;
        TextView liucun_jijin_tv;
        TextView detail_tv;

    }

    public static class DataBean implements Serializable {
        public int loadingState;//加载状态 1关闭视图 -1请求失败 其他为请求中
        public String loadingText;//提示文字

        /**
         * Row index written by fillView, for content rows only.
         */
        public int position;

        /**
         * A value of 1 marks the status row; any other value is a content row.
         */
        public int itemType;//数据类型

        public int RowNumber; // 期数
        public String CycleStartDate; // 计费周期开始日期
        public String GrabTime; // 计费周期截止日期
        public int RedPacketId; // 红包Id
        public int GratuityNum;//打赏次数
        public int Money; // 打赏金额
        /**
         * This adapter does not display SumMoney; it computes the earned total from GratuityNum
         * and Money instead.
         */
        public int SumMoney; // 红包 总金额
        public int RedPacketMoney; // 红包金额
        public int Task; // 任务打赏次数
        public int Request; // 请示打赏次数
        public int Askhelp; // 求助打赏次数
        public int Daily; // 日志打赏次数
        public int RecoedCount; // 打赏次数
        public int Result; // 结果

    }
}

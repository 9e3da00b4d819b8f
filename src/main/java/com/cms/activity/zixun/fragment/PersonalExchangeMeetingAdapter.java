/*
 * Adapter for exchange-meeting rows: each row shows a bulleted title, a start time and a charge
 * amount formatted to two decimals after a yuan sign. Empty text fields show "无" in place of the
 * value.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.ExchangeMeetingListBean;
import com.cms.adapter.BaseAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class PersonalExchangeMeetingAdapter extends BaseAdapter<ExchangeMeetingListBean.PageData,PersonalExchangeMeetingAdapter.DailyHolder> {

    public PersonalExchangeMeetingAdapter(Context context) {
        super(context);
    }

    @Override
    public void setList(List<ExchangeMeetingListBean.PageData> list) {
        mList.clear();
        mList.addAll(list);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    protected View getView(int position) {
        // Inflated without a parent; the holder goes in the view's tag so fillView can reach the
        // row's text views.
        View view = mInflater.inflate(R.layout.activity_zixun_personal_new_exchange_meeting_item, null);
        DailyHolder holder = new DailyHolder();
        holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        holder.money_tv=(TextView)view.findViewById(R.id.money_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(DailyHolder holder, ExchangeMeetingListBean.PageData item, int position) {
        // "12.5" shows as "¥ 12.50" and "0.5" as "¥ 0.50", since "##0.00" keeps one integer digit.
        // An unparsable amount is caught and the text is left as it was.
        if (!TextUtils.isEmpty(item.getChargeAmount())) {
            try {
                DecimalFormat df2 = new DecimalFormat("##0.00");
                holder.money_tv.setText("¥ " + df2.format(Float.parseFloat(item.getChargeAmount())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.money_tv.setText("¥ 0.00");
        }
        // A missing start time shows "无" instead of blank text.
        if (!TextUtils.isEmpty(item.getStartTime())) {
            holder.time_tv.setText(item.getStartTime());
        } else {
            holder.time_tv.setText("无");
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.title_tv.setText("● " + item.getTitle());
        } else {
            holder.title_tv.setText("无");
        }
    }

    class DailyHolder {
        public TextView title_tv;
        public TextView time_tv;
        public TextView money_tv;
    }
}

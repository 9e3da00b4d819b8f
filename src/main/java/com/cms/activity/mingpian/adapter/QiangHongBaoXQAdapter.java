/*
 * Renders the rows of a red-packet grab list. Each row is labelled with its grab index and shows
 * either a "not yet grabbed" state or the grabber's avatar, the grab time without seconds, and the
 * amount in yuan. getView inflates the row and stores a FuncHolder in its tag, and fillView binds
 * one DataBean. parseDate turns a "MM-dd HH:mm" string into a Calendar, returning null for null
 * input.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class QiangHongBaoXQAdapter extends BaseAdapter<QiangHongBaoXQAdapter.DataBean, QiangHongBaoXQAdapter.FuncHolder> {

    protected ListView parentListView;

    public QiangHongBaoXQAdapter(Context context) {
        super(context);
    }

    /**
     * One shared formatter instance, used only by parseDate; the pattern has no year field.
     */
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public void setParentListView(ListView parentListView) {
        this.parentListView = parentListView;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.fragment_mingpianchi_qianghongbaoxq_item, null);
        FuncHolder holder = new FuncHolder();
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.money_sum = (TextView) view.findViewById(R.id.money_sum);
        holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, DataBean info, int position) {
        holder.position = position;
        // Index is shown as given, for example 3 gives 第3次抢.
        String tag = "第" + info.Index + "次抢";
        holder.username_tv.setText(tag);
        // An ungrabbed row clears the avatar and time, so nothing from earlier bound data stays
        // visible.
        if (info.notGrab){
            holder.photo_iv.setImageDrawable(null);
            holder.money_sum.setText("还未抢");
            holder.time_tv.setText("");
        }else {
            // loadImage comes from the base adapter; R.drawable.sex_man_default is passed as the
            // fallback image.
            loadImage(info.Avatar, holder.photo_iv, R.drawable.sex_man_default);
            String time=info.CreateTime;
            // Cuts at the last colon, so "12:30:45" becomes "12:30"; a string whose only colon is
            // at index 0, or has none, is shown unchanged. CreateTime must not be null here.
            int idx=time.lastIndexOf(":");
            if(idx>0) {
                // drop the seconds part
                time = time.substring(0, idx);
            }
            holder.time_tv.setText(time);
            // Money is in cents; 520 becomes 5.2f and is shown with a leading plus sign.
            holder.money_sum.setText("+"+Util.fromatNumber(info.Money*1.0f/100,2)+"元");
        }
    }
    /**
     * Returns null only for null input. The Calendar is created before parsing, so on a parse
     * failure the stack trace is printed and a Calendar holding the current time is returned.
     */
    protected Calendar parseDate(String date) {
        Calendar cal = null;
        if (date == null) {
            return cal;
        }
        try {
            cal = Calendar.getInstance();
            cal.setTime(PARSE_DATE.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }


    public static class DataBean {
        public int Index;                  // 第几个
        /**
         * Drives fillView: true rows show 还未抢 and skip the avatar, time and amount.
         */
        public  boolean notGrab;         //是否还未抢

        public int Money;              //抢取金额
        public int UserId;              //用户Id
        public int RedPacketId;          //红包Id
        public String Avatar;//头像
        public String RealName;//真实姓名
        public int FromId;          //来自
        public int Sex;         //性别
        public int GrabRedPacketRecordId;          //抢红包记录Id
        public int RootId;
        public int DataId;

        public String CreateTime;   //创建时间
    }

    public class FuncHolder {
        /**
         * Set on every bind to the row index last shown.
         */
        int position;
        JumpImageView photo_iv;
        TextView username_tv;//名称
        TextView money_sum;      //金额
        TextView time_tv;    //时间
    }

}

/*
 * Binds reward records to list rows, showing either the recipient or the sender depending on
 * frgtype. getView inflates a row and stores a FuncHolder as its tag, and fillView fills that
 * holder from a DataBean. fillView loads the avatar with a sex-based default, shows Money in yuan
 * with a sign, builds the tip text and trims CreateTime for display. The signed-in user id is read
 * once in the constructor and decides the pronoun used in the tip.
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
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DaShangXQAdapter  extends
        BaseAdapter<DaShangXQAdapter.DataBean, DaShangXQAdapter.FuncHolder> {

    protected ListView parentListView;
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    /**
     * Set by the caller. A value of 1 shows the recipient's fields with a minus sign; any other
     * value, including the default 0, shows the sender's fields with a plus sign.
     */
    public int frgtype;
    private int iuserid;
    public DaShangXQAdapter(Context context) {
        super(context);
        // Captured once, so a later change of user is not seen by this adapter instance.
        iuserid = XmppManager.getInstance().getUserId();
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(
                R.layout.fragment_mingpianchi_dashangxq_item, null);
        FuncHolder holder = new FuncHolder();
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        holder.money_sum = (TextView) view.findViewById(R.id.money_sum);
        holder.tip_tv = (TextView) view.findViewById(R.id.tip_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, DataBean info, int position) {
        holder.position = position;

        // This neutral drawable is the fallback when Sex or ToSex is neither 1 nor 2.
        int defaultresid= R.drawable.sex_null;
        if(frgtype==1)//打赏给对方
        {
            if(info.ToSex==1)defaultresid = R.drawable.sex_man_default;
            else if(info.ToSex==2)defaultresid = R.drawable.sex_woman_default;
            holder.username_tv.setText(info.ToRealName);
            String avatar=info.ToAvatar;
            // The ".300.png" suffix is added only when Util.isNull treats the avatar path as
            // present, so a missing avatar reaches loadImage unchanged along with its sex default.
            if(!Util.isNull(avatar))avatar+=".300.png";
            loadImage(avatar, holder.photo_iv,defaultresid);
            // Money is stored in hundredths, so 1250 becomes 12.5 and is passed to
            // Util.fromatNumber with 2 decimal places.
            holder.money_sum.setText("-"+Util.fromatNumber(info.Money * 1.0f / 100, 2)+"元");
        }else
        {
            if(info.Sex==1)defaultresid = R.drawable.sex_man_default;
            else if(info.Sex==2)defaultresid = R.drawable.sex_woman_default;
            holder.username_tv.setText(info.RealName);
            String avatar=info.Avatar;
            if(!Util.isNull(avatar))avatar+=".300.png";
            loadImage(avatar, holder.photo_iv,defaultresid);
            holder.money_sum.setText("+"+Util.fromatNumber(info.Money * 1.0f / 100, 2)+"元");
        }

        // Explain 1 picks the praise sentence and any other value picks the request sentence. The
        // pronoun is third person when the record's UserId is the signed-in user and first person
        // otherwise.
        holder.tip_tv.setText(info.Explain==1?("赞了"+(info.UserId==iuserid?"他":"我")+"上传的视频简介非常棒"):("希望"+(info.UserId==iuserid?"他":"我")+"能上传一个视频简介"));
        String time=info.CreateTime;
        // Cutting at the last colon drops the final field, then cutting after the first hyphen
        // drops the leading field, so "A-B-C D:E:F" shows as "B-C D:E". An index of 0 or -1 leaves
        // the string unchanged, and CreateTime must not be null here.
        int index=time.lastIndexOf(":");
        if(index>0){
            time=time.substring(0, index);
        }
        index=time.indexOf("-");
        if(index>0){
            time=time.substring(index+1, time.length());
        }
        holder.time_tv.setText(time);


    }

    public class FuncHolder {
        JumpImageView photo_iv;
        TextView username_tv,time_tv,money_sum,tip_tv;
        int position;
    }
    protected Calendar parseDate(String date) {
        Calendar cal = null;
        if (date == null) {
            return cal;
        }

        try {
            cal = Calendar.getInstance();
            cal.setTime(PARSE_DATE.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cal;
    }
    public static class DataBean{
        public int RecordId;
        public int RootId;
        public int UserId;
        public String RealName;
        public int Sex;
        public String Avatar;
        public int ToUserId;
        public String ToRealName;
        public int ToSex;
        public String ToAvatar;
        /**
         * An integer count of hundredths, divided by 100 for display in fillView.
         */
        public int Money;
        public int Explain;
        public String CreateTime;
        public String GrabTime;
        public int RedPacketId;
        public int RedPacketMoney;
    }

}

/*
 * Builds list rows for gratuity records: getView inflates one row layout and binds its widgets
 * into a FuncHolder set as the view's tag, and fillView writes one RedPacketGratuityRecordBean
 * into those widgets. A row shows the giver's avatar or a sex-based placeholder, the giver's and
 * receiver's names, a marker when the giver is the logged-in user, the time, a description of the
 * source item and the amount. The current user id is read once in the constructor, so rows are
 * compared against the user at creation time.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SeeMoreQubudaShangAdapter extends BaseAdapter<RedPacketGratuityRecordBean, SeeMoreQubudaShangAdapter.FuncHolder> {

    /**
     * parseDate is the only user of this pattern here; any CreateTime or DailyDate that does not
     * match "yyyy-MM-dd HH:mm:ss" fails to parse.
     */
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    protected final SimpleDateFormat PARSE_DATE2 = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.getDefault());
    protected ListView parentListView;
    private ArrayList<RedPacketGratuityRecordBean> gratuityRecordList;
    private boolean isAllGratuity = false;
    private boolean isMyGratuity = true;
    private boolean isMyBeGratuity = false;
    /**
     * User id taken from XmppManager at construction; the marker compares each record's UserId
     * against it.
     */
    int iuserid = 0;
    ArrayList<View> viewList = new ArrayList<View>();

    public void setParentListView(ListView parentListView) {
        this.parentListView = parentListView;
    }

    private String httpBase;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public SeeMoreQubudaShangAdapter(Context context) {
        super(context);
        iuserid = XmppManager.getInstance().getUserId();
        httpBase = ImageFetcherFectory.getHttpBase(mContext);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.sex_man_default)
                .showImageOnFail(R.drawable.sex_man_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.fragment_seemore_quanbudashang_item, null);

        FuncHolder holder = new FuncHolder();
        holder.att_img = (JumpImageView) view.findViewById(R.id.att_img);
        holder.dashangren_name_tv = (TextView) view
                .findViewById(R.id.dashangren_name_tv);
        holder.beidashagnren_tv = (TextView) view
                .findViewById(R.id.beidashagnren_tv);
        holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
        holder.att_time = (TextView) view.findViewById(R.id.att_time);
        holder.me_tv = (TextView) view.findViewById(R.id.me_tv);

        holder.dashang_money_tv = (TextView) view
                .findViewById(R.id.dashang_money_tv);
        view.setTag(holder);
        // Every inflated row is kept in viewList; nothing here removes them.
        viewList.add(view);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder,
                            RedPacketGratuityRecordBean info, int position) {

        holder.position = position;
        String url = info.getAvatar();
        // With an avatar, a sex-based default is passed to loadImage (1 man, 2 woman, any other
        // value sex_null); without one, that same placeholder is set directly.
        if (url != null && !url.isEmpty()) {

            holder.att_img.setVisibility(View.VISIBLE);
            // The size suffix is appended, so "abc" becomes "abc.300.png".
            if (!Util.isNull(url))
                url += ".300.png";
            int defaultresid = R.drawable.sex_null;
            if (info.getSex() == 1) {
                defaultresid = R.drawable.sex_man_default;
            } else if (info.getSex() == 2) {
                defaultresid = R.drawable.sex_woman_default;
            }
            loadImage(url, holder.att_img, defaultresid);
        } else {
            int sex = info.getSex();
            if (sex == 1) {
                holder.att_img.setImageResource(R.drawable.sex_man_default);
            } else if (sex == 2) {
                holder.att_img.setImageResource(R.drawable.sex_woman_default);
            } else {
                holder.att_img.setImageResource(R.drawable.sex_null);
            }

        }

        // 打赏人的名字
        String realName = info.getRealName();

        holder.dashangren_name_tv.setText(realName);

        // Hidden first, so the marker shows only when the record's UserId equals iuserid.
        holder.me_tv.setVisibility(View.GONE);

        //是不是我打赏的
        if (info.getUserId() == iuserid) {

            holder.me_tv.setVisibility(View.VISIBLE);
        }
        // 被打赏人的名字
        {
            String toRealName = info.getToRealName();
            holder.beidashagnren_tv.setText(toRealName);
        }
        if (info.getCreateTime() != null && !info.getCreateTime().isEmpty()) {
            // Util.showTime5 formats the parsed Calendar; a null or empty CreateTime clears the
            // text instead.
            String headerDate = Util.showTime5(parseDate(info.getCreateTime()), "");
            holder.att_time.setText(headerDate);
        } else {
            holder.att_time.setText("");
        }


        // Default description: FromId 1, FullDataId 12, GlobalNo 3 gives "任务(12)的第3条信息"; an id
        // other than 1, 2, 3 or 8 yields an empty module name.
        String contentdata = getmodelname(info.getFromId()) + "("+ info.getFullDataId() + ")的第" + info.getGlobalNo() + "条信息";


        // For FromId 8 with a DailyDate, the text becomes that date in Util.DATE_FORMAT_DATE plus
        // "的日志"; if this throws, the default text built above stays.
        if(info.getFromId() == 8){
            try {
                if(!Util.isNullOrEmpty(info.getDailyDate())){
                    contentdata = Util.DATE_FORMAT_DATE.format(parseDate(info.getDailyDate()).getTime()) + "的日志";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        holder.content_tv.setText(contentdata);

        // 打赏金额
        if (info.getMoney() != 0 && holder.dashang_money_tv != null) {
            // Money is in hundredths: 1234 becomes 12.34 and shows as "12.34元"; a zero amount
            // clears the field.
            float f_money = (float) info.getMoney() / 100;
            DecimalFormat df = new DecimalFormat("0.00");
            String money = df.format(f_money);
            holder.dashang_money_tv.setText(money + "元");
        } else if (holder.dashang_money_tv != null) {
            holder.dashang_money_tv.setText("");
        }

    }



    /**
     * Unmapped ids return an empty string.
     */
    private String getmodelname(int fromid){
        String modelname = "";
        switch (fromid){
            case 1:
                modelname = "任务";
                break;
            case 2:
                modelname = "请示";
                break;
            case 3:
                modelname = "求助";
                break;
            case 8:
                modelname = "日志";
                break;

        }
        return modelname;
    }

    /**
     * Returns null for null input; on a parse failure the exception is printed and the Calendar
     * still holds the current time, not null.
     */
    protected Calendar parseDate(String str_date) {
        Calendar calendar = null;
        if (str_date == null)
            return null;
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(PARSE_DATE.parse(str_date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Widget references for one row plus the position it was last bound to.
     */
    public class FuncHolder {
        JumpImageView att_img;
        TextView me_tv;
        TextView dashangren_name_tv;
        TextView beidashagnren_tv;
        TextView content_tv;
        TextView att_time;
        TextView dashang_money_tv;

        int position;
    }

}

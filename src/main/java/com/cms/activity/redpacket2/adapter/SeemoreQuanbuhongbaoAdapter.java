/*
 * Builds list rows for grabbed red-packet records: getView inflates the row layout and collects
 * its widgets into a FuncHolder set as the view's tag, and fillView writes one
 * GrabRedPacketRecordBean into them. Each row shows the grabber's avatar or a sex-based
 * placeholder, a marker for the user id given through setUserId, a best-pick icon, the amount or a
 * no-win text, a shortened name and the record time. setUserId needs to come before rows are
 * filled, since mUserId starts at 0 and each row is compared against whatever it holds then.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SeemoreQuanbuhongbaoAdapter extends BaseAdapter<GrabRedPacketRecordBean, SeemoreQuanbuhongbaoAdapter.FuncHolder> {
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    protected ListView parentListView;

    ArrayList<View> viewList;
    private Context mContext;
    private String httpBase;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Zero until setUserId is called; compared with each record's UserId in fillView.
     */
    private int mUserId;

    public void setUserId(int userid) {
        mUserId = userid;
    }

    public void setParentListView(ListView parentListView) {
        this.parentListView = parentListView;
    }

    public SeemoreQuanbuhongbaoAdapter(Context context) {
        super(context);
        mContext = context;
        viewList = new ArrayList<View>();
        httpBase = ImageFetcherFectory.getHttpBase(mContext);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.sex_man_default)
                .showImageOnFail(R.drawable.sex_man_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected View getView(int position) {

        View view = mInflater.inflate(R.layout.fragment_seemore_quanbuhongbao_item, null);

        FuncHolder holder = new FuncHolder();


        holder.att_img = (JumpImageView) view.findViewById(R.id.att_img);
        holder.qianghongbaoren_tv = (TextView) view
                .findViewById(R.id.qianghongbaoren_tv);
        holder.me_tv = (TextView) view.findViewById(R.id.me_tv);
        holder.img_yunqiwang = (ImageView) view.findViewById(R.id.img_yunqiwang);
        holder.jine_tv = (TextView) view.findViewById(R.id.jine_tv);
        holder.att_time = (TextView) view.findViewById(R.id.att_time);

        view.setTag(holder);
        viewList.add(view);

        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, GrabRedPacketRecordBean info, int position) {

        holder.position = position;

        String url = info.getAvatar();


        // With an avatar, ".300.png" is appended unless Util.isNull reports the URL null, and
        // loadImage gets a default chosen by sex as in the branch below.
        if (url != null && !url.isEmpty()) {

            holder.att_img.setVisibility(View.VISIBLE);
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
            // With no avatar, sex 1 shows the man placeholder, 2 the woman placeholder and any
            // other value sex_null.
            int sex = info.getSex();
            if (sex == 1) {
                holder.att_img.setImageResource(R.drawable.sex_man_default);
            } else if (sex == 2) {
                holder.att_img.setImageResource(R.drawable.sex_woman_default);
            } else {
                holder.att_img.setImageResource(R.drawable.sex_null);
            }

        }
        // INVISIBLE rather than GONE, so the marker keeps its space in the layout when hidden.
        if (mUserId == info.getUserId()) {
            holder.me_tv.setVisibility(View.VISIBLE);
        } else {
            holder.me_tv.setVisibility(View.INVISIBLE);

        }

        // The best flag toggles the icon the same way, keeping its space when hidden.
        if (info.best) {

            holder.img_yunqiwang.setVisibility(View.VISIBLE);
        } else {

            holder.img_yunqiwang.setVisibility(View.INVISIBLE);

        }
        String lingqijie = "";
        // A money of 0 shows "未中奖"; otherwise hundredths are converted, so 250 becomes 2.5, is
        // passed to Util.fromatNumber with 2, and "元" follows.
        if (info.getMoney() == 0) {

            lingqijie += "未中奖";
        } else {
            lingqijie += (Util.fromatNumber((float) info.getMoney() / 100, 2)) + "元";
        }
        holder.jine_tv.setText(lingqijie);

        String realName = info.getRealName();
        // Names longer than six characters are cut to their first five plus "...": a
        // seven-character name shows five characters and the ellipsis, while a six-character name
        // shows whole.
        if (realName != null && realName.length() > 6) {
            realName = realName.substring(0, 5) + "...";
        }
        holder.qianghongbaoren_tv.setText(realName);


        if (info.getCreateTime() != null && !info.getCreateTime().isEmpty()) {
            // Uses Util.showTime here, not the showTime5 used by the gratuity list.
            String headerDate = Util.showTime(parseDate(info.getCreateTime()), "");
            holder.att_time.setText(headerDate);
        } else {
            holder.att_time.setText("");
        }

    }

    /**
     * Null input returns null; unparseable text prints the exception and returns a Calendar still
     * set to the current time.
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
     * Widget references for one row and the position last bound to it.
     */
    public class FuncHolder {

        TextView qianghongbaoren_tv;
        TextView me_tv;
        TextView jine_tv;
        ImageView img_yunqiwang;
        TextView att_time;
        JumpImageView att_img;
        int position;
    }

}

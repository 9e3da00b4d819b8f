/*
 * Binds red-packet grab records to rows that show the avatar, name, amount and time, a marker on
 * the current user's row and a badge on the best record. The caller supplies the current user id
 * through setUserId, and until then it is 0. The image host base, display options and ImageLoader
 * are set up once in the constructor and reused for every avatar.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.view.View;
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

public class LingQuXiangQingAdapter  extends
        BaseAdapter<GrabRedPacketRecordBean, LingQuXiangQingAdapter.FuncHolder> {

    protected ListView parentListView;
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private Context mContext ;
    private int mUserId;
    /**
     * Every row view created by getView is appended here and never removed.
     */
    ArrayList<View> viewList;

    private String httpBase;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public LingQuXiangQingAdapter(Context context) {
        super(context);
        mContext = context;
        viewList = new ArrayList<View>();
        httpBase = ImageFetcherFectory.getImageHttpBase(mContext);

        // The loader shows this male default for empty or failed URLs, which is separate from the
        // sex-based drawables fillView sets when the avatar is blank.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.sex_man_default)
                .showImageOnFail(R.drawable.sex_man_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();

        imageLoader = ImageLoader.getInstance();
    }
    public void setUserId(int iuserid){
        mUserId = iuserid;
    }
    public void setParentListView(ListView listView){
        parentListView = listView;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(
                R.layout.fragment_mingpianchi_lingquxq_item, null);
        FuncHolder holder = new FuncHolder();
        holder.att_img = (JumpImageView) view.findViewById(R.id.att_img);
        holder.mine_tv = (TextView) view.findViewById(R.id.mine_tv);
        holder.att_money = (TextView) view.findViewById(R.id.att_money);
        holder.att_name = (TextView) view.findViewById(R.id.att_name);
        holder.att_time = (TextView) view.findViewById(R.id.att_time);
        holder.img_yunqiwang = (TextView) view.findViewById(R.id.img_yunqiwang);
        view.setTag(holder);
        viewList.add(view);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, GrabRedPacketRecordBean info, int position) {
        holder.position = position;
        String avatar = info.getAvatar();
        // A null or empty avatar skips the network load and picks a drawable by sex: 1 gives the
        // male one, 2 the female one, and anything else the neutral one.
        if(avatar==null||avatar.isEmpty()){
            if(info.getSex()==1)
                holder.att_img.setImageResource(R.drawable.sex_man_default);
            else if(info.getSex()==2)
                holder.att_img.setImageResource(R.drawable.sex_woman_default);
            else
                holder.att_img.setImageResource(R.drawable.sex_null);
        }else{
            holder.att_img.setVisibility(View.VISIBLE);
            avatar = avatar+".300.png";
            // The URL is host base + avatar + ".300.png" + a fixed version query, so an avatar of
            // "u/7" loads base + "u/7.300.png" + the query.
            imageLoader.displayImage(httpBase + avatar+"?v=0012003", holder.att_img, options);
        }

        if(mUserId ==info.getUserId())
            holder.mine_tv.setVisibility(View.VISIBLE);
        else
            holder.mine_tv.setVisibility(View.GONE);

        // best is read as a public field, unlike the other values, which come through getters.
        if(info.best)
            holder.img_yunqiwang.setVisibility(View.VISIBLE);
        else
            holder.img_yunqiwang.setVisibility(View.GONE);

        // Money is stored in hundredths. Zero shows the no-prize label, while 250 becomes 2.5, is
        // formatted with two decimals and gets the yuan suffix.
        holder.att_money.setText(info.getMoney()==0?"未中奖":Util.fromatNumber(info.getMoney()/100f, 2)+"元");
        holder.att_name.setText(info.getRealName());

        if(info.getCreateTime()==null||info.getCreateTime().isEmpty()){
            holder.att_time.setText("");
        }else{
            // The time is parsed and then reformatted with the same "MM-dd HH:mm" pattern. If
            // parsing fails, parseDate still returns the Calendar it created before parsing, so
            // the row shows the current time.
            String headerDate = PARSE_DATE.format(parseDate(info.getCreateTime()).getTime());
            holder.att_time.setText(headerDate);
        }
    }

    public class FuncHolder {
        JumpImageView att_img;
        TextView att_money,att_name,att_time,mine_tv,img_yunqiwang;
        int position;
    }
    /**
     * Returns null only for null input. Otherwise it returns a Calendar set to the parsed value,
     * or left at the current time when parsing throws.
     */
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
}

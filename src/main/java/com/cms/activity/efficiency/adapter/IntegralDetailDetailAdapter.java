/*
 * Renders a list of score records, each showing a signed point amount, an operation message and a
 * creation time, with any row whose itemType is 1 drawn as a loading footer. Rows come from the
 * getView(int, ViewGroup) overload, which inflates against the parent and keeps the children in an
 * ItemHolder. fillView then fills that holder from one TicketnewInfo. Footer text taps go to the
 * listener set through setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.TicketnewInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IntegralDetailDetailAdapter extends BaseAdapter<TicketnewInfo, IntegralDetailDetailAdapter.ItemHolder> {


    private Context context;
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Parsing pattern for createtime; the input must carry a millisecond part after the seconds,
     * and the second format writes the same fields without it.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public IntegralDetailDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // itemType 1 marks the loading footer, which is disabled so it takes no item clicks;
        // because areAllItemsEnabled returns false, ListView asks this for each row.
        TicketnewInfo info = getItem(position);
        return info.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        return null;
    }

    @Override
    protected View getView(int position, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();
        // Passing the parent with attachToRoot false applies the layout root's layout parameters
        // for that parent without adding the view to it.
        View view = mInflater.inflate(R.layout.efficiency_detaildetail_item, parent, false);

        holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
        holder.tv_operate = (TextView) view.findViewById(R.id.tv_operate);
        holder.datetime_tv = (TextView) view.findViewById(R.id.datetime_tv);
        holder.userinfo_rl = (RelativeLayout) view.findViewById(R.id.userinfo_rl);
        holder.sign_tv = (TextView) view.findViewById(R.id.sign_tv);

        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, TicketnewInfo info, int position) {

        if (info.itemType == 1) {
            holder.userinfo_rl.setVisibility(View.GONE);

            // Made visible before the state check because a reused row may have it hidden.
            // loadingState 1 hides it again, -1 shows the text without the spinner, and any other
            // value shows both.
            holder.loading_container.setVisibility(View.VISIBLE);
            if (info.loadingState == 1) {  // 加载完毕
                holder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        } else {
            holder.userinfo_rl.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            // isreward 1 gives "+" and one color, and any other value gives "-" and a second
            // color. Both branches set the text and the color, so a reused row never keeps the
            // other sign's styling; calcscore 5 with isreward 1 reads "+" and "5分".
            if (info.isreward == 1) {
                holder.sign_tv.setText("+");
                holder.index_tv.setText(info.calcscore + "分");
                holder.sign_tv.setTextColor(Color.parseColor("#FF745D"));
                holder.index_tv.setTextColor(Color.parseColor("#FF745D"));
            } else {
                holder.sign_tv.setText("-");
                holder.index_tv.setText(info.calcscore + "分");
                holder.sign_tv.setTextColor(Color.parseColor("#888990"));
                holder.index_tv.setTextColor(Color.parseColor("#888990"));
            }

            holder.tv_operate.setText(info.recordmsg);

            // Cleared first, so a null, empty or unparseable createtime leaves the field blank
            // rather than showing the time from a previously bound record.
            holder.datetime_tv.setText(null);

            if (!Util.isNullOrEmpty(info.createtime)) {
                try {
                    // Parsing and then reformatting only drops the milliseconds: a value ending in
                    // "12:30:45.120" is shown ending in "12:30:45". Input that does not match
                    // throws ParseException, which is printed, and the field stays blank.
                    Date dt = DATE_FORMAT.parse(info.createtime);
                    String fd = DATE_FORMAT2.format(dt);
                    holder.datetime_tv.setText(fd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class ItemHolder {
        TextView index_tv;
        TextView sign_tv;

        TextView tv_operate;

        TextView datetime_tv;

        RelativeLayout userinfo_rl;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;

    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

  }

/*
 * Renders a list of score records, each row showing a running index, a title, a point value and a
 * record date, with any row whose itemType is 1 drawn as a loading footer. getView inflates a row
 * and keeps its children in an ItemHolder, and fillView binds one EfficiencyInfo to it. Taps on
 * the footer text go to the listener set through setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage;
import com.cms.xmpp.packet.model.EfficiencyInfo;

public class MyEfficiencysScoreAdapter extends BaseAdapter<EfficiencyInfo, MyEfficiencysScoreAdapter.ItemHolder> {

    private Context context;
    /**
     * Checked for null at tap time, so a footer tap with no listener set does nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;

    public MyEfficiencysScoreAdapter(Context context) {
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

    /**
     * itemType 1 rows are the footer and are disabled; because areAllItemsEnabled returns false,
     * ListView asks this for each row.
     */
    @Override
    public boolean isEnabled(int position) {
        EfficiencyInfo info = getItem(position);
        return info.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.efficiency_scorerange_item, null);

        holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
        holder.userinfo_rl = (RelativeLayout) view.findViewById(R.id.userinfo_rl);
        holder.departname_tv = (TextView) view.findViewById(R.id.departname_tv);


        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Attached once per inflated row; it calls whichever listener is current when the tap
        // happens.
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
    protected void fillView(ItemHolder holder, EfficiencyInfo info, int position) {

        if (info.itemType == 1) {
            holder.index_tv.setVisibility(View.GONE);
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
            holder.index_tv.setVisibility(View.VISIBLE);
            holder.userinfo_rl.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // The number comes from the list position, not from the data: position 0 shows "1" and
            // position 4 shows "5". Adding "" keeps setText from reading the int as a resource id.
            holder.index_tv.setText((position + 1) + "");
            holder.tv_user_name.setText(info.title);
            holder.score_tv.setText(info.calcscore + "分");
            // recorddate is shown in the view looked up as departname_tv.
            holder.departname_tv.setText(info.recorddate);
        }
    }

    class ItemHolder {
        CircularImage iv_avator;
        TextView tv_user_name;

        TextView score_tv;
        TextView description_tv;

        TextView departname_tv;

        TextView index_tv;

        RelativeLayout userinfo_rl;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;

    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

}

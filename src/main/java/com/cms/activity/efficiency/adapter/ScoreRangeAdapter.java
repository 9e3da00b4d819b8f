/*
 * Binds EfficiencyRankingInfo records to rows of a score ranking, where a record with itemType 1
 * is a loading footer instead. getView inflates a row and caches its child views in an ItemHolder
 * stored as the tag. fillView then shows either the person section or the footer. For entries, the
 * rank number comes from the record's num, and the badge colours come from textcolor and bgcolor.
 * A tap on the footer text is forwarded to the listener from setLoadingBtnClickListener, and
 * footer rows are not selectable.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;

public class ScoreRangeAdapter extends BaseAdapter<EfficiencyRankingInfo, ScoreRangeAdapter.ItemHolder> {
    /**
     * Receives footer-text taps. If it is null, taps are ignored.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Needed by getDefaultBackground to convert dp to pixels.
     */
    private Context context;

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public ScoreRangeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only itemType 1, the footer, is disabled.
        EfficiencyRankingInfo item = getItem(position);
        return item.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // Each call inflates a new row. The holder set as its tag hands the looked-up views to
        // fillView.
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
        // The listener field is read on click, so one set after the rows exist still receives
        // taps.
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
    protected void fillView(ItemHolder holder, EfficiencyRankingInfo item, int position) {

        // Both branches set the index, person and footer visibility, so a row bound again with the
        // other type shows only its own parts.
        if (item.itemType == 1) {
            //类型是加载更多
            holder.index_tv.setVisibility(View.GONE);
            holder.userinfo_rl.setVisibility(View.GONE);

            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer, -1 shows text without a spinner, and any other
            // value shows the spinner and the text.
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
            holder.index_tv.setVisibility(View.VISIBLE);
            holder.userinfo_rl.setVisibility(View.VISIBLE);

            holder.loading_container.setVisibility(View.GONE);
            // Positions 0 to 2 get a 15dp rounded badge filled with bgcolor used as a colour. From
            // position 3 on, bgcolor is passed as a background resource id instead, which replaces
            // that badge.
            holder.index_tv.setTextColor(item.textcolor);
            holder.index_tv.setBackgroundDrawable(getDefaultBackground(item.bgcolor));
            if (position > 2) {
                holder.index_tv.setBackgroundResource(item.bgcolor);
            }
            // The rank shown is the record's own num, not derived from the position.
            holder.index_tv.setText(item.num + "");
            holder.tv_user_name.setText(item.realname);
            holder.departname_tv.setText(item.departname + " " + item.rolename);
            // Score is followed by the unit 分, so calcscore 88 is shown as "88分".
            holder.score_tv.setText(item.calcscore + "分");
            holder.description_tv.setText(item.levelname + "");
            // The sex-based default head is set before any load, so an empty avatar still replaces
            // a picture left from an earlier bind.
            holder.iv_avator.setImageResource(getHeadResId(item.sex));
            if (!Util.isNullOrEmpty(item.avatar)) {
                String s = item.avatar + ".90.png";
                String imageComp = item.avatar;

                loadUserImageHeader(item.avatar, holder.iv_avator, item.sex);
            }
        }
    }


    class ItemHolder {
        CircularImage iv_avator;
        TextView index_tv;
        TextView tv_user_name;
        TextView score_tv;
        TextView description_tv;
        RelativeLayout userinfo_rl;
        TextView departname_tv;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    /**
     * Builds a solid rounded rectangle in the given ARGB colour, with 15dp x and y radii on all
     * four corners. It is used as the index badge for the first three positions.
     */
    private ShapeDrawable getDefaultBackground(int badgeColor) {
        int r = Util.dp2px(context, 15);
        float outerR[] = {r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }


    /**
     * Implemented by the owning screen to react when the footer text is tapped.
     */
    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }
}

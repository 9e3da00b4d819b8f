/*
 * Binds EfficiencyRewardInfo records to rows showing a ranked person, their cash reward and the
 * rule that produced it, where a record with itemType 1 is a loading footer instead. getView
 * inflates a row and keeps its child views in an ItemHolder stored as the tag. fillView then shows
 * either the person sections or the footer. Entry rows number themselves from the list position
 * and reformat the createtime text for display. Footer rows are disabled, and a tap on their text
 * is forwarded to the listener set with setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyRewardInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RewardRecordsAdapter extends BaseAdapter<EfficiencyRewardInfo, RewardRecordsAdapter.ItemHolder> {

    /**
     * Format that createtime is expected in, including seconds and milliseconds.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Shorter display format ending at minutes.
     */
    SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Receives footer-text taps. If it is null, taps do nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Used to convert dp to pixels in getDefaultBackground.
     */
    private Context context;

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public RewardRecordsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the footer (itemType 1) is disabled. Every other itemType is a selectable record.
        EfficiencyRewardInfo item = getItem(position);
        return item.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // A new row is inflated on each call, and its looked-up views travel to fillView through
        // the tag.
        View view = mInflater.inflate(R.layout.efficiency_rewardrecord_item, null);
        holder.iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
        holder.userinfo_rl = (RelativeLayout) view.findViewById(R.id.userinfo_rl);
        holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
        holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
        holder.tv_userinfo = (TextView) view.findViewById(R.id.tv_userinfo);

        holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
        holder.kaohezhouqi_tv = (TextView) view.findViewById(R.id.kaohezhouqi_tv);
        holder.date_tv = (TextView) view.findViewById(R.id.date_tv);

        holder.info_rl = (RelativeLayout) view.findViewById(R.id.info_rl);
        holder.moneyreward_tv = (TextView) view.findViewById(R.id.moneyreward_tv);
        holder.tv_rewardrule = (TextView) view.findViewById(R.id.tv_rewardrule);

        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Reads the listener field at click time, so a listener set later still gets the tap.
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
    protected void fillView(ItemHolder holder, EfficiencyRewardInfo item, int position) {

        // Both branches set every section's visibility, so a row bound again with the other type
        // never shows leftover sections.
        if (item.itemType == 1) {
            //类型是加载更多
            holder.index_tv.setVisibility(View.GONE);
            holder.userinfo_rl.setVisibility(View.GONE);
            holder.info_rl.setVisibility(View.GONE);

            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer, -1 shows the text only, and any other value shows
            // the spinner and the text.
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
            holder.info_rl.setVisibility(View.VISIBLE);


            holder.loading_container.setVisibility(View.GONE);
            // Gives a 1-based rank from the 0-based position, so position 2 shows "3".
            holder.index_tv.setText((position + 1) + "");
            holder.tv_username.setText(item.realname);
            holder.tv_userinfo.setText(item.departname + " " + item.rolename);
            // Sets the sex-based default head before any load, so an empty avatar still clears a
            // picture left from an earlier bind.
            holder.iv_avator.setImageResource(getHeadResId(item.sex));
            if (!Util.isNullOrEmpty(item.avatar)) {
                String imageComp = item.avatar;
                loadUserImageHeader(item.avatar, holder.iv_avator, item.sex);
            }


            // rewardresult is shown with a cash-reward label and the unit 元, whatever its value.
            holder.moneyreward_tv.setText("现金奖励:" + item.rewardresult + "元");
            // For example, score 10 and multiple 5 read "奖励规则:10分等于5元".
            holder.tv_rewardrule.setText("奖励规则:"+item.score+"分等于"+item.multiple+"元");


            holder.kaohezhouqi_tv.setText(item.cyclename);
            holder.score_tv.setText("令分值:" + item.calcscore);
            // Cleared first, so a null or unparsable createtime leaves the date empty instead of
            // showing an old one.
            holder.date_tv.setText(null);
            if (item.createtime != null) {
                try {
                    // Parses with the full pattern and prints without seconds and milliseconds. A
                    // parse failure throws, is logged and leaves the date blank.
                    Date d = DATE_FORMAT.parse(item.createtime);
                    holder.date_tv.setText(DATE_FORMAT2.format(d));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    class ItemHolder {
        ImageView iv_avator;
        RelativeLayout userinfo_rl;
        TextView index_tv;
        TextView tv_username;
        TextView tv_userinfo;
        TextView score_tv;
        TextView kaohezhouqi_tv;
        TextView date_tv;

        RelativeLayout info_rl;
        TextView moneyreward_tv;
        TextView tv_rewardrule;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    /**
     * Builds a solid rounded rectangle in the given ARGB colour, with 5dp x and y radii on all
     * four corners and no inner cut-out.
     */
    private ShapeDrawable getDefaultBackground(int badgeColor) {
        int r = Util.dp2px(context, 5);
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

/*
 * Renders a ranking list in which each data row shows a rank label, a name and an avatar, while a
 * row whose itemType is 1 is drawn as a loading footer instead. getView inflates one row and keeps
 * its child views in an ItemHolder, and fillView then shows either the ranking views or the footer
 * views from one EfficiencyRankingInfo. Taps on the footer text are passed to the listener given
 * to setLoadingBtnClickListener, if there is one when the tap happens.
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
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;

public class HonorWallListAdapter extends BaseAdapter<EfficiencyRankingInfo, HonorWallListAdapter.ItemHolder> {


    private Context context;
    private OnLoadingBtnClickListener loadingBtnClickListener;
    public HonorWallListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    /**
     * Returning false tells ListView to ask isEnabled row by row, which is what lets the footer
     * row be non-clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with itemType 1 are the loading footer and are reported disabled, so they take no
        // item clicks; every other itemType counts as a normal row.
        EfficiencyRankingInfo info = getItem(position);
        return info.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.efficiency_honorwalllist_item, null);

        holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
        holder.userinfo_rl = (RelativeLayout) view.findViewById(R.id.userinfo_rl);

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
    protected void fillView(ItemHolder holder, EfficiencyRankingInfo info, int position) {

        if (info.itemType == 1) {
            holder.index_tv.setVisibility(View.GONE);
            holder.userinfo_rl.setVisibility(View.GONE);

            // Made visible first because a reused row may have it hidden. loadingState 1 then
            // hides the whole footer, -1 shows only the text with no spinner, and any other value
            // shows both the spinner and the text.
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

            // Uses the rank from the data, not the list position; num 3 gives "第 3 名".
            holder.index_tv.setText("第 " + info.num + " 名");

            holder.tv_user_name.setText(info.realname);
            // The default image derived from info.sex is set first, so a reused row never keeps
            // the previous person's picture; only a non-empty avatar then goes to
            // loadUserImageHeader.
            holder.iv_avator.setImageResource(getHeadResId(info.sex));
            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
            }
        }
    }

    class ItemHolder {
        CircularImage iv_avator;
        TextView tv_user_name;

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

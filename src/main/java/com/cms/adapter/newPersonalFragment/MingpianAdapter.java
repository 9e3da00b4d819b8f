/*
 * Shows business-card entries as rows of card image and shortened name, marking the row whose user
 * ID matches the one set through setiUserId. getView builds the row and its holder; fillView
 * chooses which card image to load and resets the marker and play icon on each call before
 * deciding whether to show them.
 */
package com.cms.adapter.newPersonalFragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;

import java.util.List;

public class MingpianAdapter extends BaseAdapter<MingPianChiAdapter.MinpianChiItem , MingpianAdapter.MingpianInfoHolder> {
    /**
     * ID compared with each item's user ID to show the marker; stays 0 until setiUserId is called.
     */
    private int iUserId = 0;

    public MingpianAdapter(Context context) {
        super(context);
    }

    public MingpianAdapter(Context context, List<MingPianChiAdapter.MinpianChiItem> mList) {
        super(context, mList);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.mingpian_item, null);
        MingpianInfoHolder mingpianInfoHolder = new MingpianInfoHolder();
        mingpianInfoHolder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
        mingpianInfoHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        mingpianInfoHolder.divider_line_v = view.findViewById(R.id.divider_line_v);
        mingpianInfoHolder.indicate_iv = (ImageView) view.findViewById(R.id.indicate_iv);
        mingpianInfoHolder.playicon_iv = (ImageView) view.findViewById(R.id.playicon_iv);
        view.setTag(mingpianInfoHolder);
        return view;
    }

    @Override
    protected void fillView(MingpianInfoHolder holder, MingPianChiAdapter.MinpianChiItem info, int position) {
        // Rows whose itemType is 1 are left exactly as inflated; nothing is bound for them.
        if (info.itemType != 1) {
            holder.indicate_iv.setVisibility(View.GONE);
            if (info.getUserId() == iUserId){
                holder.indicate_iv.setVisibility(View.VISIBLE);
            }
            String realName = info.getRealName();
            // Names over six characters are cut to six plus an ellipsis: "ABCDEFGH" becomes
            // "ABCDEF...".
            if(!Util.isNullOrEmpty(realName) && realName.length()>6){
                realName = realName.substring(0, 6) + "...";
            }
            holder.name_tv.setText(realName);

            holder.photo_iv.setImageResource(R.drawable.mingpian_weishangchuan);
            holder.playicon_iv.setVisibility(View.GONE);

            // Image source order: video thumbnail (the video URL with ".png" appended, play icon
            // shown), then card front, then card back; the back is loaded even when it is empty.
            if (!Util.isNullOrEmpty(info.getCardVideo())) {
                holder.playicon_iv.setVisibility(View.VISIBLE);

                loadImage(info.getCardVideo() + ".png",
                        holder.photo_iv, R.drawable.mingpian_weishangchuan);

            } else if (!Util.isNullOrEmpty(info.getCardFront())) {

                loadImage(info.getCardFront(),
                        holder.photo_iv, R.drawable.mingpian_weishangchuan);

            } else {
                loadImage(info.getCardBehind(),
                        holder.photo_iv, R.drawable.mingpian_weishangchuan);
            }

        }
    }

    class MingpianInfoHolder {
        public ImageView photo_iv;
        public TextView name_tv;
        View divider_line_v;
        ImageView indicate_iv;
        ImageView playicon_iv;

    }

    public int getiUserId() {
        return iUserId;
    }

    /**
     * Set this before the list is bound; rows already filled keep the marker state they were
     * given.
     */
    public void setiUserId(int iUserId) {
        this.iUserId = iUserId;
    }

}

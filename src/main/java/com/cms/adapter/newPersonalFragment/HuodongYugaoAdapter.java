/*
 * Binds HuodongYugaoItem records to rows showing an image, a title and a creation time. getView
 * inflates the row and stores a holder with its three views as the tag; fillView copies one item's
 * image URL, title and time string into that holder.
 */
package com.cms.adapter.newPersonalFragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.bean.HuodongYugaoItem;

import java.util.List;

public class HuodongYugaoAdapter extends BaseAdapter<HuodongYugaoItem, HuodongYugaoAdapter.HuodongYugaoInfoHolder> {

    public HuodongYugaoAdapter(Context context, List<HuodongYugaoItem> mList) {
        super(context, mList);
    }

    /**
     * Creates the adapter without an initial list, leaving the item list to the base class.
     */
    public HuodongYugaoAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.huodong_yugao_item, null);
        HuodongYugaoInfoHolder huodongYugaoInfoHolder = new HuodongYugaoInfoHolder();
        huodongYugaoInfoHolder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
        huodongYugaoInfoHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        huodongYugaoInfoHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        view.setTag(huodongYugaoInfoHolder);
        return view;
    }

    @Override
    protected void fillView(HuodongYugaoInfoHolder holder, HuodongYugaoItem item, int position) {
        loadImage(item.getImgUrl(), holder.photo_iv, R.drawable.common_defalt_bg);
        holder.tv_title.setText(item.getTitle());
        // The creation time is shown exactly as the item returns it; no date formatting is
        // applied.
        holder.tv_time.setText(item.getCreateTime());
    }

    class HuodongYugaoInfoHolder {
        ImageView photo_iv;
        TextView tv_title , tv_time;
    }

}

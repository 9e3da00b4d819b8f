/*
 * Fills a list with image-only rows, one per Huiyuan item: getView inflates the row layout and
 * keeps its ImageView in a holder set as the tag, and fillView passes the item's logo URL to the
 * base class's loadImage along with a default background drawable.
 */
package com.cms.adapter.newPersonalFragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.bean.Huiyuan;

import java.util.List;

public class HuiyuanAdapter extends BaseAdapter<Huiyuan, HuiyuanAdapter.HuiyuanHolder> {

    public HuiyuanAdapter(Context context, List<Huiyuan> mList) {
        super(context, mList);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.huiyuan_item, null);
        HuiyuanHolder huiyuanHolder = new HuiyuanHolder();
        huiyuanHolder.imageView = (ImageView) view.findViewById(R.id.photo_iv);
        view.setTag(huiyuanHolder);
        return view;
    }

    @Override
    protected void fillView(HuiyuanHolder holder, Huiyuan info, int position) {
        loadImage(info.getLogo(), holder.imageView, R.drawable.common_defalt_bg);
    }

    class HuiyuanHolder {
        ImageView imageView;
    }
}

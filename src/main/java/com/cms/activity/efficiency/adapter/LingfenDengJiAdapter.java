/*
 * Shows a list of levels, each row with a numbered badge, a level name and a score range text.
 * fillView colors the badge text with textcolor and paints the badge with a rounded drawable in
 * bgcolor. From position 3 onward, rows instead use bgcolor as a background resource.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;

import java.io.Serializable;

public class LingfenDengJiAdapter extends BaseAdapter<LingfenDengJiAdapter.JifenDengJiBean, LingfenDengJiAdapter.ItemHolder> {

    private Context context;

    public LingfenDengJiAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();

        View view = mInflater.inflate(R.layout.efficiency_lingfendengji_item, null);
        holder.dengjiname_tv = (TextView) view.findViewById(R.id.dengjiname_tv);
        holder.score_range_tv = (TextView) view.findViewById(R.id.score_range_tv);
        holder.index_tv = (TextView) view.findViewById(R.id.index_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, JifenDengJiBean info, int position) {

        holder.index_tv.setTextColor(info.textcolor);
        holder.index_tv.setBackgroundDrawable(getDefaultBackground(info.bgcolor));

        // Positions 0, 1 and 2 keep the rounded drawable; from position 3 on,
        // setBackgroundResource replaces it using the same bgcolor value.
        if(position>2)
        {
            holder.index_tv.setBackgroundResource(info.bgcolor);
        }


        // Prepending "" turns index into text, so index 2 shows "2" instead of being read by
        // setText as a resource id.
        holder.index_tv.setText("" + info.index);
        holder.dengjiname_tv.setText(info.dengjiname);
        holder.score_range_tv.setText(info.score_range);
    }

    private ShapeDrawable getDefaultBackground(int badgeColor) {
        // The radius is 15dp converted to pixels. The eight values are the x and y radii of the
        // four corners, and the null inner shape leaves a solid fill.
        int r = Util.dp2px(context, 15);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }


    public static class JifenDengJiBean implements Serializable {
        public String dengjiname;
        public String score_range;
        public int index;
        public int textcolor;
        public int bgcolor;
    }

    class ItemHolder {

        TextView dengjiname_tv;
        TextView score_range_tv;

        TextView index_tv;
    }
}

/*
 * Binds exchange records to list rows, using the same two row kinds as CertificatesAdapter. Items
 * with itemType 1 become a disabled loading footer whose text reports taps to an
 * OnLoadingBtnClickListener. Every other item shows a product image, score, code, title, cycle
 * name and exchange time. getView inflates a row and stores an ItemHolder on it; fillView switches
 * visibility for each row. A rounded, coloured background is built in code for the tip label.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.cms.xmpp.packet.model.EfficiencyExchangeInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ExchangeRecordsAdapter extends BaseAdapter<EfficiencyExchangeInfo, ExchangeRecordsAdapter.ItemHolder> {

    private Context context;

    private OnLoadingBtnClickListener loadingBtnClickListener;

    public ExchangeRecordsAdapter(Context context) {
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
     * Footer rows (itemType 1) return false so they cannot be selected as records.
     */
    @Override
    public boolean isEnabled(int position) {
        EfficiencyExchangeInfo info = getItem(position);
        if (info.itemType == 1) {
            return false;
        }
        return true;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.efficiency_exchangerecord_item, null);
        holder.iv_product = (ImageView) view.findViewById(R.id.iv_product);
        holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
        holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
        holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        holder.tv_product_title = (TextView) view.findViewById(R.id.tv_product_title);
        holder.kaohezhouqi_tv = (TextView) view.findViewById(R.id.kaohezhouqi_tv);
        holder.date_tv = (TextView) view.findViewById(R.id.date_tv);
        holder.info_rl = (RelativeLayout) view.findViewById(R.id.info_rl);
        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Tapping the footer text asks the owner, through the listener, to act again on the
        // loading state; nothing happens if no listener has been set.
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

    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    @Override
    protected void fillView(ItemHolder holder, EfficiencyExchangeInfo info,
                            int position) {
        // The product image, score and code are hidden one by one, apart from info_rl, because a
        // footer row must show none of the record's views.
        if (info.itemType == 1) {
            holder.info_rl.setVisibility(View.GONE);
            holder.iv_product.setVisibility(View.GONE);
            holder.score_tv.setVisibility(View.GONE);
            holder.tv_code.setVisibility(View.GONE);

            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer completely; -1 shows only the text; any other value
            // shows the progress bar and the text together.
            if (info.loadingState == 1) {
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
            // Every view the footer branch hid is shown again here, because a row may have been
            // bound as a footer before.
            holder.info_rl.setVisibility(View.VISIBLE);
            holder.iv_product.setVisibility(View.VISIBLE);
            holder.score_tv.setVisibility(View.VISIBLE);
            holder.tv_code.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            // common_defalt_bg is passed as the default image for the inherited loadImage call,
            // which loads coversurl.
            loadImage(info.coversurl, holder.iv_product, R.drawable.common_defalt_bg);
            holder.score_tv.setText("兑换分值:" + info.score);
            holder.tv_code.setText("编号:" + info.identifier);
            // A new drawable is built on each bind, so the tip always gets a solid #32B0D4 rounded
            // background.
            holder.tv_tip.setBackgroundDrawable(getDefaultBackground(Color.parseColor("#32B0D4")));
            holder.tv_product_title.setText(info.producttitle);
            holder.kaohezhouqi_tv.setText(info.cyclename);
            holder.date_tv.setText(info.exchangetime);
        }
    }

    /**
     * Returns a solid filled rounded rectangle in the given colour. The corner radius is 5dp,
     * converted to pixels with Util.dp2px.
     */
    private ShapeDrawable getDefaultBackground(int badgeColor) {
        int r = Util.dp2px(context, 5);
        // RoundRectShape takes an x and y radius for each of the four corners, so eight equal
        // values round all corners alike.
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        // With the inner rectangle and radii set to null, the shape is filled with no hole in the
        // middle.
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }

    class ItemHolder {
        ImageView iv_product;
        TextView score_tv;
        TextView tv_code;
        TextView tv_tip;
        TextView tv_product_title;
        TextView kaohezhouqi_tv;
        TextView date_tv;
        RelativeLayout info_rl;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    public static interface OnLoadingBtnClickListener {
        public void onLoadingBtnClick();
    }


}

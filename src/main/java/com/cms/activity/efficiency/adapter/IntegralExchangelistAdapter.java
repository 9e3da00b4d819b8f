/*
 * Renders a list of products that can be redeemed for points, each row showing a cover image, a
 * title, a rules text, a point cost and an action button; a row whose itemType is 1 is drawn as a
 * loading footer instead. The isdraw flag and exchangesInfo given to the constructor stay fixed
 * for the adapter. isdraw picks the button label, and both values go, together with the row's
 * product, to EfficiencysIntegralExchangeDetailActivity when the button is tapped. getView
 * inflates a row and keeps its views in an ItemHolder, fillView binds one EfficiencyProductInfo,
 * and footer text taps go to the listener from setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.EfficiencysIntegralExchangeDetailActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.EfficiencyProductInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class IntegralExchangelistAdapter extends BaseAdapter<EfficiencyProductInfo, IntegralExchangelistAdapter.ItemHolder> {


    /**
     * Used to build the detail intent and to start the activity from a row's button.
     */
    private Context context;
    private OnLoadingBtnClickListener loadingBtnClickListener;
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private int isdraw;//是否是抽奖 0 兑换，1抽奖
    /**
     * Put unchanged into every detail intent; the adapter itself reads none of its fields.
     */
    EfficiencyExchangesInfo exchangesInfo;

    public IntegralExchangelistAdapter(Context context, int isdraw, EfficiencyExchangesInfo exchangesInfo) {
        super(context);
        this.context = context;
        this.isdraw = isdraw;
        this.exchangesInfo = exchangesInfo;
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
        // itemType 1 rows are the loading footer and are reported disabled; rows of every other
        // itemType are enabled.
        EfficiencyProductInfo info = getItem(position);
        return info.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.efficiency_integralexchangelist_item, null);
        holder.iv_product = (ImageView) view.findViewById(R.id.iv_product);
        holder.duihuan_btn = (Button) view.findViewById(R.id.duihuan_btn);
        holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.info_rl = (RelativeLayout) view.findViewById(R.id.info_rl);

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
    protected void fillView(ItemHolder holder, EfficiencyProductInfo info, int position) {

        // The footer hides the info block, the image and the button, since a reused row may still
        // show them from a product.
        if (info.itemType == 1) {
            holder.info_rl.setVisibility(View.GONE);
            holder.iv_product.setVisibility(View.GONE);
            holder.duihuan_btn.setVisibility(View.GONE);


            // Made visible before the state check because a reused row may have it hidden.
            // loadingState 1 hides it again, -1 shows only the text, and any other value shows the
            // spinner and the text.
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
            holder.info_rl.setVisibility(View.VISIBLE);
            holder.iv_product.setVisibility(View.VISIBLE);
            holder.duihuan_btn.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            // common_defalt_bg is passed along with the cover URL for this ImageView.
            loadImage(info.coversurl, holder.iv_product, R.drawable.common_defalt_bg);

            // The label is reset to the exchange text on every fill and only switched for isdraw
            // 1, so a reused row never keeps a wrong label; any isdraw other than 1 shows the
            // exchange label.
            holder.duihuan_btn.setText("兑换");
            if(isdraw==1)
            {
                holder.duihuan_btn.setText("抽奖");
            }
            // A new listener is set on each fill so that it captures this row's info; a listener
            // kept from an earlier fill of a reused row would open the previous product.
            holder.duihuan_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, EfficiencysIntegralExchangeDetailActivity.class);
                    // The detail activity gets isdraw, this row's product and the shared
                    // exchangesInfo under these three keys.
                    intent.putExtra("isdraw", isdraw);
                    intent.putExtra("product", info);
                    intent.putExtra("exchangesInfo", exchangesInfo);
                    context.startActivity(intent);
                }
            });


            // Concatenating with "" turns score into text for setText.
            holder.score_tv.setText(info.score + "");
            holder.tv_title.setText(info.producttitle);
            holder.description_tv.setText(info.rules);

        }
    }

    class ItemHolder {
        ImageView iv_product;

        Button duihuan_btn;
        TextView score_tv;
        TextView tv_title;
        TextView description_tv;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;

        RelativeLayout info_rl;

    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

    private ShapeDrawable getDefaultBackground(int badgeColor) {
        int r = Util.dp2px(context, 15);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }

}

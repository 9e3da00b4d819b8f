/*
 * Binds EfficiencyInfo records to rows of a list, where a record with itemType 1 is a loading
 * footer and any other record is a normal entry. getView inflates a fresh row, looks up its child
 * views once into an ItemHolder and stores that holder as the row's tag. fillView then uses the
 * holder to show either the entry sections or the footer for the item. isEnabled makes footer rows
 * unselectable. A tap on the footer text is passed to the listener given to
 * setLoadingBtnClickListener.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyefficiencylistAdapter extends BaseAdapter<EfficiencyInfo, MyefficiencylistAdapter.ItemHolder> {
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
    /**
     * Receives taps on the footer text. It may stay null, and then taps are ignored.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Used only to convert dp to pixels in getDefaultBackground.
     */
    private Context context;

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public MyefficiencylistAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must return false because rows differ in whether they are enabled, so the list has to ask
     * isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only itemType 1 (the footer) is disabled, so it cannot be selected like an entry. Every
        // other itemType value counts as a normal entry.
        EfficiencyInfo item = getItem(position);
        return item.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // Each call inflates a new row with no parent. The holder set as its tag lets fillView
        // reach the child views without calling findViewById again.
        View view = mInflater.inflate(R.layout.efficiency_myefficiencylist_item, null);
        holder.datetime_tv = (TextView) view.findViewById(R.id.datetime_tv);
        holder.score_tv = (TextView) view.findViewById(R.id.score_tv);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.num_tv = (TextView) view.findViewById(R.id.num_tv);

        holder.info_rl = (RelativeLayout) view.findViewById(R.id.info_rl);
        holder.right_ll = (LinearLayout) view.findViewById(R.id.right_ll);

        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // The field is read at click time, so a listener set after rows were created still
        // receives taps.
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
    protected void fillView(ItemHolder holder, EfficiencyInfo item, int position) {

        // Both branches set the visibility of every section. A row bound first as one type and
        // later as the other therefore never keeps the old type's sections on screen.
        if (item.itemType == 1) {
            //类型是加载更多
            holder.info_rl.setVisibility(View.GONE);
            holder.right_ll.setVisibility(View.GONE);

            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the whole footer, -1 shows only the text without a spinner, and
            // any other value (for example 0) shows the spinner and the text.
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
            holder.info_rl.setVisibility(View.VISIBLE);
            holder.right_ll.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // Values are shown as they arrive. Score and number are prefixed with fixed labels, so
            // calcscore 12 is shown as "积分:12".
            holder.datetime_tv.setText(item.displyDate);
            holder.score_tv.setText("积分:"+item.calcscore);
            holder.num_tv.setText("编号:"+item.displayNum);
            holder.tv_title.setText(item.displayTitle);
            holder.description_tv.setText(item.displyModuleName);

        }
    }


    class ItemHolder {
        TextView datetime_tv;
        TextView score_tv;
        TextView tv_title;
        TextView description_tv;
        TextView num_tv;
        LinearLayout right_ll;

        RelativeLayout info_rl;

        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    /**
     * Builds a filled rounded rectangle in the given ARGB colour. The eight radii are the x and y
     * radius of each of the four corners, all 15dp, and the null inset leaves the shape solid.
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
     * Implemented by the screen that owns the list to react when the footer text is tapped.
     */
    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }
}

/*
 * Binds EfficiencyPunishInfo records to rows showing a ranked person, their punishment result and
 * the rule behind it, where a record with itemType 1 is a loading footer instead. getView inflates
 * a row and caches its child views in an ItemHolder stored as the tag. fillView then switches
 * between the person sections and the footer. Entry rows get a 1-based index from the list
 * position and a date reformatted from the record's createtime text. A tap on the footer text goes
 * to the listener set with setLoadingBtnClickListener, and footer rows are not selectable.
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
import com.cms.xmpp.packet.model.EfficiencyPunishInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PunishsetRecordsAdapter extends BaseAdapter<EfficiencyPunishInfo, PunishsetRecordsAdapter.ItemHolder> {

    /**
     * Format that createtime text is parsed with: date, time, seconds and milliseconds.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Display format, which keeps only date, hours and minutes.
     */
    SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Receives taps on the footer text. If it is null, taps are ignored.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Used to convert dp to pixels in getDefaultBackground.
     */
    private Context context;
    int type;

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public PunishsetRecordsAdapter(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables only itemType 1, the footer, so it cannot be picked as a record.
        EfficiencyPunishInfo item = getItem(position);
        return item.itemType != 1;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // Inflates a new row for each call. The holder set as the tag carries the looked-up views
        // to fillView.
        View view = mInflater.inflate(R.layout.efficiency_punishsetrecord_item, null);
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
        // The listener field is read when the click happens, so one set after the rows exist still
        // works.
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
    protected void fillView(ItemHolder holder, EfficiencyPunishInfo item, int position) {

        // Each branch sets the visibility of the index, person, info and footer sections. A row
        // bound again with the other type therefore shows only its own sections.
        if (item.itemType == 1) {
            //类型是加载更多
            holder.index_tv.setVisibility(View.GONE);
            holder.userinfo_rl.setVisibility(View.GONE);
            holder.info_rl.setVisibility(View.GONE);

            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer, -1 shows the text without a spinner, and any other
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
            holder.info_rl.setVisibility(View.VISIBLE);


            holder.loading_container.setVisibility(View.GONE);
            // Converts the 0-based position to a 1-based number, so position 0 shows "1".
            holder.index_tv.setText((position + 1) + "");
            holder.tv_username.setText(item.realname);
            holder.tv_userinfo.setText(item.departname + " " + item.rolename);
            // The sex-based default head is set first, so the row shows it when avatar is empty
            // and never keeps the picture from an earlier bind.
            holder.iv_avator.setImageResource(getHeadResId(item.sex));
            if (!Util.isNullOrEmpty(item.avatar)) {
                String imageComp = item.avatar;
                loadUserImageHeader(item.avatar, holder.iv_avator, item.sex);
            }

            // Picks the label from punishtypeid: 1 means cash, 2 means written self-criticism, and
            // any other value means disciplinary action. The result is then always followed by the
            // currency unit 元.
            String strMoneyPutish="现金处罚:";
            if(item.punishtypeid==1){
                strMoneyPutish="现金处罚:";
            }else if(item.punishtypeid==2){
                strMoneyPutish="检讨处罚:";
            }else{
                strMoneyPutish="处分处罚:";
            }
            holder.moneyreward_tv.setText(strMoneyPutish + item.punishresult + "元");
            // Shows how points convert to money. For example, score 10 and multiple 5 read
            // "处罚规则:10分等于5元".
            holder.tv_rewardrule.setText("处罚规则:"+item.score+"分等于"+item.multiple+"元");

            holder.kaohezhouqi_tv.setText(item.cyclename);
            holder.score_tv.setText("令分值:" + item.calcscore);
            // Cleared first, so the date stays empty when createtime is null or cannot be parsed.
            holder.date_tv.setText(null);
            if (item.createtime != null) {
                try {
                    // Reparses the stored text and prints it without seconds and milliseconds. If
                    // the text does not match DATE_FORMAT, parse throws, the exception is logged
                    // and the date stays blank.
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
     * Builds a solid rounded rectangle in the given ARGB colour. All four corners have 5dp x and y
     * radii, and no inner rectangle is cut out.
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

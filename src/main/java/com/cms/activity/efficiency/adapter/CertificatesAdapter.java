/*
 * Binds certificate items to list rows, using two kinds of row. Rows with itemType 1 are a loading
 * footer showing a progress bar and text. These rows are disabled for selection, and their text
 * forwards taps to an OnLoadingBtnClickListener. All other rows show a certificate: a greeting
 * with the user's name, the cycle, department and rank, the organisation, a reformatted date and
 * an avatar. getView inflates a row and stores an ItemHolder as its tag; fillView shows one group
 * of views and hides the other.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.widget.JiangZhuangDialog;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage2;
import com.cms.common.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CertificatesAdapter extends BaseAdapter<JiangZhuangDialog.DialogCertificate, CertificatesAdapter.ItemHolder> {

    private Context context;

    /**
     * Optional; when it is null, taps on the loading text do nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;

    public CertificatesAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    /**
     * Returning false tells the ListView that some rows, the loading footers, cannot be selected,
     * so isEnabled is checked for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        JiangZhuangDialog.DialogCertificate info = getItem(position);
        if (info.itemType == 1) {
            return false;
        }
        return true;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.efficiency_certificate_item, null);
        holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
        holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
        holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
        holder.bottom_left_tv = (TextView) view.findViewById(R.id.bottom_left_tv);
        holder.company_tv = (TextView) view.findViewById(R.id.company_tv);
        holder.date_tv = (TextView) view.findViewById(R.id.date_tv);
        holder.cer_rl = (RelativeLayout) view.findViewById(R.id.cer_rl);
        holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // The listener field is read when the tap happens, not when the row is created, so setting
        // it after rows exist still takes effect.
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

    /**
     * Parses the incoming cycleDate, which must contain milliseconds; a value without them throws
     * ParseException and the date is skipped.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    @Override
    protected void fillView(ItemHolder holder, JiangZhuangDialog.DialogCertificate info,
                            int position) {
        if (info.itemType == 1) {
            holder.cer_rl.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer completely; -1 shows only the text, which then acts
            // as the tap target; any other value shows the progress bar with the text.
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
            holder.cer_rl.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            holder.username_tv.setText(info.userName + "同学：");
            // The positional arguments are filled in order with cyclename, departName and order.
            String t = "您在%1$s%2$s的组织效率排行榜中排名第%3$s。";
            String description = String.format(t, info.cyclename, info.departName, info.order);
            holder.description_tv.setText(description);
            holder.company_tv.setText(info.orgName);

            if (!Util.isNullOrEmpty(info.cycleDate)) {
                try {
                    // Converts the full timestamp into the date-only pattern of DATE_FORMAT2. On a
                    // parse failure the stack trace is printed and date_tv is not updated.
                    Date dt = DATE_FORMAT.parse(info.cycleDate);
                    String fd = DATE_FORMAT2.format(dt);
                    holder.date_tv.setText(fd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // The resource chosen by sex is set first, so a placeholder shows whether or not
            // avatar is empty; the remote image is then requested on top of it.
            holder.iv_avator.setImageResource(getHeadResId(info.sex));
            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
            }
        }
    }

    class ItemHolder {
        CircularImage2 iv_avator;
        TextView username_tv;
        TextView date_tv;
        RelativeLayout cer_rl;
        TextView description_tv;
        TextView bottom_left_tv;
        TextView company_tv;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    public static interface OnLoadingBtnClickListener {
        public void onLoadingBtnClick();
    }


}

/*
 * Lists people with name, time, role, company and avatar, followed by a load-more row. getView
 * builds each row and wires its load-more container to loadingBtnClickListener. It also decides
 * from state whether the agree and reject buttons are visible at all. fillView binds a DataBean
 * and sends taps on both buttons to the single OnItemButtonClickedListener. state is checked only
 * when a row is built, while isshowoperateLayout is checked on every bind.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.JumpImageView;

import java.io.Serializable;

/**
 * 列席、主发言人列表
 */
public class SubjectLieXiZhefayanAdapter extends BaseAdapter<SubjectLieXiZhefayanAdapter.DataBean, SubjectLieXiZhefayanAdapter.TaskHolder> {
    private Context context;

    /**
     * Called when a load-more container is tapped; while it is null such taps do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    public void setOnItemButtonClickedListener(OnItemButtonClickedListener onItemButtonClickedListener) {
        this.onItemButtonClickedListener = onItemButtonClickedListener;
    }

    /**
     * Receives taps on both agree and reject; the view passed in tells the two apart.
     */
    private OnItemButtonClickedListener onItemButtonClickedListener;

    public interface OnItemButtonClickedListener {
        void onItemButtonClick(DataBean info, int position, View view);
    }

    /**
     * Row data. itemType 1 marks the load-more footer and any other value a person row. position
     * is overwritten with the row index on each bind.
     */
    public static class DataBean implements Serializable {
        public int userid;
        public String username;
        public String createtime;
        public String rolename;
        public String compayname;
        public String avatar;
        public int Result;
        public int RecoedCount;
        public int loadingState;
        public String loadingText;
        public int itemType; // 用来区分数据 类型
        public int position;
    }

    public SubjectLieXiZhefayanAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
        initHead();
    }


    /**
     * Ids are the row positions, so an item's id changes when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Read on every bind to show or hide the operate_ll button bar.
     */
    public boolean isshowoperateLayout;
    /**
     * Checked only in getView, so setState reaches rows built afterwards; rows already created
     * keep the button visibility they were given.
     */
    int state = 0;

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.liexizhefayan_list_item, null);
        TaskHolder holder = new TaskHolder();
        holder.loading_container = view.findViewById(R.id.loading_container);
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null)
                    loadingBtnClickListener.onLoadingBtnClick();
            }

        });

        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);

        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        holder.duty_tv = (TextView) view.findViewById(R.id.duty_tv);
        holder.company_tv = (TextView) view.findViewById(R.id.company_tv);
        holder.operate_ll = (LinearLayout) view.findViewById(R.id.operate_ll);
        holder.tvAgree_tv = (TextView) view.findViewById(R.id.tvAgree_tv);
        holder.reject_tv = (TextView) view.findViewById(R.id.reject_tv);

        // Value 3 hides both agree and reject inside the bar; any other value shows them.
        if (state == 3) {
            holder.tvAgree_tv.setVisibility(View.GONE);
            holder.reject_tv.setVisibility(View.GONE);
        } else {
            holder.tvAgree_tv.setVisibility(View.VISIBLE);
            holder.reject_tv.setVisibility(View.VISIBLE);
        }
        view.setTag(holder);
        return view;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected void fillView(TaskHolder holder, final DataBean item, final int position) {
        // loadingState 1 hides the footer as well, -1 shows the message without the spinner, and
        // any other value shows both.
        if (item.itemType == 1) {// 末尾加载更多
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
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
        } else {// 正常数据
            // Writes the current index back into the bean, so it always holds the index of the
            // most recent bind.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);


            holder.name_tv.setText(item.username);
            holder.time_tv.setText(item.createtime);
            // String concatenation prints a null rolename as the text null after the label.
            holder.duty_tv.setText("职位:" + item.rolename);
            holder.company_tv.setText(item.compayname);

            // Hidden by default on each bind and shown only while isshowoperateLayout is true.
            holder.operate_ll.setVisibility(View.GONE);
            if (isshowoperateLayout)
                holder.operate_ll.setVisibility(View.VISIBLE);

            // A fresh listener is attached on each bind and captures this bean and position, so a
            // tap reports the data last bound to the row.
            holder.tvAgree_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemButtonClickedListener != null)
                        onItemButtonClickedListener.onItemButtonClick(item, position, v);
                }
            });


            holder.reject_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemButtonClickedListener != null)
                        onItemButtonClickedListener.onItemButtonClick(item, position, v);
                }
            });

            // Always passes sex 0 to both the placeholder and the image load, because DataBean has
            // no sex field. A non-blank avatar has .90.png appended.
            Drawable head = getHead(0);
            if (item.avatar == null || item.avatar.trim().length() == 0)
                holder.photo_iv.setImageDrawable(head);
            else {
                loadUserImageHeader(item.avatar + ".90.png", holder.photo_iv, 0);
            }

        }
    }


    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Footer rows cannot be selected or clicked; every other row can.
     */
    @Override
    public boolean isEnabled(int position) {
        DataBean info = getItem(position);
        return info.itemType != 1;

    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }


    class TaskHolder {

        public TextView loading_text;
        public View loading_container;
        public View loading_progressbar;
        RelativeLayout content_container;

        JumpImageView photo_iv;
        public TextView name_tv;
        TextView time_tv;
        TextView duty_tv;
        TextView company_tv;

        TextView tvAgree_tv;
        TextView reject_tv;

        LinearLayout operate_ll;
    }
}

/*
 * Lists the entries of a tag as DataBean rows, where itemType 1 marks a loading footer and any
 * other value marks a content row. The sels map, keyed by RowId, holds the checked rows. sel
 * toggles one row, selAll fills or clears the map, and setIsshowcheckedbox clears it when
 * checkboxes are turned on. Each of these calls notifyDataSetChanged, so fillView redraws every
 * checkbox from sels. Clicks on the footer are forwarded to loadingBtnClickListener, and isEnabled
 * reports footer rows as not enabled.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.CardReceivedInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomTagDetailAdapter extends BaseAdapter<CustomTagDetailAdapter.DataBean,CustomTagDetailAdapter.TaskHolder>{

    private CustomTagDetailAdapter.OnItemClickedListener onItemClickedListener;
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    private Context context;
    /**
     * Keyed by RowId: two beans with the same RowId share one slot, and a later put replaces the
     * earlier bean.
     */
    private HashMap<Integer , DataBean> sels = new HashMap<>();
    private boolean isshowcheckedbox; // 是否显示checkbox

    public void setOnItemClickedListener(CustomTagDetailAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public CustomTagDetailAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    /**
     * Toggles by RowId. For example, a row with RowId 7 is added on the first call and removed on
     * the second, even if the second call passes a different bean with RowId 7.
     */
    public void sel(DataBean sel){
        DataBean info = sels.get(sel.RowId);
        if(info == null){
            sels.put(sel.RowId, sel);
        } else {
            sels.remove(sel.RowId);
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecking clears everything. Checking adds every content row returned by getList, overwriting any
     * entry with the same RowId.
     */
    public void selAll(boolean ischecked){
        if(!ischecked){
            sels.clear();
        } else {
            List<DataBean> infos = getList();
            for(DataBean info : infos){
                // Footer rows are skipped, so they never enter the selection.
                if(info.itemType == 1) continue;
                sels.put(info.RowId,info);
            }
        }
        notifyDataSetChanged();
    }

    public void setIsshowcheckedbox(boolean isshowcheckedbox) {
        // Turning checkboxes on starts with an empty selection. Turning them off keeps sels but
        // hides the boxes.
        if(isshowcheckedbox){
            sels.clear();
        }
        this.isshowcheckedbox = isshowcheckedbox;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list in HashMap key order, not in list order, so callers cannot rely on the
     * rows' display order.
     */
    public List<DataBean> getSels() {
        List<DataBean> infos = new ArrayList<>();
        Set<Integer> keys = sels.keySet();
        for(Integer it : keys){
            DataBean info = sels.get(it);
            infos.add(info);
        }
        return infos;
    }

    public boolean isshowcheckedbox() {
        return isshowcheckedbox;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    protected View getView(int position) {
        // Each call inflates a new row and stores its holder in the view tag for fillView.
        View view = mInflater.inflate(R.layout.activity_customtag_detail_list_item, null);
        CustomTagDetailAdapter.TaskHolder holder = new CustomTagDetailAdapter.TaskHolder();
        holder.loading_container = view.findViewById(R.id.loading_container);
        // Footer taps go to loadingBtnClickListener when one is set; the null check lets the
        // adapter run without one.
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
        holder.num_tv = (TextView) view.findViewById(R.id.num_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.sel_cb = (CheckBox) view.findViewById(R.id.sel_cb);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final CustomTagDetailAdapter.TaskHolder holder, final CustomTagDetailAdapter.DataBean item, final int position) {
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // Footer states: loadingState 1 hides the whole footer, -1 shows text without the
            // progress bar, and any other value shows both.
            if (item.loadingState == 1){
                holder.loading_container.setVisibility(View.GONE);
            } else if (item.loadingState == -1){
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            }
        } else {
            // Records the current list position on the bean, so a bean taken from sels carries the
            // position it was last drawn at.
            item.position = position;
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            holder.name_tv.setText(item.Title);
            holder.num_tv.setText(item.ModuleFullId);
            holder.sel_cb.setVisibility(View.GONE);
            // The checkbox is visible only in selection mode, but its state and listener are bound
            // in either mode.
            if (isshowcheckedbox) {
                holder.sel_cb.setVisibility(View.VISIBLE);
                holder.sel_cb.setEnabled(true);
            }
            // The box is reset before it is read from sels, so a redraw never shows a stale check.
            holder.sel_cb.setChecked(false);
            if(sels.containsKey(item.RowId)){
                holder.sel_cb.setChecked(true);
            }
            holder.sel_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sel toggles this bean and refreshes the list, which redraws the box from
                    // sels.
                    sel(item);
                }
            });
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position instead of treating every
        // row as enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DataBean info = getItem(position);
        // Footer rows report as disabled, so the list does not handle them as selectable items.
        return info.itemType != 1;
    }

    /**
     * One row of the list: itemType 1 with loadingState and loadingText describes a footer, while
     * Title and ModuleFullId fill a content row.
     */
    public static class DataBean implements Serializable{
        public int RowId;
        public int TagId;
        public String TagName;
        public int Result;
        public int recoedCount; // 记录数
        public int itemType;
        public int loadingState;// 加载状态, 0: 正在加载 -1:加载失败 1：加载成功
        public String loadingText;
        public int ModuleId;
        public int Id;
        public String ModuleFullId;
        public String Title;
        public int position;
    }

    class TaskHolder {
        View loading_container;
        View loading_progressbar;
        TextView loading_text;
        RelativeLayout content_container;
        TextView num_tv;
        TextView name_tv;
        CheckBox sel_cb; // 选择
    }

    public static class ModuleBean{
        public int id;
        public String name;

        public ModuleBean(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Callback that receives a CardReceivedInfo record, its position and its id.
     */
    public interface OnItemClickedListener {
        void onItemClick(CardReceivedInfo record, int position, long id);
    }

}

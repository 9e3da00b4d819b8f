/*
 * Lists tags as TagBean rows, each either a loading footer (itemType 1) or a content row showing
 * the tag name and its modules. For content rows, fillView clears inner_container and adds one
 * weighted cell per module from getModules, then pads with blank cells up to three so columns
 * share the width. Footer rows show a loading or failure state, forward taps to
 * loadingBtnClickListener, and are reported as disabled through isEnabled. TagBean turns its
 * per-module flags into ModuleBean id/name pairs, and also offers fixed name and id arrays for
 * module groups.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.CardReceivedInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomTagManagerAdapter extends BaseAdapter<CustomTagManagerAdapter.TagBean,CustomTagManagerAdapter.TaskHolder>{

    private OnItemClickedListener onItemClickedListener;
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    private Context context;

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    public CustomTagManagerAdapter(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getView(int position) {
        // A new row is inflated on each call; the holder in its tag gives fillView direct access
        // to the child views.
        View view = mInflater.inflate(R.layout.activity_customtag_list_item, null);
        TaskHolder holder = new TaskHolder();
        holder.loading_container = view.findViewById(R.id.loading_container);
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer taps are forwarded only when a listener is set.
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        holder.content_container = (LinearLayout) view.findViewById(R.id.content_container);
        holder.inner_container = (LinearLayout) view.findViewById(R.id.inner_container);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TaskHolder holder, final TagBean item, final int position) {
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the footer entirely, -1 shows only the text, and any other
            // value shows the progress bar with the text.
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
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // Cleared first so that filling the same holder again does not stack a second set of
            // module cells.
            holder.inner_container.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every cell gets weight 1 from the same params object, so cells split the row width
            // equally. For example, three cells each get a third.
            lp.weight =1;
            List<ModuleBean> modules = item.getModules();
            for (ModuleBean mb : modules){
                // One inflated cell per enabled module, labelled with the module's name.
                View view = View.inflate(context, R.layout.activity_customtag_list_item_item, null);
                TextView module_tv = (TextView) view.findViewById(R.id.module_tv);
                module_tv.setText(mb.name);
                holder.inner_container.addView(view, lp);
            }
            // pad the row with empty cells up to three columns
            if (modules.size()<3){
                // The count is recomputed from modules.size(), which does not change inside the
                // loop. For example, one module adds two blank cells; three or more add none, so
                // rows with more modules get more than three cells.
                for (int i=0;i<3-modules.size();i++){
                    ViewGroup view = (ViewGroup) View.inflate(context, R.layout.activity_customtag_list_item_item, null);
                    // The inflated cell is stripped of its children, leaving an empty container
                    // that only takes up a column's width.
                    view.removeAllViews();
                    holder.inner_container.addView(view, lp);
                }
            }
            holder.name_tv.setText(item.TagName);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        TagBean info = getItem(position);
        // Footer rows report as disabled, so the list does not treat them as selectable items.
        return info.itemType != 1;
    }

    /**
     * A list row for a tag. Each module flag counts as enabled only when it equals 1, and
     * getModules reads these flags to build the cells shown by fillView.
     */
    public static class TagBean implements Serializable{
        public int RowId;
        public int TagId;
        public String TagName;
        public int Result;
        public int recoedCount; // 记录数
        public int itemType;
        public int loadingState;// 加载状态, 0: 正在加载 -1:加载失败 1：加载成功
        public String loadingText;

        public int AskFor; // 请示
        public int AskHelp; // 求助
        public int Consultation; // 咨询
        public int ExchangeMeeting; // 会议
        public int Subject; // 研讨
        public int Discuss; // 商谈
        public int Task; // 任务

        /**
         * Each name array lines up by index with the id array of the same group below. For
         * example, index 3 here pairs with 9 from getModuleIds, and these ids match the ones
         * getModules assigns.
         */
        public String[] getModuleNames(){
            return new String[]{" 工作任务 "," 工作请示 "," 工作求助 ","会议"};
        }

        public String[] getCorpModulNames(){
            return new String[]{"研讨","商谈","咨询"};
        }

        public String[] getJinPuXueYuanCorpModulNames(){
            return new String[]{"研讨","咨询"};
        }

        public int[] getModuleIds(){
            return new int[]{1,2,3,9};
        }

        public int[] getCorpModuleIds(){
            return new int[]{4,5,6};
        }

        public int[] getJinPuXueYuanCorpModuleIds(){
            return new int[]{4,6};
        }

        /**
         * The order of the checks fixes the display order, not the ids. For example, AskFor=1 and
         * Task=1 give ids [2, 1]. Any flag value other than 1, including 2, leaves that module
         * out.
         */
        public List<ModuleBean> getModules(){
            List<ModuleBean> list = new ArrayList<>();
            if (AskFor == 1){
                list.add(new ModuleBean(2,"工作请示"));
            }if (AskHelp == 1){
                list.add(new ModuleBean(3,"工作求助"));
            }if (Consultation == 1){
                list.add(new ModuleBean(6,"咨询"));
            }if (Discuss == 1){
                list.add(new ModuleBean(5,"商谈"));
            }if (Subject == 1){
                list.add(new ModuleBean(4,"研讨"));
            }if (Task == 1){
                list.add(new ModuleBean(1,"工作任务"));
            }if (ExchangeMeeting == 1){
                list.add(new ModuleBean(9,"会议"));
            }
            return list;
        }

    }

    class TaskHolder {
        View loading_container;
        View loading_progressbar;
        TextView loading_text;
        LinearLayout content_container;
        LinearLayout inner_container;
        TextView name_tv;
    }

    /**
     * Pairs a module id with its display name; getModules creates one for each enabled flag.
     */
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

/*
 * Renders a department tree as rows with a single-choice check icon and an expand/fold area, on
 * top of TreeViewBaseAdapter, which supplies the list of visible nodes. Each row's holder keeps
 * the tree line, name and expand icon, plus the two extra views in DepartHolder. Tapping the check
 * area flips the node's DepartInfo.isSelected flag, clears the flag on the previously chosen node
 * and records the new node in selectedInfo, which getSelectedDepart returns. The listener is told
 * whether a department is now selected. Tapping the expand area goes through expandNode, which
 * rebuilds the visible rows.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;

public class DepartmentTreeSelectAdapter extends TreeViewBaseAdapter<DepartmentTreeSelectAdapter.DepartInfo, DepartmentTreeSelectAdapter.DepartHolder>{

    public DepartmentTreeSelectAdapter(Context context, OnSelectDepListener onSelectDepListener) {
        super(context);

        // May be null; each call site checks for null before notifying.
        this.onSelectDepListener = onSelectDepListener;

    }

    private OnSelectDepListener onSelectDepListener;

    public interface OnSelectDepListener {
        /**
         * Receives true after a row becomes checked and false after the checked row is unchecked.
         */
        void onSelectDep(boolean isEnable);
    }

    @Override
    public long getItemId(int position) {
        // Uses the department id as the row id, so a row keeps its id while folding and unfolding
        // shift its position.
        return super.getItem(position).getData().departId;
    }

    @Override
    public void setRoot(TreeViewNode<DepartInfo> root) {
        super.setRoot(root);
        // Redraws right away, so the caller needs no separate notify after swapping the tree.
        this.notifyDataSetChanged();
    }

    @Override
    protected View getView(final int position) {
        // The row's parts are looked up once here and stored in the tag, so fillView only has to
        // set values.
        View view = mInflater.inflate(R.layout.organization_treeview_node_select, null);
        TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
        DepartHolder h = new DepartHolder();
        h.ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
        h.imageview_expanedImage_holder = (RelativeLayout) view.findViewById(R.id.imageview_expanedImage_holder);
        holder.holder = h;
        holder.line = (TreeViewLine) view.findViewById(R.id.tvl_line_icon);
        holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
        holder.expandOrFoldIcon = (ImageView) view.findViewById(R.id.imageview_expandedImage);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TreeViewHolder<DepartHolder> holder, final TreeViewNode<DepartInfo> node, final int position) {
        holder.description.setText(node.getDescription());

        // The icon follows the stored flag, so after a full redraw a row whose flag was cleared
        // elsewhere shows as unchecked.
        if (node.getData().isSelected) {
            holder.holder.ivSelect.setImageResource(R.drawable.single_checked);
        } else {
            holder.holder.ivSelect.setImageResource(R.drawable.single_normal);
        }

        holder.holder.imageview_expanedImage_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was filled; expandNode looks the node
                // up again at that position.
                expandNode(position);
            }
        });

        // Add onclick listener
        RelativeLayout parent = (RelativeLayout) holder.holder.ivSelect.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and its new value picks the branch, so a second tap on
                // the checked row unchecks it.
                node.getData().isSelected = !node.getData().isSelected;

                if (node.getData().isSelected) {
                    holder.holder.ivSelect.setImageResource(R.drawable.single_checked);
                    if (onSelectDepListener != null) {
                        onSelectDepListener.onSelectDep(true);
                    }
                    // Departments compare by departId, so the clear is skipped when the old and
                    // new nodes share an id; otherwise it would undo the true just set.
                    if (selectedInfo != null && !selectedInfo.getData().equals(node.getData())) {
                        selectedInfo.getData().isSelected = false;
                    }
                    selectedInfo = node;
                } else {
                    holder.holder.ivSelect.setImageResource(R.drawable.single_normal);
                    if (onSelectDepListener != null) {
                        onSelectDepListener.onSelectDep(false);
                    }

                    // After unchecking nothing is chosen, so getSelectedDepart returns null until
                    // the next tap.
                    selectedInfo = null;
                }
                // Only the tapped row's icon was changed directly; the redraw repaints the row
                // whose flag was cleared.
                notifyDataSetChanged();
            }
        });
    }

    public static class DepartHolder {
        ImageView ivSelect;
        RelativeLayout imageview_expanedImage_holder;
    }

    /**
     * Department record: departId drives both equality and the row id, and isSelected drives the
     * check icon.
     */
    public static class DepartInfo {
        public int departId;
        public String departName;
        public int sort;

        public boolean isSelected;

        @Override
        public boolean equals(Object o) {
            if (o instanceof DepartInfo) {
                return departId == ((DepartInfo) o).departId;
            }
            // Any argument that is not a DepartInfo falls back to Object identity comparison.
            return super.equals(o);
        }
    }

    /**
     * The node whose data is currently checked, or null; the click handler keeps it in step with
     * the isSelected flags.
     */
    private TreeViewNode<DepartInfo> selectedInfo;

    public TreeViewNode<DepartInfo> getSelectedDepart() {
        return selectedInfo;
    }

    public void expandNode(int position) {
        TreeViewNode<DepartInfo> n = getItem(position);
        if (n.isLeaf()) {
            return; // 叶子节点直接返回
        }
        // The expand state must change before the visible list is recomputed, and the notify comes
        // last so the list view reads the new rows.
        changeNodeExpand(position); // 改变节点状态
        setNodeListToShow(); // 设置需要显示的节点
        notifyDataSetChanged();
    }

}

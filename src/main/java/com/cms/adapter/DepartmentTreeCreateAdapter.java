/*
 * Edits a department tree in place: each row shows either a name with its invite count and a
 * modify button, or an inline name editor when the node's status is add or edit. addDepart and
 * deleteDepart change the tree and then rebuild from the root kept by the setRoot override, so
 * setRoot must be called first. Modify-button clicks and newly added departments are reported
 * through OnAddDepart. The name checks look at a node's children or at its siblings, and
 * getDepList returns every node except those still being added.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.bean.DepartInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司、部门列表
 * 
 */
public class DepartmentTreeCreateAdapter
        extends TreeViewBaseAdapter<DepartInfo, DepartmentTreeCreateAdapter.DepartHolder>
{

    /**
     * Set through setType; 2 switches the row button to the more icon, and any other value shows
     * the invite icon and text.
     */
    private int type;

    public DepartmentTreeCreateAdapter(Context context, OnAddDepart onAddDepart)
    {
        super(context);
        this.onAddDepart = onAddDepart;
    }

    /**
     * Row status values stored in each node's DepartInfo.status; fillView shows the editor for add
     * and edit, and the plain row for normal.
     */
    private final int STATUS_ADD = 2;
    private final int STATUS_EDIT = 3;
    public static final int STATUS_NORMAL = 1;

    private OnAddDepart onAddDepart;
    private TreeViewNode<DepartInfo> rootNode;
    /**
     * Hides the inherited mSelectedPosition, so writes in this class do not change the base
     * class's selection field.
     */
    private int mSelectedPosition = -1;// 被选中的部门位置

    @Override
    public long getItemId(int position)
    {
        return super.getItem(position).getData().departId;
    }

    @Override
    protected View getView(int position)
    {
        // Each row holds both the editor (llAdd) and the plain row (llNormal); fillView toggles
        // which one is visible.
        View view = mInflater.inflate(R.layout.organization_treeview_node_create, null);
        TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartmentTreeCreateAdapter.DepartHolder>();
        DepartHolder innerHolder=new DepartHolder();
        innerHolder.ivCancel=(ImageView)view.findViewById(R.id.ivCancel);
        innerHolder.ivConfirm=(ImageView)view.findViewById(R.id.ivConfirm);
        innerHolder.etDepartName=(EditText)view.findViewById(R.id.etDepartName);
        innerHolder.llAdd=(LinearLayout)view.findViewById(R.id.llAdd);
        innerHolder.llNormal=(RelativeLayout)view.findViewById(R.id.llNormal);
        innerHolder.tvModify=(ImageView)view.findViewById(R.id.tvModify);
        innerHolder.tvModifyWord=(TextView)view.findViewById(R.id.tvModify_tv);
        holder.holder=innerHolder;
        holder.line = (TreeViewLine) view.findViewById(R.id.tvl_line_icon);
        holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
        holder.nodeIcon = (ImageView) view.findViewById(R.id.iv_depart_avator);
        holder.expandOrFoldIcon = (ImageView) view.findViewById(R.id.imageview_expandedImage);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TreeViewHolder<DepartHolder> holder, final TreeViewNode<DepartInfo> node, final int position)
    {
        if (node.getData().status == STATUS_NORMAL)
        {
            holder.holder.llAdd.setVisibility(View.GONE);
            holder.holder.llNormal.setVisibility(View.VISIBLE);
            String number="";
            // The count is the size of inviteMember, with null and empty both shown as "(0)"; e.g.
            // a node named Sales with 3 invitees reads "Sales(3)".
            if (node.getData().inviteMember != null && node.getData().inviteMember.size() != 0)
            {
                number = "(" + node.getData().inviteMember.size() + ")";
            } else {
                number = "(0)";
            }
            holder.description.setText(node.getDescription()+number);
            if(type!=2){
                holder.holder.tvModify.setImageResource(R.drawable.selector_add_people_greay);
                holder.holder.tvModifyWord.setText(R.string.organization_treeview_invite);
            }else {
                holder.holder.tvModify.setImageResource(R.drawable.selector_more);
            }
            // The listener captures the position the row had when it was bound and reports it
            // together with the node's name.
            holder.holder.tvModify.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onAddDepart != null)
                    {
                        onAddDepart.onModifyDepart(node.getDescription(), position);
                    }
                }
            });
        }
        else if (node.getData().status == STATUS_ADD||node.getData().status == STATUS_EDIT)
        {
            // Focus goes to the editor. Add shows it empty, and edit pre-fills the current name.
            holder.holder.etDepartName.requestFocus();
            holder.holder.llAdd.setVisibility(View.VISIBLE);
            holder.holder.llNormal.setVisibility(View.GONE);
            if(node.getData().status == STATUS_EDIT){
                holder.holder.etDepartName.setText(node.getDescription());
            }else {
                holder.holder.etDepartName.setText("");
            }
        }
    }

    /**
     * 添加部门触发操作
     */
    public void addDepart(int position, int departId, String name)
    {
        // Creates a normal-status child whose first constructor argument is departId as a string.
        // It attaches the child under the node at position and expands that node.
        // setRoot(rootNode) then rebuilds the lists so the child appears, and the listener
        // receives the new node last.
        mSelectedPosition = position;
        TreeViewNode<DepartInfo> node = getItem(position);
        TreeViewNode<DepartInfo> nodeChild;
        nodeChild = new TreeViewNode<DepartInfo>(String.valueOf(departId), name, 0,
        		0, 0);
        DepartInfo departInfo = new DepartInfo();
        departInfo.status = STATUS_NORMAL;
        departInfo.departId = departId;
        nodeChild.setData(departInfo);
        node.addChildNode(nodeChild);
        node.setExpanded(true);
        setRoot(rootNode);
        notifyDataSetChanged();
        if (onAddDepart != null) {
            onAddDepart.onAddDepart(nodeChild);
        }
    }

    public List<TreeViewNode<DepartInfo>> getChildDeparts(int position)
    {
        // Children of the node at position, as the node itself returns them.
        TreeViewNode<DepartInfo> node = getItem(position);
        return node.getChildren();

    }

    /**
     * 当前层级是否有重复名称
     */
    public boolean hasSameDepartNameInChildDeparts(int position, String departName)
    {
        // Case-insensitive, so "Sales" and "sales" match; children with a null name are skipped.
        List<TreeViewNode<DepartInfo>> list = getChildDeparts(position);

        for (TreeViewNode<DepartInfo> tvn : list)
        {
            if (tvn.getDescription() != null && tvn.getDescription().equalsIgnoreCase(departName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 在同一个子层级下是否有相同名称
     * 
     */
    public boolean hasSameDepartName(int position, String departName)
    {
        // Case-sensitive check against every child of the parent, including the node at position,
        // so its own current name counts as a match. A root node has no parent and always returns
        // false.
        TreeViewNode<DepartInfo> node = getItem(position);
        TreeViewNode<DepartInfo> parent = node.getParent();
        // 根节点不予判断
        if (parent != null)
        {
            List<TreeViewNode<DepartInfo>> list = parent.getChildren();
            for (TreeViewNode<DepartInfo> tvn : list)
            {
                if (tvn.getDescription() != null && tvn.getDescription().equals(departName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setRoot(TreeViewNode<DepartInfo> root)
    {
        // Keeps the root so addDepart and deleteDepart can rebuild the lists from it.
        rootNode = root;
        super.setRoot(root);
    }

    /**
     * 修改部门
     */
    public void motifyDepart(int position, String name)
    {
        // Relabels the node and returns it to normal status; the lists are only redrawn, not
        // rebuilt.
        TreeViewNode<DepartInfo> node = getItem(position);
        node.getData().status = STATUS_NORMAL;
        node.setDescription(name);
        notifyDataSetChanged();
    }

    /**
     * 删除部门
     */
    public void deleteDepart(int position)
    {
        // The node must have a parent; after removal the lists are rebuilt from the kept root.
        TreeViewNode<DepartInfo> node = getItem(position);
        node.getParent().getChildren().remove(node);
        setRoot(rootNode);
        notifyDataSetChanged();

    }

    /**
     * 展开部门
     */
    public void expandNode(int position)
    {
        // Records the row as selected, toggles its expand state and rebuilds the visible list
        // before redrawing.
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        TreeViewNode<DepartInfo> node = getItem(position);
        changeNodeExpand(position);
        setNodeListToShow();
        notifyDataSetChanged();
    }

    public ArrayList<TreeViewNode<DepartInfo>> getDepList()
    {
        // Builds a new list from getList(), leaving out nodes still in add status; returns an
        // empty list when getList() is null.
        ArrayList<TreeViewNode<DepartInfo>> depList=new ArrayList<TreeViewNode<DepartInfo>>();
        List<TreeViewNode<DepartInfo>> allList = getList();
        if(allList!=null){
            int size=allList.size();
                for(int i=0;i<size;i++){
                    if(allList.get(i).getData().status!=STATUS_ADD){
                        depList.add(allList.get(i));
                    }
                }
        }


        return depList;
    }

    public static class DepartHolder
    {
        LinearLayout llAdd;
        RelativeLayout llNormal;

        ImageView tvModify;
        TextView tvModifyWord;
        EditText etDepartName;

        ImageView ivCancel;
        ImageView ivConfirm;
    }

    /**
     * Callbacks for a newly added node, which is already in the tree when reported, and for a
     * click on a row's modify button, given the node's name and row position.
     */
    public interface OnAddDepart
    {

        void onAddDepart(TreeViewNode<DepartInfo> node);

        void onModifyDepart(String description, int position);

    }

    public void setType(int type)
    {
        this.type=type;
    }

}

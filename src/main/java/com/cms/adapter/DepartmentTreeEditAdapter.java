/*
 * Shows a department tree for editing, but hands changes to a listener instead of applying them
 * itself. addDepart builds a child node that points to its parent without being in its children,
 * and motifyDepart passes the node and new name to OnCreateDepart. Rows switch between a plain
 * name view and an inline editor according to the node's status. Expand state survives a tree
 * reload if saveExpandNode runs before the new root arrives and setRootWithAllData installs it.
 * checkDepart tells whether a department and all its sub-departments have no original members.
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
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * 公司、部门列表
 * 
 */
public class DepartmentTreeEditAdapter extends TreeViewBaseAdapter<DepartInfo, DepartmentTreeEditAdapter.DepartHolder>
{

    /**
     * Set through setType; 3 shows the add-people icon on each plain row, and any other value
     * shows the more icon.
     */
    private int type;

    public static final int STATUS_ADD = 2;
    public static final int STATUS_EDIT = 3;
    public static final int STATUS_NORMAL = 1;
    public static int STATUS_DELETE = 4;

    private TreeViewNode<DepartInfo> rootNode;
    /**
     * Hides the inherited mSelectedPosition, so the base class's field is not changed here.
     */
    private int mSelectedPosition = -1;// 被选中的部门位置
    /**
     * Oids of expanded nodes: saveExpandNode fills it, and setRootWithAllData reads and clears it.
     * It stays null until saveExpandNode or expandNode creates it.
     */
    private HashSet<Integer> expandNode;

    private OnCreateDepart onAddDepart;

    public DepartmentTreeEditAdapter(Context context, OnCreateDepart onAddDepart)
    {
        super(context);
        this.onAddDepart = onAddDepart;
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItem(position).getData().departId;
    }

    @Override
    protected View getView(int position)
    {
        // Each row holds both the editor (llAdd) and the plain row (llNormal); fillView makes one
        // of them visible per status.
        View view = mInflater.inflate(R.layout.organization_treeview_node_edite, null);
        TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
        DepartHolder innerHolder = new DepartHolder();
        innerHolder.ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
        innerHolder.ivConfirm = (ImageView) view.findViewById(R.id.ivConfirm);
        innerHolder.etDepartName = (EditText) view.findViewById(R.id.etDepartName);
        innerHolder.llAdd = (LinearLayout) view.findViewById(R.id.llAdd);
        innerHolder.llNormal = (RelativeLayout) view.findViewById(R.id.llNormal);
        innerHolder.tvModify = (ImageView) view.findViewById(R.id.tvModify);
        holder.holder = innerHolder;
        holder.line = (TreeViewLine) view.findViewById(R.id.tvl_line_icon);
        holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
        holder.nodeIcon = (ImageView) view.findViewById(R.id.iv_depart_avator);
        holder.expandOrFoldIcon = (ImageView) view.findViewById(R.id.imageview_expandedImage);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final TreeViewHolder<DepartHolder> holder, final TreeViewNode<DepartInfo> node,
            final int position)
    {
        // The plain row shows only the name, with no count appended; its button reports the bound
        // position and the name to the listener.
        if (node.getData().status == STATUS_NORMAL)
        {
            holder.holder.llAdd.setVisibility(View.GONE);
            holder.holder.llNormal.setVisibility(View.VISIBLE);
            String number = "";

            holder.description.setText(node.getDescription() + number);
            if (type == 3)
            {
                holder.holder.tvModify.setImageResource(R.drawable.selector_add_people_greay);
            }
            else
            {
                holder.holder.tvModify.setImageResource(R.drawable.selector_more);
            }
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
        else if (node.getData().status == STATUS_ADD || node.getData().status == STATUS_EDIT)
        {
            // Focus goes to the editor. Add shows it empty and edit pre-fills the current name;
            // any other status leaves the row as inflated.
            holder.holder.etDepartName.requestFocus();
            holder.holder.llAdd.setVisibility(View.VISIBLE);
            holder.holder.llNormal.setVisibility(View.GONE);
            if (node.getData().status == STATUS_EDIT)
            {
                holder.holder.etDepartName.setText(node.getDescription());
            }
            else
            {
                holder.holder.etDepartName.setText("");
            }
        }
    }

    /**
     * 记住每一个节点的展开状态
     */
    public void saveExpandNode()
    {
        // Created on first use and cleared each time, so every call records a fresh snapshot of
        // mList instead of adding to an old one.
        if (expandNode == null)
        {
            expandNode = new HashSet<Integer>();
        }
        expandNode.clear();
        if (mList != null)
        {
            int size = mList.size();
            for (int i = 0; i < size; i++)
            {
                if (mList.get(i).isExpanded())
                {
                    // Keyed by oid rather than position, so the state still matches after the tree
                    // is rebuilt and rows move.
                    expandNode.add(Integer.valueOf(mList.get(i).getOid()));
                }
            }
        }
    }

    /**
     * 添加部门触发操作
     */
    public void addDepart(int position, int departId, String name)
    {
        // The new node gets its parent link and the parent is expanded. The node is not placed in
        // the parent's children, and the lists are not rebuilt. The listener receives the node and
        // the name.
        mSelectedPosition = position;
        TreeViewNode<DepartInfo> node = getItem(position);
        TreeViewNode<DepartInfo> nodeChild;
        nodeChild = new TreeViewNode<DepartInfo>(String.valueOf(departId), name, 0,
                0, 0);
        DepartInfo departInfo = new DepartInfo();
        departInfo.status = STATUS_NORMAL;
        nodeChild.setData(departInfo);
        node.setExpanded(true);
        nodeChild.setParent(node);
        if (onAddDepart != null)
        {
            onAddDepart.onAddDepart(nodeChild, name);
        }
    }

    /**
     * 修改部门
     */
    public void motifyDepart(int position, String name)
    {
        TreeViewNode<DepartInfo> node = getItem(position);
        // No rename or status change happens here; the node and the new name go to onEditDepart.
        if (onAddDepart != null)
        {
            onAddDepart.onEditDepart(node, name);
        }
    }

    /**
     * 检查部门是否为空（人、子部门）
     */
    public boolean checkDepart(int position)
    {
        // True when the department at position has no original members in itself or in any
        // sub-department.
        TreeViewNode<DepartInfo> node = getItem(position);
        return isDepartEmpty(node);

    }

    /**
     * Recursive: null counts as empty, a non-empty originMember makes a node non-empty, and
     * otherwise the first non-empty child makes it non-empty. For example, a department with no
     * members whose child has 2 returns false, and one with no members and no children returns
     * true.
     */
    private boolean isDepartEmpty(TreeViewNode<DepartInfo> node)
    {
        if (node == null)
        {
            return true;
        }

        if (node.getData().originMember != null && node.getData().originMember.size() != 0)
        {
            return false;
        }
        else
        {
            if (node.getChildren() != null)
            {
                Vector<TreeViewNode<DepartInfo>> v = node.getChildren();
                int size = v.size();
                for (int i = 0; i < size; i++)
                {
                    if (!isDepartEmpty(v.get(i)))
                    {
                        return false;
                    }
                }
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    public List<TreeViewNode<DepartInfo>> getChildDeparts(int position)
    {
        TreeViewNode<DepartInfo> node = getItem(position);
        return node.getChildren();

    }

    /**
     * 当前层级是否有重复名称
     */
    public boolean hasSameDepartNameInChildDeparts(int position, String departName)
    {
        // Case-sensitive, so "Sales" and "sales" differ; children with a null name are skipped.
        List<TreeViewNode<DepartInfo>> list = getChildDeparts(position);

        for (TreeViewNode<DepartInfo> tvn : list)
        {
            if (tvn.getDescription() != null && tvn.getDescription().equals(departName))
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
        // Compares against every child of the parent, including the node at position, so its own
        // name counts as a match. Root nodes have no parent and always return false.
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

    // 取消添加
    private void addCancel(TreeViewNode<DepartInfo> node)
    {
        DepartInfo departInfo = node.getData();
        if (departInfo.status == STATUS_ADD)
        {// 添加
            node.getParent().getChildren().remove(node);
        }
        else if (departInfo.status == STATUS_EDIT)
        {// 修改
            departInfo.status = STATUS_NORMAL;
        }
        setRoot(rootNode);
        notifyDataSetChanged();

    }

    /**
     * 展开部门
     */
    public void expandNode(int position)
    {
        // Creating the set here means a later setRootWithAllData goes through its rebuild. The
        // toggle made below is not recorded in the set.
        if (expandNode == null)
        {
            expandNode = new HashSet<Integer>();
        }
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        TreeViewNode<DepartInfo> node = getItem(position);
        // Toggle, rebuild the visible list, then redraw, in that order.
        changeNodeExpand(position);
        setNodeListToShow();
        notifyDataSetChanged();

    }

    @Override
    public void setRoot(TreeViewNode<DepartInfo> root)
    {
        // Remembers the root for later rebuilds before handing it to the base class.
        rootNode = root;
        super.setRoot(root);
    }

    public void setRootWithAllData(TreeViewNode<DepartInfo> root)
    {
        // setRoot runs first so mList holds the new nodes, and then each node whose oid was saved
        // is expanded and the visible list rebuilt. If the set was never created, only setRoot
        // happens. The set is cleared at the end, so a second call re-expands nothing.
        setRoot(root);
        if (expandNode != null && mList != null)
        {
            int size = mList.size();
            for (int i = 0; i < size; i++)
            {
                if (expandNode.contains(Integer.valueOf(mList.get(i).getOid())))
                {
                    mList.get(i).setExpanded(true);
                }
            }
            setNodeListToShow();
            notifyDataSetChanged();
            expandNode.clear();
        }
    }

    public ArrayList<TreeViewNode<DepartInfo>> getDepList()
    {
        // New list of the getList() nodes not in add status; empty when getList() is null.
        ArrayList<TreeViewNode<DepartInfo>> depList = new ArrayList<TreeViewNode<DepartInfo>>();
        List<TreeViewNode<DepartInfo>> allList = getList();
        if (allList != null)
        {
            int size = allList.size();
            for (int i = 0; i < size; i++)
            {
                if (allList.get(i).getData().status != STATUS_ADD)
                {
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
        EditText etDepartName;

        ImageView ivCancel;
        ImageView ivConfirm;
    }

    /**
     * Listener that receives the edits this adapter hands off, each with the affected node or row.
     */
    public interface OnCreateDepart
    {

        void onAddDepart(TreeViewNode<DepartInfo> node, String name);

        void onDeleteDepart(TreeViewNode<DepartInfo> node);

        void onEditDepart(TreeViewNode<DepartInfo> node, String name);

        void onModifyDepart(String description, int position);

        void onSelectDepart(TreeViewNode<DepartInfo> node);

    }

    public void setType(int type)
    {
        this.type = type;
    }

    public HashSet<Integer> getExpandNodePosition()
    {
        // Returns the saved-oid set itself, so changes made by the caller affect
        // setRootWithAllData; null if the set was never created.
        return expandNode;
    }

}

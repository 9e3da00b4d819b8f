/*
 * Drives an organization tree list of departments and branch organizations. getView inflates each
 * row and stores its holder as the view tag. fillView styles the row by root status and appends
 * online/total counts. OnListItemClick reads that tag back to repaint the selection. Branch
 * organizations are supplied through setBranchOrganization and set up again after every expand or
 * collapse, because the click path rebuilds the shown list first. Online counts for ordinary
 * departments come from the shared PersonAdapter, and DepartTreeComparator orders nodes by sort
 * and then departId.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class DepartmentTreeAdapter
        extends TreeViewBaseAdapter<DepartmentTreeAdapter.DepartInfo, DepartmentTreeAdapter.DepartHolder>
{

    /**
     * Branch-organization subtrees kept so they can be set up again after setNodeListToShow
     * rebuilds the visible list on a re-click; when null, the extra setup is skipped.
     */
    List<TreeViewNode<DepartInfo>> mBranchOrgs;
    /**
     * Source of the online-person list whose size is the first number in each ordinary
     * department's count.
     */
    private final PersonAdapter mPersonAdapter;
    /**
     * Text size in sp for root rows, read from an integer resource in the constructor; sizeNoRoot
     * below does the same for all other rows.
     */
    private int sizeRoot ;
    
    private int sizeNoRoot;
    
    public DepartmentTreeAdapter(Context context, PersonAdapter personAdapter)
    {
        super(context);
        mPersonAdapter = personAdapter;
        sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
        sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
    }

    /**
     * Replaces the branch-organization list and sets each of its nodes up at once, so they are in
     * place before the next redraw.
     */
    public void setBranchOrganization(List<TreeViewNode<DepartInfo>> mBranchOrgs)
    {
        this.mBranchOrgs = mBranchOrgs;
        establishBranchOrg();
    }

    private void establishBranchOrg()
    {
        if (mBranchOrgs != null)
        {
            // Each non-null node goes first to establishNodeList and then to
            // establishNodeListToShow; null entries are skipped.
            for (TreeViewNode<DepartInfo> node : mBranchOrgs)
            {
                if (node != null)
                {
                    establishNodeList(node);
                    establishNodeListToShow(node);
                }
            }
        }
    }
    

    /**
     * Returns the clicked node, or null when the view has no holder tag or when a second click on
     * the selected row toggled expansion. Nodes whose type is not 0 are returned at once, with no
     * highlight or expand change. For ordinary departments, every visible row is reset to
     * unselected colors and the clicked row is highlighted. Branch organizations keep the current
     * highlight and do not update mSelectedPosition.
     */
    @Override
    public TreeViewNode<DepartInfo> OnListItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // Captured before mSelectedPosition changes, so a click on the row that is already
        // selected is detected further down.
        int oldPosition = mSelectedPosition;
        @SuppressWarnings("unchecked")
        TreeViewHolder<DepartHolder> holder = (TreeViewHolder<DepartHolder>) view.getTag();
        if (holder == null) {
            return null;
        }
        TreeViewNode<DepartInfo> node = mNodeListToShow.get(position);
        if(node.getType() !=0) {
            return node;
        }
        DepartInfo departinfo = node.getData();
        
        if (!departinfo.isBranchOrg) {
            // 设定当前选中项
            mSelectedPosition = position;
            // 修改所有TextView的背景色
            int index = adapterview.getChildCount();
            // Walks the list's current child views from last to first; only views attached to the
            // list at this moment are repainted.
            while (index > 0) {
                View v = adapterview.getChildAt(index - 1);
                @SuppressWarnings("unchecked")
                TreeViewHolder<DepartHolder> holderChild = (TreeViewHolder<DepartHolder>) v.getTag();

                if (holderChild != null) {
                    holderChild.description.setBackgroundResource(mUnselectedBackgroundResId);
                    // Row type 1 always gets the unselected non-root color. Other rows use their
                    // own color resource when it is non-zero and the general unselected color
                    // otherwise.
                    if (holderChild.color != 0) {
                        if (holderChild.line.getNodeType() == 1) {
                            holderChild.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                        } else {
                            holderChild.description.setTextColor(mContext.getResources().getColor(holderChild.color));
                        }
                    } else {
                        if (holderChild.line.getNodeType() == 1) {
                            holderChild.description.setTextColor(mContext.getResources()
                                    .getColor(mUnRootSelectedTextColorResId));
                        } else {
                            holderChild.description.setTextColor(mContext.getResources().getColor(
                                    mUnSelectedTextColorResId));
                        }
                    }
                    // Left padding is given in dp and converted on each call; the other three
                    // sides pass mTextPadding directly as pixels.
                    holderChild.description.setPadding(Util.dp2px(mContext, mLeftTextPadding), mTextPadding, mTextPadding,
                            mTextPadding);
                }
                index--;
            }
            // 设定当前选中的TextView背景色
            holder.description.setBackgroundResource(mSelectedBackgroundResId);
            holder.description.setTextColor(mContext.getResources().getColor(mSelectedTextColorResId));
            holder.description.setPadding(Util.dp2px(mContext, mLeftTextPadding), mTextPadding, mTextPadding,
                    mTextPadding);
        }
        
        // 重新点击的时候
        if (oldPosition == position) {
            // 如果项被收缩或者伸展，那么在此处重新设定列表
            changeNodeExpand(position);
            // Order matters: the expand state is toggled first, the visible list is rebuilt from
            // it, branch organizations are set up again on the rebuilt list, and only then is the
            // view notified.
            setNodeListToShow();
            establishBranchOrg();
            notifyDataSetChanged();
            return null;
        }

        return node;
    }
    
    @Override
    public long getItemId(int position)
    {
        // The item id is the department id, not the row position.
        return super.getItem(position).getData().departId;
    }

    @Override
    protected View getView(int position)
    {
        // Each call inflates a fresh row; the holder stored as its tag is what OnListItemClick
        // uses to reach the row's widgets.
        View view = mInflater.inflate(R.layout.organization_treeview_node, null);
        TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
        holder.line = (TreeViewLine)view.findViewById(R.id.tvl_line_icon);
        holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
        holder.nodeIcon = (ImageView)view.findViewById(R.id.iv_depart_avator);
        holder.expandOrFoldIcon = (ImageView)view.findViewById(R.id.imageview_expandedImage);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TreeViewHolder<DepartHolder> holder, TreeViewNode<DepartInfo> node, int position)
    {
        // Root rows are bold at sizeRoot and tell the line view whether they are a
        // branch-organization root; other rows are normal weight at sizeNoRoot.
        if (node.isRoot()) {
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeRoot);
            holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.line.setBranchOrgRoot(node.getData().isBranchOrgRoot);
        }
        else {
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeNoRoot);
            holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        holder.line.setBranchOrgNode(node.getData().isBranchOrg);
        
   
        // Ordinary departments append online/total and keep totalUser as the text view's tag; e.g.
        // 3 online persons with totalUser 12 appends "(3/12)".
        if (!node.getData().isBranchOrg)
        {
            List<PersonInfo> persons = mPersonAdapter.getOnlinePersonList(node);
            holder.description.append(String.format("(%1$s/%2$s)", persons.size(),
                    node.getData().totalUser));
            holder.description.setTag(node.getData().totalUser);
        }

        // Non-root branch organizations append their own onlinesuserscount/companyuserscount, e.g.
        // "(5/40)"; a branch-organization root gets no count.
        if (node.getData().isBranchOrg && (!node.getData().isBranchOrgRoot))
        {
            int userscount = node.getData().companyuserscount;
            int onlines = node.getData().onlinesuserscount;
            holder.description.append(String.format("(%1$s/%2$s)", onlines,
                    userscount));

        }
    }

    public static class DepartHolder
    {
    }

    /**
     * Serializable data carried by each tree node; this adapter reads departId, sort, the two
     * branch flags and the user counts.
     */
    public static class DepartInfo implements Serializable
    {
        public int departId;
        public String departName;
        public int companyuserscount;
        public int onlinesuserscount;
        public boolean isBranchOrg;
        public boolean isBranchOrgRoot;
        public int iscanenter;
        public int enterpriseid;
        public String industrytext;
        public int rowid;
        public int parentid;
        public int onlineTotalUser;
        public int totalUser;
        public int childNodeTotalCount;
        public String logo;
        public int sort;
    }
    
    public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartInfo>>
    {

        /**
         * Ascending by sort, with ties broken by ascending departId. For example, sort 1 comes
         * before sort 2, and with an equal sort of 5, departId 4 comes before 7. Returns 0 only
         * when both values match.
         */
        @Override
        public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r)
        {
            // 先按sort排序，再按departId排序
            int result = 0;
            DepartInfo ld = l.getData();
            DepartInfo rd = r.getData();

            if (ld.sort <= rd.sort) {
                if (ld.sort < rd.sort) {
                    result = -1;
                } else {
                    if (ld.departId < rd.departId) {
                        result = -1;
                    } else if(ld.departId <= rd.departId){
                        result = 0;
                    } else {
                        result = 1;
                    }
                }

            } else {
                result = 1;
            }

            return result;
        }

        
    }

}

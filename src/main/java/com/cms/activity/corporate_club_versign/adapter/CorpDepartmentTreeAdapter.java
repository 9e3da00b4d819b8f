/*
 * Shows a department tree that can hold branch organizations, on top of TreeViewBaseAdapter's node
 * lists. setBranchOrganization stores the branch root nodes and rebuilds their node lists, and the
 * same rebuild runs again after every expand or fold. A click on a type 0 node that is not a
 * branch organization makes it the selected row and restyles the visible rows. A second click on
 * the selected position toggles expansion and returns null instead of the node. fillView styles
 * rows by kind: root, department (type 0), or a load-more row for other types. Branch
 * organizations that are not roots also get an online/total count.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.TreeViewBaseAdapter;
import com.cms.adapter.TreeViewHolder;
import com.cms.adapter.TreeViewLine;
import com.cms.adapter.TreeViewNode;
import com.cms.common.Util;

import java.util.Comparator;
import java.util.List;

public class CorpDepartmentTreeAdapter extends TreeViewBaseAdapter<DepartmentTreeAdapter.DepartInfo, CorpDepartmentTreeAdapter.DepartHolder>
{
    private final PersonAdapter mPersonAdapter;
    List<TreeViewNode<DepartInfo>> mBranchOrgs;
    private int sizeRoot;
    private int sizeNoRoot;

    public CorpDepartmentTreeAdapter(Context context, PersonAdapter personAdapter)
    {
        super(context);
        mPersonAdapter = personAdapter;
        // Text sizes for root and non-root rows, in sp, are read from integer resources.
        sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
        sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
    }

    /**
     * Each non-null node in the list gets establishNodeList and establishNodeListToShow. The list
     * is kept so the same work can be repeated after an expand or fold.
     */
    public void setBranchOrganization(List<TreeViewNode<DepartInfo>> branchOrgs)
    {
        mBranchOrgs = branchOrgs;
        establishBranchOrg();
    }

    private void establishBranchOrg()
    {
        if(mBranchOrgs != null)
        {
            for (TreeViewNode<DepartInfo> node : mBranchOrgs)
            {
                if(node != null)
                {
                    establishNodeList(node);
                    establishNodeListToShow(node);
                }
            }
        }
    }

    @Override
    public TreeViewNode<DepartInfo> OnListItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        TreeViewNode node = null;
        // Taken before any change so the code can tell whether the same row was clicked again.
        int oldPosition = mSelectedPosition;

        TreeViewHolder<DepartHolder> holder = (TreeViewHolder<DepartHolder>) (view.getTag());
        // Rows without a holder tag are ignored.
        if (holder == null)
        {
            return null;
        }

        node = mNodeListToShow.get(position);
        if(node.getType() == 0)
        {
            DepartInfo departinfo = (DepartInfo) node.getData();
            // Branch organization nodes never become selected, so for them the toggle below runs
            // only if mSelectedPosition already equals their position.
            if (!departinfo.isBranchOrg)
            {

                mSelectedPosition = position;
                // Only the currently attached child views are restyled. Rows whose line type is 1
                // get the root color, rows with their own color get that color, and the rest get
                // the unselected color.
                for (int i = adapterview.getChildCount(); i > 0; i--)
                {
                    View v = adapterview.getChildAt(i - 1);
                    TreeViewHolder<DepartHolder> holderChild = (TreeViewHolder<DepartHolder>) v.getTag();
                    if (holderChild != null)
                    {
                        holderChild.description.setBackgroundResource(mUnselectedBackgroundResId);
                        if (holderChild.color != 0)
                        {
                            if (holderChild.line.getNodeType() == 1)
                            {
                                holderChild.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                            }
                            else
                            {
                                holderChild.description.setTextColor(mContext.getResources().getColor(holderChild.color));
                            }
                        }
                        else
                        {
                            if (holderChild.line.getNodeType() == 1)
                            {
                                holderChild.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                            }
                            else
                            {
                                holderChild.description.setTextColor(mContext.getResources().getColor(mUnSelectedTextColorResId));
                            }
                        }

                        holderChild.description.setPadding(Util.dp2px(this.mContext, mLeftTextPadding), mTextPadding, mTextPadding, mTextPadding);
                    }
                }

                holder.description.setBackgroundResource(mSelectedBackgroundResId);
                holder.description.setTextColor(mContext.getResources().getColor(mSelectedTextColorResId));
                holder.description.setPadding(Util.dp2px(this.mContext, mLeftTextPadding), mTextPadding, mTextPadding, mTextPadding);
            }

            // a second click on the selected node toggles its expansion
            if(oldPosition == position)
            {
                // Expansion is flipped first, then the visible list is rebuilt, then the branch
                // organization lists are established again, and only then is the list redrawn.
                // Returning null marks the click as an expand or fold, not a selection.
                changeNodeExpand(position);
                setNodeListToShow();
                establishBranchOrg();
                notifyDataSetChanged();
                node = null;
            }
        }


        return node;
    }


    @Override
    public long getItemId(int position)
    {
        // Returns the node's departId, or 0 when the item or its data is null.
        return super.getItem(position) != null ? (super.getItem(position).getData() != null ? super.getItem(position).getData().departId : 0) : 0;
    }


    @Override
    protected View getView(int position)
    {
        View view;
        TreeViewHolder<DepartHolder> holder;

        // A new row is inflated on every call, with its TreeViewHolder stored as the tag.
        view = mInflater.inflate(R.layout.organization_treeview_node, null);
        holder = new TreeViewHolder<DepartHolder>();
        holder.line = (TreeViewLine) view.findViewById(R.id.tvl_line_icon);
        holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
        holder.nodeIcon = (ImageView) view.findViewById(R.id.iv_depart_avator);
        holder.expandOrFoldIcon = (ImageView) view.findViewById(R.id.imageview_expandedImage);
        holder.loadingmore_tv = (TextView) view.findViewById(R.id.loadingmore_tv);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TreeViewHolder<DepartHolder> holder, TreeViewNode<DepartInfo> node, int position)
    {
        if(node.isRoot())
        {
            holder.loadingmore_tv.setVisibility(View.GONE);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeRoot);
            holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.line.setBranchOrgRoot(node.getData().isBranchOrgRoot);
            holder.line.setBranchOrgNode(node.getData().isBranchOrg);
        }
        else if(node.getType() == 0)
        {
            holder.loadingmore_tv.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
            holder.line.setBranchOrgNode(node.getData().isBranchOrg);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeNoRoot);
            holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        else
        {
            // Load-more rows hide the tree line. Type 1 reads "click to load more", type 2
            // "loading", and type 3 "all loaded". Any other type leaves the text unchanged.
            holder.loadingmore_tv.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.INVISIBLE);
            if(node.getType() == 1)
            {
                holder.loadingmore_tv.setText("点击加载更多");
            }
            else if(node.getType() == 2)
            {
                holder.loadingmore_tv.setText("加载中...");
            }
            else if(node.getType() == 3)
            {
                holder.loadingmore_tv.setText("已加载全部");
            }
        }


        if(node.getData() != null)
        {
            if(node.getData().isBranchOrg && !node.getData().isBranchOrgRoot)
            {
                int userscount = node.getData().companyuserscount;
                int onlines = node.getData().onlinesuserscount;
                // Appends after whatever text the description already holds. For example, 3 online
                // out of 20 users gives "(3/20)".
                holder.description.append(String.format("(%1$s/%2$s)", onlines, userscount));
                // Branch organizations with iscanenter 1 use the root-selected color, and all
                // others are gray.
                if (node.getData().iscanenter == 1) {
                    holder.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                } else {
                    holder.description.setTextColor(mContext.getResources().getColor(R.color.abc_text_gray_color));
                }
            }
        }
    }

    /**
     * Carries no views and only fills the holder type parameter.
     */
    public static class DepartHolder
    {
    }

    /**
     * Orders by sort ascending and breaks ties by departId ascending. For example, sort 2 with id
     * 5 comes before sort 2 with id 9, which gives -1. Equal sort and equal id give 0.
     */
    public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartInfo>>
    {
        @Override
        public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r)
        {
            DepartInfo ld = l.getData();
            DepartInfo rd = r.getData();
            return ld.sort > rd.sort ? 1 : (ld.sort < rd.sort ? -1 : (ld.departId < rd.departId ? -1 : (ld.departId > rd.departId ? 1 : 0)));
        }
    }
}

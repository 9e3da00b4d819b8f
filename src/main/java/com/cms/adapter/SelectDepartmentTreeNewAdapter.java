/*
 * Adapts a department tree whose nodes carry DepartmentTreeAdapter.DepartInfo, rendering both
 * department rows and paging rows that report loading progress. fillView picks the look from the
 * node. A root gets bold root-size text taken from the node's description, and a non-root node of
 * type 0 gets normal text with its connector line. Any other type shows a status label in place of
 * the line. DepartTreeComparator orders nodes by sort and then by departId, the same way as in
 * SelectDepartmentTreeAdapter.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;

import java.util.Comparator;

/**
 * 部门树形结构适配器，与 SelectDepartmentTreeAdapter.java 的区别为：继承DepartInfo类型不同
 */
public class SelectDepartmentTreeNewAdapter extends TreeViewBaseAdapter<DepartmentTreeAdapter.DepartInfo, SelectDepartmentTreeNewAdapter.DepartHolder> {

	private final SelectPersonNewAdapter mPersonAdapter;
	/**
	 * Text sizes in sp for root and non-root rows, read once from integer resources in the
	 * constructor.
	 */
	private int sizeRoot;
	private int sizeNoRoot;

	public SelectDepartmentTreeNewAdapter(Context context, SelectPersonNewAdapter personAdapter) {
		super(context);
		this.mPersonAdapter = personAdapter;
		sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
		sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
	}

	@Override
	public long getItemId(int position) {
		
		// Falls back to 0 when the position has no node or the node carries no data; otherwise the
		// row id is the department id.
		if(super.getItem(position)!=null&&super.getItem(position).getData()!=null){
			
			TreeViewNode<DepartmentTreeAdapter.DepartInfo> node = super.getItem(position);
			int id = node.getData().departId;
			return id;
		}		
		return 0;
	}

	@Override
	protected View getView(int position) {
		View convertView = mInflater.inflate(R.layout.organization_treeview_node, null);
		TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
		holder.line = (TreeViewLine) convertView.findViewById(R.id.tvl_line_icon);
		holder.description = (TextView) convertView.findViewById(R.id.tv_depart_name);
		holder.nodeIcon = (ImageView) convertView.findViewById(R.id.iv_depart_avator);
		holder.expandOrFoldIcon = (ImageView) convertView.findViewById(R.id.imageview_expandedImage);
		// This layout also holds a status label that only paging rows make visible.
		holder.loadingmore_tv=(TextView)convertView.findViewById(R.id.loadingmore_tv);		
		convertView.setTag(holder);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void fillView(TreeViewHolder<DepartHolder> holder, TreeViewNode<DepartmentTreeAdapter.DepartInfo> node, int position) {
		
		if (node.isRoot()) {
			// Root rows always hide the status label.
			holder.loadingmore_tv.setVisibility(View.GONE);
			holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeRoot);
			holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			int companyuserscount=node.getData().companyuserscount;
	    	int onlinesuserscount=node.getData().onlinesuserscount;
	    	// The root row's text comes from the node description.
	    	holder.description.setText(node.getDescription());
	    	
		} else {
			// Type 0 marks an ordinary department row. Types 1, 2 and 3 mark a paging row in the
			// states "tap to load more", "loading..." and "all loaded".
			if (node.getType() == 0) {
				holder.loadingmore_tv.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeNoRoot);
				holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				
			}else{
				
				holder.loadingmore_tv.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE, so the connector line still keeps its space in the
				// row layout.
				holder.line.setVisibility(View.INVISIBLE);
				
				if (node.getType() == 1) {
					holder.loadingmore_tv.setText("点击加载更多");					
				}else if (node.getType() == 2) {
					holder.loadingmore_tv.setText("加载中...");
				}
				else if (node.getType() == 3) {
					holder.loadingmore_tv.setText("已加载全部");
				}
			}			
		}
		

	}

	public static class DepartHolder {

	}


	/**
	 * 排序，先按 sort 升 序排列，相同时按 departId 升序排列
	 */
	public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> {

		public int compare(TreeViewNode<DepartmentTreeAdapter.DepartInfo> l, TreeViewNode<DepartmentTreeAdapter.DepartInfo> r) {
			int ret = 0;
			DepartmentTreeAdapter.DepartInfo ld = l.getData();
			DepartmentTreeAdapter.DepartInfo rd = r.getData();
			// Same ordering as in SelectDepartmentTreeAdapter: sort 1 vs 2 gives -1, equal sort
			// with departId 5 vs 3 gives 1, and both equal gives 0.
			if (ld.sort <= rd.sort) {
				if (ld.sort < rd.sort) {
					ret = -1;
				} else {
					if (ld.departId < rd.departId) {
						ret = -1;
					} else if (ld.departId > rd.departId) {
						ret = 1;
					}

				}
			} else {
				ret = 1;
			}

			return ret;
		}
	}

}

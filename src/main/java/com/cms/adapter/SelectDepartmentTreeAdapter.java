/*
 * Adapts a department tree for a person-selection screen. Each row is inflated from the tree-node
 * layout and styled by whether its node is a root. The row is then labelled with how many persons
 * are online, taken from the paired SelectPersonAdapter, against the department's total user
 * count. DepartInfo carries the data each node holds, and DepartTreeComparator orders nodes by
 * sort and then by departId. The online counts come from the person adapter's source list, so they
 * are 0 until that list is filled.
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
import java.util.HashSet;
import java.util.List;

public class SelectDepartmentTreeAdapter extends
		TreeViewBaseAdapter<SelectDepartmentTreeAdapter.DepartInfo, SelectDepartmentTreeAdapter.DepartHolder> {

	private final SelectPersonAdapter mPersonAdapter;
	/**
	 * Text sizes in sp for root and non-root rows, read once from integer resources in the
	 * constructor.
	 */
	private int sizeRoot;
	private int sizeNoRoot;

	public SelectDepartmentTreeAdapter(Context context, SelectPersonAdapter personAdapter) {
		super(context);
		this.mPersonAdapter = personAdapter;
		sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
		sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the department id of the node at that position.
		TreeViewNode<DepartInfo> node = super.getItem(position);
		int id = node.getData().departId;
		return id;
	}

	@Override
	protected View getView(int position) {
		View convertView = mInflater.inflate(R.layout.organization_treeview_node, null);
		TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
		holder.line = (TreeViewLine) convertView.findViewById(R.id.tvl_line_icon);
		holder.description = (TextView) convertView.findViewById(R.id.tv_depart_name);
		holder.nodeIcon = (ImageView) convertView.findViewById(R.id.iv_depart_avator);
		holder.expandOrFoldIcon = (ImageView) convertView.findViewById(R.id.imageview_expandedImage);
		convertView.setTag(holder);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void fillView(TreeViewHolder<DepartHolder> holder, TreeViewNode<DepartInfo> node, int position) {

		if (node.isRoot()) {

			holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeRoot);
			holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeNoRoot);
			holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		List<PersonInfo> persons = mPersonAdapter.getOnlinePersonList(node);
		// Appends "(online/total)", where online counts the department's own online members plus
		// those of every descendant department; e.g. 3 online here and 2 in a child department,
		// with totalUser 10, gives "(5/10)".
		holder.description.append(String.format("(%1$s/%2$s)", persons.size(),  node.getData().totalUser));
		// The total user count is also kept as the tag of the name view.
		holder.description.setTag(node.getData().totalUser);
	}

	public static class DepartHolder {

	}

	public static class DepartInfo {
		public int sort;
		public int departId;
		public String departName;
		public int totalUser;// 部门总人数
		/**
		 * Member ids of the department; being a set, a repeated id is held once.
		 */
		public HashSet<Integer> userIDs = new HashSet<Integer>(); // 部门人员

	}

	/**
	 * 排序，先按 sort 升 序排列，相同时按 departId 升序排列
	 */
	public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartInfo>> {

		public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r) {
			int ret = 0;
			DepartInfo ld = l.getData();
			DepartInfo rd = r.getData();
			// Returns -1, 0 or 1, with sort deciding first and departId breaking ties; e.g. sort 1
			// vs 2 gives -1, and equal sort with departId 5 vs 3 gives 1. Only equal sort and
			// equal departId give 0.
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

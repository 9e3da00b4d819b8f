/*
 * Binds a department tree to list rows, where each node is a root, an ordinary department (type 0)
 * or a load-more status row (types 1 to 3). getView inflates a fresh row and stores its view
 * holder in the tag, and fillView styles that holder for one node. In multi-select mode,
 * checkboxes toggle entries in selectedDeparts, keyed by the id from getItemId, and each toggle
 * refreshes the list. Outside that mode, text colour depends on enterpriseid and the selfDepartId
 * set. DepartTreeComparator orders nodes by sort, then by departId.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CorpDepartmentTreeAdapter extends TreeViewBaseAdapter<DepartmentTreeAdapter.DepartInfo, CorpDepartmentTreeAdapter.DepartHolder> {

	private List<CorporateEnterrpiseInfo> enterrpiseInfoList;
	/**
	 * Text sizes in sp, read once from integer resources in the constructor. fillView applies
	 * sizeRoot to root nodes and sizeNoRoot to all other rows.
	 */
	private int sizeRoot, sizeNoRoot;
	private boolean isMutilChecked; // 是否多选
	/**
	 * Keyed by departId, so the same department can be held only once. setSelectedDeparts and
	 * checkbox clicks fill it, and it is kept across refreshes.
	 */
	private HashMap<Integer, DepartmentTreeAdapter.DepartInfo> selectedDeparts = new HashMap<Integer, DepartmentTreeAdapter.DepartInfo>();
	/**
	 * Read only by isinselfDepartids, which fillView calls outside multi-select mode, so it is
	 * expected to be set before rows render in that mode.
	 */
	private Set<Integer> selfDepartId;

	public CorpDepartmentTreeAdapter(Context context) {
		super(context);
		sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
		sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
	}

	public void setEnterrpiseInfoList(List<CorporateEnterrpiseInfo> enterrpiseInfoList) {
		this.enterrpiseInfoList = enterrpiseInfoList;

		notifyDataSetChanged();
	}

	public List<CorporateEnterrpiseInfo> getCorporateEnterrpiseInfos() {
		return enterrpiseInfoList;
	}

	public void setSelfDepartId(Set<Integer> selfDepartId) {
		this.selfDepartId = selfDepartId;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the position has no item or the item has no data; otherwise the
		// department id. fillView uses this value as the selection key.
		if (super.getItem(position) == null) {
			return 0;
		}
		if (super.getItem(position).getData() == null) {
			return 0;
		}
		return super.getItem(position).getData().departId;
	}

	public void setMutilChecked(boolean isMutilChecked) {
		this.isMutilChecked = isMutilChecked;
	}

	public String getItemName(int position) {
		return super.getItem(position).getData().departName;
	}

	TreeViewNode<DepartmentTreeAdapter.DepartInfo> mCurrentSelectedDepart;

	public void setCurrentSelectedNode(TreeViewNode<DepartmentTreeAdapter.DepartInfo> departInfoTreeViewNode) {
		mCurrentSelectedDepart = departInfoTreeViewNode;
	}

	@Override
	public View getView(final int index) {
		// A new row is inflated on every call, with no convertView reuse, and its holder is kept
		// in the tag.
		View convertView = mInflater.inflate(R.layout.organization_treeview_checked_node, null);
		TreeViewHolder<DepartHolder> holder = new TreeViewHolder<DepartHolder>();
		holder.line = (TreeViewLine) convertView.findViewById(R.id.tvl_line_icon);
		holder.description = (TextView) convertView.findViewById(R.id.tv_depart_name);
		holder.nodeIcon = (ImageView) convertView.findViewById(R.id.iv_depart_avator);
		holder.expandOrFoldIcon = (ImageView) convertView.findViewById(R.id.imageview_expandedImage);
		holder.loadingmore_tv = (TextView) convertView.findViewById(R.id.loadingmore_tv);
		holder.mutilsel_cb = (CheckBox) convertView.findViewById(R.id.mutilsel_cb);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(TreeViewHolder<DepartHolder> holder, final TreeViewNode<DepartmentTreeAdapter.DepartInfo> node, int position) {
		// Normal size and style are set first, so only the root branch has to override them.
		holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeNoRoot);
		holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		if (node.isRoot()) {
			holder.loadingmore_tv.setVisibility(View.GONE);
			holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeRoot);
			holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else if (node.getType() == 0) {
			holder.loadingmore_tv.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.loadingmore_tv.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			if (node.getType() == 1) {
				holder.loadingmore_tv.setText("点击加载更多");
			} else if (node.getType() == 2) {
				holder.loadingmore_tv.setText("加载中...");
			} else if (node.getType() == 3) {
				holder.loadingmore_tv.setText("已加载全部");
			}
		}
		// holder.color mirrors the colour resource id applied to the text: grey by default, black
		// in the cases below.
		holder.description.setTextColor(mContext.getResources().getColor(R.color.grey));
		holder.color = R.color.grey;
		holder.mutilsel_cb.setVisibility(View.GONE);
		// Captured by the click listener, so a click toggles the department that was bound when
		// the row was filled.
		final int id = (int) getItemId(position);
		if (isMutilChecked) {
			holder.description.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.color = R.color.black;
			// The checkbox is shown only for non-root department rows, but its checked state and
			// listener are set on every row.
			if (!node.isRoot() && node.getType() == 0) {
				holder.mutilsel_cb.setVisibility(View.VISIBLE);
			}
			// The checked state is reset before it is read back from selectedDeparts, so it always
			// reflects the map.
			holder.mutilsel_cb.setChecked(false);
			if (selectedDeparts.containsKey(id)) {
				holder.mutilsel_cb.setChecked(true);
			}
			holder.mutilsel_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle: an id already present is removed, otherwise the node's data is
					// added, and then every row is redrawn.
					if (selectedDeparts.containsKey(id)) {
						selectedDeparts.remove(id);
					} else {
						selectedDeparts.put(id, node.getData());
					}
					notifyDataSetChanged();
				}
			});
		} else {
			// Black only when enterpriseid is positive and the id is not one of selfDepartId;
			// every other row stays grey.
			if (node.getData().enterpriseid > 0 && !isinselfDepartids(id)) {
				holder.description.setTextColor(mContext.getResources().getColor(R.color.black));
				holder.color = R.color.black;
			}
		}

	}

	boolean isinselfDepartids(int id) {
		// Linear scan; each Integer is unboxed and compared to id by value.
		for (Integer i : selfDepartId) {
			if (i == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live map, so changes made by the caller affect what the rows show as checked.
	 */
	public HashMap<Integer, DepartmentTreeAdapter.DepartInfo> getSelectedDeparts() {
		return selectedDeparts;
	}

	/**
	 * Adds to the current selection without clearing it; a departId already present is
	 * overwritten. A null list does nothing and triggers no refresh.
	 */
	public void setSelectedDeparts(List<DepartmentTreeAdapter.DepartInfo> selectedDeparts) {
		if (selectedDeparts != null) {
			for (DepartmentTreeAdapter.DepartInfo d : selectedDeparts) {
				this.selectedDeparts.put(d.departId, d);
			}
			notifyDataSetChanged();
		}
	}

	public static class DepartHolder {

	}

	/**
	 * Ascending by sort, then by departId. For example, sort 2 against 1 gives 1; equal sort with
	 * departId 5 against 7 gives -1.
	 */
	public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> {

		@Override
		public int compare(TreeViewNode<DepartmentTreeAdapter.DepartInfo> l, TreeViewNode<DepartmentTreeAdapter.DepartInfo> r) {
			DepartmentTreeAdapter.DepartInfo ld = l.getData();
			DepartmentTreeAdapter.DepartInfo rd = r.getData();
			if (ld.sort > rd.sort) {
				return 1;
			} else if (ld.sort < rd.sort) {
				return -1;
			} else {
				// Equal departIds return 0, so nodes that match on both keys compare as equal.
				if (ld.departId >= rd.departId)
					return ld.departId > rd.departId ? 1 : 0;
				else
					return -1;
			}
		}

	}

}

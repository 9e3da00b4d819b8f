package com.cms.adapter.mulittree;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The work item tree as a list: a node shows while every node above it is expanded, indented by
 * its level. A click on a node expands or collapses it and, on expanding, asks the listener to load
 * its children. Projects carry a check box; in single mode a new pick clears the others. With a
 * keyword, the list shows every loaded node whose name holds it, flat.
 */
public class TreeAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		int onClickListener(String type, String categeryid, String projectid, String PARENTID);
	}

	public interface OnSelectListener {
		void onSelectedListener(String name, int rank, int categoryid, int projectid, boolean isSelected);
	}

	private final Context context;
	private final List<TreePoint> pointList;
	private final HashMap<String, TreePoint> pointMap;
	private final List<TreePoint> shown = new ArrayList<TreePoint>();
	private boolean multi = true;
	private String keyword = "";
	private OnSelectListener onSelectListener;

	public TreeAdapter(Context context, List<TreePoint> pointList, HashMap<String, TreePoint> pointMap) {
		this.context = context;
		this.pointList = pointList;
		this.pointMap = pointMap;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword == null ? "" : keyword.trim();
		notifyDataSetChanged();
	}

	public void clearAllSelect() {
		for (TreePoint point : pointList) {
			point.setSelected(false);
		}
	}

	/**
	 * Expands or collapses the node at the position; an expanded node has its children loaded
	 * through the listener: type "category" or "project", the node's category and project ids, and
	 * the node's ID as the parent of what comes back.
	 */
	public void onItemClick(int position, OnItemClickListener listener) {
		TreePoint point = shown.get(position);
		point.setExpand(!point.isExpand());
		notifyDataSetChanged();
		if (point.isExpand() && listener != null) {
			listener.onClickListener(point.isCategory() ? "category" : "project", point.getCategoryId(),
					point.getProjectId(), point.getID());
		}
	}

	@Override
	public void notifyDataSetChanged() {
		shown.clear();
		for (TreePoint point : pointList) {
			if (keyword.length() > 0) {
				if (point.getNNAME() != null && point.getNNAME().contains(keyword))
					shown.add(point);
			} else if (isOpen(point)) {
				shown.add(point);
			}
		}
		super.notifyDataSetChanged();
	}

	private boolean isOpen(TreePoint point) {
		TreePoint parent = point;
		while (!"0".equals(parent.getPARENTID())) {
			parent = TreeUtils.getTreePoint(parent.getPARENTID(), pointMap);
			if (parent == null || !parent.isExpand())
				return false;
		}
		return true;
	}

	private void select(TreePoint point, boolean isSelected) {
		if (isSelected && !multi) {
			for (TreePoint other : pointList) {
				other.setSelected(false);
			}
		}
		point.setSelected(isSelected);
		if (onSelectListener != null) {
			onSelectListener.onSelectedListener(point.getNNAME(), parseInt(point.getRank()),
					parseInt(point.getCategoryId()), parseInt(point.getProjectId()), isSelected);
		}
		super.notifyDataSetChanged();
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int padding = (int) (12 * density);
			row.setPadding(padding, padding, padding, padding);
			TextView name = new TextView(context);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			CheckBox check = new CheckBox(context);
			// The row's click opens the node; the box takes only its own clicks.
			check.setFocusable(false);
			row.addView(check);
		}
		final TreePoint point = shown.get(position);
		TextView name = (TextView) row.getChildAt(0);
		CheckBox check = (CheckBox) row.getChildAt(1);
		int level = keyword.length() > 0 ? 0 : TreeUtils.getLevel(point, pointMap);
		name.setPadding((int) (16 * density * level), 0, 0, 0);
		name.setText((point.isExpand() ? "- " : "+ ") + point.getNNAME());
		check.setOnCheckedChangeListener(null);
		check.setVisibility(point.isCategory() ? View.GONE : View.VISIBLE);
		check.setChecked(point.isSelected());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				select(point, isChecked);
			}
		});
		return row;
	}
}

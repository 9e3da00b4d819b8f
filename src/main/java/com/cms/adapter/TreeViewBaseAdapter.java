/*
 * Drives a list view that shows a tree of TreeViewNode objects as a flat, indented list. setRoot
 * first flattens the whole tree into the base list mList. It then builds mNodeListToShow, the
 * subset reachable through expanded nodes, and getCount, getItem and getView index into that
 * subset. A click goes through OnListItemClick, which restyles the visible rows and records
 * mSelectedPosition; on a repeat click of a type 0 node it toggles expansion, rebuilds the shown
 * list and notifies the view. getView styles each row from the selection state and sets up its
 * TreeViewLine with depth and sibling data, leaving the rest of the row to the subclass's
 * fillView.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.common.Util;

import java.util.Vector;

public abstract class TreeViewBaseAdapter<T, H> extends
		com.cms.adapter.BaseAdapter<TreeViewNode<T>, TreeViewHolder<H>> {

	/**
	 * Visible rows in display order: a pre-order walk that stops below collapsed nodes. Positions
	 * given to getView, getItem, remove and OnListItemClick index into this list, not mList.
	 */
	protected final Vector<TreeViewNode<T>> mNodeListToShow = new Vector<TreeViewNode<T>>();
	private TreeViewNode<T> mRoot = null;
	/**
	 * Position in mNodeListToShow of the highlighted row; -1 means no row is selected, so no
	 * position matches it.
	 */
	protected int mSelectedPosition = -1;

	/**
	 * Color ids are passed to Resources.getColor, which throws for an id that does not exist, so
	 * the color fields must be set before rows are drawn.
	 */
	protected int mSelectedBackgroundResId = 0;
	protected int mUnselectedBackgroundResId = 0;
	protected int mSelectedTextColorResId = 0;
	protected int mUnSelectedTextColorResId = 0;
	/**
	 * Text color for unselected root rows, used in place of both the holder's color and the
	 * unselected color.
	 */
	protected int mUnRootSelectedTextColorResId = 0;
	/**
	 * Used as raw pixels for the top, right and bottom padding of each row's text, while the left
	 * side uses mLeftTextPadding converted from dp.
	 */
	protected int mTextPadding = 5;

	protected int mLeftTextPadding = 0;

	public TreeViewBaseAdapter(Context context) {
		super(context);
		this.isFadeIn = false;
	}

	public TreeViewBaseAdapter(Context context, TreeViewNode<T> root) {
		super(context);
		this.isFadeIn = false;
		setRoot(root);
	}

	public int getItemPosition(TreeViewNode<T> obj) {

		return mNodeListToShow.indexOf(obj);

	}

	/**
	 * A null root clears mList and returns before mRoot or mNodeListToShow change.
	 */
	public void setRoot(TreeViewNode<T> root) {

		mList.clear();
		if (root == null)
			return;

		this.mRoot = root;

		// Establish root node list.
		establishNodeList(mRoot);

		// Establish node list to show.
		setNodeListToShow();

	}

	/**
	 * Must be called after any change to expanded state so the shown list matches the tree; it
	 * always restarts from mRoot.
	 */
	public void setNodeListToShow() {
		mNodeListToShow.clear();
		establishNodeListToShow(mRoot);
	}

	/**
	 * This function establish the group list to show of current status.
	 * 
	 * @param : parent group to show.
	 */
	protected void establishNodeListToShow(TreeViewNode<T> node) {

		mNodeListToShow.add(node);

		// Children are visited only for an expanded node that has children. For an expanded root
		// with a collapsed non-leaf child A and a leaf child B, the list becomes root, A, B.
		if (node.isExpanded() && !node.isLeaf() && node.getChildren() != null) {
			Vector<TreeViewNode<T>> children = node.getChildren();

			for (int i = 0; i < children.size(); i++) {
				establishNodeListToShow(children.get(i));
			}
		}
	}

	/**
	 * This function establish the whole group list.
	 * 
	 * @param node
	 *            : parent node.
	 */
	protected void establishNodeList(TreeViewNode<T> node) {

		// Pre-order flattening of the entire tree, whatever the expanded state. Leaf children are
		// appended directly and other children recurse, which gives the same order as recursing on
		// all of them.
		mList.add(node);

		Vector<TreeViewNode<T>> children = node.getChildren();

		if (children != null) {

			for (int i = 0; i < children.size(); i++) {

				TreeViewNode<T> childNode = children.get(i);

				if (childNode.isLeaf()) {
					mList.add(childNode);
				} else {
					establishNodeList(childNode); // recursive function
				}
			}

		}

	}

	/**
	 * Toggles the expanded state of every node sharing the oid of the shown node at the given position.
	 */
	public void changeNodeExpand(int postion) {

		// Matching is by oid, so every node in mList with that oid flips, including nodes
		// elsewhere in the tree; the caller must rebuild the shown list afterwards.
		String oid = mNodeListToShow.get(postion).getOid();

		for (int i = 0; i < mList.size(); i++) {

			if (mList.get(i).getOid().equals(oid)) {
				boolean isExpanded = mList.get(i).isExpanded();
				mList.get(i).setExpanded(!isExpanded);
			}

		}

	}

	@SuppressWarnings("unchecked")
	public TreeViewNode<T> OnListItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		// Resets every visible row to unselected styling before highlighting the clicked one; each
		// child view must carry a TreeViewHolder as its tag.
		for (int i = parent.getChildCount(); i > 0; i--) {
			View tempView = parent.getChildAt(i - 1);
			final TreeViewHolder<H> treeViewHolder = (TreeViewHolder<H>) tempView
					.getTag();

            if (treeViewHolder != null) {
                treeViewHolder.description.setBackgroundResource(mUnselectedBackgroundResId);

                // A nonzero holder color overrides the unselected text color for non-root rows.
                // Root rows are detected through the row's TreeViewLine node type and always use
                // the unselected root color.
                if (treeViewHolder.color != 0) {
                    if (treeViewHolder.line.getNodeType() == TreeViewLine.NODE_TYPE_ROOT) {
                        treeViewHolder.description.setTextColor(mContext.getResources()
                                .getColor(mUnRootSelectedTextColorResId));
                    } else {
                        treeViewHolder.description.setTextColor(mContext.getResources()
                                .getColor(treeViewHolder.color));
                    }
                } else if (treeViewHolder.line.getNodeType() == TreeViewLine.NODE_TYPE_ROOT){
                    treeViewHolder.description.setTextColor(mContext.getResources().getColor(
                            mUnRootSelectedTextColorResId));
                } else {
                    treeViewHolder.description.setTextColor(mContext.getResources().getColor(
                            mUnSelectedTextColorResId));
                }

                // setBackgroundResource can replace the padding with the background drawable's
                // own, so the padding is set again after it.
                treeViewHolder.description.setPadding(Util.dp2px(mContext, mLeftTextPadding), mTextPadding,
                        mTextPadding, mTextPadding);
            }
		}

		// The previous selection is kept to detect a second click on the same row.
		int oldPosition = mSelectedPosition;
		mSelectedPosition = position;
		final TreeViewHolder<H> holder = (TreeViewHolder<H>) v.getTag();
		// A row without a holder is still recorded as selected, but the click returns null.
		if (holder == null) {
			return null;
		}
		holder.description.setBackgroundResource(mSelectedBackgroundResId);
		holder.description.setTextColor(mContext.getResources().getColor(
				mSelectedTextColorResId));

		holder.description.setPadding(Util.dp2px(mContext, mLeftTextPadding),
				mTextPadding, mTextPadding, mTextPadding);

		TreeViewNode<T> node = mNodeListToShow.get(position);

		// A second click on the selected node toggles it instead of returning it.
		if (node.getType() == 0 && oldPosition == position) {
			// Example: clicking row 3, a type 0 node, twice in a row flips its expansion on the
			// second click, rebuilds mNodeListToShow and returns null, while mSelectedPosition
			// stays 3.
			changeNodeExpand(position);
			setNodeListToShow();
			notifyDataSetChanged();
			return null;
		}
		// Any other click, including the first click on a type 0 node, returns the node at the
		// clicked position.
		return node;
	}

	@Override
	public int getCount() {
		return mNodeListToShow.size();
	}

	@Override
	public TreeViewNode<T> getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position >= mNodeListToShow.size())
			return null;

		return mNodeListToShow.get(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The base class supplies the row view, and its tag must be a TreeViewHolder. Each holder
		// field below is optional and is skipped when null.
		View view = super.getView(position, convertView, parent);
		final TreeViewHolder<H> holder = (TreeViewHolder<H>) view.getTag();
		TreeViewNode<T> node = getItem(position);

		if (holder.expandOrFoldIcon != null) {
			// Non-leaf nodes show the fold or expand icon for their current state, and an icon id
			// of 0 hides it; leaves never show one.
			if (!node.isLeaf()) {
				int expandOrFold = node.getExpandOrFoldIcon();
				if (expandOrFold == 0) {
					holder.expandOrFoldIcon.setVisibility(View.GONE);
				} else {
					holder.expandOrFoldIcon.setImageResource(expandOrFold);
					holder.expandOrFoldIcon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.expandOrFoldIcon.setVisibility(View.GONE);
			}
		}

		if (holder.description != null) {

			holder.description.setText(node.getDescription());
			// The selected row takes the selected background and text color. Other rows use the
			// root color for the root, else the holder's own color when nonzero, else the
			// unselected color.
			if (mSelectedPosition == position) {
				holder.description
						.setBackgroundResource(mSelectedBackgroundResId);
				holder.description.setTextColor(mContext.getResources()
						.getColor(mSelectedTextColorResId));
			} else {
				holder.description
						.setBackgroundResource(mUnselectedBackgroundResId);

				if (holder.color != 0) {
					if (node.isRoot()) {
						holder.description.setTextColor(mContext.getResources()
								.getColor(mUnRootSelectedTextColorResId));
					} else {
						holder.description.setTextColor(mContext.getResources()
								.getColor(holder.color));
					}
				} else {
					if (node.isRoot()) {
						holder.description.setTextColor(mContext.getResources()
								.getColor(mUnRootSelectedTextColorResId));
					} else {
						holder.description.setTextColor(mContext.getResources()
								.getColor(mUnSelectedTextColorResId));
					}
				}

			}
		}

		// Subclass hook for the rest of the row. It runs after the selection styling and before
		// the padding below, so the padding set here overrides any padding fillView puts on the
		// description.
		fillView(holder, node, position);

		if (holder.description != null) {
			holder.description.setPadding(
					Util.dp2px(mContext, mLeftTextPadding), mTextPadding,
					mTextPadding, mTextPadding);
		}

		if (holder.line != null) {
			// init the view.
			holder.line
					.setNodeType(node.isRoot() ? TreeViewLine.NODE_TYPE_ROOT
							: TreeViewLine.NODE_TYPE_CHILD);
			holder.line.setIsLeaf(node.isLeaf());
			holder.line.setExpanded(node.isExpanded());
			final int LINE_STYLE = TreeViewLine.LINE_STYLE_DASH;
			// The line color is resolved from the selected-background id through getColor, so that
			// id must name a color resource when rows have a line.
			final int LINE_COLOR_RES_ID = mSelectedBackgroundResId;
			holder.line.setLineStyle(LINE_STYLE);
			holder.line.setLineColorRes(LINE_COLOR_RES_ID);
			holder.line.setSingleRootNode(true);

			if (node.isRoot()) {
				holder.line.setIsFirstNode(true);
				holder.line.setIsLastNode(true);
				// A root has level 0, so it gets an empty level array and measures one icon width.
				holder.line.setNodeLevel(new boolean[node.getLevel()]);
			} else {

				TreeViewNode<T> parentNode = node.getParent();

				if (parentNode.getChildren() != null
						&& parentNode.getChildren().size() > 0) {

					// First and last are checked by reference against the parent's child list.
					boolean isFirstNode = (parentNode.getChildren()
							.firstElement() == node) ? true : false;

					boolean isLastNode = (parentNode.getChildren()
							.lastElement() == node) ? true : false;

					// For each ancestor level: whether that ancestor still has siblings below it.
					boolean[] nodeLevel = new boolean[node.getLevel()];
					
					// Walks up one ancestor per slot, starting from the deepest; slot i holds
					// whether the ancestor at depth i is not the last child of its parent. For a
					// node under B under A under the root, slot 2 is true when B is not A's last
					// child, slot 1 when A is not the root's last child, and slot 0 is always
					// false.
					for (int i = nodeLevel.length - 1; i >= 0; i--) {

						TreeViewNode<T> parentNode_ = parentNode;

						parentNode = (parentNode != null) ? parentNode
								.getParent() : null;

						if (parentNode == null) {
							nodeLevel[i] = false;
						} else {
							nodeLevel[i] = (parentNode.getChildren()
									.lastElement() != parentNode_) ? true : false;

						}

					}

					holder.line.setIsFirstNode(isFirstNode);
					holder.line.setIsLastNode(isLastNode);
					holder.line.setNodeLevel(nodeLevel);

				}

			}
			
			// The level array changes the measured width, so a new layout pass is requested as
			// well as a redraw.
			holder.line.requestLayout();
			holder.line.invalidate();

		}
		return view;
	}

	/**
	 * @return the mSelectedPosition
	 */
	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * @param mSelectedPosition
	 *            the mSelectedPosition to set
	 */
	public void setSelectedPosition(int mSelectedPosition) {
		this.mSelectedPosition = mSelectedPosition;
	}

	/**
	 * @return the mSelectedBackgroundResId
	 */
	public int getSelectedBackgroundResId() {
		return mSelectedBackgroundResId;
	}

	/**
	 * @param mSelectedBackgroundResId
	 *            the mSelectedBackgroundResId to set
	 */
	public void setSelectedBackgroundResId(int mSelectedBackgroundResId) {
		this.mSelectedBackgroundResId = mSelectedBackgroundResId;
	}

	/**
	 * @return the mUnselectedBackgroundResId
	 */
	public int getUnselectedBackgroundResId() {
		return mUnselectedBackgroundResId;
	}

	/**
	 * @param mUnselectedBackgroundResId
	 *            the mUnselectedBackgroundResId to set
	 */
	public void setUnselectedBackgroundResId(int mUnselectedBackgroundResId) {
		this.mUnselectedBackgroundResId = mUnselectedBackgroundResId;
	}

	/**
	 * @return the mSelectedTextColorResId
	 */
	public int getSelectedTextColorResId() {
		return mSelectedTextColorResId;
	}

	/**
	 * @param mSelectedTextColorResId
	 *            the mSelectedTextColorResId to set
	 */
	public void setSelectedTextColorResId(int mSelectedTextColorResId) {
		this.mSelectedTextColorResId = mSelectedTextColorResId;
	}

	/**
	 * @return the mUnSelectedTextColorResId
	 */
	public int getUnSelectedTextColorResId() {
		return mUnSelectedTextColorResId;
	}

	/**
	 * @param mUnSelectedTextColorResId
	 *            the mUnSelectedTextColorResId to set
	 */
	public void setUnSelectedTextColorResId(int mUnSelectedTextColorResId) {
		this.mUnSelectedTextColorResId = mUnSelectedTextColorResId;
	}

	/**
	 * @return the mTextPadding
	 */
	public int getTextPadding() {
		return mTextPadding;
	}

	/**
	 * @param textPadding
	 *            the mTextPadding to set
	 */
	public void setTextPadding(int textPadding) {
		this.mTextPadding = textPadding;
	}

	/**
	 * @return the mUnRootSelectedTextColorResId
	 */
	public int getUnRootSelectedTextColorResId() {
		return mUnRootSelectedTextColorResId;
	}

	/**
	 * @param unRootSelectedTextColorResId
	 *            the mUnRootSelectedTextColorResId to set
	 */
	public void setUnRootSelectedTextColorResId(
			int unRootSelectedTextColorResId) {
		this.mUnRootSelectedTextColorResId = unRootSelectedTextColorResId;
	}

	@Override
	public void add(TreeViewNode<T> _object) {
		// Nodes enter only through setRoot, so single-node add and insert are refused.
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(int position) {
		// Removes by shown position, then removes from mList through equals, which compares oids.
		// The node stays in its parent's children, so a later setRoot or setNodeListToShow shows
		// it again.
		TreeViewNode<T> node = mNodeListToShow.remove(position);
		mList.remove(node);
	}

	@Override
	public void insert(TreeViewNode<T> _object, int _index) {
		throw new UnsupportedOperationException();
	}

}

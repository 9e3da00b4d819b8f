/*
 * Node of a generic tree whose identity is its oid string. equals and hashCode compare oids, so
 * Vector lookups such as indexOf and remove, and the adapter's toggling, match any node with the
 * same oid. Each node keeps its parent and an ordered child list, and level, leaf and root status
 * are derived from these links rather than stored. Display data are a description, icon ids for
 * the folded and expanded states, and a T payload.
 */
package com.cms.adapter;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class TreeViewNode<T> implements Serializable {

    private static final long serialVersionUID = -7208029702213237735L;

    private TreeViewNode<T> parent = null;
    /**
     * Never null, so isLeaf and the adapter read it without a check; getChildren returns this same
     * Vector, not a copy.
     */
    private final Vector<TreeViewNode<T>> children = new Vector<>();
    private String oid = null;
    private String description = null;
    private String value = null;
    private boolean isExpanded = false;
    private int icon = 0;
    private int iconForExpanding = 0;
    private int iconForFolding = 0;
    private boolean tableItem = false;
    private int type = 0;
    private int position = -1;

    private T data;

    public TreeViewNode(String oid, String description,
            int icon, int exIcon, int foIcon) {
        this.oid = oid;
        this.description = description;
        this.icon = icon;
        this.iconForExpanding = exIcon;
        this.iconForFolding = foIcon;
    }

    public TreeViewNode<T> getParent() {
        return this.parent;
    }

    public void setParent(TreeViewNode<T> parent) {
        this.parent = parent;
    }

    /**
     * Sets the back link so getLevel, isRoot and getParent see the new child.
     */
    public void addChildNode(TreeViewNode<T> child) {
        this.children.add(child);
        child.parent = this;
    }

    public void delChildNode(TreeViewNode<T> child) {
        // Removes the first child equal by oid and leaves that child's parent link as it was.
        this.children.remove(child);
    }

    public void addAllChildNode(List<TreeViewNode<T>> children) {
        for (TreeViewNode<T> node : children) {
            addChildNode(node);
        }
    }

    /**
     * Parents are set before insertion; local must lie between 0 and the current child count, or
     * Vector.addAll throws.
     */
    public void insertAllChildNode(int local, List<TreeViewNode<T>> children) {
        for (TreeViewNode<T> child : children) {
            child.parent = this;
        }
        this.children.addAll(local, children);
    }

    public void clearChildren() {
        this.children.clear();
    }

    public Vector<TreeViewNode<T>> getChildren() {
        return this.children;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExpandOrFoldIcon() {
        // With isExpanded false the folding icon is returned; the adapter hides the icon when this
        // gives 0.
        return this.isExpanded ? this.iconForExpanding : this.iconForFolding;
    }

    public int getIcon() {
        return this.icon;
    }

    public int getLevel() {
        // Counts parent links recursively: a root is 0, its child 1, a grandchild 2.
        return this.parent == null ? 0 : this.parent.getLevel() + 1;
    }

    public String getOid() {
        return this.oid;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public boolean isLeaf() {
        return this.children.size() == 0;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    public boolean isTableItem() {
        return this.tableItem;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setExpandIcon(int expand) {
        this.iconForExpanding = expand;
    }

    public void setFoldIcon(int fold) {
        this.iconForFolding = fold;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTableItem(boolean tableItem) {
        this.tableItem = tableItem;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        // Oids are compared only when both are non-null; otherwise equality falls back to
        // identity. The ternary binds after the whole && chain, so that chain alone picks the
        // branch.
        return o instanceof TreeViewNode && this.oid != null
                && ((TreeViewNode<?>) o).getOid() != null ? this.oid
                .equals(((TreeViewNode<?>) o).getOid()) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal oids give equal hashes, and a node without an oid uses its
        // identity hash.
        return this.oid != null ? this.oid.hashCode() : System.identityHashCode(this);
    }

    /**
     * The adapter toggles expansion on a repeat click only for type 0, the default.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

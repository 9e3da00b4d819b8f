/*
 * Finds a node's depth in a tree kept as an ID-to-TreePoint map by following parent IDs up to the
 * root.
 */
package com.cms.adapter.mulittree;

import android.util.Log;

import java.util.HashMap;

public class TreeUtils {

	/**
	 * 得到一个TreePoint的高度
	 * 
	 * @param TreePoint
	 * @param allPointTree
	 * @return
	 */
	public static int getLevel(TreePoint TreePoint,
			HashMap<String, TreePoint> allPointTree) {

		if ("0".equals(TreePoint.getPARENTID()))
			return 0;
		TreePoint parent = getTreePoint(TreePoint.getPARENTID(), allPointTree);
		// A parent ID absent from the map ends the walk as if it were a root; e.g. B whose parent
		// A has parent "0" gets 0 + 1 = 1.
		if (parent == null)
			return 0;
		return getLevel(parent, allPointTree) + 1;

	}

	public static TreePoint getTreePoint(String ID,
			HashMap<String, TreePoint> allPointTree) {

		TreePoint treePoint = null;
		if (allPointTree.containsKey(ID)) {
			treePoint = allPointTree.get(ID);
		} else
			Log.e("xlc", "ID:" + ID);

		return treePoint;
	}

}

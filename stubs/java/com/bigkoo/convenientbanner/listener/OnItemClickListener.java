/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, served by no registry): a tap on the
 * page at position.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}

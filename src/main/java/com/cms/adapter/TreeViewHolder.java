/*
 * Holds one tree row's views, a text color resource and an H-typed extra; the adapter reads it
 * from the row's tag.
 */
package com.cms.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class TreeViewHolder<H> {
	public ImageView expandOrFoldIcon;
	public ImageView nodeIcon;
	public TextView description;
	public TreeViewLine line;
    public int color;
    public H holder;
    public TextView loadingmore_tv;
    public CheckBox mutilsel_cb;
}

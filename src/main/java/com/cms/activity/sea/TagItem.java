/*
 * Holds one tag's text, custom-edit flag, displaying TextView and position index.
 */
package com.cms.activity.sea;

import android.widget.TextView;

public class TagItem {

	public String tagText;
	public boolean tagCustomEdit;
	public TextView mView;
	public int idx;
}

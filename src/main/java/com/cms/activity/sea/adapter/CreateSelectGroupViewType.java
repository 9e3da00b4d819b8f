/*
 * Maps the four row kinds of the group member picker to their layouts. The star row reuses the
 * phone book's star layout.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;

import com.cms.activity.R;

public class CreateSelectGroupViewType extends BaseViewTypes {
	public static final int TYPE_SEARCH = 0;
	public static final int TYPE_ICON_TEXT = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_STAR = 3;
	public CreateSelectGroupViewType(Context context) {
		super(context);
	}
	
	@Override
	protected void fillViewTypes() {
		// TYPE_SEARCH is mapped to a placeholder layout.
		views.put(TYPE_SEARCH, R.layout.sea_layout_temp);
		views.put(TYPE_ICON_TEXT, R.layout.sea_createselect_icon_text_item);
		views.put(TYPE_USER, R.layout.sea_createselectgroup_item);
		views.put(TYPE_STAR, R.layout.sea_phonebook_star_item);
	}	
}

/*
 * Maps each add-friend list row type to its layout resource. The keys run contiguously from 0 to
 * 6, so getCount returns 7. Adapters can use these constants both as view-type ids and as keys for
 * getView.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;

import com.cms.activity.R;

public class AddFriendViewType extends BaseViewTypes {

	public static final int TYPE_SEARCH = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_NEWFRIEND = 3;
	public static final int NO_FRIENDS = 4;
	public static final int TYPE_CLASS = 5;
	public static final int TYPE_TEXT_ICON = 6;

	public AddFriendViewType(Context context) {
		super(context);
	}

	@Override
	protected void fillViewTypes() {
		views.put(TYPE_SEARCH, R.layout.sea_newfirend_seach_box_item);
		views.put(TYPE_TEXT, R.layout.sea_newfirend_text_item);
		views.put(TYPE_USER, R.layout.sea_newfirend_item);
		views.put(TYPE_NEWFRIEND, R.layout.sea_newfirend_add_item);
		views.put(NO_FRIENDS, R.layout.sea_no_new_friend);
		views.put(TYPE_CLASS, R.layout.activity_sea_newfriend_classes_item);
		views.put(TYPE_TEXT_ICON, R.layout.sea_newfriend_icon_text_item);
		

	}

}

/*
 * Maps five phone book row kinds to their layouts, keyed by the constants below.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;

import com.cms.activity.R;

public class PhoneBookViewType extends BaseViewTypes {
	public static final int TYPE_SEARCH = 0;
	public static final int TYPE_ICON_TEXT = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_STAR = 3;
	/**
	 * TYPE_COUNT is a fifth row kind, the contact total row, and not a number of types.
	 */
	public static final int TYPE_COUNT = 4;
	public PhoneBookViewType(Context context) {
		super(context);
	}
	
	@Override
	protected void fillViewTypes() {
		views.put(TYPE_SEARCH, R.layout.sea_phonebook_seach_box_item);
		views.put(TYPE_ICON_TEXT, R.layout.sea_phonebook_icon_text_item);
		views.put(TYPE_USER, R.layout.sea_phonebook_item);
		views.put(TYPE_STAR, R.layout.sea_phonebook_star_item);
		views.put(TYPE_COUNT, R.layout.sea_phonebook_contact_count);
	}	
}

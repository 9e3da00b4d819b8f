/*
 * Registers the row layouts of the friend selection list in the inherited views map, keyed by the
 * values of the TYPE_ constants.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;

import com.cms.activity.R;

public class SelectFriendUserViewType extends BaseViewTypes {
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_ICON_TEXT = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_STAR = 3;


    public SelectFriendUserViewType(Context context) {
        super(context);
    }

    protected void fillViewTypes() {
        views.put(0, R.layout.sea_layout_temp);
        views.put(1, R.layout.sea_createselect_icon_text_item);
        // TYPE_USER and TYPE_STAR share one item layout, so the two types differ only in their
        // ids.
        views.put(2, R.layout.sea_select_frienduser_item);
        views.put(3, R.layout.sea_select_frienduser_item);

    }
}

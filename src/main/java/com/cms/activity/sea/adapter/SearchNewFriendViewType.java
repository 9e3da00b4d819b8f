/*
 * Registers the row layouts of the new-friend search list in the inherited views map, keyed by the
 * values of the TYPE_ constants.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;

import com.cms.activity.R;

public class SearchNewFriendViewType extends BaseViewTypes {
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_LOCAL_USER = 3;

    public SearchNewFriendViewType(Context context)
    {
        super(context);
    }

    protected void fillViewTypes()
    {
        // These keys are literals and must stay equal to the TYPE_ constants, 0 to 3.
        views.put(0, R.layout.sea_seach_newfirend_top_item);
        views.put(1, R.layout.sea_search_newfirend_text_item);
        views.put(2, R.layout.sea_search_newfirend_item);
        views.put(3, R.layout.sea_newfirend_item);
    }
}

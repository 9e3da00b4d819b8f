package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;

import com.cms.adapter.ShouYeXiaoxiAdapter;

/**
 * The home page's message list of the corporate version: the rows of ShouYeXiaoxiAdapter.
 */
public class CorpShouYeXiaoxiAdapter extends ShouYeXiaoxiAdapter {

	public CorpShouYeXiaoxiAdapter(Context context) {
		super(context);
	}
}

package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;

import com.cms.adapter.ShouYeXiaoxiMoreAdapter;

/**
 * The "more messages" list of the corporate version: the rows of ShouYeXiaoxiMoreAdapter.
 */
public class CorpShouYeXiaoxiMoreAdapter extends ShouYeXiaoxiMoreAdapter {

	public CorpShouYeXiaoxiMoreAdapter(Context context) {
		super(context);
	}
}

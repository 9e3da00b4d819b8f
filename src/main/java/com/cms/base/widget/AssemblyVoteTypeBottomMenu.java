package com.cms.base.widget;

import android.content.Context;
import android.view.View;

/**
 * Bottom menu for the kind of a discussion's vote: single choice, up to two, or any number.
 */
public class AssemblyVoteTypeBottomMenu extends BottomMenu {

	public AssemblyVoteTypeBottomMenu(Context context, View.OnClickListener listener) {
		super(context, listener, new String[] { "单选", "多选，最多两项", "多选，无限制" });
	}
}

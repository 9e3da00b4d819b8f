package com.cms.base.widget;

import android.content.Context;
import android.view.View;

/**
 * Bottom menu for the category of a new discussion (btn1 to btn6).
 */
public class AssemblyTypeBottomMenu extends BottomMenu {

	public AssemblyTypeBottomMenu(Context context, View.OnClickListener listener) {
		super(context, listener, new String[] { "体育", "家具", "电影", "汽车", "互联网", "其他" });
	}
}

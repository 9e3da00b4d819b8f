package com.cms.base.widget;

import android.content.Context;
import android.view.View;

/**
 * Bottom menu for the document type of a real-name check: ID card, property certificate or contract.
 */
public class AuthBottomMenu extends BottomMenu {

	public AuthBottomMenu(Context context, View.OnClickListener listener) {
		super(context, listener, new String[] { "身份证", "房产证", "合同" });
	}
}

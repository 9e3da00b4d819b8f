/*
 * Callback that supplies the list of ButtonItem entries a button view is built from.
 */
package com.cms.activity.utils.detailtask;

import java.util.List;

public interface OnButtonCreatListener {
	public List<ButtonItem> onCreateButtonView();
}

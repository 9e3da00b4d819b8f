/*
 * Base for view-type registries: subclasses fill a type-to-layout map, and callers inflate a row
 * by its type.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

public abstract class BaseViewTypes {
	protected Context context;
	protected SparseIntArray views = new SparseIntArray();

	protected BaseViewTypes(Context context) {
		this.context = context;
		// Calling fillViewTypes here means every instance is populated at construction time.
		fillViewTypes();
	}

	protected abstract void fillViewTypes();

	public View getView(int viewType) {
		// An unregistered type yields 0 from SparseIntArray, so no valid layout is found.
		return View.inflate(context, views.get(viewType), null);
	}

	public int getCount() {
		return views.size();
	}
}

/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, served by no registry): builds one
 * page's view, then binds the page's data to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}

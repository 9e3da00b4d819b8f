/*
 * Returns the localized loading string from resources, or an empty string when context is null.
 */
package com.cms.activity.utils;

import android.content.Context;

import com.cms.activity.R;

public class LoadingText {

	/**
	 * 加载中
	 */
	public static String getLoadingText(Context context) {
		return context != null ? context.getResources().getString(R.string.str_loading) : "";
	}
}

/*
 * Rewrites the stored HOST preference from the legacy host to the current one, leaving any other
 * value or a missing value untouched.
 */
package com.cms.activity.utils;

import android.content.Context;

import com.cms.common.SharedPreferencesUtils;

public class ChangeSysParams {
	
	public static final boolean isNeedChange = true;
	
	public static void change(Context context){
		SharedPreferencesUtils sharedPrefsUtils=SharedPreferencesUtils.getInstance(context);
	    String src=	sharedPrefsUtils.getString("HOST");
	    if (src!=null) {
	    	if ("cms.legacy.example".equals(src)) {
	    		sharedPrefsUtils.saveParam("HOST", "cms.current.example");
			}
		}
	}
}

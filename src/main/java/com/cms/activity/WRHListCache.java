/*
 * Stores three user ids, one each for work tasks, work requests and help requests, in shared
 * preferences through the SharedPreferencesUtils singleton. Each getter reads its own key and
 * returns 0 when nothing has been saved under it.
 */
package com.cms.activity;

import android.content.Context;

import com.cms.common.SharedPreferencesUtils;

public class WRHListCache {

	private SharedPreferencesUtils sharedPrefsUtils;
	
	private String key_viewWorkTaskUserId = "key_viewWorkTaskUserId";//工作任务
	private String key_viewRequestUserId = "key_viewRequestUserId";//工作请求
	private String key_viewSeekHelpUserId = "key_viewSeekHelpUserId";//求助帮助
	
	public WRHListCache(Context context) {
		super();
		this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}

	public int getViewWorkTaskUserId() {
		// The default 0 is returned before setViewWorkTaskUserId has been called.
		return sharedPrefsUtils.getParam(key_viewWorkTaskUserId, 0).intValue();
	}

	public void setViewWorkTaskUserId(int viewWorkTaskUserId) {
		sharedPrefsUtils.saveParam(key_viewWorkTaskUserId, viewWorkTaskUserId);
	}

	public int getViewRequestUserId() {
		return sharedPrefsUtils.getParam(key_viewRequestUserId, 0).intValue();
	}

	public void setViewRequestUserId(int viewRequestUserId) {
		sharedPrefsUtils.saveParam(key_viewRequestUserId, viewRequestUserId);
	}

	public int getViewSeekHelpUserId() {
		return sharedPrefsUtils.getParam(key_viewSeekHelpUserId, 0).intValue();
	}

	public void setViewSeekHelpUserId(int viewSeekHelpUserId) {
		sharedPrefsUtils.saveParam(key_viewSeekHelpUserId, viewSeekHelpUserId);
	}
	
}

/*
 * Removes the activity from ActivityStack on destroy, before the superclass teardown runs.
 */
package com.cms.base;

import android.app.Activity;

/**
 * 不使用Fragment的界面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}
}

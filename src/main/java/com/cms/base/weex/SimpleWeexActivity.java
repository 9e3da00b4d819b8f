package com.cms.base.weex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Base of the screens that show one Weex page. The page is rendered by URL into a full-screen
 * container; a render error is logged and its message shown in the container.
 */
public class SimpleWeexActivity extends Activity implements IWXRenderListener {
	private static final String TAG = "SimpleWeexActivity";

	protected WXSDKInstance mWXSDKInstance;
	protected FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = new FrameLayout(this);
		mContainer.setBackgroundColor(Color.WHITE);
		setContentView(mContainer);
		createWeexInstance();
	}

	/**
	 * A new instance renders nothing until renderPageByURL is called.
	 */
	protected void createWeexInstance() {
		destoryWeexInstance();
		mWXSDKInstance = new WXSDKInstance(this);
		mWXSDKInstance.registerRenderListener(this);
	}

	protected void destoryWeexInstance() {
		if (mWXSDKInstance != null) {
			mWXSDKInstance.registerRenderListener(null);
			mWXSDKInstance.onActivityDestroy();
			mWXSDKInstance = null;
		}
	}

	protected void renderPageByURL(String url) {
		if (mWXSDKInstance == null) {
			createWeexInstance();
		}
		mContainer.removeAllViews();
		mWXSDKInstance.renderByUrl(getClass().getSimpleName(), url);
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		Log.e(TAG, "onException: " + errCode + " " + msg);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setText("页面加载失败(" + errCode + ")\n" + msg);
		mContainer.removeAllViews();
		mContainer.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		destoryWeexInstance();
		super.onDestroy();
	}
}

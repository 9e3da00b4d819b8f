/*
 * Loads one of four rule or agreement web pages, chosen by the "intentFrom" extra, into an X5 web
 * view that carries the "mosoa" session cookie. onCreate picks the URL and takes the cookie from
 * shared preferences, or fetches it asynchronously with GetCookieForNet, and only then calls
 * initView. initView configures the web view, registers the XieYiToJsApi bridge, syncs the cookie
 * and loads the page. The page's progress drives a progress bar, and its title replaces the header
 * title, shortened by showTitle when it is too wide.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.corporate_club_versign.browserfun.BrowserUseFun;
import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.activity.redpacket.XieYiToJsApi;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

/**
 * 名片池使用协议
 */
public class MingPianChiXieYiActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private ProgressBar bar;
	// 协议需要的数据
	SharedPreferencesUtils preferencesUtils;
	String intentFrom;
	private String title;
	private String cookieVal;
	private String module_uri;
	GetCookieForNet cookieForNet;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PostUrls is initialised before HTTP_BASE is read to build module_uri below.
		PostUrls.init(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// 软键盘默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_mp_chi_xieyi);
		Intent intent = getIntent();
		intentFrom = intent.getStringExtra("intentFrom");
		title = intent.getStringExtra("title");
		// An intentFrom that matches none of the four values leaves module_uri null.
		if (intentFrom != null && intentFrom.equals("yantao")) {
			module_uri =  PostUrls.HTTP_BASE + "/Wallet/SubjectRule";
		} else if (intentFrom != null && intentFrom.equals("mingpianchi")) {
			module_uri =  PostUrls.HTTP_BASE + "/Wallet/CardPoolRule";
		}else if (intentFrom != null && intentFrom.equals("weiling")) {
			module_uri =  PostUrls.HTTP_BASE + "/Wallet/CmsRedPacketRule";
		}else if (intentFrom != null && intentFrom.equals("tongyixieyi")) {
			module_uri =  PostUrls.HTTP_BASE + "/Wallet/Agreement";
		}
		preferencesUtils = new SharedPreferencesUtils(this);
		// The async cookie fetch runs when getParam returns null or an empty string; any other
		// string goes straight to initView.
		cookieVal = preferencesUtils.getParam("mosoa", "");
		if (!Util.isNullOrEmpty(cookieVal)) {
			initView();
		} else {
			loadWebViewCookie();
		}
	}

	private void loadWebViewCookie() {
		cookieForNet = new GetCookieForNet(this);

		cookieForNet.setGetCookieFinishListener(new GetCookieForNet.GetCookieFinishListener() {
			@Override
			public void onFinish(String cookie) {
				// A null cookie only shows a toast; initView is not run, so the web view stays
				// empty.
				if (cookie != null) {
					cookieVal = cookie;
					initView();
				} else {
					Toast.makeText(MingPianChiXieYiActivity.this, "获取权限失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs the cookie fetch on the shared thread pool; the listener above receives its result.
		cookieForNet.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}
	private WJBridgeX5WebView webView_content;
	private ProgressBar loading_progressbar;
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The intent title holds only until the page reports its own title in onReceivedTitle.
		if (!Util.isNullOrEmpty(title)) {
			mHeader.setTitle(title);
		}
		// The "weiling" page starts with a blank header.
		if (intentFrom != null && intentFrom.equals("weiling")) {
			mHeader.setTitle("");
		}
		webView_content = (WJBridgeX5WebView) findViewById(R.id.web_content);

		webView_content.setBackgroundColor(Color.TRANSPARENT);

		// The bridge is registered before loadUrl so its handlers are in place when the page
		// loads.
		XieYiToJsApi.registerApi(this, webView_content);

		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		WebSettings websetting = webView_content.getSettings();

		// Wide viewport with overview mode fits the page to the screen width; DOM storage and
		// JavaScript are enabled for the page's scripts.
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);

		websetting.setDomStorageEnabled(true);
		websetting.setJavaScriptEnabled(true);

		// Prefixes the cookie name to form the "mosoa=value" pair that syncCookie receives.
		cookieVal = "mosoa=" + cookieVal;

		// The cookie is synced for module_uri before loadUrl so the first request already carries
		// it.
		BrowserUseFun.syncCookie(this, module_uri, cookieVal);
		webView_content.loadUrl(module_uri);
		webView_content.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
												 long totalUsedQuota,
												 WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested space, e.g. a 3 MB request raises the quota to 6 MB.
				quotaUpdater.updateQuota(2 * spaceNeeded);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 hides the bar; any lower value shows it again if hidden and updates
				// its level.
				if (newProgress == 100) {
					// 网页加载完成
					bar.setVisibility(View.GONE);
				} else {
					// 加载中
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Sets the full title first, then showTitle measures it and shortens it if it does
				// not fit.
				mHeader.setTitle(title);
				showTitle(mHeader, title);
			}
		});

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Back walks the page history first and leaves the screen only when there is none,
				// hiding the soft keyboard as it goes.
				if (webView_content.canGoBack()) {
					webView_content.goBack();
				} else {
					finish();
					if (webView_content != null) {
						Util.hideSoftInputWindow(MingPianChiXieYiActivity.this, webView_content);
					}
				}
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}
	/**
	 * 修改标题的显示样式
	 */
	private void showTitle(final UIHeaderBarView header, final String title) {

		final TextView mTitle = header.getTitleTextView();

		// UNSPECIFIED specs measure the title's natural width, unbounded by its current layout.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mTitle.measure(w, h);
		int measuredWidth = mTitle.getMeasuredWidth();

		// 手机宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		// Keeps 100 dp free on each side: on a 1080 px screen at density 3 the title may be up to
		// 1080 - 600 = 480 px wide.
		float maxWidth = w_screen - (dm.density * 200); // 左右各放100

		// 如果标题过大，则改为可展开的标题
		if (measuredWidth > maxWidth) {
			// 改标题
			String name = title;
			// Keeps the first five and last four characters, e.g. "ABCDEFGHIJKL" becomes
			// "ABCDE...IJKL"; substring needs the title to have at least five characters.
			String start = name.substring(0, 5);
			String end = name.substring(name.length() - 4,
					name.length());
			name = start + "..." + end;
			mTitle.setText(name);

			// 右侧的出现向下箭头
			Drawable drawable_n = getResources().getDrawable(
					R.drawable.icon_geren_xiala2);
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
					drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);
			// Tapping the shortened title swaps in the other arrow icon and opens a TitleDialog
			// listing the full title split at each '|'.
			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable drawable_n = getResources().getDrawable(
							R.drawable.icon_geren_xiala1);
					drawable_n.setBounds(0, 0, drawable_n
							.getMinimumWidth(), drawable_n
							.getMinimumHeight());
					mTitle.setCompoundDrawables(null, null,
							drawable_n, null);

					ArrayList<String> strArr = new ArrayList<String>();

					String[] nameArr = title.split("\\|");
					if (nameArr != null && nameArr.length > 0) {
						for (String name : nameArr) {
							strArr.add(name);
						}
					}

					TitleDialog dlg = new TitleDialog(
							getApplicationContext(), mTitle, strArr,
							header);
					dlg.show();
				}
			});

		} else {
			// 右侧留空
			mTitle.setCompoundDrawables(null, null, null, null);
		}
	}


}

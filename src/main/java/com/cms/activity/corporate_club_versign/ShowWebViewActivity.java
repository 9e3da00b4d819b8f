/*
 * Shows one app module as a web page in an X5 web view, picking the page address from the module
 * id, id, news id, title or url extras of the launching intent. A session cookie named mosoa is
 * taken from shared preferences or, when none is stored, fetched by a background GetCookieForNet
 * task with a few retries. Only once the cookie is known does initView wire up the header, the
 * script bridge and the chrome client, attach the cookie and load the page. Header buttons hand
 * off to page script through ToJsApi, and public setters let callers show header buttons, which
 * are remembered per URL and shown again when that URL finishes loading. A broadcast with
 * ACTION_REFRESH_WEBVIEW reloads the page, and full-screen video is drawn in a black overlay on
 * the window's decor view.
 */
package com.cms.activity.corporate_club_versign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CorpTitleDialog;
import com.cms.activity.NoticeNewActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.BrowserHeaderUI;
import com.cms.activity.corporate_club_versign.browserfun.BrowserUseFun;
import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.activity.tasks.MqttManager;
import com.cms.attachment.PostUrls;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class ShowWebViewActivity extends Activity {

	public final static int intent_video_request_code = 111;
	public final static int intent_file_request_code = 112;
	public final static int intent_file_image_request_code = 113;
	public final static int intent_photo_request_code = 114;
	public final static int intent_take_photo_request_code = 115;
	
	/**
	 * Path constants appended to PostUrls.getHttpsBase() by setModule_uri; the braced placeholders
	 * in URL_SPACE and URL_huiyuandongtai are filled with String.replace.
	 */
	public static final String URL_tongzhi="/Notify/PhoneIndex";
	public static final String URL_qianbao="/Wallet/MyWallet";
	public static final String URL_dailiren="/Agent/";
	public static final String URL_danweidongtai="/UnitNews/Index";
	public static final String URL_danweidongtaixiangqing="/UnitNews/Show?newsId=";
	public static final String URL_kecheng="/Course/List";
	public static final String URL_jinpushuipinceshi="/Exam/Exam";
	public static final String URL_qiandaoyoujiang="/Welfare/SignPhoneIndex"; //签到有奖
	public static final String URL_qiangfuli="/Welfare/PhoneIndex";          //抢福利地址
	public static final String URL_USERTREE="/home/usertree?showfamily=true&rnd=Wed+Mar+22+2017+10%3A10%3A37+GMT%2B0800+(CST)&_=1490148636649";
	public static final String URL_zhibo="/live";							  //直播
	public static final String URL_qiyetuijiehui="/live/indexOther";		  //企业推介会
	public static final String URL_PROJECT="/Project/PhoneIndex";						  //项目	
	public static final String URL_weilingdaxue="/College/PhoneIndex";						  //大学	
	public static final String URL_zhibojiangtang="/weex/ke?rootId=";						  //直播讲堂(课程中心)
	public static final String URL_INFORMATION="/Information/PhoneIndex";                     //动态地址
	public static final String URL_CLUB="/Club/PhoneIndex";                                    //协会
	public static final String URL_MEETINGONLINE="/MeetingOnline/PhoneIndex";                         //会议室
	public static final String URL_LIFE="/QualityLife/PhoneIndex";                        //品质生活地址
	public static final String URL_SPACE="/Space/PhoneIndex/{enterpriseid}";             //专属机构地址
	public static final String URL_huiyuandongtai = "/Space/PhoneMemberNewsDetail?id=#{enterpriseid}&newsId=#{newsId}";   //新闻详细地址
	public static final String URL_gongyijiangzuo = "/Live/TeacherLiveList/";                               //公益讲座
	
	/**
	 * Broadcast action that makes the receiver registered in initView reload the current page.
	 */
	public static final String ACTION_REFRESH_WEBVIEW="ACTION_REFRESH_WEBVIEW";
	/**
	 * moduleid:19,动态
	 * moduleid:21,品质生活
	 * moduleid:22,项目
	 * moduleid:105,学院园地
	 * moduleid:106,视频会议 
	 * moduleid:110,机构
	 * moduleid:119,大学
	 * moduleid:120,会员动态
	 * moduleid:122,抢福利	
	 * moduleid:125,抢福利里面的签到有奖
	 * moduleid:126,直播	           
	 * moduleid:127,企业推介会	
	 * moduleid:128,课程专业版	
	 * moduleid:130,通知	
	 * moduleid:131,我的钱包	
	 * moduleid:134,公益讲座
	 * moduleid:135,单位动态
	 * moduleid:1111111 网页模拟树结构通讯录
	 */
	private WJBridgeX5WebView webView_content;
	/**
	 * Absolute page address chosen by setModule_uri; it stays null for module ids with no case
	 * there.
	 */
	private String module_uri;
	private int moduleid;
	/**
	 * Meaning depends on the module: enterprise id, notice id, live id or news-detail id, with 0
	 * usually selecting a list page.
	 */
	private int id;
	/**
	 * Read only when building the module 120 address.
	 */
	private int newsid;
	/**
	 * When set, this replaces every page title the web view reports.
	 */
	private String fromTitle;
	private String fromUrl;
	private Context context;
	/**
	 * Registered at the end of initView and unregistered, then nulled, on finishing pause or
	 * destroy.
	 */
	BroadcastReceiver refreshReceiver;
	MainType mainType;
	private ProgressBar bar;                  //进度条
	private BrowserHeaderUI head_view;
	SharedPreferencesUtils preferencesUtils;
	/**
	 * Value of the mosoa session cookie that is attached before the first page load.
	 */
	private String cookieVal;
	private ProgressBar loading_progressbar;
	/**
	 * These three are non-null only while a full-screen custom view such as a video is shown.
	 */
	private FrameLayout fullscreenContainer;
	private View customView;
	private IX5WebChromeClient.CustomViewCallback customViewCallback;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Cached widths used by showTitle; textWidth is reset whenever the title differs from
	 * lastTitle.
	 */
	int textViewWidth;
	private float textWidth = 0;
	private String lastTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PostUrls.init and reading the extras must come before setModule_uri, which uses the
		// HTTPS base and the fromUrl and newsid fields.
		super.onCreate(savedInstanceState);
		context = this;
		PostUrls.init(context);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Resize mode shrinks the web view when the keyboard opens so page inputs stay visible;
		// the hidden state keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.layout_show_webview);
		moduleid = getIntent().getIntExtra("moduleid", 0);
		id = getIntent().getIntExtra("id", 0);
		newsid = getIntent().getIntExtra("newsid", 0);
		fromTitle = getIntent().getStringExtra("title");
		fromUrl = getIntent().getStringExtra("url");
		mainType = MainType.getObj();
		setModule_uri(moduleid, id);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar); 
		preferencesUtils = new SharedPreferencesUtils(this);
		cookieVal = preferencesUtils.getParam("mosoa", "");
		// With a stored cookie the page is built immediately; otherwise the spinner stays until
		// the network task reports back.
		if(!TextUtils.isEmpty(cookieVal)){
			loading_progressbar.setVisibility(View.GONE);
			initView();
		}else{
			loadWebViewCookie();
		}
		
		
		
	}
	/**
	 * Retry budget for the cookie fetch. Tracing it, failures at 3, 2 and 1 each start another
	 * attempt, so there are up to four attempts before the toast shows at 0.
	 */
	private int maxCount = 3;
	
	/**
	 * 加载webviewcookie
	 */
	private void loadWebViewCookie(){
		cookieForNet = new GetCookieForNet(this);
		
		cookieForNet.setGetCookieFinishListener(new GetCookieForNet.GetCookieFinishListener() {
			
			@Override
			public void onFinish(String cookie) {
				loading_progressbar.setVisibility(View.GONE);
				// A null cookie means the fetch failed; the spinner is already hidden either way.
				if(cookie!=null){
					cookieVal = cookie;
				      initView();
				}else{
					if(maxCount>0){
						loadWebViewCookie();
					}else{
						Toast.makeText(ShowWebViewActivity.this, "获取权限失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					maxCount-- ;
				}
			}
		});
		cookieForNet.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onPause() {
		if (isFinishing()) {
			if(webView_content!=null) {
				// Page localStorage is cleared before destroy so stored page data does not outlive
				// this screen; no result callback is needed.
				webView_content.evaluateJavascript("if(localStorage){localStorage.clear();}", null);
			}
			if(cookieForNet!=null) {
				cookieForNet.cancel(true);
			}
			if(webView_content!=null){
				webView_content.destroy();
				webView_content = null;
			}
			if(refreshReceiver!=null){
				unregisterReceiver(refreshReceiver);
				refreshReceiver = null;
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(cookieForNet!=null) {
			cookieForNet.cancel(true);
		}
		if(webView_content!=null){
			webView_content.destroy();
			webView_content = null;
		}
		if(refreshReceiver!=null){
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Starts the screen for a module and id; the intent has no new-task flag, so the context must
	 * be able to start activities directly, such as an Activity.
	 */
	public static void getInstance(Context context, int moduleid, int id){
		Intent i = new Intent();
		i.putExtra("moduleid", moduleid);
		i.putExtra("id", id);
		i.setClass(context, ShowWebViewActivity.class );
		context.startActivity(i);
	}

	/**
	 * Same as above but also passes a title, which then overrides every page title in the header.
	 */
	public static void getInstance(Context context, int moduleid, int id, String title){
		Intent i = new Intent();
		i.putExtra("moduleid", moduleid);
		i.putExtra("id", id);
		i.putExtra("title", title);
		i.setClass(context, ShowWebViewActivity.class);
		context.startActivity(i);
	}
	GetCookieForNet cookieForNet;
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		webView_content = (WJBridgeX5WebView)findViewById(R.id.web_content);
		webView_content.setBackgroundColor(Color.TRANSPARENT);                                                       //设置透明背景
		head_view = (BrowserHeaderUI)findViewById(R.id.ui_navigation_header);
		
		// Module 119 shows a close label instead of a back arrow because its back button asks
		// before closing.
		if(moduleid == 119){
			head_view.setButtonPrevDrawable(0);
			head_view.setButtonPrevText("关闭");
		}else{
			head_view.setButtonPrevDrawable(R.drawable.arrow_left_selector);
			head_view.setButtonPrevText(getString(R.string.header_back));
		}
		if(moduleid == 132){
			head_view.setVisibility(View.GONE);
		}
		if(!Util.isNullOrEmpty(fromTitle)){
			head_view.setTitle(fromTitle);
		}
		head_view.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				if(moduleid == 119){
					CharSequence wtitle = head_view.getTitle();
					if(wtitle != null){
						String tt = wtitle.toString();
						if(tt.indexOf("视频详情")!= -1 || tt.indexOf("文档详情")!= -1 || tt.indexOf("炫页详情")!= -1){
							if(webView_content.canGoBack()){
								webView_content.goBack();
								return;
							}
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示信息");
					builder.setMessage("是否要关闭？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					// Neither the back key nor an outside touch dismisses the dialog, so the user
					// must choose.
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}else {
					if(webView_content.canGoBack()){
						webView_content.goBack();
					}else{
						finish();
						// The soft keyboard is hidden so it does not linger over the previous
						// screen.
						if(webView_content!= null){
							Util.hideSoftInputWindow(ShowWebViewActivity.this, webView_content);
						}
					}
				}
				
				
			}
			@Override
			public void onButtonNextClick(View view) {
				ToJsApi.callToJsApi((ShowWebViewActivity)context, webView_content);
				if(moduleid == 130){
					Intent i = new Intent(ShowWebViewActivity.this, NoticeNewActivity.class);
					i.putExtra("notifyId", notifyId);
					i.putExtra("type", 1);
					i.putExtra("moduleid", 130);
					startActivity(i);
				}
			}
			@Override
			public void onButtonLastClick(View view) {
				Intent i = new Intent(ShowWebViewActivity.this, CorpWebviewAddActivity.class);
				i.putExtra("enterpriseid", enterpriseid);
				i.putExtra("type", type);
				startActivity(i);
			}
		});
		head_view.getButtonLastLast().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToJsApi.apiToCallRightLastLastButtonClicked(webView_content);
				if(moduleid == 130){
					Intent i = new Intent(ShowWebViewActivity.this, NoticeNewActivity.class);
					i.putExtra("moduleid", 130);
					startActivity(i);
				}
			}
		});
		// This button closes the screen without regard to web history.
		head_view.getButtonPrevNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar = (ProgressBar) findViewById(R.id.myProgressBar);                                       //进度条
		// The bridge is registered before loadUrl so its handlers exist when page script first
		// runs.
		ToJsApi.registerApi(ShowWebViewActivity.this, webView_content);
		WebSettings websetting = webView_content.getSettings();
		// The page is laid out at its own viewport width and zoomed out to fit the screen.
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		//设置支持javascript脚本
		websetting.setJavaScriptEnabled(true);
		//开启DOM storage API 功能
		websetting.setDomStorageEnabled(true);
		// module_uri must be a parseable http or https address here, since HttpUrl.parse returns
		// null otherwise and host() would then throw.
		HttpUrl httpUrl = HttpUrl.parse(module_uri);
		// No path or expiry is set, so OkHttp treats it as a session cookie for path "/";
		// getDomain may widen the host to a parent domain so subdomains share it.
		Cookie cookie = new Cookie.Builder()
		        .name("mosoa")              //cookie name: mosoa
		        .value(cookieVal)          
				.domain(getDomain(httpUrl.host()))
				.build();
		// Storing the cookie in OkGo lets native requests made through OkGo carry the same session
		// as the page.
		CookieStore cookieStore	 = OkGo.getInstance().getCookieJar().getCookieStore();
		cookieStore.saveCookie(httpUrl, cookie);
		// The cookie is copied into the web view before loadUrl so the very first page request
		// already carries it.
		BrowserUseFun.syncCookie(context, module_uri,  cookie.toString());
		webView_content.loadUrl(module_uri);  
		webView_content.setWebChromeClient(new WebChromeClient() {
			@Override
		    public void onReachedMaxAppCacheSize(long spaceNeeded,
		            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			        // Each time the cache fills the quota is doubled from what is needed, for
			        // example 5 MB needed grants 10 MB.
			        quotaUpdater.updateQuota(spaceNeeded * 2);
			    }
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
					String url = webView_content.getUrl();
					List<Button> btns = head_view.getDisplayButton(url);
					if(btns != null){
						for(Button btn : btns){
							btn.setVisibility(View.VISIBLE);
						}
						
					}
					
				} else {
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
					if(newProgress <= 10){
						webView_content.getUrl();
						head_view.clearnButtonNextStyle();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(moduleid == 119){
					if(title != null){
						// Detail pages get the back arrow and every other title, including null,
						// gets the close label, matching the back-button logic above.
						if(title.indexOf("视频详情")!= -1 || title.indexOf("文档详情")!= -1 || title.indexOf("炫页详情")!= -1){
							head_view.setButtonPrevDrawable(R.drawable.arrow_left_selector);
							head_view.setButtonPrevText(getString(R.string.header_back));
						}else{
							head_view.setButtonPrevDrawable(0);
							head_view.setButtonPrevText("关闭");
						}
					}else{
						head_view.setButtonPrevDrawable(0);
						head_view.setButtonPrevText("关闭");
					}
				}
				
				
				
				if(mainType.isJinpu_xueYuan()&&moduleid==105){
					head_view.setTitle("学院园地");
				}else{
					head_view.setTitle(title);
					showTitle(head_view, title);
				}
				if(!Util.isNullOrEmpty(fromTitle)){
					head_view.setTitle(fromTitle);
					showTitle(head_view, fromTitle);
				}
				
			}
			@Override 
			public View getVideoLoadingProgressView() {
				FrameLayout frameLayout = new FrameLayout(ShowWebViewActivity.this); 
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)); 
				return frameLayout;
			}
			
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				showCustomView(view, callback);
			}
			
			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
		registerRefreshReceive();
	}
	
	
	/**
	 * Returns the host unchanged, except that a host containing the fixed parent domain text maps
	 * to that parent, so the cookie covers all its subdomains; a null or empty host gives an empty
	 * string.
	 */
	private String getDomain(String host) {
		String domain = host;
		if(TextUtils.isEmpty(host)){
			domain = "";
		}else{
			host.length();
			MqttManager.getInstance(context);
			if(host.contains("portal.example")){
				domain = "portal.example";
			}
		}
		return domain;
	}
	
	/**
	 * Posts the work to the title view so widths are read after layout. A title wider than the
	 * view plus 80 pixels gets a dropdown arrow and, past 9 characters, is shortened to its first
	 * 5 and last 4; for example ABCDEFGHIJKL becomes ABCDE...IJKL. Clicking it then lists the full
	 * title's parts.
	 */
	private void showTitle(BrowserHeaderUI header, String title){
		final TextView titleView = header.getTitleTextView();
		titleView.post(new Runnable() {
			
			@Override
			public void run() {
				titleView.setText(title);
				boolean f = false;
				if(lastTitle == null || !lastTitle.equals(title)){
					textWidth = 0;
				}
				
				if(textWidth == 0){
					textWidth = Util.measureTextWidth(titleView, title);
					// Measuring with unspecified specs gives the wrap-content width, which is used
					// when the view has not been laid out and getWidth is still 0.
					titleView.measure(0, 0);
					textViewWidth= titleView.getWidth();
					if(textViewWidth == 0){
						textViewWidth = titleView.getMeasuredWidth();
					}
				}
				
				
				lastTitle = title;
				// The arrow is cleared first so a short title that follows a long one shows no
				// arrow.
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				
				if(textWidth > textViewWidth + 8*10){
					Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala2);
					titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_n, null);
					String name = title;
					if(name.length() > 9){
						String start = name.substring(0, 5);
						String end = name.substring(name.length()-4, name.length());
						name = start+"..."+end;
					}
					titleView.setText(name);
					f = true;
				}
				// The listener is cleared each time so a title that now fits no longer opens the
				// dialog.
				titleView.setOnClickListener(null);
				if(f){
					titleView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala1);
							titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_n, null);
							ArrayList<String> strArr = new ArrayList<String>();
							// Each segment between pipe characters becomes one dialog entry; a
							// title with no pipe gives a single entry.
							String []nameArr = title.split("\\|");
							if(nameArr != null && nameArr.length > 0){
								for(String name : nameArr){
									strArr.add(name);
								}
							}
							// Item clicks in the dialog are ignored here.
							CorpTitleDialog dlg = new CorpTitleDialog(context.getApplicationContext(), titleView, strArr, header);
							dlg.setOnDialogItemClickListener(new CorpTitleDialog.OnDialogItemClickListener() {
								
								@Override
								public void onItemClick(DialogUtils.Menu menu) {
									
								}
							});
							dlg.show();
							
						}
					});
				}
			}
		});
	}

	/**
	 * Only one custom view is shown at a time. The video view is wrapped in a black holder laid
	 * over the whole decor view, the status bar is hidden, and the callback is kept for
	 * hideCustomView.
	 */
	private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new ShowWebViewActivity.FullscreenHolder(ShowWebViewActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }
	
	/**
	 * Undoes showCustomView in reverse order and does nothing when no custom view is shown; the
	 * callback tells the player its view is gone.
	 */
	private void hideCustomView() {
		if (customView == null) {
			return;
		}
		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		webView_content.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Black full-screen container that consumes every touch so none reach the web view underneath.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
	
	/**
	 * Shows the next button with the given type and resource, then records it under the current
	 * URL so onProgressChanged shows it again when that URL finishes loading.
	 */
	public void setButtonType(String type, String resname){
		head_view.setButtonNextVisible(true);
		head_view.setButtonNextType(type, resname);
		String url = webView_content.getUrl();
		List<Button> btns = head_view.getDisplayButton(url);
		if(btns == null){
			btns  = new ArrayList<Button>();
		}
		btns.add(head_view.getButtonNext());
		head_view.addDisplayButtons(url, btns);
	}
	public void setButtonLastLastType(String type, String resname){
		head_view.setButtonLastLastVisible(true);
		head_view.setButtonLastLastType(type, resname);
		String url = webView_content.getUrl();
		List<Button> btns = head_view.getDisplayButton(url);
		if(btns == null){
			btns  = new ArrayList<Button>();
		}
		btns.add(head_view.getButtonLastLast());
		head_view.addDisplayButtons(url, btns);
	}
	/**
	 * Only a visible button is recorded for the current URL; hiding it leaves the recorded list as
	 * it is.
	 */
	public void setLastButtonVisible(boolean vis, int resid){
		head_view.setButtonLastStyle(vis,resid);
		if(vis){
			String url = webView_content.getUrl();
			List<Button> btns = head_view.getDisplayButton(url);
			if(btns == null){
				btns  = new ArrayList<Button>();
			}
			btns.add(head_view.getButtonLast());
			head_view.addDisplayButtons(url, btns);
		}
		
	}
	public void setButtonNextStyle(boolean f, int res){
		head_view.setButtonNextStyle(f, res);
		
	}
	/**
	 * Called once per initView; the receiver lives until a finishing pause or destroy unregisters
	 * it.
	 */
	private void registerRefreshReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_WEBVIEW);
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_REFRESH_WEBVIEW.equals(action)) {
					webView_content.reload();
				}
			}
		};
		registerReceiver(refreshReceiver, filter);
	}
	/**
	 * Maps a module id to an address. Worked examples: 110 with id 42 gives base plus
	 * /Space/PhoneIndex/42, and 120 with id 7 and news id 3 gives the detail path with id=7 and
	 * newsId=3.
	 */
	private void setModule_uri(int moduleid, int id) {
		switch (moduleid) {
		case 19:
			module_uri = PostUrls.getHttpsBase() + URL_INFORMATION;    //动态
			break;
		case 21:
			module_uri = PostUrls.getHttpsBase() + URL_LIFE; //品质生活
			break;
		case 22:
			module_uri = PostUrls.getHttpsBase()+URL_PROJECT; //项目
			break;
		case 105:
			module_uri = PostUrls.getHttpsBase()+URL_CLUB;//公司俱乐部地址
			break;	
		case 106:
			module_uri= PostUrls.getHttpsBase()+URL_MEETINGONLINE; //会议室地址
			break;
		case 110:
			//专属机构
			if(id == 0)
				module_uri = PostUrls.getHttpsBase() + "/Space/PhoneList";
			else
			    module_uri = PostUrls.getHttpsBase()+URL_SPACE.replace("{enterpriseid}", ""+id); //专属机构地址	
			break;
		case 119:
			module_uri = PostUrls.getHttpsBase()+URL_weilingdaxue;   //大学地址
			break;
		case 120:
			module_uri = PostUrls.getHttpsBase()+URL_huiyuandongtai.replace("#{enterpriseid}", ""+id).replace("#{newsId}", ""+newsid);         //会员动态地址拼接
			break;
		case 122:
			module_uri = PostUrls.getHttpsBase()+URL_qiangfuli;              //抢福利
			break;
		case 125:   
			module_uri = PostUrls.getHttpsBase()+URL_qiandaoyoujiang;           //抢福利里面的签到有奖
			break; 
		case 126:
			module_uri = PostUrls.getHttpsBase()+URL_zhibo;                    //直播
			break;
		case 127:
			module_uri = PostUrls.getHttpsBase()+URL_qiyetuijiehui;             //企业推介会
			break;
		case 128:
			module_uri = PostUrls.getHttpsBase()+URL_kecheng;             //课程专业版
			break;
		case 129:
			module_uri = PostUrls.getHttpsBase()+URL_jinpushuipinceshi;             //测试专业版
			break;
		case 130:
			//生成通知地址
			if(id == 0)
				module_uri = PostUrls.getHttpsBase()+URL_tongzhi;                              //通知地址
			else
				module_uri = PostUrls.getHttpsBase() + "/Notify/PhoneDetail?id="+id;
			break;
		case 131:
			module_uri = PostUrls.getHttpsBase()+URL_qianbao;                              //我的钱包
			break;
		case 138:
			module_uri = PostUrls.getHttpsBase()+"/Notify/NotifyPictureList?rootId=8495";                              //通知地址
			break;
		case 9999999:
			module_uri = "http://192.168.98.100/index.html?page=Order.js&courseId=213";             //debug页面
			break; 
		case 1111111:
			module_uri = PostUrls.getHttpsBase()+URL_USERTREE;   //网页模拟树结构通讯录
			break;
		case 132:							//直播讲堂
			// With id 0 the root id stored in preferences is appended, or -1 when none is stored;
			// if reading it throws, module_uri stays null.
			if(id == 0){
				try {
					SharedPreferencesUtils sharedPrefsUtils  = SharedPreferencesUtils.getInstance(this);
					int rootid = sharedPrefsUtils.getParam("rootid", -1);
					module_uri = PostUrls.getHttpsBase()+URL_zhibojiangtang+rootid;   
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				module_uri = PostUrls.getHttpsBase() + "/Live/Show?id="+id;
			}
			break;
		case 134:
			module_uri = PostUrls.getHttpsBase()+URL_gongyijiangzuo+id;               
			break;
		case 135:
			// The sentinel -199999 opens the list with isInit=1, any other non-zero id opens that
			// detail page, and 0 opens the plain list.
			if(id==-199999){
				module_uri = PostUrls.getHttpsBase() + URL_danweidongtai+"?isInit=1"; 
			}else if(id != 0){
				module_uri = PostUrls.getHttpsBase() + URL_danweidongtaixiangqing+id;
			}else{
				module_uri = PostUrls.getHttpsBase() + URL_danweidongtai;
			}
			break;
		case 136:
			module_uri = PostUrls.getHttpsBase()+URL_dailiren;
			break;
		case 137:
			// Modules 137 and 888 load the url extra exactly as given.
			module_uri = fromUrl;
			break;
		case 888:
			module_uri = fromUrl;
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Set by setEnterpriseid and setNotifyId and read only when header buttons are clicked.
	 */
	int enterpriseid;
	int type;
	int notifyId;
	public void setEnterpriseid(int enterpriseid,int type){
		this.enterpriseid =enterpriseid;
		this.type = type; 
	}
	public void setNotifyId(int id){
		notifyId = id;
	}
	
	@SuppressWarnings("deprecation")
	private void setStatusBarVisibility(boolean visible) {
		int WINDOW_FULLSCREEN = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(WINDOW_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (customView != null) {
            	hideCustomView();
            } else {
            	if(webView_content.canGoBack()){
            		webView_content.goBack();
            	}else{
            		finish();
            	}
            }
            break;
        default:
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
	}

}

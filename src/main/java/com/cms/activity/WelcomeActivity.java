/*
 * Decides at launch where the app goes next. On the first run, when the stored flag still reads 0,
 * it sets the flag and shows a full-screen five-page image pager with dot indicators; the button
 * or skip text then opens the login screen. On later runs it reads an optional base64 JSON payload
 * from the launch URI's "s" query parameter and stores a complete root id, username and password
 * in shared preferences. It then uses the saved remember-me, auto-login, user id and lock-pattern
 * settings to pick the lock-pattern, family main, sea main or main screen. If no route applies, it
 * posts a one-second delayed jump to the login screen, and onDestroy cancels that jump if it is
 * still pending.
 */
package com.cms.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.sea.SeaMainActivity;
import com.cms.adapter.ViewPagerAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener,
ViewPager.OnPageChangeListener{
	private ViewPager vp; 
	private ViewPagerAdapter vpAdapter; 
	private List<View> views; 
	private ImageView[] dots; 
	private Button button; 
	private TextView jump_tv;

	// 记录当前选中位置
	private int currentIndex;
	// 引导页图片
	private static final int[] pics = { R.drawable.splash_1,
			R.drawable.splash_2,R.drawable.splash_3,
			R.drawable.splash_4,R.drawable.splash_5};
	private SharedPreferencesUtils sharedPrefsUtils;

	private boolean isPersonalVersion;
	private final Handler delayHandler = new Handler();
	/**
	 * Posted only when no immediate route applies; onDestroy clears every pending callback on
	 * delayHandler so it cannot start LoginActivity after the activity is gone.
	 */
	private Runnable loginRunnable;
	
	@Override  
	protected void onCreate(final Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);


        isPersonalVersion =PersonalConfig.getInstance().isPersonalVersion();
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(WelcomeActivity.this);
        // A missing key reads as 0, so the guide shows only while the flag is unset; it is set to
        // 1 before the guide is built, so the next launch skips it even if the user leaves the
        // guide partway.
        int FIRST_START_APP = sharedPrefsUtils.getParam("FIRST_START_APP_PIC", 0);
        if (FIRST_START_APP == 0) {
            sharedPrefsUtils.saveParam("FIRST_START_APP_PIC", 1);
            setContentView(R.layout.activity_welcome);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            	setTranslucentStatus(false);
			}
        	setTranslucentStatus(false);
		    tintManager.setStatusBarTintResource(R.color.transparent);
		    // 全屏显示
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 	
            initSplashGruid();
            // Returning here keeps the deep-link and auto-login routing from running during the
            // guide; leaving the guide goes to LoginActivity through the shared click listener.
            return;
        }

        String infoBase64 = null;
        Intent i = getIntent();  
        Uri uri = i.getData();
        // Stays 0 unless a valid payload supplies a positive value; every later company-switch
        // check requires rootid > 0.
        Integer rootid = 0;
        String username = null;
        String password = null;
        if(uri != null){
            infoBase64 = uri.getQueryParameter("s");
            if(infoBase64 != null){
            	Log.i("WelcomeActivity", "infoBase64 received");
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input and the
                    // JSONObject constructor throws JSONException on bad JSON; both are caught
                    // below before any field is assigned, so rootid, username and password keep
                    // their defaults.
                    byte[] bytes= Base64.decode(infoBase64, Base64.DEFAULT) ; 
                    String json = new String(bytes);
                    JSONObject jo = new JSONObject(json);
                    Log.i("WelcomeActivity", "infoBase64 json parsed");
                    // optInt returns 0 for a missing or non-numeric rootid, which then fails the
                    // rootid > 0 check.
                    rootid = jo.optInt("rootid");
                    username = jo.optString("username");
                    password = jo.optString("password");
                    // Only a complete payload is persisted; the root id goes into both keys so the
                    // later defaultRootId and selectRootid checks see it.
                    if(rootid > 0 && !Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password))
                    {
                    	sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", rootid);
                    	sharedPrefsUtils.saveParam("toplistrootid", rootid);
                    	sharedPrefsUtils.saveParam("USERNAME", username);
                    	sharedPrefsUtils.saveParam("PASSWORD", password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        }

        // Both flags default to true when never saved, so automatic routing is on unless one of
        // them was explicitly stored as false.
        boolean remeberme = sharedPrefsUtils.getParam("ACCOUNT_REMEBER_ME", true);
        boolean autologin = sharedPrefsUtils.getParam("ACCOUNT_AUTO_LOGIN", true);
        if(remeberme && autologin){
            int userId = sharedPrefsUtils.getParam("LOGIN_USER_ID", 0);
            // A stored id of 0 means no remembered login; that case routes immediately only when a
            // payload came in.
            if(userId != 0){
                
                // Per-user keys are the base name with the user id appended. The lock screen is
                // used only when the check is switched on for this user and a non-empty pattern
                // key is stored.
                boolean willCheckLockPattern = sharedPrefsUtils.getParam("LOCK_PATTERN_OPEN" + userId, false);
                boolean hasLockPattern = false;
                if(sharedPrefsUtils.getParam("LOCK_PATTERN_KEY" + userId, "").length()>0)
                {
                    hasLockPattern = true;
                }
                
                if(willCheckLockPattern && hasLockPattern)
                {
                    // The next screen is passed to the lock screen as the
                    // WILL_START_ACTIVITY_CLASS extra instead of being started here.
                    Intent intent = new Intent(WelcomeActivity.this, LockPatternActivity.class);
                    if(sharedPrefsUtils.getParam("USER_NORMAL_"+userId, false))
                    {
                        intent.putExtra("WILL_START_ACTIVITY_CLASS",MainFamilyActivity.class);
                        intent.putExtra("isFamliyUser",true);
                        
                    }
                    else
                    {
                        // Inside the lock-pattern path, a complete payload means a company switch
                        // to MainActivity, and an incomplete one lands on SeaMainActivity with tab
                        // card 3.
                        if(!Util.isNullOrEmpty(infoBase64))
                        {
                            if(rootid > 0 && !Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password))
                            {
                            	// Before switching company, the current XMPP connection, if any,
                            	// is disconnected, and the application's company info is replaced
                            	// with a new GetCompanyInfo.
                            	XmppManager xmppManager = XmppManager.getInstance();
                            	if(xmppManager!= null)
                            	{
                            		XMPPConnection connection = xmppManager.getConnection();
                            		if(connection != null)
                            			connection.disconnect();
                            	}
                            	
                            	BaseApplication baseApplication = BaseApplication.getInstance();
                            	baseApplication.setGetCompanyInfo(new GetCompanyInfo());
                            	intent.putExtra("WILL_START_ACTIVITY_CLASS",MainActivity.class);
                                intent.putExtra("changedCompany", true);
                            }else{
                                intent.putExtra("WILL_START_ACTIVITY_CLASS",SeaMainActivity.class);
                                intent.putExtra("defaultseltabcard", 3);
                            }
                        }
                        else
                        {
                            int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
                            int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);  
                            // Without a payload, a non-personal build with no stored root id (both
                            // values 0 or less) goes to SeaMainActivity. Otherwise it goes to
                            // MainActivity: for example defaultRootId 0 and selectRootid 5 gives
                            // MainActivity.
                            if (!isPersonalVersion&&defaultRootId<=0 && selectRootid<=0) {
                                intent.putExtra("WILL_START_ACTIVITY_CLASS",SeaMainActivity.class);
                            } else {
                            	BaseApplication baseApplication = BaseApplication.getInstance();
                            	baseApplication.setGetCompanyInfo(new GetCompanyInfo());
                                intent.putExtra("WILL_START_ACTIVITY_CLASS",MainActivity.class);
                            }
                        }
                    }
                    // needRelogin is added on every route that leaves this screen automatically.
                    intent.putExtra("needRelogin", true);
                    startActivity(intent);
                    // finish removes the welcome screen so Back does not return to it; the
                    // transition call then sets the slide animation.
                    finish();
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                    return;
                }
                
                // Same decisions as the lock-pattern branch, but the chosen screen is started
                // directly.
                Intent intent;
                // A user flagged USER_NORMAL_<id> always goes to the family main screen, whatever
                // the payload says.
                if(sharedPrefsUtils.getParam("USER_NORMAL_"+userId, false))
                {
                    intent = new Intent(WelcomeActivity.this, MainFamilyActivity.class);
                    intent.putExtra("isFamliyUser",true);
                }
                else
                {
                    if(Util.isNullOrEmpty(infoBase64))
                    {
                        int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
                        int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);  
                        if (!isPersonalVersion&&defaultRootId<=0 && selectRootid<=0) {
                            intent = new Intent(WelcomeActivity.this, SeaMainActivity.class);
                        } else {
                        	BaseApplication baseApplication = BaseApplication.getInstance();
                        	baseApplication.setGetCompanyInfo(new GetCompanyInfo());
                            intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        }
                    }
                    else
                    {
                        if(rootid > 0 && !Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password))
                        {
                        	XmppManager xmppManager = XmppManager.getInstance();
                        	if(xmppManager!= null)
                        	{
                        		XMPPConnection connection = xmppManager.getConnection();
                        		if(connection != null)
                        			connection.disconnect();
                        	}
                        	
                        	BaseApplication baseApplication = BaseApplication.getInstance();
                        	baseApplication.setGetCompanyInfo(new GetCompanyInfo());
                            intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            intent.putExtra("changedCompany", true);
                        }else{
                            intent = new Intent(WelcomeActivity.this, SeaMainActivity.class);
                            intent.putExtra("defaultseltabcard", 3);
                        }
                    }
                }
                intent.putExtra("needRelogin", true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                return;
            }else{
            	// With no remembered user, only a payload triggers immediate routing; otherwise
            	// control falls through to the delayed login.
            	if(!Util.isNullOrEmpty(infoBase64))  {  
                    Intent intent;
                    if(rootid > 0 && !Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password))
                    {
                    	XmppManager xmppManager = XmppManager.getInstance();
                    	if(xmppManager!= null)
                    	{
                    		XMPPConnection connection = xmppManager.getConnection();
                    		if(connection != null)
                    			connection.disconnect();
                    	}
                    	
                    	BaseApplication baseApplication = BaseApplication.getInstance();
                    	baseApplication.setGetCompanyInfo(new GetCompanyInfo());
                        intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        intent.putExtra("changedCompany", true);
                    }else{
                        intent = new Intent(WelcomeActivity.this, SeaMainActivity.class);
                        intent.putExtra("defaultseltabcard", 3);
                    }
                   
                    
                    intent.putExtra("needRelogin", true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                    return;
              }
            }
        }
        // A final copy is needed because the anonymous Runnable can only read effectively final
        // locals.
        final String uriBase64 = infoBase64;
        loginRunnable = new Runnable() {

			@Override
			public void run() {
				   Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);  
	                if(!Util.isNullOrEmpty(uriBase64))
	                {
	                    // A payload reaches this point only when remember-me or auto-login is off,
	                    // so the login screen gets tab card 3.
	                    intent.putExtra("defaultseltabcard", 3);
	                }
	                startActivity(intent);  
	                finish();  
	                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		};
        // One-second delay before the login screen.
        delayHandler.postDelayed(loginRunnable, 1000);
          
	} 


	// 将布局文件中的控件定义 
	private void initSplashGruid() {
		// Builds one ImageView per guide image, wires the pager and dots, and gives the finish
		// button and skip text the same login action.
		button = (Button) findViewById(R.id.button); 
		jump_tv=(TextView) findViewById(R.id.jump_tv);

		// 初始化引导页视图列表
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			// FIT_XY stretches each guide image to fill the page regardless of its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}
		vp = (ViewPager) findViewById(R.id.viewpager); 
		// 初始化Adapter 
		vpAdapter = new ViewPagerAdapter(views); 
		vp.setAdapter(vpAdapter); 
		// 绑定回调 
		vp.setOnPageChangeListener(this);

		initDots();
		
		// One listener serves both controls: it opens LoginActivity with a fade and finishes the
		// welcome screen.
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
				WelcomeActivity.this.overridePendingTransition(
						R.anim.fade_in, R.anim.fade_out);
			}
		};
		button.setOnClickListener(onClickListener);
		jump_tv.setOnClickListener(onClickListener);

	} 

	// 初始化底部小点 
	private void initDots() { 
		// Expects the ll container to hold one ImageView per guide image, in page order, since
		// child i becomes the dot for page i.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
	
		dots = new ImageView[pics.length];
	
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			// An enabled dot is drawn as unselected; the selected dot is the disabled one.
			dots[i].setEnabled(true);// 都设为未选中状态
			dots[i].setOnClickListener(this);
			// The page index stored here is read back by onClick.
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}
	
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设为选中状态

	} 
	@Override
	protected void onDestroy() {
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void onPageScrollStateChanged(int arg0) {
	}


	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当新的页面被选中时调用 
	@Override 
	public void onPageSelected(int arg0) { 
		//设置底部小点选中状态 
		setCurDot(arg0); 

        // Page 4 is the last of five: the finish button shows only there, and the skip text shows
        // only on pages 0 to 3.
        if(arg0==4)
        {
            button.setVisibility(View.VISIBLE); 
        } else {
            button.setVisibility(View.GONE); 
         }
     
        if(arg0<4) {
            jump_tv.setVisibility(View.VISIBLE);
            
        } else {
            jump_tv.setVisibility(View.GONE); 
        }
         
	} 
	@Override
	public void onClick(View v) {
		// Only the dots are registered with this listener, so the tag is always their Integer page
		// index.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}
	// 设置当前页面的位置 
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	} 
	//设置当前的小点的位置 
	private void setCurDot(int positon) { 
		// Ignores out-of-range positions and reselecting the current dot. For example, with
		// currentIndex 2 and positon 3, dot 3 is disabled, dot 2 is enabled and currentIndex
		// becomes 3.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
	
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		
		currentIndex = positon;
	}
}

/*
 * Base activity for the app's screens: it records itself in ActivityStack, registers broadcast
 * receivers that turn app broadcasts into dialogs (forced logout, app update, work reminder,
 * company notice, new-user guide), and releases them all in onDestroy. Each setContentView variant
 * locates an optional network tip bar and may add a draggable helper icon that opens the guide
 * dialog. onPause stores a timestamp that the next onResume compares against a 10-second timeout
 * to decide whether to launch the lock-pattern screen. Protected helpers supply default avatars
 * and image loading, every started activity gets the same slide animation, and the
 * NetResultListener callbacks are empty defaults.
 */
package com.cms.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.HostSettingActivity;
import com.cms.activity.InitDataActivity;
import com.cms.activity.LockPatternActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.MainFamilyActivity;
import com.cms.activity.R;
import com.cms.activity.RequestNewActivity;
import com.cms.activity.SeekHelpNewActivity;
import com.cms.activity.SetupLockPatternActivity;
import com.cms.activity.WorkTaskNewActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_daily.DailyChildActivity;
import com.cms.activity.activity_regist.RegistCreateDepartActivity;
import com.cms.activity.activity_share.ShareToColleagueActivity;
import com.cms.activity.activity_share.ShareToCollectionActivity;
import com.cms.activity.activity_share.ShareToMySpaceActivity;
import com.cms.activity.activity_share.ShareToWorkHelpActivity;
import com.cms.activity.activity_share.ShareToWorkRequestActivity;
import com.cms.activity.activity_share.ShareToWorkTaskActivity;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.activity.tasks.LogoutTask;
import com.cms.activity.utils.SystemBarTintManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogMainRemind;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.net.NetResultListener;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OrgInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

/**
 * Abstract so each screen extends it and inherits the receiver tracking, lock check and dialogs;
 * subclasses must call super in the lifecycle methods overridden here for that shared state to
 * stay consistent.
 */
public abstract class BaseFragmentActivity extends FragmentActivity  implements IBaseActivity,NetResultListener {
	/**
	 * Floating helper icon; it stays null until showRegistHelpIv adds it to the content frame, and
	 * the touch and dismiss handlers read it later.
	 */
	ImageView regist_help_iv;
	DefaultCircleCornerDialog enterCompanyDialog;
	float positionY;
	protected static final String LAST_ACTIVITY_TIME = "LAST_ACTIVITY_TIME";
	/**
	 * Ten seconds in milliseconds; onResume locks the app when more time than this has passed
	 * since the last recorded pause.
	 */
	protected static final long   LAST_ACTIVITY_TIMEOUT = 10 * 1000;
	/**
	 * Screens of these classes neither save the pause timestamp nor trigger the lock check, so the
	 * login, setup, lock and share screens never start the lock screen themselves.
	 */
	private static final List<Class<? extends BaseFragmentActivity>> IngoreActivity;
	private boolean isNeedLockApp = true;
	/**
	 * Every receiver registered through this activity, kept so onDestroy can unregister the whole
	 * set; guarded by the synchronized register and unregister methods.
	 */
	private List<BroadcastReceiver>  receivers;
	public static final String SHOW_ENTER_COMPANY_TIP_ACTION ="com.cms.base.BaseFragmentActivity.SHOW_ENTER_COMPANY_TIP_ACTION";
	public static final String WORK_DIALOG_REMIND_ACTION ="com.cms.base.BaseFragmentActivity.WORK_DIALOG_REMIND_ACTION";
	public static final String APP_BROADCAST_PERMISSION = "com.cms.activity.permission.APP_BROADCAST";
	
	/**
	 * Registering a receiver that is already in the list first unregisters it, so the system never
	 * holds it twice and the list keeps one entry per receiver.
	 */
	@Override
	public synchronized Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receivers == null) {
			receivers = new ArrayList<BroadcastReceiver>();
		}
		// unregisterReceiver removes the receiver from the list, so the add below leaves exactly
		// one entry.
		if (receivers.contains(receiver)) {
			unregisterReceiver(receiver);
		} 
		receivers.add(receiver);

		// The app's broadcasts are its own: from Android 13 the receiver is not exported, and before
		// that only senders holding the app's signature permission reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
	}
	
	/**
	 * Removes the receiver from the tracked list, then from the system; a receiver that was never
	 * registered makes the platform throw, and that is logged as a warning instead of crashing the
	 * caller.
	 */
	@Override
	public synchronized  void unregisterReceiver(BroadcastReceiver receiver) {
		if (receivers != null && receivers.contains(receiver)) {
			receivers.remove(receiver);
		}
		try {
			super.unregisterReceiver(receiver);
		}catch (Exception e) {
			Log.w(this.getClass().getSimpleName(), e != null ? e.getMessage() : "unregisterReceiver failure");
		}
	}
	
	
	static {
		// Filled once per class load; onResume and onPause compare the exact runtime class, so
		// subclasses of these screens are not exempt.
		IngoreActivity = new ArrayList<Class<? extends BaseFragmentActivity>>();
		IngoreActivity.add(LoginActivity.class);
		IngoreActivity.add(HostSettingActivity.class);
		IngoreActivity.add(SetupLockPatternActivity.class);
		IngoreActivity.add(InitDataActivity.class);
		IngoreActivity.add(LockPatternActivity.class);
		IngoreActivity.add(ShareToMySpaceActivity.class);
		IngoreActivity.add(ShareToColleagueActivity.class);
		IngoreActivity.add(ShareToCollectionActivity.class);
		IngoreActivity.add(ShareToWorkTaskActivity.class);
		IngoreActivity.add(ShareToWorkRequestActivity.class);
		IngoreActivity.add(ShareToWorkHelpActivity.class);
	}
	/**系统状态栏颜色**/
	public SystemBarTintManager tintManager;
	/**
	 * Cleared by unRegistConnectionLitener; while false, onResume and onPause skip registering and
	 * unregistering the connection listener.
	 */
	private boolean registConnectionLitener = true;
	private boolean isNeedShowConnect = true;
	private SharedPreferencesUtils sharedPrefsUtils = null;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private String ShowHelpKey = "showHelpKey";
	/**
	 * Time of the last ACTION_DOWN and ACTION_UP on the helper icon; their difference decides
	 * whether a touch counts as a tap.
	 */
	private long startTime = 0L;
	private long endTime = 0L;

	private Drawable defaultNull = null;
	public Dialog dialogVersion;
	private LogoutTask logoutTask;
	//--------------------当前通讯异常 layout--------------------------//

	private TextView  netText;
	private ImageView animView;
	private RelativeLayout netTipLayout;
	private BaseConnectionListener baseConnectionListener;
	private BroadcastReceiver mTirentReceiver;
	private DialogMainRemind dialogMainRemind;
	private DefaultCircleCornerDialog appDialog, appDialog2;
	private BroadcastReceiver showAppDialogReceiver;
	private BroadcastReceiver showWorkDialogReceiver;
	private BroadcastReceiver showEnterCompanyDialogReceiver;
	private BroadcastReceiver reloadRegistHelpDialogReceiver;
	
	
    public static final String MOS_ACTION_ShowRegistHelpBtn = "mos.action.MOS_ACTION_ShowRegistHelpBtn";

	
    public static final String MOS_ACTION_reloadweilingNewUserDialog = "mos.action.reloadweilingNewUserDialog";
   

	/**
	 * Receivers are created and registered before super.onCreate, so broadcasts can reach the
	 * screen as soon as it exists; subclasses then call setContentView after this returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which holds here because
		// subclasses set their layout only after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ActivityStack.getInstance().addActivity(this);
		defaultAvatorMan = getResources().getDrawable(R.drawable.sex_man_default);

		defaultAvatorWoman = getResources().getDrawable(R.drawable.sex_woman_default);
		
		defaultNull = getResources().getDrawable(R.drawable.sex_null);
		
		tintManager = new SystemBarTintManager(this);
		
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		
		//默认,注销广播
		mTirentReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only an int extra "logout" equal to 1 shows the dialog; a missing extra defaults
				// to 0 and is ignored.
				if (intent.getAction().equals("ACTION_TIRENT_LOGOUT")) {
					int logout = intent.getIntExtra("logout", 0);
					if (logout == 1) {
						String msg = intent.getStringExtra("msg");						
						showTirentDialog(1, msg);
						
					}
					
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_TIRENT_LOGOUT");
		registerReceiver(mTirentReceiver, mFilter);
		//文件下载广播
		showAppDialogReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
				// A missing "operate" extra reads as -1. The value 3 is what the update dialog's
				// own button broadcasts on this same action, so skipping it stops the dialog from
				// reopening itself.
				int operate = intent.getIntExtra("operate", -1);
				if(operate!=3){
				String contentTip = intent.getStringExtra("contentTip");
				int forcedUpdate = intent.getIntExtra("forcedUpdate", 0);
				// The last dialog parameters are saved in shared preferences before the dialog is
				// shown, so they persist beyond this activity instance.
				sharedPrefsUtils.saveParam("DOWNLOAD_APK_DIALOG_ISHOW", operate);
				sharedPrefsUtils.saveParam("DOWNLOAD_APK_DIALOG_TIP_HOW", contentTip);
				sharedPrefsUtils.saveParam("DOWNLOAD_APK_DIALOG_FORCELUPDAE", forcedUpdate);
			    showShowAppDownloadDialog(contentTip,operate,forcedUpdate);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter amFilter  =  new IntentFilter();
		amFilter.addAction("com.cms.activity.tasks.AppManager.ACTION_APP_DOWNLOAD");
		registerReceiver(showAppDialogReceiver, amFilter);
		//更新工作提示对话框
		showWorkDialogReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reminder may be null when the extra is absent; it is passed on unchanged,
				// and any failure while showing is only printed.
				DialogMainRemind.Remind r = (DialogMainRemind.Remind)intent.getSerializableExtra("remind");
				try {
					showShowWorkDialog(r);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter wFilter  =  new IntentFilter();
		wFilter.addAction(BaseFragmentActivity.WORK_DIALOG_REMIND_ACTION);
		registerReceiver(showWorkDialogReceiver, wFilter);
		
		//加入企业提示对话框
		showEnterCompanyDialogReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					showEnterCompanyDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter cFilter  =  new IntentFilter();
		cFilter.addAction(BaseFragmentActivity.SHOW_ENTER_COMPANY_TIP_ACTION);
		registerReceiver(showEnterCompanyDialogReceiver, cFilter);
		
		
		//重新显示注册新用户提示框
		reloadRegistHelpDialogReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The result defaults to 0; only -1 reopens the guide dialog, and that same -1 is
				// what gets passed on to it.
				int result=intent.getIntExtra("result", 0);			
				if(result==-1){
					showRegistNewUserTipDialog(result);
				}
			}
		};
		IntentFilter filter5=new IntentFilter(MOS_ACTION_reloadweilingNewUserDialog);
		registerReceiver(reloadRegistHelpDialogReceiver, filter5);
		
		
		
        // The full display size is copied into Config each time a screen is created, so the stored
        // values follow the latest rotation.
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Config.setScreenWidth(dm.widthPixels);
        Config.setScreenHeight(dm.heightPixels);

		
		super.onCreate(savedInstanceState);
		// 动态权限处理
		PermissionUtils permissionUtils=new PermissionUtils(this);
		permissionUtils.checkPermission();
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState,outPersistentState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 显示加入企业提示框
	 */
	private void showEnterCompanyDialog(){						
		// At most one notice dialog is shown at a time; a new one is built only when none exists
		// or the previous one is no longer showing.
		if( enterCompanyDialog == null || !enterCompanyDialog.isShowing()) {
			View view = View.inflate(this, R.layout.activity_changorg_dialog, null);
			Button dbtn = ((Button) view.findViewById(R.id.ok_btn));
			TextView about_content  = ((TextView) view.findViewById(R.id.about_content));
			about_content.setText("");
			enterCompanyDialog = new DefaultCircleCornerDialog(BaseFragmentActivity.this, R.style.defaultPageDialog, view);
			enterCompanyDialog.setCanceledOnTouchOutside(true);
			enterCompanyDialog.show();
			dbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					enterCompanyDialog.dismiss();
				}
			});
		}		

	}
	
	 /**
	  * The dialog cannot be cancelled with back or an outside touch, so confirming is the only way
	  * out, and confirming runs LogoutTask on the serial executor so logouts do not overlap.
	  */
	 private  void showTirentDialog(int logout ,String msg) {
	 		try {
	 			AlertDialog.Builder builder  = new AlertDialog.Builder(this);
	     		builder.setTitle("提示");

	     		builder.setMessage(msg);
	     		
	     		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	     			@Override
	     			public void onClick(DialogInterface dialog, int which) {
	     				logoutTask = new LogoutTask(BaseFragmentActivity.this, 2 , true);
	     				logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	     			}
	     		});
	     		builder.setCancelable(false);
	     		AlertDialog dialog = builder.create();
	     		dialog.setCanceledOnTouchOutside(false);
	     		dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
 		
		}	
	 //启动工作提示对话框
	 private void showShowWorkDialog(DialogMainRemind.Remind r) {
		
		    // A new reminder fragment is created only when none exists or the previous one is no
		    // longer visible; while one is visible, further reminders are dropped.
		    if( dialogMainRemind == null || !dialogMainRemind.isVisible()) {
			    dialogMainRemind = DialogMainRemind.getInstance("",r, new DialogMainRemind.OnSubmitClickListener() {
						
						@Override
						public void onSubmitClick(DialogUtils.Menu menu) {
							
						}
					});
			    dialogMainRemind.show(this.getSupportFragmentManager(), "DialogFragmentRemind");			   
		    } 
		 
		
	}
	 
	 /***
	  * 版本更新对话框
	  */
	    private void showShowAppDownloadDialog(String contentTip, final int operate, final int forcedUpdate) {
	    	// Operate 1 shows a dialog whose button broadcasts operate 3 along with the
	    	// forced-update flag. Any other value, for example 2, shows a second dialog whose
	    	// button opens the saved APK in the package installer. Separate fields let each kind
	    	// be shown once at a time.
	    	if( operate == 1) {    		
	    	  if( appDialog == null || !appDialog.isShowing()) {
	    		    
					final View view = View.inflate(this, R.layout.activity_version_dialog, null);
					Button dbtn = ((Button) view.findViewById(R.id.ok_btn));
					TextView about_content  = ((TextView) view.findViewById(R.id.about_content));
					about_content.setText(contentTip);
					appDialog = new DefaultCircleCornerDialog( this, R.style.defaultPageDialog, view);

					appDialog.setCanceledOnTouchOutside(true);
					
					appDialog.show();
					dbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							appDialog.dismiss();											
							Intent i =new Intent("com.cms.activity.tasks.AppManager.ACTION_APP_DOWNLOAD");
							i.putExtra("operate", 3);
							i.putExtra("forcedUpdate", forcedUpdate);
					        sendBroadcast(i);
						}
					});
	    	  }
			}else{
				if( appDialog2 == null || !appDialog2.isShowing()) {
					   final View view = View.inflate(this, R.layout.activity_version_dialog, null);
					   Button dbtn = ((Button) view.findViewById(R.id.ok_btn));
					   TextView about_content  = ((TextView) view.findViewById(R.id.about_content));
					   about_content.setText(contentTip);
					   appDialog2 = new DefaultCircleCornerDialog( this, R.style.defaultPageDialog, view);	
					   appDialog2.setCanceledOnTouchOutside(true);
					   
					   appDialog2.show();
					   dbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							appDialog2.dismiss();	
							String  path  =DownloadNewVersionTask.getSavePath();
	      					Intent intent = new Intent(Intent.ACTION_VIEW);
	      					// The installer is started with a new-task flag because it runs as a
	      					// separate app outside this activity's task.
	      					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      					intent.setDataAndType(Uri.fromFile(new File(path)),
	      							"application/vnd.android.package-archive");
	      					startActivity(intent);
						}
					});
				}				    
				
			}
			
		}
	
	/**
	 * Layouts that lack the tip bar views leave these fields null, which later turns off the
	 * connection listener.
	 */
	private void initView() {
		netText = (TextView) findViewById(R.id.tv_network_status);
		netTipLayout = (RelativeLayout) findViewById(R.id.rl_net_tip);
		animView = (ImageView) findViewById(R.id.animView);

	}

	/**
	 * All three setContentView overrides run initView and then onViewCreated right after the
	 * layout is attached, so the tip bar and helper icon are set up for any subclass layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		onViewCreated();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
		onViewCreated();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
		onViewCreated();
		
		getWindow().getDecorView();
	}
	/**
	 * The connection listener is created only when all three tip bar views exist. The helper icon
	 * is added only for the company admin of a company whose isexperience flag is 1, and never on
	 * MainActivity. It starts hidden and becomes visible when the guide dialog is dismissed.
	 */
	private void onViewCreated() {
		if (netText != null && netTipLayout != null && animView != null) {
			baseConnectionListener = new BaseConnectionListener(this, netTipLayout);
		}
		int iUserId = XmppManager.getInstance().getUserId();
		BaseApplication app = (BaseApplication) BaseApplication.getInstance();		
		GetCompanyInfo info = app.getGetCompanyInfo();
		//显示注册小助手
		if(info!=null&&info.isexperience==1&&info.getAdmin()==iUserId&&!(this instanceof MainActivity)){
			showRegistHelpIv();
			regist_help_iv.setVisibility(View.GONE);
		}
		
		
		
		
		
	}
	/**
	 * Raw screen coordinates of the previous touch event; each move adds the vertical change since
	 * this point.
	 */
	int lastY, lastX; 
	/**
	 * Returned by the touch listener: true marks the event as consumed, false lets the view's own
	 * click handling see it.
	 */
	boolean isclick;
	/**
     * 显示注册小助手
     */
    private void showRegistHelpIv() {
    	// Any earlier icon is removed before a new one is added, so repeated calls never stack
    	// icons. The new icon is placed bottom-right, 150 dp above the bottom of the content
    	// frame.
    	View dcorView  = this.getWindow().getDecorView();
    	if( dcorView != null ) {
    		FrameLayout contentParent = (FrameLayout) dcorView.findViewById(android.R.id.content);
    		if( regist_help_iv != null ) {
    			contentParent.removeView(regist_help_iv);
    		}
    		regist_help_iv = new ImageView(this);
    		regist_help_iv.setImageResource(R.drawable.regist_help);
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
    		lp.bottomMargin= Util.dp2Pixel(this, 150);
    		contentParent.addView(regist_help_iv, lp);
    		// The empty click listener makes the view clickable, so the view accepts ACTION_DOWN
    		// even though the touch listener returns false for it, and the later MOVE and UP
    		// events keep arriving.
    		regist_help_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
				}
			});
    		regist_help_iv.setOnTouchListener(new View.OnTouchListener() {
    			// A touch counts as a tap when down-to-up takes under 100 ms. Down at 1000 and up
    			// at 1080 gives 80, so the icon hides and the guide opens; up at 1150 gives 150
    			// and is treated as the end of a drag.
    			public boolean onTouch(View v, MotionEvent event) {
    				final int ea =  event.getAction();
    				switch (ea ) {
    				case MotionEvent.ACTION_UP:  
    					  endTime = System.currentTimeMillis();
    				    if(((endTime - startTime) < 100)) {
    				    	isclick=true;
    				    	positionY=0;
    				    	regist_help_iv.setVisibility(View.GONE);
    				    	showRegistNewUserTipDialog(0);
    				    }else {
    				    	isclick=false;
    				    }    					
    					break;
    				case MotionEvent.ACTION_DOWN:  
    					isclick=false;
    					lastX = (int) event.getRawX();  
    					lastY = (int) event.getRawY();  
    					startTime = System.currentTimeMillis();    					
    					break; 
    				case MotionEvent.ACTION_MOVE:  
    					// Marking moves as consumed keeps a drag from also firing a click on
    					// release.
    					isclick=true;
    					// 只允许纵向拖动
    					int dx = 0;  
    					int dy =(int) event.getRawY() - lastY;   
    					int l = v.getLeft() + dx;  
    					int b = v.getBottom() + dy;  
    					int r = v.getRight() + dx;  
    					int t = v.getTop() + dy;  
    					// 下面判断移动是否超出屏幕  检测正在拖动的view有没有移出屏幕.
    					if (l < 0) {  
    						l = 0;  
    						r = l + v.getWidth();  
    					}
    					if (t < 0) {  
    						t = 0;  
    						b = t + v.getHeight();  
    					}  					
    					ViewGroup mViewGroup = (ViewGroup) v.getParent();
    					if( mViewGroup != null ) {
    					  int screenWidth , screenHeight;
    				      screenWidth  = mViewGroup.getWidth();    				     
    				      screenHeight = mViewGroup.getHeight();
    				      // The bottom is clamped to the parent's height, so the icon cannot be
    				      // dragged below the frame.
    				      if( b > screenHeight) {    					    
    				    	  b = screenHeight;
    				    	  t = b - v.getHeight();
        				  }
    				        
    				   }
    				   
    				  // layout moves the view directly without changing its layout params, and the
    				  // last position is updated so the next move is measured from here.
    				  v.layout(l, t, r, b);  
    				  lastX = (int) event.getRawX();
    				  lastY = (int) event.getRawY();
    				  v.postInvalidate();        		
    				  break; 
    				case MotionEvent.ACTION_CANCEL:
    					break;
    				case MotionEvent.ACTION_OUTSIDE:
    					break;
    				} 
    				return isclick;
    			}
    		});
    	}
    }   
    
    /**
     * Single guide dialog instance; the button handlers and the icon's dismiss logic dismiss it
     * through this field.
     */
    DefaultCircleCornerDialog trydialog;
    //注册新用户提示	
    private void showRegistNewUserTipDialog(int result) {    	
    	
    		// The guide is built only when no guide is showing. Its texts come from the layout,
    		// and spans are added around fixed marker substrings found with indexOf.
    		if( trydialog == null || !trydialog.isShowing()) {
   				final View view = View.inflate(this, R.layout.activity_newuser_text, null);
   			    Button dbtn = (Button) view.findViewById(R.id.ok_btn);  
   			    ImageView topicon=(ImageView)view.findViewById(R.id.topicon);
   			  
   			 BaseApplication app = (BaseApplication) BaseApplication.getInstance();		
				GetCompanyInfo companyInfo = app.getGetCompanyInfo();		
				if(companyInfo!=null){
   			    TextView top_tip1_tv= (TextView) view.findViewById(R.id.top_tip1_tv);
   			  String tip1=top_tip1_tv.getText().toString();
   			  // The layout text holds a "#companyName" placeholder that is replaced with the
   			  // current company's name before styling.
   			  tip1=tip1.replace("#companyName", companyInfo.getCompanyname());
   			  SpannableStringBuilder tip3_1builder = new SpannableStringBuilder(tip1);
   			tip3_1builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
					tip1.indexOf("一、"),
					tip1.indexOf("一、") + "一、".length() ,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
   			     top_tip1_tv.setText(tip3_1builder);
				}
				//段落2
   			     TextView zuzhijiagou_tv=(TextView) view.findViewById(R.id.zuzhijiagou_tv);
   			     String text = zuzhijiagou_tv.getText().toString();
   			     SpannableStringBuilder builder=new SpannableStringBuilder(text);
   			     builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
   							text.indexOf("二、"),
   							text.indexOf("二、") + "二、".length() ,
   								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
   				// The clickable link runs from just past the marker at n1 to the next full stop
   				// after it. If n1 is 10, the span covers index 12 up to that stop.
   				int n1=text.indexOf("验，");
   				int n2=text.indexOf("。",n1);
   				builder.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						
						BaseApplication app = (BaseApplication) BaseApplication.getInstance();		
						GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();	
						if (getCompanyInfo == null) {
							return;
						}
						// Company info is copied into an OrgInfo, tagged as coming from this
						// screen, and handed to the member invitation page; when no company info
						// is loaded the tap does nothing.
						OrgInfo orgInfo=new OrgInfo();
						orgInfo.setCompanyName(getCompanyInfo.companyname);
						orgInfo.setCompanyno(getCompanyInfo.companyno);
						orgInfo.setRootId(getCompanyInfo.rootid);
						orgInfo.setSmallName(getCompanyInfo.smallname);
						orgInfo.setUsefor(getCompanyInfo.usefor);
						orgInfo.setExpiredTime(getCompanyInfo.expireddatetime);
						orgInfo.setIntentFrom("BaseFragmentActivity");
						
						RegistCreateDepartActivity.startInviteMemberActivity(BaseFragmentActivity.this, orgInfo, "邀请组织成员");						
					}
					public void updateDrawState(TextPaint ds) {
						// Overrides the link color only; the underline from the default
						// ClickableSpan drawing is left in place.
						ds.setColor(Color.parseColor("#14A0F0"));
				 }
					
				}, n1+"验，".length(), n2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   				
   				 // LinkMovementMethod is needed for the ClickableSpan to receive taps.
   				 zuzhijiagou_tv.setMovementMethod(LinkMovementMethod.getInstance());
   			     zuzhijiagou_tv.setText(builder);
				//段落3
   			      TextView modeltip_tv=(TextView) view.findViewById(R.id.modeltip_tv);
				  String mmtext=modeltip_tv.getText().toString();
				  SpannableStringBuilder mmbuilder = new SpannableStringBuilder(mmtext);
				  mmbuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
									  mmtext.indexOf("三、"),
									  mmtext.indexOf("三、") + "三、".length() ,
										   Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					modeltip_tv.setText(mmbuilder);
				
				//段落3-1
   			     TextView tip3_1=(TextView) view.findViewById(R.id.tip3_1);
			     
			       String tip3_1text=tip3_1.getText().toString();
			       SpannableStringBuilder tip3_1builder = new SpannableStringBuilder(tip3_1text);
			       tip3_1builder.setSpan(new ForegroundColorSpan(Color.parseColor("#14A0F0")),
			    		   tip3_1text.indexOf("A."),
			    		   tip3_1text.indexOf("A.") + "A.".length() ,
								  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				   tip3_1.setText(tip3_1builder);				 
				   
				//段落3-2
		   	     TextView tip3_2 = (TextView) view.findViewById(R.id.tip3_2);
				     String tip3_2text=tip3_2.getText().toString();
				    SpannableStringBuilder tip3_2builder = new SpannableStringBuilder(tip3_2text);
				   tip3_2builder.setSpan(new ForegroundColorSpan(Color.parseColor("#14A0F0")),tip3_2text
								   	.indexOf("B."),
								   	tip3_2text.indexOf("B.") + "B.".length() ,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				   tip3_2.setText(tip3_2builder);
				 //段落3-3
		   	     TextView tip3_3 = (TextView) view.findViewById(R.id.tip3_3);
				     String tip3_3text=tip3_3.getText().toString();
				    SpannableStringBuilder tip3_3builder = new SpannableStringBuilder(tip3_3text);
				    tip3_3builder.setSpan(new ForegroundColorSpan(Color.parseColor("#14A0F0")),tip3_3text
								   	.indexOf("C."),
								   	tip3_3text.indexOf("C.") + "C.".length() ,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				   tip3_3.setText(tip3_3builder);
					
				 //段落3-4
		   	     TextView tip3_4 = (TextView) view.findViewById(R.id.tip3_4);
				     String tip3_4text=tip3_4.getText().toString();
				    SpannableStringBuilder tip3_4builder = new SpannableStringBuilder(tip3_4text);
				   tip3_4builder.setSpan(new ForegroundColorSpan(Color.parseColor("#14A0F0")),tip3_4text
								   	.indexOf("D."),
								   	tip3_4text.indexOf("D.") + "D.".length() ,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				   tip3_4.setText(tip3_4builder);
				   
				   //段落3-5
		   	       TextView tip3_5_1 = (TextView) view.findViewById(R.id.tip3_5_1);
                    String tttext=tip3_5_1.getText().toString();
                   SpannableStringBuilder ttbuilder = new SpannableStringBuilder(tttext);
                   // Only the first occurrence of each letter marker is colored, and markers
                   // missing from the text (index -1) are skipped.
                   String[] ts={"A.","B.","C.","D.","E.","F.","G.","H.",
                		         "I.","J.","K.","L.","M.","N.","O.","P.","Q."};
                   for(int i=0;i<ts.length;i++){
                	   int nt=tttext.indexOf(ts[i]);
                	   if(nt!=-1){
                		   ttbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#14A0F0"))
					   	,nt,
					   	nt+ts[i].length() ,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                	   }
                   }
				   tip3_5_1.setText(ttbuilder);
				   
		   	    //段落4
					TextView tip3_5 = (TextView) view.findViewById(R.id.tip3_5);
				       String tip3_5text=tip3_5.getText().toString();
				      SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(tip3_5text);
				     tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
									tip3_5text.indexOf("四、"),
									tip3_5text.indexOf("四、") + "四、".length() ,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					 tip3_5.setText(tip3_5builder);
   			    
   			    
   			    //按钮设置
   			    Button chakanxiadarenwu_btn = (Button) view.findViewById(R.id.chakanxiadarenwu_btn);
   			    Button xiadarenwu_btn = (Button) view.findViewById(R.id.xiadarenwu_btn);
   			    Button jieshourenwu_btn = (Button) view.findViewById(R.id.jieshourenwu_btn);
   			    Button chakanqingshi_btn = (Button) view.findViewById(R.id.chakanqingshi_btn);
   			    Button tichuqingshi_btn = (Button) view.findViewById(R.id.tichuqingshi_btn);
   			    Button jieshouqingshi_btn = (Button) view.findViewById(R.id.jieshouqingshi_btn);
   			    Button tichuqiuzhu_btn = (Button) view.findViewById(R.id.tichuqiuzhu_btn);
   			    Button jieshouqiuzhu_btn = (Button) view.findViewById(R.id.jieshouqiuzhu_btn);
   			    Button rizhi_btn = (Button) view.findViewById(R.id.rizhi_btn);
   			    Button rizhi_pishi_btn = (Button) view.findViewById(R.id.rizhi_pishi_btn);
   			    
   			    // One listener serves all ten buttons and switches on the view id. Some buttons
   			    // start a JumpWorkRequestDailyHelpTask with a fixed module id (2, 4 or 15) and
   			    // data id (1 or 2); others open a creation screen for the current user id.
   			    View.OnClickListener onClickListener=new View.OnClickListener() {
					
					public void onClick(View view) {	
						int id = view.getId(); 
						int iUserId=XmppManager.getInstance().getUserId();
						switch (id) {
						case R.id.chakanxiadarenwu_btn:
							NotificationInfoImpl notificationInfo=new NotificationInfoImpl();
							notificationInfo.setDataId(2);
							notificationInfo.setModuleId(2);
							notificationInfo.setMessage("下达了题为");
							//查看任务					
							JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(BaseFragmentActivity.this, notificationInfo.getModuleId(), (int)notificationInfo.getDataId());
							jtask.setNotifacation(notificationInfo);
							jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							
							break;
						case R.id.xiadarenwu_btn:
	
							Intent intent=new Intent(BaseFragmentActivity.this,WorkTaskNewActivity.class);
						 intent.putExtra("ARGUMENTS_WORKTASK_TO", iUserId);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							
							break;
						case R.id.jieshourenwu_btn:
	
							NotificationInfoImpl notificationInfo1=new NotificationInfoImpl();
							notificationInfo1.setDataId(1);
							notificationInfo1.setModuleId(2);
							notificationInfo1.setMessage("下达了题为");
							//接收任务
							JumpWorkRequestDailyHelpTask jtask1 = new JumpWorkRequestDailyHelpTask(BaseFragmentActivity.this, notificationInfo1.getModuleId(), (int)notificationInfo1.getDataId());							
							jtask1.setNotifacation(notificationInfo1);
							jtask1.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							
							break;
							
						case R.id.chakanqingshi_btn:
	
							
							NotificationInfoImpl notificationInfo2=new NotificationInfoImpl();
							notificationInfo2.setDataId(2);
							notificationInfo2.setModuleId(4);
							notificationInfo2.setMessage("向您提出了题为");
							//查看请示
							JumpWorkRequestDailyHelpTask jtask2 = new JumpWorkRequestDailyHelpTask(BaseFragmentActivity.this, notificationInfo2.getModuleId(), (int)notificationInfo2.getDataId());							
							jtask2.setNotifacation(notificationInfo2);
							jtask2.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							
							break;
						case R.id.tichuqingshi_btn:
	
							
							Intent intent1=new Intent();
							intent1.setClass(BaseFragmentActivity.this, RequestNewActivity.class);
							intent1.putExtra("userId", iUserId);
							startActivity(intent1);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							
							
							break;
						case R.id.jieshouqingshi_btn:
	
							
							NotificationInfoImpl notificationInfo4=new NotificationInfoImpl();
							notificationInfo4.setDataId(1);
							notificationInfo4.setModuleId(4);
							notificationInfo4.setMessage("向您提出了题为");
							//接收请示
							JumpWorkRequestDailyHelpTask jtask4 = new JumpWorkRequestDailyHelpTask(BaseFragmentActivity.this, notificationInfo4.getModuleId(), (int)notificationInfo4.getDataId());							
							jtask4.setNotifacation(notificationInfo4);
							jtask4.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							
							break;
						case R.id.tichuqiuzhu_btn:
							

							
							Intent intent2=new Intent();
							intent2.setClass(BaseFragmentActivity.this, SeekHelpNewActivity.class);
							intent2.putExtra("userId", iUserId);
						    startActivity(intent2);
						    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							
						
							break;
						case R.id.jieshouqiuzhu_btn:
					
						NotificationInfoImpl notificationInfo3=new NotificationInfoImpl();
						notificationInfo3.setDataId(1);
						notificationInfo3.setModuleId(15);
						notificationInfo3.setMessage("向您提出了题为");
						//接收求助
						JumpWorkRequestDailyHelpTask jtask3 = new JumpWorkRequestDailyHelpTask(BaseFragmentActivity.this, notificationInfo3.getModuleId(), (int)notificationInfo3.getDataId());							
						jtask3.setNotifacation(notificationInfo3);
						jtask3.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					
							break;
						case R.id.rizhi_btn:
							
							Intent intent3=new Intent();
							intent3.setClass(getBaseContext(),DailyAndPlanSelfActivity.class);
						    startActivity(intent3);
						    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							
							
							break;	
						case R.id.rizhi_pishi_btn:
							
							int iuserid=XmppManager.getInstance().getUserId();
							Intent intent4=new Intent(getBaseContext(),DailyChildActivity.class);
							intent4.putExtra("userid", iuserid);
							startActivity(intent4);
							
							break;	
						}
						
						// Every button closes the guide after acting, and the dismiss listener
						// then brings the helper icon back.
						if(trydialog!=null){
							trydialog.dismiss();
						}
					}
				} ;
			
				chakanxiadarenwu_btn.setOnClickListener(onClickListener);
				xiadarenwu_btn.setOnClickListener(onClickListener);
				jieshourenwu_btn.setOnClickListener(onClickListener);
				chakanqingshi_btn.setOnClickListener(onClickListener);
				tichuqingshi_btn.setOnClickListener(onClickListener);
				jieshouqingshi_btn.setOnClickListener(onClickListener);
				tichuqiuzhu_btn.setOnClickListener(onClickListener);
				jieshouqiuzhu_btn.setOnClickListener(onClickListener);
				rizhi_btn.setOnClickListener(onClickListener);
				rizhi_pishi_btn.setOnClickListener(onClickListener);
   			    
   			    
   			    
   			    
   			    
   			 trydialog = new DefaultCircleCornerDialog(this, R.style.defaultPageDialog, view);
   			 //如果用户点击了关闭按钮，重新设置小助手
   			 trydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if(regist_help_iv==null){
					showRegistHelpIv();
					}else{
						regist_help_iv.setVisibility(View.VISIBLE);
					}
				}
			});
   			    trydialog.show();
   			    topicon.setOnClickListener(new View.OnClickListener() {
   					@Override
   					public void onClick(View view) {
   						
   						if(trydialog!=null){
   							trydialog.dismiss();
   						}
   					}
   				});
				// The dialog is dismissed before the company check, so it closes even when no
				// company info is loaded and nothing else happens.
				dbtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(trydialog!=null){
							trydialog.dismiss();
						}
						//跳转到组织成员邀请页面
						 BaseApplication app = (BaseApplication) BaseApplication.getInstance();		
							GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();	
							if (getCompanyInfo == null) {
								return;
							}
							OrgInfo orgInfo=new OrgInfo();
							orgInfo.setCompanyName(getCompanyInfo.companyname);
							orgInfo.setCompanyno(getCompanyInfo.companyno);
							orgInfo.setRootId(getCompanyInfo.rootid);
							orgInfo.setSmallName(getCompanyInfo.smallname);
							orgInfo.setUsefor(getCompanyInfo.usefor);
							orgInfo.setExpiredTime(getCompanyInfo.expireddatetime);
							orgInfo.setIntentFrom("BaseFragmentActivity");
							
							RegistCreateDepartActivity.startInviteMemberActivity(BaseFragmentActivity.this, orgInfo, "邀请组织成员");
		
					}
				});
   		  }	
		 	
	}

	/**
	 * Paused at 1,000,000 ms and resumed at 1,012,000 ms, the difference is 12,000, above 10,000,
	 * so the lock screen opens. With no saved timestamp the default 0 makes any resume exceed the
	 * timeout.
	 */
	@Override
	protected void onResume() {
		ActivityStack.getInstance().setCurrentActivity(this);
		if (isNeedShowConnect && baseConnectionListener != null && registConnectionLitener) {
  		    baseConnectionListener.register();
		}   
		// Moving between two tracked screens within ten seconds does not lock, because the first
		// screen saved its timestamp in onPause just before the second resumed.
		if (!IngoreActivity.contains(this.getClass())) {
			long lastActivityTime = SharedPreferencesUtils.getInstance(this).getParam(LAST_ACTIVITY_TIME,(long)0);	
			if (System.currentTimeMillis()- lastActivityTime > LAST_ACTIVITY_TIMEOUT) {
				if (isNeedLockApp) {
					showLockPatternActivity();
				}
			} 
		}
		
		super.onResume();
	}
	
	public boolean isNeedLockApp() {
		return isNeedLockApp;
	}

	public void setNeedLockApp(boolean isNeedLockApp) {
		this.isNeedLockApp = isNeedLockApp;
	}

	/**
	 * The lock screen opens only when the per-user open flag is true and a non-empty pattern key
	 * is saved for that user id.
	 */
	protected void showLockPatternActivity() { 
		boolean hasLockPattern = false;
		int userId  =  XmppManager.getInstance().getUserId();
		SharedPreferencesUtils sharedPrefs = SharedPreferencesUtils.getInstance(this);
		boolean willCheckLockPattern  = sharedPrefs.getParam("LOCK_PATTERN_OPEN" + userId, false);
		String lockPaterKey = sharedPrefs.getParam("LOCK_PATTERN_KEY"+ userId, "");
		if (lockPaterKey.length() > 0) {
			hasLockPattern = true;
		}
		if (willCheckLockPattern && hasLockPattern) {
			Intent intent = new Intent(this, LockPatternActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * The connection listener is unregistered with the same conditions used to register it in
	 * onResume, keeping the two calls paired.
	 */
	@Override
	protected void onPause() {
		
		ActivityStack.getInstance().remoreCurrentActivity();
		View focusView = this.getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(this, focusView);
		}
		if (isNeedShowConnect && baseConnectionListener != null && registConnectionLitener) {
			baseConnectionListener.unRegister();
		}
		super.onPause();
		// The timestamp is written after super.onPause, so it marks the moment this screen stopped
		// being in front.
		if (!IngoreActivity.contains(this.getClass())) {
			SharedPreferencesUtils.getInstance(this).saveParam(LAST_ACTIVITY_TIME,  System.currentTimeMillis());
		}
	}

	/**
	 * Receivers are released through super.unregisterReceiver because this class's override
	 * removes entries from the list, which would disturb the loop iterating over it.
	 */
	@Override
	protected void onDestroy()  {
		View focusView = this.getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(this, focusView);
		}
		ActivityStack.getInstance().removeActivity(this);
		try {
			if (receivers != null && receivers.size() > 0) {
				synchronized (receivers) {
					
					for (BroadcastReceiver receiver : receivers) {
						super.unregisterReceiver(receiver);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		 super.onDestroy();
		// The exit animation is set here too, so finishing a screen by any path slides it out to
		// the right.
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

	}

	/***
	 * 退出系统
	 */
	@Override
	public void systemExit() {
		// Finishes every activity recorded in ActivityStack and then ends the process.
		ActivityStack.getInstance().finishAllActivity();
		System.exit(0);
	}

    /**
     * Back acts normally only when more than one activity is recorded and this is not one of the
     * two main screens; otherwise the task moves to the background instead of closing its last
     * screen.
     */
    @Override
    public void onBackPressed() {
    	 if(ActivityStack.getInstance().getActivityCount() > 1  && this.getClass() != MainActivity.class &&  this.getClass() != MainFamilyActivity.class) {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    	}else{

    		moveTaskToBack(true);
    	}
    }
    
    /**
     * Call before onResume runs to stop this screen from registering the connection listener.
     */
    public void unRegistConnectionLitener() {
    	registConnectionLitener = false;
    }
    
	/**
	 * Refreshes the network tip bar; does nothing when the layout has no tip bar.
	 */
	public void updateNetState() {
		if (baseConnectionListener != null) {
		  baseConnectionListener.initNetLayout();
		}
	}

	public boolean isNeedShowConnect() {
		return isNeedShowConnect;
	}

	public void setIsNeedShowConnect(boolean isNeedShowConnect) {
		this.isNeedShowConnect = isNeedShowConnect;
	}
	
	
	/**
	 * Every activity start from these screens uses the same slide-in-from-right animation,
	 * including starts made by the dialog handlers above.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		
		
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		
		
	}
	
	/**
	 * Sets or clears only the translucent status flag bit, leaving the other window flags as they
	 * were.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	
	

	/**
	 * Sex 2 gives the woman avatar, 1 the man avatar, and any other value, for example 0, the
	 * neutral one.
	 */
	protected Drawable getHead(int sex) {
		return sex == 2 ? defaultAvatorWoman : (sex == 1 ? defaultAvatorMan : defaultNull);
	}
	

	protected Drawable getClientIcon(int client) {
		return Util.getClientIcon(this, client);
	}

	/**
	 * Uses the same mapping as getHead, returning resource ids for use as image-loader
	 * placeholders.
	 */
	protected int getHeadResId(int sex) {
		
		return sex == 2 ? R.drawable.sex_woman_default : ( sex == 1 ? R.drawable.sex_man_default : R.drawable.sex_null);
	}
	

	/**
	 * The sex-based default shows for an empty uri or a failed load. The URL is the server's image
	 * base, the relative uri and a fixed query suffix, and images are cached in memory and on
	 * disk.
	 */
	protected void loadUserImageHeader(String uri, ImageView imageView, int sex) {
		int resid = getHeadResId(sex);
		ImageLoader imageLoader  =  ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(resid)
										.showImageOnFail(resid)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.considerExifParams(true)
									    .build();
		// The loader is initialized before use, so this works even on screens that have not set it
		// up yet.
		UniversalImageLoader.init(this);
		String httpBase = ImageFetcherFectory.getImageHttpBase(this);
		imageLoader.displayImage(httpBase +uri+"?v=0012003", imageView, options);
		
	}
	
	/**
	 * Same loading path as loadUserImageHeader, but the caller chooses the placeholder resource.
	 */
	protected void loadImage(String uri, ImageView imageView,int defaultresid) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultresid)
		.showImageOnFail(defaultresid)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
	    .build();
UniversalImageLoader.init(this);
		ImageLoader imageLoader  =  ImageLoader.getInstance();		
		String httpBase = ImageFetcherFectory.getImageHttpBase(this);
		imageLoader.displayImage(httpBase +uri+"?v=0012003", imageView, options);
		
	}
	
	// 关闭正在显示的版本对话框
		public void checkDialog() {
			// Only a dialog that is currently showing is dismissed; a null field is ignored.
			if (dialogVersion != null && dialogVersion.isShowing()) {
				dialogVersion.dismiss();
			}
		}	//NetResultListener
	/**
	 * The NetResultListener callbacks below do nothing by default; subclasses override the ones
	 * they need.
	 */
	@Override
	public void onNetResult(Object response, int watchAPI) {
		
	}

	//NetResultListener
	@Override 
	public void onLocalResult(Object response, int watchAPI) {
		
	}

	//NetResultListener
	@Override
	public void onError() {
		
	}

	@Override
	public void onPreExecute() {
		
	}
	@Override
	public void onPreExecute(PacketCollector collector) {
		
	}

	/**
	 * Returns null by default, meaning no local data is provided unless a subclass overrides this.
	 */
	@Override
	public Object LoadLocalData() {
		return null;
	}
	


}

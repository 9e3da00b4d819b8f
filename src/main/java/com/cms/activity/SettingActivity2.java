/*
 * Runs the app's settings screen, covering profile, lock pattern, notification sound, download
 * network, cache cleanup, logout, version updates and corporate company actions. onCreate reads
 * cached company info and per-user preferences, initView sets each widget's starting state from
 * them, and initEvents routes most clicks through one shared listener keyed by view id. Slow work
 * runs off the main thread in AsyncTasks: loading the user record, clearing caches and checking
 * the account password over XMPP. An update is checked, downloaded, MD5-verified on a worker
 * thread and installed through MyHandler, whose messages carry results back to the main thread.
 */
package com.cms.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.activity_invite.InviteUserListActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalInfoModifyActivity;
import com.cms.activity.corporate_club_versign.activity.SettingApplyAddCompanyActivity;
import com.cms.activity.corporate_club_versign.activity.SettingCreateCompanyActivity;
import com.cms.activity.corporate_club_versign.activity.SettingInviteUsersActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.tasks.LoadApplyJoinTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.activity.tasks.CheckVersionTask;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.activity.tasks.LogoutTask;
import com.cms.activity.utils.DataCleanManager;
import com.cms.activity.utils.NetWorkUtil;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.VersionUpdateDialog;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserIvSet;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileMD5Utils;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CheckPasswordPacket;
import com.cms.xmpp.packet.CorporateSpaceJoinPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Preferences read and written here are mostly keyed by the XMPP user id from XmppManager, so the
 * stored lock pattern and family-account flag apply to the logged-in user only.
 */
public class SettingActivity2 extends BaseFragmentActivity {

	/**
	 * Filled by LoadPersonInfoTask on a background thread and read on the main thread; it stays
	 * null until the first load returns a user, and the face-modify click is ignored while it is
	 * null.
	 */
	private UserInfoImpl mUserInfoImpl;
	/** 个人信息修改 */
	private TextView pModify;
	/** 退出登录 */
	private TextView logout;
	/** 关于 */
	private TextView about;

	/** 清理缓存size */
	private TextView cacheSize_tv;

	/** 头像修改 */
	private RelativeLayout fModify;
	/** 个人信息Header */
	private UIHeaderBarView mHeader;
	/** 设置手势密码 */
	private TextView textview_lockpattern_setting;
	/**
	 * Its checked state is reloaded from the LOCK_PATTERN_OPEN preference in onResume and after a
	 * failed password check, so the preference, not the widget, is the source of truth.
	 */
	private ToggleButton toggle_lockpattern_open;
	private TextView modify_pwd_tv;
	/**
	 * 设置头像
	 */
	private ImageView userphoto_iv;
	/**
	 * 检查更新
	 */
	private TextView checkVersion;
	/**
	 * 免打扰
	 */
	private TextView textview_disturb;

	private TextView textview_sign;

	/**
	 * 下载设置
	 */
	private TextView download_setting_tv;

	/**
	 * Comes from BaseApplication; setDefaultCompany writes seadefaultrootid on this same object,
	 * so other holders of it see the new default company.
	 */
	private UserInfoImpl seaUserDetailInfo;

	private SetDefaultCompanyTask setDefaultCompanyTask;

	/**
	 * Current root id from the "rootid" preference, or -1 when none is saved; it is the value sent
	 * when the company is made the default.
	 */
	private int rootid;

	// 是否公司的默认
	private ToggleButton toggle_open;

	/**
	 * Sent with the ringtone picker request; onActivityResult does not check it because this is
	 * the only startActivityForResult call in the class.
	 */
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;

	// 切换空间按钮
	private TextView enter_socity_tv;

	// 切换空间按钮
	private TextView change_group_tv;

	private TextView tvqrcode;

	private RelativeLayout tvSound_rl;
	RelativeLayout weiduclear_rl,fankui_rl;

	private TextView tvSound;

	private TextView tvSound_display;

	private TextView textview_logout;
	/**
	 * A TreeMap, so the sound menu lists names in String sort order rather than insertion order.
	 * Each value is a raw resource id used both as the menu id and in the android.resource URI
	 * that is played, except the custom entry, whose value 3 is only a marker that
	 * onActivityResult also puts on tvSound.
	 */
	public static TreeMap<String, Integer> soundArray = new TreeMap<String, Integer>();

	public static final String SOUND_NAME_DEFAULT = "经典";
	/**
	 * Used when no "networktype" is saved; 2 is the all-networks item in getMenus, and
	 * isNetworkAllow returns true for it on any connection.
	 */
	public  final static int defalut_network_type=2;
	static {
		soundArray.put(SOUND_NAME_DEFAULT, com.cms.activity.R.raw.dingling);
		soundArray.put("三全音", com.cms.activity.R.raw.beep);
		soundArray.put("叮咚", com.cms.activity.R.raw.sent);
		soundArray.put("旋律", com.cms.activity.R.raw.sent2);
		soundArray.put("提示音1", com.cms.activity.R.raw.tishi1);
		soundArray.put("提示音2", com.cms.activity.R.raw.tishi2);
		soundArray.put("提示音3", com.cms.activity.R.raw.tishi3);
		soundArray.put("提示音4", com.cms.activity.R.raw.tishi4);
		soundArray.put("自定义", 3);
	}

	/**
	 * Set when a version check or download starts and cleared when it ends, so repeated taps on
	 * the check-version row do not start a second CheckVersionTask.
	 */
	private boolean isChecking;
	private DownloadNewVersionTask downloadTask;
	private CheckVersionTask checkVersionTask;
	private SharedPreferencesUtils sharedPrefsUtils;
	private AbsoluteLayout rootView;

	private int iUserId;
	private LogoutTask logoutTask;
	private View information_modify_bottom_line;
	private LinearLayout guideContainer;
	private boolean isFamilyAccount;
    private RelativeLayout apply_addcompany_rl;
    MainType mainType;
    GetCompanyInfo getCompanyInfo;
	TextView apply_addcompany_tv;
	private LinearLayout create_newcompany_rl,invite_newuser_rl;
	private RelativeLayout checkclear_rl;
	/**
	 * 清理缓存
	 */
	private TextView clearCache;
	private TextView tvInvite;
	TextView img_tuiguang;
	private boolean isPersonalVersion;//是否服务器发布的个人版是否是
	public SettingActivity2() {
		super();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPersonalVersion=PersonalConfig.getInstance().isPersonalVersion();
		iUserId = XmppManager.getInstance().getUserId();
		// The view is inflated by hand and cast to AbsoluteLayout, so the root of
		// activity_main_setting2 has to be that type or the cast throws.
		rootView = (AbsoluteLayout) View.inflate(SettingActivity2.this,
				R.layout.activity_main_setting2,
				null);
		setContentView(rootView);// 用View导入，就是用代码设置布局.所以下面的view就只是用于inflate的参照而已
		 mainType=MainType.getObj();
		// May be null when nothing was serialized under "company"; initView only shows the
		// corporate rows when it is non-null.
		getCompanyInfo=(GetCompanyInfo) SerializableUtils.load("company");
		// sharedPrefsUtils, mainType, getCompanyInfo and seaUserDetailInfo have to be set before
		// initView, which reads all of them.
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(this);
		isFamilyAccount=sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
		rootid=sharedPrefsUtils.getParam("rootid",-1);
		 seaUserDetailInfo=BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		initView();
		initEvents();
		// Created after the views are bound; it is only used by download callbacks, which start
		// later from a user tap.
		handler=new MyHandler(context);
		// Initial profile load; the refresh broadcast reloads with another executor, so the two
		// loads can overlap and the one that finishes last sets mUserInfoImpl.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		// The apply-to-join status is only fetched for the corporate club type; in other modes
		// apply_addcompany_tv keeps its layout text.
		if(mainType.isCorporateClub()){
			loadCorporateApplyJoinCompany();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_setting_navigation_header);
		fModify = (RelativeLayout) findViewById(R.id.textview_personal_face_modify);

		pModify = (TextView) findViewById(R.id.textview_personal_information_modify);
		about = (TextView) findViewById(R.id.textview_about);
		logout = (TextView) findViewById(R.id.textview_logout);
		checkVersion = (TextView) findViewById(R.id.textview_check_version);
		// Appends the installed version name in parentheses to the label; onCheckFinish rebuilds
		// the same text after the download progress has replaced it.
		checkVersion.setText(String.format("%s(%s)",
				checkVersion.getText(),
				Util.getAppVersionName(this)));

		textview_lockpattern_setting = (TextView) findViewById(R.id.textview_lockpattern_setting);
		toggle_lockpattern_open = (ToggleButton) findViewById(R.id.toggle_lockpattern_open);
		modify_pwd_tv = (TextView) findViewById(R.id.modify_pwd_tv);

		userphoto_iv = (ImageView) findViewById(R.id.userphoto_iv);
		if (mUserInfoImpl != null) {
			UserIvSet userIvSet = new UserIvSet(this);
			userIvSet.setUserAvatarIv(userphoto_iv, mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());
		}

		checkclear_rl = (RelativeLayout) findViewById(R.id.checkclear_rl);
		clearCache = (TextView) findViewById(R.id.textview_clear_cache);
		cacheSize_tv = (TextView) findViewById(R.id.textview_clearsize_cache);
		// Shows the cache size text computed by DataCleanManager; if that throws, the label keeps
		// its layout text.
		try {
			if(!DataCleanManager.getTotalCacheSize(SettingActivity2.this).equals("0M"))
				cacheSize_tv.setText(DataCleanManager.getTotalCacheSize(SettingActivity2.this));
			else
				cacheSize_tv.setText("0M");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvInvite=(TextView) findViewById(R.id.tvInvite);
		information_modify_bottom_line=findViewById(R.id.information_modify_bottom_line);
		tvqrcode=(TextView) findViewById(R.id.tvqrcode);
		textview_disturb = (TextView) findViewById(R.id.textview_disturb);
		guideContainer=(LinearLayout) findViewById(R.id.guideContainer);

		download_setting_tv = (TextView) findViewById(R.id.download_setting_tv);
		tvSound = (TextView) findViewById(R.id.tvSound);

		textview_sign = (TextView) findViewById(R.id.textview_sign);

		// sys_sound holds either a sound name from soundArray or, after the picker, the string
		// form of the chosen ringtone URI.
		String soundName = sharedPrefsUtils.getParam("sys_sound", SOUND_NAME_DEFAULT);
		// Anything that is not a known name falls back to the custom entry. For example, a saved
		// URI string containing "media" is not a key, so the screen shows the custom label and
		// tags tvSound with 3.
		if (TextUtils.isEmpty(soundName) || soundName.contains("media") || soundName.contains("mp3") || !soundArray.containsKey(soundName)) {
			soundName = "自定义";
		}
		// The tag carries the selected menu id and is read back by showSoundDialog as the
		// preselected item.
		tvSound.setTag(soundArray.get(soundName));
		tvSound_rl = (RelativeLayout) findViewById(R.id.tvSound_rl);
		tvSound_display = (TextView) findViewById(R.id.tvSound_display);
		tvSound_display.setText(soundName);

		// The network type is kept as the view's Integer tag so showChooseNetworkDialog can read
		// the current choice without going back to preferences.
		int networktype = sharedPrefsUtils.getParam("networktype", defalut_network_type);
		download_setting_tv.setTag(networktype);
		// getMenuText returns null for any type other than 1 or 2, which leaves the row label
		// empty.
		String menuText = getMenuText(networktype);
		download_setting_tv.setText(menuText);
		boolean isFamilyAccount=sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
		// Family accounts, flagged per user by USER_NORMAL_ plus the user id, do not get the
		// invite row.
		if(isFamilyAccount){
			tvInvite.setVisibility(View.GONE);//如果是用户，不显示邀请同事加入，开户，管理。
		}
		toggle_open = (ToggleButton) findViewById(R.id.toggle_open);

		change_group_tv = (TextView) findViewById(R.id.change_group_tv);
		enter_socity_tv = (TextView) findViewById(R.id.enter_socity_tv);
		
		// The default-company toggle starts checked when the app's user info already names rootid
		// as default, or when the saved default root id is positive and equals the current rootid.
		// For example, a saved default of 7 with rootid 7 checks it, and a saved default of 0
		// never does through the second test.
		int defaultRootId=sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
		int currRootId=sharedPrefsUtils.getParam("rootid", 0);
		if (seaUserDetailInfo != null && seaUserDetailInfo.seadefaultrootid == rootid||(defaultRootId>0&&defaultRootId==currRootId)) {
			toggle_open.setChecked(true);
		}
		apply_addcompany_tv= (TextView) findViewById(R.id.apply_addcompany_tv);
		apply_addcompany_rl=(RelativeLayout) findViewById(R.id.apply_addcompany_rl);
		create_newcompany_rl=(LinearLayout) findViewById(R.id.create_newcompany_rl);
		invite_newuser_rl=(LinearLayout) findViewById(R.id.invite_newuser_rl);
        img_tuiguang=(TextView) findViewById(R.id.img_tuiguang);
		weiduclear_rl=(RelativeLayout) findViewById(R.id.weiduclear_rl);
        fankui_rl=(RelativeLayout) findViewById(R.id.fankui_rl);
		// Corporate rows only appear in the two corporate club types with cached company info. A
		// guest (isguest 1) gets apply and create rows; a member gets the invite row only when
		// rightinvite is 1.
		if((mainType.isCorporateClub()||mainType.isCorporateClubYiSuo())&&getCompanyInfo!=null){
			if(getCompanyInfo.isguest==1){//是临时用户
			
				apply_addcompany_rl.setVisibility(View.VISIBLE);
				create_newcompany_rl.setVisibility(View.VISIBLE);
			}else{//已加入公司
				if(getCompanyInfo.rightinvite==1){//有权邀请同事才能邀请
					invite_newuser_rl.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initEvents() {
		
		// Listens for the profile-refresh action so the avatar is reloaded after another screen
		// edits the user; onDestroy unregisters it.
		refreshReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")){
						new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
			}
		};
		registerReceiver(refreshReceiver,new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity2.this.finish();
				SettingActivity2.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		// One listener serves every row below, choosing the action from the clicked view's id;
		// modify_pwd_tv is only attached later, once the user record has loaded.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textview_logout:
					logout();
					break;
				case R.id.textview_personal_face_modify:
						// Opening the avatar editor needs the loaded avatar and sex, so the tap
						// does nothing until LoadPersonInfoTask has set mUserInfoImpl.
						if (mUserInfoImpl == null) {
							break;
						}
						Intent intent = new Intent();
						intent.setClass(SettingActivity2.this, PersonalInfoFaceModify.class);
						intent.putExtra("userPhotoUri", mUserInfoImpl.getAvatar());
						intent.putExtra(PersonalInfoFaceModify.SEX, mUserInfoImpl.getSex());
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				
					break;
				case R.id.textview_personal_information_modify:
					// The corporate club type gets its own profile editor; all other types use
					// PersonalInfoModifyActivity.
					if(MainType.getObj().isCorporateClub()){
						 intent = new Intent();
						intent.setClass(SettingActivity2.this, CorpPersonalInfoModifyActivity.class);
						 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}else{
						 intent = new Intent();
						intent.setClass(SettingActivity2.this, PersonalInfoModifyActivity.class);
						 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
					break;
				case R.id.textview_about:
					intent = new Intent();
					intent.setClass(SettingActivity2.this, AboutActivity.class);
					startActivity(intent);

					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

					
					break;

				case R.id.textview_lockpattern_setting:
					changeLockPattern();
					break;

				case R.id.textview_check_version:
					// Ignored while a check or download is running; checkVersion's callbacks clear
					// isChecking again.
					if (!isChecking) {
						isChecking = true;
						checkVersion();
					}
					break;

				case R.id.textview_clear_cache:

					// Each tap starts a new ClearCache task, which shows its own progress dialog
					// while it runs.
					new ClearCache().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					
					break;

				case R.id.textview_disturb:
					 intent = new Intent(SettingActivity2.this,DisturbActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.download_setting_tv:
					showChooseNetworkDialog();
					break;
				case R.id.modify_pwd_tv:
					 intent = new Intent(SettingActivity2.this,PersonalInfoModifyPwdActivity.class);
					 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.tvInvite:
					 intent = new Intent(SettingActivity2.this,InviteUserListActivity.class);
					 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.apply_addcompany_rl:
					 intent = new Intent(SettingActivity2.this,SettingApplyAddCompanyActivity.class);
					 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.tvqrcode:
					 intent = new Intent(SettingActivity2.this,CaptureActivity.class);
					 startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.tvSound_rl:
					showSoundDialog();
					break;
				case R.id.textview_sign:

					intent = new Intent(SettingActivity2.this, SignAlertActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.enter_socity_tv:
					 // Switches to the sea main screen. The sea database is opened first and the
					 // app's company info cleared, and the flags remove this task's activities so
					 // back does not return here.
					 SeaDbManager.openSeaDb(SettingActivity2.this);
					 BaseApplication app=BaseApplication.getInstance();
					 app.setGetCompanyInfo(null);
					 intent=new Intent();
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					 intent.setClass(SettingActivity2.this,SeaMainActivity.class);
					 intent.putExtra("isFromInnerCynelin", true);
					 startActivity(intent);
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					break;
				case R.id.change_group_tv:
						 SeaDbManager.openSeaDb(SettingActivity2.this);
						 BaseApplication app1=BaseApplication.getInstance();
						 app1.setGetCompanyInfo(null);
						 Intent intent2=new Intent();
						 intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						 intent2.setClass(SettingActivity2.this,SeaMainActivity.class);
						 // Same switch as enter_socity_tv, but asks SeaMainActivity to open tab 3.
						 intent2.putExtra("defaultseltabcard", 3);
						 intent2.putExtra("isFromInnerCynelin", true);
						 startActivity(intent2);
							overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						 break;

					case R.id.create_newcompany_rl:{
						intent = new Intent(SettingActivity2.this,SettingCreateCompanyActivity.class);
						 startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						break;
					}
					case R.id.invite_newuser_rl:{
						intent = new Intent(SettingActivity2.this,SettingInviteUsersActivity.class);
						 startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						break;
					}
					case R.id.img_tuiguang:
						{
							//打开推广页
							intent=new Intent();
							// Tells other components to show the promotion guide again, then
							// closes this screen.
							intent.setAction("mos.action.close.headguide");
							intent.putExtra("show", true);
							sendBroadcast(intent);
							Toast.makeText(SettingActivity2.this, "打开成功", Toast.LENGTH_SHORT).show();	
							finish();
						}
						break;
				case R.id.weiduclear_rl:{
					clearUnReadReddot();
				}
					break;
				case R.id.fankui_rl:{
						intent=new Intent(SettingActivity2.this,FeedbackListActivity.class);
						startActivity(intent);
				}
					break;
					default:
						break;
				}
			}
		};

		// A ToggleButton has already flipped its checked state when onClick runs, so both handlers
		// treat isChecked as the requested new value and flip it back when the change fails or is
		// cancelled.
		toggle_lockpattern_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLockPatternSetting();
			}
		});
		toggle_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setDefaultCompany();
			}
		});
		fModify.setOnClickListener(clickListener);
		pModify.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		logout.setOnClickListener(clickListener);
		checkVersion.setOnClickListener(clickListener);
		textview_lockpattern_setting.setOnClickListener(clickListener);
		clearCache.setOnClickListener(clickListener);
		tvInvite.setOnClickListener(clickListener);
		tvqrcode.setOnClickListener(clickListener);
		textview_disturb.setOnClickListener(clickListener);
		download_setting_tv.setOnClickListener(clickListener);
		tvSound_rl.setOnClickListener(clickListener);
		textview_sign.setOnClickListener(clickListener);
		change_group_tv.setOnClickListener(clickListener);
		enter_socity_tv.setOnClickListener(clickListener);
		apply_addcompany_rl.setOnClickListener(clickListener);
		create_newcompany_rl.setOnClickListener(clickListener);
		invite_newuser_rl.setOnClickListener(clickListener);
        img_tuiguang.setOnClickListener(clickListener);
		weiduclear_rl.setOnClickListener(clickListener);
        fankui_rl.setOnClickListener(clickListener);
	}

	private CProgressDialog dialog;

	/**
	 * Asks for confirmation, then posts to url with no parameters. On success it broadcasts a
	 * request to refresh module counts and a request to clear tab numbers, and the progress dialog
	 * is dismissed in onFinish whatever the outcome.
	 */
	private void clearUnReadReddot() {
		MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(context,"确定","取消","是否清空所有未读消息",true,true,new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
			
			public void onOk() {
				// Stored in the shared dialog field, which setDefaultCompany also uses, so the
				// dialog dismissed is whichever of the two was created last.
				dialog = new CProgressDialog(
						SettingActivity2.this.context);
				dialog.setMsg("正在执行操作...");
				dialog.show();
				HashMap<String, String> params = new HashMap<String, String>();
				netManager = new NetManager(SettingActivity2.this.context);
				netManager.post(TAG, SettingActivity2.this.url , params,
						new StringCallback() {
							@Override
							public void onSuccess(
									Response<String> response) {
								NetManager.JSONResult result = new NetManager.JSONResult(
										response.body());
								
								Intent i = new Intent();
								i.setAction("com.mos.client.ACTION_SHOW_refresh_module_num"); // 请求消息扩播
								SettingActivity2.this.sendBroadcast(i);
								i = new Intent();
								i.setAction("ACTION_CLEAR_TABNUM"); // 清除广播
								SettingActivity2.this
										.sendBroadcast(i);
							}

							@Override
							public void onFinish() {
								dialog.dismiss();
							}
						});
			}
			
			public void onCancel() {
			}
		});
		enterDialog.setTitleCenter(true);
		enterDialog.show();
	}

	/**
	 * Runs LoadApplyJoinTask on the thread pool; the callback writes the state label and does
	 * nothing when the packet is null.
	 */
	private void loadCorporateApplyJoinCompany(){
		LoadApplyJoinTask task=new LoadApplyJoinTask(this, new TaskCallbackListener<CorporateSpaceJoinPacket>() {

			@Override
			public void callback(CorporateSpaceJoinPacket packet) {
				if(packet!=null){
					apply_addcompany_tv.setText(getApplyJoinCompanyState(packet.applystate));
				}
			}
		});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	private String getApplyJoinCompanyState(int s) {
		// Maps the apply state to a label: -1 rejected, 0 pending review, 1 approved. Any other
		// value gives null, which setText shows as empty.
		return s== -1?"拒绝":s==0?"待审核": s== 1? "通过":null;
	}

	/**
	 * Sends the default-company change for the toggle's new state. On success the in-memory
	 * seadefaultrootid and the SEA_DEFAULT_SETTING_ROOT_ID preference are set to rootid, or to 0
	 * when unchecked; on failure the toggle is flipped back.
	 */
	private void setDefaultCompany() {
		dialog = new CProgressDialog(SettingActivity2.this);
		dialog.setMsg("正在设置...");
		dialog.show();
		setDefaultCompanyTask = new SetDefaultCompanyTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					// 设置
					if (toggle_open.isChecked()) {

						if (seaUserDetailInfo != null) {
							seaUserDetailInfo.seadefaultrootid = rootid;
						}
						sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID",rootid);
						
					} else {
						if (seaUserDetailInfo != null) {
							seaUserDetailInfo.seadefaultrootid = 0;
						}
						 sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID",0);
					}
					Toast.makeText(SettingActivity2.this, "设置成功!", Toast.LENGTH_SHORT).show();

				} else {
					// Restores the state the toggle had before the tap, since the click had
					// already changed it.
					toggle_open.setChecked(!toggle_open.isChecked());
					Toast.makeText(SettingActivity2.this, "设置失败!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null)
					dialog.dismiss();
			}

		});
		// 设置为默认
		if (toggle_open.isChecked()) {
			// A root id is only passed when making the company default; when unchecked, the
			// request is sent without one.
			setDefaultCompanyTask.setIssetdefaultroot(rootid);
		}
		
		setDefaultCompanyTask.request();
	}

	/**
	 * 显示选择网络的弹出框
	 */
	private void showChooseNetworkDialog() {
		// The tag was set to an Integer in initView and on each submit, so the cast holds for this
		// view.
		int checkedItem = (Integer) download_setting_tv.getTag();
		List<DialogUtils.Menu> menus = getMenus();
		DialogSingleChoice.getInstance("请选择网络", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {

				download_setting_tv.setText(obj.name);
				download_setting_tv.setTag(obj.id);

				// Saves the menu id (1 or 2) under "networktype", the same key initView reads.
				sharedPrefsUtils.saveParam("networktype", obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private Uri mRingtoneUri = null;

	/**
	 * Handles the ringtone picker result. If data is null the first line throws, the exception is
	 * caught and nothing changes. If the URI extra is missing, the label still turns to custom but
	 * the save throws, leaving sys_sound as the custom name written before the picker opened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			mRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			tvSound.setTag(3);
			tvSound_display.setText("自定义");
			sharedPrefsUtils.saveParam("sys_sound", mRingtoneUri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AsyncMediaPlayer mediaPlay;

	private void showSoundDialog() {

		// getSoundMenus is called right after this and creates mediaPlay, so the player exists
		// before any submit callback runs.
		int checkedItem = (Integer) tvSound.getTag();
		List<DialogUtils.Menu> menus = getSoundMenus();

		DialogSingleChoice.getInstance("请选择声音", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {

				// Choosing the custom entry stores its name first, then opens the system picker;
				// onActivityResult replaces the name with the picked URI string.
				if (obj.name.equals("自定义")) {
					sharedPrefsUtils.saveParam("sys_sound", obj.name);
					doPickRingtone();
				} else {
					mediaPlay.stop();
					// Stops any preview still playing, then plays the chosen raw resource by its
					// android.resource URI on the music stream.
					mediaPlay.play(SettingActivity2.this, "android.resource://" + getPackageName() + "/" + obj.id, false, AudioManager.STREAM_MUSIC, obj.id);
					tvSound.setTag(obj.id);
					tvSound_display.setText(obj.name);
					sharedPrefsUtils.saveParam("sys_sound", obj.name);
				}
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}
	private void doPickRingtone() {
		// 提醒 并 进入系统铃声列表
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置铃声");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		// 已经存在的铃声
		Uri existingUri = mRingtoneUri != null ? mRingtoneUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
		this.startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}
	private View.OnClickListener clickListener;
	private BroadcastReceiver refreshReceiver;

	/**
	 * Bottom menu whose first row is only a note; the row ids 4 and 2 are passed to LogoutTask as
	 * the logout mode, and 3 cancels.
	 */
	private void showlogoutDialog() {

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "退出后不会删除任何历史数据", R.color.gray, 14, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(4, "重新登录", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "关闭微令", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));

		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {

			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {

				// Position 0 is the note row and is ignored; other rows are chosen by menu id, so
				// reordering rows does not change their meaning.
				switch (position) {
				case 0:
					break;
				default:
					switch (menu.id) {
					case 4:
					case 2:
						// Both logout choices first turn off and erase the current user's lock
						// pattern preferences, so the next login does not ask for the old pattern.
						sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(),
								false);
						sharedPrefsUtils.saveParam("LOCK_PATTERN_KEY" + XmppManager.getInstance().getUserId(), "");
						logoutTask = new LogoutTask(SettingActivity2.this, menu.id, true);
						logoutTask.setCloseAll(true);// 注销
						logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
						break;
					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * Menu ids are the stored network types: 1 allows Wi-Fi only and 2 allows any network,
	 * matching isNetworkAllow.
	 */
	private List<DialogUtils.Menu> getMenus() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "仅Wi-Fi网络"));
		menus.add(new DialogUtils.Menu(2, "全部网络"));
		return menus;
	}

	/**
	 * Creates the preview player lazily on first use, before the menu is shown; onDestroy stops it
	 * if it was created.
	 */
	private List<DialogUtils.Menu> getSoundMenus() {
		if (mediaPlay == null) {
			mediaPlay = new AsyncMediaPlayer("ChatActivity");
		}
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		Set<String> keys = soundArray.keySet();

		for (String key : keys) {
			menus.add(new DialogUtils.Menu(soundArray.get(key), key));
		}
		return menus;
	}

	/**
	 * Looks up the label for a stored network type and returns null when no menu item has that id.
	 */
	public String getMenuText(int type) {
		List<DialogUtils.Menu> menus = getMenus();
		for (DialogUtils.Menu m : menus) {
			if (m.id == type) {
				return m.name;
			}
		}
		return null;
	}

	/**
	 * Static so other classes can check the saved preference. Type 1 allows only when NetWorkUtil
	 * reports "Wi-Fi", type 2 always allows, and any other value refuses.
	 */
	public static boolean isNetworkAllow(int networkType) {
		String strtype = NetWorkUtil.getCurrentNetworkType();
		if (networkType == 1) {
			return strtype.equals("Wi-Fi");
		} else if (networkType == 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Receives download messages and handles them on the thread its Handler was created on, the
	 * main thread here. what 1000 carries filePath for installing; what 1001 carries percentMsg
	 * for progress.
	 */
	class MyHandler extends Handler{

		/**
		 * The weak reference lets the activity be collected while messages are still queued; each
		 * handler method skips its work when get() returns null.
		 */
		WeakReference<Context> weakReference=null;
		public MyHandler(Context context) {
			super();
			if(weakReference ==null){
				weakReference=new WeakReference<Context>(context);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			
			// The reference is created from the activity's own context field, so the cast to
			// SettingActivity2 holds.
			SettingActivity2 activity=(SettingActivity2) weakReference.get();
			if(msg.what==1000){//下载完成，安装新版本
				if(activity!=null){
					String filePath=bundle.getString("filePath");
					if(!TextUtils.isEmpty(filePath)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(filePath)),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
					
				}
			}else if(msg.what==1001){//下载进度
				
				if(activity!=null){
					
					String percentMsg=bundle.getString("percentMsg");
					
					if(!TextUtils.isEmpty(percentMsg)){
						// Expects percentMsg to be an integer once the percent sign is removed.
						// For example, "45%" becomes 45, the label is rewritten only if 45 differs
						// from lastPercent, and a value of 100 switches the label to the
						// download-complete text.
						percentMsg=percentMsg.replace("%", "");
						percent=Integer.parseInt(percentMsg);
						if(percent!=lastPercent){
							lastPercent=percent;
							String m=String.format("正在下载... %s", percentMsg);
							activity.checkVersion.setText(m+"%");
						}
						if(percent==100){//下载完成
							String m="下载完成";
							activity.checkVersion.setText(m);
						}
						
					}
				}
				
			}
		}
		
	}
	/**
	 * Relative endpoint path; NetManager is expected to prefix the server address.
	 */
	private String url = "/systemmessage/deleteAllNoticeStatus";
	private String TAG = "deleteAllNoticeStatus";
	/**
	 * Set during construction; the dialogs and MyHandler use it as this activity.
	 */
	final Context context = this;
	NetManager netManager;

	private void logout() {
		showlogoutDialog();
	}
	
	/**
	 * Shared with MyHandler so the progress label is only redrawn when the percentage changes.
	 */
	int percent=0;
	int lastPercent=0;
	@Override
	protected void onResume() {
		// Runs each time the screen returns, for example after SetupLockPatternActivity, so the
		// label and toggle show the pattern state saved there.
		super.onResume();

		String lockpatterkey = (String) sharedPrefsUtils.getParam("LOCK_PATTERN_KEY" + XmppManager.getInstance().getUserId(), "");
		// An empty stored key means no pattern exists yet, so the row reads as set-up rather than
		// reset.
		if (lockpatterkey.length() == 0) {
			textview_lockpattern_setting.setText(R.string.str_lockpattern_setting);
		} else {
			textview_lockpattern_setting.setText(R.string.str_lockpattern_reset);
		}
		toggle_lockpattern_open.setChecked(sharedPrefsUtils.getParam(
				"LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(), false));
	}


	/**
	 * Asks for the account password and opens the pattern setup screen only after
	 * CheckPasswordTask confirms it; a wrong password shows an error tip instead.
	 */
	private void changeLockPattern() {
		DialogFragmentChat dialog = DialogFragmentChat.getInstance("请输入您的帐号密码", "", new DialogFragmentChat.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(String content) {
				new CheckPasswordTask(content.toString(), new Callback() {

					@Override
					public void success() {
						Intent intent = new Intent();
						intent.setClass(SettingActivity2.this, SetupLockPatternActivity.class);
						startActivity(intent);

						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}

				}).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

			}
		});
		dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * Runs after the toggle has flipped. A confirmed password with the toggle on opens pattern
	 * setup without saving the flag here; with the toggle off, the open flag is saved as false.
	 * Cancelling the dialog flips the toggle back.
	 */
	private void changeLockPatternSetting() {
		DialogUtils.showEditDialog(this, "请输入您的帐号密码",

				"", new DialogUtils.DefaultOnDialogListener<CharSequence>() {
					public void onDialogSubmit(CharSequence pwd) {
						new CheckPasswordTask(pwd.toString(), new Callback() {

							@Override
							public void success() {

								String key = "LOCK_PATTERN_KEY" + XmppManager.getInstance().getUserId();
								String lockpatterkey = sharedPrefsUtils.getParam(key, "");
								if (toggle_lockpattern_open.isChecked()) {
									Intent intent = new Intent();
									intent.setClass(SettingActivity2.this, SetupLockPatternActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
								} else {
									sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(),
											toggle_lockpattern_open.isChecked());
								}

							}

						}).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}

					@Override
					public void onDialogCancel() {
						// Undoes the flip made by the tap, because no password was checked.
						toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
					}
				}, true);

	}

	/**
	 * 检查版本
	 */
	private void checkVersion() {
		

		// Asks the server for a newer version and, depending on the answer, installs an APK
		// already downloaded, offers one to download, or reports the app is current; isChecking is
		// cleared on each path that ends the check.
		checkVersionTask = new CheckVersionTask(this).setOnCheckVersionListener(new CheckVersionTask.OnCheckVersionListener() {
			public void onCheckPre() {
			}

			@Override
			public void onCheckFinish(boolean result, int forcedUpdate, int remoteVersionCode, String updateinfo,
					String downloadUrl) {
				// Resets the row text, which download progress may have replaced, back to the
				// label plus version name.
				checkVersion.setText(R.string.str_check_version);
				checkVersion.setText(String.format("%s(%s)", checkVersion.getText(),
						Util.getAppVersionName(SettingActivity2.this)));
				if (!result) {
					DialogUtils.showTips(SettingActivity2.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "已是最新版本！");
					isChecking = false;
				} else {

					// Reuses an APK left at the save path from an earlier download. When the
					// server sends an MD5 that does not match the file, the file is deleted and
					// the check ends without a dialog; an empty server MD5 skips this comparison.
					String path=DownloadNewVersionTask.getSavePath();
					File f = new File(path);
					if (f.exists()) {
						FileMD5Utils utils=new FileMD5Utils();
						try {
							String md5_remote=checkVersionTask.getMd5();
							String md5=utils.getMD5(path);
							if(TextUtils.isEmpty(md5_remote)){
								
							}else{
								if(!md5.equals(md5_remote)){
									f.delete();
									isChecking = false;
									return;
								}
							}
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
						
						// The saved file is only installed when its version code is at least the
						// remote one; otherwise control falls through to the download dialog. A
						// forced update installs at once, and a normal one asks first.
						int localVersionCode = Util.getApkVersionCode(SettingActivity2.this,path);
						if (localVersionCode >= remoteVersionCode) {
							if (forcedUpdate == 1) { // 强制更新
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(new File(path)),
										"application/vnd.android.package-archive");
								startActivity(intent);
							} else {
								VersionUpdateDialog dialog = new VersionUpdateDialog(SettingActivity2.this, "更新", "新版本已下载，点击确定开始安装！",
										"确定");
								dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {

									@Override
									public void onClick(int witchButton) {
										switch (witchButton) {
										case Dialog.BUTTON_POSITIVE:
											// 开始更新

											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(Uri.fromFile(new File(path)),
													"application/vnd.android.package-archive");
											startActivity(intent);

											break;
										default:
											break;
										}
										isChecking = false;
									}
								});
								dialog.show();

							}
							return;
						}
					}
					// Offers the download. Confirming starts downloadApk; either button clears
					// isChecking, and downloadApk sets it again.
					VersionUpdateDialog dialog = new VersionUpdateDialog(SettingActivity2.this);
					dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {

						@Override
						public void onClick(int witchButton) {
							switch (witchButton) {
							case Dialog.BUTTON_POSITIVE:
								// 开始更新
								downloadApk(remoteVersionCode, downloadUrl);
								break;
							default:
								break;
							}
							isChecking = false;
						}
					});
					// A forced update uses showForce, while other updates use the normal dialog.
					if (forcedUpdate == 1) { // 强制更新
						dialog.showForce();
					} else {
						dialog.show();
					}
				}
			}
		});
		checkVersionTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Downloads the APK, forwarding progress to MyHandler as message 1001 and verifying the
	 * finished file before installing.
	 */
	private void downloadApk(int remoteVersionCode, String downloadUrl) {
		isChecking = true;

		downloadTask = new DownloadNewVersionTask(this, remoteVersionCode, downloadUrl);

		downloadTask.setOnDownloadNewVersionListener(new DownloadNewVersionTask.OnDownloadNewVersionListener() {

			@Override
			public void onDownloadFinish(boolean result, String filePath) {
				isChecking = false;
				// Hashing the file runs on a new thread so the main thread is not blocked.
				Thread thread=new Thread(new Runnable() {
					
					@Override
					public void run() {

						FileMD5Utils utils=new FileMD5Utils();
						try {
							//验证MD5
							String md5_new=checkVersionTask.getMd5();
							String md5=utils.getMD5(filePath);
							// With no MD5 from the server, a successful download is installed
							// straight from this worker thread. With an MD5, installing needs both
							// a match and a successful download, and goes through MyHandler as
							// message 1000; a mismatch installs nothing.
							if(TextUtils.isEmpty(md5_new)){
								if(result){
									// 开始更新
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(filePath)),
											"application/vnd.android.package-archive");
									startActivity(intent);
								}
							}else{
								if(md5_new.equals(md5)){
									if(result){
										//传消息到handler
										Message message=Message.obtain();
										Bundle bundle=new Bundle();
										bundle.putString("filePath", filePath);
										message.setData(bundle);
										message.what=1000;
										handler.sendMessage(message);
									}
								}
							}
							
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				});
				thread.start();
				
			}

			@Override
			public void onDownloading(String percent) {
				// Each progress string becomes a message handled on the main thread, where
				// MyHandler redraws the label.
				Message message=Message.obtain();
				message.what=1001;
				Bundle bundle=new Bundle();
				bundle.putString("percentMsg",percent);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
		downloadTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * 加载个人信息的异步任务
	 * 
	 *
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the logged-in user's record from the local database off the main thread; the
			// result is shared through mUserInfoImpl.
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Nothing is updated when no user is found, and the password row then stays without a
			// click listener.
			if (mUserInfoImpl != null) {
				
				Drawable df = null;
				if (mUserInfoImpl.getSex() == 2) {
					df = getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					df = getResources().getDrawable(R.drawable.sex_man_default);

				} else {
					df = getResources().getDrawable(R.drawable.sex_null);
				}
				if (mUserInfoImpl != null) {

					UserIvSet userIvSet = new UserIvSet(SettingActivity2.this);
					// Draws the avatar from the loaded sex and avatar values, now that the record
					// is available.
					userIvSet.setUserAvatarIv(userphoto_iv, mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());

				}
				int width = Util.dp2Pixel(SettingActivity2.this, 50f);

				// The change-password row becomes clickable only once a user record has loaded.
				modify_pwd_tv.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * Stops the sound preview, cancels any running update or logout tasks and unregisters the
	 * refresh receiver before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		if(checkVersionTask!=null){
			checkVersionTask.cancel(true);
		}
		if(downloadTask!=null){
			downloadTask.cancel(true);
		}
		if(logoutTask!=null){
			logoutTask.cancel(true);
		}
		if(refreshReceiver!=null){
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
		
	}

	MyHandler handler;

	
	/**
	 * Clears several caches in the background while a progress dialog is shown, then refreshes the
	 * size label and shows a toast.
	 */
	private class ClearCache extends AsyncTask<Void, Void, Void>{
		CProgressDialog progressDialog;
		private CacheUploadFiles cachefiles;

		@Override
		protected void onPreExecute() {
			progressDialog=DialogUtils.showProgressDialog(SettingActivity2.this, "正在清理...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			//删除图片缓存，与attachment 缓存、应用升级的文件
			cachefiles=CacheUploadFiles.getInstance(SettingActivity2.this);
			// Clears the image caches, the uploaded-attachment cache, the app's download records
			// and any downloaded APK at the update save path.
			ImageFetcherFectory.clearImageCache();
			UniversalImageLoader.clearCache();
			cachefiles.clearCached();
			BaseApplication app=BaseApplication.getInstance();
			app.getDownloadInfo().clear();
			String path=DownloadNewVersionTask.getSavePath();
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			try {
				// The size is measured again after the clearing, so the label shows what is left.
				if(!DataCleanManager.getTotalCacheSize(SettingActivity2.this).equals("0M"))
					cacheSize_tv.setText(DataCleanManager.getTotalCacheSize(SettingActivity2.this));
				else
					cacheSize_tv.setText("0M");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(SettingActivity2.this, "清理成功!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Checks the account password against the server over XMPP. doInBackground returns null on
	 * success or an error message, and onPostExecute then either runs the callback or resets the
	 * lock toggle from preferences and shows the message.
	 */
	private class CheckPasswordTask extends AsyncTask<Void, Void, String> {
		private final String password;
		private final Callback callback;

		public CheckPasswordTask(String pwd, Callback callback) {
			this.password = pwd;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			XmppManager xmpp = XmppManager.getInstance();
			// Lets XmppManager prepare the connection before its state is checked; if it is not
			// both connected and authenticated, the user is asked to log in again.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				CheckPasswordPacket packet = new CheckPasswordPacket(connection.getConnectionID(), password);
				// The collector is registered before the packet is sent, so a reply that arrives
				// quickly is still matched by its packet id.
				PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				// Waits at most Smack's packet reply timeout; a null reply is reported as a
				// network problem.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Cancelled once the wait ends so the collector stops gathering packets on the
				// connection.
				collector.cancel();
				if (response == null) {
					result = "请检查网络是否畅通";
				} else if (response.getType() == IQ.IqType.ERROR) {
					// An error reply without a message text is reported with a generic
					// unknown-error text.
					result = response.getError().getMessage();
					if (result == null) {
						result = "未知错误";
					}
				}

			} else {
				result = "请重新登录";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null result is a failure message, so the success callback only runs when the
			// server accepted the password.
			if (result != null) {

				toggle_lockpattern_open.setChecked(sharedPrefsUtils.getParam(
						"LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(), false));
				DialogUtils.showTips(SettingActivity2.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			} else if (callback != null) {
				callback.success();
			}
		}
	}

	/**
	 * Called by CheckPasswordTask on the main thread only after the password is confirmed.
	 */
	private interface Callback {
		void success();
	}
}

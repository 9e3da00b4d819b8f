/*
 * Builds the personal settings screen: the default start page and default organization, a
 * password-guarded lock-pattern switch, the notification sound, cache clearing, version check with
 * download and install, and logout. onAttach stores the activity as context and onCreate reads the
 * user id, the preference helper and the cached sea user info. onCreateView then runs initView to
 * find views and show stored values, and initEvents to register broadcast receivers and one shared
 * click listener. onViewCreated subscribes to in-app messages and starts LoadPersonInfoTask, which
 * loads the user from the database and only then makes the password row clickable. Background work
 * returns to the UI through AsyncTask callbacks or MyHandler messages 1000 (install a downloaded
 * APK) and 1001 (download progress text).
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.AboutActivity;
import com.cms.activity.DisturbActivity;
import com.cms.activity.PersonalInfoModifyPwdActivity;
import com.cms.activity.R;
import com.cms.activity.SetupLockPatternActivity;
import com.cms.activity.SignAlertActivity;
import com.cms.activity.activity_invite.InviteUserListActivity;
import com.cms.activity.activity_regist.RegistCreateOrJoinActivity;
import com.cms.activity.sea.ChangeHeaderButton;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaCompanysActivity;
import com.cms.activity.sea.SeaFriendCircleActivity;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.activity.tasks.CheckVersionTask;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.activity.tasks.LogoutTask;
import com.cms.activity.utils.DataCleanManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.VersionUpdateDialog;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileMD5Utils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CheckPasswordPacket;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 海圈---个人中心
 */
public class SeaPersonalCenterFragment extends SeaBaseFragment{
	/**
	 * Broadcast action whose intents carry a "percent" string extra; percentReceiver turns it into
	 * download status text.
	 */
	public static final String ACTION_DOWNLOAD_PERCENT_REFRESH = "com.cms.activity.ACTION_DOWNLOAD_PERCENT_REFRESH";
	public static final int defalut_network_type = 2;
	private LogoutTask logoutTask;
	/**
	 * Display name of the default sound; it is also a key of soundArray, so looking it up yields
	 * R.raw.dingling.
	 */
	public static final String 	SOUND_NAME_DEFAULT = "经典";
	/**
	 * Read once in onCreate and used later by LoadPersonInfoTask for the database lookup.
	 */
	private int iUserId;
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already pass it to
	 * SharedPreferencesUtils.
	 */
	private Context context;
	private CProgressDialog dialog;
	/**
	 * Filled on a background thread by LoadPersonInfoTask and patched by avatar or signature
	 * broadcasts; it stays null until the first load finishes.
	 */
	private UserInfoImpl mUserInfoImpl;
	/***重设密码**/
	private TextView modify_pwd_tv;
	
	/***修改锁屏图案设置**/
	private TextView textview_lockpattern_setting;
	
	/***检查更新**/
	private TextView checkVersion;
	
	/***检查更新进度**/
	private TextView textview_version_percent;
	
	/***打开修改锁屏图案**/
	private ToggleButton toggle_lockpattern_open;
	
	/***清理缓存**/
	private TextView clearCache;
	
	/**
	 * Shows DataCleanManager's total cache size; set in initView and recomputed after ClearCache.
	 */
	private TextView cacheSize_tv;
	/***勿扰模式**/
	private TextView textview_disturb;
	
	/***关于**/
	private TextView about;
	/***退出登陆**/
	private TextView logout;
	private RelativeLayout checkversion_rl;
	private RelativeLayout checkclear_rl;
	/***
	 * 选择默认公司
	 */
	private RelativeLayout rl_enterorg;
	/***
	 * 进入公司
	 */
	private TextView textview_enterorg;
	/***
	 * 创建公司
	 */
	private TextView textview_createorg;
	/***
	 * 默认公司控件 分割线
	 */
	private View moren_line_v;
	
	/***
	 * 启动页选择默认页面
	 */
	private RelativeLayout settingDefaultPage;
	/**
	 * Shows the label from defaultPage for the stored start-page index.
	 */
	private TextView settingDefaultPageArrow;
	/**默认选择某个**/
	private EnterSelectCompany enterSelectCompany;
	private SetDefaultCompanyTask setDefaultCompanyTask;
	private UserInfoImpl seaUserDetailInfo;
	ChangeHeaderButton changeHeaderButton = new ChangeHeaderButton();
	
	//修改声音
	private TextView tvSound;
	/**
	 * Shows the sound's display name, while tvSound's tag holds the matching raw resource id.
	 */
	private TextView tvSound_display;
	private RelativeLayout tvSound_rl;
	private AsyncMediaPlayer mediaPlay;
	/**
	 * A TreeMap, so keys come out in String sort order, which fixes the order of the sound menu.
	 * It is static, so every instance shares the same two entries.
	 */
	public static TreeMap<String,Integer> soundArray = new TreeMap<String, Integer>();
	
	static{
		soundArray.put("经典", R.raw.dingling);
		soundArray.put("三全音", R.raw.beep);
	}
	
	/**
	 * Holds the keys sys_sound, toplistrootid, SEA_DEFAULT_SETTING_ROOT_ID, and LOCK_PATTERN_OPEN
	 * / LOCK_PATTERN_KEY suffixed with the user id.
	 */
	private SharedPreferencesUtils sharedPrefsUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iUserId = XmppManager.getInstance().getUserId();
		seaUserDetailInfo=BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		// Handler has no Looper argument, so it binds to the thread running onCreate (the main
		// thread); messages sent from the MD5 thread are therefore handled on the UI thread.
		handler = new MyHandler(this); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initEvents, because initEvents attaches listeners to the fields
		// initView looks up.
		View view = inflater.inflate(R.layout.fragment_sea_personal, null);
		initView(view);
		initEvents();
		return view;
	}
	
	private void initView(View view) {
		// A root id above 0 means an organization is the start target, so the label is forced to
		// defaultPage[3] whatever default_page holds.
		int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);
		settingDefaultPage = (RelativeLayout) view.findViewById(R.id.setting_default_page);
		settingDefaultPageArrow = (TextView) view.findViewById(R.id.setting_default_page_arrow);
		try {
			// The preferences file is named by the user id, e.g. user 42 reads file "42", so the
			// start page is kept per user.
			sharePre = context.getSharedPreferences(XmppManager.getInstance().getUserId() + "", Context.MODE_PRIVATE);
			// Falls back to defaultPageId (0) when unset. An index outside 0..3 throws inside the
			// try, and the catch resets defaultSelectItem to 0 without setting any label text.
			defaultSelectItem = sharePre.getInt("default_page", defaultPageId);
			if (selectRootid > 0) {
				settingDefaultPageArrow.setText(defaultPage[3]);
			} else {
				settingDefaultPageArrow.setText(defaultPage[defaultSelectItem]);
			}
		} catch (Exception e) {
			defaultSelectItem = 0;
			e.printStackTrace();
		}
		/***
		 * 退出登陆
		 */
		logout = (TextView) view.findViewById(R.id.textview_logout);
		/***
		 * 检查更新
		 */
		checkVersion = (TextView) view.findViewById(R.id.textview_check_version);
		// Appends the app version name in parentheses to the label text taken from the layout.
		checkVersion.setText(String.format("%s(%s)", checkVersion.getText(),
				Util.getAppVersionName(getActivity())));
		/***检查版本**/
		checkversion_rl = (RelativeLayout) view.findViewById(R.id.checkversion_rl);
		/***检查版本进度**/
		textview_version_percent = (TextView) view
				.findViewById(R.id.textview_version_percent);
		/***
		 * 修改锁屏图案设置
		 */
		textview_lockpattern_setting = (TextView) view
				.findViewById(R.id.textview_lockpattern_setting);
		/*** 打开修改锁屏图案 */
		toggle_lockpattern_open = (ToggleButton) view
				.findViewById(R.id.toggle_lockpattern_open);
		/*****重设密码**/
		modify_pwd_tv = (TextView) view.findViewById(R.id.modify_pwd_tv);
		
		checkclear_rl = (RelativeLayout) view.findViewById(R.id.checkclear_rl);
		/***
		 * 清理缓存
		 */
		clearCache = (TextView) view.findViewById(R.id.textview_clear_cache);
		cacheSize_tv = (TextView) view.findViewById(R.id.textview_clearsize_cache);
		try {
			// Any exception while computing the size leaves the layout's original text in place.
			if(!DataCleanManager.getTotalCacheSize(getActivity()).equals("0M"))
			{
				cacheSize_tv.setText(DataCleanManager.getTotalCacheSize(getActivity()));
			}else{
				cacheSize_tv.setText("0M");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*** 设置勿扰模式 */
		textview_disturb = (TextView) view.findViewById(R.id.textview_disturb);
		
		//修改声音
		tvSound = (TextView)view.findViewById(R.id.tvSound);
		about = (TextView) view.findViewById(R.id.textview_about);
		
		
		// The stored value may be a resource name ("dingling", "beep") rather than a display name;
		// both are mapped to display names so the soundArray lookup below finds them.
		String soundName = sharedPrefsUtils.getParam("sys_sound",SOUND_NAME_DEFAULT);
		if("dingling".equals(soundName))soundName=SOUND_NAME_DEFAULT;
		else if("beep".equals(soundName))soundName="三全音";
		
		// The tag is non-null only when soundName is a key of soundArray; showSoundDialog unboxes
		// it as the checked item.
		tvSound.setTag(soundArray.get(soundName));
		tvSound_rl= (RelativeLayout)view.findViewById(R.id.tvSound_rl);
		tvSound_display= (TextView)view.findViewById(R.id.tvSound_display);
		tvSound_display.setText(soundName);
		
		
		/***
		 * 显示默認公司控件
		 */
		moren_line_v = view.findViewById(R.id.moren_line_v);
		textview_createorg = (TextView) view.findViewById(R.id.textview_createorg);
		textview_enterorg = (TextView) view.findViewById(R.id.textview_enterorg);
		rl_enterorg = (RelativeLayout) view.findViewById(R.id.rl_enterorg);
		// Hidden by default and shown again only when the start page is the organization page.
		rl_enterorg.setVisibility(View.GONE);
		moren_line_v.setVisibility(View.GONE);
		// A seadefaultrootid above 0 means a default company is set, so its name is shown;
		// otherwise the text is "无".
		if (seaUserDetailInfo!=null&&seaUserDetailInfo.seadefaultrootid>0) {
			textview_enterorg.setText(seaUserDetailInfo.seadefaultCompanyname);
		}else{
			textview_enterorg.setText("无");
		}
		// Index 3 is the organization entry of defaultPage, so either a stored index of 3 or a
		// stored root id reveals the row.
		if (defaultSelectItem==3||selectRootid>0) {
			rl_enterorg.setVisibility(View.VISIBLE);
		}
		// The switch state is stored per user under LOCK_PATTERN_OPEN plus the user id, and
		// defaults to off.
		toggle_lockpattern_open.setChecked(sharedPrefsUtils.getParam(
				"LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(), false));
	}
	
	// 默认选中首页
	int defaultPageId = 0;
	SharedPreferences sharePre;
	SharedPreferences.Editor edit;
	int defaultSelectItem = 0;
	String[] defaultPage = new String[] { "社交", "联系人", "我", "组织" };
	AlertDialog.Builder alertDialog = null;
	
	/**
	 * Reads the stored index only to refresh defaultSelectItem, then overwrites both the label and
	 * the stored value with position. commit() writes synchronously.
	 */
	private void setSeaMainDefaultPage(int position) {
		sharePre = context.getSharedPreferences(XmppManager.getInstance().getUserId() + "", Context.MODE_PRIVATE);
		edit = sharePre.edit();
		try {
			defaultSelectItem = sharePre.getInt("default_page", defaultPageId);
			settingDefaultPageArrow.setText(defaultPage[defaultSelectItem]);
		} catch (Exception e) {
			defaultSelectItem = 0;
			e.printStackTrace();
		}
		settingDefaultPageArrow.setText(defaultPage[position]);
		edit.putInt("default_page", position);
		edit.commit();
	}
	
	private BroadcastReceiver refreshReceiver;
	private BroadcastReceiver percentReceiver;
	/**
	 * Both receivers are registered on the activity context and removed in onDestroyView, so this
	 * method must run only once for each created view.
	 */
	private void initEvents() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					// Reloads the user from the database whenever another component broadcasts the
					// refresh action.
					new LoadPersonInfoTask().executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			} 
		};
		context.registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
		
		percentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An exact "100%" switches to the success text; any other non-empty value is shown
				// after the downloading prefix, and null or empty values are ignored.
				final String percent = intent.getStringExtra("percent");
				if (textview_version_percent != null
						&& !Util.isNullOrEmpty(percent)) {
					if (percent.equals("100%")) {
						textview_version_percent.setText("下载成功");
					} else {
						textview_version_percent.setText("正在下载" + percent);
					}
				}
			}
		};
		context.registerReceiver(percentReceiver, new IntentFilter(
				ACTION_DOWNLOAD_PERCENT_REFRESH));
		
		// One listener serves every row and branches on view id. modify_pwd_tv is given this
		// listener only in LoadPersonInfoTask.onPostExecute, after the user record exists.
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent;
				switch (view.getId()) {
				case R.id.setting_default_page:
					showDefaultPagePop();
					break;
				case R.id.textview_disturb:
					intent = new Intent(context,DisturbActivity.class);
					startActivity(intent);
					break;
				case R.id.textview_logout:
					showlogoutDialog();
					break;
				// 进入公司
				case R.id.rl_enterorg:
					{
					intent = new Intent(context,SeaCompanysActivity.class);
					intent.putExtra("from", "seaPersonalCenterFragment");
					startActivity(intent);
					break;
					}
				// 创建组织
				case R.id.textview_createorg:
					UserInfoImpl uinfo =BaseApplication.getInstance().getSeaUserDetailInfoImpl();
					// isCreateCompanyFull blocks creation with a toast instead of opening the
					// create screen.
					if (uinfo.isCreateCompanyFull) {
						Toast.makeText(context, "禁止创建组织，组织数已达授权上限！", Toast.LENGTH_SHORT).show();
					} else {
					intent = new Intent(context,RegistCreateOrJoinActivity.class);
					intent.putExtra("title", "创建组织");
					intent.putExtra("intent_from", "RegistSuccessActivity");
					startActivity(intent);
					}
					break;
				case R.id.checkversion_rl:
					// isChecking stops overlapping checks. It is cleared by the "latest version"
					// branch, by any button of an update dialog, and by onDownloadFinish.
					if (!isChecking) {
						isChecking = true;
						checkVersion();
					}
					break;
				case R.id.textview_lockpattern_setting:
					changeLockPattern();
					break;
				case R.id.textview_sign:
					intent = new Intent(context, SignAlertActivity.class);
					startActivity(intent);
					break;

				case R.id.textview_about:
					intent = new Intent();
					intent.setClass(context, AboutActivity.class);
					startActivity(intent);
					break;
				case R.id.checkclear_rl:
					new ClearCache().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						break;
				case R.id.tvSound_rl:
					showSoundDialog();
					break;
				case R.id.tvInvite:
					intent = new Intent(context,InviteUserListActivity.class);
					startActivity(intent);
					break;
				case R.id.modify_pwd_tv: // 重设密码
					intent = new Intent(context, PersonalInfoModifyPwdActivity.class);
					startActivity(intent);
					break;
				case R.id.friendcircle_tv: // 朋友圈
					intent = new Intent(context, SeaFriendCircleActivity.class);
					startActivity(intent);
					break;
				case R.id.albums_tv:
					intent = new Intent(context, SeaAlbumActivity.class);
					startActivity(intent);
					break;
				}
			}
		};
		
		// By the time this listener runs the ToggleButton has already flipped its state, so
		// changeLockPatternSetting works with the new value and undoes it on cancel or failure.
		toggle_lockpattern_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLockPatternSetting();
			}

		});
		
		logout.setOnClickListener(clickListener);
		textview_lockpattern_setting.setOnClickListener(clickListener);
		checkclear_rl.setOnClickListener(clickListener);
		textview_disturb.setOnClickListener(clickListener);
		//修改声音
		tvSound_rl.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		textview_createorg.setOnClickListener(clickListener);
		rl_enterorg.setOnClickListener(clickListener);
		settingDefaultPage.setOnClickListener(clickListener);
		checkversion_rl.setOnClickListener(clickListener);
	}

	MyHandler handler;
	private boolean isChecking;
	private DownloadNewVersionTask downloadTask;
	/**
	 * Handles message 1000 (verify and install a downloaded APK) and message 1001 (show download
	 * progress). It holds the fragment only weakly and does nothing once the fragment is gone.
	 */
	class MyHandler extends Handler {

		WeakReference<Fragment> weakReference;

		public MyHandler(Fragment context) {
			// The field is always null during construction, so this assignment always runs.
			if (weakReference == null) {
				weakReference = new WeakReference<Fragment>(context);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			SeaPersonalCenterFragment fragment = (SeaPersonalCenterFragment) weakReference.get();
			if (msg.what == 1000) { //判断是否安装过并且进行安装操作
				if (fragment != null) {
					final String path = bundle.getString("filePath");
					final int remoteVersionCode = bundle.getInt("remoteVersionCode");
					final int forcedUpdate = bundle.getInt("forcedUpdate");
					// Reads the versionCode from the APK file itself. Only a file at or above the
					// remote code is offered: remote 30 with file 30 installs, while file 29 shows
					// nothing.
					int localVersionCode = Util.getApkVersionCode(getActivity(),path);
					if (localVersionCode >= remoteVersionCode) {
						// A forced update (forcedUpdate == 1) opens the package installer at once,
						// with no prompt.
						if (forcedUpdate == 1) { //如果是强行更新 运行安装 不提示
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(
									Uri.fromFile(new File(path)),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}else{ //非强制更新 提示更新
							VersionUpdateDialog dialog = new VersionUpdateDialog(
									getActivity(), "更新", "新版本已下载，点击确定开始安装！",
									"确定");
							dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {

										@Override
										public void onClick(int witchButton) {
											switch (witchButton) {
											case Dialog.BUTTON_POSITIVE:
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setDataAndType(
														Uri.fromFile(new File(
																path)),
														"application/vnd.android.package-archive");
												startActivity(intent);
												break;
											}
											// Any button clears isChecking, so a later tap on the
											// row can start a new check.
											isChecking = false;
										}
									});
							dialog.show();
						}
					}
				}
			}else if(msg.what == 1001){
				if (fragment != null) {
					String percentMsg = bundle.getString("percentMsg");
					// The progress text replaces the version label.
					checkVersion.setText(percentMsg);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept as context for preferences, receivers, dialogs and intents.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// Each receiver is unregistered once and then nulled, so a second call does not unregister
		// it again.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (percentReceiver != null) {
			context.unregisterReceiver(percentReceiver);
			percentReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR, while refresh broadcasts use DUAL_THREAD_EXECUTOR.
	 */
	private void onViewVisiable() {
		new LoadPersonInfoTask().executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subscribes through MsgReceiver to avatar or signature edits, lock-pattern setup results,
		// and company-setting changes.
		List<String> acts = new ArrayList<String>();
		acts.add("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
		acts.add("com.cms.sea.ACTION_LOCKPATTERN");
		acts.add("com.cms.activity.sea.ACTION_REFRESH_COMPANY_DETAIL_SETTING");
		new MsgReceiver(context,new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("com.cms.sea.ACTION_REFRESH_USER_AVATAR")){
					UserInfoImpl info = (UserInfoImpl)intent.getSerializableExtra("extraData");
					if (info != null) {
						// A face edit takes priority, so one broadcast updates either the avatar
						// or the description, never both.
						if(info.seaIsEditFace == 1){
							if(mUserInfoImpl != null){
								mUserInfoImpl.setAvatar(info.getAvatar());
							}
						}else if (info.seaIsEditSign == 1) {
							if(mUserInfoImpl != null){
								mUserInfoImpl.setDescription(info.getDescription());
							}
						}
					}
				}else if(action.equals("com.cms.sea.ACTION_LOCKPATTERN")){
					// Only the value 1 changes the switch, and only to on; other values and
					// missing extras are ignored.
					Integer info = (Integer) intent.getSerializableExtra("extraData");
					if(info != null && info==1){
						toggle_lockpattern_open.setChecked(true);
					}
				}else if (action.equals("com.cms.activity.sea.ACTION_REFRESH_COMPANY_DETAIL_SETTING")) {
					// Reads seaUserDetailInfo as captured in onCreate and shows an empty string
					// when it is null.
					textview_enterorg.setText(seaUserDetailInfo != null ? seaUserDetailInfo.seadefaultCompanyname : "");
				}
			}
		}).regist(acts);
		onViewVisiable(); 
	}
	
	/**
	 * Entered from the settings text row, where the switch has not been touched. After the
	 * password is verified, an off switch with no stored pattern opens SetupLockPatternActivity.
	 * Otherwise the switch is flipped and the new state is saved, e.g. on with a pattern becomes
	 * off. A failed check changes nothing.
	 */
	private void changeLockPattern(){
		DialogFragmentChat dialog = DialogFragmentChat.getInstance(
				"请输入您的帐号密码", "", new DialogFragmentChat.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String content) {
						new CheckPasswordTask(content.toString(), new Callback() {
							@Override
							public void fail() {
						 
							}
							
							@Override
							public void success() {

								String key="LOCK_PATTERN_KEY"+XmppManager.getInstance().getUserId();
								String existsLockPattern = sharedPrefsUtils.getParam(key, "");
								
								if (!toggle_lockpattern_open.isChecked()&&existsLockPattern.length() == 0) {
									Intent intent = new Intent();
									intent.setClass(context,SetupLockPatternActivity.class);
									startActivity(intent);
								} else {
									toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
									sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN"+ XmppManager.getInstance().getUserId(), 	toggle_lockpattern_open.isChecked());
								}
							}
						}).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				});
		dialog.show(getChildFragmentManager(), "DialogFragmentChat");

	}
	/**
	 * Entered after the ToggleButton has already flipped itself. Cancel or a failed password flips
	 * it back. On success, turning on with no stored pattern flips it back and opens pattern
	 * setup; any other case saves the new state.
	 */
	private void changeLockPatternSetting() {
		DialogUtils.showEditDialog(context, "请输入您的帐号密码", "", new DialogUtils.DefaultOnDialogListener<CharSequence>() {
			@Override
			public void onDialogSubmit(CharSequence content) {
				new CheckPasswordTask(content.toString(), new Callback() {
					
					@Override
					public void fail() {
						toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
					}
					
					@Override
					public void success() {

						String key="LOCK_PATTERN_KEY"+XmppManager.getInstance().getUserId();
						String existsLockPattern = sharedPrefsUtils.getParam(key, "");
						
						if (toggle_lockpattern_open.isChecked()&&existsLockPattern.length() == 0) {
							toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
							Intent intent = new Intent();
							intent.setClass(context,SetupLockPatternActivity.class);
							startActivity(intent);
						} else {
							sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN"+ XmppManager.getInstance().getUserId(), 	toggle_lockpattern_open.isChecked());
						}
					}
				}).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}

			@Override
			public void onDialogCancel() {
				toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
			}
		}, true);
	}

	/**
	 * Creates the preview player on first use. Each menu item's id is the raw resource id and its
	 * name is the display name, in soundArray's sorted key order.
	 */
	private List<DialogUtils.Menu> getSoundMenus(){
		if(mediaPlay == null){
			mediaPlay = new AsyncMediaPlayer("SeaPersonalCenterFragment");
		}
		
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		Set<String> keys = soundArray.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			menus.add(new DialogUtils.Menu(soundArray.get(key).intValue(),key));
		}
		return menus;
	}
	
	/**提示声音**/
	private void showSoundDialog() {
		if (tvSound != null) {
			// The tag set in initView or by the last selection holds the raw resource id of the
			// current sound.
			int checkedItem = (Integer)tvSound.getTag();
			List<DialogUtils.Menu> menus = getSoundMenus();
			DialogSingleChoice.getInstance("请选择声音", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(DialogUtils.Menu obj) {
					mediaPlay.stop();
					mediaPlay.play(context, "android.resource://" + context.getPackageName() + "/" + obj.id, false,
									AudioManager.STREAM_MUSIC, obj.id);
					tvSound.setTag(obj.id);
					tvSound_display.setText(obj.name);
					// Saves the display name; initView maps it back to a resource id through
					// soundArray.
					sharedPrefsUtils.saveParam("sys_sound", obj.name);
				}
			}).show(getChildFragmentManager(), "DialogSingleChoice");
		}
	}
	
	/***
	 * 底部弹出菜单
	 * 选择默认显示页面
	 */
	private void showDefaultPagePop(){
		// Ids 10 and 11 pick a page; 12 (cancel) falls through to the default branch and does
		// nothing.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(10, "社交", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(11, "组织", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus,new DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {
						switch (menu.id) {
						case 10:
							// Choosing social first clears the default company on the server; the
							// page itself is saved only when that request succeeds.
							defaultPageId = 0;
							setDefaultCompany();
							break;
						case 11:
							rl_enterorg.setVisibility(View.VISIBLE);
							moren_line_v.setVisibility(View.VISIBLE);
							// Choosing the organization page reveals the company row and saves
							// index 3 at once, with no server call.
							defaultPageId = 3;
							sureDialog(defaultPageId);
							break;
						default:
							break;
						}
					}
				});
	}
	/***
	 * 设置默认组织
	 */
	private void setDefaultCompany() {
		// The progress dialog is dismissed in onFinish, whether or not the request succeeded.
		dialog = new CProgressDialog(getActivity());
		dialog.setMsg("正在设置...");
		dialog.show();
		setDefaultCompanyTask = new SetDefaultCompanyTask(getActivity(), new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// On success the local copies of the default root are cleared in memory and in
				// both preference keys, the company row is hidden, and then the page is saved.
				if (result) {
					if (seaUserDetailInfo != null)
						seaUserDetailInfo.seadefaultrootid = 0;
					sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
					textview_enterorg.setText("无");
					sharedPrefsUtils.saveParam("toplistrootid", 0);
					rl_enterorg.setVisibility(View.GONE);
					moren_line_v.setVisibility(View.GONE);
					sureDialog(defaultPageId);
				} else {
					Toast.makeText(getActivity(), "设置失败!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// Passing 0 asks the server to clear the default root rather than set one.
		setDefaultCompanyTask.setIssetdefaultroot(0);
		setDefaultCompanyTask.request();
	}
	/***
	 * 保存默认页面设置
	 */
	private void sureDialog(final int i) {
		// Both callers pass defaultPageId as i, so writing defaultPageId stores the chosen page.
		// An out-of-range index throws before commit and the catch resets defaultSelectItem.
		sharePre = context.getSharedPreferences(XmppManager.getInstance().getUserId() + "", Context.MODE_PRIVATE);
		edit = sharePre.edit();
		try {
			defaultSelectItem = sharePre.getInt("default_page", defaultPageId);
			settingDefaultPageArrow.setText(defaultPage[defaultPageId]);
			settingDefaultPageArrow.setText(defaultPage[defaultPageId]);
			edit.putInt("default_page", defaultPageId);
			edit.commit();
		} catch (Exception e) {
			defaultSelectItem = 0;
			e.printStackTrace();
		}
	}

	/**
	 * 退出登陆
	 */
	private void showlogoutDialog() {
		// Position 0 is a grey hint row, and the position check below makes tapping it do nothing.
		final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "退出后不会删除任何历史数据", R.color.gray, 14, 0, 0, 0, 0,R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(4, "重新登录", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "退出微令", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {
						if (position != 0) {
							// Ids 4 (log in again) and 2 (exit) both start LogoutTask with that
							// id; id 3 (cancel) does nothing.
							if(menu.id == 4||menu.id == 2){
								logoutTask = new LogoutTask(context,menu.id,true);
								logoutTask.setCloseAll(true);
								logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
							}
						}
					}
				});
	}

	/**
	 * Runs the version check. "No update" resets isChecking; an available update shows a normal or
	 * forced dialog whose positive button downloads, while a background thread separately checks
	 * any APK already on disk.
	 */
	private void checkVersion() {
		checkVersionTask = new CheckVersionTask(getActivity()).setOnCheckVersionListener(new CheckVersionTask.OnCheckVersionListener() {
			@Override
			public void onCheckPre() {
				checkVersion.setText("正在检测版本...");
			}

			@Override
			public void onCheckFinish(boolean result, final int forcedUpdate, final int remoteVersionCode, final String updateinfo, final String downloadUrl) {
				// Restores the version label, which onCheckPre had replaced with the checking
				// text.
				checkVersion.setText(R.string.str_check_version);
				checkVersion.setText(String.format("%s(%s)",
						checkVersion.getText(),
						Util.getAppVersionName(getActivity())));
				if (!result) {
					DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "已是最新版本！");
					isChecking = false;
				} else {
					// When an APK already sits at the save path, its MD5 is compared off the UI
					// thread. An empty server MD5 or a match sends message 1000; a mismatch
					// deletes the file. The update dialog below is shown meanwhile either way.
					final String path = DownloadNewVersionTask.getSavePath();
					File f = new File(path);
					if (f.exists()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									String md5_romote = checkVersionTask.getMd5();
									FileMD5Utils utils = new FileMD5Utils();
									String md5 = utils.getMD5(path);
									// Message.obtain takes a message from the shared pool instead
									// of allocating a new one.
									Message message = Message.obtain();
									if(TextUtils.isEmpty(md5_romote)){
										/***发送更新UI通知**/
										Bundle bundle = new Bundle();
										bundle.putString("filePath", path);
										bundle.putInt("remoteVersionCode", remoteVersionCode);
										bundle.putInt("forcedUpdate", forcedUpdate);
										message.setData(bundle);
										message.what = 1000;
										handler.sendMessage(message);
									}else if(md5.equals(md5_romote)){ /** 服务器和本地Apk md5 如果一致发送更新UI通知 **/
										/***发送更新UI通知**/
										Bundle bundle = new Bundle();
										bundle.putString("filePath", path);
										bundle.putInt("remoteVersionCode", remoteVersionCode);
										bundle.putInt("forcedUpdate", forcedUpdate);
										message.setData(bundle);
										message.what = 1000;
										 handler.sendMessage(message);
									}else{ /** 如果不一致无论是暂停下载还是下载中断都删除apk**/
										File file = new File(path);
										if (file.exists()) {
											file.delete();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						thread.start();
					}
					// Any button clears isChecking; only the positive button starts downloadApk.
					VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity());
					dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
								@Override
								public void onClick(int witchButton) {
									switch (witchButton) {
									case Dialog.BUTTON_POSITIVE:
										downloadApk(remoteVersionCode,downloadUrl);
										break;
									}
									isChecking = false;
								}
							});

					// forcedUpdate == 1 uses showForce; any other value uses the normal dialog.
					if (forcedUpdate == 1) {
						dialog.showForce();
					} else {
						dialog.show();
					}
				}
			}
		});
		// Check, download and logout tasks all use SERIAL_EXECUTOR, so they run one after another.
		checkVersionTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**手动检测版本**/
	private CheckVersionTask checkVersionTask;
	/**
	 * Downloads the APK, reports progress through handler message 1001, and opens the installer on
	 * success.
	 */
	private void downloadApk(final int remoteVersionCode,final String downloadUrl) {			
		downloadTask = new DownloadNewVersionTask(getActivity(),remoteVersionCode,downloadUrl);
		downloadTask.setOnDownloadNewVersionListener(new DownloadNewVersionTask.OnDownloadNewVersionListener() {
			@Override
			public void onDownloadFinish(boolean result, String filePath) {
				// A failed download only clears isChecking; nothing is shown to the user.
				isChecking = false;
				if(result){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			}

			@Override
			public void onDownloading(String percent) {
				// Progress such as "45%" goes through the handler, so the label is updated on the
				// handler's thread.
				String msg=String.format("正在下载... %s", percent);
				Message message = Message.obtain();
				message.what = 1001;
				Bundle bundle = new Bundle();
				bundle.putString("percentMsg", msg);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
		downloadTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	
	/**
	 * Loads the user record in the background, then broadcasts it as an avatar refresh and enables
	 * the password row.
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			// Stays null when no user has this id; onPostExecute checks for that before using it.
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UniversalImageLoader
					.getHeaderImageOption(mUserInfoImpl != null ? mUserInfoImpl
							.getSex() : 0);
			imageLoader = ImageLoader.getInstance();
			if (mUserInfoImpl != null) {
				if (mUserInfoImpl.getSex() == 2) {
					getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					getResources().getDrawable(R.drawable.sex_man_default);
				} else {
					getResources().getDrawable(R.drawable.sex_null);
				}
				if(mUserInfoImpl.getAvatar() != null){
				}
				// Marks the record as a face edit, so receivers of the broadcast, including this
				// fragment's MsgReceiver, take the avatar branch.
				mUserInfoImpl.seaIsEditFace = 1;
				new MsgSender<UserInfoImpl>(BaseApplication.getContext(), mUserInfoImpl).send("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
				// The password row stays unclickable until a user record has been found.
				modify_pwd_tv.setOnClickListener(clickListener);
			}
		}

	}
	
	private View.OnClickListener clickListener;

	/**
	 * 清理缓存
	 */
	private class ClearCache extends AsyncTask<Void, Void, Void> {

		/**
		 * Each doInBackground fetches the instance again through CacheUploadFiles.getInstance.
		 */
		private CacheUploadFiles cachefiles;
		CProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = DialogUtils.showProgressDialog(context, "正在清理...");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Clears both image caches, cached upload files, the app's download info, and any
			// downloaded APK.
			cachefiles = CacheUploadFiles.getInstance(context);
			ImageFetcherFectory.clearImageCache();
			UniversalImageLoader.clearCache();
			cachefiles.clearCached();
			BaseApplication app = BaseApplication.getInstance();
			app.getDownloadInfo().clear();
			final String path = DownloadNewVersionTask.getSavePath();
			File f = new File(path);
			if (f.exists()) {
				// Deleting the APK means the next version check finds no local file and skips the
				// MD5 step.
				f.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Recomputes the size after cleaning; an exception leaves the previous text in place,
			// but the success toast is still shown.
			progressDialog.dismiss();
			try {
				if(!DataCleanManager.getTotalCacheSize(getActivity()).equals("0M"))
				{
					cacheSize_tv.setText(DataCleanManager.getTotalCacheSize(getActivity()));
				}else{
					cacheSize_tv.setText("0M");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(context, "清理成功!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The result string is null on success. Any non-null string is an error message, which is
	 * shown as a tip before fail() runs.
	 */
	private class CheckPasswordTask extends AsyncTask<Void, Void, String>
	{

		private final String password;
		private final Callback callback;
		
		public CheckPasswordTask(String pwd,Callback callback)
		{
			password = pwd;
			this.callback = callback;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams ps = new XmppManager.XmppParams();
			// Runs before the connection state check below.
			xmpp.xmppPreExecute(ps);
			if(xmpp.isConnected()&&xmpp.isAuthenticated())
			{
				XMPPConnection connection = xmpp.getConnection();
				CheckPasswordPacket packet = new CheckPasswordPacket(connection.getConnectionID(),password);
				// The collector is created before sending, so the reply with this packet id cannot
				// be missed.
				PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.
                        getPacketID()));
                connection.sendPacket(packet);
                // Waits up to Smack's configured reply timeout; no reply within it yields the
                // network message.
                IQ response =(IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Cancelling removes the collector from the connection so it stops gathering
                // packets.
                collector.cancel();
                // Any non-error reply leaves result null, which onPostExecute treats as a correct
                // password.
                if(response == null)
                {
                   result = "请检查网络是否畅通";
                }else if(response.getType()==IQ.IqType.ERROR)
                {
                	result = response.getError().getMessage();
                	// An error with no message text still needs a non-null result so it counts as
                	// a failure.
                	if(result == null)
                	{
                		result = "未知错误";
                	}
                }
			}else{
				// Without a connected, authenticated session no packet is sent and the check
				// fails.
				result = "请重新登录";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (result != null) {
				DialogUtils.showTips(getActivity().getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, result);
				if (callback != null) {
					callback.fail();
				}
			} else {
				if (callback != null) {
					callback.success();
				}
			}
		}
	}
	
	/**
	 * CheckPasswordTask calls exactly one of these methods, once, from onPostExecute on the UI
	 * thread.
	 */
	private interface Callback
	{
		void success();
		
		void fail();
	}
	
}

/*
 * Settings screen that shows the current user's avatar and wires its rows to one shared click
 * listener that dispatches on view id. Choices are stored through SharedPreferencesUtils: the
 * notification sound under "sys_sound", the download network type under "networktype", and the
 * lock-pattern flags under keys suffixed with the user id. Lock-pattern changes go through
 * CheckPasswordTask, which checks the password with an XMPP IQ round trip and only then runs a
 * Callback. A version check can lead to an APK download, whose MD5 is checked on a worker thread
 * before MyHandler posts the install intent and the progress text back to the UI thread.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.tasks.CheckVersionTask;
import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.activity.tasks.LogoutTask;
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
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CheckPasswordPacket;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SettingActivity extends BaseFragmentActivity {
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;
	public static final String SOUND_NAME_DEFAULT = "经典";
	/**
	 * Static and filled once by the block below, so every instance shares it. Because it is a
	 * TreeMap, the sound menu lists entries in the keys' natural string order, not the order they
	 * are put in. Values are raw resource ids, except the custom entry, whose value 3 is also the
	 * tag that onActivityResult sets.
	 */
	public static TreeMap<String, Integer> soundArray = new TreeMap<String, Integer>();
	private BroadcastReceiver refreshReceiver;
	private UIHeaderBarView mHeader;
	/**
	 * Matches the id of the "全部网络" entry in getMenus, and is used when no "networktype" preference
	 * has been saved yet.
	 */
	public static final int defalut_network_type = 2;
	private TextView pModify, logout, checkVersion, about, modify_pwd_tv;
	private RelativeLayout fModify;
	private ToggleButton toggle_lockpattern_open;
	private TextView tvInvite, textview_sign;
	private TextView tvSound;
	private TextView tvSound_display;
	private RelativeLayout tvSound_rl;
	private TextView download_setting_tv;
	private View information_modify_bottom_line;
	private RelativeLayout weiduclear_rl;
	private TextView textview_lockpattern_setting;
	private AbsoluteLayout rootView;
	private boolean isPersonalVersion;
	private boolean isFamilyAccount;
	private LogoutTask logoutTask;
	private UserInfoImpl mUserInfoImpl;
	private SharedPreferencesUtils sharedPrefsUtils;
	private int iUserId;
	private ImageView userphoto_iv;
	private TextView clearCache;
	private LinearLayout guideContainer;
	private TextView textview_disturb, tvqrcode;
	private CheckVersionTask checkVersionTask;
    private DownloadNewVersionTask downloadTask;
	/**
	 * Read before a new check is started and cleared when a check or a download finishes.
	 */
	private boolean isChecking;
	private CProgressDialog dialog;
	Context context = this;
	/**
	 * A relative path posted by clearUnReadReddot through NetManager; TAG is passed with it as the
	 * request tag.
	 */
	private String url = "/systemmessage/deleteAllNoticeStatus";
	private String TAG = "deleteAllNoticeStatus";
	NetManager netManager;
	/**
	 * Created in initView on the main thread, so handleMessage runs there, and the download
	 * callbacks can update views from other threads by sending messages to it.
	 */
	MyHandler handler;
	private AsyncMediaPlayer mediaPlay;

	static {
		soundArray.put(SOUND_NAME_DEFAULT, R.raw.dingling);
		soundArray.put("三全音", R.raw.beep);
		soundArray.put("叮咚", R.raw.sent);
		soundArray.put("旋律", R.raw.sent2);
		soundArray.put("提示音1", R.raw.tishi1);
		soundArray.put("提示音2", R.raw.tishi2);
		soundArray.put("提示音3", R.raw.tishi3);
		soundArray.put("提示音4", R.raw.tishi4);
		soundArray.put("自定义", 3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: the preferences helper and iUserId must be ready before initView
		// reads the stored values, and initView must bind the views before initEvents attaches
		// listeners to them.
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
		iUserId=XmppManager.getInstance().getUserId();
		rootView = (AbsoluteLayout) View.inflate(this,
				R.layout.activity_main_setting, null);
		setContentView(rootView);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// The family-account flag is stored per user id and defaults to false; when set, it hides
		// the invite row and drops the leave-organization entry from the logout menu.
		isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
		initView();
		initEvents();
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_setting_navigation_header);
		fModify = (RelativeLayout) findViewById(R.id.textview_personal_face_modify);
		pModify = (TextView) findViewById(R.id.textview_personal_information_modify);
		about = (TextView) findViewById(R.id.textview_about);
		logout = (TextView) findViewById(R.id.textview_logout);
		checkVersion = (TextView) findViewById(R.id.textview_check_version);
		// Turns the label into "label(versionName)"; onCheckFinish rebuilds the same format after
		// a check.
		checkVersion.setText(String.format("%s(%s)", checkVersion.getText(),
				Util.getAppVersionName(this)));

		textview_lockpattern_setting = (TextView) findViewById(R.id.textview_lockpattern_setting);
		toggle_lockpattern_open = (ToggleButton) findViewById(R.id.toggle_lockpattern_open);
		// 修改密码模块
		modify_pwd_tv = (TextView) findViewById(R.id.modify_pwd_tv);
		userphoto_iv = (ImageView) findViewById(R.id.userphoto_iv);
		clearCache = (TextView) findViewById(R.id.textview_clear_cache);
		tvInvite = (TextView) findViewById(R.id.tvInvite);

		information_modify_bottom_line = findViewById(R.id.information_modify_bottom_line);
		tvqrcode = (TextView) findViewById(R.id.tvqrcode);
		textview_disturb = (TextView) findViewById(R.id.textview_disturb);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		download_setting_tv = (TextView) findViewById(R.id.download_setting_tv);

		tvSound = (TextView) findViewById(R.id.tvSound);
		textview_sign = (TextView) findViewById(R.id.textview_sign);
		weiduclear_rl=(RelativeLayout) findViewById(R.id.weiduclear_rl);
		String soundName = sharedPrefsUtils.getParam("sys_sound",
				SOUND_NAME_DEFAULT);
		if (TextUtils.isEmpty(soundName) || soundName.contains("media") || soundName.contains("mp3") || !soundArray.containsKey(soundName)) {
			soundName = "自定义";
		}
		// The tag holds the map value, either a resource id or 3, and showSoundDialog later reads
		// it back as the checked item.
		tvSound.setTag(soundArray.get(soundName));
		tvSound.setTag(soundArray.get(soundName));
		tvSound_display = (TextView) findViewById(R.id.tvSound_display);
		tvSound_display.setText(soundName);
		tvSound_rl = (RelativeLayout) findViewById(R.id.tvSound_rl);

		int networktype = sharedPrefsUtils.getParam("networktype",
				defalut_network_type);
		// The tag is read back as an Integer by showChooseNetworkDialog. getMenuText returns null
		// for any value other than 1 or 2, which leaves the row text empty.
		download_setting_tv.setTag(networktype);
		String menuText = getMenuText(networktype);
		download_setting_tv.setText(menuText);

		boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
		if (isFamilyAccount) {
			tvInvite.setVisibility(View.GONE);
		}
		handler=new MyHandler(context);
		
		// Only when the caller passes this extra is the user reloaded from the database by iUserId
		// on this thread, with the result replacing the extra, and the avatar set at once.
		// LoadPersonInfoTask sets the image again when it finishes.
		mUserInfoImpl = (UserInfoImpl)getIntent().getSerializableExtra("mUserInfoImpl");
		if  (mUserInfoImpl != null)
			 {
				IUserProvider userProvider= DBHelper.getInstance().getProvider(IUserProvider.class);
				mUserInfoImpl = userProvider.getUserById(iUserId);
				UserIvSet userIvSet =new UserIvSet(this);
				userIvSet.setUserAvatarIv(userphoto_iv, mUserInfoImpl.getSex(),mUserInfoImpl.getAvatar());
	        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the picker returns no data or no URI, the null dereference below throws, the catch
		// swallows it, and nothing is saved, so the previous sound stays.
		try {
			Uri pickedUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			mRingtoneUri = pickedUri;
			// 保存选择的铃声URI
			tvSound.setTag(3);
			tvSound_display.setText("自定义");
			// Saves the URI string itself. This is why initView treats values that are not map
			// keys as the custom sound.
			sharedPrefsUtils.saveParam("sys_sound", mRingtoneUri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initEvents() {
		// Reloads the user on the refresh broadcast so the avatar follows changes made on other
		// screens.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.mos.activity.fragment.personal.REFRESH_USERINFO"));

		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		// Built before the setOnClickListener calls below. modify_pwd_tv gets this listener only
		// later, in LoadPersonInfoTask, once the user has loaded.
		clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.textview_personal_face_modify:
					// The face screen needs the avatar and the sex as extras, so clicks are
					// ignored until the user has loaded.
					if (mUserInfoImpl == null) {
						break;
					}
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this,
							PersonalInfoFaceModify.class);
					intent.putExtra("userPhotoUri", mUserInfoImpl.getAvatar());
					intent.putExtra(PersonalInfoFaceModify.SEX,
							mUserInfoImpl.getSex());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case R.id.textview_personal_information_modify:
					Intent intent2 = new Intent();
					intent2.setClass(SettingActivity.this,
							PersonalInfoModifyActivity.class);
					startActivity(intent2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case R.id.textview_about:
					Intent intentAbout = new Intent();
					intentAbout.setClass(SettingActivity.this, AboutActivity.class);
					startActivity(intentAbout);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case R.id.textview_check_version:
					if (!isChecking) {
	                    checkVersion();
	                }
					break;
				case R.id.textview_clear_cache:
					new ClearCache().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					break;
				case R.id.textview_logout:
					logout();
					break;
				case R.id.modify_pwd_tv:
					Intent intent3 = new Intent(SettingActivity.this,PersonalInfoModifyPwdActivity.class);
					startActivity(intent3);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					break;
				case R.id.tvInvite:
					Intent intent4 = new Intent(SettingActivity.this,InviteUserListActivity.class);
					startActivity(intent4);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					break;
				case R.id.tvSound_rl:
					showSoundDialog();
					break;
				case R.id.textview_lockpattern_setting:
					changeLockPattern();
					break;
				case R.id.textview_disturb:
					Intent intent5 = new Intent(SettingActivity.this,DisturbActivity.class);
					startActivity(intent5);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					break;
				case R.id.textview_sign:
					 Intent intent6 = new Intent(SettingActivity.this,SignAlertActivity.class);
					 startActivity(intent6);
					 overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.tvqrcode:
					Intent intent7=new Intent(SettingActivity.this,CaptureActivity.class);
					startActivity(intent7);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.download_setting_tv:
					showChooseNetworkDialog();
					break;
				case R.id.weiduclear_rl:
					clearUnReadReddot();
					break;
				default:
					break;
				}
			}
		};

		// The toggle is kept out of the shared listener. Its checked state has already flipped
		// when onClick runs, so changeLockPatternSetting treats isChecked as the requested state.
		toggle_lockpattern_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLockPatternSetting();
			}

		});
		fModify.setOnClickListener(clickListener);
		pModify.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		logout.setOnClickListener(clickListener);
		checkVersion.setOnClickListener(clickListener);
		textview_lockpattern_setting.setOnClickListener(clickListener);
		clearCache.setOnClickListener(clickListener);
		tvSound_rl.setOnClickListener(clickListener);
		tvInvite.setOnClickListener(clickListener);
		tvqrcode.setOnClickListener(clickListener);
		textview_disturb.setOnClickListener(clickListener);
		download_setting_tv.setOnClickListener(clickListener);
		tvSound.setOnClickListener(clickListener);
		textview_sign.setOnClickListener(clickListener);
		weiduclear_rl.setOnClickListener(clickListener);
	}


	 /**
	  * Shows a progress dialog and posts an empty parameter map. On success it parses the body,
	  * drops the result, and sends two broadcasts by reusing one Intent with its action changed in
	  * between. onFinish dismisses the dialog.
	  */
	 private void clearUnReadReddot(){
		 dialog = new CProgressDialog(this);
			dialog.setMsg("正在执行操作...");
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			netManager=new NetManager(this);
			netManager.post(TAG, url, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					new NetManager.JSONResult(response.body());
					Intent i=new Intent("com.mos.client.ACTION_SHOW_refresh_module_num");
					sendBroadcast(i);
					i.setAction("ACTION_CLEAR_TABNUM");
					sendBroadcast(i);
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
				}
			});
	 }
	
	private View.OnClickListener clickListener;
	private Uri mRingtoneUri = null;

	/**
	 * Ids 1 and 2 are the values stored under "networktype" and tested by isNetworkAllow.
	 */
	private List<DialogUtils.Menu> getMenus() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "仅Wi-Fi网络"));
		menus.add(new DialogUtils.Menu(2, "全部网络"));
		return menus;
	}

	/**
	 * The preview player is created here because showSoundDialog calls this before it uses
	 * mediaPlay. Menu ids are the map values, so a built-in entry's id is its raw resource id.
	 */
	private List<DialogUtils.Menu> getSoundMenus() {
		if (mediaPlay == null) {
			mediaPlay = new AsyncMediaPlayer("ChatActivity");
		}
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		Iterator<String> iterator = soundArray.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			menus.add(new DialogUtils.Menu(soundArray.get(key), key));
		}

		return menus;
	}

	/**
	 * Linear search over the two network menus; returns null when no id matches.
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
	 * Type 1 allows only when NetWorkUtil reports "Wi-Fi", type 2 allows on any network without
	 * checking strtype, and any other value refuses. For example, isNetworkAllow(1) on a mobile
	 * connection returns false.
	 */
	public static boolean isNetworkAllow(int networkType) {
		String strtype = NetWorkUtil.getCurrentNetworkType();
		if (networkType == 1) {
			if (strtype.equals("Wi-Fi")) {
				return true;
			} else {
				return false;
			}
		} else if (networkType == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears caches off the UI thread. The progress dialog is shown in onPreExecute and dismissed
	 * in onPostExecute, and the success toast appears no matter what the clear calls did.
	 */
	private class ClearCache extends AsyncTask<Void, Void, Void> {
		CProgressDialog progressDialog;
		private CacheUploadFiles cachefiles;

		@Override
		protected void onPreExecute() {
			progressDialog = DialogUtils.showProgressDialog(
					SettingActivity.this, "正在清理...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			cachefiles = CacheUploadFiles.getInstance(SettingActivity.this);

			ImageFetcherFectory.clearImageCache();
			UniversalImageLoader.clearCache();
			cachefiles.clearCached();
			BaseApplication app = BaseApplication.getInstance();
			app.getDownloadInfo().clear();
			
			// 清空安装包
			String path = DownloadNewVersionTask.getSavePath();
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Toast.makeText(SettingActivity.this, "清理成功!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void logout() {
		showlogoutDialog();
	}

	/**
	 * Menu ids: 0 is the note row, 1 leaves the organization (added only for accounts that are
	 * neither personal nor family), 4 logs in again, 2 closes the app, and 3 cancels.
	 */
	private void showlogoutDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		
		menus.add(new DialogUtils.Menu(0,"退出后不会删除任何历史数据下次登录依然可以使用", R.color.gray, 14,0,0,0,0,R.drawable.shape_radius_top));
		if(!isPersonalVersion&&!isFamilyAccount){
			menus.add(new DialogUtils.Menu(1,"退出当前组织", R.color.title1,0,0,0,0,R.drawable.shape_radius_top));
		}
		menus.add(new DialogUtils.Menu(4, "重新登录",R.color.title1,0,0,0,0,R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2,
				"关闭微令", R.color.title1,0,0,0,0,R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3,"取消",R.color.title1,15,10,0,0,R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus,
				new DialogUtils.BottomPopupMenuEvent() {

					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {
						
							// 1: 退出当前组织, 2: 关闭微令, 4: 重新登录
							if(position!=0&&((menu.id == 1)
									|| (menu.id == 2)||(menu.id == 4))) {
								logoutTask = new LogoutTask(
										SettingActivity.this, menu.id, true);
								logoutTask.setCloseAll(true);
    	                        logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
							}
						
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the label and the toggle reflect changes made in
		// SetupLockPatternActivity. An empty stored pattern means none is set, and the label then
		// offers setup instead of reset.
		if (((String) sharedPrefsUtils.getParam("LOCK_PATTERN_KEY"
				+ XmppManager.getInstance().getUserId(), "")).length() == 0) {
			textview_lockpattern_setting.setText(R.string.str_lockpattern_setting);
		} else {
			textview_lockpattern_setting.setText(R.string.str_lockpattern_reset);
		}
		toggle_lockpattern_open.setChecked(sharedPrefsUtils.getParam("LOCK_PATTERN_OPEN"
				+ XmppManager.getInstance().getUserId(), false));
	}

	/**
	 * Asks for the account password and opens SetupLockPatternActivity only after
	 * CheckPasswordTask reports success; on failure the task shows the error itself.
	 */
	private void changeLockPattern() {
		DialogFragmentChat dialog = DialogFragmentChat.getInstance(
				"请输入您的帐号密码", "", new DialogFragmentChat.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String content) {
						new CheckPasswordTask(content.toString(), new Callback() {
		                    @Override
		                    public void success() {
		                        Intent intent = new Intent();
		                        intent.setClass(SettingActivity.this, SetupLockPatternActivity.class);
		                        startActivity(intent);
		                        overridePendingTransition(R.anim.in_from_right,
		                                R.anim.out_of_left_half);
		                    }
		                }).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				});
		dialog.show(this.getSupportFragmentManager(), "DialogFragmentChat");
	}

	private void changeLockPatternSetting() {
	    
	    DialogUtils.showEditDialog(this, "请输入您的帐号密码", "",
	            new DialogUtils.DefaultOnDialogListener<CharSequence>() {
	        @Override
                public void onDialogCancel() {
                    // The click already flipped the toggle, so cancelling flips it back.
                    toggle_lockpattern_open.setChecked(!toggle_lockpattern_open.isChecked());
                }
	        @Override
	        public void onDialogSubmit(CharSequence pwd) {
	            new CheckPasswordTask(pwd.toString(), new Callback() {
                    @Override
                    public void success() {
                        String key = "LOCK_PATTERN_KEY" + XmppManager.getInstance().getUserId();
                        String param = sharedPrefsUtils.getParam(key, "");
                        // Checked means the user is turning the lock on, so setup is opened.
                        // Turning it off saves the unchecked state under the per-user open key. If
                        // the password fails, CheckPasswordTask restores the toggle from that
                        // stored key.
                        if (toggle_lockpattern_open.isChecked()) {
                            Intent intent = new Intent();
                            intent.setClass(SettingActivity.this, SetupLockPatternActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_of_left_half);
                        } else {
                            sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN" + XmppManager.getInstance().getUserId(), toggle_lockpattern_open.isChecked());
                        }
                    }
                }).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	        }
        }, true);
	}

	private void showChooseNetworkDialog() {
		// Set as an Integer in initView and on each submit, so this cast relies on those tags.
		int checkedItem = (Integer) download_setting_tv.getTag();
		List<DialogUtils.Menu> menus = getMenus();
		DialogSingleChoice.getInstance("请选择网络", menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						download_setting_tv.setText(obj.name);
						download_setting_tv.setTag(obj.id);
						sharedPrefsUtils.saveParam("networktype", obj.id);
					}
				}).show(this.getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showSoundDialog() {
		// The tag is a resource id or 3, which matches a menu id from getSoundMenus, so the
		// current sound is preselected.
		int checkedItem = (Integer) tvSound.getTag();
		List<DialogUtils.Menu> menus = getSoundMenus();
		DialogSingleChoice.getInstance("请选择声音", menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						// For the custom entry, only the name is saved here. The tag and the label
						// change in onActivityResult once a ringtone is picked.
						if (obj.name.equals("自定义")) {
							sharedPrefsUtils.saveParam("sys_sound", obj.name);
							doPickRingtone();
						} else {
							// Stops any preview still playing, then plays the chosen raw resource
							// through an android.resource URI built from the package name and the
							// resource id.
							mediaPlay.stop();
							mediaPlay.play(
									SettingActivity.this,
									"android.resource://" + getPackageName()
											+ "/" + obj.id, false, AudioManager.STREAM_MUSIC, obj.id);
							tvSound.setTag(obj.id);
							tvSound_display.setText(obj.name);
							sharedPrefsUtils.saveParam("sys_sound", obj.name);
						}
					}
				}).show(this.getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 调出系统铃声选择操作
	 */
	private void doPickRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// true--显示系统默认铃音,false--不显示系统默认铃音
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置铃声");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		Uri ringtoneUri = null;
		// mRingtoneUri is set only by a pick in this instance and is not restored from
		// preferences, so a freshly opened screen preselects the system default ringtone.
		if (mRingtoneUri != null) {
			ringtoneUri = mRingtoneUri;
		} else {
			ringtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		// EXTRA_RINGTONE_EXISTING_URI - 当前的铃声，也就是刚进入系统铃声选择界面，
		// 会默认选择这个铃声
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				ringtoneUri);
		this.startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}

	@Override
	protected void onDestroy() {
		// Stops the preview and cancels the three tasks this screen may have started, so their
		// callbacks do not run against a destroyed screen.
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		if (checkVersionTask != null) {
            checkVersionTask.cancel(true);
        }
		if (downloadTask != null) {
		    downloadTask.cancel(true);
		}
		if (logoutTask != null) {
		    logoutTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the user from the database in the background into the shared mUserInfoImpl field.
	 * onPostExecute, on the UI thread, then shows a placeholder by sex and requests the real
	 * avatar.
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl != null) {
				Drawable defaultAvatar;
				// 2: 女, 1: 男
				if (mUserInfoImpl.getSex() == 2) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_null);
				}
				userphoto_iv.setImageDrawable(defaultAvatar);
				// The 50dp avatar size converted to pixels and used for both width and height of
				// the fetched image.
				int size = Util.dp2Pixel(SettingActivity.this, 50);
			    Calendar cal = Calendar.getInstance(); 
				if (mUserInfoImpl.getAvatar() != null) {
					// The date digits are concatenated with no separator, and Calendar.MONTH is
					// zero-based. The key changes from day to day, so the cached avatar is
					// refreshed on a new day.
					String temp = "" + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH)+ cal.get(Calendar.DAY_OF_MONTH);
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size,
							mUserInfoImpl.getAvatar() + ".60.png", temp,
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(SettingActivity.this);
					imageFetcher.loadImage(data, userphoto_iv, defaultAvatar);
				}
				// The password row becomes clickable only once a user has been loaded.
				modify_pwd_tv.setOnClickListener(clickListener);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
		
	}

	/**
	 * doInBackground returns null when the server accepts the password and an error message
	 * otherwise, and onPostExecute branches on that.
	 */
	private class CheckPasswordTask extends AsyncTask<Void, Void, String> {
        private final String password;
        private final Callback callback;
        
        public CheckPasswordTask(String pwd, Callback callback) {
            this.password = pwd;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // On failure the toggle is reset from the stored open flag, which undoes the flip
                // made by the click.
                toggle_lockpattern_open.setChecked(sharedPrefsUtils.getParam("LOCK_PATTERN_OPEN"
                        + XmppManager.getInstance().getUserId(), false));
                DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, result);
            } else if (callback != null) {
                callback.success();
            }
        }
        
        @Override
        protected String doInBackground(Void... arg0) {
        	String result = null;
        	XmppManager xmpp = XmppManager.getInstance();
        	xmpp.xmppPreExecute(new XmppManager.XmppParams());
        	// A connected and authenticated session is required; without one the result asks the
        	// user to log in again.
        	if (xmpp.isConnected() && xmpp.isAuthenticated()) {
        		XMPPConnection connection = xmpp.getConnection();
                CheckPasswordPacket packet = new CheckPasswordPacket(connection.getConnectionID(), password);
                // The collector is created before the packet is sent and is filtered by the packet
                // id, so the reply cannot arrive unobserved. nextResult waits up to the Smack
                // reply timeout, and cancel releases the collector.
                PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // No reply in time gives a network message, an ERROR reply gives its message or a
                // fallback text, and any other reply type leaves result null, which means success.
                if (response == null) {
                    result = "请检查网络是否畅通";
                } else if (response.getType() == IQ.IqType.ERROR) {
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
        
    }
	
	/**
	 * Keeps the task in a field so onDestroy can cancel it and downloadApk can read the expected
	 * MD5 from it.
	 */
	private void checkVersion() {
        
		checkVersionTask = new CheckVersionTask(SettingActivity.this);
	    checkVersionTask.setOnCheckVersionListener(new CheckVersionTask.OnCheckVersionListener() {
            
            @Override
            public void onCheckPre() {
                checkVersion.setText("正在检测版本...");
            }
            
            @Override
            public void onCheckFinish(boolean result,
                    final int forcedUpdate, final int remoteVersionCode, String updateinfo, final String downloadUrl) {
                isChecking = false;
                checkVersion.setText(R.string.str_check_version);
                checkVersion.setText(String.format("%s(%s)", checkVersion.getText(), Util.getAppVersionName(SettingActivity.this)));
                // A false result means no update; a true result offers either the APK already
                // saved or a new download.
                if (!result) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "已是最新版本！");
                } else {
                    
                    final String path = DownloadNewVersionTask.getSavePath();
                    File f = new File(path);
                    // A saved APK is reused only if its version code reaches the remote one. For
                    // example, a saved 12 against a remote 12 is installed, while a saved 11 leads
                    // to a download.
                    boolean fexist = f.exists() && Util.getApkVersionCode(SettingActivity.this,path) >= remoteVersionCode;
                    if (fexist) {
                        // A forced update starts the installer at once; otherwise a dialog asks
                        // before installing.
                        if (forcedUpdate == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);  
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                            intent.setDataAndType(Uri.fromFile(new File(path)),  
                                            "application/vnd.android.package-archive");  
                            startActivity(intent);  
                        } else {
                        VersionUpdateDialog dialog = new VersionUpdateDialog(SettingActivity.this,
                                "更新","新版本已下载，点击确定开始安装！","确定");
                        dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
                            
                            @Override
                            public void onClick(int witchButton) {
                                switch (witchButton) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    Intent intent = new Intent(Intent.ACTION_VIEW);  
                                    intent.setDataAndType(Uri.fromFile(new File(path)),  
                                                    "application/vnd.android.package-archive");  
                                    startActivity(intent);  
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        dialog.show();
                        }
                    } else {
                        VersionUpdateDialog dialog = new VersionUpdateDialog(SettingActivity.this);
                        dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
                            
                            @Override
                            public void onClick(int witchButton) {
                                switch (witchButton) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    downloadApk(remoteVersionCode, downloadUrl);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        // Forced updates use showForce, and other updates use the normal dialog;
                        // the positive button starts the download in both cases.
                        if (forcedUpdate == 1) {
                            dialog.showForce();
                        } else {
                            dialog.show();
                        }
                    }
                }
            }
        });
        checkVersionTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }
    
    /**
     * Kept in a field so onDestroy can cancel it. Progress and install requests are sent to
     * handler as messages 1001 and 1000.
     */
    private void downloadApk(int remoteVersionCode, String downloadUrl) {
        downloadTask = new DownloadNewVersionTask(this, remoteVersionCode, downloadUrl);
        downloadTask.setOnDownloadNewVersionListener(new DownloadNewVersionTask.OnDownloadNewVersionListener() {
            
            @Override
            public void onDownloadFinish(final boolean result, final String filePath) {
            	
            	isChecking = false;
            	// Hashing the file is done on a new thread so the callback does not block while
            	// the MD5 is computed.
            	Thread t =new Thread(new Runnable() {
					
					@Override
					public void run() {
						FileMD5Utils fileMD5 = new FileMD5Utils();
		            	try {
						
		            		String md5_new=checkVersionTask.getMd5();
		            		String md5=fileMD5.getMD5(filePath);
		            		// When the expected MD5 is known, install is requested through the
		            		// handler only if the hashes match and the download succeeded, and a
		            		// mismatch does nothing. When it is empty, a successful download is
		            		// installed directly from this thread.
		            		if(!TextUtils.isEmpty(md5_new)){
		            			if(md5_new.equals(md5)){
		            				if(result==true){
		            					Message message=Message.obtain();
		                       			Bundle bundle=new Bundle();
		                       			bundle.putString("filePath", filePath);
		                       			message.setData(bundle);
		                       			message.what=1000;
		                       			handler.sendMessage(message);
		            				}
		            			}
		            		}else{
		            			if(result==true){
		            				Intent intent = new Intent(Intent.ACTION_VIEW);  
	                    			intent.setDataAndType(Uri.fromFile(new File(filePath)),  
	                    			"application/vnd.android.package-archive");  
	                    			startActivity(intent);
		            			}
		            		}
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
            	t.start();
            }
            
            @Override
            public void onDownloading(String percent) {
                // Formats the percent text and sends it as message 1001, because this callback may
                // arrive off the UI thread.
                String msg = String.format("正在下载... %s", percent);
                Message message=Message.obtain();
                message.what=1001;
                Bundle bundle=new Bundle();
                bundle.putString("percentMsg", msg);
                message.setData(bundle);
                handler.sendMessage(message);
                
            }
        });
        
        downloadTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    
    }
	
	/**
	 * Holds the context only through a weak reference. Messages are acted on only while that
	 * activity is still reachable: 1000 starts the installer for the path in the bundle, and 1001
	 * shows the progress text.
	 */
	class MyHandler extends Handler {
		WeakReference<Context> weakReference;

		public MyHandler(Context context) {
			if (weakReference == null) {
				weakReference = new WeakReference<Context>(context);
			}

		}

		public void handleMessage(Message msg) {
			SettingActivity settingActivity=null;
			if(weakReference!=null&&weakReference.get()!=null){
				settingActivity=(SettingActivity) weakReference.get();
			}
			Bundle bundle=msg.getData();
			if(msg.what==1000){
				if(settingActivity!=null){
					String filePath=bundle.getString("filePath");
					if(!TextUtils.isEmpty(filePath)){
						Intent intent = new Intent(Intent.ACTION_VIEW);  
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						intent.setDataAndType(Uri.fromFile(new File(filePath)),  
						"application/vnd.android.package-archive");  
						startActivity(intent);
					}
				}
			}else if(msg.what==1001){
				if(settingActivity!=null){
					String percentMsg=bundle.getString("percentMsg");
					checkVersion.setText(percentMsg);
				}
			}
		}
	}
	
	 /**
	  * Run by CheckPasswordTask only after the server has accepted the password.
	  */
	 private interface Callback {
		 void success();
	 }
}

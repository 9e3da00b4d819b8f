/*
 * Shows the signed-in user's profile in read-only form, with basic account fields first and then
 * an extended section of personal details. initview starts LoadPersonInfoTask, which refreshes the
 * user from the server when XMPP is connected and then reads it from the local database. Its
 * onPostExecute fills the basic fields and then starts LoadMyspaceUserInfoTask, which requests
 * extended details with a UserDetailPacket, reads them back from the local provider, and either
 * shows them or shows an add-info prompt. mUserInfoImpl is written on background threads and read
 * on the UI thread. Refresh broadcasts rerun the loads, and isNeedRefreshParent makes onDestroy
 * tell the previous page to refresh.
 */
package com.cms.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.thirdlogin.LoadBindWxInfoTask;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IMyDetialProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PersonalInfoViewActivity extends BaseFragmentActivity {
	/**
	 * Action for broadcasts that carry a "nickname" extra; the receiver registered in
	 * initOnClickLitener writes that extra into weixin_tv.
	 */
	public static final String ACTION_SET_WEIXIN_NICKNAME= "com.cms.activity.action.set_nickname";
	/**
	 * Built once when the class is loaded, so it uses whatever getTempRootDir() returns at that
	 * moment.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()+"/face/temp/";
	/**
	 * One instance is shared by every click on the mobile field, so its isCalling flag stays in
	 * effect across taps.
	 */
	private final OnCallPhoneListener onCallPhoneListener = new OnCallPhoneListener();
	private ProgressBar loading_progressbar;
	private UIHeaderBarView mHeader;
	private TextView personl_username_et;
	private TextView personl_real_username_et;
	
	private TextView personl_sex_tv; // 性别
	private ImageView fImageView;
	private TextView discription;
	private TextView mobile;
	private TextView telephone;
	private TextView inner_telephone_et;
	private TextView information_email_et;
	private LinearLayout myspace_userinfo_ll;
	
	private LinearLayout add_personal_info_ll;
	
	private TextView personl_colleage_et; //所在学校
	private TextView personl_address_et;// 家庭地址
	private TextView personl_hometown_et;// 家乡
	private TextView  personl_lovestate_et;// 情感状态
	private TextView personl_age_et;// 年龄
	private TextView personl_high_et;// 身高
	private TextView personl_brithday_et;// 生日 
	private TextView personl_blood_et; // 血型 
	private TextView personl_star_et;// 星座 
	private TextView personl_feverate_et;// 爱好 
	
	private  String sign_tip_templete;
	private TextView sign_tip3_tv;
	TextView sui_tip_tv;
	TextView weixin_tv;

	/**
	 * Set in onCreate before initview starts any task; the background tasks read it off the UI
	 * thread.
	 */
	private int iUserId;
	/**
	 * Stays null until a task's doInBackground assigns it from the local database;
	 * LoadPersonInfoTask and LoadPersonHeadTask both overwrite it, and their onPostExecute and the
	 * click handlers read it.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Holds the last extended-info row; assigned only when LoadMyspaceUserInfoTask returns a
	 * non-null result.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	private LinearLayout guideContainer;
	private TextView tvInfoComplete;
	private AbsoluteLayout rootView;
	/**
	 * Read from the launching intent and set to 0 when the caller passed no SEX extra.
	 */
	private int sex;
	private Bitmap selectedPhotoBmp;
	private String selectedPhotoUri;
	//设置添加额外的个人信息请求码
	private int additional_request_code = 0x000000c8;

	/**
	 * Passed to the AttachmentManager built in onCreate.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private SharedPreferencesUtils sharedPrefsUtils;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personal_info_view);
		// Must be assigned before initview, because initview starts LoadPersonInfoTask, which
		// reads iUserId.
		iUserId = XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		sex = getIntent().getIntExtra(PersonalInfoFaceModify.SEX, 0);
		context = this;
		initview();
		initOnClickLitener();
	}

	private void initview() {
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		// Kept hidden until LoadMyspaceUserInfoTask finishes. That task is first started only
		// after mUserInfoImpl has loaded, and onButtonNextClick reads its sex.
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("个人资料");
		
		personl_username_et = (TextView) findViewById(R.id.personl_username_et);
		personl_real_username_et = (TextView) findViewById(R.id.personl_real_username_et);
		
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Tag 0 is the placeholder until LoadPersonInfoTask replaces it with the loaded user's sex
		// code.
		personl_sex_tv.setTag(0); // 默认保密
		
		discription = (TextView) findViewById(R.id.personl_information_description);
		mobile = (TextView) findViewById(R.id.personl_information_mobile);
		
		telephone = (TextView) findViewById(R.id.personl_information_telephone);
		inner_telephone_et = (TextView) findViewById(R.id.personl_information_inner_telephone);
		information_email_et = (TextView) findViewById(R.id.personl_information_email);
		
		//定义一些扩展信息。
		personl_colleage_et = (TextView)findViewById(R.id.personl_colleage_et); 
		personl_address_et = (TextView)findViewById(R.id.personl_address_et);
		personl_hometown_et = (TextView)findViewById(R.id.personl_hometown_et);
		personl_lovestate_et = (TextView)findViewById(R.id.personl_lovestate_et);
		personl_age_et = (TextView)findViewById(R.id.personl_age_et);
		personl_high_et = (TextView)findViewById(R.id.personl_high_et);
		personl_brithday_et = (TextView)findViewById(R.id.personl_brithday_et);
		personl_blood_et = (TextView)findViewById(R.id.personl_blood_et);
		personl_star_et = (TextView)findViewById(R.id.personl_star_et);
		personl_feverate_et = (TextView)findViewById(R.id.personl_feverate_et);

		tvInfoComplete = (TextView) findViewById(R.id.tvInfoComplete);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		weixin_tv = (TextView)findViewById(R.id.weixin_tv);
		
		loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout)findViewById(R.id.myspace_userinfo_ll);
		add_personal_info_ll =(LinearLayout)findViewById(R.id.add_personal_info_ll);
		sui_tip_tv = (TextView)findViewById(R.id.sui_tip_tv);
		
		// 调用线程，进行拉去服务器数据。
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		//下面是加载微信绑定的信息。
		loadBindWxInfo();
	}
    //进行初始化完毕后。
	private void initOnClickLitener() {
		// 设置标题栏里的监听器。
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				
				// 隐藏软键盘。
				View view = PersonalInfoViewActivity.this.getCurrentFocus();
			    // getCurrentFocus() returns null when no view has focus; the check keeps the
			    // getWindowToken() calls below from failing.
			    if (view != null) {
			      InputMethodManager imm = (InputMethodManager) getSystemService(
			        INPUT_METHOD_SERVICE);
			      // Asks twice to hide the keyboard, first with flag 2 (HIDE_NOT_ALWAYS) and then
			      // with flag 1 (HIDE_IMPLICIT_ONLY).
			      imm.hideSoftInputFromWindow(PersonalInfoViewActivity.this
			        .getCurrentFocus().getWindowToken(), 2);
			      imm.hideSoftInputFromWindow(PersonalInfoViewActivity.this
				        .getCurrentFocus().getWindowToken(), 1);
			    }
				// overridePendingTransition is called right after finish so the slide-out
				// animation applies to this exit.
				finish();
				PersonalInfoViewActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalInfoViewActivity.this,
						PersonalInfoModifyActivity.class);
				// Forwards the loaded user's sex code to the edit screen.
				intent.putExtra(PersonalInfoFaceModify.SEX,
						mUserInfoImpl.getSex());
				// Uses the same request code as the add-info screen, so a RESULT_OK return from
				// either screen reloads the extended details in onActivityResult.
				startActivityForResult(intent,additional_request_code);
				PersonalInfoViewActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View v) {
			}

		});
		
		// Handles two actions: a profile refresh, which reloads data, and a nickname update, which
		// only changes weixin_tv.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					// Records that the profile changed so onDestroy sends the parent-refresh
					// broadcast when the page closes.
					isNeedRefreshParent = true;
					// Both tasks run on DUAL_THREAD_EXECUTOR and both reassign mUserInfoImpl. The
					// head task only redraws the avatar; the info task refills every basic field
					// and then chains the extended-info load.
					new LoadPersonHeadTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}else if(action.equals(ACTION_SET_WEIXIN_NICKNAME)){
					String nickname = intent.getStringExtra("nickname");
					weixin_tv.setText(nickname);
				}

			}
		};
		// 接受个人信息改变时的广播。
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		filter.addAction(ACTION_SET_WEIXIN_NICKNAME);
		registerReceiver(receiver, filter);

		// Only the mobile field can be tapped to call; its listener reads the raw number list from
		// the tag that LoadPersonInfoTask sets.
		mobile.setOnClickListener(onCallPhoneListener);
	}
	
	/**
	 * 用于完善个人资料的时候。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled return or any other request code leaves the displayed data as it is.
		if(resultCode == RESULT_OK&&requestCode == additional_request_code){
			//显示进度条。
			loading_progressbar.setVisibility(View.VISIBLE);
			// The progress bar shown just above is hidden again in this task's onPostExecute,
			// whatever the result.
			new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    //加载微信绑定信息
	private void loadBindWxInfo() {
		// Whatever string the task passes back is shown as-is in weixin_tv.
		LoadBindWxInfoTask task = new LoadBindWxInfoTask(this, new LoadBindWxInfoTask.OnLoadBindCallBackInterface() {

			@Override
			public void onLoadBind(String isBind) {
				weixin_tv.setText(isBind);
			}
		});
		task.executeOnExecutor(ThreadUtils.LOAD_WEIXIN_INFO);
	}

	//这个是表示是否修改了资料。
	private boolean isNeedRefreshParent;
	
	//关闭时如果修改了资料，通知上一页刷新
	protected void onDestroy() {
		// isFinishing() is false when the activity is destroyed for a configuration change, so the
		// parent broadcast goes out only when the page is really closing.
		if (this.isFinishing() && isNeedRefreshParent) {
			Intent i = new Intent(
					"com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
			sendBroadcast(i);
		}
		
		super.onDestroy();
	}

	// 通过用逗号来分开邮箱，手机号
	public String divideContent(String content) {
		// Turns a comma list into one item per line. For example, "a，b,c" has its full-width comma
		// normalized and becomes "a\nb\nc". A null input returns "无". An empty string splits to
		// one empty piece, leaves the builder empty, and also returns "无". A trailing comma, as in
		// "a,", is dropped by split and gives "a".
		if (content != null) {
			StringBuilder nnContent = new StringBuilder();
			String[] strs = content.replace("，", ",").split(",");
			int len = strs.length;
			for (int i = 0; i < len; i++) {
				nnContent.append(strs[i]);
				if (i != len - 1) {
					nnContent.append("\n");
				}
			}
			if (nnContent.length() != 0) {
				return nnContent.toString();
			}
		}
		return "无";
	}

	/**
	 * Shows a picker of the user's mobile numbers and dials the one chosen.
	 */
	private class OnCallPhoneListener implements View.OnClickListener {
		/**
		 * True while the number picker is open, so repeated taps can't open a second dialog.
		 */
		private boolean isCalling = false;

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
		@Override
		public void onClick(View v) {
			if (isCalling)
				return;

			// The tag stays null until LoadPersonInfoTask stores the mobile string, so taps before
			// loading do nothing.
			if (v.getTag() == null)
				return;

			isCalling = true;
			String mobiles = (String) mobile.getTag();
			final List<String> list = new ArrayList<String>();
			// A null or blank tag leaves the list empty, and the final else then clears isCalling.
			if (mobiles == null || mobiles.trim().isEmpty())
				;
			else {
				// Splits on ASCII commas and trims each piece, dropping blanks. For example, "138,
				// ,139" gives the two entries "138" and "139".
				String[] m = mobiles.split(",");
				for (String str : m) {
					if (!str.trim().isEmpty()) {
						list.add(str.trim());
					}
				}
			}

			if (list.size() > 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalInfoViewActivity.this);
				dialog.setIcon(R.drawable.button_telephone);
				// The dialog title is the real name currently shown on the page.
				dialog.setTitle(String.format("%s",
						personl_real_username_et.getText().toString()));
				dialog.setItems(list.toArray(new String[] {}),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears the flag before dialing. ACTION_CALL places the call with
								// no confirm step and needs the CALL_PHONE permission.
								isCalling = false;
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + list.get(which)));
								startActivity(intent);
							}
						});

				// On API 17 exactly, a dismiss listener clears the flag for both a pick and a
				// cancel. On other levels a cancel listener does it, and a pick is covered by the
				// item handler above.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isCalling = false;
						}

					});
				} else {
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isCalling = false;
						}

					});
				}

				dialog.show();
			} else {
				// With no usable numbers, the flag is cleared at once so the next tap is checked
				// again.
				isCalling = false;
			}
		}
	}

	
	/**
	 * 获取帐号基本信息的通用类。
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread after doInBackground has assigned mUserInfoImpl from the database.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no local user row, only the spinner is hidden; the extended-info task is not
			// started, so the header's next button stays hidden.
			if (mUserInfoImpl == null) {
					loading_progressbar.setVisibility(View.GONE);
			} else {
				//显示个人信息
				telephone.setText(divideContent(mUserInfoImpl.getTelephone()));
				mobile.setText(divideContent(mUserInfoImpl.getMobile()));
				// The raw comma-separated string is kept in the tag because the displayed text has
				// been rewritten with newlines.
				mobile.setTag(mUserInfoImpl.getMobile());
				discription.setText(mUserInfoImpl.getDescription() == null
						|| mUserInfoImpl.getDescription().equals("") ? "无"
						: mUserInfoImpl.getDescription());
				information_email_et
						.setText(divideContent(mUserInfoImpl.getEmail()));
				inner_telephone_et.setText(divideContent(mUserInfoImpl
						.getExtnumber()));

				// 个人简介
				String disContent = discription.getText().toString();

				if (!Util.isNullOrEmpty(disContent)) {
					int pLen = disContent.length();
				}

				// Picks the placeholder avatar by sex code: 2 gives the female image, 1 the male
				// image, and any other value the neutral one.
				Drawable defaultAvatar = null;
				if (mUserInfoImpl.getSex() == 2)
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_woman_default);
				else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {
					defaultAvatar = getResources()
							.getDrawable(R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultAvatar);// 设置默认头像
				String systemPhoto0 = "/images/avatar/0.png";
				String systemPhoto1 = "/images/avatar/1.png";
				String systemPhoto2 = "/images/avatar/2.png";
				// Avatars equal to one of the three built-in paths are not fetched, so the
				// sex-based placeholder set above stays in place.
				if (mUserInfoImpl.getAvatar() != null
						&& !systemPhoto0.equals(mUserInfoImpl.getAvatar())
						&& !systemPhoto1.equals(mUserInfoImpl.getAvatar())
						&& !systemPhoto2.equals(mUserInfoImpl.getAvatar())) {
					// Requests the ".60.png" variant of the avatar path at 130x130, relative to
					// HTTP_BASE, with the placeholder passed along.
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130,
							mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(PersonalInfoViewActivity.this);
					imageFetcher.loadImage(data, fImageView, defaultAvatar);
				}

				//显示登录的用户名
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				// The login name comes from shared preferences under "USERNAME", and is empty when
				// nothing is stored.
				personl_username_et.setText(loginName);
				//显示真实的用户名
				personl_real_username_et.setText(mUserInfoImpl.getUserName());
				personl_sex_tv.setTag(mUserInfoImpl.getSex());
				// Code 1 is shown as 男, and every other code as 女.
				personl_sex_tv.setText(mUserInfoImpl.getSex()==1?"男":"女");
				
				//加载大头图像的
				fImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the image viewer with the full avatar path, without the ".60.png"
						// suffix, as a one-item list at position 0.
						if(mUserInfoImpl!=null&&mUserInfoImpl.getAvatar()!=null){
							ArrayList<String> picUrlList = new ArrayList<String>();
							picUrlList.add(mUserInfoImpl.getAvatar());
							Intent intent = new Intent(context,MySpaceImageDetailActivity.class);
							intent.putExtra("pic_position", 0);
							intent.putExtra("pic_list", picUrlList);
							context.startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
						}
					}
				});
				
				//当获取个人基本资料之后开始获取更多个人信息。myspace区域
				new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

			}
		}

		/**
		 * Calls xmppPreExecute first, then refreshes from the server only when the connection is
		 * both connected and authenticated. The user is always read from the local database
		 * afterwards, so the page shows cached data when offline.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams rParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(rParams);
			if (xm.isConnected()&&xm.isAuthenticated()){
				LoadRosterUtil.loadUserInfo(iUserId);
		    }
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}
	
	private class LoadMyspaceUserInfoTask extends AsyncTask<Integer, Void, MyDetailInfoImpl>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * The spinner is hidden and the next button shown before the result is checked, so both
		 * happen even when loading failed.
		 */
		@Override
		protected void onPostExecute(MyDetailInfoImpl result) {
			super.onPostExecute(result);
			//不显示加载框
			loading_progressbar.setVisibility(View.GONE);
			mHeader.setButtonNextVisible(true);
			// A null result, from a failed request or no stored row, shows the add-info prompt
			// instead of the details block.
			if(result!=null){
				myspace_userinfo_ll.setVisibility(View.VISIBLE);
				add_personal_info_ll.setVisibility(View.GONE);
				//定义额外个人信息
				mySpaceDetailUserInfoImpl = result;
				//显示在文本上。
				//personl_colleage_et
				String temp = result.getSchool();
				personl_colleage_et.setText( temp==null||temp.trim().equals("")?"无":temp);
				//personl_address_et
				temp = result.getAddress();
				personl_address_et.setText( temp==null||temp.trim().equals("")?"无":temp);
				//personl_hometown_et
				temp = result.getHometown();
				personl_hometown_et.setText(temp==null||temp.trim().equals("")?"无":temp);
				//personl_lovestate_et
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				//personl_age_et
				Calendar calendar = Calendar.getInstance();
				int nowYear = calendar.get(Calendar.YEAR);
				String userBirthday = result.getBirthday();
				
				// An empty birthday shows "未知" and hides the age-unit tip. Otherwise the value is
				// parsed as yyyy-MM-dd, and an age of 0 from Util.getAge is also shown as unknown.
				// On a parse failure the stack trace is printed and the age text is left
				// unchanged.
				if(userBirthday==null||userBirthday.equals("")){
					sui_tip_tv.setVisibility(View.GONE);
					personl_age_et.setText("未知");
				}else{
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date bTime = sdf.parse(userBirthday);
						int age = Util.getAge(bTime);
						if(age==0){
							sui_tip_tv.setVisibility(View.GONE);
							personl_age_et.setText("未知");
						}else{
							personl_age_et.setText(age+"");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				//personl_brithday_et
				personl_brithday_et.setText(userBirthday==null||userBirthday.trim().equals("")?"":userBirthday);
				//personl_high_et
				int height = result.getHeight();
				// A stored height of -1 is shown as "0".
				if(height==-1){
					personl_high_et.setText("0");
				}else {
					personl_high_et.setText(height+"");
				}
				//personl_lovestate_et
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				//personl_blood_et
				personl_blood_et.setText(BloodTypes.getBloodTypeName(result.getBlood()));
				//personl_star_et
				personl_star_et.setText(Constellation.getConsName(result.getConstellation()));
				//personl_feverate_et
				temp = result.getHobby();
				personl_feverate_et.setText( temp==null||temp.trim().equals("")?"无":temp);
			}else{
				myspace_userinfo_ll.setVisibility(View.GONE);
				add_personal_info_ll.setVisibility(View.VISIBLE);
				// Opens the add-info screen with additional_request_code, so a RESULT_OK return
				// reruns this task through onActivityResult.
				add_personal_info_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(PersonalInfoViewActivity.this, PersonalInfoModifyAdditionalActivity.class);
						startActivityForResult(i, additional_request_code);
						PersonalInfoViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				});
			}
		}

		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {
			// Reads the local provider only after loadUserInfoRemote succeeds, and takes the first
			// row of getAtts. A failed request returns null even when a local row exists.
			MyDetailInfoImpl mUserInfo = null;
			//加载远程数据
			if(loadUserInfoRemote(iUserId)){
				//加载本地
				IMyDetialProvider myDetialProvider = DBHelper.getInstance().getProvider(IMyDetialProvider.class);
				MyDetialProviderImpl mdpi = (MyDetialProviderImpl)myDetialProvider;
				List<MyDetailInfoImpl> tempList = mdpi.getAtts(iUserId).getList();
				if(tempList.size()>0)
					mUserInfo = tempList.get(0);
			}
			return mUserInfo;
		};
		
		/**
		 * Sends the latest stored update time for this user as maxtime, or an empty string when no
		 * local row exists. Returns true only if the connection is connected and authenticated and
		 * a non-error IQ arrives before SmackConfiguration.getPacketReplyTimeout() runs out; a
		 * timeout makes nextResult return null.
		 */
		private boolean loadUserInfoRemote(int userId) {
			//从本地获取已经更新的时间.然后从服务器拉取数据。
			IMyDetialProvider myDetialProvider = DBHelper.getInstance().getProvider(IMyDetialProvider.class);
			MyDetialProviderImpl mdpi = (MyDetialProviderImpl)myDetialProvider;
			List<MyDetailInfoImpl>  tempList = mdpi.getUpDateTime(userId).getList();
			String maxUpdatetime = "";
			if(tempList.size()>0){
				MyDetailInfoImpl mdii = tempList.get(0);
			    maxUpdatetime = mdii.getUpdatetime();
			}
			boolean isSuccess = true;
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams rParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(rParams);
			if (xm.isConnected()&&xm.isAuthenticated())
		    {
				XMPPConnection connection = xm.getConnection();
				PacketCollector collector = null;
				UserDetailPacket up = new UserDetailPacket();
		    	UserDetailInfo udi = new UserDetailInfo();
		    	udi.setUserId(userId);
				udi.setIsread(1);
				udi.setMaxtime(maxUpdatetime);
				up.addItem(udi);
				IQ response = null;
				try{
					// The collector is created before sending so a fast reply with this packet id
					// is not missed. The finally block cancels it even when sendPacket throws.
					collector = connection.createPacketCollector(new PacketIDFilter(up.getPacketID()));
					connection.sendPacket(up);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					
				}finally{
					if (collector != null)
						collector.cancel();
				}
				// Any reply that isn't of type ERROR counts as success; the reply itself is not
				// read here.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				    } else
						isSuccess  = false;
		    }else
		      isSuccess = false;
			return isSuccess;
		}
		
		
	}
	
	
	/**
	 * Rereads the user only from the local database, with no server request, and redraws the
	 * avatar. Unlike LoadPersonInfoTask, it fetches any non-null avatar path, including the
	 * built-in ones.
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl != null) {
				Drawable defaultAvatar = null;
				if (mUserInfoImpl.getSex() == 2)
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_woman_default);
				else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {
					defaultAvatar = getResources()
							.getDrawable(R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultAvatar);// 设置默认头像
			    // The requested image size is 50dp converted to pixels for this screen.
			    int size = Util.dp2Pixel(PersonalInfoViewActivity.this,
			        50.0F);
				if (mUserInfoImpl.getAvatar() != null) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size,
							mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(PersonalInfoViewActivity.this);
					imageFetcher.loadImage(data, fImageView, defaultAvatar);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}
}

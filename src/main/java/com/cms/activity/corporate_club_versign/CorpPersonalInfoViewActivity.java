/*
 * Shows the current user's profile as a read-only page. onCreate binds the views and starts
 * LoadPersonInfoTask, which refreshes the user over XMPP when connected and reads the user,
 * sector, department and role rows from the local database. Its onPostExecute fills the contact
 * fields, then chains LoadMyspaceUserInfoTask, which fetches extended detail and fills the lower
 * section or shows an "add info" entry. The tasks share mUserInfoImpl and iUserId through fields.
 * A broadcast receiver reloads the page on profile changes and sets isNeedRefreshParent, which
 * onDestroy uses to notify the parent page.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.PersonalInfoFaceModify;
import com.cms.activity.PersonalInfoModifyAdditionalActivity;
import com.cms.activity.R;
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
import com.cms.db.IDepartmentProvider;
import com.cms.db.IMyDetialProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpPersonalInfoViewActivity extends BaseFragmentActivity {
	private ImageView fImageView;
	private AttachmentManager attachmentManager;
	private int iUserId;
	private UIHeaderBarView mHeader;
	private UserInfoImpl mUserInfoImpl;
	private LinearLayout guideContainer;
	private TextView tvInfoComplete;
	private String selectedPhotoUri;
	private boolean isNeedRefreshParent;
	private Bitmap selectedPhotoBmp;
	private String sign_tip_templete;
	private TextView sign_tip3_tv;
	private TextView inner_telephone_et;
	private TextView discription;
	private TextView mobile;
	private TextView telephone;
	private TextView information_email_et;
	private TextView personl_username_et;
	private TextView personl_real_username_et;
	private TextView personl_sex_tv;
	/**
	 * Filled from the launching intent's PersonalInfoFaceModify.SEX extra and defaults to 0 when
	 * the extra is absent.
	 */
	private int sex = 0;
	// 类中本地临时永久保存头像的路径
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";
	/**
	 * Handler given to the AttachmentManager built in onCreate.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private SharedPreferencesUtils sharedPrefsUtils;
	private LinearLayout myspace_userinfo_ll,add_personal_info_ll;
	private TextView personl_colleage_et,personl_address_et,personl_hometown_et,personl_lovestate_et,personl_age_et,personl_brithday_et,personl_high_et,
						identity_tv,personl_blood_et,personl_star_et,personl_feverate_et,company_name_tv,sui_tip_tv;
	private ProgressBar loading_progressbar;
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	/**
	 * Used for both the modify screen and the additional-info screen, so onActivityResult treats a
	 * RESULT_OK from either one the same way.
	 */
	private int additional_request_code = 200;
	private Context context;
	private AbsoluteLayout rootView;
	TextView open_mobile_tv,weixin_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corp_personal_info_view);
		// Read once at creation; every task below loads data for this id.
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
		// The next button stays hidden until LoadMyspaceUserInfoTask.onPostExecute shows it. That
		// task only starts after mUserInfoImpl loads, so onButtonNextClick is not reachable while
		// the user row is still missing.
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("个人资料");
		personl_username_et = (TextView) findViewById(R.id.personl_username_et);
		personl_real_username_et = (TextView) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Tag holds the numeric sex code; it stays 0 until LoadPersonInfoTask replaces it with the
		// loaded value.
		personl_sex_tv.setTag(0);
		discription = (TextView) findViewById(R.id.personl_information_description);
		mobile = (TextView) findViewById(R.id.personl_information_mobile);
		telephone = (TextView) findViewById(R.id.personl_information_telephone);
		inner_telephone_et = (TextView) findViewById(R.id.personl_information_inner_telephone);
		information_email_et = (TextView) findViewById(R.id.personl_information_email);
		personl_colleage_et = (TextView) findViewById(R.id.personl_colleage_et);
		personl_address_et = (TextView) findViewById(R.id.personl_address_et);
		personl_hometown_et = (TextView) findViewById(R.id.personl_hometown_et);
		personl_lovestate_et = (TextView) findViewById(R.id.personl_lovestate_et);
		personl_age_et = (TextView) findViewById(R.id.personl_age_et);
		personl_high_et = (TextView) findViewById(R.id.personl_high_et);
		personl_brithday_et = (TextView) findViewById(R.id.personl_brithday_et);
		identity_tv = (TextView) findViewById(R.id.identity_tv);
		personl_blood_et = (TextView) findViewById(R.id.personl_blood_et);
		personl_star_et = (TextView) findViewById(R.id.personl_star_et);
		personl_feverate_et = (TextView) findViewById(R.id.personl_feverate_et);
		tvInfoComplete = (TextView) findViewById(R.id.tvInfoComplete);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		company_name_tv = (TextView) findViewById(R.id.company_name_tv);
		open_mobile_tv = (TextView) findViewById(R.id.open_mobile_tv);
		weixin_tv = (TextView) findViewById(R.id.weixin_tv);
		sui_tip_tv = (TextView) findViewById(R.id.sui_tip_tv);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
		add_personal_info_ll = (LinearLayout) findViewById(R.id.add_personal_info_ll);
		// Started here rather than in onCreate so that every field it writes to in onPostExecute
		// has already been looked up.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		loadBindWxInfo();
	}
	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonNextClick(View v) {
				// Passes the loaded user's sex code to the edit screen; its result comes back
				// through onActivityResult with request code 200.
				Intent intent = new Intent();
				intent.setClass( CorpPersonalInfoViewActivity.this, CorpPersonalInfoModifyActivity.class);
				intent.putExtra(PersonalInfoFaceModify.SEX, mUserInfoImpl.getSex());
				startActivityForResult(intent, additional_request_code);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			@Override
			public void onButtonLastClick(View v) {
				
			}
			@Override
			public void onButtonPrevClick(View v) {
				// Hides the soft keyboard only if a view has focus, calling
				// hideSoftInputFromWindow twice with two different flags, and then closes the page
				// with the reverse slide animation.
				final View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							CorpPersonalInfoViewActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(
							CorpPersonalInfoViewActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}});
		
		// Handles two actions: a profile refresh reloads avatar and info, and a nickname update
		// only rewrites the WeChat nickname text from the "nickname" extra.
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					// Recorded so that onDestroy tells the parent page to refresh when this page
					// finishes.
					isNeedRefreshParent = true;
					// Both tasks go to the dual-thread executor and can run at the same time; each
					// one assigns mUserInfoImpl from the same database query.
					new LoadPersonHeadTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}  else if (action.equals("com.cms.activity.action.set_nickname")) {
					String nickname = intent.getStringExtra("nickname");
					weixin_tv.setText(nickname);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		filter.addAction("com.cms.activity.action.set_nickname");
		registerReceiver(refreshReceiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 200 reloads the detail section. The progress bar shown
		// here is hidden again by LoadMyspaceUserInfoTask.onPostExecute.
		if( resultCode == Activity.RESULT_OK ){
			if (requestCode == additional_request_code) {
				loading_progressbar.setVisibility(View.VISIBLE);
				new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	/**
	 * Fills the bound WeChat nickname through a callback; the set_nickname broadcast can later
	 * overwrite the same view.
	 */
	private void loadBindWxInfo(){
		LoadBindWxInfoTask task = new LoadBindWxInfoTask(this, new LoadBindWxInfoTask.OnLoadBindCallBackInterface() {
			@Override
			public void onLoadBind(String nickname) {
				weixin_tv.setText(nickname);
			}
		});
		task.executeOnExecutor(ThreadUtils.LOAD_WEIXIN_INFO);
	}
	/**
	 * 加载个人头像
	 *
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Picks a local placeholder by sex code: 2 uses the woman image, 1 the man image, and
			// any other value the neutral image. A remote avatar then loads over it at 50dp
			// square, with ".60.png" appended to the stored path, e.g. "abc" becomes "abc.60.png",
			// relative to HTTP_BASE.
			if (mUserInfoImpl != null) {
				Drawable defaultAvatar;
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
				fImageView.setImageDrawable(defaultAvatar);
				int size = Util.dp2Pixel(CorpPersonalInfoViewActivity.this, 50.0F);
				if (mUserInfoImpl.getAvatar() != null) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size,
							mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(CorpPersonalInfoViewActivity.this);
					imageFetcher
							.loadImage(data, fImageView, defaultAvatar);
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
	
	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is destroyed for a configuration change. In that
		// case, and when no refresh broadcast arrived, no PERSONALFIRST_PAGE broadcast is sent.
		if (this.isFinishing()) {
			if (isNeedRefreshParent) {
				Intent i = new Intent(
						"com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
				sendBroadcast(i);
			}
		}
		super.onDestroy();
	}
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute. They stay null when the user has no
		 * sectors, which onPostExecute shows as "无".
		 */
		String departName;
		String roleName;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without a user row the task stops here and does not start the detail task, so the
			// header's next button stays hidden.
			if (mUserInfoImpl == null) {
				loading_progressbar.setVisibility(View.GONE);
				return;
			}
			// divideContent turns comma-separated phone and email lists into one entry per line,
			// or "无" when there is nothing.
			telephone.setText(divideContent(mUserInfoImpl.getTelephone()));
			mobile.setText(divideContent(mUserInfoImpl.getMobile()));
			discription.setText(mUserInfoImpl.getDescription()==null||mUserInfoImpl.getDescription().equals("")?"无":mUserInfoImpl.getDescription());
			information_email_et.setText(divideContent(mUserInfoImpl.getEmail()));
			inner_telephone_et.setText(divideContent(mUserInfoImpl.getExtnumber()));
			String disContent = discription.getText().toString();
			if (!Util.isNullOrEmpty(disContent))
				disContent.length();

			Drawable defaultAvatar;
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
			fImageView.setImageDrawable(defaultAvatar);
			// These three server-side default avatar paths skip the remote fetch and keep the
			// local placeholder; any other non-null path is fetched at 130x130 pixels.
			String defaultRemoteAvatar = "/images/avatar/0.png";
			String defaultRemoteAvatar1 = "/images/avatar/1.png";
			String defaultRemoteAvatar2 = "/images/avatar/2.png";
			if (mUserInfoImpl.getAvatar() != null
					&& !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
					&& !defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar())
					&& !defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130,
						mUserInfoImpl.getAvatar() + ".60.png",
						ImageFetcherFectory.HTTP_BASE);
				ImageFetcher imageFetcher = ImageFetcherFectory
						.getHttpImageFetcher(CorpPersonalInfoViewActivity.this);
				imageFetcher.loadImage(data, fImageView, defaultAvatar);
			}
			// The login name comes from shared preferences under "USERNAME", not from the user
			// row, and shows as empty text when the key is unset.
			String loginName = sharedPrefsUtils.getParam(
					"USERNAME", "");
			personl_username_et.setText(loginName);
			personl_real_username_et.setText(mUserInfoImpl.getUserName());
			personl_sex_tv.setTag(mUserInfoImpl.getSex());
			// Sex code 1 shows "男"; every other code, including 0, shows "女".
			personl_sex_tv.setText(mUserInfoImpl.getSex() == 1 ? "男" : "女");

			// Tapping the avatar opens the image viewer with a one-item list at position 0;
			// nothing happens while the avatar path is null.
			fImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mUserInfoImpl!=null&&mUserInfoImpl.getAvatar()!=null) {
						ArrayList<String> picUrlList = new ArrayList<String>();
						picUrlList.add(mUserInfoImpl.getAvatar());
						Intent intent = new Intent(context,MySpaceImageDetailActivity.class);
						intent.putExtra("pic_position", 0);
						intent.putExtra("pic_list", picUrlList);
						context.startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);	
					}
				}
			});
			identity_tv.setText(Util.isNullOrEmpty(roleName) ? "无" : roleName);
			company_name_tv.setText(Util.isNullOrEmpty(departName) ? "无" : departName);
			// ext1 is parsed as an integer, and 2 shows "公开" while any other number shows "隐藏". A
			// null or non-numeric value throws inside parseInt; the exception is caught and
			// printed, and the text is left unchanged.
			try {
				int ext1 = Integer.parseInt(mUserInfoImpl.ext1);
				if (ext1 == 2) {
					open_mobile_tv.setText("公开");
				}else {
					open_mobile_tv.setText("隐藏");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Detail loading is chained here on the serial executor, so it always follows a
			// successful user-row load.
			new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs before the connection check. The roster refresh happens only
			// when the connection is both connected and authenticated; otherwise the page shows
			// whatever the local database already holds.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			// Collects distinct department and role ids in first-seen order so that each provider
			// query gets no repeated id.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider
					.getDepartments(_departIds).getList();
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds)
					.getList();
			ArrayList<String> ds = new ArrayList<String>();
			ArrayList<String> rs = new ArrayList<String>();
			// A main sector takes only the first matching department and role name, while a
			// non-main sector takes every match. Names are not deduplicated across sectors: two
			// sectors in department A both add "A", which gives departName "A,A".
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							ds.add(dt.getDepartName());
							break;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							rs.add(rl.getRoleName());
							break;
						}
					}
				} else {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							ds.add(dt.getDepartName());
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							rs.add(rl.getRoleName());
						}
					}
				}
			}
			StringBuffer sDepartName = new StringBuffer();
			StringBuffer sRoleName = new StringBuffer();
			for (String departItem : ds) {
				sDepartName.append(departItem).append(",");
			}
			for (String roleItem : rs) {
				sRoleName.append(roleItem).append(",");
			}
			// Drops the trailing comma from the joined names, e.g. "A,B," becomes "A,B". With no
			// names the field stays null.
			if (sDepartName.length() > 0) {
				sDepartName.setLength(sDepartName.length() - 1);
				this.departName = sDepartName.toString();
			}
			if (sRoleName.length() > 0) {
				sRoleName.setLength(sRoleName.length() - 1);
				this.roleName = sRoleName.toString();
			}
			return null;
		}
	}
	/**
	 * 拆分用逗号隔开的字符串
	 */
	public String divideContent(String content) {
		// Full-width commas (U+FF0C) are first turned into ASCII commas, so "a，b,c" becomes
		// "a\nb\nc". Null gives "无", and so do "" and ",", because splitting those leaves no
		// non-empty text.
		if (content != null) {
			StringBuilder result = new StringBuilder();
			String[] contentArray = content.replace("\uff0c", ",").split(",");
			int size = contentArray.length;
			for (int i = 0; i < size; i++) {
				result.append(contentArray[i]);
				if (i != size - 1) {
					result.append("\n");
				}
			}
			if (result.length() != 0)
				return result.toString();
		}
		return "无";
	}
	private class LoadMyspaceUserInfoTask extends AsyncTask<Integer, Void, MyDetailInfoImpl>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(MyDetailInfoImpl result) {
			super.onPostExecute(result);
			// The progress bar is hidden and the next button shown whatever the result, so editing
			// becomes possible even when detail loading fails.
			loading_progressbar.setVisibility(View.GONE);
			mHeader.setButtonNextVisible(true);
			// A non-null result fills the detail section and is stored in
			// mySpaceDetailUserInfoImpl. A null result means no successful reply or no stored row,
			// and swaps in the "add info" entry, which opens the additional-info screen with the
			// same request code.
			if (result!=null) {
				myspace_userinfo_ll.setVisibility(View.VISIBLE);
				add_personal_info_ll.setVisibility(View.GONE);
				mySpaceDetailUserInfoImpl = result;
				personl_colleage_et.setText(result.getSchool() == null || result.getSchool().trim().equals("") ? "无" : result.getSchool());
				personl_address_et.setText(result.getAddress() == null || result.getAddress().trim().equals("") ? "无" : result.getAddress());
				personl_hometown_et.setText(result.getHometown() == null || result.getHometown().trim().equals("") ? "无" : result.getHometown());
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				
				Calendar calendar = Calendar.getInstance();
				int nowYear = calendar.get(Calendar.YEAR);
				String userBirthday = result.getBirthday();
				if (userBirthday != null && !userBirthday.equals("")) {
					// Assumes the birthday begins with a four-digit year and takes the current
					// year minus that year, ignoring month and day. A shorter string or a
					// non-numeric prefix throws here, since nothing catches it.
					int birthdayYear = Integer.valueOf(userBirthday.substring(0, 4));
					int age = nowYear - birthdayYear;
					personl_age_et.setText(age+"");
				} else {
					// With no birthday the age unit label is hidden and the age reads "未知".
					sui_tip_tv.setVisibility(View.GONE);
					personl_age_et.setText("未知");
				}
				personl_brithday_et.setText(userBirthday == null || userBirthday.trim().equals("") ? "" : userBirthday);
				
				int height = result.getHeight();
				// A stored height of -1 is shown as "0"; any other value is shown as is.
				if (height == -1) {
					personl_high_et.setText("0");
				}
				else {
					personl_high_et.setText(height+"");
				}
				
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				personl_blood_et.setText(BloodTypes.getBloodTypeName(result.getBlood()));
				personl_star_et.setText(Constellation.getConsName(result.getConstellation()));
				personl_feverate_et.setText(result.getHobby() == null || result.getHobby().trim().equals("") ? "无" : result.getHobby());
			}else {
				myspace_userinfo_ll.setVisibility(View.GONE);
				add_personal_info_ll.setVisibility(View.VISIBLE);
				add_personal_info_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(CorpPersonalInfoViewActivity.this, PersonalInfoModifyAdditionalActivity.class);
						startActivityForResult(i, additional_request_code);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				});
			}
		}
		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {
			// This local variable shadows the field of the same name; the field is only set from
			// the returned value in onPostExecute.
			MyDetailInfoImpl mySpaceDetailUserInfoImpl = null;
			int uid = iUserId;
			// The local detail row is read only after the server request succeeds. When the
			// request fails or there is no connection, null is returned even if a cached row
			// exists.
			if (loadUserInfoRemote(uid)) {
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
						.getInstance().getProvider(IMyDetialProvider.class);
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
						.getAtts(uid).getList();
				if (tempList.size() > 0) {
					mySpaceDetailUserInfoImpl = tempList.get(0);
				}
			}
			return mySpaceDetailUserInfoImpl;
		}
		/**
		 * Sends a UserDetailPacket for userId carrying the latest stored update time, taken from
		 * the first getUpDateTime row or left empty when there is none. The collector is created
		 * before sendPacket so a fast reply with the same packet id is not missed. nextResult
		 * waits up to Smack's reply timeout and returns null on timeout. The method returns true
		 * only for a non-null, non-ERROR reply, and the finally block cancels the collector on
		 * every path out of the try.
		 */
		private boolean loadUserInfoRemote(int userId) {
			boolean result = true;
			MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
					.getInstance().getProvider(IMyDetialProvider.class);
			ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
					.getUpDateTime(userId).getList();
			String maxUpdatetime = "";
			if (tempList.size() > 0) {
				MyDetailInfoImpl userDetail = tempList.get(0);
				maxUpdatetime = userDetail.getUpdatetime();
			}
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				PacketCollector collector = null;
				UserDetailPacket packet = new UserDetailPacket();
				UserDetailInfo userInfo = new UserDetailInfo();
				userInfo.setUserId(userId);
				userInfo.setIsread(1);
				userInfo.setMaxtime(maxUpdatetime);
				packet.addItem(userInfo);
				try {
					collector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					connection.sendPacket(packet);
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null
							&& response.getType() != IQ.IqType.ERROR) {
						return true;
					}
					result = false;
					return result;
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			result = false;
			return result;
		}
	}
}

/*
 * Shows the logged-in user's profile read-only, in two stages. initview starts LoadPersonInfoTask,
 * which refreshes the basic user record over XMPP when connected, reads it from the local database
 * and fills the contact fields and avatar. Only when that record exists does it chain
 * LoadMyspaceUserInfoTask, which asks the server for the extended detail and then either fills the
 * detail section or shows an entry for adding it. mUserInfoImpl is written on background threads
 * and read on the UI thread. A refresh broadcast reloads both the avatar and the fields, and marks
 * that the parent page must be told on finish.
 */
package com.cms.activity.club_versign;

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

import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ClubPersonalInfoViewActivity extends BaseFragmentActivity {
	/**
	 * Handler passed to the AttachmentManager built in onCreate; it is created with the instance,
	 * so it exists before onCreate runs.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private ImageView fImageView;
	private Bitmap selectedPhotoBmp;
	private String selectedPhotoUri;
	private SharedPreferencesUtils sharedPrefsUtils;
	private TextView personl_sex_tv;
	private TextView telephone;
	private TextView mobile;
	private TextView discription;
	private TextView information_email_et;
	private TextView inner_telephone_et;
	private TextView personl_username_et;
	private TextView personl_real_username_et;
	private LinearLayout guideContainer;
	private AbsoluteLayout rootView;
	/**
	 * Read from the launching Intent with a default of 0; the views below take sex from
	 * mUserInfoImpl instead.
	 */
	private int sex ;// 获取到后认为是0
	private String sign_tip_templete;
	/**
	 * Built once per process from the application's temp root when the class is loaded; it is
	 * public and static, so other screens can read the same face temp folder.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";
	 private AttachmentManager attachmentManager;
	private UIHeaderBarView mHeader;
	private TextView personl_colleage_et;
	private Context context;
	private TextView personl_address_et;
	private TextView personl_hometown_et;
	private TextView personl_lovestate_et;
	private TextView sign_tip3_tv;
	private TextView personl_age_et;
	private TextView personl_high_et;
	private TextView personl_brithday_et;
	private TextView personl_blood_et;
	private TextView personl_star_et;
	private TextView personl_feverate_et;
	private TextView tvInfoComplete;
	private ProgressBar loading_progressbar;
	private LinearLayout myspace_userinfo_ll;
	private LinearLayout add_personal_info_ll;
	
	/**
	 * Basic user record for iUserId. LoadPersonInfoTask and LoadPersonHeadTask assign it off the
	 * UI thread, and each task's onPostExecute reads it on the UI thread.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Last extended-detail record shown; it is set only when the detail load returns a non-null
	 * result.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	/**
	 * The same request code is used for the header's edit screen and for the add-info screen, so
	 * onActivityResult reloads the detail after either returns RESULT_OK.
	 */
	private int additional_request_code = 200;
	/**
	 * Set only by the refresh broadcast; onDestroy checks it to decide whether to notify the
	 * parent page.
	 */
	private boolean isNeedRefreshParent;
	/**
	 * Id of the logged-in user, taken from XmppManager in onCreate; every load in this class uses
	 * it.
	 */
	private int iUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_club_personal_info_view);
		// Must be read before initview, because initview at once starts a task that queries by
		// iUserId.
		iUserId=XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		sex = this.getIntent().getIntExtra(PersonalInfoFaceModify.SEX, 0);
		context=this;
		initview();
		initOnClickLitener();
	}

	/**
	 * Binds all views and then starts the first load. The header's next button stays hidden here
	 * and is shown only after the detail task finishes, so the edit screen cannot open before
	 * mUserInfoImpl has been loaded.
	 */
	private void initview() {
		// 头像imageview
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("个人资料");
		personl_username_et = (TextView) findViewById(R.id.personl_username_et);
		personl_real_username_et=(TextView) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Tag starts at 0 and is replaced with the loaded sex value in
		// LoadPersonInfoTask.onPostExecute.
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
		personl_blood_et = (TextView) findViewById(R.id.personl_blood_et);
		personl_star_et = (TextView) findViewById(R.id.personl_star_et);
		personl_feverate_et = (TextView) findViewById(R.id.personl_feverate_et);
		tvInfoComplete = (TextView) findViewById(R.id.tvInfoComplete);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
		add_personal_info_ll = (LinearLayout) findViewById(R.id.add_personal_info_ll);
		new LoadPersonInfoTask().executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Wires the header buttons and registers a receiver for the profile-refresh action.
	 */
	private void initOnClickLitener() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// The keyboard is hidden only when some view has focus, because the window token
				// comes from the focused view. It is asked twice, once with HIDE_NOT_ALWAYS and
				// once with HIDE_IMPLICIT_ONLY, before the screen closes with a slide back to the
				// left.
				View v2 = ClubPersonalInfoViewActivity.this.getCurrentFocus();
				if (v2 != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					im.hideSoftInputFromWindow(
							ClubPersonalInfoViewActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(
							ClubPersonalInfoViewActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				ClubPersonalInfoViewActivity.this.finish();
				ClubPersonalInfoViewActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// Opens the edit screen with the current sex. The button is visible only after
				// LoadMyspaceUserInfoTask has run, and the first load starts that task only when
				// mUserInfoImpl is non-null.
				Intent intent = new Intent();
				intent.setClass(ClubPersonalInfoViewActivity.this,
				 ClubPersonalInfoModifyActivity.class);
				intent.putExtra(PersonalInfoFaceModify.SEX,
						mUserInfoImpl.getSex());
				startActivityForResult(intent, additional_request_code);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
			@Override
			public void onButtonLastClick(View v) {
				
			}});
		// On the refresh action, both tasks are queued again: LoadPersonHeadTask redraws only the
		// avatar, and LoadPersonInfoTask reloads every field and then runs the detail load again.
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					isNeedRefreshParent = true;
					new LoadPersonHeadTask().executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
					new LoadPersonInfoTask().executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};

		registerReceiver(refreshReceiver, new IntentFilter(
				"com.mos.activity.fragment.personal.REFRESH_USERINFO"));
	}

	/**
	 * 人员基本信息
	 * 
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * When connected and authenticated, asks LoadRosterUtil to fetch the user from the server
		 * first. It then always reads the record from the local IUserProvider, so offline it shows
		 * whatever was stored before.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			IUserProvider userProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no local record only the spinner is hidden. The detail task is not started, so
			// the header's next button stays hidden.
			if (mUserInfoImpl == null) {
				loading_progressbar.setVisibility(View.GONE);
			} else {
				// Telephone, mobile, email and extension numbers may each hold several
				// comma-separated values; divideContent puts one value on each line, or shows "无"
				// when there are none.
				telephone.setText(divideContent(mUserInfoImpl.getTelephone()));
				mobile.setText(divideContent(mUserInfoImpl.getMobile()));
				discription
						.setText(mUserInfoImpl.getDescription() == null
								|| mUserInfoImpl.getDescription().equals("") ? "无"
								: mUserInfoImpl.getDescription());

				information_email_et.setText(divideContent(mUserInfoImpl
						.getEmail()));
				inner_telephone_et.setText(divideContent(mUserInfoImpl
						.getExtnumber()));

				String disContent = discription.getText().toString();

				String str = "";
				if (!Util.isNullOrEmpty(disContent)) {
					str = str + disContent;
				}
				int strlen = str.length();
				Drawable defaultFace = null;
				// The placeholder face depends on sex: 2 is the woman drawable, 1 is the man
				// drawable, and any other value is the neutral one. It is shown first, and the
				// fetcher below keeps it as its default image.
				if (mUserInfoImpl.getSex() == 2) {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultFace);
				// fetch image in web server
				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar2 = "/images/avatar/1.png";
				String defaultRemoteAvatar3 = "/images/avatar/2.png";
				// The remote fetch is skipped when the avatar is null or one of the three server
				// default paths, so the local placeholder stays. For other paths the file with
				// ".60.png" appended is requested at 130x130.
				if (mUserInfoImpl.getAvatar() != null
						&& !defaultRemoteAvatar.equals(mUserInfoImpl
								.getAvatar())
						&& !defaultRemoteAvatar2.equals(mUserInfoImpl
								.getAvatar())
						&& !defaultRemoteAvatar3.equals(mUserInfoImpl
								.getAvatar())) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130,
							mUserInfoImpl.getAvatar()+".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(ClubPersonalInfoViewActivity.this);
					imageFetcher
							.loadImage(data, fImageView, defaultFace);
				}
				// The login name comes from shared preferences key "USERNAME", not from the
				// database record; the real name comes from mUserInfoImpl.
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				personl_username_et.setText(loginName);
				personl_real_username_et.setText(mUserInfoImpl.getUserName());
				personl_sex_tv.setTag(mUserInfoImpl.getSex());
				// Here only 1 is shown as "男", and every other value, 0 included, is shown as "女".
				// The avatar choice above instead treats 0 as neutral.
				personl_sex_tv.setText(mUserInfoImpl.getSex() == 1 ? "男": "女");
				fImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 // Tapping the face opens the image viewer on a single-item list holding
						 // the raw avatar path, at position 0. Nothing happens when the record or
						 // its avatar is null.
						 if(mUserInfoImpl!=null){
							 if(mUserInfoImpl.getAvatar()!=null){
								 ArrayList<String> picUrlList = new ArrayList<String>();
									picUrlList.add(mUserInfoImpl.getAvatar());
									Intent intent = new Intent(context,
											MySpaceImageDetailActivity.class);
									intent.putExtra("pic_position", 0);
									intent.putExtra("pic_list", picUrlList);
									context.startActivity(intent);
									overridePendingTransition(R.anim.in_from_right,
										R.anim.out_of_left_half);
							 }
						 }
					}

				});
				// The detail load is chained here, so it runs only after the basic record exists.
				// It is queued on ThreadUtils.SERIAL_EXECUTOR, the same executor onActivityResult
				// uses.
				new LoadMyspaceUserInfoTask().executeOnExecutor(
						ThreadUtils.SERIAL_EXECUTOR);
			}
		}
	}

	/**
	 * Reads the user record again from the local database and redraws only the avatar. Unlike
	 * LoadPersonInfoTask, it makes no server call, it fetches even the default avatar paths, and
	 * it sizes the image at 50dp.
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			IUserProvider userProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl != null) {
				Drawable defaultFace = null;
				if (mUserInfoImpl.getSex() == 2) {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {
					defaultFace = getResources().getDrawable(
							R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultFace);
				int size = Util.dp2Pixel(ClubPersonalInfoViewActivity.this, 50);
				if(mUserInfoImpl.getAvatar()!=null){
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size, mUserInfoImpl.getAvatar()+".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(ClubPersonalInfoViewActivity.this);
					imageFetcher.loadImage(data,
							fImageView, defaultFace);
				}
				
			}
		}

	}

	private class LoadMyspaceUserInfoTask extends
			AsyncTask<Integer, Void, MyDetailInfoImpl> {
		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {

			MyDetailInfoImpl mySpaceUserInfo = null;
			if (loadUserInfoRemote(iUserId)) {
				MyDetialProviderImpl mDetialProvider = (MyDetialProviderImpl) DBHelper
						.getInstance().getProvider(IMyDetialProvider.class);
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) mDetialProvider
						.getAtts(iUserId).getList();
				if (tempList.size() > 0) {
					mySpaceUserInfo = tempList.get(0);
				}
			}
			return mySpaceUserInfo;
		}

		/**
		 * Sends a UserDetailPacket for userId. The packet carries the stored row's update time as
		 * maxtime, or "" when no row exists yet. It returns true only when a reply with the same
		 * packet id arrives within Smack's reply timeout and is not an ERROR IQ. The caller then
		 * reads the detail from the local provider rather than from the reply.
		 */
		private boolean loadUserInfoRemote(int userId) {
			MyDetialProviderImpl mDetialProvider = (MyDetialProviderImpl) DBHelper
					.getInstance().getProvider(IMyDetialProvider.class);
			String ut = "";
			String maxtime = "";
			ArrayList<MyDetailInfoImpl> temp = (ArrayList<MyDetailInfoImpl>) mDetialProvider
					.getUpDateTime(userId).getList();// 查询数据表中是否存在这个人的详细信息
			if (temp.size() > 0) {
				MyDetailInfoImpl userImpl = temp.get(0);
				ut = userImpl.getUpdatetime();
			}
			// 远程抓取该人员详细信息
			maxtime = ut;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				PacketCollector collector = null;
				UserDetailPacket packet = new UserDetailPacket();
				UserDetailInfo info = new UserDetailInfo();
				info.setUserId(userId);
				info.setIsread(1);
				info.setMaxtime(maxtime);
				packet.addItem(info);
				IQ response = null;
				try {
					// The collector is created before sending so the reply cannot arrive unseen.
					// It is cancelled in finally so it is always released, including on timeout,
					// when nextResult returns null.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null) {
						response.toXML();
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyDetailInfoImpl result) {
			super.onPostExecute(result);
			// The spinner is hidden and the edit button shown on both paths, success or failure.
			loading_progressbar.setVisibility(View.GONE);
			mHeader.setButtonNextVisible(true);
			if (result != null) {
				myspace_userinfo_ll.setVisibility(View.VISIBLE);
				add_personal_info_ll.setVisibility(View.GONE);
				mySpaceDetailUserInfoImpl = result;
				String temp = "";
				temp = result.getSchool();
				// Each free-text field shows "无" when it is null or only whitespace; trim is used
				// only for that test, and the raw value is shown.
				personl_colleage_et.setText(temp == null
						|| temp.trim().equals("") ? "无" : temp);
				temp = result.getAddress();
				personl_address_et.setText(temp == null
						|| temp.trim().equals("") ? "无" : temp);
				temp = result.getHometown();
				personl_hometown_et.setText(temp == null
						|| temp.trim().equals("") ? "无" : temp);
				personl_lovestate_et.setText(Married.getName(result
						.getIsmarried()));
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				String userBirthday = result.getBirthday();
				// Age is the current calendar year minus the first four characters of the
				// birthday, read as a number. For example, "1990-05-01" gives the current year
				// minus 1990, whatever the month and day. An empty or null birthday shows "0".
				if (userBirthday != null && !userBirthday.equals("")) {	
					String yearString = userBirthday.substring(0, 4);
					int mYear = Integer.valueOf(yearString);
					int age = year - mYear;					
					personl_age_et.setText(age + "");
				} else {				
					personl_age_et.setText("0");
				}
				temp = userBirthday;
				personl_brithday_et.setText(temp == null
						|| temp.trim().equals("") ? "无" : temp);
				int height = result.getHeight();
				// A height of -1 is shown as "0"; any other value is shown as stored.
				if (height == -1) {
					personl_high_et.setText( "0");
				} else {					
					personl_high_et.setText(height + "");
				}
				personl_lovestate_et.setText(Married.getName(result
						.getIsmarried()));
				// Blood type, constellation and marital state are stored as codes and turned into
				// display names by their model classes.
				personl_blood_et.setText(BloodTypes.getBloodTypeName(result
						.getBlood()));
				personl_star_et.setText(Constellation.getConsName(result
						.getConstellation()));
				temp = result.getHobby();
				personl_feverate_et.setText(temp == null
						|| temp.trim().equals("") ? "无" : temp);
			} else {
				// With no detail record, the detail section is hidden. The add-info row opens the
				// additional-info editor under the same request code, so a RESULT_OK return
				// reloads this section.
				myspace_userinfo_ll.setVisibility(View.GONE);
				add_personal_info_ll.setVisibility(View.VISIBLE);
				add_personal_info_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass(
								ClubPersonalInfoViewActivity.this,
								PersonalInfoModifyAdditionalActivity.class);
						startActivityForResult(intent,additional_request_code);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return under additional_request_code brings the spinner back and
		// reloads the detail section; the basic fields are not reloaded.
		if (resultCode == RESULT_OK && requestCode == additional_request_code) {
			loading_progressbar.setVisibility(View.VISIBLE);
			new LoadMyspaceUserInfoTask().executeOnExecutor(
					ThreadUtils.SERIAL_EXECUTOR);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onDestroy() {
		// The parent page is told only when this screen is really finishing and a refresh
		// broadcast arrived during its life, so a plain view-and-back sends nothing.
		if (this.isFinishing() && isNeedRefreshParent) {
			Intent i = new Intent(
					"com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
			sendBroadcast(i);
		}
		super.onDestroy();

	}
	
	/**
	 * Turns full-width commas into ASCII commas, splits on them, and joins the parts with
	 * newlines. For example, "123，456" becomes "123" and "456" on two lines, and "a,,b" keeps an
	 * empty middle line. A null value gives "无". So does "" (one empty part, nothing appended) and
	 * "," (split drops the trailing empty parts, leaving none).
	 */
	public String divideContent(String oldContent){
		if(oldContent!=null){
			StringBuilder builder=new StringBuilder();
			String newContent=oldContent.replace("，", ",");
			String []arr=newContent.split(",");
			int length=arr.length;
			for(int i=0;i<length;i++){
				builder.append(arr[i]);
				if(i!=length-1){
					builder.append("\n");
				}
			}
			if(builder.length()==0)return "无";
			return builder.toString();
		}
		return "无";
	}
}

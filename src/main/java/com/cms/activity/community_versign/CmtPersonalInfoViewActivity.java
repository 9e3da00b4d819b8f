/*
 * Shows the logged-in user's profile as read-only text and keeps it in step with the server.
 * onResume starts LoadPersonInfoTask. It refreshes the user row over XMPP when connected, reads it
 * from the local database and fills the basic fields. When a row is found it queues
 * LoadMyspaceUserInfoTask, which sends a UserDetailPacket carrying the last known update time,
 * waits for the IQ reply and, on success, fills the extended fields from the detail provider. If
 * no detail record is returned, an entry for adding details is shown instead. A refresh broadcast
 * reloads the avatar and info, and finishing after such a refresh broadcasts to the personal first
 * page.
 */
package com.cms.activity.community_versign;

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

/**
 * 个人资料
 */
public class CmtPersonalInfoViewActivity extends BaseFragmentActivity
{
	/**
	 * Set to this activity in onCreate; the avatar click listener uses it to start the image
	 * viewer.
	 */
	private Context context;
	private UIHeaderBarView mHeader;
	/**
	 * Taken from XmppManager in onCreate; every load task and the detail packet query by this id.
	 */
	private int iUserId;
	private ImageView fImageView;

	private TextView personl_username_et;
	private TextView personl_real_username_et;
	private TextView personl_sex_tv;
	private TextView personl_colleage_et;
	private TextView personl_age_et;
	private TextView personl_high_et;
	private TextView personl_authenticate_username_et;

	private TextView personl_address_et;
	private TextView personl_brithday_et;
	private TextView personl_blood_et;
	private TextView personl_star_et;
	private TextView personl_feverate_et;
	private TextView discription;
	private TextView mobile;
	private TextView telephone;
	private TextView inner_telephone_et;
	private TextView information_email_et;

	private TextView tvInfoComplete;

	private LinearLayout guideContainer;
	private AbsoluteLayout rootView;
	private String selectedPhotoUri;
	private Bitmap selectedPhotoBmp;
	public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";// 临时的头像路径
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;

	private SharedPreferencesUtils sharedPrefsUtils;

	private TextView sign_tip3_tv;
	private String sign_tip_templete;
	private ProgressBar loading_progressbar;
	private LinearLayout myspace_userinfo_ll;
	private TextView personl_home_address_tv;
	private TextView personl_lovestate_et;
	/**
	 * Written on background threads by LoadPersonHeadTask and LoadPersonInfoTask and read on the
	 * UI thread in their onPostExecute and in click listeners; null until a load finds the user
	 * row, and a later load that finds nothing sets it back to null.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Holds the last non-null detail result; assigned only in
	 * LoadMyspaceUserInfoTask.onPostExecute.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	private LinearLayout add_personal_info_ll;
	/**
	 * Shared by the modify screen and the additional-info screen, so returning from either with
	 * RESULT_OK triggers the same detail reload in onActivityResult.
	 */
	private int additional_request_code = 200;
	private int sex;
	private TextView personl_hometown_et;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmt_personal_info_view);
		iUserId = XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// Falls back to 0 when the starting intent carries no SEX extra.
		sex = getIntent().getIntExtra(PersonalInfoFaceModify. SEX, 0);
		context = this ;
		initview();
		initOnClickLitener();

	}

	private void initview()
	{
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);

		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		// The next button stays hidden until LoadMyspaceUserInfoTask.onPostExecute shows it. That
		// task is first started only after LoadPersonInfoTask has found the user row, which
		// onButtonNextClick reads.
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("个人资料");
		personl_username_et = (TextView) findViewById(R.id.personl_username_et);
		personl_real_username_et = (TextView) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);

		// Placeholder sex code; LoadPersonInfoTask replaces it with the loaded user's code.
		personl_sex_tv.setTag(0);

		discription = (TextView) findViewById(R.id.personl_information_description);
		mobile = (TextView) findViewById(R.id.personl_information_mobile);
		telephone = (TextView) findViewById(R.id.personl_information_telephone);

		inner_telephone_et = (TextView) findViewById(R.id.personl_information_inner_telephone);
		information_email_et = (TextView) findViewById(R.id.personl_information_email);
		personl_colleage_et = (TextView) findViewById(R.id.personl_colleage_et);
		personl_address_et = (TextView) findViewById(R.id.personl_address_et);
		personl_home_address_tv = (TextView) findViewById(R.id.personl_home_address_tv);
		personl_hometown_et = (TextView) findViewById(R.id.personl_hometown_et);
		personl_lovestate_et = (TextView) findViewById(R.id.personl_lovestate_et);
		personl_age_et = (TextView) findViewById(R.id.personl_age_et);
		personl_high_et = (TextView) findViewById(R.id.personl_high_et);
		personl_brithday_et = (TextView) findViewById(R.id.personl_brithday_et);
		personl_blood_et = (TextView) findViewById(R.id.personl_blood_et);
		personl_star_et = (TextView) findViewById(R.id.personl_star_et);
		personl_feverate_et = (TextView) findViewById(R.id.personl_feverate_et);

		tvInfoComplete = (TextView) findViewById(R.id.tvInfoComplete);
		personl_authenticate_username_et = (TextView) findViewById(R.id.personl_authenticate_username_et);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);

		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
		add_personal_info_ll = (LinearLayout) findViewById(R.id.add_personal_info_ll);

	}

	private void initOnClickLitener()
	{
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
		{

			@Override
			public void onButtonNextClick(View v)
			{
				// Passes the user's sex code to the modify screen; the result comes back through
				// onActivityResult with additional_request_code.
				Intent intent = new Intent();
				intent.setClass(CmtPersonalInfoViewActivity. this , CmtPersonalInfoModifyActivity. class );
				intent.putExtra(PersonalInfoFaceModify. SEX, mUserInfoImpl
						.getSex());
				startActivityForResult(intent, additional_request_code);
				overridePendingTransition(R.anim. in_from_right, R.anim. out_of_left_half);
			}

			@Override
			public void onButtonPrevClick(View v)
			{
				// The keyboard is hidden only when some view has focus, because the window token
				// is taken from that view.
				View view = getCurrentFocus();
				if (view != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager. HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager. HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim. in_from_left_half, R.anim. out_of_right);
			}

			@Override
			public void onButtonLastClick(View v)
			{

			}

		});

		// On the refresh action, both load tasks run on the dual-thread executor, so they can run
		// side by side, each assigning mUserInfoImpl from its background thread.
		BroadcastReceiver receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO"))
				{
					// Makes onDestroy broadcast to the personal first page so it can refresh too.
					isNeedRefreshParent = true;
					new LoadPersonHeadTask()
							.executeOnExecutor(ThreadUtils. DUAL_THREAD_EXECUTOR);
					new LoadPersonInfoTask()
							.executeOnExecutor(ThreadUtils. DUAL_THREAD_EXECUTOR);
				}
			}

		};
		IntentFilter filter = new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK return carrying request code 200 reloads details. The progress bar
		// shown here is hidden again in LoadMyspaceUserInfoTask.onPostExecute.
		if (resultCode == RESULT_OK)
		{

			if (requestCode == additional_request_code)
			{
				loading_progressbar.setVisibility(View. VISIBLE);
				new LoadMyspaceUserInfoTask()
						.executeOnExecutor(ThreadUtils. SERIAL_EXECUTOR);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isNeedRefreshParent;

	@Override
	protected void onDestroy()
	{
		// isFinishing() is false when the activity is destroyed but not finishing, such as on a
		// configuration change, so the parent is notified only on a real close after a refresh
		// broadcast.
		if (isFinishing() && isNeedRefreshParent)
		{
			Intent i = new Intent("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
			sendBroadcast(i);
		}
		super.onDestroy();
	}

	/**
	 * 将逗号(,或，)分隔的内容改为逐行显示，内容为空时返回“无”
	 * 
	 * @param content
	 *            可能带逗号的字符串
	 * 
	 * */
	public String divideContent(String content)
	{

		// Null input returns "无". Otherwise each comma-separated part goes on its own line:
		// "123，456,789" becomes "123\n456\n789". Inner empty parts remain as blank lines, so
		// "a,,b" gives "a\n\nb".
		if (content != null )
		{

			StringBuilder result = new StringBuilder();
			// Full-width commas are first turned into ASCII commas, so a single split handles both
			// separators.
			String contentTemp = content.replace("，" , ",");
			String[]  contentArray = contentTemp.split("," );
			int len = contentArray.length;

			for(int i = 0 ; i < len ; i ++)
			{

				result.append(contentArray[i]);
				if (i != len - 1)
					result.append( "\n" );

			}

			// String.split drops trailing empty parts, so "" gives one empty part and ",," gives
			// none. Both leave the builder empty and yield "无".
			if (result.length() != 0)
			{
				content = result.toString();
			} else
				content = "无" ;

		} else
		{
			content = "无" ;
		}
		return content;
	}

	/**
	 * Reads the user row from the local database only, without any XMPP request, and redraws the
	 * avatar; started only by the refresh broadcast.
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result)
		{
			super .onPostExecute(result);
			if (mUserInfoImpl != null )
			{
				Drawable defaultImageDrawable;
				// Sex code 2 selects the female default picture, 1 the male one, and any other
				// value the neutral one. The default stays shown if no avatar is loaded.
				if (mUserInfoImpl.getSex() == 2)
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_woman_default);
				}
				else if (mUserInfoImpl.getSex() == 1)
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_man_default);
				}
				else
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_null);
				}
				fImageView.setImageDrawable(defaultImageDrawable);

				// The avatar is requested at 50dp in pixels, with ".60.png" appended to the stored
				// avatar path.
				int px = Util.dp2Pixel(CmtPersonalInfoViewActivity. this , 50);

				if (mUserInfoImpl != null
						&& mUserInfoImpl.getAvatar() != null )
				{
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(px, px, mUserInfoImpl.getAvatar() + ".60.png" , ImageFetcherFectory. HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(CmtPersonalInfoViewActivity. this );
					imageFetcher.loadImage(data, fImageView, defaultImageDrawable);

				}

			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			IUserProvider userProvider = DBHelper
					.getInstance().getProvider( IUserProvider.class);
			// Null when the local database has no row for iUserId, which makes onPostExecute skip
			// all drawing.
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null ;
		}

	}

	@Override
	protected void onResume()
	{
		super .onResume();
		// Runs on every return to the foreground. After the modify screen returns RESULT_OK, both
		// onActivityResult and this chain start a detail load; SERIAL_EXECUTOR runs them one after
		// the other.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils. DUAL_THREAD_EXECUTOR);

	}

	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPostExecute(Void result)
		{
			super .onPostExecute(result);

			if (mUserInfoImpl == null ) // 用户数据加载失败时隐藏进度条
			{
				loading_progressbar.setVisibility(View. GONE);
			}
			else
			{
				// Phone, mobile, email and extension numbers pass through divideContent, so
				// comma-separated lists show one entry per line, and null shows "无".
				String telephoneContent = mUserInfoImpl.getTelephone();
				telephone.setText(divideContent(telephoneContent));
				String mobileContent = mUserInfoImpl.getMobile();
				mobile.setText(divideContent(mobileContent));

				String discrip = mUserInfoImpl.getDescription();
				// The description is shown as is, without splitting; null or "" shows "无".
				if (discrip != null && !discrip.equals( "" ))
				{
					discription.setText(discrip);
				}
				else
				{
					discription.setText( "无" );
				}

				information_email_et.setText(divideContent(mUserInfoImpl.getEmail()));
				inner_telephone_et.setText(divideContent(mUserInfoImpl.getExtnumber()));

				// Takes at most the first 10 characters plus "...": "abcdefghijkl" gives
				// "abcdefghij...", and "无" gives "无...".
				String brief = "" ;

				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
				{
					int len = disContent.length();
					brief = disContent.substring(0, 10 > len ? len : 10)
							+ "..." ;

				}

				Drawable defaultImageDrawable;
				if (mUserInfoImpl.getSex() == 2)
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_woman_default);
				}
				else if (mUserInfoImpl.getSex() == 1)
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_man_default);
				}
				else
				{
					defaultImageDrawable = getResources().getDrawable(
							R.drawable. sex_null);
				}

				fImageView.setImageDrawable(defaultImageDrawable);

				// An avatar equal to one of these three paths gets no network fetch, so the
				// sex-based default picture stays shown.
				String noAvaterIcon = "/images/avatar/0.png" ;
				String noAvaterIcon1 = "/images/avatar/1.png" ;
				String noAvaterIcon2 = "/images/avatar/2.png" ;

				if (mUserInfoImpl != null
						&& mUserInfoImpl.getAvatar() != null
						&& !noAvaterIcon.equals(mUserInfoImpl.getAvatar())
						&& !noAvaterIcon1.equals(mUserInfoImpl.getAvatar())
						&& !noAvaterIcon2.equals(mUserInfoImpl.getAvatar()))
				{
					// Unlike LoadPersonHeadTask, the size here is a fixed 130 by 130 pixels rather
					// than a dp conversion.
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130, mUserInfoImpl.getAvatar() + ".60.png" , ImageFetcherFectory. HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(CmtPersonalInfoViewActivity. this );
					imageFetcher.loadImage(data, fImageView, defaultImageDrawable);

				}

				// The login name comes from the shared preference "USERNAME", not from the user
				// row; "" is shown when it is absent.
				String loginName = sharedPrefsUtils.getParam("USERNAME" , "");
				personl_username_et.setText(loginName);// 登录名
				personl_real_username_et.setText(mUserInfoImpl.getUserName());
				personl_sex_tv.setTag(mUserInfoImpl.getSex()); // 0：保密 ，1：男，2：女

				// Code 1 shows "男"; every other code, including 0, shows "女".
				personl_sex_tv
						.setText(mUserInfoImpl.getSex() == 1 ? "男" : "女" );

				// ID states "1", "2" and "3" replace the displayed name with the ID name. Any
				// other value, including null, keeps the user name and shows "未认证"; calling equals
				// on the literal avoids a null dereference.
				if ("1".equals(mUserInfoImpl.getIdstate()))
				{
					personl_authenticate_username_et.setText("已认证" );
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				}
				else if ("2".equals(mUserInfoImpl.getIdstate()))
				{
					personl_authenticate_username_et.setText("认证未通过" );
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				}
				else if ("3".equals(mUserInfoImpl.getIdstate()))
				{
					personl_authenticate_username_et.setText("待认证" );
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				}
				else
				{
					personl_authenticate_username_et.setText("未认证" );
				}

				// A new listener is set on each load. It opens the image viewer with a one-item
				// list holding the raw avatar path, without the ".60.png" suffix, at position 0.
				fImageView.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mUserInfoImpl != null
								&& mUserInfoImpl.getAvatar() != null )
						{
							ArrayList<String> picUrlList = new ArrayList<String>();
							picUrlList.add(mUserInfoImpl.getAvatar());
							Intent intent = new Intent(context,
									MySpaceImageDetailActivity. class );
							intent.putExtra( "pic_position" , 0);
							intent.putExtra( "pic_list" , picUrlList);
							context.startActivity(intent);
							overridePendingTransition(R.anim. in_from_right,
									R.anim. out_of_left_half);
						}

					}

				});

				// Detail loading is chained here, so it starts only once the user row exists.
				new LoadMyspaceUserInfoTask()
						.executeOnExecutor(ThreadUtils. SERIAL_EXECUTOR);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// xmppPreExecute runs before the connection check. The roster user info is fetched
			// only when the connection is both connected and authenticated. The local row is read
			// either way, so offline use shows cached data.
			XmppManager xm = XmppManager.getInstance();
			xm
					.xmppPreExecute(new XmppManager. XmppParams());
			if (xm.isConnected() && xm.isAuthenticated())
			{
				LoadRosterUtil.loadUserInfo(iUserId);
			}

			IUserProvider userProvider = DBHelper
					.getInstance().getProvider( IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);

			return null ;
		}

	}

	private class LoadMyspaceUserInfoTask extends
			AsyncTask<Integer, Void, MyDetailInfoImpl>
	{

		@Override
		protected void onPreExecute()
		{
			super .onPreExecute();

		}

		@Override
		protected void onPostExecute(MyDetailInfoImpl result)
		{
			super .onPostExecute(result);
			// The progress bar is hidden and the next button shown whatever the result, so the
			// modify screen can be opened even when no detail record exists.
			loading_progressbar.setVisibility(View. GONE);
			mHeader.setButtonNextVisible(true);
			if (result != null )
			{
				myspace_userinfo_ll.setVisibility(View. VISIBLE);
				add_personal_info_ll.setVisibility(View. GONE);
				mySpaceDetailUserInfoImpl = result;

				String schoolName = result.getSchool();

				personl_colleage_et.setText((schoolName == null || schoolName
						.trim().equals( "" )) ? "无" : schoolName);

				String address = result.getAddress();

				personl_address_et.setText((address == null || address.trim()
						.equals( "" )) ? "无" : address);

				// Fed by getAddress, the same value as the address field above, not by a separate
				// home-address getter.
				String personl_home_address_tv_str = result.getAddress();

				personl_home_address_tv
						.setText((personl_home_address_tv_str == null || personl_home_address_tv_str
								.trim().equals( "" )) ? "无"
								: personl_home_address_tv_str);

				String hometowncode_str = result.getHometown();

				personl_hometown_et
						.setText((hometowncode_str == null || hometowncode_str
								.trim().equals( "" )) ? "无" : hometowncode_str);

				personl_lovestate_et
						.setText(Married.getName(result.getIsmarried()));

				// Age is the current calendar year minus the number in the first four characters
				// of the birthday, so the string must start with a four-digit year. An empty or
				// null birthday shows "0".
				Calendar cal = Calendar.getInstance();
				int _year = cal.get(Calendar.YEAR);
				String birthDay = result.getBirthday();
				if (birthDay != null && !birthDay.equals( "" ))
				{
					personl_age_et.setText(_year
							- Integer.valueOf(birthDay.substring( 0, 4)) + "" );
				}
				else
				{
					personl_age_et.setText( "0" );
				}

				String birthday_str = result.getBirthday();

				personl_brithday_et
						.setText((birthday_str == null || birthday_str.trim()
								.equals( "" )) ? "无" : birthday_str);

				int high = result.getHeight();

				// A height of -1 is shown as "0"; any other value is shown as stored.
				if (high == -1)
					personl_high_et.setText( "0" );
				else
					personl_high_et.setText(high + "" );

				personl_lovestate_et
						.setText(Married.getName(result.getIsmarried()));
				// Blood type and constellation codes are turned into display names by the model
				// classes.
				personl_blood_et.setText(BloodTypes.getBloodTypeName(result
						.getBlood()));

				personl_star_et.setText(Constellation.getConsName(result
						.getConstellation()));

				String hobby_str = result.getHobby();

				personl_feverate_et
						.setText((hobby_str == null || hobby_str.trim().equals(
								"" )) ? "无" : hobby_str);

			}
			else
			{
				// A null result, from a failed or unanswered request or an empty local list, hides
				// the detail block. The shown entry opens the additional-info screen with the same
				// request code, so a successful return reloads.
				myspace_userinfo_ll.setVisibility(View. GONE);
				add_personal_info_ll.setVisibility(View. VISIBLE);
				add_personal_info_ll
						.setOnClickListener( new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent i = new Intent();
								i
										.setClass(
												CmtPersonalInfoViewActivity. this ,
												PersonalInfoModifyAdditionalActivity. class );
								startActivityForResult(i, additional_request_code);
								overridePendingTransition(R.anim. in_from_right,
										R.anim. out_of_left_half);
							}
						});
			}

		}

		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params)
		{

			// The local detail list is read only when the remote request succeeds, so an offline
			// or failed request returns null even if local data exists; otherwise the first record
			// is used.
			MyDetailInfoImpl item = null ;

			if (loadUserInfoRemote(iUserId))
			{
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
						.getInstance().getProvider( IMyDetialProvider.class);

				ArrayList<MyDetailInfoImpl> list = (java.util.ArrayList<MyDetailInfoImpl>) provider
						.getAtts(iUserId).getList();

				if (list.size() > 0)
				{
					item = list.get( 0);
				}

			}

			return item;
		}

		private boolean loadUserInfoRemote(int uId)
		{
			MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
					.getInstance().getProvider( IMyDetialProvider.class);
			// The first record's update time is sent as maxtime; with no local record, an empty
			// string is sent.
			ArrayList<MyDetailInfoImpl> list = (java.util.ArrayList<MyDetailInfoImpl>) provider
					.getUpDateTime(uId).getList();
			String maxtime = "" ;
			if (list.size() > 0)
			{
				MyDetailInfoImpl item = list.get( 0);
				maxtime = item.getUpdatetime();
			}

			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager
					.xmppPreExecute(new XmppManager. XmppParams());

			// Without an authenticated connection nothing is sent, and false is returned.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{
				XMPPConnection connection = xmppManager.getConnection();
				UserDetailPacket packet = new UserDetailPacket();
				UserDetailInfo item = new UserDetailInfo();
				item.setUserId(uId);
				// The packet carries one item holding the user id, isread 1 and the local maxtime.
				item.setIsread(1);
				item.setMaxtime(maxtime);
				packet.addItem(item);

				PacketCollector collector = null ;
				IQ iq = null ;
				try
				{
					// The collector is registered before sending, so a reply matching the packet
					// ID cannot arrive unseen. nextResult waits up to Smack's reply timeout and
					// returns null if none comes.
					collector = connection
							.createPacketCollector( new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);

					iq = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} finally
				{
					// Cancelling in finally removes the collector from the connection even when
					// sending or waiting throws.
					if (collector != null )
					{
						collector.cancel();
					}
				}

				// Success means a reply arrived and its type is not ERROR; a timeout or an error
				// reply both give false.
				if (iq != null )
				{
					if (iq.getType() != IQ.IqType. ERROR)
					{
						return true ;
					}
					else
					{
						return false ;
					}
				}
				else
				{
					return false ;
				}
			}
			else
			{
				return false ;
			}

		}

	}
}

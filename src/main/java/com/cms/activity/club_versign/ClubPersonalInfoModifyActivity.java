/*
 * Edits the signed-in user's profile in two layers: basic contact and identity fields, and a
 * detail record (school, address, hometown, marriage, birthday, height, blood type, star sign,
 * hobby). On start, LoadPersonInfoTask reads the user row from the local database and then chains
 * LoadMyspaceUserInfoTask, which queries the detail record over XMPP and, on a good reply, reads
 * it back from the local provider. Save validates the form, uploads a newly cropped avatar through
 * AttachmentManager if there is one, then runs ModifyTask (a PersonalPacket) and, only if that
 * succeeds, UpdateUserDetailTask (a UserDetailPacket). The tasks share mUserInfoImpl, collector,
 * progressDialog and the avatar path fields. On success the screen either broadcasts a refresh and
 * closes, or logs out when the login name changed.
 */
package com.cms.activity.club_versign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.CropPicActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.ActivityStack;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.BottomPopupMenuEvent;
import com.cms.base.widget.DialogUtils.DefaultOnDialogListener;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSingleChoice.OnSubmitClickListener;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IMyDetialProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PersonalPacket;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.PersonalInfo;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClubPersonalInfoModifyActivity extends BaseFragmentActivity {
	/**
	 * Log tag, used when the avatar upload reply is logged.
	 */
	private static final String tag = ClubPersonalInfoModifyActivity.class
			.getSimpleName();
	/**
	 * Same object as this; kept so anonymous listeners can reach resources without qualifying the
	 * outer class.
	 */
	private Context context;
	private LinearLayout myspace_userinfo_ll;
	/**
	 * 用户详细信息界面头像设置
	 */
	private ImageView fImageView;
	/**
	 * Editable form fields; several are read again on a background thread by ModifyTask and
	 * getNewUserInfo when the save packets are built.
	 */
	private EditText discription, mobile, telephone, inner_telephone_et,
			information_email_et, personl_colleage_et, personl_address_et,
			personl_hometown_et, personl_high_et, personl_feverate_et,
			personl_username_et, personl_real_username_et, personl_home_address;;
	/**
	 * Picker-backed fields; the sex, marriage, blood and star views keep the chosen menu id in
	 * their view tag, and their displayed text is what getNewUserInfo maps back to a code.
	 */
	private TextView realname_input_tv, personl_sex_tv, personl_lovestate_et,
			personl_blood_et, personl_star_et, personl_brithday_et,
			personl_age_et;
	private ProgressBar loading_progressbar;
	private Button save;
	/**
	 * Basic user row loaded by LoadPersonInfoTask; isModify and ModifyTask dereference it, so back
	 * navigation and save assume it has loaded.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Current user id from XmppManager, taken in onCreate and used for every database lookup, the
	 * detail packets and the upload form.
	 */
	private int iUserId;
	private SharedPreferencesUtils sharedPrefsUtils;
	private AttachmentManager attachmentManager;
	/**
	 * Detail record from the last load; ModifyTask uses its create date to choose between adding
	 * and editing the detail record.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	/**
	 * Set in onDestroy so the upload callback stops before touching views of a destroyed screen.
	 */
	private boolean isActivityFinishing;
	/**
	 * 导航栏
	 */
	private UIHeaderBarView mHeader;
	/**
	 * Counter label under the signature field, rewritten on each signature edit.
	 */
	private TextView sign_tip3_tv;
	/**
	 * Reply collector of the latest save packet, reassigned by ModifyTask and UpdateUserDetailTask
	 * and handed to the progress dialog.
	 */
	private PacketCollector collector;
	/**
	 * Handler that AttachmentManager reports upload progress and results through, ending in
	 * UploadPersonalFaceTaskResult.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private CProgressDialog progressDialog;
	/**
	 * Folder where setPicToView writes the cropped avatar as mosfaceimage.jpg, and from which
	 * uploadFile reads that same file.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";
	private String selectedPhotoUri;
	/**
	 * Cropped avatar chosen this session; when non-null, save uploads it before sending any
	 * profile packet.
	 */
	private Bitmap selectedPhotoBmp;

	/**
	 * Set by the picker clicks and most text watchers, including text set in code, and cleared
	 * after a successful save; only the header back button consults it.
	 */
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and the user id must be in place before initview, because it looks up views and
		// starts the load task that reads iUserId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_personal_info_modify);
		this.iUserId = XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		context = this;
		initview();
		initOnClickLitener();
	}

	/**
	 * inital view
	 */
	private void initview() {
		// Each label below gets a right padding equal to the intrinsic width of this drawable.
		Drawable drawable = getResources().getDrawable(R.drawable.xing);
		findViewById(R.id.tvUserName).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvRealUserName).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvSex).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tip1).setPadding(0, 0, drawable.getIntrinsicWidth(),
				0);
		findViewById(R.id.tip11).setPadding(0, 0, drawable.getIntrinsicWidth(),
				0);
		findViewById(R.id.authenticate_name_tv).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.identity_tv).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.mobile_tip).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.telphonte_tip).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.inner_telephone_tip).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.email_tip).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvColleage).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAddress).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHomeTown).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvLoveState).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);

		findViewById(R.id.tvBrithday).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAge).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHeigh).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvBlood).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvStar).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.person_feverate).setPadding(0, 0,
				drawable.getIntrinsicWidth(), 0);
		// Opens the authentication screen; it is started without waiting for a result.
		findViewById(R.id.personl_authenticate_name_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ClubAuthenticationActivity.class));
			}
		});
		// 头像
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		// 导航
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		personl_username_et = (EditText) findViewById(R.id.personl_username_et);
		personl_real_username_et = (EditText) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Starts as 0 so showSexDialog always finds an Integer tag, even before the user row has
		// loaded.
		personl_sex_tv.setTag(0);
		// 个性签名
		discription = (EditText) findViewById(R.id.personl_information_description);

		realname_input_tv = (TextView) findViewById(R.id.realname_input_tv);
		personl_home_address = (EditText) findViewById(R.id.personl_home_address);
		mobile = (EditText) findViewById(R.id.personl_information_mobile);
		telephone = (EditText) findViewById(R.id.personl_information_telephone);
		inner_telephone_et = (EditText) findViewById(R.id.personl_information_inner_telephone);
		information_email_et = (EditText) findViewById(R.id.personl_information_email);
		personl_colleage_et = (EditText) findViewById(R.id.personl_colleage_et);
		personl_address_et = (EditText) findViewById(R.id.personl_address_et);
		personl_hometown_et = (EditText) findViewById(R.id.personl_hometown_et);
		personl_lovestate_et = (TextView) findViewById(R.id.personl_lovestate_et);
		personl_age_et = (TextView) findViewById(R.id.personl_age_et);
		personl_high_et = (EditText) findViewById(R.id.personl_high_et);
		personl_brithday_et = (TextView) findViewById(R.id.personl_brithday_et);
		personl_blood_et = (TextView) findViewById(R.id.personl_blood_et);
		personl_star_et = (TextView) findViewById(R.id.personl_star_et);
		personl_feverate_et = (EditText) findViewById(R.id.personl_feverate_et);

		// 保存信息
		save = (Button) findViewById(R.id.personl_information_button_save);
		sign_tip3_tv = (TextView) findViewById(R.id.sign_tip3_tv);
		// 滚动进度条
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);

		// 初始化数据
		new LoadPersonInfoTask().executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
	}

	/**
	 * 各种监听事件
	 */
	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				// 隐藏键盘
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				// A confirm dialog is shown if any of the five basic fields differs from the
				// loaded row or if any watched input has set isChanged; otherwise the screen
				// closes at once.
				if (isModify()) {
					showReturnConfirmDialog();
				} else {
					if (isChanged) {
						showReturnConfirmDialog();
					} else {
						finish();
						isChanged = false;
						overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
					}
				}
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		// isChanged is set as soon as the photo menu opens, even if the user then picks cancel.
		fImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showModifyfaceDialog();
				isChanged = true;
				Log.e("fImageView",isChanged+"");
			}
		});
		personl_sex_tv
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						showSexDialog();
						isChanged = true;
						Log.e("personl_sex_tv",isChanged+"");
					}
				});

		personl_lovestate_et
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						isChanged = true;
						Log.e("personl_lovestate_et",isChanged+"");
						selectMarryState();
					}
				});

		personl_blood_et
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						isChanged = true;
						Log.e("personl_blood_et",isChanged+"");
						selectBloodType();
					}
				});
		personl_star_et
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						isChanged = true;
						Log.e("personl_star_et",isChanged+"");
						selectConstellationType();
					}
				});
		personl_brithday_et
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						isChanged = true;
						Log.e("personl_brithday_et",isChanged+"");
						showDatePicker(v);
					}
				});

		// This watcher and the ones after it mark the form dirty on any text change, so setText
		// during loading marks it too.
		personl_colleage_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_colleage_et",isChanged+"");
			}
		});

		personl_address_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_address_et",isChanged+"");
			}
		});

		personl_hometown_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_hometown_et",isChanged+"");
			}
		});

		personl_age_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_age_et",isChanged+"");
			}
		});

		personl_high_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_high_et",isChanged+"");
			}
		});

		// For the hobby field a tap, not a text change, sets isChanged.
		personl_feverate_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_feverate_et",isChanged+"");
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用户名
				String tempStr = personl_username_et.getText().toString()
						.trim();
				if (tempStr == null || tempStr.equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "用户名不能为空");
					return;
				}
				// 真实姓名
				tempStr = personl_real_username_et.getText().toString();
				if (tempStr == null || tempStr.trim().equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "真实姓名不能为空");
					return;
				}

				// 性别
				if (Util.isNullOrEmpty(personl_sex_tv.getText().toString())) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "性别不能为空");
					return;
				}

				// 办公电话
				tempStr = telephone.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					// 如果不为空，进行格式检测
					boolean isRight = isTelphoneRight(tempStr);
					if (!isRight) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"办公电话格式不正确");
						return;
					}
				}
				// 内线电话
				tempStr = inner_telephone_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					// 如果不为空，进行格式检测
					boolean isRight = isInnerLineRight(tempStr);
					if (!isRight) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"内线电话格式不正确");
						return;
					}
				}

				// 邮箱地址
				tempStr = information_email_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					// 如果不为空进行格式检测
					boolean isRight = isEmailRight(tempStr);
					if (!isRight) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"邮箱格式不正确");
						return;
					}
				}
				// 毕业院校
				tempStr = personl_colleage_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"毕业院校不能超过50个字!");
						return;
					}
				}
				// 居住地址
				tempStr = personl_address_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"居住地不能超过50个字!");
						return;
					}
				}
				// 故乡
				tempStr = personl_hometown_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"故乡不能超过50个字!");
						return;
					}
				}

				// 爱好
				tempStr = personl_feverate_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 100) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"爱好不能超过100个字!");
						return;
					}
				}

				// With a new photo, the upload callback starts ModifyTask only after the file is
				// stored; without one, ModifyTask starts straight away.
				if (selectedPhotoBmp != null) {// 有图片则先上传头像
					uploadFile();
				} else {
					new ModifyTask().executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
				}
			}

			/**
			 * 验证办公电话
			 * 
			 * @param telphone
			 * @return
			 */
			private boolean isTelphoneRight(String telphone) {
				// The text is split on ASCII commas and each piece must fully match the pattern,
				// which also allows an empty piece; for "0571-88888888,13800000000" the first
				// piece matches area code plus 8 digits and the second matches 11 digits. A space
				// after a comma stays in the next piece and makes it fail, because the final group
				// allows no leading space.
				String[] telnumberItem = telphone.split(",");
				String telnumberRegex = "^(((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})[-](\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))[ ]*[,][ ]*)*((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))?$";
				Pattern p = Pattern.compile(telnumberRegex);
				for (String string : telnumberItem) {
					Matcher m = p.matcher(string);
					if (!m.matches())
						return false;
				}
				return true;
			}

			/**
			 * 验证内线电话
			 * 
			 * @param telphone
			 * @return
			 */
			private boolean isInnerLineRight(String telphone) {
				// Each comma-separated piece must be 1 to 4 digits; "801,802" passes and "80123"
				// fails.
				String[] telnumberItem = telphone.split(",");
				String telnumberRegex = "^(\\d{1,4})([ ]*[,][ ]*\\d{1,4})*$";
				Pattern p = Pattern.compile(telnumberRegex);
				for (String string : telnumberItem) {
					Matcher m = p.matcher(string);
					if (!m.matches())
						return false;
				}
				return true;
			}

			/**
			 * 验证邮箱
			 * 
			 * @param email
			 * @return
			 */
			private boolean isEmailRight(String email) {
				String[] telnumberItem = email.split(",");
				String telnumberRegex = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
				Pattern p = Pattern.compile(telnumberRegex);
				for (String string : telnumberItem) {
					Matcher m = p.matcher(string);
					if (!m.matches())
						return false;
				}
				return true;
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the whole field, not the inserted chars; the count argument is used only
				// when the field is empty. Text over 30 chars is cut to 30 and the caret moved to
				// the end; that setText calls this watcher again with exactly 30 chars, which
				// stops there.
				String disContent = personl_real_username_et.getText()
						.toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					personl_real_username_et.setText(disContent);
					personl_real_username_et.setSelection(30);
					count = 30;
				}
				// The red span runs from index 3 to length minus 2, which covers only the number:
				// for "已输入12个字" (7 chars) it colors indexes 3 to 4, the "12".
				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				realname_input_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;

			}
		};

		personl_real_username_et.addTextChangedListener(textWatcher);

		discription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same 30-char limit and counter as the real-name watcher, written into
				// sign_tip3_tv.
				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					discription.setText(disContent);
					discription.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only enables save; nothing on this screen disables it again when the field is
				// emptied.
				if (discription.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("discription",isChanged+"");
			}
		});
		telephone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (telephone.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("telephone",isChanged+"");
			}
		});

		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mobile.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("mobile",isChanged+"");
			}
		});
		inner_telephone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("inner_telephone_et",isChanged+"");
			}
		});

		information_email_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (information_email_et.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("information_email_et",isChanged+"");
			}
		});

		//个人中心广播
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					new LoadPersonHeadTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

				}
			}
		};
		registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
	}

	/**
	 * 选择性别
	 */
	private void showSexDialog() {
		// Menu ids 1 and 2 are the sex codes that ModifyTask sends from the view tag.
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		menuList.add(new DialogUtils.Menu(1, "男"));
		menuList.add(new DialogUtils.Menu(2, "女"));

		int checkedItem = 0;// 默认选中男
		if (personl_sex_tv.getTag() != null) {
			// The tag must hold an Integer, which is why initview seeds it with 0.
			checkedItem = (Integer) personl_sex_tv.getTag();
		}
		DialogSingleChoice.getInstance("性别", menuList, checkedItem,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Menu obj) {
						// The tag carries the sex code into ModifyTask; the text is only what is
						// shown.
						personl_sex_tv.setTag(obj.id);
						personl_sex_tv.setText(obj.name);

					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 选择用户婚恋信息
	 * 
	 */
	private void selectMarryState() {
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		// Menu ids come from Married.getValue, the same mapping getNewUserInfo applies to the
		// displayed text when saving.
		menuList.add(new Menu(Married.getValue("保密"), "保密"));
		menuList.add(new Menu(Married.getValue("已婚"), "已婚"));
		menuList.add(new Menu(Married.getValue("未婚"), "未婚"));
		// -1 when nothing was chosen in this session, because only the picker sets this tag;
		// loaded values set the text alone.
		int checkedItem = -1;
		if (personl_lovestate_et.getTag() != null) {
			checkedItem = (Integer) personl_lovestate_et.getTag();
		}
		DialogSingleChoice.getInstance("感情状态", menuList, checkedItem,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Menu obj) {
						personl_lovestate_et.setText(obj.name);
						personl_lovestate_et.setTag(obj.id);
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");

	}

	/**
	 * 选择用户血型信息
	 * 
	 */
	private void selectBloodType() {
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		// Blood-type menu ids come from BloodTypes.getValue; saving maps the displayed name back
		// through the same call.
		menuList.add(new Menu(BloodTypes.getValue("A型血"), "A型血"));
		menuList.add(new Menu(BloodTypes.getValue("AB型血"), "AB型血"));
		menuList.add(new Menu(BloodTypes.getValue("B型血"), "B型血"));
		menuList.add(new Menu(BloodTypes.getValue("O型血"), "O型血"));
		menuList.add(new Menu(BloodTypes.getValue("Rh型血"), "Rh型血"));
		menuList.add(new Menu(BloodTypes.getValue("不清楚"), "不清楚"));
		int checkedItem = -1;
		if (personl_blood_et.getTag() != null) {
			checkedItem = (Integer) personl_blood_et.getTag();
		}

		DialogSingleChoice.getInstance("血型", menuList, checkedItem,
				new OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Menu obj) {
						personl_blood_et.setText(obj.name);
						personl_blood_et.setTag(obj.id);
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 选择用户星座信息
	 * 
	 */
	private void selectConstellationType() {
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		// Star-sign ids come from Constellation.getValue; saving maps the displayed name back the
		// same way.
		menuList.add(new Menu(Constellation.getValue("保密"), "保密"));
		menuList.add(new Menu(Constellation.getValue("白羊座"), "白羊座"));
		menuList.add(new Menu(Constellation.getValue("金牛座"), "金牛座"));
		menuList.add(new Menu(Constellation.getValue("双子座"), "双子座"));
		menuList.add(new Menu(Constellation.getValue("巨蟹座"), "巨蟹座"));
		menuList.add(new Menu(Constellation.getValue("狮子座"), "狮子座"));
		menuList.add(new Menu(Constellation.getValue("处女座"), "处女座"));
		menuList.add(new Menu(Constellation.getValue("天秤座"), "天秤座"));
		menuList.add(new Menu(Constellation.getValue("天蝎座"), "天蝎座"));
		menuList.add(new Menu(Constellation.getValue("射手座"), "射手座"));
		menuList.add(new Menu(Constellation.getValue("摩羯座"), "摩羯座"));
		menuList.add(new Menu(Constellation.getValue("水瓶座"), "水瓶座"));
		menuList.add(new Menu(Constellation.getValue("双鱼座"), "双鱼座"));
		int checkedItem = -1;
		if (personl_star_et.getTag() != null) {
			checkedItem = (Integer) personl_star_et.getTag();
		}
		DialogSingleChoice.getInstance("星座", menuList, checkedItem,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Menu obj) {
						personl_star_et.setText(obj.name);
						personl_star_et.setTag(obj.id);
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");

	}

	/**
	 * 选择用户出生年月
	 * 
	 */
	private void showDatePicker(final View v) {
		// The picked date is shown as yyyy-MM-dd and the age is the current year minus the first
		// four chars of that string, ignoring month and day.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Taken when the dialog opens; it is both the picker's starting date and the source of the
		// current year used for the age.
		final Calendar c = Calendar.getInstance();
		DialogUtils.showTaskRequestDatePickerDialog(this, "请选择您的出生日期", null, c,
				null, new DefaultOnDialogListener<Calendar>() {

					@Override
					public void onDialogSubmit(Calendar obj) {
						String brithday = sdf.format(obj.getTime());
						int nowYear = c.get(Calendar.YEAR);
						((TextView) v).setText(brithday);
						personl_age_et.setText(nowYear
								- Integer.valueOf(brithday.substring(0, 4))
								+ "");
					}
				});
	}

	/**
	 * 头像从相机和相册更换
	 */
	private void showModifyfaceDialog() {
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();

		// Menu ids are 1 to 3, but the click handler branches on position: 0 opens the camera, 1
		// the gallery, and 2 (cancel) falls through doing nothing.
		menuList.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_top));
		menuList.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0,
				0, R.drawable.shape_radius_bottom));
		menuList.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menuList,
				new BottomPopupMenuEvent() {

					@Override
					public void onMenuClicked(int position, Menu menu) {
						if (position == 0) {// 跳转到相机
							// The camera writes its photo to mosfaceimage.jpg in external storage;
							// onActivityResult request 2 rebuilds that same path to crop it.
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"mosfaceimage.jpg")));
							startActivityForResult(getImageByCamera, 2);
						} else if (position == 1) {// 跳转到相册
							Intent getImage = new Intent(Intent.ACTION_PICK,
									null);
							getImage.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(getImage, 1);
						}
					}
				});
	}

	/**
	 * 返回退出确认对话框
	 */
	private void showReturnConfirmDialog() {
		// Confirming leaves without saving; dismissing keeps the screen open.
		String title = context.getResources().getString(
				R.string.dialog_title_tips);
		DialogTitleWithContent
				.getInstance(title, "您还未进行保存,确定要退出个人信息修改吗？",
						new com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
								finish();
								overridePendingTransition(
										R.anim.in_from_left_half,
										R.anim.out_of_right);
							}
						})
				.show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * 当来自相册或者相机时才需要裁剪
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 gallery pick, 2 camera shot, 3 crop result. Requests 1 and 2 both feed
		// the crop screen, whose result returns as 3.
		switch (requestCode) {
		case 1:// 相册
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:// 相机
			// No intent data is expected for the camera, because the output file was fixed by
			// EXTRA_OUTPUT when the camera was started.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/mosfaceimage.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		// Falls through to default, which only breaks.
		case 3:// 剪切结果
			if (data != null) {
				setPicToView(data);
				save.setEnabled(true);
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 照片剪切
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// The source image goes in as the "uri" extra; the cropped result comes back under request
		// code 3.
		Intent intent = new Intent(this, CropPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * catch intent，然后 setImageView
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The "data" extra holds a folder path whose temp.jpg is the cropped image; if that file
		// is missing nothing changes and the earlier selection stays.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			File tempFile = new File(extras.getString("data") + "/temp.jpg");
			Bitmap photo = null;
			try {
				photo = BitmapFactory.decodeStream(new FileInputStream(
						tempFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			// Re-encodes the crop as JPEG at quality 100 into tempLocalFacePath, the file
			// uploadFile later reads and measures.
			File folder = new File(tempLocalFacePath);

			if (!folder.exists()) {
				folder.mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(folder.getPath()
						+ "/mosfaceimage.jpg");
				// If the decode returned null, this call throws inside the try, the catch prints
				// it, and selectedPhotoBmp ends null, so save skips the upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				// 关闭流
				fos.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fImageView.setImageBitmap(photo);// 设置图片
			this.selectedPhotoBmp = photo;

			// The crop screen's temp file is removed once its pixels are held in memory and on
			// disk here.
			if (tempFile.exists()) {
				tempFile.delete();
			}

		}
	}

	/**
	 * 结果
	 * 
	 */
	class UploadPersonalFaceTaskResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {

		/**
		 * Upload callback for the avatar; data[0] equal to 1 is the success flag this class checks
		 * in onPostExecute.
		 */
		protected UploadPersonalFaceTaskResult(int position, String tip,
				long... data) {
			super(position, tip, data);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// The avatar view is the item this upload reports progress against.
			return fImageView;
		}

		@Override
		protected void onPostExecute() {
			// Dismissed before the finishing check, so the dialog is closed even when the screen
			// is gone.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (isActivityFinishing) {
				return;
			}
			if (this.data[0] == 1) {
				parseJsonResult();
				// The stored path is FilePath + FileId + FileExt as the server returned them, e.g.
				// "/f/" + "42" + ".jpg" gives "/f/42.jpg"; ModifyTask sends this as the new
				// avatar.
				avtar = path + name + houZhui;
				System.out.println(avtar);
				// Save stays disabled while the chained ModifyTask runs; its onPreExecute disables
				// it again anyway.
				save.setEnabled(false);
				// 更新本地
				IUserProvider userProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				// The local user row gets the new avatar before the server is told, so the
				// database changes even if the following save fails.
				userProvider.updateUserAvatar(iUserId, avtar);
				// 更新服务器
				new ModifyTask().executeOnExecutor(
						ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		/**
		 * Expects {"Data":[{"FileId":..,"FilePath":..,"FileExt":..}]} in the first result string
		 * and reads only the first array element; on any parse error the exception is printed and
		 * the three fields keep their earlier values.
		 */
		private void parseJsonResult() {
			if (this.result != null && this.result.length > 0) {
				String json = this.result[0];
				Log.d(tag, json);
				try {
					JSONObject jobj = new JSONObject(json);
					JSONArray ary = jobj.getJSONArray("Data");
					jobj = (JSONObject) ary.opt(0);
					name = jobj.getString("FileId");
					path = jobj.getString("FilePath");
					houZhui = jobj.getString("FileExt");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}
	}

	/**
	 * Set by parseJsonResult from the upload reply; avtar stays null until an upload succeeds and
	 * decides which avatar ModifyTask sends.
	 */
	private String name, path, houZhui, avtar;

	/**
	 * 上传头像
	 */
	private void uploadFile() {
		// This dialog stays up across the upload and the chained saves, until the upload callback
		// or authorityFailure dismisses it.
		progressDialog = DialogUtils.showProgressDialog(
				ClubPersonalInfoModifyActivity.this, "上传头像中...");
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(
				0, "上传中...");
		// Only the empty onPreExecute runs here; the manager later reports through the handler.
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "1");
		String localpath = tempLocalFacePath + "/mosfaceimage.jpg";

		formParams.put("origin", "0");
		// File.length gives 0 if the cropped file is missing.
		formParams.put("size", String.valueOf(new File(localpath).length()));

		// The two endpoints are handed to UploadParam along with the form fields and the callback.
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

		UploadParam uploadParam = new UploadParam(0, iUserId, localpath,
				queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(uploadParam,
				new AuthorityRunnable.OnAuthorityListener() {

					@Override
					public void authoritySuccess(String fileToken, int position) {
					}

					@Override
					public void authorityFailure() {
						// Only the dialog is closed here; the form stays as it was.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds the detail record from the form when UpdateUserDetailTask runs. Empty height,
	 * marriage, blood and star fields are left unset; filled ones are converted, height through
	 * Integer.valueOf and the pickers by mapping their displayed names back to codes.
	 */
	private UserDetailInfo getNewUserInfo() {
		UserDetailInfo myUserDetailInfo = new UserDetailInfo();
		myUserDetailInfo.setSchool(personl_colleage_et.getText().toString());
		myUserDetailInfo.setAddress(personl_address_et.getText().toString());
		myUserDetailInfo.setHometown(personl_hometown_et.getText().toString());
		String tempStr = personl_high_et.getText().toString().trim();// 身高
		if (!tempStr.equals("")) {
			myUserDetailInfo.setHeight(Integer.valueOf(tempStr));
		}
		tempStr = personl_lovestate_et.getText().toString().trim();// 感情状态
		if (!tempStr.equals("")) {
			myUserDetailInfo.setIsmarried(Married.getValue(tempStr));
		}
		myUserDetailInfo.setBirthday(personl_brithday_et.getText().toString());// 出生年月
		tempStr = personl_blood_et.getText().toString().trim();// 血型
		if (!tempStr.equals("")) {
			myUserDetailInfo.setBlood(BloodTypes.getValue(tempStr));
		}

		tempStr = personl_star_et.getText().toString().trim();// 星座
		if (!tempStr.equals("")) {
			myUserDetailInfo.setConstellation(Constellation.getValue(tempStr));
		}

		myUserDetailInfo.setHobby(personl_feverate_et.getText().toString()
				.trim());// 个人爱好

		// The user id is the one taken in onCreate, not one read from the connection as ModifyTask
		// does.
		myUserDetailInfo.setUserId(iUserId);

		return myUserDetailInfo;
	}

	/**
	 * True when any of the five basic fields differs from the loaded row, with null and empty
	 * treated as equal; the detail fields are not compared. Needs mUserInfoImpl to be loaded.
	 */
	private boolean isModify() {
		String newmDescription = discription.getText().toString();
		if (!ifNullSetToEmpty(newmDescription).equals(
				ifNullSetToEmpty(mUserInfoImpl.getDescription())))
			return true;
		String newPhone = telephone.getText().toString();
		if (!ifNullSetToEmpty(newPhone).equals(
				ifNullSetToEmpty(mUserInfoImpl.getTelephone())))
			return true;
		String newMobile = mobile.getText().toString();
		if (!ifNullSetToEmpty(newMobile).equals(
				ifNullSetToEmpty(mUserInfoImpl.getMobile())))
			return true;
		String innerTelephone = inner_telephone_et.getText().toString();
		if (!ifNullSetToEmpty(innerTelephone).equals(
				ifNullSetToEmpty(mUserInfoImpl.getExtnumber())))
			return true;
		String email = information_email_et.getText().toString();
		if (!ifNullSetToEmpty(email).equals(
				ifNullSetToEmpty(mUserInfoImpl.getEmail())))
			return true;
		return false;
	}

	private String ifNullSetToEmpty(String value) {
		// Turns null into "" so a field left empty compares equal to a missing stored value.
		return Util.isNull(value) ? "" : value;
	}

	@Override
	protected void onDestroy() {
		// Set first so an upload callback that arrives during teardown returns early.
		isActivityFinishing = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// System back checks only isModify, not isChanged, so changing only detail fields does not
		// bring up the confirm dialog here.
		if (isModify()) {
			showReturnConfirmDialog();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		}
	}


	/**
	 * Replaces full-width commas with ASCII ones, then needs each piece to be 11 digits starting
	 * with 1, so "13800000000，13900000000" passes.
	 */
	private boolean isDataRight(String phone) {
		phone = phone.replace("，", ",");
		String[] phoneItem = phone.split(",");
		// 11位手机号码验证
		String phoneRegex = "^1\\d{10}$";
		Pattern p = Pattern.compile(phoneRegex);
		for (String string : phoneItem) {
			Matcher m = p.matcher(string);
			if (!m.matches())
				return false;
		}
		return true;
	}
	/**
	 * 获取用户基本信息头像并显示
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reloaded row from doInBackground; the default picture is shown first so something is
			// visible while a remote avatar loads.
			if (mUserInfoImpl != null) {
				Drawable defaultDrawable;
				if (mUserInfoImpl.getSex() == 2) {// 女
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {// 男
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {// 未知
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultDrawable);

				String defaultRemoteAvtar = "/images/avatar/0.png";
				final int size = Util.dp2Pixel(ClubPersonalInfoModifyActivity.this,
						50f);
				// Only a non-default avatar is fetched, asking for the ".60.png" variant at 50 dp
				// square.
				if (mUserInfoImpl.getAvatar() != null
						&& !defaultRemoteAvtar.equals(mUserInfoImpl.getAvatar())) {
					ImageFetcherParam data = new ImageFetcherParam(size, size,
							mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(ClubPersonalInfoModifyActivity.this);
					imageFetcher.loadImage(data, fImageView, defaultDrawable);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}

	/**
	 * 用户个人信息任务
	 */
	private class LoadMyspaceUserInfoTask extends
			AsyncTask<Integer, Void, MyDetailInfoImpl> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(MyDetailInfoImpl result) {
			super.onPostExecute(result);
			// The spinner is hidden and the form shown whether or not a record came back; with a
			// null result the detail fields stay blank.
			loading_progressbar.setVisibility(View.GONE);
			myspace_userinfo_ll.setVisibility(View.VISIBLE);
			if (result != null) {
				mySpaceDetailUserInfoImpl = result;

				personl_colleage_et.setText(result.getSchool());

				personl_address_et.setText(result.getAddress());

				personl_hometown_et.setText(result.getHometown());
				personl_lovestate_et.setText(Married.getName(result
						.getIsmarried()));
				// Age is the current year minus the first four chars of the stored birthday, only
				// when a birthday exists.
				int nowYear = Calendar.getInstance().get(Calendar.YEAR);

				String userBirthday = (String) result.getBirthday();
				if (userBirthday != null && !userBirthday.equals("")) {
					personl_age_et.setText(nowYear
							- Integer.valueOf(userBirthday.substring(0, 4))
							+ "");

				}

				personl_brithday_et.setText(userBirthday);

				int height = result.getHeight();
				// A stored height of -1 is shown as an empty field.
				if (height == -1) {
					personl_high_et.setText("");
				} else {
					personl_high_et.setText(height + "");
				}

				personl_lovestate_et.setText(Married.getName(result
						.getIsmarried()));

				personl_blood_et.setText(BloodTypes.getBloodTypeName(result
						.getBlood()));

				personl_star_et.setText(Constellation.getConsName(result
						.getConstellation()));

				personl_feverate_et.setText(result.getHobby());
			}
		}

		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {
			// The local provider is read only after the remote query got a good reply; if the
			// query fails, null is returned and the form keeps no details.
			MyDetailInfoImpl mname = null;
			boolean faile = loadUserInfoRemote(iUserId);
			if (faile) {
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
						.getInstance().getProvider(IMyDetialProvider.class);
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
						.getAtts(iUserId).getList();
				if (tempList.size() > 0) {
					mname = tempList.get(0);
				}
			}

			return mname;
		}

		private boolean loadUserInfoRemote(int user_id) {
			MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
					.getInstance().getProvider(IMyDetialProvider.class);
			MyDetailInfoImpl userDetail;
			// The newest stored update time goes into the query as maxtime; with no local rows an
			// empty string is sent.
			ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
					.getUpDateTime(user_id).getList();
			String maxUpdatetime = "";
			if (tempList.size() > 0) {
				userDetail = tempList.get(0);
				maxUpdatetime = userDetail.getUpdatetime();
			}

			// The query is attempted only on a connected, authenticated session.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isConnected() || !xm.isAuthenticated())
				return false;
			XMPPConnection conn = xm.getConnection();

			UserDetailPacket packet = new UserDetailPacket();
			UserDetailInfo info = new UserDetailInfo();
			info.setUserId(user_id);
			info.setIsread(1);
			// 查询最新的更新时间
			info.setMaxtime(maxUpdatetime);
			packet.addItem(info);

			PacketCollector collector = null;
			try {
				// The collector is created before the packet is sent so a fast reply with this
				// packet id is not missed, and it is cancelled in finally on every path.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				conn.sendPacket(packet);
				// Waits at most the Smack reply timeout; a timeout returns null and counts as
				// failure like an error reply.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (response == null
						|| response.getType() == IQ.IqType.ERROR) {
					return false;
				}
			} finally {
				if (collector != null)
					collector.cancel();
			}
			return true;
		}
	}

	/**
	 * 获取用户基本信息数据并显示
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without a local row the spinner is hidden but the form stays hidden too, and no
			// detail load starts.
			if (mUserInfoImpl == null) {
				loading_progressbar.setVisibility(View.GONE);
			} else {
				// Empty stored strings are set as null, which leaves the field empty and shows its
				// hint.
				telephone
						.setText(mUserInfoImpl.getTelephone() == null
								|| mUserInfoImpl.getTelephone()
										.equals("") ? null : mUserInfoImpl
								.getTelephone());
				mobile.setText(mUserInfoImpl.getMobile() == null
						|| mUserInfoImpl.getMobile().equals("") ? null
						: mUserInfoImpl.getMobile());
				discription
						.setText(mUserInfoImpl.getDescription() == null
								|| mUserInfoImpl.getDescription()
										.equals("") ? null : mUserInfoImpl
								.getDescription());
				information_email_et.setText(mUserInfoImpl.getEmail());
				inner_telephone_et.setText(mUserInfoImpl.getExtnumber());
				// Fills the signature counter here, in the same red-number format the signature
				// watcher uses.
				int count = 0;
				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();

				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);
				Drawable defaultDrawable;
				if (mUserInfoImpl.getSex() == 2) {// 女
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {// 男
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_man_default);
				} else {// 未知
					defaultDrawable = getResources().getDrawable(
							R.drawable.sex_null);
				}
				fImageView.setImageDrawable(defaultDrawable);

				String defaultRemoteAvtar = "/images/avatar/0.png";
				// 默认男人
				String defaultRemoteAvtar1 = "/images/avatar/1.png";
				// 默认女人
				String defaultRemoteAvtar2 = "/images/avatar/2.png";
				// The three server default avatars are not fetched; the sex-based drawable above
				// stays in their place.
				if (mUserInfoImpl.getAvatar() != null
						&& !defaultRemoteAvtar.equals(mUserInfoImpl
								.getAvatar())
						&& !defaultRemoteAvtar1.equals(mUserInfoImpl
								.getAvatar())
						&& !defaultRemoteAvtar2.equals(mUserInfoImpl
								.getAvatar())) {
					ImageFetcherParam data = new ImageFetcherParam(130, 130,
							mUserInfoImpl.getAvatar(),
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(ClubPersonalInfoModifyActivity.this);
					imageFetcher.loadImage(data, fImageView, defaultDrawable);
				}

				// The login name comes from shared preferences, not the database;
				// UpdateUserDetailTask compares against this same key to detect a rename.
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				personl_username_et.setText(loginName);
				personl_real_username_et.setText(mUserInfoImpl.getUserName());

				// The sex tag takes the stored code; the text shows "男" only for 1, and any other
				// code shows "女".
				personl_sex_tv.setTag(mUserInfoImpl.getSex());

				personl_sex_tv.setText(mUserInfoImpl.getSex() == 1 ? "男" : "女");

				// The detail load starts only after the basic row has been shown, on a serial
				// executor.
				new LoadMyspaceUserInfoTask().executeOnExecutor(
						ThreadUtils.SERIAL_EXECUTOR, new Integer[0]);
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}

	/**
	 * 保存更改信息异步操作
	 * 
	 */
	class UpdateUserDetailTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * True adds a new detail record on the server, false edits the existing one.
		 */
		private final boolean isCreate;

		public UpdateUserDetailTask(boolean isCreate) {
			this.isCreate = isCreate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The saved login name is read before any change; a different name in the form means
			// the user renamed their login.
			if (result) {// success
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				String newLoginName = personl_username_et.getText().toString();
				boolean isModify = false;
				if (newLoginName != null && !newLoginName.equals(loginName)) {
					isModify = true;// modify login name
				}

				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "保存成功");
				isChanged = false;
				if (!isModify) {
					// After the success tip has been shown for 1300 ms, broadcasts the refresh,
					// returns RESULT_OK and closes.
					mHeader.postDelayed(new Runnable() {
						public void run() {

							// 自定义广播机制
							Intent i = new Intent(
									"com.mos.activity.fragment.personal.REFRESH_USERINFO");
							sendBroadcast(i);
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(
									R.anim.in_from_left_half,
									R.anim.out_of_right);
						}
					}, 1300);
				} else {
					// After 1300 ms a rename logs out, drops the stored password, closes the
					// database, finishes every activity in the stack and opens LoginActivity in a
					// cleared task.
					mHeader.postDelayed(new Runnable() {
						public void run() {
							// logout and login again

							XmppManager.getInstance().logout();
							sharedPrefsUtils.removeParam("PASSWORD");
							DBHelper.getInstance().close();
							ActivityStack.getInstance().finishAllActivity();
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.setClass(ClubPersonalInfoModifyActivity.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.in_from_left_half,
									R.anim.out_of_right);
						}
					}, 1300);

				}
			} else {
				// On failure the controls disabled by ModifyTask.onPreExecute are enabled again so
				// the user can retry.
				save.setText("保 存");
				discription.setEnabled(true);
				mobile.setEnabled(true);
				telephone.setEnabled(true);
				save.setEnabled(true);

				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改失败");

			}

			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Form values are read here, on the background thread, through getNewUserInfo.
			return upDateUserInfo(getNewUserInfo(), isCreate);
		}

		/**
		 * 发送添加或修改用户详细信息的命令
		 */
		private Boolean upDateUserInfo(UserDetailInfo userInfo,
				boolean isCreate) {
			// Returns false when the record is null or the session is not connected and
			// authenticated.
			if (userInfo == null)
				return false;

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isConnected() || !xm.isAuthenticated())
				return false;
			XMPPConnection conn = xm.getConnection();

			UserDetailPacket packet = new UserDetailPacket();
			// The add or edit flag is set on the record itself before it goes into the SET packet.
			packet.setType(IQ.IqType.SET);
			if (isCreate)
				userInfo.setIsadd(1);
			else
				userInfo.setIsedit("1");
			packet.addItem(userInfo);
			// The collector is stored in the shared field and cancelled in finally whether the
			// send succeeds or throws.
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			// No reply or an error reply fails; any other reply is cast to UserDetailPacket and
			// counts as success.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			}
			UserDetailPacket tpacket = (UserDetailPacket) response;
			return (tpacket != null);
		}

	}

	// 添加或修改
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Locks the main inputs and save while both packets are in flight; both failure paths
			// undo exactly these changes.
			save.setText("保存中...");
			discription.setEnabled(false);
			mobile.setEnabled(false);
			telephone.setEnabled(false);
			save.setEnabled(false);
			progressDialog = new CProgressDialog(
					ClubPersonalInfoModifyActivity.this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {// success
				// Add unless a loaded detail record has a non-empty create date; the create date
				// is read into the local named school. No loaded record, or an empty date, means
				// add.
				boolean isAdd = true;
				if (mySpaceDetailUserInfoImpl != null) {
					String school = mySpaceDetailUserInfoImpl.getCreatedate();
					if (!Util.isNullOrEmpty(school)) {
						isAdd = false;
					}
				}
				// The progress dialog is left open; UpdateUserDetailTask dismisses it when the
				// second packet finishes.
				new UpdateUserDetailTask(isAdd).executeOnExecutor(
						ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);

			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				save.setText("保 存");
				discription.setEnabled(true);
				mobile.setEnabled(true);
				telephone.setEnabled(true);
				save.setEnabled(true);
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改失败");
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated())
				return false;
			XMPPConnection conn = XmppManager.getInstance().getConnection();
			PersonalPacket packet = new PersonalPacket();
			packet = new PersonalPacket();
			// Registered before the send so the reply to this packet id is caught.
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));

			PersonalInfo personlInfo;
			packet.setType(IQ.IqType.SET);

			personlInfo = new PersonalInfo();
			personlInfo.setDescription(discription.getText().toString());
			personlInfo.setMobile(mobile.getText().toString());
			personlInfo.setTelephone(telephone.getText().toString());
			personlInfo.setEmail(information_email_et.getText().toString());
			personlInfo
					.setExtnumber(inner_telephone_et.getText().toString());
			// The user id sent here comes from the live connection, not from iUserId.
			personlInfo.setUserId(conn.getUserId());

			// 新加用户名修改存储到本地
			personlInfo.setUsername(personl_username_et.getText().toString());
			personlInfo.setRealname(personl_real_username_et.getText()
					.toString());
			// The tag holds 0 until loaded or picked, otherwise the chosen sex code.
			personlInfo.setSex((Integer) personl_sex_tv.getTag());
			personlInfo.setAddress(personl_home_address.getText().toString());

			String defaultRemoteAvtar = "/images/avatar/0.png";
			// 默认男人
			String defaultRemoteAvtar1 = "/images/avatar/1.png";
			// 默认女人
			String defaultRemoteAvtar2 = "/images/avatar/2.png";

			// Picks the default avatar for the chosen sex: 2 uses 2.png, 1 uses 1.png, anything
			// else 0.png.
			String userAvatar = defaultRemoteAvtar;
			if (personlInfo.getSex() == 2) {
				userAvatar = defaultRemoteAvtar2;
			} else if (personlInfo.getSex() == 1) {
				userAvatar = defaultRemoteAvtar1;
			}

			// Only a user still on one of the three defaults gets the default swapped to match the
			// sex; a custom avatar is kept.
			if (mUserInfoImpl.getAvatar() != null
					&& (defaultRemoteAvtar.equals(mUserInfoImpl.getAvatar())
							|| defaultRemoteAvtar1.equals(mUserInfoImpl
									.getAvatar()) || defaultRemoteAvtar2
								.equals(mUserInfoImpl.getAvatar()))) {// 使用默认头像情况下才使用
				mUserInfoImpl.setAvatar(userAvatar);
			}

			// 上传的头像路径
			personlInfo
					.setAvatar(Util.isNullOrEmpty(avtar) ? mUserInfoImpl
							.getAvatar() : avtar);

			packet.addItem(personlInfo);
			conn.sendPacket(packet);
			IQ response = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// A reply timeout or error returns false and the local database is left untouched.
			if (response == null || response.getType() == IQ.IqType.ERROR)
				return false;
			System.out.println(response.toXML());
			IUserProvider dbProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			// The local row is updated only when the record carries no password.
			if (personlInfo.getPassword() == null) {
				dbProvider.updatePersonal(personlInfo);
			}

			return true;
		}

	}

}

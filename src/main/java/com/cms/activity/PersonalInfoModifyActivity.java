/*
 * Lets the signed-in user view and edit their profile: account name, real name, sex, contact
 * numbers, an avatar photo, and extended details such as school, birthday, height, blood type and
 * star sign, plus a WeChat bind and unbind control. On start, LoadPersonInfoTask reads the user
 * row from the local database, fills the form and chains LoadMyspaceUserInfoTask, which queries
 * the XMPP server and then reads the local detail table. An HTTP request separately fills the
 * phone-visibility and blood-type fields. Saving validates the form, uploads a newly cropped
 * avatar first when there is one, then runs ModifyTask for the basic fields and, on success,
 * UpdateUserDetailTask for the extended ones. Picker fields keep their chosen numeric id in the
 * view tag, and the save path reads it back from there.
 */
package com.cms.activity;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.thirdlogin.LoadBindWxInfoTask;
import com.cms.activity.thirdlogin.UnBindwxLoginTask;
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
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogWinXinUnbindConfirm;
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
import com.cms.xmpp.packet.PersonalPacket;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.PersonalInfo;
import com.cms.xmpp.packet.model.UserDetailInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

public class PersonalInfoModifyActivity extends BaseFragmentActivity {
	private static final String tag = PersonalInfoModifyActivity.class.getSimpleName();
	/**
	 * Folder where setPicToView writes the cropped avatar as mosfaceimage.jpg and from which
	 * uploadFile reads it back; setPicToView creates the folder if it is missing.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()+"/face/temp/";
	/**
	 * Shared by the upload step and both save tasks, so whichever step ends the save chain
	 * dismisses it; onDestroy also dismisses it so it does not outlive the window.
	 */
	private CProgressDialog progressDialog;
	private UIHeaderBarView mHeader;
	private EditText mobile;
	private EditText discription, telephone, inner_telephone_et, information_email_et;
	private TextView realname_input_tv;
	private ImageView fImageView;
	private EditText personl_username_et, personl_real_username_et;
	private TextView personl_sex_tv;
	private TextView personl_public_tv;
	private EditText personl_colleage_et;
	private EditText personl_address_et;
	private EditText personl_hometown_et;
	private TextView personl_lovestate_et;
	private TextView personl_age_et;
	private EditText personl_high_et;
	private TextView personl_brithday_et;
	private TextView personl_blood_et;
	private TextView personl_star_et;
	private EditText personl_feverate_et;
	/**
	 * name, path and houZhui are filled by parseJsonResult from the upload reply's FileId,
	 * FilePath and FileExt, then joined as path + name + houZhui into avtar.
	 */
	private String name;
	private String path;
	private String houZhui;
	/**
	 * Server path of a newly uploaded avatar; when it is non-empty, ModifyTask sends it in place
	 * of the avatar stored in mUserInfoImpl.
	 */
	private String avtar;
	/**
	 * Local user row, read on a background thread; it stays null until LoadPersonInfoTask
	 * finishes, and isModify returns false while it is null.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Extended details from the last LoadMyspaceUserInfoTask; a non-empty create date on it makes
	 * the next detail save an edit instead of an add.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	/**
	 * Collector for the reply to the most recent IQ request; ModifyTask and UpdateUserDetailTask
	 * each reassign it before sending.
	 */
	private PacketCollector collector;
	/**
	 * Id of the logged-in user taken from XmppManager, used as the key for every local lookup and
	 * remote request in this screen.
	 */
	private int iUserId;

	private LinearLayout myspace_userinfo_ll;
	private Button save;
	/**
	 * Non-null once a cropped photo has been decoded; when set, the save button uploads the avatar
	 * before saving the other fields.
	 */
	private Bitmap selectedPhotoBmp;
	private ProgressBar loading_progressbar;
	private SharedPreferencesUtils sharedPrefsUtils;
	private Context context;
	/**
	 * Set in onDestroy so a late upload callback returns before touching views or starting a save.
	 */
	private boolean isActivityFinishing;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private TextView sign_tip3_tv;
	TextView unbind_weixin_tv;
	String nickname;
	/**
	 * Set by most field listeners and cleared after a successful save or the header back button;
	 * the exit prompt on the back key uses isModify, not this flag.
	 */
	private boolean isChanged = false;
	MyFocusChangeListener focusChangeListener = new MyFocusChangeListener();
	private String selectedPhotoUri;
	TextView no_bind_tip_tv;
	LinearLayout ll_rootview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_modify);

		iUserId = XmppManager.getInstance().getUserId();

		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		context = this;
		initview();
		initOnClickLitener();

	}

	private void initview() {
		ll_rootview = (LinearLayout) findViewById(R.id.ll_rootview);
		// Tapping blank space moves focus to the root layout, so the focused field loses focus and
		// its focus listener can hide the keyboard; returning false lets the touch continue to
		// other handlers.
		ll_rootview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_rootview.setFocusable(true);
				ll_rootview.setFocusableInTouchMode(true);
				ll_rootview.requestFocus();
				return false;
			}
		});
		// Each label gets right padding equal to the star icon's width, so all listed labels end
		// the same distance from their input.
		Drawable d = getResources().getDrawable(R.drawable.xing);
		findViewById(R.id.tvUserName).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvRealUserName).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvSex).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tip1).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.mobile_tip).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.telphonte_tip).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.inner_telephone_tip).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.email_tip).setPadding(0, 0, d.getIntrinsicWidth(), 0);

		findViewById(R.id.tvColleage).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAddress).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHomeTown).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvLoveState).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvBrithday).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAge).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHeigh).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvBlood).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.tvStar).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		findViewById(R.id.person_feverate).setPadding(0, 0, d.getIntrinsicWidth(), 0);
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		personl_username_et = (EditText) findViewById(R.id.personl_username_et);
		personl_real_username_et = (EditText) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Sex tag starts at 0, meaning no choice yet; showSexDialog passes the tag as the checked
		// item and ModifyTask casts it to int, so it must always hold an Integer.
		personl_sex_tv.setTag(0);
		personl_public_tv = (TextView) findViewById(R.id.personl_public_tv);
		discription = (EditText) findViewById(R.id.personl_information_description);
		realname_input_tv = (TextView) findViewById(R.id.realname_input_tv);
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
		save = (Button) findViewById(R.id.personl_information_button_save);
		sign_tip3_tv = (TextView) findViewById(R.id.sign_tip3_tv);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
		unbind_weixin_tv = (TextView) findViewById(R.id.unbind_weixin_tv);
		// The unbind link stays hidden until a binding is confirmed by loadBindWxInfo or by a
		// broadcast.
		unbind_weixin_tv.setVisibility(View.GONE);
		no_bind_tip_tv = (TextView) findViewById(R.id.no_bind_tip_tv);
		// Tapping the not-bound hint starts WeChat authorization so the account can be bound.
		no_bind_tip_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initWeiXinCode();
			}
		});
		// The same listener object is set on every field; on a field's first focus change it swaps
		// in a field-specific listener that hides the keyboard.
		personl_real_username_et.setOnFocusChangeListener(focusChangeListener);
		discription.setOnFocusChangeListener(focusChangeListener);
		mobile.setOnFocusChangeListener(focusChangeListener);
		telephone.setOnFocusChangeListener(focusChangeListener);
		inner_telephone_et.setOnFocusChangeListener(focusChangeListener);
		information_email_et.setOnFocusChangeListener(focusChangeListener);
		personl_colleage_et.setOnFocusChangeListener(focusChangeListener);
		personl_address_et.setOnFocusChangeListener(focusChangeListener);
		personl_hometown_et.setOnFocusChangeListener(focusChangeListener);
		personl_lovestate_et.setOnFocusChangeListener(focusChangeListener);
		personl_age_et.setOnFocusChangeListener(focusChangeListener);
		personl_high_et.setOnFocusChangeListener(focusChangeListener);
		personl_feverate_et.setOnFocusChangeListener(focusChangeListener);

		// Three loads start together: the local user row, which chains the extended-detail load,
		// the WeChat binding status, and the HTTP detail request. LoadPersonInfoTask and getInfo
		// both set the phone-visibility tag, so the one that finishes last decides it.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		loadBindWxInfo();
		getInfo();

	}

	private void initOnClickLitener() {
		// Header back button hides the keyboard and leaves without the unsaved-changes prompt that
		// the system back key shows through onBackPressed.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// The keyboard is hidden only when a view has focus, because getCurrentFocus()
				// supplies the window token for the call.
				View view = getCurrentFocus();
				if (null != view) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);

				}
				finish();
				isChanged = false;
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
		// Tapping the avatar opens the camera/gallery menu and marks the form changed even if the
		// user then cancels.
		fImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showModifyfaceDialog();
				isChanged = true;
				Log.e("fImageView", isChanged + "");
			}
		});
		// Each picker-backed field below marks the form changed on tap and opens its single-choice
		// dialog, which stores the chosen id in the view's tag.
		personl_sex_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexDialog();
				isChanged = true;
				Log.e("personl_sex_tv", isChanged + "");
			}
		});
		personl_public_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPublicDialog();
				isChanged = true;
				Log.e("personl_sex_tv", isChanged + "");
			}
		});
		personl_lovestate_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_lovestate_et", isChanged + "");
				selectMarryState();
			}
		});
		personl_blood_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_blood_et", isChanged + "");
				selectBloodType();
			}
		});
		personl_star_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_star_et", isChanged + "");
				selectConstellationType();
			}
		});
		personl_brithday_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_brithday_et", isChanged + "");
				showDatePicker(v);
			}
		});
		// This watcher only logs; unlike the address, hometown and height watchers it does not set
		// isChanged.
		personl_colleage_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("personl_colleage_et", isChanged + "");
			}
		});

		// Address, hometown, age and height watchers all mark the form changed after any edit,
		// including text set by the load tasks.
		personl_address_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_address_et", isChanged + "");
			}
		});
		personl_hometown_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_hometown_et", isChanged + "");
			}
		});
		personl_age_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_age_et", isChanged + "");
			}
		});
		personl_high_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_high_et", isChanged + "");
			}
		});
		// Hobby marks the form changed on a click, not on text edits.
		personl_feverate_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_feverate_et", isChanged + "");
			}
		});

		// Validates in order and stops at the first failure with an error tip: login name, real
		// name and sex are required; office and extension numbers must match their patterns when
		// filled in; school, address and hometown are capped at 50 characters and hobby at 100.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login name is trimmed before the check, so input made only of spaces counts as
				// empty.
				String userNameStr = personl_username_et.getText().toString().trim();
				if (userNameStr == null || userNameStr.equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "用户名不能为空");
					return;
				}
				userNameStr = personl_real_username_et.getText().toString();
				if (userNameStr == null || userNameStr.trim().equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "真实姓名不能为空");
					return;
				}
				// The check reads the sex label's text, not its tag; ModifyTask later sends the
				// tag.
				if (Util.isNullOrEmpty(personl_sex_tv.getText().toString())) {
					DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "性别不能为空");
					return;
				}

				// Office phone is checked only when it holds something other than whitespace; an
				// empty field skips the pattern.
				String phoneString = telephone.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					if (!isTelphoneRight(phoneString)) {
						DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "办公电话格式不正确");
						return;
					}
				}

				phoneString = inner_telephone_et.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					if (!isInnerLineRight(phoneString)) {
						DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "内线电话格式不正确");
						return;
					}
				}

				phoneString = personl_colleage_et.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					// length() counts UTF-16 units, so 50 Chinese characters pass and 51 fail.
					if (phoneString.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "毕业院校不能超过50个字!");
						return;
					}
				}

				phoneString = personl_address_et.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					if (phoneString.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "居住地不能超过50个字!");
						return;
					}
				}

				phoneString = personl_hometown_et.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					if (phoneString.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "故乡不能超过50个字!");
						return;
					}
				}
				phoneString = personl_feverate_et.getText().toString();
				if (!(phoneString == null || phoneString.trim().equals(""))) {
					if (phoneString.length() > 100) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "爱好不能超过100个字!");
						return;
					}
				}
				// With a new cropped photo the avatar is uploaded first and the upload callback
				// starts ModifyTask; otherwise ModifyTask runs at once.
				if (selectedPhotoBmp != null) {
					uploadFile();
				} else {
					new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			// Splits on commas and requires every part to match; the loop stops at the first part
			// that fails. A part may be an optional 2 to 4 digit prefix with an optional dash,
			// then 11 digits with an optional leading 0, 7 or 8 digits, or a 3 or 4 digit area
			// code, a dash and 7 or 8 digits with an optional 1 to 4 digit extension. For example,
			// "010-12345678,13800000000" gives two parts and both match.
			private boolean isTelphoneRight(String telephone) {
				String[] s = telephone.split(",");
				boolean b = true;
				// 119-1234567-123
				String regex = "^(((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})[-](\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})"
						+ "|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))[ ]*[,][ ]*)*((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))?$";
				Pattern p = Pattern.compile(regex);
				for (String string : s) {
					Matcher m = p.matcher(string);
					b = m.matches();
					if (!b) {
						break;
					}
				}
				return b;
			}

			// Each comma-separated part must be 1 to 4 digits: "801,8023" passes and "12345"
			// fails. A space after a comma makes the next part fail, because split leaves the
			// space in the part and the pattern starts with a digit.
			private boolean isInnerLineRight(String str) {
				String[] s = str.split(",");
				boolean b = true;
				String regex = "^(\\d{1,4})([ ]*[,][ ]*\\d{1,4})*$";
				Pattern p = Pattern.compile(regex);
				for (String string : s) {
					Matcher m = p.matcher(string);
					b = m.matches();
					if (!b) {
						break;
					}
				}
				return b;
			}

			// Each comma-separated part must be one address with optional surrounding whitespace:
			// a local part of letters, digits, underscores or dashes with optional dot-separated
			// word runs, an @, one or more word runs each ending in a dot, and a final run of 2 to
			// 5 word characters.
			private boolean isEmailRight(String str) {
				String[] s = str.split(",");
				boolean b = true;
				String regex = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
				Pattern p = Pattern.compile(regex);
				for (String string : s) {
					Matcher m = p.matcher(string);
					b = m.matches();
					if (!b) {
						break;
					}
				}
				return b;
			}
		});

		// Real-name counter: reads the length from the field itself instead of the callback's
		// count, cuts the text to 30 characters, and shows the count with only the digits in red.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = personl_real_username_et.getText().toString();
				// When the field is empty, count keeps the callback's value, which is the number
				// of characters just inserted.
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					// setText runs this watcher again, but the text is then exactly 30 characters,
					// so the second call does not truncate and no loop forms; setSelection(30)
					// puts the cursor at the end.
					personl_real_username_et.setText(disContent);
					personl_real_username_et.setSelection(30);
					count = 30;
				}
				// The red span runs from index 3, after the three-character prefix, to length - 2,
				// before the two-character suffix; for "已输入12个字" (7 chars) it covers indices 3 to
				// 5, the digits "12".
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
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
				Log.e("personl_", isChanged + "");
			}
		};
		personl_real_username_et.addTextChangedListener(textWatcher);
		// Same counter and 30-character cap as the real-name watcher, applied to the description;
		// any non-empty description also re-enables the save button.
		TextWatcher filterMotto = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					discription.setText(disContent);
					discription.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (discription.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("discription", isChanged + "");
			}
		};
		discription.addTextChangedListener(filterMotto);

		// Office phone, mobile and email watchers re-enable save when the field is non-empty,
		// because ModifyTask and the upload callback disable it.
		telephone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (telephone.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("telephone", isChanged + "");
			}

		});
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (mobile.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("mobile", isChanged + "");
			}
		});

		inner_telephone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("inner_telephone_et", isChanged + "");
			}
		});
		information_email_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (information_email_et.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("information_email_et", isChanged + "");
			}
		});
		// Redraws the avatar when a profile refresh is broadcast, and switches between the bind
		// hint and the unbind link when binding results arrive.
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A refresh reloads the user row and redraws only the avatar, leaving the other
				// fields untouched.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					new LoadPersonHeadTask()
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else if (action.equals("com.cms.activity.action.set_nickname")) {
					// A non-empty nickname counts as a bound account.
					String nickname = intent.getStringExtra("nickname");
					if (!Util.isNullOrEmpty(nickname)) {
						no_bind_tip_tv.setVisibility(View.GONE);
						unbind_weixin_tv.setVisibility(View.VISIBLE);
					}
				} else if (action.equals("weixin_bind_ok")) {
					no_bind_tip_tv.setVisibility(View.GONE);
					unbind_weixin_tv.setVisibility(View.VISIBLE);
				} else if (action.equals("weixin_bind_error")) {
					no_bind_tip_tv.setVisibility(View.VISIBLE);
					unbind_weixin_tv.setVisibility(View.GONE);
				}
			}
		};
		// The receiver is registered on the activity context for these three actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		filter.addAction("com.cms.activity.action.set_nickname");
		filter.addAction("weixin_bind_ok");
		registerReceiver(refreshReceiver, filter);
		// Unbinding runs only after the user confirms in a dialog.
		unbind_weixin_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogWinXinUnbindConfirm dialogConfirm = DialogWinXinUnbindConfirm
						.getInstance("提示信息", "是否需要解除微信绑定",
								new DialogWinXinUnbindConfirm.OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										unbindWX();
									}
								});
				dialogConfirm.show(getSupportFragmentManager(), "dialog");

			}
		});
	}

	private void initWeiXinCode() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI wxapi = WXAPIFactory.createWXAPI(PersonalInfoModifyActivity.this, "YOUR_WECHAT_APP_ID", true);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		if (!wxapi.isWXAppInstalled()) {
			// 未安装微信
			Toast.makeText(PersonalInfoModifyActivity.this, "未检测到微信", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_bind_pay" + XmppManager.getInstance().getUserId() + "@0@" + XmppManager.getInstance().getUsername();
			wxapi.sendReq(req);
		}
	}

	/**
	 * Fetches the current WeChat binding; a non-empty nickname in the callback swaps the bind hint
	 * for the unbind link, and an empty one leaves the views as they are.
	 */
	private void loadBindWxInfo() {
		LoadBindWxInfoTask loadBindWxInfoTask = new LoadBindWxInfoTask(this, new LoadBindWxInfoTask.OnLoadBindCallBackInterface() {
			@Override
			public void onLoadBind(String nickname) {
				if (!Util.isNullOrEmpty(nickname)) {
					no_bind_tip_tv.setVisibility(View.GONE);
					unbind_weixin_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		loadBindWxInfoTask.executeOnExecutor(ThreadUtils.LOAD_WEIXIN_INFO);
	}

	/**
	 * Runs the unbind request; a positive flag counts as success and shows the bind hint again,
	 * while zero or a negative flag only shows a failure tip.
	 */
	private void unbindWX() {
		UnBindwxLoginTask loginTask = new UnBindwxLoginTask(context, new UnBindwxLoginTask.OnUnBindCallBackInterface() {
			@Override
			public void onUnBind(int flag) {
				if (flag > 0) { // 成功
					no_bind_tip_tv.setVisibility(View.VISIBLE);
					unbind_weixin_tv.setVisibility(View.GONE);
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "成功");
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "失败");
				}
			}
		});
		loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 性别对话框
	 */
	private void showSexDialog() {

		// Menu ids 1 and 2 are the values ModifyTask sends as sex; the current tag, 0 before any
		// choice, is passed as the checked item.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "男"));
		menus.add(new DialogUtils.Menu(2, "女"));
		int checkedItem = 0;
		if (personl_sex_tv.getTag() != null) {
			checkedItem = (int) personl_sex_tv.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("性别", menus,
				checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						personl_sex_tv.setTag(obj.id);
						personl_sex_tv.setText(obj.name);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 显示/隐藏
	 */
	private void showPublicDialog() {
		// Ids 1 (hidden) and 2 (public) match the MobilePhoneIsPublic codes that getInfo writes
		// into the same tag and that ModifyTask sends.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "隐藏"));
		menus.add(new DialogUtils.Menu(2, "公开"));
		int checkedItem = 0;
		if (personl_public_tv.getTag() != null) {
			checkedItem = (int) personl_public_tv.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("是否公开",
				menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener
				() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						personl_public_tv.setTag(obj.id);
						personl_public_tv.setText(obj.name);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Menu ids come from Married.getValue on the label, and getNewUserInfo maps the shown label
	 * back through the same call, so the text and the sent code stay in step; -1 means nothing is
	 * checked yet.
	 */
	private void selectMarryState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(Married.getValue("保密"), "保密"));
		menus.add(new DialogUtils.Menu(Married.getValue("已婚"), "已婚"));
		menus.add(new DialogUtils.Menu(Married.getValue("未婚"), "未婚"));
		int checkedItem = -1;
		if (personl_lovestate_et.getTag() != null) {
			checkedItem = (int) personl_lovestate_et.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("感情状态", menus,
				checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						personl_lovestate_et.setText(obj.name);
						personl_lovestate_et.setTag(obj.id);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Blood-type ids come from BloodTypes.getValue on each label, matching how getNewUserInfo
	 * converts the shown label when saving.
	 */
	private void selectBloodType() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("A型血"), "A型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("AB型血"), "AB型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("B型血"), "B型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("O型血"), "O型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("Rh型血"), "Rh型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("不清楚"), "不清楚"));
		int checkedItem = -1;
		if (personl_blood_et.getTag() != null) {
			checkedItem = (int) personl_blood_et.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("血型", menus,
				checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						personl_blood_et.setText(obj.name);
						personl_blood_et.setTag(obj.id);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Star-sign ids come from Constellation.getValue on each label; the tag keeps the chosen id
	 * and the text keeps the label that getNewUserInfo converts back.
	 */
	private void selectConstellationType() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(Constellation.getValue("保密"), "保密"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("白羊座"), "白羊座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("金牛座"), "金牛座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("双子座"), "双子座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("巨蟹座"), "巨蟹座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("狮子座"), "狮子座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("处女座"), "处女座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("天秤座"), "天秤座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("天蝎座"), "天蝎座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("射手座"), "射手座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("摩羯座"), "摩羯座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("水瓶座"), "水瓶座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("双鱼座"), "双鱼座"));
		int checkedItem = -1;
		if (personl_star_et.getTag() != null) {
			checkedItem = (int) personl_star_et.getTag();
		}
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("星座", menus,
				checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						personl_star_et.setText(obj.name);
						personl_star_et.setTag(obj.id);
					}
				});
		dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Writes the chosen date into the clicked view as yyyy-MM-dd and sets age to the current year
	 * minus the birth year; a birth year 30 years back shows 30 whether or not this year's
	 * birthday has passed.
	 */
	private void showDatePicker(final View v) {

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		// c is now; it seeds the picker and supplies the current year for the age calculation.
		final Calendar c = Calendar.getInstance();

		com.cms.base.widget.DialogUtils.showTaskRequestDatePickerDialog(this,
				"请选择您的出生日期", null, c, null, new com.cms.base.widget.DialogUtils.DefaultOnDialogListener<Calendar>() {

					@Override
					public void onDialogSubmit(Calendar cal) {
						String brithday = sdf.format(cal.getTime());
						((TextView) v).setText(brithday);
						int nowYear = c.get(Calendar.YEAR);
						// substring(0, 4) relies on the yyyy-MM-dd format, which puts the
						// four-digit year first.
						personl_age_et.setText((nowYear - Integer.valueOf(brithday.substring(0, 4))) + "");
					}
				});
	}

	/**
	 * Bottom menu: position 0 opens the camera under request code 2, position 1 opens the gallery
	 * under code 1, and position 2 (cancel) only closes the menu.
	 */
	private void showModifyfaceDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu = new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_top);
		menus.add(menu);
		menu = new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_bottom);
		menus.add(menu);

		menu = new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single);
		menus.add(menu);

		DialogUtils.showPopupMenuFromBottom(this, menus,
				new com.cms.base.widget.DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {
						if (position == 0) {
							// The camera writes its full-size image to mosfaceimage.jpg in
							// external storage, and onActivityResult case 2 reads it from there
							// because no data comes back with the result.
							try {
								// 设置拍照的返回码为2
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定文件的输出路径
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"mosfaceimage.jpg")));
								// 启动拍照activity，返回结果，返回码为2则为拍照返回
								startActivityForResult(intent, 2);
							} catch (Exception e) {
								Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else if (position == 1) {
							// Gallery picks come back with the image URI in the result data,
							// handled by case 1.
							try {
								// 从相册获取照片，返回码为1
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK, null);
								intentFromGallery.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intentFromGallery, 1);
							} catch (Exception e) {
								Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Shown by onBackPressed when isModify finds unsaved contact changes; confirming leaves
	 * without saving.
	 */
	private void showReturnConfirmDialog() {
		String title = context.getResources().getString(
				R.string.dialog_title_tips);
		DialogTitleWithContent dialog = DialogTitleWithContent
				.getInstance(
						title,
						"您还未进行保存,确定要退出个人信息修改吗？",
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								finish();
								overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
							}
						});
		dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * Request codes chain: gallery (1) and camera (2) both pass the image to CropPicActivity,
	 * which returns under 3, and only that result reaches setPicToView. Any result other than
	 * RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						startPhotoZoom(data.getData());
					}
					break;
				case 2:
					File temp = new File(Environment.getExternalStorageDirectory()
							+ "/mosfaceimage.jpg");
					startPhotoZoom(Uri.fromFile(temp));
					break;
				case 3:
					if (data != null) {
						setPicToView(data);
						// Save is re-enabled because a new avatar is itself something to save.
						save.setEnabled(true);
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The source URI goes to the cropper as the "uri" extra; its result returns under request code
	 * 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, CropPicActivity.class);
		// 传递原图路径
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * Reads the cropper output from the "data" extra's folder plus "/temp.jpg", re-encodes it as
	 * JPEG at quality 100 into tempLocalFacePath as mosfaceimage.jpg for upload, shows it, keeps
	 * the bitmap as the sign that an upload is due, and deletes the cropper's file.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			File tempFile = new File(extras.getString("data") + "/temp.jpg");
			Bitmap photo;
			try {
				// If the cropper's file is missing, the method returns and any earlier selection
				// stays as it was.
				photo = BitmapFactory.decodeStream(new FileInputStream(tempFile));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file
						.getPath() + "/mosfaceimage.jpg");
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is shown and kept even when writing the upload copy failed, since that
			// exception is only logged.
			fImageView.setImageBitmap(photo);
			selectedPhotoBmp = photo;
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Uploads the saved avatar through AttachmentManager: the query URL and post URL are passed
	 * with form fields for user id, client, model, origin and file size, and taskResult receives
	 * the outcome and continues the save chain.
	 */
	private void uploadFile() {
		progressDialog = DialogUtils.showProgressDialog(this, "上传头像中...");

		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(
				0, "上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "1");
		String localpath = tempLocalFacePath+"/mosfaceimage.jpg";
		formParams.put("origin", "0");
		// File.length() returns 0 when the file is absent, so size is 0 if setPicToView did not
		// write it.
		formParams.put("size", String.valueOf(new File(localpath).length()));

		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam param = new UploadParam(0, iUserId, localpath, queryUrl,
				postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param,
				new AuthorityRunnable.OnAuthorityListener() {

					@Override
					public void authoritySuccess(String fileToken, int position) {

					}

					@Override
					public void authorityFailure() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Builds the extended-detail payload from the form: blank height, marital status, blood type
	 * and star sign are left unset instead of being sent as empty, and labels are mapped back to
	 * their numeric codes.
	 */
	private UserDetailInfo getNewUserInfo() {
		UserDetailInfo userInfo = new UserDetailInfo();
		userInfo.setSchool(personl_colleage_et.getText().toString());
		userInfo.setAddress(personl_address_et.getText().toString());
		userInfo.setHometown(personl_hometown_et.getText().toString());
		String tempStr = personl_high_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setHeight(Integer.valueOf(tempStr));
		}
		tempStr = personl_lovestate_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			// Married.getValue turns the shown label back into the code that the marital-status
			// dialog used as its menu id.
			userInfo.setIsmarried(Married.getValue(tempStr));
		}
		userInfo.setBirthday(personl_brithday_et.getText().toString());
		tempStr = personl_blood_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setBlood(BloodTypes.getValue(tempStr));
		}
		tempStr = personl_star_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setConstellation(Constellation.getValue(tempStr));
		}
		// The user id is set last so the server can match the record to this user.
		userInfo.setHobby(personl_feverate_et.getText().toString().trim());
		userInfo.setUserId(iUserId);
		return userInfo;
	}

	/**
	 * Posts the user id to GetUserDetailJson over HTTP; a result code above 0 fills phone
	 * visibility and blood type, and any other code changes nothing.
	 */
	private void getInfo() {
		NetManager netManager = new NetManager(context);
		String url = "/account/GetUserDetailJson";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", iUserId + "");
		netManager.post("GetUserDetailJson", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code > 0) { //<!--MobilePhoneIsPublic:1.隐藏 2.公开-->
					String ispublic = res.getStringValue("MobilePhoneIsPublic");
					int publicMobile;
					MainType mainType = MainType.getObj();
					// In WeiLing mode any MobilePhoneIsPublic value other than 1 counts as public;
					// otherwise only 2 does. A value of 0 therefore shows public in the first case
					// and hidden in the second. The tag always ends as 1 or 2, matching the
					// visibility dialog's ids.
					if (mainType.isWeiLing()) {
						personl_public_tv.setText(Integer.parseInt(ispublic) != 1 ? "公开" : "隐藏");
						publicMobile = Integer.parseInt(ispublic) != 1 ? 2 : 1;
					} else {
						personl_public_tv.setText(Integer.parseInt(ispublic) == 2 ? "公开" : "隐藏");
						publicMobile = Integer.parseInt(ispublic) == 2 ? 2 : 1;
					}
					personl_public_tv.setTag(publicMobile);
					String blood = res.getStringValue("Blood");
					// An empty Blood code shows the not-selected text and leaves the tag unset, so
					// the blood dialog opens with nothing checked.
					if (TextUtils.isEmpty(blood)) {
						personl_blood_et.setText("未选择");
					} else {
						personl_blood_et.setText(res.getStringValue("BloodText")); //血型
						personl_blood_et.setTag(Integer.parseInt(blood));
					}
				}
			}
		});
	}

	/**
	 * Compares description, office phone, mobile, extension and email with the stored row,
	 * treating null as empty, and returns true at the first difference. Other fields are not
	 * compared, so changing only them leaves without a prompt.
	 */
	private boolean isModify() {
		if (mUserInfoImpl == null) {
			return false;
		}
		String newmDescription = discription.getText().toString();
		if(ifNullSetToEmpty(newmDescription).equals(ifNullSetToEmpty(mUserInfoImpl.getDescription()))){
			String newPhone = telephone.getText().toString();
			if(ifNullSetToEmpty(newPhone).equals(ifNullSetToEmpty(mUserInfoImpl.getTelephone()))){
				String newMobile = mobile.getText().toString();
				if(ifNullSetToEmpty(newMobile).equals(ifNullSetToEmpty(mUserInfoImpl.getMobile()))){
					String innerTelephone = inner_telephone_et.getText().toString();
					if(ifNullSetToEmpty(innerTelephone).equals(ifNullSetToEmpty(mUserInfoImpl.getExtnumber()))){
						String email = information_email_et.getText().toString();
						if(ifNullSetToEmpty(email).equals(ifNullSetToEmpty(mUserInfoImpl.getEmail()))){
							return false;
						}else{
							return true;
						}
					}else{
						return true;
					}
				}else{
					return true;
				}
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Maps null to "" so the comparisons in isModify treat a missing stored value and an empty
	 * field as equal.
	 */
	private String ifNullSetToEmpty( String value) {
		if(Util.isNull(value)){
			return "";
		}
		return value;
	}

	/**
	 * Replaces full-width commas with ASCII ones, splits, and requires each part to be 11 digits
	 * starting with 1; "13800000000，13900000000" passes, and "2380000000" fails on its first
	 * digit.
	 */
	private boolean isDataRight(String str) {
		String[] s = str.replace("，", ",").split(",");
		boolean b = true;
		String regex = "^1\\d{10}$";
		Pattern p = Pattern.compile(regex);
		for (String string : s) {
			Matcher m = p.matcher(string);
			b = m.matches();
			if (!b) {
				break;
			}
		}
		return b;
	}



	@Override
	protected void onDestroy() {
		// Set before dismissing the dialog, so a later upload callback sees it and stops.
		isActivityFinishing = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	  /**
	   * Receives the avatar upload result from AttachmentHandler; on success it records the new
	   * avatar path and continues the save with ModifyTask.
	   */
	  class UploadPersonalFaceTaskResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip,
											   long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// Cancelling reports progress against the avatar view, the only item this upload
			// tracks.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute() {
			// The upload dialog closes first, because ModifyTask opens its own progress dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (isActivityFinishing) {
				return;
			}
			// data[0] == 1 is the success signal from the attachment layer; anything else shows an
			// upload-failed tip and stops the save.
			if (data[0] == 1) {
				parseJsonResult();
				// If parsing fails, name, path and houZhui keep their earlier values, which may
				// still be null.
				avtar = path + name + houZhui;
				System.out.println(avtar);
				// Save stays disabled until ModifyTask or UpdateUserDetailTask re-enables it on
				// failure.
				save.setEnabled(false);
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				// The local row gets the new avatar before the profile save, so it is updated even
				// if the later save fails.
				userProvider.updateUserAvatar(iUserId, avtar);
				new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {

			return fImageView;
		}

		/**
		 * Takes FileId, FilePath and FileExt from the first entry of the reply's Data array; any
		 * JSON error is logged and leaves the fields as they were.
		 */
		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(tag, json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsList = jsonObject.getJSONArray("Data");
					JSONObject j = (JSONObject) jsList.opt(0);
					name = j.getString("FileId");
					path = j.getString("FilePath");
					houZhui = j.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the confirm dialog only when isModify finds changed contact fields; otherwise it
		// leaves with the same slide animation as the header back button.
		if (isModify()) {
			showReturnConfirmDialog();
		} else {

			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		}
	}

	/**
	 * Sends the basic profile as an XMPP IQ SET and waits for the matching reply. On success it
	 * chains UpdateUserDetailTask, which ends the save; on failure it closes the dialog and
	 * re-enables the form.
	 */
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The main inputs and the save button are disabled while the request runs, so they
			// cannot be edited or submitted twice.
			save.setText("保存中...");
			discription.setEnabled(false);
			mobile.setEnabled(false);
			telephone.setEnabled(false);
			save.setEnabled(false);
			progressDialog = new CProgressDialog(PersonalInfoModifyActivity.this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The detail save is an add unless an extended record with a create date was
				// loaded.
				boolean isAdd = true;
				if (mySpaceDetailUserInfoImpl != null) {
					String school = mySpaceDetailUserInfoImpl.getCreatedate();
					if (!Util.isNullOrEmpty(school)) {
						isAdd = false;
					}
				}
				new UpdateUserDetailTask(isAdd).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				save.setText("保 存");
				discription.setEnabled(true);
				mobile.setEnabled(true);
				telephone.setEnabled(true);
				save.setEnabled(true);
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success;
			XmppManager xmpp = XmppManager.getInstance();
			// xmppPreExecute runs before the connection and login checks; if either fails, the
			// task reports failure without sending anything.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = XmppManager.getInstance().getConnection();
				PersonalPacket packet = new PersonalPacket();
				new PersonalPacket();
				// Filtering on the packet id means the collector receives only the reply to this
				// request.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				packet.setType(IQ.IqType.SET);
				PersonalInfo info = new PersonalInfo();
				info.setDescription(discription.getText().toString());
				info.setMobile(mobile.getText().toString());
				info.setTelephone(telephone.getText().toString());
				info.setEmail(information_email_et.getText().toString());
				info.setExtnumber(inner_telephone_et.getText().toString());
				info.setUserId(conn.getUserId());
				info.setUsername(personl_username_et.getText().toString());// 用户名必填
				info.setRealname(personl_real_username_et.getText().toString());// 必填
				// These casts require the sex and visibility tags to hold Integers; a null tag
				// would throw here.
				info.setSex((int) personl_sex_tv.getTag());// 必填
				info.mobilephoneispublic = (int) personl_public_tv.getTag();
				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar1 = "/images/avatar/1.png";
				String defaultRemoteAvatar2 = "/images/avatar/2.png";
				// When the stored avatar is one of the three default images, it is swapped for the
				// default that matches the chosen sex: 2 gives 2.png, 1 gives 1.png, anything else
				// gives 0.png. A custom avatar is kept.
				String userAvatar = defaultRemoteAvatar;
				if (info.getSex() == 2) {
					userAvatar = defaultRemoteAvatar2;
				} else if (info.getSex() == 1) {
					userAvatar = defaultRemoteAvatar1;
				}
				if (mUserInfoImpl.getAvatar() != null
						&& (defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar()) || defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar()))) {
					mUserInfoImpl.setAvatar(userAvatar);
				}
				// A freshly uploaded avatar path wins over the stored one.
				info.setAvatar(Util.isNullOrEmpty(avtar) ? mUserInfoImpl.getAvatar() : avtar);
				packet.addItem(info);
				conn.sendPacket(packet);
				// nextResult returns null when no reply arrives within Smack's reply timeout,
				// which counts as failure below.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					System.out.println(response.toXML());
					IUserProvider dbProvider = DBHelper.getInstance().getProvider(
							IUserProvider.class);
					// The local row is updated only after the server accepts the change, and only
					// when the packet carries no password.
					if (info.getPassword() == null) {
						dbProvider.updatePersonal(info);
					}
					success = true;
				} else {
					success = false;
				}
			} else {
				success = false;
			}
			return success;
		}
	}


	/**
	 * Sends the extended details as an XMPP IQ SET, flagged as an add (isadd = 1) or an edit
	 * (isedit = "1") according to isCreate, and finishes the save chain.
	 */
	class UpdateUserDetailTask extends AsyncTask<Void, Void, Boolean> {
		private final boolean isCreate;

		public UpdateUserDetailTask(boolean isCreate) {
			this.isCreate = isCreate;
		}

		/**
		 * On success, compares the login name in the form with the saved USERNAME. If it is
		 * unchanged, after a 1300 ms delay during which the success tip shows, the task broadcasts
		 * a refresh, returns RESULT_OK and finishes. If it changed, it logs out, removes the saved
		 * password, closes the database, finishes all activities and opens the login screen.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				String newLoginName = personl_username_et.getText().toString();
				boolean isModify = false;
				// Any difference, including clearing the field, counts as a changed login name and
				// forces a new login.
				if (newLoginName != null && !newLoginName.equals(loginName)) {
					isModify = true;
				}
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "保存成功");
				isChanged = false;
				if (!isModify) {
					mHeader.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO");
							sendBroadcast(i);
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
						}
					}, 1300);
				} else {
					mHeader.postDelayed(new Runnable() {
						@Override
						public void run() {
							XmppManager.getInstance().logout();
							sharedPrefsUtils.removeParam("PASSWORD");
							DBHelper.getInstance().close();// 关闭数据库连接
							ActivityStack.getInstance().finishAllActivity();
							Intent i = new Intent();
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.setClass(PersonalInfoModifyActivity.this, LoginActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
						}
					}, 1300);
				}
			} else {
				// On failure the form is unlocked and the button label restored, as in
				// ModifyTask's failure path.
				save.setText("保 存");
				discription.setEnabled(true);
				mobile.setEnabled(true);
				telephone.setEnabled(true);
				save.setEnabled(true);
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The payload is read from the views on the worker thread, after ModifyTask has
			// already succeeded.
			UserDetailInfo userInfo = getNewUserInfo();
			return upDateUserInfo(userInfo, isCreate);
		}

		/**
		 * 更新个人资料属性
		 */

		private Boolean upDateUserInfo(UserDetailInfo userInfo,
									   boolean isCreate) {
			Boolean success;
			// A null payload fails at once without contacting the server.
			if (userInfo == null) {
				success = false;
			} else {
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isConnected() && xm.isAuthenticated()) {
					XMPPConnection conn = xm.getConnection();
					UserDetailPacket packet = new UserDetailPacket();
					packet.setType(IQ.IqType.SET);
					// Only one of the two flags is set, so the server receives either an add or an
					// edit, never both.
					if (isCreate) {
						userInfo.setIsadd(1);
					} else {
						userInfo.setIsedit("1");
					}
					packet.addItem(userInfo);
					collector = conn.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					IQ response = null;
					// The collector is cancelled in finally, so it is released whether the send
					// succeeds, times out or throws.
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null) {
							collector.cancel();
						}
					}
					// Success needs a non-null, non-error reply; the reply's contents are not
					// read.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						UserDetailPacket tpacket = (UserDetailPacket) response;
						success = tpacket != null;
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			}
			return success;
		}
	}

	/**
	 * 加载个人信息
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * When the user row is missing, only the spinner is hidden and the form stays empty;
		 * otherwise the fields are filled and the extended-detail load starts.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl == null) {
				loading_progressbar.setVisibility(View.GONE);
			} else {
				// Empty stored strings are set as null so the fields show their hints instead of
				// blank text.
				telephone.setText((mUserInfoImpl.getTelephone() == null || mUserInfoImpl
						.getTelephone().equals("")) ? null : mUserInfoImpl.getTelephone());
				mobile.setText((mUserInfoImpl.getMobile() == null || mUserInfoImpl
						.getMobile().equals("")) ? null : mUserInfoImpl.getMobile());

				discription.setText((mUserInfoImpl.getDescription() == null || mUserInfoImpl
						.getDescription().equals("")) ? null : mUserInfoImpl.getDescription());

				// An empty email shows a not-bound placeholder as editable text rather than as a
				// hint.
				if (Util.isNullOrEmpty(mUserInfoImpl.getEmail())) {
					information_email_et.setText("未绑定");
				} else {
					information_email_et.setText(mUserInfoImpl.getEmail());
				}

				inner_telephone_et.setText(mUserInfoImpl.getExtnumber());

				// The description counter is refreshed here once, in addition to the description
				// watcher that runs when setText above changes the text.
				int count = 0;
				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);

				Drawable df;
				// A placeholder chosen by sex (2 woman, 1 man, else none) is shown first and
				// reused as the placeholder while a custom avatar downloads.
				if (mUserInfoImpl.getSex() == 2) {
					df = getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					df = getResources().getDrawable(R.drawable.sex_man_default);
				} else {
					df = getResources().getDrawable(R.drawable.sex_null);
				}

				fImageView.setImageDrawable(df);

				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar1 = "/images/avatar/1.png";
				String defaultRemoteAvatar2 = "/images/avatar/2.png";
				// Only avatars other than the three defaults are fetched, requesting path +
				// ".60.png" at 130 px.
				if (mUserInfoImpl.getAvatar() != null
						&& !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
						&& !defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar())
						&& !defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
					final int avatarSize = 130;
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(avatarSize,
							avatarSize, mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher loadImage = ImageFetcherFectory
							.getHttpImageFetcher(PersonalInfoModifyActivity.this);
					loadImage.loadImage(data, fImageView, df);
				}

				// The login name comes from shared preferences, not the user row;
				// UpdateUserDetailTask later compares against the same key.
				String loginName = sharedPrefsUtils.getParam("USERNAME", "");
				personl_username_et.setText(loginName);
				personl_real_username_et.setText(mUserInfoImpl.getUserName());
				personl_sex_tv.setTag(mUserInfoImpl.getSex());
				// Any sex value other than 1 shows the female label, while the tag keeps the raw
				// value.
				personl_sex_tv.setText(mUserInfoImpl.getSex() == 1 ? "男"
						: "女");
				// <!--MobilePhoneIsPublic:1.隐藏 2.公开-->
				personl_public_tv.setTag(mUserInfoImpl.mobilephoneispublic);
				// The extended load runs only after the user row has loaded, on the serial
				// executor.
				new LoadMyspaceUserInfoTask()
						.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			// Assigns the shared field on the worker thread; onPostExecute reads it on the main
			// thread after this returns.
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}

	/**
	 * Asks the server for detail changes since the newest local update time, then reads the first
	 * row of the local detail table and fills the extended fields.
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
			// The spinner is hidden and the section shown even when nothing loaded, so the fields
			// appear empty but editable.
			loading_progressbar.setVisibility(View.GONE);
			myspace_userinfo_ll.setVisibility(View.VISIBLE);
			if (result != null) {
				mySpaceDetailUserInfoImpl = result;
				personl_colleage_et.setText(result.getSchool());
				personl_address_et.setText(result.getAddress());
				personl_hometown_et.setText(result.getHometown());
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				Calendar c = Calendar.getInstance();
				int nowYear = c.get(Calendar.YEAR);
				String userBirthday = result.getBirthday();
				if (userBirthday != null && !userBirthday.equals("")) {
					// Age is the current year minus the first four characters of the stored
					// birthday, the same rule showDatePicker uses.
					personl_age_et.setText((nowYear - Integer.valueOf(userBirthday.substring(0, 4))) + "");
				}
				personl_brithday_et.setText(userBirthday);
				int height = result.getHeight();
				// A height of -1 means unset and shows as an empty field.
				if (height == -1) {
					personl_high_et.setText("");
				} else {
					personl_high_et.setText(height + "");
				}

				personl_lovestate_et.setText(Married.getName(result
						.getIsmarried()));
				personl_star_et.setText(Constellation.getConsName(result.getConstellation()));
				// A hobby that is empty or contains the text "null" is shown blank, and its hint
				// is cleared too.
				if (TextUtils.isEmpty(result.getHobby())) {
					personl_feverate_et.setText("");
					personl_feverate_et.setHint("");
				} else if (result.getHobby().contains("null")) {
					personl_feverate_et.setText("");
					personl_feverate_et.setHint("");
				} else {
					personl_feverate_et.setText(result.getHobby());
				}
			}
		}

		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {
			MyDetailInfoImpl impl = null;
			if (loadUserInfoRemote(iUserId)) {
				/** 加载详情数据 **/
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
						.getInstance().getProvider(IMyDetialProvider.class);
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList) provider
						.getAtts(iUserId).getList();
				if (tempList.size() > 0) {
					impl = tempList.get(0);
				}
			}
			return impl;
		}

		/**
		 * Sends isread = 1 with maxtime set to the newest local update time, or empty when there
		 * are no local rows, and counts any non-error reply within the timeout as success. The
		 * reply's contents are not read here.
		 */
		private boolean loadUserInfoRemote(int userId) {
			Boolean success = true;
			MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
					.getInstance().getProvider(IMyDetialProvider.class);
			ArrayList<MyDetailInfoImpl> tempList = (ArrayList) provider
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
				UserDetailPacket packet = new UserDetailPacket();
				UserDetailInfo userInfo = new UserDetailInfo();
				userInfo.setUserId(userId);
				userInfo.setIsread(1);
				userInfo.setMaxtime(maxUpdatetime);
				packet.addItem(userInfo);
				IQ response = null;
				PacketCollector collector = null;
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null
						&& response.getType() != IQ.IqType.ERROR) {
					success = true;
				} else {
					success = false;
				}
			} else {
				success = false;
			}
			return success;
		}
	}

	/**
	 * Reloads the user row and redraws only the avatar; unlike the first load it treats only 0.png
	 * as the default image and uses a 50 dp size.
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mUserInfoImpl != null)
			{
				Drawable drawable;
				if (mUserInfoImpl.getSex() == 2) {
					drawable = getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					drawable = getResources().getDrawable(R.drawable.sex_man_default);
				} else {
					drawable = getResources().getDrawable(R.drawable.sex_null);
				}
				fImageView.setImageDrawable(drawable);

				String defaultRemoteAvatar = "/images/avatar/0.png";
				int avatarSize = Util.dp2Pixel(PersonalInfoModifyActivity.this, 50);
				if (mUserInfoImpl.getAvatar() != null && !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(avatarSize,
							avatarSize, mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher mImageFetcher = ImageFetcherFectory
							.getHttpImageFetcher(PersonalInfoModifyActivity.this);
					mImageFetcher.loadImage(data, fImageView, drawable);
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

	/**
	 * On a field's first focus change it replaces itself with a listener that hides the keyboard
	 * for that field on every later gain or loss of focus. That first event does nothing else, and
	 * fields without a case here, such as age and height, keep this listener and get no keyboard
	 * handling.
	 */
	class MyFocusChangeListener implements android.view.View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			switch (id) {
				case R.id.personl_real_username_et:
					personl_real_username_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_real_username_et.getWindowToken(), 0);
						}
					});
					break;

				case R.id.personl_information_description:
					discription.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(discription.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_information_mobile:
					mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mobile.getWindowToken(), 0);

						}
					});
					break;
				case R.id.personl_information_telephone:
					telephone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(telephone.getWindowToken(), 0);

						}
					});
					break;
				case R.id.personl_information_inner_telephone:
					inner_telephone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inner_telephone_et.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_information_email:
					information_email_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(information_email_et.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_colleage_et:
					personl_colleage_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_colleage_et.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_address_et:
					personl_address_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_address_et.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_hometown_et:
					personl_hometown_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_hometown_et.getWindowToken(), 0);
						}
					});
					break;
				case R.id.personl_lovestate_et:
					personl_lovestate_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_lovestate_et.getWindowToken(), 0);
						}
					});
					break;

				case R.id.personl_feverate_et:
					personl_feverate_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(personl_feverate_et.getWindowToken(), 0);
						}
					});
					break;
			}
		}
	}
}

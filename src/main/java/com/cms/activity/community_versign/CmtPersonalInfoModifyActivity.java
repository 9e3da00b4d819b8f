/*
 * Lets the signed-in user view and edit their profile, then saves it to the server over XMPP.
 * LoadPersonInfoTask reads the cached user row from the local database and fills the contact
 * fields and face. It then chains LoadMyspaceUserInfoTask, which asks the server for the detail
 * record before filling the remaining fields. Save validates the form and, when a cropped face
 * exists, uploads it over HTTP first. It then sends a PersonalPacket SET (ModifyTask) and after
 * that a UserDetailPacket SET (UpdateUserDetailTask). The tasks share mUserInfoImpl,
 * progressDialog, collector and the uploaded-avatar fields, so they must run in that order.
 */
package com.cms.activity.community_versign;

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
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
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
import com.rockerhieu.emojicon.EmojiconTextView;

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

/**
 * A changed login name ends in a forced logout and a return to the login screen; any other
 * successful save broadcasts a refresh and closes the screen.
 */
public class CmtPersonalInfoModifyActivity extends BaseFragmentActivity {
	/**
	 * Log tag used when printing the upload JSON reply.
	 */
	private static final String tag = CmtPersonalInfoModifyActivity.class.getSimpleName();
	/**
	 * Detail record from the last successful LoadMyspaceUserInfoTask; a non-empty create date on
	 * it makes the second save step edit the record instead of adding one.
	 */
	private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
	private EditText personl_real_username_et;
	private EditText discription;
	private EditText mobile;
	private EditText information_email_et;
	private EditText inner_telephone_et;
	private EditText personl_colleage_et, personl_address_et, personl_hometown_et,personl_high_et,personl_feverate_et;
	/**
	 * Cached user row written by the load tasks on a background thread. isModify, ModifyTask and
	 * the authentication click all read it.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Folder for the cropped face; setPicToView writes mosfaceimage.jpg here and uploadFile
	 * uploads a file of the same name from here.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";
	private EditText telephone;
	private TextView realname_input_tv,personl_lovestate_et,personl_age_et,personl_brithday_et,personl_blood_et,personl_star_et;
	private Button save;
	private EmojiconTextView  personl_authenticate_name_tv;
	/**
	 * User id from XmppManager; it keys the database reads, the upload form and the detail
	 * packets.
	 */
	private int iUserId;
	/**
	 * Dirty flag set by most field listeners and dialogs; the header back button asks for
	 * confirmation while it is true, and a successful save clears it.
	 */
	private boolean isChanged = false;
	/**
	 * One field holds whichever dialog was shown last (upload or save); later steps and onDestroy
	 * dismiss it.
	 */
	private CProgressDialog progressDialog;
	/**
	 * Set in onDestroy so that a late upload result stops before touching the screen or starting a
	 * save.
	 */
	private boolean isActivityFinishing;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Reply collector of the latest save packet. ModifyTask.onPreExecute hands the field's current
	 * value to CProgressDialog before doInBackground assigns a new one.
	 */
	private PacketCollector collector;
	private ImageView fImageView;
	private UIHeaderBarView mHeader;
	private EditText personl_home_address;
	private EditText personl_username_et;
	private TextView personl_sex_tv;
	private LinearLayout myspace_userinfo_ll;
	private ProgressBar loading_progressbar;
	private TextView sign_tip3_tv;
	/**
	 * Receives upload progress and results from AttachmentManager and passes them to
	 * UploadPersonalFaceTaskResult.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	/**
	 * Server path of the newly uploaded face, built from path, name and houZhui. When it is
	 * non-empty, ModifyTask sends it in place of the cached avatar.
	 */
	private String avtar;
	/**
	 * FilePath, FileId and FileExt from the upload reply, filled by parseJsonResult.
	 */
	private String path;
	private String name;
	private String houZhui;
	/**
	 * Non-null once a crop has been shown; save then uploads the face before sending the profile.
	 */
	private Bitmap selectedPhotoBmp;
	private String selectedPhotoUri;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmt_personal_info_modify);
		// Read before initview, because the load task initview starts queries by this id.
		iUserId = XmppManager.getInstance().getUserId();
		// The manager is built before any click can reach uploadFile.
		attachmentManager = new AttachmentManager(this, sHandler);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		context = this;
		initview();
		// Listeners are attached after initview, because they use the views it looked up.
		initOnClickLitener();
	}

	private void initview() {
		// The right padding of each label below equals the intrinsic width of this drawable.
		Drawable drawable = getResources().getDrawable(R.drawable.xing);
		findViewById(R.id.tvUserName).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvRealUserName).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvSex).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);

		findViewById(R.id.tip1).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tip11).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.authenticate_name_tv).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.identity_tv).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.mobile_tip).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.telphonte_tip).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.inner_telephone_tip).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.email_tip).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		
		findViewById(R.id.tvColleage).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAddress).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHomeTown).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvLoveState).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvBrithday).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvAge).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvHeigh).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvBlood).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.tvStar).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		findViewById(R.id.person_feverate).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
		
		// Routes by authentication type: "0" or "2" opens the upload screen, and "1" or "3" opens
		// the result screen with the user id and type. Any other value does nothing.
		findViewById(R.id.personl_authenticate_name_tv).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ("0".equals(mUserInfoImpl.getIdtype()) || "2".equals(mUserInfoImpl.getIdtype())) {
					Intent intent = new Intent(getApplicationContext(), CmtAuthenticationActivity.class);
					startActivity(intent);
					return;
				}
				if ("1".equals(mUserInfoImpl.getIdtype()) || "3".equals(mUserInfoImpl.getIdtype())) {
					Intent intent = new Intent(getApplicationContext(), CmtAuthResultActivity.class);
					intent.putExtra("iUserId", iUserId);
					intent.putExtra("idtype", mUserInfoImpl.getIdtype());
					startActivity(intent);
					return;
				}
				
			}
		});
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		personl_username_et = (EditText) findViewById(R.id.personl_username_et);
		personl_real_username_et = (EditText) findViewById(R.id.personl_real_username_et);
		personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
		// Starts at 0 so that showSexDialog and ModifyTask always find an Integer tag, even before
		// the user row loads.
		personl_sex_tv.setTag(0);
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
		personl_authenticate_name_tv = (EmojiconTextView) findViewById(R.id.personl_authenticate_name_tv);
		save = (Button) findViewById(R.id.personl_information_button_save);
		sign_tip3_tv = (TextView) findViewById(R.id.sign_tip3_tv);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
		// Started last, since its onPostExecute writes into the views looked up above.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initOnClickLitener() {
		// The back button hides the keyboard first. It asks for confirmation when the contact
		// fields differ from the cached row or isChanged is set; otherwise it closes with the
		// slide-out animation.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			public void onButtonPrevClick(View v) {
				View view = getCurrentFocus();
	            if (view != null) {  
	            	InputMethodManager  im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE) ;
	            	// Both calls use the focused view's window token, one with HIDE_NOT_ALWAYS and
	            	// one with HIDE_IMPLICIT_ONLY.
	            	im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	            }
				// isModify covers only description, telephone, mobile, extension and email.
				// isChanged catches the dialogs and the profile fields.
				if (isModify()) {
					showReturnConfirmDialog();
				} else {
					if (isChanged == true) {
						showReturnConfirmDialog();
					} else {
						finish();
						isChanged = false;
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}

				}
			}

			public void onButtonNextClick(View v) {
			}

			public void onButtonLastClick(View v) {
			}
		});
		// The face counts as changed as soon as the menu opens, even if the user then cancels.
		fImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showModifyfaceDialog();
				isChanged = true;
				Log.e("fImageView", "" + isChanged);
			}

		});
		personl_sex_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				showSexDialog();
				isChanged = true;
				Log.e("personl_sex_tv", "" + isChanged);
			}
		});
		personl_lovestate_et.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_lovestate_et", "" + isChanged);
				selectMarryState();
			}
		});
		personl_blood_et.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_blood_et", "" + isChanged);
				selectBloodType();
			}
		});
		personl_star_et.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_star_et", "" + isChanged);
				selectConstellationType();
			}
		});
		personl_brithday_et.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_brithday_et", "" + isChanged);
				showDatePicker(v);
			}
		});
		// The TextWatchers below also run on the setText calls made while loading, so isChanged is
		// usually already true once the form has been filled.
		personl_colleage_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_colleage_et", "" + isChanged);
			}
		});
		personl_address_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_address_et", "" + isChanged);
			}
		});
		personl_hometown_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_hometown_et", "" + isChanged);
			}
		});
		personl_age_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_age_et", "" + isChanged);
			}
		});
		personl_high_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("personl_high_et", "" + isChanged);
			}
		});
		// Hobby uses a click listener rather than a TextWatcher, so only a tap on the field sets
		// isChanged; typing after focus arrives some other way does not.
		personl_feverate_et.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isChanged = true;
				Log.e("personl_feverate_et", "" + isChanged);
			}
		});

		// The checks run in order and the first failure shows an error tip and stops. User name,
		// real name and sex are required; the other fields are checked only when they are not
		// blank.
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The user name is trimmed before the empty check, so a name of spaces only is
				// rejected.
				String tempStr = personl_username_et.getText().toString().trim();
				if (tempStr == null || tempStr.equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "用户名不能为空");
					return;
				}
				tempStr = personl_real_username_et.getText().toString();
				if (tempStr == null || tempStr.trim().equals("")) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "真实姓名不能为空");
					return;
				}
				// Sex is checked by its label text, not by its tag.
				if (Util.isNullOrEmpty(personl_sex_tv.getText().toString())) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "性别不能为空");
					return;
				}

				// Office phone may hold several numbers separated by commas; isTelphoneRight
				// checks each one.
				tempStr = telephone.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (!isTelphoneRight(tempStr)) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "办公电话格式不正确");
						return;
					}
				}
				
				tempStr = inner_telephone_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (!isInnerLineRight(tempStr)) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内线电话格式不正确");
						return;
					}
				}
				
				
				
				tempStr = information_email_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (!isEmailRight(tempStr)) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "邮箱格式不正确");
						return;
					}
				}
				
				// The length limits count UTF-16 chars in the untrimmed text: 50 for school,
				// address and hometown, 100 for hobby.
				tempStr = personl_colleage_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "毕业院校不能超过50个字!");
						return;
					}
				}

				tempStr = personl_address_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "居住地不能超过50个字!");
						return;
					}
				}

				tempStr = personl_hometown_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 50) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "故乡不能超过50个字!");
						return;
					}
				}

				tempStr = personl_feverate_et.getText().toString();
				if (tempStr != null && !tempStr.trim().equals("")) {
					if (tempStr.length() > 100) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "爱好不能超过100个字!");
						return;
					}
				}

				// With a cropped face, only the upload starts here; its result handler starts
				// ModifyTask once the upload succeeds.
				if (selectedPhotoBmp != null) {
					uploadFile();
				} else {
					new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}

			}
			
			// Splits on commas and requires every piece to match the pattern; the loop stops at
			// the first piece that fails. For example, "010-12345678,13800000000" passes: "010-"
			// fills the optional area prefix and "12345678" the 7–8 digit part, while the second
			// piece fits [0]?\d{11}. The pattern's final group is optional, so an empty piece
			// between two commas also passes.
			private boolean isTelphoneRight(String telephone) {
				boolean isRight = true;
				String[] colleageEmails = telephone.split(",");
				String regEx = "^(((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})[-](\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))[ ]*[,][ ]*)*((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))?$";
				Pattern p = Pattern.compile(regEx);
				for (String email : colleageEmails) {
					Matcher m = p.matcher(email);
					isRight = m.matches();
					if (!isRight) {
						break;
					}
				}
				return isRight;
			}
			
			// Each comma-separated extension must be 1 to 4 digits, so "801,12345" fails on its
			// second piece.
			private boolean isInnerLineRight(String telephone) {
				boolean isRight = true;
				String[] colleageEmails = telephone.split(",");
				String regEx = "^(\\d{1,4})([ ]*[,][ ]*\\d{1,4})*$";
				Pattern p = Pattern.compile(regEx);
				for (String email : colleageEmails) {
					Matcher m = p.matcher(email);
					isRight = m.matches();
					if (!isRight) {
						break;
					}
				}
				return isRight;
			}

			private boolean isEmailRight(String email) {
				boolean isRight = true;
				String[] colleageEmails = email.split(",");
				String regEx = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
				Pattern p = Pattern.compile(regEx);
				for (String colleageEmail : colleageEmails) {
					Matcher m = p.matcher(colleageEmail);
					isRight = m.matches();
					if (!isRight) {
						break;
					}
				}
				return isRight;
			}
		});
		// Counter and 30-char cap for the real name. The count comes from the whole text, not from
		// the change's count argument; the argument is kept only when the text is empty, and it is
		// then 0.
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String disContent = personl_real_username_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// setText inside onTextChanged runs this watcher again; the second pass sees
				// exactly 30 chars, so it does not truncate again.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					personl_real_username_et.setText(disContent);
					personl_real_username_et.setSelection(30);
					count = 30;
				}
				// The span starts after the three-char prefix and ends before the two-char suffix,
				// so only the number turns red. For a count of 12, the text is 8 chars long and
				// the span covers index 3 to 5.
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				realname_input_tv.setText(spanText);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				isChanged = true;
			}
		};
		personl_real_username_et.addTextChangedListener(textWatcher);
		// Same 30-char cap and red counter as the real name, shown in sign_tip3_tv for the
		// signature text.
		discription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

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
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text only ever enables save here; clearing the field leaves the button as it
				// was.
				if (discription.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("discription", "" + isChanged);
			}
		});
		telephone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (telephone.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("telephone", "" + isChanged);
			}
		});
		mobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (mobile.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("mobile", "" + isChanged);
			}
		});
		
		inner_telephone_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				Log.e("inner_telephone_et", "" + isChanged);
			}
		});
		
		information_email_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (information_email_et.getText().length() > 0) {
					save.setEnabled(true);
				}
				isChanged = true;
				Log.e("information_email_et", "" + isChanged);
			}
		});

		// Another tap of the same refresh action that UpdateUserDetailTask sends after a save; it
		// re-reads the user row and redraws only the face.
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					new LoadPersonHeadTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
	}

	/**
	 * Menu ids 1 and 2 are the sex codes. The tag holds the chosen id, or the value loaded from
	 * the user row, or 0 before either; that tag is what ModifyTask sends as sex.
	 */
	private void showSexDialog() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, "男"));
		menus.add(new Menu(2, "女"));
		int checkedItem = 0;
		if (personl_sex_tv.getTag() != null) {
			checkedItem = (Integer) personl_sex_tv.getTag();
		}
		DialogSingleChoice.getInstance("性别", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				// The tag is updated before the text, and ModifyTask reads only the tag.
				personl_sex_tv.setTag(obj.id);
				personl_sex_tv.setText(obj.name);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Menu ids are Married codes looked up by label. The load tasks set only the label, so the tag
	 * stays null and the preselection -1 until the user picks once.
	 */
	private void selectMarryState() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(Married.getValue("保密"), "保密"));
		menus.add(new Menu(Married.getValue("已婚"), "已婚"));
		menus.add(new Menu(Married.getValue("未婚"), "未婚"));
		int checkedItem = -1;
		if (personl_lovestate_et.getTag() != null) {
			checkedItem = (Integer) personl_lovestate_et.getTag();
		}
		DialogSingleChoice.getInstance("感情状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				// getNewUserInfo reads this label and maps it back to a code through
				// Married.getValue, so the label must stay one of the menu names.
				personl_lovestate_et.setText(obj.name);
				personl_lovestate_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Same scheme as marital state, with BloodTypes codes; getNewUserInfo turns the label back
	 * into a code.
	 */
	private void selectBloodType() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(BloodTypes.getValue("A型血"), "A型血"));
		menus.add(new Menu(BloodTypes.getValue("AB型血"), "AB型血"));
		menus.add(new Menu(BloodTypes.getValue("B型血"), "B型血"));
		menus.add(new Menu(BloodTypes.getValue("O型血"), "O型血"));
		menus.add(new Menu(BloodTypes.getValue("Rh型血"), "Rh型血"));
		menus.add(new Menu(BloodTypes.getValue("不清楚"), "不清楚"));
		int checkedItem = -1;
		if (personl_blood_et.getTag() != null) {
			checkedItem = (Integer) personl_blood_et.getTag();
		}
		DialogSingleChoice.getInstance("血型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				personl_blood_et.setText(obj.name);
				personl_blood_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Same scheme with Constellation codes for the thirteen labels, the first of which is the
	 * "keep private" choice.
	 */
	private void selectConstellationType() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(Constellation.getValue("保密"), "保密"));
		menus.add(new Menu(Constellation.getValue("白羊座"), "白羊座"));
		menus.add(new Menu(Constellation.getValue("金牛座"), "金牛座"));
		menus.add(new Menu(Constellation.getValue("双子座"), "双子座"));
		menus.add(new Menu(Constellation.getValue("巨蟹座"), "巨蟹座"));
		menus.add(new Menu(Constellation.getValue("狮子座"), "狮子座"));
		menus.add(new Menu(Constellation.getValue("处女座"), "处女座"));
		menus.add(new Menu(Constellation.getValue("天秤座"), "天秤座"));
		menus.add(new Menu(Constellation.getValue("天蝎座"), "天蝎座"));
		menus.add(new Menu(Constellation.getValue("射手座"), "射手座"));
		menus.add(new Menu(Constellation.getValue("摩羯座"), "摩羯座"));
		menus.add(new Menu(Constellation.getValue("水瓶座"), "水瓶座"));
		menus.add(new Menu(Constellation.getValue("双鱼座"), "双鱼座"));

		int checkedItem = -1;
		if (personl_star_et.getTag() != null) {
			checkedItem = (Integer) personl_star_et.getTag();
		}
		DialogSingleChoice.getInstance("星座", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				personl_star_et.setText(obj.name);
				personl_star_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Formats the picked date as yyyy-MM-dd into the tapped view and computes the age from it.
	 */
	private void showDatePicker(final View v) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		final Calendar c = Calendar.getInstance();
		DialogUtils.showTaskRequestDatePickerDialog(this, "请选择您的出生日期", null, c, null,
				new DialogUtils.DefaultOnDialogListener<Calendar>() {
					@Override
					public void onDialogSubmit(Calendar cal) {
						String brithday = sdf.format(cal.getTime());
						((TextView) v).setText(brithday);
						// The age is the current year minus the first four chars of the formatted
						// date. Month and day play no part, so birth year Y and current year Y+30
						// give 30, whether or not the birthday has passed.
						int nowYear = c.get(Calendar.YEAR);
						personl_age_et.setText(""+(nowYear-Integer.valueOf(brithday.substring(0, 4))));
					}
				});
	}

	/**
	 * Bottom menu for a new face: position 0 starts the camera (request 2), position 1 the gallery
	 * picker (request 1), and position 2 starts nothing.
	 */
	private void showModifyfaceDialog() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, Menu menu) {
				if (position == 0) {
					// The camera writes straight to mosfaceimage.jpg at the external storage root;
					// onActivityResult case 2 reads that same path back.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosfaceimage.jpg")));
					startActivityForResult(intent, 2);
				} else if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK,null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
				}

			}
		});

	}

	/**
	 * Confirm-to-leave dialog; only the submit button closes the screen, and nothing is saved.
	 */
	private void showReturnConfirmDialog() {
		String title = context.getResources().getString(R.string.dialog_title_tips);
		DialogTitleWithContent.getInstance(title, "您还未进行保存,确定要退出个人信息修改吗？", new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes form a chain: 1 (gallery) and 2 (camera) both lead to startPhotoZoom,
		// which uses request 3, and 3 ends in setPicToView. resultCode is not consulted.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			// A gallery result without data, such as a cancel, stops the chain here.
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		// 如果是调用相机拍照时
		case 2:
			// Case 2 ignores data and crops the file the camera intent was told to write.
			File temp = new File(Environment.getExternalStorageDirectory() + "/mosfaceimage.jpg");
			startPhotoZoom(Uri.fromFile(temp));

			break;
		// 取得裁剪后的图片
		case 3:
			// A crop without data leaves the earlier face and the save button as they were.
			if (data != null) {
				setPicToView(data);
				save.setEnabled(true);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// The crop screen receives the source image under the "uri" extra; its answer arrives as
		// request 3.
		Intent intent = new Intent(this, CropPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		// The crop screen's "data" extra is taken as a folder path that holds temp.jpg.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			File tempFile = new File(extras.getString("data") + "/temp.jpg");
			Bitmap bitmap = null;
			try {
				// If temp.jpg is missing, the method returns and the previous face stays selected.
				bitmap = BitmapFactory.decodeStream(new FileInputStream(tempFile));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				// The name must match the localpath in uploadFile, because the upload reads this
				// file.
				FileOutputStream out = new FileOutputStream(file.getPath() + "/" + "mosfaceimage.jpg");
				// Re-encoded as JPEG at quality 100 whatever the source format was.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The preview and selectedPhotoBmp are updated even when writing the file threw.
			fImageView.setImageBitmap(bitmap);
			selectedPhotoBmp = bitmap;
			// temp.jpg is removed only after the bitmap has been decoded and saved.
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}

	}

	private void uploadFile() {

		// The dialog opened here is dismissed either by authorityFailure or by the result
		// handler's onPostExecute.
		progressDialog = DialogUtils.showProgressDialog(this, "上传头像中...");

		UploadParam param;
		// Position 0 and the tip are what updateItemProgress receives on cancel.
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "1");
		String localpath = tempLocalFacePath + "/mosfaceimage.jpg";
		formParams.put("origin", "0");
		// File.length gives 0 for a missing file, so a failed save in setPicToView uploads with
		// size 0.
		formParams.put("size", String.valueOf(new File(localpath).length()));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

		// QueryFile2 and PostFile2 are passed together; AttachmentManager decides how to use them
		// and reports back through taskResult.
		param = new UploadParam(0, iUserId, localpath, queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

			public void authorityFailure() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			// Nothing happens on authority success; the upload outcome arrives through
			// UploadPersonalFaceTaskResult instead.
			public void authoritySuccess(String fileToken, int position) {

			}

		});
	}

	/**
	 * 获取新的用户信息对象
	 * 
	 * @return
	 */
	private UserDetailInfo getNewUserInfo() {
		// Builds the detail payload from the form. Blank height, marital state, blood and
		// constellation are left unset rather than sent as empty.
		UserDetailInfo userInfo = new UserDetailInfo();
		userInfo.setSchool(personl_colleage_et.getText().toString());
		userInfo.setAddress(personl_address_et.getText().toString());
		userInfo.setHometown(personl_hometown_et.getText().toString());
		String tempStr = personl_high_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			// Integer.valueOf throws NumberFormatException on non-digit text, which would end the
			// background save.
			userInfo.setHeight(Integer.valueOf(tempStr));
		}
		tempStr = personl_lovestate_et.getText().toString().trim();
		if (!tempStr.equals("")) {
			// Labels become codes through getValue, so only texts from the selection dialogs map
			// cleanly.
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
		userInfo.setHobby(personl_feverate_et.getText().toString().trim());

		// The user id comes from iUserId, not from the connection as in ModifyTask.
		userInfo.setUserId(iUserId);
		return userInfo;
	}

	/**
	 * Reads the user row on the dual executor and fills the contact part of the form. On success
	 * it starts the detail load; with no row it only hides the spinner.
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl == null) {
				loading_progressbar.setVisibility(View.GONE);
			} else {
				// Empty strings from the row are shown as null, so the hint of each field stays
				// visible.
				telephone.setText(mUserInfoImpl.getTelephone() == null
						|| mUserInfoImpl.getTelephone().equals("") ? null : mUserInfoImpl.getTelephone());
				mobile.setText((mUserInfoImpl.getMobile() == null || mUserInfoImpl.getMobile().equals("")
						? null : mUserInfoImpl.getMobile()));
				discription.setText(mUserInfoImpl.getDescription() == null
						|| mUserInfoImpl.getDescription().equals("") ? null : mUserInfoImpl.getDescription());
				information_email_et.setText(mUserInfoImpl.getEmail());
				inner_telephone_et.setText(mUserInfoImpl.getExtnumber());
				// The counter is computed here because the description watcher's count argument
				// does not reflect the whole loaded text.
				int count = 0;
				String disContent = discription.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				SpannableString spanText = new SpannableString("已输入" + count + "个字");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sign_tip3_tv.setText(spanText);
				Drawable default_head = null;
				// The default face follows the sex code: 2 and 1 have their own drawables, and any
				// other value uses the neutral one.
				if (mUserInfoImpl.getSex() == 2) {
					default_head = getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					default_head = getResources().getDrawable(R.drawable.sex_man_default);
				} else {
					default_head = getResources().getDrawable(R.drawable.sex_null);
				}
				fImageView.setImageDrawable(default_head);
				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar1 = "/images/avatar/1.png";
				String defaultRemoteAvatar2 = "/images/avatar/2.png";
				// A remote face is fetched only when the avatar is not one of the three default
				// paths; otherwise the drawable above stays.
				if (mUserInfoImpl.getAvatar() != null && !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
						&& !defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar())
						&& !defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130, mUserInfoImpl.getAvatar(),
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(CmtPersonalInfoModifyActivity.this);
					imageFetcher.loadImage(data, fImageView, default_head);
				}
				// The login name comes from SharedPreferences, not from the row;
				// UpdateUserDetailTask compares against this same key.
				String loginName = (sharedPrefsUtils.getParam("USERNAME", ""));
				personl_username_et.setText(loginName);
				personl_real_username_et.setText(mUserInfoImpl.getUserName());
				personl_sex_tv.setTag(mUserInfoImpl.getSex());
				// Any sex code other than 1 shows the second label, while the tag keeps the raw
				// code.
				personl_sex_tv.setText(mUserInfoImpl.getSex() == 1 ? "男" : "女");
				// Runs on the serial executor, after mUserInfoImpl is set, because its
				// onPostExecute reads the authentication state from it.
				new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}

	}

	/**
	 * Re-reads the user row and redraws only the face. Only path 0.png counts as default here, and
	 * it requests the ".60.png" variant at 50dp.
	 */
	private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl == null) {

			} else {
				Drawable default_head = null;
				if (mUserInfoImpl.getSex() == 2) {
					default_head = getResources().getDrawable(R.drawable.sex_woman_default);
				} else if (mUserInfoImpl.getSex() == 1) {
					default_head = getResources().getDrawable(R.drawable.sex_man_default);
				} else {
					default_head = getResources().getDrawable(R.drawable.sex_null);
				}
				fImageView.setImageDrawable(default_head);
				String defaultRemoteAvatar = "/images/avatar/0.png";
				int size = Util.dp2Pixel(CmtPersonalInfoModifyActivity.this, 50.0f);
				if (mUserInfoImpl.getAvatar() != null && !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())) {
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size, mUserInfoImpl.getAvatar() + ".60.png",
							ImageFetcherFectory.HTTP_BASE);
					ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(CmtPersonalInfoModifyActivity.this);
					imageFetcher.loadImage(data, fImageView, default_head);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}

	/**
	 * Fetches the detail record from the server and shows it. doInBackground returns the first
	 * stored row only when the remote request succeeded, and null otherwise.
	 */
	private class LoadMyspaceUserInfoTask extends AsyncTask<Integer, Void, MyDetailInfoImpl> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyDetailInfoImpl result) {
			super.onPostExecute(result);
			// The form is revealed whether or not a record came back.
			loading_progressbar.setVisibility(View.GONE);
			myspace_userinfo_ll.setVisibility(View.VISIBLE);
			if (result != null) {
				mySpaceDetailUserInfoImpl = result;
				personl_colleage_et.setText(result.getSchool());
				personl_address_et.setText(result.getAddress());
				personl_hometown_et.setText(result.getHometown());
				// 感情状态设置
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				int nowYear = Calendar.getInstance().get(Calendar.YEAR);
				String userBirthday = result.getBirthday();
				if (userBirthday!= null&&!userBirthday.equals("")) {
					// Expects the birthday to start with a four-digit year; a shorter or
					// non-numeric start throws.
					personl_age_et.setText("" + (nowYear - Integer.valueOf(userBirthday.substring(0, 4))));
				} 
				personl_brithday_et.setText(userBirthday);
				int height = result.getHeight();
				// A height of -1 is shown as an empty field.
				if (height == -1) {
					personl_high_et.setText("");
				} else {
					personl_high_et.setText("" + height);
				}
				personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
				personl_blood_et.setText(BloodTypes.getBloodTypeName(result.getBlood()));
				personl_star_et.setText(Constellation.getConsName(result.getConstellation()));
				personl_feverate_et.setText(result.getHobby());
				//设置认证状态
				if ("1".equals(mUserInfoImpl.getIdstate())) {
					personl_authenticate_name_tv.setText("已认证(点击查看)");
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				}else if ("2".equals(mUserInfoImpl.getIdstate())) {
					personl_authenticate_name_tv.setText("认证未通过(点击上传)");
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				} else if ("3".equals(mUserInfoImpl.getIdstate())) {
					personl_authenticate_name_tv.setText("待认证(点击查看)");
					personl_real_username_et.setText(mUserInfoImpl.getIdname());
				} else {
					personl_authenticate_name_tv.setText("未认证(点击上传)");
				}
			}
		}

		@Override
		protected MyDetailInfoImpl doInBackground(Integer... params) {
			MyDetailInfoImpl impl = null;
			// The local table is read only after the server answered without error.
			if (loadUserInfoRemote(iUserId)) {
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(
						IMyDetialProvider.class);
				@SuppressWarnings("unchecked")
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider.getAtts(iUserId).getList();
				if (tempList.size() > 0) {
					impl = tempList.get(0);
				}
			}
			return impl;
		}

		/**
		 * Sends a detail read (isread 1) carrying the newest local update time, which is empty
		 * when nothing is stored. It returns false when XMPP is not connected and authenticated,
		 * on timeout or on an ERROR reply.
		 */
		private boolean loadUserInfoRemote(int userId) {
			
				MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(
						IMyDetialProvider.class);
				@SuppressWarnings("unchecked")
				ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider.getUpDateTime(userId).getList();	
				String maxUpdatetime = "";
				if (tempList.size() > 0) {
					MyDetailInfoImpl userDetail = tempList.get(0);
					maxUpdatetime = userDetail.getUpdatetime();
				}
				
				XmppManager xmpp = XmppManager.getInstance();
				xmpp.xmppPreExecute(new XmppManager.XmppParams());
				if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
					return false;
				}
				
				XMPPConnection connection = xmpp.getConnection();
				
				UserDetailPacket packet = new UserDetailPacket();
				UserDetailInfo userInfo = new UserDetailInfo();
				userInfo.setUserId(userId);
				userInfo.setIsread(1);
				userInfo.setMaxtime(maxUpdatetime);
				packet.addItem(userInfo);

				PacketCollector collector = null;
				IQ response = null;
				try {
					// The collector is created before sending so that a quick reply is not missed,
					// and the finally block cancels it on every path.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// nextResult returns null when no reply arrives within Smack's reply timeout.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				} else {
					return true;
				}
			}
	}

	/**
	 * Receives the face upload outcome: data[0] == 1 means success, and result[0] holds the
	 * server's JSON.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// Cancel only calls updateItemProgress, which hands back the face view.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// After onDestroy, the dialog is dismissed but nothing else runs.
			if (isActivityFinishing) {
				return;
			}
			if (data[0] == 1) {
				parseJsonResult();
				// The three parts are joined as they are, with no separator added.
				avtar = path + name + houZhui;
				System.out.println(avtar);
				save.setEnabled(false);
				IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				// The local row gets the new avatar before the profile is sent, and ModifyTask
				// then sends avtar.
				userProvider.updateUserAvatar(iUserId, avtar);
				new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
			}

		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			return fImageView;
		}

		/**
		 * Reads Data[0].FileId, FilePath and FileExt. A parse error is printed and the three
		 * fields keep their previous values.
		 */
		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(tag, json);
				try {
					JSONObject o = new JSONObject(json);
					JSONArray arr = o.getJSONArray("Data");
					JSONObject j = (JSONObject) arr.opt(0);
					name = j.getString("FileId");
					path = j.getString("FilePath");
					houZhui = j.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends the contact profile as a PersonalPacket SET and, on success, hands over to
	 * UpdateUserDetailTask. The progress dialog stays open across both steps.
	 */
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Locks description, mobile, telephone and save for the whole save; each failure
			// branch unlocks them.
			save.setText("保存中...");
			discription.setEnabled(false);
			mobile.setEnabled(false);
			telephone.setEnabled(false);
			save.setEnabled(false);
			progressDialog = new CProgressDialog(CmtPersonalInfoModifyActivity.this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		};

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// isAdd stays true unless the loaded detail record has a non-empty create date; it
			// selects add or edit in the second step.
			if (result) {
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
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}

			// The packet id is read when the collector is created, so the filter matches the reply
			// to this SET.
			XMPPConnection conn = XmppManager.getInstance().getConnection();
			PersonalPacket packet = new PersonalPacket();
			PersonalPacket pr = new PersonalPacket();
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			packet.setType(IQ.IqType.SET);
			PersonalInfo info = new PersonalInfo();
			info.setDescription(discription.getText().toString());
			info.setMobile(mobile.getText().toString());
			info.setTelephone(telephone.getText().toString());
			info.setEmail(information_email_et.getText().toString());
			info.setExtnumber(inner_telephone_et.getText().toString());
			info.setUserId(conn.getUserId());
			info.setUsername(personl_username_et.getText().toString());
			info.setRealname(personl_real_username_et.getText().toString());
			// The sex tag always holds an Integer because initview sets it to 0.
			info.setSex((Integer) personl_sex_tv.getTag());
			info.setAddress(personl_home_address.getText().toString());
			String defaultRemoteAvatar = "/images/avatar/0.png";
			String defaultRemoteAvatar1 = "/images/avatar/1.png";
			String defaultRemoteAvatar2 = "/images/avatar/2.png";
			// The default path follows the new sex: 2 gives 2.png, 1 gives 1.png, and anything
			// else 0.png.
			String userAvatar = defaultRemoteAvatar;
			if (info.getSex() == 2) {
				userAvatar = defaultRemoteAvatar2;
			} else if (info.getSex() == 1) {
				userAvatar = defaultRemoteAvatar1;
			}
			// Only a default avatar is swapped. For example, a cached 1.png with sex changed to 2
			// becomes 2.png, while a custom avatar is kept.
			if (mUserInfoImpl.getAvatar() != null
					&& (defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
							|| defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar()) || defaultRemoteAvatar2
								.equals(mUserInfoImpl.getAvatar()))) {
				mUserInfoImpl.setAvatar(userAvatar);
			}
			// A freshly uploaded face (avtar) wins over the cached avatar.
			info.setAvatar(Util.isNullOrEmpty(avtar) ? mUserInfoImpl.getAvatar() : avtar);

			packet.addItem(info);
			conn.sendPacket(packet);
			// Null on timeout; both null and an ERROR reply count as failure.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			} else {

				System.out.println(response.toXML());
				IUserProvider dbProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				String userPassword = info.getPassword();
				// The local row is updated through updatePersonal only when the info carries no
				// password.
				if (userPassword == null) {
					dbProvider.updatePersonal(info);
				}

				return true;
			}
		}
	}

	/**
	 * Second save step: sends the detail fields as a UserDetailPacket SET, then finishes the
	 * screen or forces a logout.
	 */
	class UpdateUserDetailTask extends AsyncTask<Void, Void, Boolean> {
		private final boolean isCreate;

		public UpdateUserDetailTask(boolean isCreate) {
			this.isCreate = isCreate;
		}

		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				String loginName = (sharedPrefsUtils.getParam("USERNAME", ""));
				String newLoginName = personl_username_et.getText().toString();
				boolean isModify = false;
				// A login name that differs from the stored USERNAME counts as a login change,
				// which needs a new sign-in.
				if (newLoginName!=null&&!newLoginName.equals(loginName)) {
					isModify = true;
				}
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "保存成功");
				isChanged = false;
				if (!isModify) {
					// The 1300 ms delay lets the success tip show before the refresh broadcast,
					// the RESULT_OK and the close.
					mHeader.postDelayed(new Runnable() {
						public void run() {
							Intent i = new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO");
							sendBroadcast(i);
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						}
					}, 1300);
				} else {
					// After the same delay, it logs out, drops the stored password and closes the
					// database. It then finishes every activity in the stack and opens the login
					// screen as a new task.
					mHeader.postDelayed(new Runnable() {
						public void run() {
							XmppManager.getInstance().logout();
						sharedPrefsUtils.removeParam("PASSWORD");
						DBHelper.getInstance().close();
						ActivityStack.getInstance().finishAllActivity();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.setClass(CmtPersonalInfoModifyActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						}
					}, 1300);
				}
			} else {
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
			// Runs on the background thread and reads the form views from there.
			UserDetailInfo newInfo = getNewUserInfo();
			return upDateUserInfo(newInfo, isCreate);
		}

		private Boolean upDateUserInfo(UserDetailInfo userInfo, boolean isCreate) {
			if (userInfo == null) {
				return false;
			}

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isConnected() || !xm.isAuthenticated()) {
				return false;
			}
			XMPPConnection conn = xm.getConnection();

			UserDetailPacket packet = new UserDetailPacket();
			packet.setType(IQ.IqType.SET);

			// isCreate adds isadd=1; otherwise isedit is set to "1".
			if (isCreate) {
				userInfo.setIsadd(1);
			} else {
				userInfo.setIsedit("1");
			}
			packet.addItem(userInfo);

			// Stored in the shared collector field and cancelled in finally, even when sending
			// throws.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// A thrown send or a timeout leaves response null, which counts as failure.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			} else {
				UserDetailPacket tpacket = (UserDetailPacket) response;
				if (tpacket != null) {
					return true;
				}
			}
			return false;

		}
	}

	/**
	 * Compares the five contact fields with the cached row, treating null as "", and returns true
	 * at the first difference. For example, a null cached mobile with an empty field counts as
	 * unchanged.
	 */
	private boolean isModify() {
		String newmDescription = discription.getText().toString();
		if (ifNullSetToEmpty(newmDescription).equals(ifNullSetToEmpty(mUserInfoImpl.getDescription()))) {
			String newPhone = telephone.getText().toString();
			if (ifNullSetToEmpty(newPhone).equals(ifNullSetToEmpty(mUserInfoImpl.getTelephone()))) {
				String newMobile = mobile.getText().toString();
				if (ifNullSetToEmpty(newMobile).equals(ifNullSetToEmpty(mUserInfoImpl.getMobile()))) {
					String innerTelephone = inner_telephone_et.getText().toString();
					if (ifNullSetToEmpty(innerTelephone).equals(ifNullSetToEmpty(mUserInfoImpl.getExtnumber()))) {
						String email = information_email_et.getText().toString();
						if (ifNullSetToEmpty(email).equals(ifNullSetToEmpty(mUserInfoImpl.getEmail()))) {
							
						}else {
							return true;
						}
					}else {
						return true;
					}
				}else {
					return true;
				}
			}else {
				return true;
			}
		}else {
			return true;
		}
		return false;
	}

	/**
	 * Maps a value that Util.isNull reports to "", so null and empty compare equal in isModify.
	 */
	private String ifNullSetToEmpty(String value) {
		if (Util.isNull(value))
			value = "";
		return value;
	}

	@Override
	protected void onDestroy() {
		// The upload result handler reads this flag to skip all work after destroy.
		isActivityFinishing = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Unlike the header back button, the system back key ignores isChanged and looks only at
		// the five contact fields.
		if (isModify()) {
			showReturnConfirmDialog();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}

	private boolean isDataRight(String phone) {
		boolean isRight = true;
	    phone = phone.replace("，", ",");
		String[] colleageEmails = phone.split(",");
		String regEx = "^1\\d{10}$";
		Pattern p = Pattern.compile(regEx);
		for(String email :colleageEmails) {
			Matcher m = p.matcher(email);
			isRight = m.matches();
			if (!isRight) {
				break;
			}
		}
		return isRight;

		}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads again only while no user row has been read (initview's load may still be running
		// or found none), so a return from the camera, gallery or crop screen keeps the edits and
		// the picked face. Each run chains LoadMyspaceUserInfoTask after it.
		if (mUserInfoImpl == null)
			new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

}

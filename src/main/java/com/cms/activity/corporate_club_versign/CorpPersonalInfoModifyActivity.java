/*
 * Lets the signed-in user view and edit their profile: contact details, sex, avatar, whether the
 * mobile number is public, and extra details such as school, hometown, height, blood type,
 * constellation and hobbies. On open, LoadPersonInfoTask reads the user row from the local
 * database and fills the basic fields, then starts LoadMyspaceUserInfoTask, which refreshes the
 * extra details over XMPP and reads them back from the database. getInfo and loadBindWxInfo run
 * alongside it, for the mobile-public flag and the wx binding. Saving validates the form,
 * optionally uploads a newly cropped avatar first, sends a PersonalPacket in ModifyTask, and then
 * sends a UserDetailPacket in UpdateUserDetailTask. The tasks share mUserInfoImpl, collector,
 * progressDialog, avtar and the isChanged dirty flag.
 */
package com.cms.activity.corporate_club_versign;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.club_versign.ClubAuthenticationActivity;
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
import com.cms.base.widget.dialogfragment.MutiChoiceDialog;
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

public class CorpPersonalInfoModifyActivity extends BaseFragmentActivity {

    /**
     * Log tag; parseJsonResult uses it to log the raw upload reply.
     */
    private final static String tag = CorpPersonalInfoModifyActivity.class.getSimpleName();
    /**
     * setPicToView writes the cropped avatar into this directory as mosfaceimage.jpg, and
     * uploadFile reads that same file. uploadFile appends "/mosfaceimage.jpg" to a value that
     * already ends in a slash, so its path contains a doubled separator.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";

    private ImageView fImageView;
    private UIHeaderBarView mHeader;
    private EditText mobile;
    private EditText telephone;
    private EditText information_email_et;
    private EditText inner_telephone_et;
    private Button save;
    private UserInfoImpl mUserInfoImpl;
    private EditText discription;
    private CProgressDialog progressDialog;
    /**
     * Shared by ModifyTask and UpdateUserDetailTask; each one assigns a fresh collector here
     * before sending its packet. ModifyTask also hands this field to CProgressDialog in
     * onPreExecute, which runs before its own doInBackground assigns a new collector.
     */
    private PacketCollector collector;
    /**
     * Set in onDestroy. UploadPersonalFaceTaskResult.onPostExecute checks it so that it neither
     * shows tips nor starts ModifyTask once the screen is gone.
     */
    private boolean isActivityFinishing;
    private ProgressBar loading_progressbar;
    private LinearLayout myspace_userinfo_ll;
    private EditText personl_username_et;
    private EditText personl_real_username_et;
    private TextView personl_sex_tv;
    private EditText personl_company_tv;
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
    private TextView personl_feverate_et;
    private TextView realname_input_tv;
    private TextView sign_tip3_tv;
    private EditText personl_home_address;
    /**
     * houZhui, name and path hold FileExt, FileId and FilePath parsed from the upload reply;
     * onPostExecute joins them, in the order path + name + houZhui, into avtar.
     */
    private String houZhui;
    private String name;
    private String path;
    private String selectedPhotoUri;
    /**
     * Non-null only after setPicToView has decoded a cropped image. The save handler checks it to
     * choose between uploading the avatar first and calling ModifyTask directly.
     */
    private Bitmap selectedPhotoBmp;
    /**
     * Server path of an avatar uploaded during this visit. When it is non-empty, ModifyTask sends
     * it in place of the avatar stored in mUserInfoImpl.
     */
    private String avtar;
    private Context context;
    /**
     * Detail row from LoadMyspaceUserInfoTask. ModifyTask reads its create date to decide whether
     * UpdateUserDetailTask adds a new detail record or edits the existing one.
     */
    private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
    private SharedPreferencesUtils sharedPrefsUtils;
    private final AttachmentHandler sHandler = new AttachmentHandler();
    private AttachmentManager attachmentManager;
    /**
     * Read once in onCreate from the XMPP session. It keys the database lookups, the detail
     * request, getInfo and the upload form.
     */
    private int iUserId;
    /**
     * Dirty flag for fields that isModify does not compare. Click handlers and text watchers set
     * it to true, a successful save resets it, and the header back button checks it after isModify
     * returns false.
     */
    private boolean isChanged = false;

    TextView unbind_weixin_tv;
    TextView no_bind_tip_tv;
    TextView personl_openmobile_tv;
    /**
     * Hobby labels for selectAihao. Each label's array index becomes its menu id, and the chosen
     * labels are joined into personl_feverate_et, which the save handler caps at 100 characters.
     */
    String[] aihaos = {"时尚", "美女", "电影", "电视剧", "音乐", "综艺", "动漫", "游戏", "星座", "搞笑", "情感两性"
            , "运动健身", "体育", "萌宠", "美食", "旅游", "摄影", "历史", "军事", "科学", "数码", "收藏", "视频"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_personal_info_modify);
        // iUserId must be set before initview, because initview immediately starts the load tasks
        // and getInfo, and all of them read it.
        iUserId = XmppManager.getInstance().getUserId();
        // The manager reports upload progress and results through sHandler; uploadFile later
        // passes it an UploadParam whose result object is UploadPersonalFaceTaskResult.
        this.attachmentManager = new AttachmentManager(this, sHandler);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        context = this;
        // initview must run first: it assigns every view field that initOnClickLitener attaches
        // listeners to, and a view still null at that point would throw.
        initview();
        initOnClickLitener();
    }

    //可否公开手机号
    private void showPublicDialog() {
        // Menu ids are 1 for hidden and 2 for public. The chosen id is stored as the view's tag,
        // and ModifyTask later copies that tag into mobilephoneispublic. getInfo sets only this
        // view's text, so the tag exists only after the user has picked once, and checkedItem
        // starts at 0 until then.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "隐藏"));
        menus.add(new DialogUtils.Menu(2, "公开"));
        int checkedItem = 0;
        if (personl_public_tv.getTag() != null) {
            checkedItem = (Integer) personl_public_tv.getTag();
        }
        DialogSingleChoice fragment = DialogSingleChoice.getInstance("是否公开", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_public_tv.setTag(obj.id);
                personl_public_tv.setText(obj.name);
            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    private void initview() {
        // Each label below gets right padding equal to the intrinsic width of the xing drawable,
        // so every listed label reserves the same space.
        Drawable drawable = getResources().getDrawable(R.drawable.xing);
        findViewById(R.id.tvUserName).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.tvRealUserName).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.tvSex).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.tip1).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.tip11).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.authenticate_name_tv).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        findViewById(R.id.identity_tv).setPadding(0, 0, drawable.getIntrinsicWidth(), 0);
        personl_public_tv = (TextView) findViewById(R.id.personl_public_tv);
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
        // Tapping the authentication row opens ClubAuthenticationActivity. Nothing in this screen
        // waits for a result from it.
        findViewById(R.id.personl_authenticate_name_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ClubAuthenticationActivity.class));
            }
        });
        fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
        mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
        personl_username_et = (EditText) findViewById(R.id.personl_username_et);
        personl_real_username_et = (EditText) findViewById(R.id.personl_real_username_et);
        personl_sex_tv = (TextView) findViewById(R.id.personl_sex_tv);
        // The save handler casts this tag to Integer, so it needs a value even if the user never
        // opens the sex dialog; 0 means none chosen until LoadPersonInfoTask puts the stored sex
        // here.
        personl_sex_tv.setTag(0);//默认未知
        personl_company_tv = (EditText) findViewById(R.id.personl_company_tv);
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
        personl_feverate_et = (TextView) findViewById(R.id.personl_feverate_et);
        personl_openmobile_tv = (TextView) findViewById(R.id.personl_openmobile_tv);
        save = (Button) findViewById(R.id.personl_information_button_save);
        sign_tip3_tv = (TextView) findViewById(R.id.sign_tip3_tv);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
        unbind_weixin_tv = (TextView) findViewById(R.id.unbind_weixin_tv);
        // Kept hidden until loadBindWxInfo or the set_nickname broadcast reports a non-empty
        // nickname, which means an account is bound.
        unbind_weixin_tv.setVisibility(View.GONE);
        no_bind_tip_tv = (TextView) findViewById(R.id.no_bind_tip_tv);

        // These three loads run at the same time and may finish in any order. They write to
        // different views: LoadPersonInfoTask fills the basic fields and personl_openmobile_tv,
        // loadBindWxInfo fills the binding views, and getInfo fills personl_public_tv.
        new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        loadBindWxInfo();
        getInfo();
    }

    private void initOnClickLitener() {
        // Only the previous (back) button of the header does anything; the next and last callbacks
        // are left empty.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {

            }

            @Override
            public void onButtonPrevClick(View view) {

                // Hides the soft keyboard before a confirm dialog appears or the screen closes.
                // Both hide flags are tried on the focused view's window.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软件盘
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);//隐藏软键盘
                }
                // isModify covers only the description, telephone, mobile, extension and email.
                // The isChanged check catches edits to the other fields, so leaving without a
                // prompt needs both to show no change.
                if (isModify()) {
                    // 是否退出提示框
                    showReturnConfirmDialog();
                } else {
                    if (isChanged) {
                        showReturnConfirmDialog();
                    } else {
                        CorpPersonalInfoModifyActivity.this.finish();
                        isChanged = false;
                        CorpPersonalInfoModifyActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                }

            }
        });


        personl_public_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublicDialog();
                // Like the other picker handlers, this sets isChanged when the dialog opens rather
                // than when a choice is confirmed, so opening and cancelling the dialog still
                // counts as a change.
                isChanged = true;
                Log.e("personl_sex_tv", "" + isChanged);
            }
        });

        fImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModifyfaceDialog();
                isChanged = true;
                Log.e("fImageView", "" + isChanged);
            }
        });

        personl_sex_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSexDialog();
                isChanged = true;
                Log.e("personl_sex_tv", "" + isChanged);
            }
        });

        personl_openmobile_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other pickers, this one does not set isChanged. A change made only
                // here passes the header's back check without a prompt.
                showMobileDialog();
            }
        });

        personl_lovestate_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChanged = true;
                Log.e("personl_lovestate_et", "" + isChanged);
                selectMarryState();
            }
        });

        personl_blood_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChanged = true;
                Log.e("personl_blood_et", "" + isChanged);
                selectBloodType();
            }
        });

        personl_star_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChanged = true;
                Log.e("personl_star_et", "" + isChanged);
                selectConstellationType();
            }
        });

        personl_brithday_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChanged = true;
                Log.e("personl_brithday_et", "" + isChanged);
                showDatePicker(v);
            }
        });


        // The watchers on school, address, hometown, age and height only mark the form dirty.
        // TextWatcher callbacks also fire on programmatic setText, not just on typing.
        personl_colleage_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("personl_colleage_et", "" + isChanged);
            }
        });

        personl_address_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("personl_address_et", "" + isChanged);
            }
        });

        personl_hometown_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("personl_hometown_et", "" + isChanged);
            }
        });

        // personl_age_et is a TextView that the user cannot type into. Its text changes when
        // showDatePicker or LoadMyspaceUserInfoTask writes a computed age.
        personl_age_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("personl_age_et", "" + isChanged);
            }
        });
        personl_high_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("personl_high_et", "" + isChanged);
            }
        });

        personl_feverate_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChanged = true;
                selectAihao();
            }
        });

        // Checks run in order and stop at the first failure, which shows an error tip and returns:
        // login name, real name, sex text, office phone, extension, then the length limits on
        // school, address, hometown and hobbies.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login name is trimmed before the empty check, so a name made only of spaces
                // is rejected.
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
                // Sex is checked through the label text, not the tag. Text set by
                // LoadPersonInfoTask or the sex dialog satisfies it.
                if (Util.isNullOrEmpty(personl_sex_tv.getText().toString())) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "性别不能为空");
                    return;
                }
                // The phone fields are optional: isTelphoneRight runs only when the text is not
                // blank. Both the office phone and the extension field use the same phone pattern.
                tempStr = telephone.getText().toString();
                if (tempStr != null && !tempStr.trim().equals("")) {
                    if (!isTelphoneRight(tempStr)) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "办公电话格式不正确");
                        return;
                    }
                }

                tempStr = inner_telephone_et.getText().toString();
                if (tempStr != null && !tempStr.trim().equals("")) {
                    if (!isTelphoneRight(tempStr)) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "固定电话格式不正确");
                        return;
                    }
                }
                tempStr = personl_colleage_et.getText().toString();
                if (tempStr != null && !tempStr.trim().equals("")) {
                    // The length limit counts the untrimmed text, so leading and trailing spaces
                    // count toward the 50 characters.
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
                // PersonalInfo carries only the basic profile. The extra details (school, height,
                // blood type and so on) are read from the views later by getNewUserInfo, when
                // UpdateUserDetailTask runs.
                PersonalInfo info = new PersonalInfo();
                info.setDescription(discription.getText().toString());
                info.setMobile(mobile.getText().toString());
                info.setTelephone(telephone.getText().toString());
                info.setEmail(information_email_et.getText().toString());
                info.setExtnumber(inner_telephone_et.getText().toString());
                info.setUsername(personl_username_et.getText().toString());
                info.setRealname(personl_real_username_et.getText().toString());
                info.setSex((Integer) personl_sex_tv.getTag());
                info.setAddress(personl_home_address.getText().toString());

                // This sets the public flag from personl_openmobile_tv's tag, but ModifyTask
                // overwrites it with personl_public_tv's tag whenever that tag has been set by
                // showPublicDialog.
                info.mobilephoneispublic = (Integer) personl_openmobile_tv.getTag();
                // With a new cropped avatar the upload goes first, and
                // UploadPersonalFaceTaskResult starts ModifyTask with this same info once the
                // upload succeeds; otherwise ModifyTask starts at once.
                if (selectedPhotoBmp != null) {
                    uploadFile(info);
                } else {
                    new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, info);
                }
            }

            // Splits on commas and requires every piece to match the whole pattern. After the
            // split no piece contains a comma, so each piece must be one number: 11 digits with an
            // optional leading 0, 7 or 8 digits, or a 3 or 4 digit area code, a dash, 7 or 8
            // digits and an optional dash with an extension of up to 4 digits. For example,
            // "0571-87654321-123" passes and "8888" fails, since no alternative accepts fewer than
            // seven digits.
            private boolean isTelphoneRight(String sampleStr) {
                String[] lstTemp = sampleStr.split(",");
                String dateformat = "^(((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})[-](\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})))){1}[ ]*[,][ ]*)*((\\d{2,4}-?)?(([0]?\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))))?$";
                Pattern p = Pattern.compile(dateformat);
                for (String dateStr : lstTemp) {
                    Matcher m = p.matcher(dateStr);
                    if (!m.matches()) {
                        return false;
                    }
                }
                return true;
            }

            // Splits on commas and requires each piece to be 1 to 4 digits; for example, "12,345"
            // passes and "12345" fails.
            private boolean isInnerLineRight(String sampleStr) {
                String[] lstTemp = sampleStr.split(",");
                String dateformat = "^(\\d{1,4})([ ]*[,][ ]*\\d{1,4})*$";
                Pattern p = Pattern.compile(dateformat);
                for (String dateStr : lstTemp) {
                    Matcher m = p.matcher(dateStr);
                    if (!m.matches()) {
                        return false;
                    }
                }
                return true;
            }

            private boolean isEmailRight(String sampleStr) {
                String[] lstTemp = sampleStr.split(",");
                String dateformat = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
                Pattern p = Pattern.compile(dateformat);
                for (String dateStr : lstTemp) {
                    Matcher m = p.matcher(dateStr);
                    if (!m.matches()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Keeps the real name to 30 characters and shows a live count under it. The count
        // parameter is replaced by the full text length whenever the text is not empty.
        TextWatcher msgWatcher2 = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = personl_real_username_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                // When truncation happens, setText triggers this watcher again with exactly 30
                // characters, and that nested call only refreshes the counter. setSelection then
                // puts the cursor at the end of the shortened text.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    personl_real_username_et.setText(disContent);
                    personl_real_username_et.setSelection(30);
                    count = 30;
                }
                SpannableString spanText = new SpannableString("已输入" + count + "个字");
                // The prefix 已输入 is 3 characters and the suffix 个字 is 2, so the red span covers
                // just the digits. For a count of 12 the text has 7 characters and the span runs
                // from 3 to 5, covering "12".
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                realname_input_tv.setText(spanText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
            }
        };
        personl_real_username_et.addTextChangedListener(msgWatcher2);

        discription.addTextChangedListener(new TextWatcher() {
            //限制个人签名字数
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
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sign_tip3_tv.setText(spanText);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Typing into the description, telephone, mobile or email field re-enables the
                // save button. ModifyTask and the upload path disable it while a save is running.
                if (discription.getText().length() > 0 == true) {
                    save.setEnabled(true);
                }
                isChanged = true;
                Log.e("discription", "" + isChanged);
            }
        });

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
                if (telephone.getText().length() > 0 == true) {
                    save.setEnabled(true);
                }
                isChanged = true;
                Log.e("telephone", "" + isChanged);
            }
        });//输入电话监听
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
                if (mobile.getText().length() > 0 == true) {
                    save.setEnabled(true);
                }
                isChanged = true;
                Log.e("mobile", "" + isChanged);
            }
        });//输入手机号监听
        inner_telephone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
                Log.e("inner_telephone_et", "" + isChanged);
            }
        });//输入分机号监听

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
                if (information_email_et.getText().length() > 0 == true) {
                    save.setEnabled(true);
                }
                isChanged = true;
                Log.e("information_email_et", "" + isChanged);
            }
        });//监听e-mail

        // The refresh action reloads only the avatar, through LoadPersonHeadTask.
        // UpdateUserDetailTask broadcasts this same action after a save where the login name did
        // not change. The nickname action shows the unbind link once a binding is reported.
        BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
                    new LoadPersonHeadTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else if (action.equals("com.cms.activity.action.set_nickname")) {
                    String nickname = intent.getStringExtra("nickname");
                    if (!Util.isNullOrEmpty(nickname)) {
                        no_bind_tip_tv.setVisibility(View.GONE);
                        unbind_weixin_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        filter.addAction("com.cms.activity.action.set_nickname");
        // The receiver is registered here in initOnClickLitener, which runs from onCreate.
        registerReceiver(refreshReceiver, filter);

        // Unbinding happens only after the user confirms in DialogWinXinUnbindConfirm.
        unbind_weixin_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWinXinUnbindConfirm dialogConfirm = DialogWinXinUnbindConfirm.getInstance("提示信息"
                        , "是否需要解除微信绑定", new DialogWinXinUnbindConfirm.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                unbindWX();
                            }
                        });
                dialogConfirm.show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Asks LoadBindWxInfoTask for the bound nickname. A non-empty nickname counts as bound and
     * swaps the "not bound" tip for the unbind link; an empty or null one leaves the initial
     * state.
     */
    private void loadBindWxInfo() {
        LoadBindWxInfoTask task = new LoadBindWxInfoTask(this, new LoadBindWxInfoTask.OnLoadBindCallBackInterface() {
            @Override
            public void onLoadBind(String nickname) {
                if (!Util.isNullOrEmpty(nickname)) {
                    no_bind_tip_tv.setVisibility(View.GONE);
                    unbind_weixin_tv.setVisibility(View.VISIBLE);
                }
            }
        });
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * The callback value c is the result of the unbind. Any value above 0 is a success and
     * restores the "not bound" tip; 0 or less shows a failure tip and leaves the link visible.
     */
    private void unbindWX() {

        UnBindwxLoginTask task = new UnBindwxLoginTask(context, new UnBindwxLoginTask.OnUnBindCallBackInterface() {
            @Override
            public void onUnBind(int c) {
                if (c > 0) {
                    no_bind_tip_tv.setVisibility(View.VISIBLE);
                    unbind_weixin_tv.setVisibility(View.GONE);
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "成功");
                } else {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "失败");
                }
            }
        });
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Menu ids are 1 for male and 2 for female, matching the values LoadPersonInfoTask reads from
     * the stored sex. The chosen id goes into the tag, and the save handler sends that tag as the
     * sex.
     */
    private void showSexDialog() {

        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "男"));
        menus.add(new DialogUtils.Menu(2, "女"));
        int checkedItem = 0;
        if (personl_sex_tv.getTag() != null) {
            checkedItem = (Integer) personl_sex_tv.getTag();
        }
        DialogSingleChoice fragment = DialogSingleChoice.getInstance("性别", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_sex_tv.setTag(obj.id);
                personl_sex_tv.setText(obj.name);
            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Ids are 2 for public and 1 for hidden, the same encoding LoadPersonInfoTask reads from ext1.
     * The menu lists public first, but the stored value is the id, not the position.
     */
    private void showMobileDialog() {
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(2, "公开"));
        menus.add(new DialogUtils.Menu(1, "隐藏"));
        int checkedItem = 0;
        if (personl_openmobile_tv.getTag() != null) {
            checkedItem = (Integer) personl_openmobile_tv.getTag();
        }
        DialogSingleChoice fragment = DialogSingleChoice.getInstance("手机号码", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_openmobile_tv.setTag(obj.id);
                personl_openmobile_tv.setText(obj.name);

            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    //选择感情状态
    private void selectMarryState() {
        // The menu ids come from Married.getValue for each label. getNewUserInfo maps the
        // displayed label text back through Married.getValue, so the value sent is derived from
        // the text rather than from this tag.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(Married.getValue("保密"), "保密"));
        menus.add(new DialogUtils.Menu(Married.getValue("已婚"), "已婚"));
        menus.add(new DialogUtils.Menu(Married.getValue("未婚"), "未婚"));

        int checkedItem = -1;
        if (personl_lovestate_et.getTag() != null) {
            checkedItem = (Integer) personl_lovestate_et.getTag();
        }

        DialogSingleChoice fragment = DialogSingleChoice.getInstance("感情状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_lovestate_et.setText(obj.name);
                personl_lovestate_et.setTag(obj.id);
            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    //血型选择
    private void selectBloodType() {

        // As with marital status, getNewUserInfo sends BloodTypes.getValue of the displayed label,
        // not the tag stored here.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("A型血"), "A型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("AB型血"), "AB型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("B型血"), "B型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("O型血"), "O型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("Rh型血"), "Rh型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("不清楚"), "不清楚"));

        int checkedItem = -1;
        if (personl_blood_et.getTag() != null) {
            checkedItem = (Integer) personl_blood_et.getTag();
        }

        DialogSingleChoice fragment = DialogSingleChoice.getInstance("血型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_blood_et.setText(obj.name);
                personl_blood_et.setTag(obj.id);
            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");

    }

    //爱好多选
    private void selectAihao() {
        // Menu ids are indexes into aihaos. The confirmed selection is joined with ASCII commas:
        // picking 电影 and 音乐 gives "电影,音乐", and a single pick is shown with no comma. An empty but
        // non-null list takes the else branch and clears the field, while a null list leaves it
        // unchanged.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        for (int i = 0; i < aihaos.length; i++) {
            menus.add(new DialogUtils.Menu(i, aihaos[i]));
        }
        int checkedItem = -1;
        if (personl_star_et.getTag() != null) {
            checkedItem = (Integer) personl_star_et.getTag();
        }
        MutiChoiceDialog dialog = MutiChoiceDialog.getInstance("爱好", menus, checkedItem, new MutiChoiceDialog.OnSureListener() {
            @Override
            public void onSureClick(List<DialogUtils.Menu> list) {
                if (list != null) {
                    if (list.size() == 1) {
                        DialogUtils.Menu menu = list.get(0);
                        personl_feverate_et.setText(menu.name);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < list.size(); i++) {
                            if (i == 0) {
                                sb.append(list.get(0).name);
                            } else {
                                sb.append(",").append(list.get(i).name);
                            }
                        }
                        personl_feverate_et.setText(sb.toString());
                    }
                }
            }
        });
        // This dialog uses the framework fragment manager, while the other pickers use the support
        // one.
        dialog.show(getFragmentManager(), "mutiChoiceAihao");
    }

    //选择星座
    private void selectConstellationType() {
        // getNewUserInfo converts the displayed name back with Constellation.getValue, so the text
        // is what counts when saving.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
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
            checkedItem = (Integer) personl_star_et.getTag();
        }
        DialogSingleChoice fragment = DialogSingleChoice.getInstance("星座", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_star_et.setText(obj.name);
                personl_star_et.setTag(obj.id);

            }
        });
        fragment.show(getSupportFragmentManager(), "DialogSingleChoice");

    }

    /**
     * Formats the picked date as yyyy-MM-dd into the tapped view and sets the age to the current
     * year minus the first four characters. The age is a difference of years only, so before the
     * birthday in the current year it is one more than the number of full years.
     */
    private void showDatePicker(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Calendar c = Calendar.getInstance();
        DialogUtils.showTaskRequestDatePickerDialog(this, "请选择您的出生日期", null, c, null, new DialogUtils.DefaultOnDialogListener<Calendar>() {
            @Override
            public void onDialogSubmit(Calendar cal) {
                String brithday = sdf.format(cal.getTime());
                ((TextView) v).setText(brithday);
                int nowYear = c.get(Calendar.YEAR);
                personl_age_et.setText("" + (nowYear - Integer.valueOf(brithday.substring(0, 4))));
            }
        });
    }

    //选择拍照或从相册选取头像
    private void showModifyfaceDialog() {
        // Dispatch is by list position, not menu id: 0 opens the camera, 1 opens the gallery, and
        // 2 (cancel) does nothing.
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));

        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (position == 0) {
                    try {
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its photo to this fixed file. onActivityResult
                        // rebuilds the same path for request code 2, so the two paths must stay
                        // identical.
                        File file = new File(Environment.getExternalStorageDirectory(), "mosfaceimage.jpg");
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(camera, 2);
                    } catch (Exception e) {
                        Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (position == 1) {
                    // ACTION_PICK on the external image store returns the chosen image's Uri in
                    // the result Intent, which request code 1 passes on to cropping.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Confirming closes the screen without saving. Cancelling leaves the user on the form with
     * their edits.
     */
    private void showReturnConfirmDialog() {
        String title = context.getResources().getString(com.cms.activity.R.string.dialog_title_tips);
        DialogTitleWithContent fragment = DialogTitleWithContent.getInstance(title
                , "您还未进行保存,确定要退出个人信息修改吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        CorpPersonalInfoModifyActivity.this.finish();
                        CorpPersonalInfoModifyActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                });
        fragment.show(getSupportFragmentManager(), "DialogFragmentChat");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the gallery pick, 2 the camera and 3 the crop. Both 1 and 2 lead to
        // startPhotoZoom, whose crop result comes back as 3. Each case dispatches on the request
        // code alone.
        switch (requestCode) {
            // 读取相册缩放图片
            case 1:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
            case 2:
                // The camera result is read from the file set as EXTRA_OUTPUT, not from data, so
                // this case does not check data for null.
                File temp = new File(Environment.getExternalStorageDirectory() + "/mosfaceimage.jpg");
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3:
                if (data != null) {
                    // Re-enabling save here lets the user store a new avatar even when no text
                    // field changed.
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
        // CropPicActivity gets the source image as the "uri" extra and answers with request code
        // 3; its reply carries the directory holding temp.jpg in the "data" extra.
        Intent intent = new Intent(this, CropPicActivity.class);
        intent.putExtra("uri", uri); // 保存我们的图片uri
        startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Decodes the crop output from the directory in the "data" extra, copies it as a
        // quality-100 JPEG into tempLocalFacePath for uploadFile, shows it, marks it as selected
        // and deletes the crop's temp file. A missing temp file returns early and changes nothing.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            File tempFile = new File(extras.getString("data") + "/temp.jpg");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(tempFile));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            }
            // check file is exists,if not exists create dir
            File file = new File(tempLocalFacePath);
            // mkdirs creates the whole face/temp chain under the temp root if any part of it is
            // missing, so that the FileOutputStream below can open its file.
            if (!file.exists()) {
                // need to create the folder
                file.mkdirs();
            }
            // saveBitmap
            try {
                // If decodeStream returned null, compress throws inside this try and the exception
                // is only logged. selectedPhotoBmp then becomes null, and save skips the upload.
                FileOutputStream fileOutputStream = new FileOutputStream(
                        file.getPath() + "/mosfaceimage.jpg");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                System.out.println("saveBmp is here");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fImageView.setImageBitmap(bitmap);
            selectedPhotoBmp = bitmap;
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Uploads the cropped avatar and carries the pending PersonalInfo inside the result object, so
     * the save can continue in UploadPersonalFaceTaskResult.onPostExecute. The progress dialog
     * shown here is dismissed there, in onDestroy, or in authorityFailure.
     */
    private void uploadFile(PersonalInfo info) {

        this.progressDialog = DialogUtils.showProgressDialog(this, "上传头像中...");
        UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
        taskResult.personalInfo = info;
        taskResult.onPreExecute();
        HashMap<String, String> formParams = new HashMap<>();
        formParams.put("userId", String.valueOf(iUserId));
        formParams.put("client", "3");
        formParams.put("model", "1");
        String localpath = tempLocalFacePath + "/mosfaceimage.jpg";
        formParams.put("origin", "0");
        // The size field is the byte length of the saved JPEG; File.length returns 0 if the file
        // is missing.
        formParams.put("size", String.valueOf(new File(localpath).length()));

        String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
        String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
        UploadParam param = new UploadParam(0, iUserId, localpath, queryUrl, postUrl, formParams, taskResult);
        // Nothing happens on authority success because the upload outcome arrives through the
        // result object. On failure only the dialog is closed, and the save is abandoned without a
        // tip.
        attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
            @Override
            public void authoritySuccess(String fileToken, int position) {
            }

            @Override
            public void authorityFailure() {
                if (progressDialog != null)
                    progressDialog.dismiss();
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
     * Fetches the mobile-public flag over HTTP and only sets personl_public_tv's text; the tag
     * stays unset until the user picks. In WeiLing mode any value other than 1 shows as public,
     * and otherwise only 2 does. For example, "0" shows public in WeiLing mode and hidden in the
     * other mode.
     */
    private void getInfo() {
        NetManager netManager = new NetManager(context);
        String url = "/account/GetUserDetailJson";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + iUserId);
        netManager.post("GetUserDetailJson", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                if (code > 0) {
                    String ispublic = res.getStringValue("MobilePhoneIsPublic");
                    MainType mainType = MainType.getObj();
                    if (mainType.isWeiLing()) {
                        personl_public_tv.setText((Integer.parseInt(ispublic) != 1) ? "公开" : "隐藏");
                    } else {
                        personl_public_tv.setText((Integer.parseInt(ispublic) == 2) ? "公开" : "隐藏");
                    }
                }
            }
        });
    }

    /**
     * Builds the detail record from the current views, skipping empty height, marital status,
     * blood type and constellation so those setters are not called. The height text goes through
     * Integer.valueOf, and the three choice fields are mapped from their displayed labels.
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
        userInfo.setUserId(iUserId);
        return userInfo;
    }

    /**
     * Reads the user row on a background thread into the shared mUserInfoImpl, which isModify,
     * ModifyTask and LoadPersonHeadTask all read later. If no row is found, only the spinner is
     * hidden: the detail section stays hidden and the detail load never starts.
     */
    private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mUserInfoImpl == null) {
                loading_progressbar.setVisibility(View.GONE);
            } else {
                // Empty stored strings become null, so the field shows nothing rather than an
                // empty value that differs from null.
                telephone.setText(mUserInfoImpl.getTelephone() != null
                        && !mUserInfoImpl.getTelephone().equals("") ? mUserInfoImpl.getTelephone() : null);
                mobile.setText(mUserInfoImpl.getMobile() != null
                        && !mUserInfoImpl.getMobile().equals("") ? mUserInfoImpl.getMobile() : null);
                discription.setText(mUserInfoImpl.getDescription() != null
                        && !mUserInfoImpl.getDescription().equals("") ? mUserInfoImpl.getDescription() : null);
                // With no stored email, a placeholder text goes into the editable field itself, so
                // it becomes the field's value.
                if (Util.isNullOrEmpty(mUserInfoImpl.getEmail())) {
                    information_email_et.setText("未绑定");
                } else {
                    information_email_et.setText(mUserInfoImpl.getEmail());
                }

                inner_telephone_et.setText(mUserInfoImpl.getExtnumber());
                // Sets the description counter for the loaded text; setting the text above already
                // ran the description watcher, and this repeats the same span rule.
                int count = 0;
                String disContent = discription.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                SpannableString spanText = new SpannableString("已输入" + count + "个字");
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sign_tip3_tv.setText(spanText);

                Drawable defaultAvatar;
                // The fallback avatar follows the stored sex: 2 uses the woman image, 1 the man
                // image, and any other value the neutral one. It is shown at once and remains the
                // placeholder if the remote image does not load.
                if (mUserInfoImpl.getSex() == 2) {
                    defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
                } else if (mUserInfoImpl.getSex() == 1) {

                    defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
                } else {

                    defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
                }
                fImageView.setImageDrawable(defaultAvatar);
                String defaultRemoteAvatar = "/images/avatar/0.png";
                String defaultRemoteAvatar1 = "/images/avatar/1.png";
                String defaultRemoteAvatar2 = "/images/avatar/2.png";
                // Only a custom avatar is fetched, at 130 by 130. The three server defaults (0, 1
                // and 2) keep the local drawable chosen above.
                if (mUserInfoImpl.getAvatar() != null && !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
                        && !defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar()) && !defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
                    ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(130, 130, mUserInfoImpl.getAvatar(), ImageFetcherFectory.HTTP_BASE);
                    ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(CorpPersonalInfoModifyActivity.this);
                    imageFetcher.loadImage(data, fImageView, defaultAvatar);
                }
                // The login name comes from shared preferences, not from the user row.
                // UpdateUserDetailTask compares the edited value with this same preference to
                // decide whether to force a new login.
                String loginName = sharedPrefsUtils.getParam("USERNAME", "");
                personl_username_et.setText(loginName);
                personl_real_username_et.setText(mUserInfoImpl.getUserName());
                personl_sex_tv.setTag(mUserInfoImpl.getSex());
                // Any stored sex other than 1 is labelled as female here, while the tag keeps the
                // raw value.
                personl_sex_tv.setText((mUserInfoImpl.getSex() == 1) ? "男" : "女");

                personl_company_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));//获取职务

                try {
                    // ext1 holds the mobile-public flag: 2 shows public and anything else hidden,
                    // and the raw number becomes the tag. If parsing fails the tag is never set.
                    int isOpenMobile = Integer.parseInt(mUserInfoImpl.ext1);
                    if (isOpenMobile == 2)
                        personl_openmobile_tv.setText("公开");
                    else
                        personl_openmobile_tv.setText("隐藏");
                    personl_openmobile_tv.setTag(isOpenMobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The detail load starts only after the user row exists. It runs on the serial
                // executor, so it does not run alongside other serial tasks.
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
     * Asks the server for updated details, then reads the cached row from the local provider. If
     * the request fails or the session is down it returns null, and the detail section is shown
     * with empty fields.
     */
    private class LoadMyspaceUserInfoTask extends AsyncTask<Integer, Void, MyDetailInfoImpl> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MyDetailInfoImpl result) {
            super.onPostExecute(result);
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
                    // Same whole-year age rule as showDatePicker. It relies on the stored birthday
                    // starting with a four-digit year.
                    personl_age_et.setText("" + (nowYear - Integer.valueOf(userBirthday.substring(0, 4))));
                }
                personl_brithday_et.setText(userBirthday);


                {
                    int height = result.getHeight();
                    // A height of -1 means none recorded and is shown as an empty field.
                    // getNewUserInfo skips an empty height when saving.
                    if (height == -1) {
                        personl_high_et.setText("");
                    } else {
                        personl_high_et.setText("" + height);
                    }
                }
                personl_lovestate_et.setText(Married.getName(result.getIsmarried()));
                personl_blood_et.setText(BloodTypes.getBloodTypeName(result.getBlood()));
                personl_star_et.setText(Constellation.getConsName(result.getConstellation()));
                personl_feverate_et.setText(result.getHobby());
            }
        }

        @Override
        protected MyDetailInfoImpl doInBackground(Integer... params) {
            MyDetailInfoImpl impl = null;
            if (loadUserInfoRemote(iUserId)) {
                MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(IMyDetialProvider.class);
                ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider.getAtts(iUserId).getList();
                if (tempList.size() > 0) {
                    impl = tempList.get(0);
                }
            }
            return impl;
        }

        /**
         * The newest update time in the local cache is sent as maxtime along with isread 1.
         * Returns false when the session is not connected and authenticated, or when the reply is
         * missing, times out or is an error. The reply content is not read here.
         */
        private boolean loadUserInfoRemote(int userId) {
            boolean z = true;
            PacketCollector collector = null;
            String maxUpdatetime = "";
            MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(IMyDetialProvider.class);
            ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider.getUpDateTime(userId).getList();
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
            try {
                // The collector is registered before sendPacket so a fast reply with this packet
                // id cannot arrive unseen; the finally block cancels it even when nextResult
                // throws.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return false;
                }
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return z;
        }
    }

    /**
     * Runs when the refresh broadcast arrives. It rereads the user row and redraws the avatar at
     * 50 dp, adding ".60.png" to the stored path. It skips the remote fetch only for the 0.png
     * default, unlike LoadPersonInfoTask, which skips all three defaults.
     */
    private class LoadPersonHeadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mUserInfoImpl != null) {
                Drawable defaultAvatar;
                if (mUserInfoImpl.getSex() == 2) {
                    defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
                } else if (mUserInfoImpl.getSex() == 1) {

                    defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
                } else {

                    defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
                }
                fImageView.setImageDrawable(defaultAvatar);
                String defaultRemoteAvatar = "/images/avatar/0.png";
                int size = Util.dp2Pixel(CorpPersonalInfoModifyActivity.this, 50);
                if (mUserInfoImpl.getAvatar() != null && !defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())) {
                    ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(size, size, mUserInfoImpl.getAvatar() + ".60.png", ImageFetcherFectory.HTTP_BASE);
                    ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(CorpPersonalInfoModifyActivity.this);
                    imageFetcher.loadImage(data, fImageView, defaultAvatar);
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
     * Second step of a save, started by ModifyTask after the basic profile is stored. isCreate
     * sets isadd to 1 for a new detail record; otherwise isedit is set to "1" to change the
     * existing one.
     */
    class UpdateUserDetailTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean isCreate;

        public UpdateUserDetailTask(boolean isCreate) {
            this.isCreate = isCreate;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // On success the edited login name is compared with the stored preference. If it is
            // unchanged, the screen broadcasts a refresh, returns RESULT_OK and closes; if it
            // changed, the session is torn down and the login screen opens.
            if (result) {
                String loginName = sharedPrefsUtils.getParam("USERNAME", "");

                String newLoginName = personl_username_et.getText().toString();
                boolean isModify = false;
                if (newLoginName != null && !newLoginName.equals(loginName)) {
                    isModify = true;
                }
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "保存成功");
                isChanged = false;
                if (!isModify) {
                    // Both branches wait 1300 ms, which leaves the success tip on screen before
                    // the screen closes or the user is logged out.
                    mHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO");
                            sendBroadcast(i);
                            // RESULT_OK is set so the caller can tell that the profile
                            // was saved.
                            CorpPersonalInfoModifyActivity.this.setResult(RESULT_OK);
                            CorpPersonalInfoModifyActivity.this.finish();
                            CorpPersonalInfoModifyActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                        }
                    }, 1300);
                } else {
                    mHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 注销
                            XmppManager.getInstance().logout();
                            sharedPrefsUtils.removeParam("PASSWORD");

                            DBHelper.getInstance().close();

                            ActivityStack.getInstance().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClass(CorpPersonalInfoModifyActivity.this, LoginActivity.class);
                            startActivity(intent);
                            CorpPersonalInfoModifyActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                        }
                    }, 1300);
                }
            } else {
                // Restores the label and re-enables the four controls that ModifyTask disabled in
                // onPreExecute.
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
            return upDateUserInfo(getNewUserInfo(), this.isCreate);
        }

        /**
         * Sends the detail record as an XMPP SET. It returns false when the session is not usable,
         * when sending or waiting throws, or when the reply is missing or an error. Any other
         * reply counts as success.
         */
        private Boolean upDateUserInfo(UserDetailInfo userInfo, boolean isCreate) {
            Boolean b;
            if (userInfo == null) {
                b = false;
            } else {
                XmppManager xm = XmppManager.getInstance();
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (!xm.isConnected() || !xm.isAuthenticated()) {
                    return false;
                } else {
                    XMPPConnection conn = xm.getConnection();
                    UserDetailPacket packet = new UserDetailPacket();
                    packet.setType(IQ.IqType.SET);
                    if (isCreate) {
                        userInfo.setIsadd(1);
                    } else {
                        userInfo.setIsedit("1");
                    }
                    packet.addItem(userInfo);
                    collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    IQ response = null;
                    try {
                        conn.sendPacket(packet);
                        response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null) {
                            collector.cancel(); // Stop the packet collector when done waiting for results
                        }
                    }
                    if (response == null || response.getType() == IQ.IqType.ERROR) {
                        return false;
                    }

                    UserDetailPacket tpacket = (UserDetailPacket) response;
                    if (tpacket != null) {
                        return true;
                    }
                    b = false;
                }
            }
            return b;
        }
    }

    /**
     * First step of a save: sends the basic profile over XMPP and, on success, chains to
     * UpdateUserDetailTask. Its progress dialog stays open through the second step, and
     * UpdateUserDetailTask dismisses it.
     */
    private class ModifyTask extends AsyncTask<PersonalInfo, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button and three fields stay disabled until UpdateUserDetailTask or this task's
            // failure branch re-enables them.
            save.setText("保存中...");
            discription.setEnabled(false);
            mobile.setEnabled(false);
            telephone.setEnabled(false);
            save.setEnabled(false);
            progressDialog = new CProgressDialog(CorpPersonalInfoModifyActivity.this, collector);
            progressDialog.setMsg("正在保存...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // A create date on the loaded detail row means the record already exists, so the
                // second step edits it. With no row, or an empty date, it creates the record.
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
        protected Boolean doInBackground(PersonalInfo... params) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            PersonalInfo info = params[0];
            Boolean b;
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection conn = com.cms.xmpp.XmppManager.getInstance().getConnection();
                PersonalPacket packet = new PersonalPacket();
                packet = new PersonalPacket();
                // The collector listens for this packet's id before the send so the reply is not
                // missed. It is stored in the shared field and is not cancelled in this task.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                packet.setType(IQ.IqType.SET);
                // The user id sent comes from the live connection, not from iUserId.
                info.setUserId(conn.getUserId());

                // The public flag chosen through showPublicDialog replaces the value the save
                // handler copied from personl_openmobile_tv.
                if (personl_public_tv != null) {
                    if (personl_public_tv.getTag() != null) {
                        info.mobilephoneispublic = (Integer) personl_public_tv.getTag();
                    }
                }

                String defaultRemoteAvatar = "/images/avatar/0.png";
                String defaultRemoteAvatar1 = "/images/avatar/1.png";
                String defaultRemoteAvatar2 = "/images/avatar/2.png";
                String userAvatar = defaultRemoteAvatar;
                // Picks the server default avatar that matches the new sex: 2 gives 2.png, 1 gives
                // 1.png, and any other value 0.png. If the user currently has any of the three
                // defaults, it is swapped, so a user on 1.png who changes sex to 2 moves to 2.png.
                // A custom avatar is kept.
                if (info.getSex() == 2) {
                    userAvatar = defaultRemoteAvatar2;
                } else if (info.getSex() == 1) {
                    userAvatar = defaultRemoteAvatar1;
                }
                if (mUserInfoImpl.getAvatar() != null && (defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
                        || defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar()) || defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar()))) {
                    mUserInfoImpl.setAvatar(userAvatar);
                }
                // An avatar uploaded during this visit takes priority over the stored or swapped
                // default.
                info.setAvatar(Util.isNullOrEmpty(avtar) ? mUserInfoImpl.getAvatar() : avtar);
                packet.addItem(info);
                conn.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    System.out.println(response.toXML());
                    IUserProvider dbProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                    // The local user row is updated only when the info carries no password; the
                    // save handler never sets one.
                    if (info.getPassword() == null) {
                        dbProvider.updatePersonal(info);
                    }
                    b = true;
                } else {
                    b = false;
                }
            } else {
                b = false;
            }
            return b;
        }
    }

    /**
     * Receives the upload outcome. data[0] equal to 1 means success, and result holds the server's
     * JSON reply. personalInfo is the pending profile that the save handler built and that
     * ModifyTask sends next.
     */
    class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        PersonalInfo personalInfo;

        protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onCancel() {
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
            // After onDestroy nothing runs: the avatar path is not stored and ModifyTask does not
            // start.
            if (!isActivityFinishing) {
                if (data[0] == 1) {
                    parseJsonResult();
                    // The stored avatar path is FilePath, FileId and FileExt joined with no
                    // separator added. If FilePath is P, FileId N and FileExt E, it is P followed
                    // by N and then E.
                    avtar = path + name + houZhui;
                    System.out.println(avtar);

                    // Save stays disabled while ModifyTask runs, and the local avatar is updated
                    // before the profile is sent.
                    CorpPersonalInfoModifyActivity.this.save.setEnabled(false);
                    IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                    userProvider.updateUserAvatar(iUserId, avtar);
                    new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, personalInfo);

                } else {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
                }
            }
        }

        @Override
        protected View updateItemProgress(int position, String tip) {
            return fImageView;
        }

        /**
         * Reads the first reply string, takes element 0 of its Data array, and copies FileId,
         * FilePath and FileExt into name, path and houZhui. Any parse error is logged and leaves
         * those fields unchanged.
         */
        private void parseJsonResult() {
            if (result != null && result.length > 0) {
                String json = result[0];
                Log.d(tag, json);
                try {
                    JSONObject j = new JSONObject(json);
                    JSONArray j1 = j.getJSONArray("Data");
                    j = (JSONObject) j1.opt(0);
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
    protected void onDestroy() {
        // Set before the dialog is dismissed so a late upload result skips its UI work and does
        // not start ModifyTask.
        isActivityFinishing = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key checks only isModify; unlike the header back button, it does not
        // consult isChanged.
        if (isModify()) {
            // 是否退出提示框
            showReturnConfirmDialog();
        } else {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    /**
     * Returns false only when all five contact fields equal the values in mUserInfoImpl, with null
     * treated as "". For example, a stored null mobile and an empty field count as equal. Any one
     * difference returns true.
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
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private String ifNullSetToEmpty(String value) {
        // Maps null to "" so that stored nulls compare equal to empty text fields.
        return Util.isNull(value) ? "" : value;
    }

    private boolean isDataRight(String sampleStr) {
        // Full-width commas are turned into ASCII commas before splitting. Each piece must be 1
        // followed by exactly ten digits, so two such numbers separated by "，" pass, while a
        // trailing space in a piece fails.
        sampleStr = sampleStr.replace("，", ",");
        String[] lstTemp = sampleStr.split(",");
        String dateformat = "^1\\d{10}$";
        Pattern p = Pattern.compile(dateformat);
        for (String dateStr : lstTemp) {
            Matcher m = p.matcher(dateStr);
            if (!m.matches()) {
                return false;
            }
        }
        return true;
    }

}

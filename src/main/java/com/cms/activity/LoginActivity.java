/*
 * Runs the sign-in screen: it gathers either an account and password or a phone number and SMS
 * code, stores them in shared preferences, and signs in through the XmppManager singleton on a
 * background task. That task reports back by posting LOGINING, LOGIN_SUCCESS or LOGIN_FAILURE to
 * LoginHandler. On failure the handler re-enables the form. On success it picks a company through
 * SelectCompanyTask and SetSelectCompanyTask, and openInitActivity then starts the lock screen,
 * the company picker, SeaMainActivity or a main screen. Server settings are filled with defaults
 * in onResume before login() reads them, and the account history lives as one comma-joined
 * preference that the dropdown popup reads and edits. When started with the "authorityToLogin"
 * extra, a successful login ends the screen with RESULT_OK, and Back or Home closes every activity
 * on the stack.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.activity_regist.RegistFindPwdActivity;
import com.cms.activity.activity_regist.RegistPersonActivity;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.utils.ChangeSysParams;
import com.cms.activity.utils.companytask.SelectCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.ActivityStack;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.PermissionUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogAgreement;
import com.cms.base.widget.replybar.KeyboardUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ShortCutUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.LoginAuthorityHomeKeyListener;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseFragmentActivity {
    /**
     * requestPerssionAtFirst takes an index into this array, not a resource id. The login button
     * checks index 4, which is READ_CONTACTS.
     */
    private static final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAPTURE_VIDEO_OUTPUT", "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS"};
    /**
     * onNewIntent reads this extra and, when it is present, copies it into the account field.
     */
    public static final String INTENT_EXISTNAME = "existname";
    /**
     * The receiver registered at the end of onCreate finishes this screen when this action is
     * broadcast.
     */
    public static final String FINISH_LOGIN_ACTIVITY_ACTION = "finish_login_activity_action";
    /**
     * These are the two values indexSelectLoginway can hold. selectLoginwayChangeView uses the
     * same 0 and 1 for its tabs.
     */
    private static final int LOGIN_WAY_PASSWORD = 0;
    private static final int LOGIN_WAY_AUTH = 1;
    /**
     * When this is non-null, login came from a share flow, and openInitActivity sends the user to
     * EnterSelectCompanyActivity with the share intent instead of the usual home screen.
     */
    private String shareFrom ;
    private RelativeLayout thisView;
    private EditText edtPassword;
    private EditText edtUsername;
    private Button btnLogin;
    private ProgressBar pbLogin;
    /**
     * Only LoginHandler's failure branches assign this, and they set it to false. openInitActivity
     * shows the lock-pattern screen only while it is true.
     */
    private boolean isAutoLogin = false;
    /**
     * Nothing in this class changes this from true, so the Back-key check in onKeyDown depends
     * only on isFromAuthority.
     */
    private boolean isExitApp = true;
    private ListView listView;
    private ImageView imgSystemSetting;
    private SharedPreferencesUtils sharedPrefsUtils;
    final XmppManager xmpp = XmppManager.getInstance();
    private SelectCompanyTask selectCompanyTask;
    private SetSelectCompanyTask setSelectCompanyTask;
    private ImageView dropdown_iv;
    private LinearLayout username_ll;
    /**
     * This is the width of the username row, read in onWindowFocusChanged, and it becomes the
     * width of the history popup.
     */
    private int pwidth;
    private TextView regist_tv, try_tv;
    private TextView forgetPwd_tv;
    private BroadcastReceiver finishReceiver;
    private int defaultSelectTabCard;
    private boolean isPersonalVersion;
    /**
     * 判断是否点击过输入框
     */
    private int firstClickEdit;
    /**
     * This is the current upward scroll of the root view in pixels, set so the login button stays
     * above the soft keyboard.
     */
    private float rootViewTranslateDis;
    /**
     * This keeps the first offset computed while the keyboard is up, so later layout passes scroll
     * back to the same place instead of adding to it.
     */
    private float oldRootViewTranslateDis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangeSysParams.change(this);
        isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
        thisView = (RelativeLayout) View.inflate(this, R.layout.activity_login, null); // 统一的ROOTView
        setContentView(thisView);

        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        // This has to come after sharedPrefsUtils is assigned, because showXieyi reads the
        // AGREEMENT flag from it.
        showXieyi();

        // 登陆界面参数设置按钮
        imgSystemSetting = (ImageView) findViewById(R.id.loginView_setting_img);
        imgSystemSetting.setOnClickListener(onSysemSettingClickListener);

        edtUsername = (EditText) findViewById(R.id.editview_login_account_name); // 帐号、手机号

        edtUsername.addTextChangedListener(onTextChangedListener); // 文本改变监听

        edtPassword = (EditText) findViewById(R.id.editview_login_account_password); // 密码、验证码
        edtPassword.addTextChangedListener(onTextChangedListener); // 文本改变监听

        btnLogin = (Button) findViewById(R.id.button_login_account_login); // 登陆按钮
        btnLogin.setOnClickListener(onButtonClickListener); // 登陆按钮点击监听

        pbLogin = (ProgressBar) findViewById(R.id.progressbar_login_progress); // 登陆提示
        pbLogin.setVisibility(View.GONE); // 默认隐藏登陆提示

        // Saves the launcher icon's resource id under NOTIFICATION_ICON on every start.
        sharedPrefsUtils.saveParam("NOTIFICATION_ICON", R.drawable.ic_launcher);

        dropdown_iv = (ImageView) findViewById(R.id.dropdown_iv);
        username_ll = (LinearLayout) findViewById(R.id.username_ll);

        regist_tv = (TextView) findViewById(R.id.regist_tv);
        top_logo_iv = (ImageView) findViewById(R.id.top_logo_iv);
        forgetPwd_tv = (TextView) findViewById(R.id.forgetPwd_tv);
        weixin_login_iv = (ImageView) findViewById(R.id.weixin_login_iv);
        tv_down_url = (TextView) findViewById(R.id.tv_down_url);
        // 个人版不显示注册入口
        if (isPersonalVersion) {
            regist_tv.setVisibility(View.GONE);
        }

        try_tv = (TextView) findViewById(R.id.try_tv);
        //恢复已保存的用户名和密码
        try_tv.setVisibility(View.GONE);
        String username = sharedPrefsUtils.getParam("USERNAME", "");
        String password = sharedPrefsUtils.getParam("PASSWORD", "");
        boolean remeberme = sharedPrefsUtils.getParam("ACCOUNT_REMEBER_ME", true).booleanValue();
        // The saved credentials are copied in only on a fresh start, so text the system restores
        // after recreation is kept. ACCOUNT_REMEBER_ME defaults to true when it was never saved.
        if (savedInstanceState == null && remeberme) {
            edtUsername.setText(username);
            edtPassword.setText(password);
        }


        // Runs on every layout pass. It records the keyboard height and scrolls the root view so
        // the login button stays visible above the keyboard.
        thisView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                thisView.getWindowVisibleDisplayFrame(r);
                // This is the height of the part of the window left visible, which shrinks while
                // the soft keyboard is shown.
                int YNumber = r.bottom - r.top;
                // save keyboard height
                try {
                    int screenHeight = thisView.getRootView().getHeight();
                    // The root height minus the visible height gives the keyboard height. For
                    // example, a 1920 px root with 1100 px visible saves 820. Any system bars
                    // outside the visible frame also count toward the difference.
                    int heightDifference = screenHeight - YNumber;
                    KeyboardUtil.saveKeyboardHeight(LoginActivity.this, heightDifference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int[] location = new int[2];
                btnLogin.getLocationOnScreen(location);
                // This is the bottom edge of the login button in screen coordinates, compared with
                // the visible height below.
                float b = location[1] + btnLogin.getHeight();

                // The account field was tapped, the button already fits, the keyboard is still up
                // and an earlier offset exists, so that same offset is applied again.
                if (firstClickEdit == 1 && YNumber > b && YNumber != thisView.getHeight() && oldRootViewTranslateDis != 0) {
                    thisView.scrollTo(0, (int) oldRootViewTranslateDis);
                } else if (YNumber < b) {
                    if (oldRootViewTranslateDis != 0) {
                        thisView.scrollTo(0, (int) oldRootViewTranslateDis);
                    } else {
                        rootViewTranslateDis = b - YNumber;
                        if (firstClickEdit == 1) {
                            rootViewTranslateDis += edtPassword.getHeight();
                        }
                        if (oldRootViewTranslateDis == 0) {
                            oldRootViewTranslateDis = rootViewTranslateDis;
                        }
                        thisView.scrollTo(0, (int) rootViewTranslateDis);
                    }
                } else {
                    // The keyboard is gone or the button fits, so the first-tap marker is cleared
                    // and any scroll is reset to the top.
                    firstClickEdit = 0;
                    if (rootViewTranslateDis > 0 || oldRootViewTranslateDis > 0) {
                        rootViewTranslateDis = 0;
                        oldRootViewTranslateDis = 0;
                        thisView.scrollTo(0, 0);
                    }
                }
            }
        });

        shareFrom = getIntent().getStringExtra(ShareBaseActivity.SHARE_FROM);

        edtUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // firstClickEdit is 0 until a field is touched, then 1 for the account field or 2
                // for the password field. Only the first touch counts until the layout listener
                // resets it to 0.
                if (firstClickEdit == 0) {
                    firstClickEdit = 1;
                }
            }
        });

        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (firstClickEdit == 0 && hasFocus) {
                    firstClickEdit = 1;
                }
            }
        });

        edtPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstClickEdit == 0) {
                    firstClickEdit = 2;
                }
            }
        });

        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (firstClickEdit == 0 && hasFocus) {
                    firstClickEdit = 2;
                }
            }
        });
        // This listener does nothing. onWindowFocusChanged replaces it with the one that opens the
        // history popup.
        dropdown_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        weixin_login_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWeiXinCode();
            }
        });
        regist_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistPersonActivity.class);
                startActivity(intent);
            }
        });

        top_logo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address kept in a string resource in whatever app handles ACTION_VIEW.
                Uri uri = Uri.parse(getResources().getString(R.string.str_www_vling));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);

            }
        });

        forgetPwd_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });

        // The Home-key watcher exists only on the authority path. onPause checks the same
        // condition before stopping it, because mHomeWatcher stays null otherwise.
        if (isFromAuthority()) {
            registerHomeListener();
        }

        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Any broadcast with FINISH_LOGIN_ACTIVITY_ACTION closes this screen, so other
                // screens can dismiss the login screen without holding a reference to it.
                if (FINISH_LOGIN_ACTIVITY_ACTION.equals(action)) {
                    finish();
                }
            }
        };
        // This has to run after edtUsername and edtPassword are assigned, because it ends in
        // selectLoginwayChangeView, which sets their hints.
        initSelectLoginwayView();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(FINISH_LOGIN_ACTIVITY_ACTION);
        registerReceiver(finishReceiver, mFilter);

    }

    /**选择登录方式相关控件*/
    RelativeLayout select_auth_way, select_password_way;
    TextView tv_auth_way,tv_password_way,tv_authcode,tv_down_url;
    ImageView top_logo_iv,weixin_login_iv;
    View password_tipview,auth_tipview;

    /**
     * 微信授权登录
     */
    private void initWeiXinCode() {
         String sdkId = "YOUR_WECHAT_APP_ID";
        // Creates and registers the SDK handle, shows a toast if the client app is missing, and
        // otherwise sends an authorization request. This method does not handle the reply.
        final IWXAPI api= WXAPIFactory.createWXAPI(this,sdkId,true);
        api.registerApp(sdkId);
        if (!api.isWXAppInstalled()){
            Toast.makeText(this, "未检测到微信", Toast.LENGTH_SHORT).show();
        }else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_bind_login"; //用于保持请求和回调的状态，授权请求或原样带回
            api.sendReq(req);

        }
    }

    /**
     * 协议
     */
    private void showXieyi() {
        // The agreement dialog shows whenever AGREEMENT is false. Nothing in this activity writes
        // that key; submitting only dismisses the dialog.
        boolean agreement = sharedPrefsUtils.getParam("AGREEMENT",false);
        if (!agreement) {
            final DialogAgreement dialogAgreement = DialogAgreement.getInstance();
            dialogAgreement.setOnSubmitClickListener(new DialogAgreement.OnSubmitClickListener() {
                @Override
                public void onSubmitClick(String content) {
                    dialogAgreement.dismiss();
                }
            });
            dialogAgreement.show(getSupportFragmentManager(), "deletedepart");
        }
    }
    /**
     * 忘记密码
     */
    private void forgetPwd() {
        Intent intent = new Intent(this, RegistFindPwdActivity.class);
        startActivity(intent);
    }

    /**
     * LoginwayClickListener sets this. login() reads it on the main thread and again inside the
     * background task, and LOGIN_SUCCESS reads it to decide whether to save the password.
     */
    private int indexSelectLoginway = 0;

    /**
     * 登录xmpp
     */
    private void login() {
        //检查必要的信息是否完整
        if (Util.isNullOrEmpty(sharedPrefsUtils.getParam("HOST", ""))
                || sharedPrefsUtils.getParam("MOBILE_PORT", "").isEmpty()) {

            // 打开xmpp设置页面
            openHostSettingsActivity();
            return;
        }
        Log.i("LoginActivity", "HOST: " + sharedPrefsUtils.getParam("HOST", ""));
        Log.i("LoginActivity", "MOBILE_PORT: " + sharedPrefsUtils.getParam("MOBILE_PORT", ""));
        Log.i("LoginActivity", "HTTP_PORT: " + sharedPrefsUtils.getParam("HTTP_PORT", ""));
        String code = null;
        // Password mode prefers the stored PASSWORD over the field. The button handler saves the
        // field into PASSWORD just before calling login(), so on that path the two match.
        if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
            String password = sharedPrefsUtils.getParam("PASSWORD", ""); // 密码

            // 如果密码为空，则获取用户输入的密码
            if (Util.isNullOrEmpty(password)) {
                password = edtPassword.getText().toString(); // 密码
            }

            xmpp.setPassword(password);
        } else if (indexSelectLoginway == LOGIN_WAY_AUTH) {//验证码登录
            // In code mode the password field holds the SMS code. It is passed to XmppManager and
            // also captured for loginWithCode below.
            code = edtPassword.getText().toString();
            xmpp.setCode(code);
        }

        xmpp.setXmppHost(sharedPrefsUtils.getParam("HOST", ""));// 服务器
        // Both ports must parse as integers here. preDefaultHostSetting supplies defaults when
        // they are empty, and only the XMPP port is checked above.
        xmpp.setXmppPort(Integer.parseInt(sharedPrefsUtils.getParam("MOBILE_PORT", ""))); // 端口
        xmpp.setUsername(sharedPrefsUtils.getParam("USERNAME", "")); // 用户名
        xmpp.setAutoLogin(sharedPrefsUtils.getParam("ACCOUNT_AUTO_LOGIN", true).booleanValue()); // 自动登录
        xmpp.setHttpPort(Integer.parseInt(sharedPrefsUtils.getParam("HTTP_PORT", ""))); // Http端口

        // The background Runnable needs a final copy of the code, because code is reassigned
        // above.
        final String finalCode = code;
        ThreadUtils.submitSerialTask(new Runnable() {

            @Override
            public void run() {
                // loginHandler was created with the activity on the main thread, so every message
                // sent from this task is handled on the UI thread, which is where the views can be
                // touched.
                loginHandler.sendEmptyMessage(LoginHandler.LOGINING); // 发送等待提示消息
                try {
                    // Any earlier session is dropped first. A failing logout is only logged, so it
                    // does not stop the new attempt.
                    xmpp.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                xmpp.setContext(getApplicationContext());
                boolean loggedIn;
                if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
                    loggedIn = xmpp.login(); // 尝试登陆
                } else {
                    loggedIn = xmpp.loginWithCode(finalCode);
                }
                if (loggedIn) {
                    loginHandler.sendEmptyMessage(LoginHandler.LOGIN_SUCCESS); // 发送登陆成功消息
                } else
                    loginHandler.sendEmptyMessage(LoginHandler.LOGIN_FAILURE); // 发送登陆失败消息
            }
        });
    }

    @Override
    protected void onPause() {
        // The company tasks are cancelled only when the screen is really closing, so pausing for
        // another app or a dialog lets them finish.
        if (isFinishing()) {
            if (selectCompanyTask != null) {
                selectCompanyTask.cancel(true);
            }
            if (setSelectCompanyTask != null) {
                setSelectCompanyTask.cancel(true);
            }
        }

        if (isFromAuthority()){
            mHomeWatcher.stopWatch();

        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The code's countdown ends with the screen, so its ticks no longer set the text of a gone screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any countdown tick still queued, so MyHandler does not update the code button
        // after the screen is gone.
        handler.removeMessages(1000);
        super.onDestroy();
    }

    /**
     * 加载公司列表
     *
     * @param defaultRootId
     */
    private void loadCompanys(final int defaultRootId) {
        // Gets the company list and picks one. With a positive root id it picks the entry whose
        // root id matches, otherwise the first entry. An active match goes to setSelectCompany; a
        // missing or inactive one opens the home screen with count 2.
        selectCompanyTask = new SelectCompanyTask();
        selectCompanyTask.setOnLoadSelectCompanyFinishListener(new SelectCompanyTask.OnLoadSelectCompanyFinishListener() {

            @Override
            public void onSuccess(List<GetCompanyInfo> result, int limitCompanyCount) {
                if (result != null) {
                    if (result.size() > 0) {
                        GetCompanyInfo ginfo = null;
                        if (defaultRootId > 0) {
                            for (GetCompanyInfo info : result) {
                                if (info.getRootid() == defaultRootId) {
                                    ginfo = info;
                                    break;
                                }
                            }
                        } else {
                            ginfo = result.get(0);
                        }
                        if (ginfo != null && ginfo.active == 1) {
                            setSelectCompany(ginfo.getRootid(), ginfo);
                        } else {
                            openInitActivity(2, null);
                        }
                    } else {
                        openInitActivity(2, null);
                    }
                } else {
                    // A null list counts as a failed login: the spinner hides and LOGIN_FAILURE
                    // re-enables the form.
                    if (pbLogin != null) {
                        pbLogin.setVisibility(View.GONE);
                    }
                    if (loginHandler != null) {
                        loginHandler.sendEmptyMessage(LoginHandler.LOGIN_FAILURE);
                    }
                }
            }
        });
        // These task fields are set before executeOnExecutor, because the task reads them once it
        // starts. iUserId is set only in the personal version.
        selectCompanyTask.rootid = defaultRootId;
        if (isPersonalVersion) {
            selectCompanyTask.iUserId = XmppManager.getInstance().getUserId();
        }
        selectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置当前选中的默认公司
     *
     * @param rootId
     * @param info
     */
    private void setSelectCompany(final int rootId, final GetCompanyInfo info) {
        // Makes the chosen company current. On success it records whether the account is a family
        // account and opens the single-company home screen with count 1. On failure it shows the
        // leave message when result is "2", and the general failure otherwise.
        setSelectCompanyTask = new SetSelectCompanyTask(this, rootId, info, false);
        setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

            @Override
            public void onSuccess() {
                if (pbLogin != null) {
                    pbLogin.setVisibility(View.GONE);
                }
                xmpp.getConnection().setFamilyAccount(info.normal); // 记录是否为亲情号
                sharedPrefsUtils.saveParam("USER_NORMAL_" + xmpp.getUserId(), xmpp.isFamliyUser());
                openInitActivity(1, new ArrayList<GetCompanyInfo>());
            }

            @Override
            public void onFail(String result) {
                if (pbLogin != null) {
                    pbLogin.setVisibility(View.GONE);
                }
                if (loginHandler != null) {
                    // result has to be a decimal number string for this comparison.
                    if ( Integer.parseInt(result) == 2) {
                        loginHandler.sendEmptyMessage(LoginHandler.isleave); //离职
                    } else {
                        loginHandler.sendEmptyMessage(LoginHandler.LOGIN_FAILURE);
                    }
                }
            }
        });
        setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * 启动主页面
     *
     * @param count 公司数量
     */
    private void openInitActivity(int count, List<GetCompanyInfo> t) {
        // A count above 1 leads to the share company picker or SeaMainActivity; 1 or less leads to
        // MainFamilyActivity or MainActivity depending on the family flag. Apart from the success
        // path of setSelectCompany, which passes 1, every call here passes 2.
        defaultSelectTabCard = getIntent().getIntExtra("defaultseltabcard", 0);//指定默认显示tab页
        ArrayList<GetCompanyInfo> result = new ArrayList<GetCompanyInfo>();
        if (t != null) {
            result.addAll(t);
        }

        // Both lock keys end with the user id, so every account keeps its own lock setting and
        // pattern.
        boolean willCheckLockPattern = sharedPrefsUtils.getParam("LOCK_PATTERN_OPEN" + xmpp.getUserId(), false).booleanValue(); // 是否开启解锁密码
        boolean hasLockPattern = ((String) sharedPrefsUtils.getParam("LOCK_PATTERN_KEY" + xmpp.getUserId(), "")).length() > 0; // 是否设置解锁密码
        //允许锁定，并且设置了解锁密码
        if (isAutoLogin && willCheckLockPattern && hasLockPattern) {

            // The lock screen gets its follow-on screen as a class extra and carries the same
            // share or tab extras the direct path below uses.
            Intent intent = new Intent(LoginActivity.this, LockPatternActivity.class); // 打开锁定屏幕页面
            intent.putExtra("isFamliyUser", xmpp.isFamliyUser());
            if (count > 1) {
                if (shareFrom != null) {
                    intent.putExtra("WILL_START_ACTIVITY_CLASS", EnterSelectCompanyActivity.class); // 锁定后打开公司选择页面
                    intent.putExtra(ShareBaseActivity.SHARE_FROM, shareFrom);
                    Intent share = getIntent().getParcelableExtra(ShareBaseActivity.SHARE_INTENT);
                    intent.putExtra(ShareBaseActivity.SHARE_INTENT, share);
                } else {
                    intent.putExtra("WILL_START_ACTIVITY_CLASS", SeaMainActivity.class); // 锁定后打开海洋页面
                    intent.putExtra("defaultseltabcard", defaultSelectTabCard);
                }
            } else {
                if (xmpp.isFamliyUser()) {
                    intent.putExtra("WILL_START_ACTIVITY_CLASS", MainFamilyActivity.class); // 锁定后打开亲情号主页面
                } else {
                    intent.putExtra("WILL_START_ACTIVITY_CLASS", MainActivity.class); // 锁定后打开主页面
                }
            }

            startActivity(intent); // 启动锁定页面
            finish(); // 隐藏登陆页面
        } else {
            Intent intent;
            if (count > 1) {
                if (shareFrom != null) {
                    intent = new Intent(this, EnterSelectCompanyActivity.class);
                    intent.putExtra(ShareBaseActivity.SHARE_FROM, shareFrom);
                    Intent share = getIntent().getParcelableExtra(ShareBaseActivity.SHARE_INTENT);
                    intent.putExtra(ShareBaseActivity.SHARE_INTENT, share);
                } else {
                    intent = new Intent(this, SeaMainActivity.class);
                    intent.putExtra("isFamliyUser", xmpp.isFamliyUser());
                    intent.putExtra("intentFrom","LoginActivity");
                    intent.putExtra("defaultseltabcard", defaultSelectTabCard);
                }

            } else {
                if (xmpp.isFamliyUser()) {
                    intent = new Intent(this, MainFamilyActivity.class);
                    intent.putExtra("intentFrom","LoginActivity");
                } else {
                    intent = new Intent(this, MainActivity.class);
                }

            }

            startActivity(intent);
            finish(); // 隐藏登陆页面
            // The slide animation is applied right after finish, so it covers the change from this
            // screen to the one just started.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        }

    }

    /**
     * This guards against stacking several settings screens when login() keeps failing the host
     * check. onResume clears it once the user comes back.
     */
    private boolean isOpenedHostSettingsActivity = false; // 是否已经打开了服务器设置界面

    /**
     * 启动设置界面
     */
    private void openHostSettingsActivity() {
        // Only the first call before the next onResume opens the settings screen; later calls do
        // nothing.
        if (!isOpenedHostSettingsActivity) {
            isOpenedHostSettingsActivity = true;
            Intent settingIntent = new Intent(this, HostSettingActivity.class);
            startActivity(settingIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        }
    }

    /**
     * 登陆操作handler
     */
    private final LoginHandler loginHandler = new LoginHandler();

    /**
     * 按钮单击事件
     */
    private final OnButtonClickListener onButtonClickListener = new OnButtonClickListener();

    /**
     * 系统设置按钮单击事件
     */
    private final OnSysemSettingClickListener onSysemSettingClickListener = new OnSysemSettingClickListener();

    /**
     * 文本框文本变换事件
     */
    private final TextWatcher onTextChangedListener = new OnTextChangedListener();

    @Override
    protected void onResume() {

        super.onResume();
        // Clearing the flag here lets the settings screen open again after the user returns from
        // it.
        isOpenedHostSettingsActivity = false; // 自动打开设置界面标记
        // This runs on every resume so login() always finds a host and both ports, including after
        // the user clears them in the settings screen.
        preDefaultHostSetting(); // 默认服务器设置
    }

    /**
     * Writes each default only where the stored value is null or empty, so values the user entered
     * are never overwritten.
     */
    private void preDefaultHostSetting() {
        String host = "cms.example";
        String mobilePort = "5222";
        String httpPort = "80";
        String strHostAddress = sharedPrefsUtils.getParam("HOST", ""); // 服务器地址
        String strHostMobilePort = sharedPrefsUtils.getParam("MOBILE_PORT", ""); // 服务器端口（XMPP）
        String strHostHttpPort = sharedPrefsUtils.getParam("HTTP_PORT", ""); // 服务器端口（HTTP）

        if (Util.isNullOrEmpty(strHostAddress)) {
            sharedPrefsUtils.saveParam("HOST", host); // 服务器地址
        }
        if (Util.isNullOrEmpty(strHostMobilePort)) {
            sharedPrefsUtils.saveParam("MOBILE_PORT", mobilePort); // 服务器端口（XMPP）
        }
        if (Util.isNullOrEmpty(strHostHttpPort)) {
            sharedPrefsUtils.saveParam("HTTP_PORT", httpPort); // 服务器端口（HTTP）
        }
    }

    /**
     * 选择登录方式
     */
    private void initSelectLoginwayView() {
        select_password_way = (RelativeLayout) findViewById(R.id.select_password_way);
        select_auth_way = (RelativeLayout) findViewById(R.id.select_auth_way);

        tv_password_way = (TextView) findViewById(R.id.tv_password_way);
        tv_auth_way = (TextView) findViewById(R.id.tv_auth_way);
        password_tipview = findViewById(R.id.tv_password_tipview);
        tv_authcode = (TextView) findViewById(R.id.tv_authcode);
        auth_tipview = findViewById(R.id.tv_auth_tipview);
        select_password_way.setOnClickListener(new LoginwayClickListener());
        select_auth_way.setOnClickListener(new LoginwayClickListener());
        tv_authcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Getting a code needs a phone number in the account field. enableClickAuthCode
                // blocks repeat requests until the request fails, returns -4, or the countdown
                // ends.
                if (TextUtils.isEmpty(edtUsername.getText().toString())) {
                    Toast.makeText(mContext,"请输入手机号",Toast.LENGTH_SHORT).show();
                } else {
                    if (enableClickAuthCode){
                        enableClickAuthCode = false;
                        getAuthCode(edtUsername.getText().toString());
                    }
                }
            }
        });
        // The screen starts on the password tab, which matches the initial value 0 of
        // indexSelectLoginway.
        selectLoginwayChangeView(0);
    }

    /**
     * 选择其中一种验证方式
     * @param index 0表示用户家密码登录方式，1表示手机验证码方式
     */
    private void selectLoginwayChangeView(int index) {
        // Any index other than 0 or 1 leaves the tab colours, hints and code button unchanged.
        if (index == 0) {
            tv_password_way.setTextColor(getResources().getColor(R.color.loginway_select_textview));
            tv_auth_way.setTextColor(getResources().getColor(R.color.loginway_unselect_textview));
            password_tipview.setBackgroundColor(getResources().getColor(R.color.loginway_select_view));
            auth_tipview.setBackgroundColor(getResources().getColor(R.color.loginway_unselect_view));
            tv_authcode.setVisibility(View.GONE);
            edtUsername.setHint("请输入您的帐号");
            edtPassword.setHint("请输入您的密码");
        } else if (index == 1) {
            tv_password_way.setTextColor(getResources().getColor(R.color.loginway_unselect_textview));
            tv_auth_way.setTextColor(getResources().getColor(R.color.loginway_select_textview));
            password_tipview.setBackgroundColor(getResources().getColor(R.color.loginway_unselect_view));
            auth_tipview.setBackgroundColor(getResources().getColor(R.color.loginway_select_view));
            tv_authcode.setVisibility(View.VISIBLE);
            edtUsername.setHint("请输入手机号");
            edtPassword.setHint("请输入验证码");
        }
    }

    /**
     * This is false while a code request or its countdown is running. MyHandler and the request
     * callbacks set it back to true.
     */
    boolean enableClickAuthCode = true;
    /**
     * This is the number of seconds left before another code can be requested. It is decremented
     * once per tick and reset to 60 when it reaches zero.
     */
    int authCodeCount = 60;
    MyHandler handler = new MyHandler(this); // 计时handler
    /**
     * Ending the countdown sets this to null, and onDestroy does the same. getAuthCode creates a
     * new Timer when it finds null.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1000);

        }
    };
    /**
     * In a field initializer "this" is the activity, so dialogs and toasts built from mContext are
     * attached to this screen.
     */
    Context mContext = this;

    /**
     * 发送短信验证码
     *
     * @param phoneNum 手机号
     */
    private void getAuthCode(final String phoneNum) {
        // Posts the phone number to the code endpoint. A result of -4 brings up a dialog that can
        // open registration with the number filled in, and every other result starts the 60-second
        // countdown.
        NetManager netManager = new NetManager(getApplicationContext());
        final HashMap<String, String> params = new HashMap<>();
        params.put("account", phoneNum);
        final String url = "/account/CreateMobileActiveCodeForLogin";
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if (res.getResult() == -4) {
                    enableClickAuthCode = true;
                    String msg = res.getStringValue("Message");
                    MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(mContext, "去注册", null, msg, true, true,
                            new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                                @Override
                                public void onOk() {
                                    Intent intent = new Intent(LoginActivity.this, RegistPersonActivity.class);
                                    intent.putExtra("num", phoneNum);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    enterDialog.setTitleCenter(false);
                    enterDialog.show();
                } else {
                    tv_authcode.setTextColor(getResources().getColor(R.color.gray));
                    // Each countdown gets a fresh MyTimerTask with no delay and a 1000 ms period.
                    // The first tick fires at once, so the button shows 59 right away.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    if (timer != null) {
                        timer.schedule(new MyTimerTask(), 0, 1000);
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network error frees the button again, so the user can retry without waiting
                // for a countdown.
                enableClickAuthCode = true;
                Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches a fixed file path. A successful download is taken to mean the system is upgrading,
     * and a long toast says so; errors are passed to the default callback.
     */
    private void uploadingCheck() {
        final HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(this);
        String url = "/updateing.js";
        netManager.getFile("", url, params, new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                Toast.makeText(getApplicationContext(), "系统正在升级中", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
            }
        });
    }


    public boolean requestPerssionAtFirst(int resId) {
        // From API 23 permissions are granted at runtime and must be checked; on older versions
        // they are granted at install, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = ContextCompat.checkSelfPermission(this, permissions[resId]);
            return i == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later calls to getIntent, such as those in isFromAuthority and
        // openInitActivity, see this new intent's extras.
        setIntent(intent);
        if (intent != null) {
            String existName = intent.getStringExtra(INTENT_EXISTNAME);
            if (existName != null) {
                edtUsername.setText(existName);
            }
            this.shareFrom =intent.getStringExtra(ShareBaseActivity.SHARE_FROM);
        }
    }

    /**
     * This becomes true after the history popup is set up once, and it also lets the dropdown
     * click handler open the popup.
     */
    private boolean flag = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The loop body runs at most once for the life of the screen, because it sets flag to
        // true. It waits for window focus so the username row has been measured and its width can
        // size the popup.
        while (!flag) {

            pwidth = username_ll.getWidth();
            dropdown_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The history is reloaded from preferences on every click, and the popup opens
                    // only when at least one saved name exists.
                    if (flag) {

                        getUserNameHistories();
                        if (datas.size() > 0) {
                            popupWindwShowing();
                        }

                    }
                }
            });
            initUserNamePopupWinodow();
            flag = true;
        }
    }

    private void popupWindwShowing() {

        dropdown_iv.setImageResource(R.drawable.abc_arrow_drop_up_black);
        // The arrow flips to point up while the popup is open. The -3 y offset pulls the popup 3
        // px up over the bottom of the row.
        selectPopupWindow.showAsDropDown(username_ll, 0, -3);
    }

    /**
     * Both USER_NAME_SET and USER_NAME_DELETE use this to close the history popup.
     */
    public void dismiss() {
        selectPopupWindow.dismiss();
    }

    /**
     * Timer runs this on its own thread, so it only posts message 1000, and MyHandler updates the
     * button on the main thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1000);
        }
    }

    class MyHandler extends Handler {
        WeakReference<Context> reference;

        /**
         * The handler is built in a field initializer while the activity is constructed, so it is
         * bound to the main looper.
         */
        public MyHandler(Context context) {
            if (reference == null) {
                reference = new WeakReference<>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                // The weak reference is checked only around the decrement and label update. The
                // code below still resets state when the count is zero or below.
                LoginActivity loginActivity = (LoginActivity) reference.get();
                if (loginActivity != null) {
                    authCodeCount--;
                    tv_authcode.setText(authCodeCount + "秒后重新获取");
                }
                // After 60 ticks the count reaches zero. The timer is cancelled and set to null so
                // the next request makes a new one, the count returns to 60, and the button is
                // restored.
                if (authCodeCount <= 0) {
                    enableClickAuthCode = true;
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    authCodeCount = 60;
                    tv_authcode.setText("获取验证码");
                    tv_authcode.setTextColor(getResources().getColor(R.color.color_blue));
                }
            }
        }
    }

    /**
     * @方法名:getUserNameHistories
     * @功能描述:获取用户历史名称
     */
    private void getUserNameHistories() {
        // The list is cleared in place rather than replaced, because OptionsAdapter holds this
        // same list object. For example, "a,b" fills it with a and b, and an empty or missing
        // string leaves it empty.
        datas.clear();
        String userNames = sharedPrefsUtils.getString("USERNAMEs");
        if (!Util.isNullOrEmpty(userNames)) {
            String[] uns = userNames.split(",");
            if (uns != null) {
                for (int i = 0; i < uns.length; i++) {
                    datas.add(uns[i]);
                }
            }
        }
    }

    /**
     * 内容
     */
    private ArrayList<String> datas = new ArrayList<String>();

    /**
     * 自定义标题下拉框
     */
    private PopupWindow selectPopupWindow;
    /**
     * 选择项适配器
     */
    private OptionsAdapter optionsAdapter;

    /**
     * 初始化用户名历史窗口
     */
    private void initUserNamePopupWinodow() {
        // Loads the history before the adapter is built. The adapter and this method share datas,
        // so later reloads and deletions show up after notifyDataSetChanged.
        getUserNameHistories();

        // popupwindow布局
        View loginwindow = this.getLayoutInflater().inflate(R.layout.activity_login_option, null);
        listView = (ListView) loginwindow.findViewById(R.id.list);
        optionsAdapter = new OptionsAdapter(this, loginHandler, datas);
        listView.setAdapter(optionsAdapter);
        // 初始化
        selectPopupWindow = new PopupWindow(loginwindow, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击框外取消窗口
        selectPopupWindow.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup, and the Back key, dismiss it on
        // older platform versions.
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However the popup closes, the dropdown arrow goes back to pointing down.
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropdown_iv.setImageResource(R.drawable.abc_arrow_drop_down_black);
            }
        });
    }

    /**
     * 下拉框adapter
     */
    class OptionsAdapter extends BaseAdapter {
        /**
         * 历史用户名数据
         */
        private ArrayList<String> list = new ArrayList<String>();
        /**
         * 上下文
         */
        private Activity activity = null;
        private Handler handler;

        /**
         * 设置了适配器内容
         *
         * @param activity 上下文
         * @param handler  消息处理handler
         * @param list     历史用户名数据
         */
        public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> list) {
            // The adapter stores the caller's list directly, so changes made to datas by the
            // activity change what the adapter shows.
            super();
            this.activity = activity;
            this.handler = handler;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id stays valid only until the list changes.
            return position;
        }

        /**
         * view显示
         *
         * @param position 当前所选行
         * @param view     view
         * @param parent   父viewgroup
         * @return view view
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                // Rows are inflated once and their views are kept in a ViewHolder tag. Recycled
                // rows reuse them and only rebind text and listeners.
                view = LayoutInflater.from(activity).inflate(R.layout.activity_login_option_item, null);
                holder.textView = (TextView) view.findViewById(R.id.item_text);
                holder.imageView = (ImageView) view.findViewById(R.id.delImage);
                holder.item_rl = (RelativeLayout) view.findViewById(R.id.item_rl);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(list.get(position));
            // The listeners are rebuilt on every bind so that a recycled row reports its current
            // position, not the one it was first built for.
            holder.item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index travels in a Bundle to LoginHandler, which checks it against
                    // datas again before using it.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("selIndex", position);
                    msg.setData(data);
                    msg.what = LoginHandler.USER_NAME_SET;
                    handler.sendMessage(msg);

                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("delIndex", position);
                    msg.setData(data);
                    msg.what = LoginHandler.USER_NAME_DELETE;
                    handler.sendMessage(msg);
                }
            });
            return view;
        }

        class ViewHolder {
            RelativeLayout item_rl;
            TextView textView;
            ImageView imageView;
        }

    }

    /**
     * 物理按键盘
     * OnKeyDown
     *
     * @param keyCode int
     * @param event   KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the authority path Back first finishes every activity in ActivityStack, then
                // falls through to default. In every case super.onKeyDown still handles the key.
                if (isExitApp && isFromAuthority()) {
                    ActivityStack.getInstance().finishAllActivity();
                } else {
                    break;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    LoginAuthorityHomeKeyListener mHomeWatcher;

    private void registerHomeListener() {
        // When Home is pressed during the authority flow, every activity on the stack is finished.
        // A long press does nothing.
        mHomeWatcher = new LoginAuthorityHomeKeyListener(this);
        mHomeWatcher.setOnHomePressedListener(new LoginAuthorityHomeKeyListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                if (isFromAuthority()) {
                    ActivityStack.getInstance().finishAllActivity();
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
    }

    public boolean isFromAuthority() {

        try {
            Intent AuthorityIntent = getIntent();
            // If the extras lack the key, getString returns null and equals throws. The catch
            // below turns that into false, so only a matching value gives true.
            if (AuthorityIntent.getExtras() != null && AuthorityIntent.getExtras().getString("authorityToLogin").equals("authorityToLogin")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * 处理登陆的handler
     *
     */
    @SuppressLint("HandlerLeak")
    class LoginHandler extends Handler {
        /**
         * 链接服务器中
         */
        public static final int LOGINING = 0;

        /**
         * 登陆失败handler
         */
        public static final int LOGIN_FAILURE = 1;
        /**
         * 登陆成功
         */
        public static final int LOGIN_SUCCESS = 2;
        /**
         * IP白名单
         */
        public static final int LOGIN_IP_FAILURE = 3;
        /**
         * 历史用户名设置
         */
        public static final int USER_NAME_SET = 4;
        /**
         * 删除历史用户名
         */
        public static final int USER_NAME_DELETE = 5;
        /**
         * 离职
         */
        public static final int isleave = 6;

        @Override
        public void handleMessage(Message msg) {
            String loginError;
            Bundle data = msg.getData();
            switch (msg.what) {
                case LOGINING: // 链接服务器中

                    // All input is locked while the background login runs, so the fields and mode
                    // cannot change mid-attempt.
                    edtUsername.setEnabled(false); // 帐号输入框

                    edtPassword.setEnabled(false); // 密码输入框

                    btnLogin.setEnabled(false); // 登陆按钮

                    btnLogin.setText(R.string.button_logining); // 设置登陆按钮提示文本

                    pbLogin.setVisibility(View.VISIBLE); // 设置登陆提示
                    break;


                /* 登陆失败 */
                case LOGIN_FAILURE:
                    isAutoLogin = false; // 设置登陆方式
                    edtUsername.setEnabled(true); // 帐号输入框
                    edtPassword.setEnabled(true); // 密码输入框
                    btnLogin.setEnabled(true); // 登陆按钮
                    btnLogin.setText(R.string.button_login); // 设置登陆按钮提示文本
                    pbLogin.setVisibility(View.GONE); // 设置登陆提示

                    // XmppManager's own error message is shown when it has one; otherwise a
                    // generic failure string is used.
                    if (XmppManager.getInstance().getLoginError() == null) {
                        loginError = getResources().getString(R.string.str_login_failure);
                    } else {
                        loginError = XmppManager.getInstance().getLoginError();
                    }
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, loginError);
                    break;

                case LOGIN_SUCCESS:
                    btnLogin.setText(R.string.str_login_success); // 设置登陆按钮提示文本


                    // 保存密码
                    if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
                        sharedPrefsUtils.saveParam("PASSWORD", edtPassword.getText());
                    }

                    // LOGIN_USER_ID and the per-user family flag are saved for other screens to
                    // read once the user is signed in.
                    sharedPrefsUtils.saveParam("LOGIN_USER_ID", xmpp.getUserId());
                    sharedPrefsUtils.saveParam("USER_NORMAL_" + xmpp.getUserId(), xmpp.isFamliyUser());
                    try {
                        Intent AuthorityIntent = getIntent();
                        if (AuthorityIntent != null && AuthorityIntent.getExtras() != null) {
                            String atol = AuthorityIntent.getExtras().getString("authorityToLogin");
                            // On the authority path the activity finishes with RESULT_OK, and the
                            // break leaves the switch before any company routing below.
                            if (atol != null && atol.equals("authorityToLogin")) {
                                Intent LoginIntent = new Intent();
                                Bundle userBundle = new Bundle();
                                userBundle.putString("userAppId", AuthorityIntent.getExtras().getString("userAppId"));
                                userBundle.putString("userAppSecret", AuthorityIntent.getExtras().getString("userAppSecret"));
                                userBundle.putString("userAppPackageName", AuthorityIntent.getExtras().getString("userAppPackageName"));
                                userBundle.putInt("userName", xmpp.getUserId());
                                userBundle.putString("userPassword", edtPassword.getText().toString());


                                LoginActivity.this.setResult(RESULT_OK, LoginIntent);
                                LoginActivity.this.finish();
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The personal version skips the company list. A share goes straight to the
                    // company picker, and otherwise root id 1 is selected with an empty
                    // GetCompanyInfo.
                    if (isPersonalVersion) {
                        if (shareFrom != null) {
                            openInitActivity(2, new ArrayList<GetCompanyInfo>());
                        } else {
                            setSelectCompany(1, new GetCompanyInfo());
                        }
                    } else {
                        if (pbLogin != null) {
                            pbLogin.setVisibility(View.GONE);
                        }
                        // The enterprise version uses the server's default root id when it is
                        // positive. Otherwise it uses the last viewed top company, toplistrootid,
                        // which is cleared when the account changes. With neither, it opens the
                        // multi-company screen directly.
                        sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID",xmpp.getDefaultRootId());
                        if (xmpp.getDefaultRootId() > 0) {
                            if (shareFrom != null)
                                openInitActivity(2, new ArrayList<GetCompanyInfo>());
                            else
                            {loadCompanys(xmpp.getDefaultRootId());
                            }
                        } else {
                            int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0).intValue(); // 上次查看得公司ID
                            if (selectRootid > 0) {
                                if (shareFrom != null)
                                    openInitActivity(2, new ArrayList<GetCompanyInfo>());
                                else
                                loadCompanys(selectRootid);
                            } else {
                                openInitActivity(2, new ArrayList<GetCompanyInfo>());
                            }
                        }
                    }
                    break;

                case LOGIN_IP_FAILURE: // 没有白名单
                    isAutoLogin = false; // 设置登陆方式
                    edtUsername.setEnabled(true); // 帐号输入框
                    edtPassword.setEnabled(true); // 密码输入框
                    btnLogin.setEnabled(true); // 登陆按钮

                    btnLogin.setText(R.string.button_login); // 设置登陆按钮提示文本
                    pbLogin.setVisibility(View.GONE); // 设置登陆提示


                    // After the no-access dialog, confirming logs out of XmppManager. The form has
                    // already been re-enabled above.
                    DialogUtils.showSingleButtonAlterDialog(LoginActivity.this, "提示", "您没有访问权限", new DialogUtils.DefaultOnDialogListener<Void>() {

                        @Override
                        public void onDialogSubmit(Void obj) {
                            XmppManager.getInstance().logout();
                        }

                        @Override
                        public void onDialogCancel() {

                        }
                    });

                    break;
                case USER_NAME_SET:
                    int selIndex = data.getInt("selIndex");

                    // The index is checked again because datas may have been reloaded after the
                    // row was bound.
                    if (datas != null && datas.size() > selIndex) {
                        edtUsername.setText(datas.get(selIndex));

                    }
                    dismiss();
                    break;
                case USER_NAME_DELETE:
                    int delIndex = data.getInt("delIndex");
                    // Deleting the saved current account also clears USERNAME and both fields. The
                    // rest are joined again and saved; for example, removing b from a, b, c saves
                    // "a,c". An empty list saves "" and closes the popup.
                    if (datas != null && datas.size() > delIndex) {
                        String rusername = datas.get(delIndex);
                        String loginName = sharedPrefsUtils.getString("USERNAME");
                        if (rusername.equals(loginName)) {
                            sharedPrefsUtils.removeParam("USERNAME");
                            edtUsername.setText(null);
                            edtPassword.setText(null);
                        }
                        datas.remove(delIndex);
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < datas.size(); i++) {
                            String un = datas.get(i);
                            sb.append(un).append(",");
                        }
                        if (sb.length() > 0) {
                            sb.setLength(sb.length() - 1);
                        }
                        sharedPrefsUtils.saveParam("USERNAMEs", sb.toString());

                        if (datas.size() <= 0)
                            dismiss();
                    }
                    optionsAdapter.notifyDataSetChanged();

                    break;
                case isleave:
                    // Same reset as a failed login, but with a message saying the account is
                    // disabled when XmppManager gives none.
                    isAutoLogin = false; // 设置登陆方式
                    edtUsername.setEnabled(true); // 帐号输入框
                    edtPassword.setEnabled(true); // 密码输入框
                    btnLogin.setEnabled(true); // 登陆按钮

                    btnLogin.setText(R.string.button_login); // 设置登陆按钮提示文本
                    pbLogin.setVisibility(View.GONE); // 设置登陆提示

                    if (XmppManager.getInstance().getLoginError() == null) {
                        loginError = "您的账号已被标记禁用,禁止登陆";
                    } else {
                        loginError = XmppManager.getInstance().getLoginError();
                    }
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, loginError);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 选择登录方式监听器
     */
    class LoginwayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The chosen mode is stored before the tab views change, so login() and the handler
            // see the tab that is shown.
            if (view.getId() == R.id.select_password_way) {
                indexSelectLoginway = LOGIN_WAY_PASSWORD;
            } else if (view.getId() == R.id.select_auth_way) {
                indexSelectLoginway = LOGIN_WAY_AUTH;
            }
            selectLoginwayChangeView(indexSelectLoginway);
        }
    }

    /**
     * 处理登录事件按钮动作
     * OnButtonClickListener
     *
     */
    class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_login_account_login:
                    final String loginName = edtUsername.getText().toString(); // 帐号或手机号
                    String sloginName = sharedPrefsUtils.getString("USERNAME");

                    // 切换帐号时清除上次查看的公司记录
                    if(sloginName !=null && !sloginName.equals(loginName)){
                        sharedPrefsUtils.removeParam("rootid");
                        sharedPrefsUtils.removeParam("toplistrootid"); // 上次查看得顶级公司ID
                        sharedPrefsUtils.removeParam("SEA_DEFAULT_SETTING_ROOT_ID");
                    }


                    // Index 4 is the contacts permission. Without it, the permission prompt is
                    // shown and the click ends before anything is saved or sent.
                    if (!requestPerssionAtFirst(4)) {
                        Toast.makeText(LoginActivity.this, "请先允许通讯录权限", Toast.LENGTH_SHORT).show();

                        PermissionUtils permissionUtils = new PermissionUtils(LoginActivity.this);
                        //请求权限 总共用到5种权限 有一个未开启，就会弹框请求
                        permissionUtils.checkPermission();

                        return;
                    }

                    // New accounts are added to the end of the comma list. For example, "a,b" plus
                    // c saves "a,b,c", while a name already there leaves the list as it is, and an
                    // empty history saves just the new name.
                    sharedPrefsUtils.saveParam("USERNAME", loginName);
                    boolean isSaved = false;
                    String allUserNames = loginName;
                    String userNames = sharedPrefsUtils.getString("USERNAMEs");
                    if (!Util.isNullOrEmpty(userNames)) {
                        String[] uns = userNames.split(",");
                        if (uns != null && uns.length > 0) {
                            for (int i = 0; i < uns.length; i++) {
                                String un = uns[i];
                                if (loginName.equals(un)) {
                                    isSaved = true;
                                }
                            }
                        }
                        allUserNames = userNames + "," + loginName;
                    }
                    if (!isSaved) {
                        sharedPrefsUtils.saveParam("USERNAMEs", allUserNames);
                    }

                    // 保存密码
                    if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
                        // The field is written to PASSWORD here because login() takes the stored
                        // PASSWORD before the field.
                        sharedPrefsUtils.saveParam("PASSWORD", edtPassword.getText());
                    }

                    login(); // 登陆
                    break;
            }
        }

    }

    /**
     * 处理系统设置事件按钮动作
     * OnSysemSettingClickListener
     *
     */
    class OnSysemSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loginView_setting_img:
                    // The gear button opens server settings, unless they were already opened since
                    // the last onResume.
                    openHostSettingsActivity();
                    break;
            }
        }

    }

    /**
     * 处理文本变换事件
     * OnTextChangedListener
     *
     */
    class OnTextChangedListener implements TextWatcher {
        /**
         * Holds the length of the changed field's text before the edit, so afterTextChanged can
         * tell a deletion from an insertion.
         */
        int beforeLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String username = edtUsername.getText().toString().trim();
            // The watcher serves both fields, so the focus check limits this to the account field.
            // Deleting any character there clears the password so it does not stay paired with a
            // changed account.
            if (edtUsername.isFocused() && editable.length() < beforeLength) {
                edtPassword.setText("");
            }
            String password = edtPassword.getText().toString().trim();
            // Login is enabled only when both fields hold something besides spaces, checked after
            // every edit to either field.
            if ((!username.isEmpty()) && (!password.isEmpty())) {
                btnLogin.setEnabled(true); // 登陆按钮
            } else {
                btnLogin.setEnabled(false); // 登陆按钮
            }
        }

    }

    /**
     * 处理快捷方式对话框按钮
     * OnDialogButtonClickListener
     *
     */
    class OnDialogButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // The negative button adds a launcher shortcut to WelcomeActivity using the app
                // name and icon.
                case DialogInterface.BUTTON_NEGATIVE: // 创建快捷方式
                    ShortCutUtils.addShortCut(getApplicationContext(), R.string.app_name, R.drawable.ic_launcher, WelcomeActivity.class);
                    break;
                default:
                    break;
            }
        }

    }

}

/*
 * Lets the user edit a server host, a mobile port and an HTTP port, and saves them only after the
 * server answers a probe request. Stored values, or defaults, fill the fields; text watchers
 * enable the save button only when all three fields are non-empty and differ from those stored
 * values, and they clamp each port to 1–65535. Saving sends an OkGo GET tagged "checkHostIp" whose
 * callbacks post 200 or -1 to LoginHandler, which then stores the fields and closes the screen or
 * shows a toast. A global layout listener scrolls the root view so the save button stays above the
 * soft keyboard, using firstClickEdit to know which field is active.
 */
package com.cms.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.HashMap;

public class HostSettingActivity extends BaseFragmentActivity {
    private UIHeaderBarView uiNavigationView;
    private OnNavigationListener onNavigationListener = new OnNavigationListener();
    private EditText edtHostAddress;
    private TextView webaddress_tip;
    private EditText edtHostMobilePort;
    private EditText edtHostHttpPort;
    private Button btnSave;

    private SharedPreferencesUtils sharedPrefsUtils;
    private String strHostAddress;
    private String strHostMobilePort;
    private String strHostHttpPort;

    /**
     * One shared watcher instance is attached to all three fields, so any edit re-evaluates the
     * save button.
     */
    private OnTextChangedListener onTextChangedListener = new OnTextChangedListener();
    /**
     * Replaced by a new dialog on each checkHostIp call; both onFinish and LoginHandler dismiss
     * it.
     */
    private CProgressDialog dialog;
    /**
     * Built during construction on the main thread, so messages posted from the request callbacks
     * are handled there.
     */
    private final LoginHandler loginHandler = new LoginHandler();
    NetManager netManager;

    /**
     * First scroll offset computed while the keyboard is open; later layout passes reuse it, and
     * it returns to 0 when the keyboard is judged closed.
     */
    private float oldRootViewTranslateDis;
    private float rootViewTranslateDis;
    private View thisView;
    /**
     * 1 for the address field, 2 for the mobile port, 3 for the HTTP port, 0 after the keyboard is
     * judged closed; only 2 and 3 change the scroll behaviour.
     */
    private int firstClickEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unRegistConnectionLitener();
        // The root view is inflated by hand so the layout listener can measure it and call
        // scrollTo on it.
        thisView = View.inflate(this, R.layout.activity_host_settings, null);
        setContentView(thisView);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        uiNavigationView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        uiNavigationView.setOnButtonClickListener(onNavigationListener);

        edtHostAddress = (EditText) findViewById(R.id.host_settings_address_edt);
        edtHostAddress.addTextChangedListener(onTextChangedListener);

        edtHostMobilePort = (EditText) findViewById(R.id.host_settings_port_mobile);
        edtHostMobilePort.addTextChangedListener(onTextChangedListener);
        edtHostMobilePort.addTextChangedListener(new OnNumberTextChangedListener(edtHostMobilePort));

        edtHostHttpPort = (EditText) findViewById(R.id.host_settings_port_http);
        edtHostHttpPort.addTextChangedListener(onTextChangedListener);
        edtHostHttpPort.addTextChangedListener(new OnNumberTextChangedListener(edtHostHttpPort));

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new OnSaveClickListener());

        // These loaded strings are the baseline OnTextChangedListener compares against; they are
        // assigned nowhere else.
        strHostAddress =
                sharedPrefsUtils.getParam("HOST", "server.example");
        strHostMobilePort =
                sharedPrefsUtils.getParam("MOBILE_PORT", "5222");
        strHostHttpPort =
                sharedPrefsUtils.getParam("HTTP_PORT", "80");

        // Each setText fires the watchers, and once all three match the baseline the save button
        // ends disabled; after recreation the fields keep their restored text.
        if (savedInstanceState == null) {
            edtHostAddress.setText(strHostAddress);
            edtHostMobilePort.setText(strHostMobilePort);
            edtHostHttpPort.setText(strHostHttpPort);
        }

        //解决键盘遮挡问题

        thisView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                thisView.getWindowVisibleDisplayFrame(r);

                // YNumber is the height of the visible window frame, which shrinks when the
                // keyboard opens; it is compared with b, the button's bottom edge on screen.
                int YNumber = r.bottom - r.top;
                Log.d("Keyboard YNumber", "YNumber: " + YNumber);
                int[] location = new int[2];
                // 获取保存按钮在屏幕上的坐标
                btnSave.getLocationOnScreen(location);
                int yy = location[1];
                System.out.println("yy:" + yy);
                int h = btnSave.getHeight();
                float b = yy + h;

                // With a port field active, the keyboard still open and an offset already applied,
                // the button now looks visible only because the view is scrolled; keeping the old
                // offset stops the else branch from resetting the scroll to 0.
                if ((firstClickEdit == 2 || firstClickEdit == 3) && (YNumber > b)
                        && (YNumber != thisView.getHeight()) && (oldRootViewTranslateDis != 0)) {
                    thisView.scrollTo(0, (int) oldRootViewTranslateDis);
                } else {
                    if (YNumber <= b) {
                        if (oldRootViewTranslateDis != 0) {
                            thisView.scrollTo(0, (int) oldRootViewTranslateDis);
                        } else {
                            // Example: visible frame height 1200, button top at 1150 and height
                            // 100 give b = 1250, so the view scrolls by 50 pixels.
                            rootViewTranslateDis = b - YNumber;

                            if (firstClickEdit == 2 || firstClickEdit == 3) {
                                // Port fields get 15dp of extra margin on top of the overlap.
                                rootViewTranslateDis += Util.dp2Pixel(HostSettingActivity.this, 15f);
                            }

                            if (oldRootViewTranslateDis == 0) {
                                oldRootViewTranslateDis = rootViewTranslateDis;
                            }
                            thisView.scrollTo(0, (int) rootViewTranslateDis);
                        }
                    } else {
                        // The button fits with no offset to keep, so the keyboard is treated as
                        // closed and the scroll and both offsets are reset.
                        firstClickEdit = 0;
                        if (rootViewTranslateDis > 0 || oldRootViewTranslateDis > 0) {
                            rootViewTranslateDis = 0;
                            oldRootViewTranslateDis = 0;
                            thisView.scrollTo(0, 0);
                        }
                    }
                }

            }
        });

        // Click and focus listeners both set the marker, so it is set whether the field is tapped
        // or reached by focus moving.
        edtHostAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstClickEdit = 1;
            }
        });

        edtHostAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstClickEdit = 1;
                }
            }
        });

        edtHostMobilePort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstClickEdit = 2;
            }
        });

        edtHostMobilePort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstClickEdit = 2;
                }
            }
        });


        edtHostHttpPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstClickEdit = 3;
            }
        });

        edtHostHttpPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstClickEdit = 3;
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

    @Override
    protected void onPause() {
        super.onPause();
        // The pending probe is cancelled only when the activity is leaving, not on every pause.
        if (isFinishing()) {
            OkGo.getInstance().cancelTag("checkHostIp");
        }
    }
    /**
     * 检查服务器地址是否可用
     */
    private void checkHostIp() {
        dialog = new CProgressDialog(HostSettingActivity.this);
        dialog.setMsg("正在执行操作...");
        dialog.show();
        String host = edtHostAddress.getText().toString();
        String httpPort = edtHostHttpPort.getText().toString();

        String url = String.format("http://%s:%s/custom/CheckAndroidVersion",
                host, httpPort) ;

        // The tag is what onPause uses to cancel this request.
        GetRequest<String> request= OkGo.<String>get(url).tag("checkHostIp");
        request.params(new HashMap<String, String>()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response){
                int statusCode = response.code();
                // Only an exact 200 counts as success; any other code reaching onSuccess is
                // reported as -1.
                if (statusCode == 200) {
                    loginHandler.sendEmptyMessage(200);
                } else {
                    loginHandler.sendEmptyMessage(-1);
                }
            }
            @Override
            public void onError(Response<String> response){
                loginHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the previous button acts; it closes the screen with a slide animation.
     */
    class OnNavigationListener implements UIHeaderBarView.OnNavigationButtonClickListener {

        @Override
        public void onButtonNextClick(View view) {
        }

        @Override
        public void onButtonPrevClick(View v) {
            finish();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }

        @Override
        public void onButtonLastClick(View v) {
        }

    }

    class OnSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saving only starts the probe; values are written by LoginHandler when the server
            // answers 200.
            checkHostIp();
        }
    }

    /**
     * Clamps a port field into 1–65535 after each edit.
     */
    class OnNumberTextChangedListener implements TextWatcher {
        private final static int MIN_NUMBER = 1;
        private final static int MAX_NUMBER = 65535;
        private EditText editView;

        public OnNumberTextChangedListener(EditText editView) {
            this.editView = editView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is left alone so the user can clear it while typing.
            if (!s.toString().equals("")) {
                int num = 0;
                try {
                    // Unparsable text, including numbers beyond int range, leaves num at 0 and is
                    // replaced with "1"; "70000" becomes "65535".
                    num = Integer.parseInt(s.toString());
                } catch (NumberFormatException ex) {

                }
                if (num < MIN_NUMBER) {
                    // setText re-enters afterTextChanged with an in-range value, so clamping stops
                    // after one extra pass.
                    editView.setText(String.format("%s", MIN_NUMBER));
                } else if (num > MAX_NUMBER) {
                    editView.setText(String.format("%s", MAX_NUMBER));
                }
                // setText moves the cursor to the start, so it is put back at the end; this also
                // runs when nothing was changed.
                editView.setSelection(editView.getText().length());
            }
        }
    }

    class OnTextChangedListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String hostAddress = edtHostAddress.getText().toString().trim();
            String hostMobilePort = edtHostMobilePort.getText().toString().trim();
            String hostHttpPort = edtHostHttpPort.getText().toString().trim();

            if (!hostAddress.isEmpty() && !hostMobilePort.isEmpty() && !hostHttpPort.isEmpty()) {
                // Matching the stored values keeps save disabled, so an unchanged configuration is
                // never probed again.
                if (hostAddress.equals(strHostAddress)
                        && hostMobilePort.equals(strHostMobilePort)
                        && hostHttpPort.equals(strHostHttpPort)) {
                    btnSave.setEnabled(false);
                    return;
                }
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }
    }

    class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The dialog may already be dismissed by onFinish; dismissing here covers both orders.
            if (dialog != null) dialog.dismiss();
            switch (msg.what) {
                case 200:
                    // The stored "toplistrootid" entry is dropped before the new server values are
                    // written.
                    sharedPrefsUtils.removeParam("toplistrootid");
                    sharedPrefsUtils.saveParam("HOST",
                            edtHostAddress.getText());
                    sharedPrefsUtils.saveParam("MOBILE_PORT",
                            edtHostMobilePort.getText());
                    sharedPrefsUtils.saveParam("HTTP_PORT",
                            edtHostHttpPort.getText());
                    // Runs after the three saves, before the screen closes.
                    ImageFetcherFectory.resetHttpBase();
                    finish();
                    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    btnSave.setEnabled(false);
                    break;
                case -1:
                    Toast.makeText(HostSettingActivity.this, "请输入有效的服务器地址",
                            Toast.LENGTH_SHORT).show();
                    break;
                default: {

                }
                break;
            }
        }
    }

}

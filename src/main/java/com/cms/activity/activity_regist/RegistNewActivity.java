/*
 * First registration step: it takes an 11-character phone number, asks the server whether that
 * number is already registered, and opens RegistNewNextActivity with it when it is not. The submit
 * button is enabled only while the field holds exactly 11 characters. A link opens the user
 * agreement address from a string resource. The class also holds the task type codes that the
 * registration and recovery screens pass to NewRegistPersonHttpTask.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.registtask.NewRegistPersonHttpTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class RegistNewActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Holds the latest account lookup; each tap replaces it.
     */
    private NewRegistPersonHttpTask registPersonTask;
    private UIHeaderBarView header;
    private TextView user_used_tv;
    private EditText etName;
    private Button btnRegist;

    /**
     * Task type codes passed to NewRegistPersonHttpTask by this screen, RegistFindPwdNextActivity
     * and RegistNewFinishActivity.
     */
    public static final int TASK_CREATEMOBILEACTIVECODE = 0;// 获取验证码
    public static final int TASK_CHECKUSER = 1;// 验证用户
    public static final int TASK_REGISTER = 2;// 注册
    public static final int TASK_VERIFYACTIVECODE = 3;// 找回密码验证验证码
    public static final int TASK_FIND_PWD = 4;

    /**
     * Enables btnRegist only at exactly 11 characters; 10 or 12 characters leave it disabled.
     */
    TextWatcher nameWatcher = new TextWatcher() {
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
            String name = etName.getText().toString();
            if (name != null && name.length() == 11) {
                btnRegist.setEnabled(true);
            } else {
                btnRegist.setEnabled(false);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new);

        user_used_tv = (TextView) findViewById(R.id.user_used_tv);
        user_used_tv.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.etName);
        etName.addTextChangedListener(nameWatcher);
        btnRegist = (Button) findViewById(R.id.btnRegist);
        btnRegist.setOnClickListener(this);
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        header.getButtonPrev().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half,
                                R.anim.out_of_right);
                    }
                });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRegist:
            // Emptiness and length are checked again on click, with a separate toast for each
            // case, before the server lookup.
            String phone = etName.getText().toString();
            if (Util.isNullOrEmpty(phone)) {
                Toast.makeText(RegistNewActivity.this, "请填写手机号码!",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.length() != 11) {
                Toast.makeText(RegistNewActivity.this, "手机号格式不正确",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            verifyAccount(phone);
            break;
        case R.id.user_used_tv:

            // Opens the agreement address from resources in whatever app handles ACTION_VIEW for
            // that URI.
            Uri uri = Uri.parse(this.getResources().getString(
                    R.string.str_www_user_protocal_vling));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        }
    }

    /**
     * The reply is read as a count of existing accounts, and a value above 0 stops with an
     * already-registered toast. A count of 0 or less, and also an empty or null reply, go on to
     * the next step with the phone.
     */
    private void verifyAccount(final String phone) {
        registPersonTask = new NewRegistPersonHttpTask(RegistNewActivity.this,
                new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

                    @Override
                    public void onRegistPersonComplete(String result) {
                        if (!Util.isNullOrEmpty(result)) {
                            int count = Integer.parseInt(result);
                            if (count > 0) {
                                Toast.makeText(RegistNewActivity.this,
                                        "手机号码已注册！", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                        Intent intent = new Intent(RegistNewActivity.this,
                                RegistNewNextActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    }
                });
        registPersonTask.setShowDialog(true);
        registPersonTask.executeVerify(phone, TASK_CHECKUSER);

    }
}

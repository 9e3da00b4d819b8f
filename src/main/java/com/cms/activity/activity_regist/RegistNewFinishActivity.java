/*
 * Last registration step: it takes the phone and code passed from the previous screen, collects a
 * real name and a password, and submits all four to the server as a registration request. The
 * submit button stays disabled until both fields are non-empty, and the eye icon switches the
 * password between hidden and visible. On a successful reply it opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.utils.registtask.NewRegistPersonHttpTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.Util;
import com.cms.common.json.JsonParserUtils;
import com.cms.xmpp.packet.RegisterPacket;

public class RegistNewFinishActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private NewRegistPersonHttpTask verfiyCodeTask;

    /**
     * phone and code come from the intent extras and are sent unchanged with the registration.
     */
    private String phone;
    private String code;

    private ImageView sea_iv;
    private Button btnRegist;
    private EditText password_et, name_et;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new_finish);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        sea_iv = (ImageView) findViewById(R.id.sea_iv);

        password_et = (EditText) findViewById(R.id.password_et);
        password_et.addTextChangedListener(new NextnameWatcher(password_et));
        name_et = (EditText) findViewById(R.id.name_et);
        name_et.addTextChangedListener(new NextnameWatcher(name_et));

        btnRegist = (Button) findViewById(R.id.btnRegist);
        btnRegist.setOnClickListener(this);
        // Switches masking by swapping the field's input type and changes the icon to match.
        sea_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any type other than exactly TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD takes
                // the hiding branch.
                int inputType = password_et.getInputType(); // 当前inputtype
                // After the type change the caret is put at the end of the text, so 8 characters
                // puts it at position 8.
                int position = password_et.length(); // 当前光标位置
                if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) { // 密码不可见时切换为可见
                    sea_iv.setImageResource(R.drawable.eye1);
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password_et.setSelection(position);
                } else {
                    sea_iv.setImageResource(R.drawable.eye2);
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password_et.setSelection(position);
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRegist:
            submit();
            break;
        }
    }

    /**
     * Checks run in order. Either field being empty shows one combined toast, and then a password
     * under 6 characters is refused: 5 characters stops here and 6 goes on.
     */
    private void submit() {
        String realname = name_et.getText().toString();
        String password = password_et.getText().toString();
        if (Util.isNullOrEmpty(password) || Util.isNullOrEmpty(realname)) {
            Toast.makeText(this, "请输入密码或真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() < 6) {
            Toast.makeText(this, "密码长度6-30个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        doRegist(realname, password);
    }

    /** 执行注册 */
    private void doRegist(final String realname, String password) {
        // A non-null reply is parsed, and a numeric result of 1 or more means success. A lower
        // result and a null reply show the same failure toast.
        verfiyCodeTask = new NewRegistPersonHttpTask(this,
                new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

                    @Override
                    public void onRegistPersonComplete(String result) {
                        if (result != null) {
                            RegisterPacket userPacket = JsonParserUtils
                                    .parseRegist(result);
                            if (Integer.valueOf(userPacket.getResult()) >= 1) {// 注册成功
                                Toast.makeText(RegistNewFinishActivity.this,
                                        "注册成功!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(
                                        RegistNewFinishActivity.this,
                                        LoginActivity.class);
                                // If LoginActivity is already in the task, the screens above it
                                // are closed instead of a new copy being stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(RegistNewFinishActivity.this,
                                        "注册失败!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegistNewFinishActivity.this,
                                    "注册失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        verfiyCodeTask.setShowDialog(true);
        verfiyCodeTask.executeRegist(phone, code, realname, password,
                RegistNewActivity.TASK_REGISTER);
    }

    /**
     * Both fields use this watcher type. Each change re-checks both fields, so the button is
     * enabled only when the name and the password are both non-empty.
     */
    class NextnameWatcher implements TextWatcher {
        EditText editText;

        public NextnameWatcher(EditText editText) {
            this.editText = editText;
        }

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
            if (Util.isNullOrEmpty(password_et.getText().toString())
                    || Util.isNullOrEmpty(name_et.getText().toString())) {
                btnRegist.setEnabled(false);
            } else {
                btnRegist.setEnabled(true);
            }
        }

    }

}

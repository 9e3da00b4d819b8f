/*
 * Second step of password recovery: it shows which phone number a code was sent to, requests an
 * SMS verification code when the screen opens and on resend, and collects the six-digit code
 * across six one-character boxes. Typing moves focus forward through the boxes and delete moves it
 * back, and every text change re-checks whether all six are filled before enabling the submit
 * button. Submitting joins the boxes in order and asks the server to verify the code for the phone
 * number passed in the starting intent; a "true" reply opens RegistFindPwdFinishActivity with both
 * values. After a successful send, the resend link is detached and a countdown reattaches it when
 * it reaches zero.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.CountdownTask.CountdownTask;
import com.cms.activity.utils.registtask.NewRegistPersonHttpTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.common.json.JsonParserUtils;
import com.cms.xmpp.packet.RegisterPacket;

public class RegistFindPwdNextActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Task that requests a new code; a fresh instance replaces it on each send.
     */
    private NewRegistPersonHttpTask registPersonTask;
    /**
     * Task that checks the entered code; a fresh instance replaces it on each submit.
     */
    private NewRegistPersonHttpTask verfiyCodeTask;
    private UIHeaderBarView header;
    private TextView tip1_tv, send_tv;
    private EditText step_1, step_2, step_3, step_4, step_5, step_6;

    private CountdownTask countdownTask;
    /**
     * Countdown start value handed to CountdownTask; the resend label shows each tick as seconds.
     */
    private final int TIMEWAIT = 60;

    private Button btnRegist;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_find_next);
        // Phone number from the previous step; it is shown in the tip and sent with both the code
        // request and the code check.
        phone = getIntent().getStringExtra("phone");
        String string = "我们已给手机号+86 " + phone + "发送了一个6位数验证码";
        // Colours the text from just after 号 up to the first 发 after it, which is "+86 " plus the
        // phone. With an 11-digit phone, 号 is at index 6 and 发 at 22, so indexes 7 to 21 turn red.
        int black = string.indexOf("号");
        int start = string.indexOf("发", black);
        int red = getResources().getColor(R.color.abc_red_button_color);
        SpannableString ss = new SpannableString(string);
        ss.setSpan(new ForegroundColorSpan(red), black + 1, start,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tip1_tv = (TextView) findViewById(R.id.tip1_tv);
        tip1_tv.setText(ss);
        send_tv = (TextView) findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);

        // Each box gets a watcher that advances focus and re-evaluates the submit button.
        step_1 = (EditText) findViewById(R.id.step_1);
        step_1.addTextChangedListener(new NextnameWatcher(step_1));
        step_2 = (EditText) findViewById(R.id.step_2);
        step_2.addTextChangedListener(new NextnameWatcher(step_2));
        step_3 = (EditText) findViewById(R.id.step_3);
        step_3.addTextChangedListener(new NextnameWatcher(step_3));
        step_4 = (EditText) findViewById(R.id.step_4);
        step_4.addTextChangedListener(new NextnameWatcher(step_4));
        step_5 = (EditText) findViewById(R.id.step_5);
        step_5.addTextChangedListener(new NextnameWatcher(step_5));
        step_6 = (EditText) findViewById(R.id.step_6);
        step_6.addTextChangedListener(new NextnameWatcher(step_6));

        // step_1 has no key listener, and MyOnKeyListener has no earlier box to move back to from
        // it anyway.
        step_2.setOnKeyListener(new MyOnKeyListener(step_2));
        step_3.setOnKeyListener(new MyOnKeyListener(step_3));
        step_4.setOnKeyListener(new MyOnKeyListener(step_4));
        step_5.setOnKeyListener(new MyOnKeyListener(step_5));
        step_6.setOnKeyListener(new MyOnKeyListener(step_6));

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
        // A code is requested as soon as the screen opens; send_tv only repeats this request.
        getVerifyCode();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRegist:
            checkVerifyCode();
            break;
        // Reached only while send_tv still has this activity as its listener, which is removed
        // during the countdown.
        case R.id.send_tv:
            getVerifyCode();
            break;
        }
    }

    /**
     * Any empty box stops with a toast. Otherwise the six values are joined in box order, so 1, 2,
     * 3, 4, 5 and 6 become "123456".
     */
    private void checkVerifyCode() {
        String str1 = step_1.getText().toString();
        String str2 = step_2.getText().toString();
        String str3 = step_3.getText().toString();
        String str4 = step_4.getText().toString();
        String str5 = step_5.getText().toString();
        String str6 = step_6.getText().toString();
        if (Util.isNullOrEmpty(step_1.getText().toString())
                || Util.isNullOrEmpty(step_2.getText().toString())
                || Util.isNullOrEmpty(step_3.getText().toString())
                || Util.isNullOrEmpty(step_4.getText().toString())
                || Util.isNullOrEmpty(step_5.getText().toString())
                || Util.isNullOrEmpty(step_6.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            StringBuffer code = new StringBuffer();
            code.append(str1).append(str2).append(str3).append(str4)
                    .append(str5).append(str6);
            verifyCode(code.toString());
        }
    }

    /**
     * The reply is compared as text. Exactly "true" goes on to the finish screen with phone and
     * code, any other non-null reply means a wrong code, and null means the request failed. code
     * is final so the callback can pass it on.
     */
    private void verifyCode(final String code) {
        verfiyCodeTask = new NewRegistPersonHttpTask(this,
                new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

                    @Override
                    public void onRegistPersonComplete(String result) {
                        if (result != null) {
                            if ("true".equals(result)) {
                                Intent intent = new Intent(
                                        RegistFindPwdNextActivity.this,
                                        RegistFindPwdFinishActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("code", code);
                                startActivity(intent);
                            } else {
                                Toast.makeText(RegistFindPwdNextActivity.this,
                                        "验证码不正确!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText( RegistFindPwdNextActivity.this,
                                    "验证失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        verfiyCodeTask.setShowDialog(true);
        verfiyCodeTask.executeVerify(phone, code, RegistNewActivity.TASK_VERIFYACTIVECODE);
    }

    /**
     * Asks the server to send a code to phone. A non-empty reply is parsed into a RegisterPacket
     * whose message is always toasted, and a numeric result of 1 or more counts as sent and starts
     * the resend lock. An empty or null reply only shows a failure toast and leaves send_tv
     * clickable.
     */
    private void getVerifyCode() {
        registPersonTask = new NewRegistPersonHttpTask(this,
                new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {
                    @Override
                    public void onRegistPersonComplete(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            RegisterPacket userPacket = JsonParserUtils
                                    .parseRegist(result);
                            Toast.makeText(RegistFindPwdNextActivity.this,
                                    userPacket.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                            if (Integer.valueOf(userPacket.getResult()) >= 1) {
                                // Detaching the listener blocks repeat sends until the countdown
                                // restores it.
                                send_tv.setOnClickListener(null);
                                startCountDown();
                            }
                        } else {
                            Toast.makeText(RegistFindPwdNextActivity.this,
                                    "验证码获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        registPersonTask.setShowDialog(true);
        registPersonTask.executeVerify(phone, RegistNewActivity.TASK_CREATEMOBILEACTIVECODE);
    }

    /**
     * The countdown task is created once and reused; every call runs it again from TIMEWAIT.
     */
    private void startCountDown() {
        if (countdownTask == null) {
            countdownTask = new CountdownTask(
                    new CountdownTask.OnCountdownListener() {

                        @Override
                        public void onCountdown(int second) {
                            // Each tick shows the remaining seconds, so 60 is shown as 重新发送(60s).
                            send_tv.setText(String.format("重新发送(%ss)",
                                    new Object[] { Integer.valueOf(second) }));

                            // At zero the default label and this activity's click listener are
                            // restored, which makes resend possible again.
                            if (second <= 0) {
                                send_tv.setOnClickListener(RegistFindPwdNextActivity.this);
                                send_tv.setText("获取验证码");
                            }
                        }
                    });
        }
        countdownTask.execute(TIMEWAIT);
    }

    /**
     * Handles delete in boxes 2 to 6. On key down it clears the box and moves focus one box back.
     * Returning false lets the key event continue to normal handling.
     */
    class MyOnKeyListener implements View.OnKeyListener {
        EditText editText;

        public MyOnKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Clearing fires this box's NextnameWatcher, which disables btnRegist because a
                // box is now empty.
                editText.setText("");
                if (editText.getId() == R.id.step_6) {
                    step_5.requestFocus();
                } else if (editText.getId() == R.id.step_5) {
                    step_4.requestFocus();
                } else if (editText.getId() == R.id.step_4) {
                    step_3.requestFocus();
                } else if (editText.getId() == R.id.step_3) {
                    step_2.requestFocus();
                } else if (editText.getId() == R.id.step_2) {
                    step_1.requestFocus();
                }
            }
            return false;
        }

    }

    /**
     * After any non-empty change, moves focus to the next box; step_6 keeps focus. It then enables
     * btnRegist only when all six boxes hold text.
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
            if (!Util.isNullOrEmpty(s.toString())) {
                if (editText.getId() == R.id.step_1) {
                    step_2.requestFocus();
                } else if (editText.getId() == R.id.step_2) {
                    step_3.requestFocus();
                } else if (editText.getId() == R.id.step_3) {
                    step_4.requestFocus();
                } else if (editText.getId() == R.id.step_4) {
                    step_5.requestFocus();
                } else if (editText.getId() == R.id.step_5) {
                    step_6.requestFocus();
                }
            }
            // Every box is checked, not only the edited one, so the button state reflects all six.
            if (Util.isNullOrEmpty(step_1.getText().toString())
                    || Util.isNullOrEmpty(step_2.getText().toString())
                    || Util.isNullOrEmpty(step_3.getText().toString())
                    || Util.isNullOrEmpty(step_4.getText().toString())
                    || Util.isNullOrEmpty(step_5.getText().toString())
                    || Util.isNullOrEmpty(step_6.getText().toString())) {
                btnRegist.setEnabled(false);
            } else {
                btnRegist.setEnabled(true);
            }
        }

    }

}

/*
 * Collects a six-digit verification code for the phone number passed in the "phone" extra and
 * checks it before registration continues. On creation it highlights the number in the tip text
 * and at once requests a code. A successful send detaches the resend link and runs a countdown
 * that reattaches it. Six input fields move focus forward as they fill and back as they empty, and
 * the register button is enabled only while all six hold text. Pressing register joins the fields
 * in order and runs the verify task; a "true" answer opens the finish screen with the phone and
 * the code.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

public class RegistNewNextActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private UIHeaderBarView header;
	private EditText step_1;
	private EditText step_2;
	private EditText step_3;
	private EditText step_4;
	private EditText step_5;
	private EditText step_6;
	private Button btnRegist;
	private TextView send_tv;
	/**
	 * Read once in onCreate, sent with both the send and the verify task, and forwarded to the
	 * finish screen.
	 */
	private String phone; //手机号
	
	private TextView tip1_tv;
	
	/**
	 * Replaced by a new task on every send request, so it only ever refers to the latest one.
	 */
	private NewRegistPersonHttpTask registPersonTask;
	private CountdownTask countdownTask;
	/**
	 * Start value handed to CountdownTask; each tick's value is shown inside the resend label.
	 */
	private final int TIMEWAIT = 60;
	private NewRegistPersonHttpTask verfiyCodeTask; //验证码验证
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_new_next);
		
		phone = getIntent().getStringExtra("phone");
		// The highlight bounds come from the text itself: the first "号" ends "手机号", and the first
		// "发" after it starts "发送", so the span between them covers "+86 " plus the number.
		String phone_str = "我们已给手机号+86 " + phone + "发送了一个6位数验证码";
		int index_first = phone_str.indexOf("号");
		int index_second = phone_str.indexOf("发", index_first);
		
		int color = getResources().getColor(R.color.abc_red_button_color);
	    SpannableString span = new SpannableString(phone_str);
	    // Worked example with phone "123": "号" is at index 6 and "发" at index 14, so characters 7
	    // to 13, "+86 123", are colored.
	    span.setSpan(new ForegroundColorSpan(color), index_first + 1, index_second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		
		tip1_tv = (TextView)findViewById(R.id.tip1_tv);
		tip1_tv.setText(span);
		
		send_tv = (TextView)findViewById(R.id.send_tv);
		send_tv.setOnClickListener(this);
		
		step_1 =(EditText)findViewById(R.id.step_1);
		// Each watcher keeps its own field, so afterTextChanged knows which neighbour should get
		// focus.
		step_1.addTextChangedListener(new NextnameWatcher(step_1));
		step_2 =(EditText)findViewById(R.id.step_2);
		step_2.addTextChangedListener(new NextnameWatcher(step_2));
		step_3 =(EditText)findViewById(R.id.step_3);
		step_3.addTextChangedListener(new NextnameWatcher(step_3));
		step_4 =(EditText)findViewById(R.id.step_4);
		step_4.addTextChangedListener(new NextnameWatcher(step_4));
		step_5 =(EditText)findViewById(R.id.step_5);
		step_5.addTextChangedListener(new NextnameWatcher(step_5));
		step_6 =(EditText)findViewById(R.id.step_6);
		step_6.addTextChangedListener(new NextnameWatcher(step_6));
		
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The header back button closes the screen with the same slide animation used by the other
		// registration screens.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		// A code is requested as soon as the screen opens; the resend link stays clickable until a
		// send succeeds.
		getVerifyCode();
	}
	
	@Override
	public void onClick(View view) {
		switch ( view.getId() ) {
		case R.id.btnRegist:
			checkVerifyCode();
			break;
		case R.id.send_tv:
			getVerifyCode();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 检查验证码
	 */
	private void checkVerifyCode(){
		String u1 = step_1.getText().toString();
		String u2 = step_2.getText().toString();
		String u3 = step_3.getText().toString();
		String u4 = step_4.getText().toString();
		String u5 = step_5.getText().toString();
		String u6 = step_6.getText().toString();
		
		// The button is normally disabled while a field is empty, but the check is repeated here,
		// so an empty field only shows a toast and nothing is sent.
		if (Util.isNullOrEmpty(step_1.getText().toString()) ||
				Util.isNullOrEmpty(step_2.getText().toString()) ||
				Util.isNullOrEmpty(step_3.getText().toString()) ||
				Util.isNullOrEmpty(step_4.getText().toString()) ||
				Util.isNullOrEmpty(step_5.getText().toString()) ||
				Util.isNullOrEmpty(step_6.getText().toString())
				) {
			Toast.makeText(RegistNewNextActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			// Fields are joined in order 1 to 6, so "1","2","3","4","5","6" becomes "123456".
			StringBuffer sb = new StringBuffer();
			sb.append(u1).append(u2).append(u3).append(u4).append(u5).append(u6);
			
			verifyCode(sb.toString());
		}
	}
	
	/**
	 * 验证码验证
	 */
	private void verifyCode(final String code) {
		// The code is captured as a final parameter, so on success the finish screen gets exactly
		// the string that was verified.
		verfiyCodeTask = new NewRegistPersonHttpTask(RegistNewNextActivity.this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {
			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					// Only the literal "true" counts as a match; any other non-null answer is
					// treated as a wrong code, and null as a failed request.
					if ("true".equals(result))
					{
						Intent intent = new Intent(RegistNewNextActivity.this, RegistNewFinishActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("code", code);
						startActivity(intent);
					}else{
						Toast.makeText(RegistNewNextActivity.this, "验证码不正确!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegistNewNextActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		verfiyCodeTask.setShowDialog(true);
		// The task-type constant from RegistNewActivity selects verification, while the send path
		// passes the code-creation constant.
		verfiyCodeTask.executeVerify(this.phone, code, RegistNewActivity.TASK_VERIFYACTIVECODE);
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		registPersonTask = new NewRegistPersonHttpTask(RegistNewNextActivity.this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {
			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					RegisterPacket userPacket = JsonParserUtils.parseRegist(result);
					// The server's message is shown whether or not the send succeeded.
					Toast.makeText(RegistNewNextActivity.this, userPacket.getMessage(), Toast.LENGTH_SHORT).show();
					// The result string is parsed as an integer; 1 or more means the code was
					// sent, and only then is the resend link locked.
					if (Integer.valueOf(userPacket.getResult()) >= 1) {
						//防止频繁点击
						send_tv.setOnClickListener(null);
						//开始倒计时
						startCountDown();
					}
				} else {
					Toast.makeText(RegistNewNextActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		registPersonTask.setShowDialog(true);
		registPersonTask.executeVerify(this.phone, RegistNewActivity.TASK_CREATEMOBILEACTIVECODE);
	}
	
	/**
	 * 开启倒计时
	 */
	private void startCountDown() {
		// The countdown task is built once and reused, so every later send restarts the same task
		// with the same listener.
		if (countdownTask == null) {
			countdownTask = new CountdownTask(new CountdownTask.OnCountdownListener() {
				@Override
				public void onCountdown(int time) {
					RegistNewNextActivity.this.send_tv.setText(String.format("重新发送(%ss)", time));
					// At zero or below the link gets this activity back as its click listener and
					// its label is restored, which allows another send.
					if (time <=0 ) {
						RegistNewNextActivity.this.send_tv.setOnClickListener(RegistNewNextActivity.this);
						RegistNewNextActivity.this.send_tv.setText("获取验证码");
					}
				}
			});
		}
		countdownTask.execute(TIMEWAIT);
	}
	
	/**
	 * Moves focus between the six code fields and keeps the register button in step with whether
	 * all of them are filled.
	 */
	class NextnameWatcher implements TextWatcher {
		EditText editText;
		public NextnameWatcher(EditText editText) {
			this.editText = editText;
		}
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
			// Typing into a field moves focus to the next one; step_6 has no next field, so focus
			// stays there.
			if (!Util.isNullOrEmpty(s.toString())){
				if(editText.getId() == R.id.step_1) {	
					step_2.requestFocus();
				}else if(editText.getId() == R.id.step_2) {	
					step_3.requestFocus();
				}else if(editText.getId() == R.id.step_3) {	
					step_4.requestFocus();
				}else if(editText.getId() == R.id.step_4) {	
					step_5.requestFocus();
				}else if(editText.getId() == R.id.step_5) {	
					step_6.requestFocus();
				}
			} else {
				// Emptying a field moves focus back one; step_1 has no earlier field, so focus
				// stays there.
				if(editText.getId() == R.id.step_6) {	
					step_5.requestFocus();
				}else if(editText.getId() == R.id.step_5) {	
					step_4.requestFocus();
				}else if(editText.getId() == R.id.step_4) {	
					step_3.requestFocus();
				}else if(editText.getId() == R.id.step_3) {	
					step_2.requestFocus();
				}else if(editText.getId() == R.id.step_2) {	
					step_1.requestFocus();
				}
			}
			// Recomputed after every edit in any field, so the button reflects all six fields and
			// not just the one that changed.
			if (Util.isNullOrEmpty(step_1.getText().toString()) ||
					Util.isNullOrEmpty(step_2.getText().toString()) ||
					Util.isNullOrEmpty(step_3.getText().toString()) ||
					Util.isNullOrEmpty(step_4.getText().toString()) ||
					Util.isNullOrEmpty(step_5.getText().toString()) ||
					Util.isNullOrEmpty(step_6.getText().toString())
					) {
				btnRegist.setEnabled(false);
			}else {
				btnRegist.setEnabled(true);
			}
		}
	}

}

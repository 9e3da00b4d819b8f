/*
 * Final step of password recovery: it takes the phone and verification code passed by the previous
 * screen, collects a new password twice, and sends phone, password and code with executeFindPwd.
 * Two eye icons each switch their own field between masked and visible text. A shared watcher
 * enables the submit button once both fields are non-empty, while submit applies the real rules
 * (non-empty, at least 6 characters, both equal). The server reply is parsed into a
 * RegisterPacket; a result of 1 or more returns to LoginActivity, and anything else shows the
 * server message or a fallback toast.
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

public class RegistFindPwdFinishActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * password_et pairs with the sea_iv toggle and password_et2 with sea_iv2.
	 */
	private EditText password_et, password_et2;
	private ImageView sea_iv, sea_iv2;
	private Button btnRegist;
	/**
	 * Read from the launching intent and passed unchanged to executeFindPwd; either is null if the
	 * extra was not supplied.
	 */
	private String phone, code;
	private NewRegistPersonHttpTask verfiyCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find_finish);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		sea_iv = (ImageView) findViewById(R.id.sea_iv);
		sea_iv2 = (ImageView) findViewById(R.id.sea_iv2);
		password_et = (EditText) findViewById(R.id.password_et);
		// Each watcher checks both fields, so editing either one updates the button.
		password_et.addTextChangedListener(new NextnameWatcher(password_et));
		password_et2 = (EditText) findViewById(R.id.password_et2);
		password_et2.addTextChangedListener(new NextnameWatcher(password_et2));
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		sea_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length is captured first and reapplied with setSelection after setInputType,
				// keeping the caret at the end of the text instead of letting it jump.
				int inputType = password_et.getInputType();
				int cursorPosition = password_et.length();
				// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD means the
				// text is masked. Any other input type is treated as visible and switched back to
				// masked.
				if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
					// Masked becomes visible: icon eye1 and the VISIBLE_PASSWORD variation; any
					// other type, including the visible one, is switched back to masked with eye2.
					sea_iv.setImageResource(R.drawable.eye1);
					password_et
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					password_et.setSelection(cursorPosition);
				} else {
					sea_iv.setImageResource(R.drawable.eye2);
					password_et
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					password_et.setSelection(cursorPosition);
				}
			}
		});
		// Same toggle for the confirmation field; the two fields switch independently, so one can
		// be visible while the other stays masked.
		sea_iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int inputType = password_et2.getInputType();
				int cursorPosition = password_et2.length();
				if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
					sea_iv2.setImageResource(R.drawable.eye1);
					password_et2
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					password_et2.setSelection(cursorPosition);
				} else {
					sea_iv2.setImageResource(R.drawable.eye2);
					password_et2
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					password_et2.setSelection(cursorPosition);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRegist:
			submit();
			break;
		}
	}

	private void submit() {
		String s2 = password_et2.getText().toString();
		String s1 = password_et.getText().toString();
		// Order matters: empty first, then length, then equality. Example: "abc12" twice gives the
		// length toast, and "abcdef" with "abcdeg" gives the mismatch toast.
		if (Util.isNullOrEmpty(s1) || Util.isNullOrEmpty(s2)) {
			Toast.makeText(this, "请输入密码或真实姓名", Toast.LENGTH_SHORT).show();
			return;
		} else if (s1.length() < 6) {
			Toast.makeText(this, "密码长度6-30个字符", Toast.LENGTH_SHORT).show();
			return;
		} else if (!s2.equals(s1)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		doRegist(s1);
	}

	private void doRegist(String password) {
		verfiyCodeTask = new NewRegistPersonHttpTask(
				RegistFindPwdFinishActivity.this,
				new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

					@Override
					public void onRegistPersonComplete(String result) {
						// A null reply skips parsing and shows the generic failure toast.
						if (result != null) {
							RegisterPacket userPacket = JsonParserUtils
									.parseRegist(result);
							// The packet's result string is converted to an int; 1 or more counts
							// as success.
							if (Integer.valueOf(userPacket.getResult()) >= 1) {
								Toast.makeText(
										RegistFindPwdFinishActivity.this,
										"修改密码成功!", Toast.LENGTH_SHORT).show();
								Intent i = new Intent(
										RegistFindPwdFinishActivity.this,
										LoginActivity.class);
								// With CLEAR_TOP, an existing LoginActivity on the back stack is
								// brought forward and the recovery screens above it are removed.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							} else {
								// A non-empty server message is preferred; otherwise the fixed
								// failure text is shown.
								String msg = userPacket.getMessage();
								Toast.makeText(
										RegistFindPwdFinishActivity.this,
										Util.isNullOrEmpty(msg) ? "修改密码失败!"
												: msg, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(RegistFindPwdFinishActivity.this,
									"密码修改失败!", Toast.LENGTH_SHORT).show();
						}
					}
				});
		verfiyCodeTask.setShowDialog(true);
		// Sends phone, new password and code, with the trailing 4 passed as given.
		verfiyCodeTask.executeFindPwd(phone, password, code, 4);
	}

	/**
	 * Shared watcher for both password fields; it only controls whether the button is enabled, and
	 * all validation happens in submit.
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
			// Reads both fields directly rather than the Editable it was given, so the button
			// reflects the combined state of the two inputs.
			String name = password_et.getText().toString();
			String name2 = password_et2.getText().toString();
			if (!Util.isNullOrEmpty(name)
					&& !Util.isNullOrEmpty(name2)) {
				btnRegist.setEnabled(true);
			} else {
				btnRegist.setEnabled(false);
			}
		}
	}
}

/*
 * First step of password recovery: the user types a phone number, the button is enabled only while
 * the text is exactly 11 characters long, and a click re-validates the number before asking the
 * server through NewRegistPersonHttpTask whether it is registered. A positive numeric reply opens
 * RegistFindPwdNextActivity with the phone, and any other reply shows a "not registered" toast; a
 * separate text link opens the user agreement URL in an external viewer.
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

public class RegistFindPwdActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private UIHeaderBarView header;
	private NewRegistPersonHttpTask registPersonTask;
	private EditText etName;
	private Button btnRegist;
	private TextView user_used_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find);
		user_used_tv = (TextView) findViewById(R.id.user_used_tv);
		user_used_tv.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.etName);
		etName.addTextChangedListener(nameWatcher);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Unlike the create-organization screen, the back button here closes immediately with no
		// confirmation.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_used_tv:
			// The agreement address comes from a string resource and is handed to whichever app
			// handles ACTION_VIEW for it.
			Uri uri = Uri.parse(getResources().getString(
					R.string.str_www_user_protocal_vling));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			break;
		case R.id.btnRegist:
			String phone = etName.getText().toString();
			// Checks run in order: empty input, then a length other than 11, so "1380013800" (10
			// characters) gets the format toast and no request is sent.
			if (Util.isNullOrEmpty(phone)) {
				Toast.makeText(this, "请填写手机号码!", Toast.LENGTH_SHORT).show();
			} else if (phone.length() != 11) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				verifyAccount(phone);
			}
			break;
		}
	}

	/**
	 * Button state depends only on length: 11 characters enable it, and 10 or 12 disable it;
	 * digits are not checked.
	 */
	TextWatcher nameWatcher = new TextWatcher() {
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
			String name = etName.getText().toString();
			if (name != null && name.length() == 11) {
				btnRegist.setEnabled(true);
			} else {
				btnRegist.setEnabled(false);
			}
		}
	};
	/**
	 * Reuses RegistNewActivity.TASK_CHECKUSER as the verify mode, so this lookup goes through the
	 * same check-user request as registration.
	 */
	private void verifyAccount(final String phone)
	{
		registPersonTask = new NewRegistPersonHttpTask(
				RegistFindPwdActivity.this,
				new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {
					@Override
					public void onRegistPersonComplete(String result) {
						// An empty or null result skips parsing and falls through to the toast;
						// "0" or a negative value does the same after parsing.
						if (!Util.isNullOrEmpty(result)) {
							int res = Integer.parseInt(result);
							if (res > 0) {
								Intent i = new Intent(
										RegistFindPwdActivity.this,
										RegistFindPwdNextActivity.class);
								i.putExtra("phone", phone);
								startActivity(i);
								// Returning skips the "not registered" toast; this activity stays
								// on the back stack beneath the next step.
								return;
							}
						}
						Toast.makeText(RegistFindPwdActivity.this, "手机号码未注册！",
								Toast.LENGTH_SHORT).show();
					}
				});
		registPersonTask.setShowDialog(true);
		registPersonTask.executeVerify(phone, RegistNewActivity.TASK_CHECKUSER);
	}
}

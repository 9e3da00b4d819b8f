/*
 * Shows a registration-success message that names the trial organization after the passed real
 * name. It lets the user either open the normal login screen or log in directly with the
 * credentials handed over by startActivity. A direct login runs LoginWithTask. On success it
 * stores the root id under two preference keys and opens MainActivity in a new task with the old
 * one cleared; on failure it shows a toast.
 */
package com.cms.activity.activity_regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.utils.logintask.LoginWithTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

public class RegistPersonSuccessActivity extends BaseFragmentActivity implements View.OnClickListener, LoginWithTask.OnLoginCompleteListener {
	/**
	 * Intent extra keys shared by startActivity and onCreate; rootid is also reused as a
	 * preference key on successful login.
	 */
	private static final String USERNAME = "username";
	private static final String PWD = "pwd";
	private static final String ROOTID = "rootid";
	private UIHeaderBarView header;
	private String userName;
	private String pwd;
	private Button btnToLogin;
	private Button btnLogin;
	private LoginWithTask loginWithTask;
	TextView tvAccountExist;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Read with a default of 0, so a missing extra stores 0 after login.
	 */
	private int rootid;
	private String realName;

	/**
	 * 打开注册成功页面
	 * @param context
	 * @param username 用户名
	 * @param pwd 密码
	 */
	public static void startActivity(Activity context, String username, String pwd, int rootid, String realName) {
		Intent intent = new Intent(context, RegistPersonSuccessActivity.class);
		intent.putExtra(USERNAME, username);
		intent.putExtra(PWD, pwd);
		intent.putExtra(ROOTID, rootid);
		// This key is a plain literal rather than a constant and must match the one read in
		// onCreate.
		intent.putExtra("realname", realName);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsNeedShowConnect(false);
		setContentView(R.layout.activity_regist_person_success);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

		
		userName = getIntent().getStringExtra(USERNAME);
		pwd = getIntent().getStringExtra(PWD);
		rootid = getIntent().getIntExtra(ROOTID, 0);
		realName = getIntent().getStringExtra("realname");
		
		initView();
		initEvents();
		initData();
	}
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		btnToLogin = (Button) findViewById(R.id.btnToLogin);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvAccountExist = (TextView) findViewById(R.id.tvAccountExist);
		// If no real name was passed, the message shows "null" in place of the name.
		tvAccountExist.setText("恭喜您注册成功,\n您的体验组织已经建立，组织名称为“"+realName+"的指令管理系统”。");
	}
		
	private void initEvents() {
		btnToLogin.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}
	
	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnToLogin:
			// Opens the login screen instead of logging in here, and closes this screen with a
			// fade.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.btnLogin:
			// The task is created lazily on the first click and reused for later attempts.
			if (loginWithTask == null) {
				loginWithTask = new LoginWithTask(this, this);
			}
			loginWithTask.executeWithPwd(userName, pwd, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginComplete(Boolean result) {
		// The result is unboxed, so a null value from the task would throw here rather than count
		// as failure.
		if (result)
		{
			// The same root id is saved under two keys before MainActivity is started, so it is
			// already stored when that screen begins.
			sharedPrefsUtils.saveParam(ROOTID, rootid);
			sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", rootid);
			enterSelectCompany();
		}
		else
		{
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Opens MainActivity with the "needRelogin" and "changedCompany" extras set to true; the flags
	 * clear the existing task so that back cannot return to registration.
	 */
	public void enterSelectCompany() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("needRelogin", true);
		intent.putExtra("changedCompany", true);
		// This screen finishes itself after starting MainActivity with these flags set.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		this.finish();
	}
}

/*
 * Offers three next steps after registration, and each one first logs in with the username and
 * password passed through startActivity. The clicked button's id is stored before the login
 * starts, and onLoginComplete branches on it. Creating an organization opens
 * RegistCreateOrJoinActivity with a title and a source marker. Trying opens SeaMainActivity on tab
 * 3 with a trial flag, and any other id, including the invite button, opens SeaMainActivity on tab
 * 0. This screen is not finished, so back returns to it.
 */
package com.cms.activity.activity_regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.utils.logintask.LoginWithTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class RegistSuccessActivity extends BaseFragmentActivity implements View.OnClickListener, LoginWithTask.OnLoginCompleteListener {
	private static final String USERNAME = "username";
	private static final String PWD = "pwd";
	private UIHeaderBarView header;
	private String userName;
	private String pwd;
	private Button invite_btn;
	private Button create_org_btn;
	private Button try_org_btn;
	private LoginWithTask loginWithTask;
	/**
	 * Records which button started the current login; it starts at 0, which falls into the invite
	 * branch of onLoginComplete.
	 */
	private int clickedBtnId;

	/**
	 * 打开注册成功页面
	 * @param context
	 * @param username 用户名
	 * @param pwd 密码
	 */
	public static void startActivity(Activity context, String username, String pwd) {
		Intent intent = new Intent(context, RegistSuccessActivity.class);
		intent.putExtra(USERNAME, username);
		intent.putExtra(PWD, pwd);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsNeedShowConnect(false);
		setContentView(R.layout.activity_regist_success);
		
		userName = getIntent().getStringExtra(USERNAME);
		pwd = getIntent().getStringExtra(PWD);
		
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

		invite_btn = (Button) findViewById(R.id.invite_btn);
		create_org_btn = (Button) findViewById(R.id.create_org_btn);
		try_org_btn = (Button) findViewById(R.id.try_org_btn);
	}
		
	private void initEvents() {
		invite_btn.setOnClickListener(this);
		create_org_btn.setOnClickListener(this);
		try_org_btn.setOnClickListener(this);
	}
	
	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_btn:
			// The id is stored before the login runs, because the login result arrives later
			// through onLoginComplete with no button information.
			clickedBtnId = R.id.invite_btn;
			// The three buttons share one lazily created login task, so only the stored id tells
			// their results apart.
			if (loginWithTask == null) {
				loginWithTask = new LoginWithTask(this, this);
			}
			loginWithTask.executeWithPwd(userName, pwd, true);
			break;
		case R.id.create_org_btn:
			clickedBtnId = R.id.create_org_btn;
			if (loginWithTask == null) {
				loginWithTask = new LoginWithTask(this, this);
			}
			loginWithTask.executeWithPwd(userName, pwd, true);
			break;
		case R.id.try_org_btn:
			clickedBtnId = R.id.try_org_btn;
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
		if (result){
			if(clickedBtnId == R.id.create_org_btn){
				Intent intent = new Intent(this, RegistCreateOrJoinActivity.class);
				intent.putExtra("title", "创建组织");
				// Tells the next screen it was reached from this registration-success screen.
				intent.putExtra("intent_from", "RegistSuccessActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}else if(clickedBtnId == R.id.try_org_btn){ //体验模式
				Intent intent = new Intent(this, SeaMainActivity.class);
				// Together with isFromRegistTry, tab index 3 tells SeaMainActivity to open in
				// trial mode.
				intent.putExtra("defaultseltabcard", 3);
				intent.putExtra("isFromRegistTry", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			} else{
				Intent intent = new Intent(this, SeaMainActivity.class);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		}
		else{
			// The clicked id is kept, so pressing any button again simply retries the login for
			// that button's branch.
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}

	}
	
}

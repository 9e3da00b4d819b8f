/*
 * Checks a drawn lock pattern against the hash stored for the current XMPP user, then either opens
 * the requested screen or counts a failure. The remaining attempt count is kept in the default
 * shared preferences under a per-user key, so it persists when the screen is left. That count is
 * removed on success and on reset. When attempts reach zero, or the user taps the forgotten link,
 * clearAllPassword wipes the pattern data and the stored password, logs out, closes the activity
 * stack and opens the login screen.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cms.base.ActivityStack;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.lockpattern.LockPatternUtils;
import com.cms.base.widget.lockpattern.LockPatternView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

import java.util.List;

/**
 * 手势密码输入主界面
 *	1、5次手势密码错误后跳转至登录界面
 */
public class LockPatternActivity extends BaseFragmentActivity{

	/** 将要打开的Activity类 **/
	public static final String WILL_START_ACTIVITY_CLASS = "WILL_START_ACTIVITY_CLASS";
	/** 忘记手势密码 **/
	private TextView tv_lockpattern_forgotten;
	/**
	 * 手势提示信息,例如：
	 * 1、请绘制手势密码
	 * 2、手势密码错误，请重新绘制
	 */
	private TextView tv_lockpattern_tips;
	/** 手势密码控件 **/
	private LockPatternView ui_lockpattern_view;
	/** 共享参数存取帮助类 **/
	private SharedPreferencesUtils sharedPrefsUtils;
	
	/** 允许手势密码尝试次数 (默认尝试5次) **/
	private int mLockPatternTryNumber = 5;

	/**
	 * Back is ignored, so this screen can be left only by drawing the correct pattern or by
	 * resetting through clearAllPassword.
	 */
	@Override
	public void onBackPressed() {
		//当前界面不响应系统back键
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_checking_lockpattern);
		this.initContext();
		this.initEvents();
		this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// A count saved by earlier failures overrides the default of 5; a user who failed twice
		// and reopened the screen starts with 3.
		this.mLockPatternTryNumber = PreferenceManager.getDefaultSharedPreferences(this).getInt("LOCK_PATTERN_TRY_NUMBER" + XmppManager.getInstance().getUserId(), this.mLockPatternTryNumber);
	}

	private void initContext() {
		this.tv_lockpattern_forgotten = (TextView) this.findViewById(R.id.tv_lockpattern_forgotten);
		this.tv_lockpattern_tips = (TextView) this.findViewById(R.id.tv_lockpattern_tips);
		this.ui_lockpattern_view = (LockPatternView) this.findViewById(R.id.ui_lockpattern_view);
	}

	private void initEvents() {

		this.tv_lockpattern_forgotten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空所有的密码信息并跳转至登录界面
				clearAllPassword();
			}
		});

		this.ui_lockpattern_view.setOnPatternListener(new LockPatternView.DefaultOnPatternListener() {
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				processPattern(pattern);
			}
		});
	}

	/**
	 * 处理手势密码，并选择后续操作
	 * @param pattern
	 */
	protected void processPattern(List<LockPatternView.Cell> pattern) {

		//存储的手势密码
		String oldSha1LockPattern = this.sharedPrefsUtils.getParam("LOCK_PATTERN_KEY"+XmppManager.getInstance().getUserId(), "");
		//当前输入的手势密码
		String sha1LockPattern = LockPatternUtils.patternToSha1(pattern);

		// The length check stops an empty hash from ever matching; any mismatch counts as a
		// failure.
		if (sha1LockPattern.length() > 0 && sha1LockPattern.equals(oldSha1LockPattern)) {
			this.successLockPattern();
		} else {
			this.failureLockPattern();
		}
	}

	/**
	 * 输入手势密码正确
	 * 将要执行的操作是
	 * 		1.记录本次操作的时间，方便后面进行超时处理
	 * 		2.将要启动的Activity传递过来的参数进行传递，并启动转移。
	 */
	private void successLockPattern() {
		//记录最后一次操作时间
		SharedPreferencesUtils.getInstance(LockPatternActivity.this).saveParam("LAST_ACTIVITY_TIME", System.currentTimeMillis());
		// Removing the saved count makes the next check start again from the default of 5.
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("LOCK_PATTERN_TRY_NUMBER" + XmppManager.getInstance().getUserId()).commit();

		this.ui_lockpattern_view.disableInput();

		//要启动的Activity
		Class<? extends BaseFragmentActivity> activity = (Class<? extends BaseFragmentActivity>) this.getIntent().getSerializableExtra(WILL_START_ACTIVITY_CLASS);
		if (activity != null) {
			Bundle bundle = this.getIntent().getExtras();
			Intent intent = new Intent(this, activity);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			this.startActivity(intent);
		}
		this.finish();
		this.overridePendingTransition(R.anim.none, R.anim.out_of_top);
	}

	/**
	 * 手势密码错误
	 */
	private void failureLockPattern() {

		// Input stays disabled until the delayed task re-enables it, so the wrong pattern stays
		// visible for one second and cannot be redrawn in the meantime.
		this.ui_lockpattern_view.disableInput();
		this.ui_lockpattern_view.setDisplayMode(LockPatternView.DisplayMode.Wrong);

		//错误提示信息
		String errorMsg = this.getResources().getString(R.string.str_lockpattern_checking_error);
		//剩余尝试次数
		this.mLockPatternTryNumber--;
		// The decremented count is saved at once, so closing the app does not restore attempts.
		// Starting from 5, the fifth wrong pattern brings the count to 0 and triggers
		// clearAllPassword instead of re-enabling input.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("LOCK_PATTERN_TRY_NUMBER" + XmppManager.getInstance().getUserId(), this.mLockPatternTryNumber).commit();
		// The error string is a format that receives the number of attempts left.
		this.tv_lockpattern_tips.setText(String.format(errorMsg, this.mLockPatternTryNumber));
		this.tv_lockpattern_tips.setTextColor(Color.parseColor("#e11a1b"));

		if (this.mLockPatternTryNumber > 0) {
			// 延迟清除手势密码
			this.ui_lockpattern_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					LockPatternActivity.this.ui_lockpattern_view.clearPattern();
					LockPatternActivity.this.ui_lockpattern_view.enableInput();
				}
			}, 1000);
		} else {
			this.clearAllPassword();
		}
	}

	/**
	 * 清除手势密码，并跳转至登录界面
	 */
	private void clearAllPassword() {

		//将当前用户的手势密码信息进行移除
		int userId =  XmppManager.getInstance().getUserId();
		this.sharedPrefsUtils.removeParam("LOCK_PATTERN_KEY" + userId);
		//移除手势密码开启标识
		this.sharedPrefsUtils.removeParam("LOCK_PATTERN_OPEN" + userId);
		// Stores a true reset flag under the per-user key, alongside removing the saved pattern
		// and the open flag.
		this.sharedPrefsUtils.saveParam("LOCK_PATTERN_RESET" + userId, true);
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("LOCK_PATTERN_TRY_NUMBER" + userId).commit();
		//移除用户登录密码信息
		this.sharedPrefsUtils.removeParam("PASSWORD");

		//注销用户信息
		XmppManager.getInstance().logout();
		//关闭所有的Activity
		ActivityStack.getInstance().finishAllActivity();
		//跳转到登录界面
		Intent intent = new Intent(this,LoginActivity.class);
		// The login screen is started only after finishAllActivity has run, and after logout.
		startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_top, R.anim.none);
	}

}

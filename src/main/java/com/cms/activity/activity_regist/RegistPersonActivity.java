/*
 * Hosts a registration fragment and a login fragment in one container and swaps between them. It
 * starts with RegistPersonFragment, seeded with the "num" extra. When that fragment calls
 * onChangeToLoginFragment, the activity remembers the fragment's user name, shows the login
 * fragment and sets the title to "登录". Back, from the header or the system, returns to a fresh
 * registration fragment refilled with that name while the login fragment is added; otherwise it
 * closes the screen.
 */
package com.cms.activity.activity_regist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.fragment.RegistPersonFragment;
import com.cms.activity.fragment.RegistPersonLoginFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class RegistPersonActivity extends BaseFragmentActivity implements RegistPersonFragment.OnChangeFragmentListener {
	/**
	 * Bundle key under which the registration fragment receives a user name to prefill.
	 */
	public static final String ARGUMENT_USERNAME = "argument_username";
	private UIHeaderBarView header;
	private String phoneNum;
	private RegistPersonFragment registPersonFragment;
	private RegistPersonLoginFragment registPersonLoginFragment;
	/**
	 * Taken from the registration fragment just before switching to login, so a new registration
	 * fragment can be refilled when the user comes back.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsNeedShowConnect(false);
		setContentView(R.layout.activity_regist);
		phoneNum = getIntent().getStringExtra("num");
		
		initView();
		initEvents();
		initData();
	}
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the login fragment is shown, back means return to registration, not leave
				// the screen.
				if (registPersonLoginFragment != null && registPersonLoginFragment.isAdded()) {
					onChangeToRegistFragment();
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}
			}
		});
	}
	
	private void initEvents() {
		
	}
	
	private void initData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		registPersonFragment = new RegistPersonFragment();
		Bundle bundle = new Bundle();
		// The key is written only when a number was passed, so the fragment sees no argument
		// rather than a null value.
		if (phoneNum != null) {
			bundle.putString(ARGUMENT_USERNAME, phoneNum);
		}
		registPersonFragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentContainer, registPersonFragment).commit();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is forwarded; the activity's onTouchEvent receives touches that no view
		// consumed.
		if (registPersonFragment != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				registPersonFragment.onTouchEvent();
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		if (registPersonLoginFragment != null && registPersonLoginFragment.isAdded()) {
			onChangeToRegistFragment();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onChangeToLoginFragment(String loginName) {
		userName = registPersonFragment.getUserName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The login fragment is created once and reused on later switches; its arguments are reset
		// each time to the new login name.
		if (registPersonLoginFragment == null) {
			registPersonLoginFragment = new RegistPersonLoginFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("login_name", loginName);
		registPersonLoginFragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_of_left_half);
		transaction.replace(R.id.fragmentContainer, registPersonLoginFragment);
		transaction.commit();
		header.setTitle("登录");
		registPersonLoginFragment.clearPwd();
	}

	public void onChangeToRegistFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A new registration fragment is built on every return instead of reusing the old one, and
		// the field is updated so touch forwarding targets it.
		registPersonFragment = new RegistPersonFragment();
		Bundle bundle = new Bundle();
		if (userName != null) {
			bundle.putString(ARGUMENT_USERNAME, userName);
		}
		registPersonFragment.setArguments(bundle);
		transaction.setCustomAnimations(R.anim.in_from_left_half, R.anim.out_of_right);
		transaction.replace(R.id.fragmentContainer, registPersonFragment);
		transaction.commit();
		header.setTitle("注册");
	}

	
	
}

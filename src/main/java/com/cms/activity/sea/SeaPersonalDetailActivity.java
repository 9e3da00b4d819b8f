/*
 * Shows one user's personal detail, taken from the intent extra "mUserInfoImpl" and passed to
 * SeaPersonalDetailFragment under the same key. onCreate checks the extra first: with a user it
 * builds the views and listeners, and without one it shows a short toast and finishes.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaPersonalDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.UserInfoImpl;

public class SeaPersonalDetailActivity extends BaseFragmentActivity {
	/**
	 * Public request code with the value 100; nothing in this class reads it.
	 */
	public static final int INTENT_ADD_NOTEMARK_REQUEST_CODE=100;
	
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private SeaPersonalDetailFragment friendDetailFragment;
	private UserInfoImpl mUserInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_personal_detail);

		fm = getSupportFragmentManager();

		mUserInfoImpl = (UserInfoImpl) getIntent().getSerializableExtra(
				"mUserInfoImpl");

		// Checking for null first keeps a null user from ever reaching the fragment; without an
		// extra nothing is built and mHeader stays null.
		if (null != mUserInfoImpl) {
			initView();
			initEvent();
		} else {
			Toast.makeText(this, "用户信息为空！", Toast.LENGTH_SHORT).show();
			// finish returns to the previous screen right after the toast, and no fragment is ever
			// attached.
			finish();
		}

	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		/**
		 * 显示内容的fragment容器
		 */
		Bundle b = new Bundle();
		// The argument key must match the key the fragment reads.
		b.putSerializable("mUserInfoImpl", mUserInfoImpl);

		friendDetailFragment = new SeaPersonalDetailFragment();
		friendDetailFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, friendDetailFragment);
		trans.commit();

	}

	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// 结束界面
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}

		});

	}

}

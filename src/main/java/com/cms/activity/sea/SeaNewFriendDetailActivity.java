/*
 * Shows the detail of one friend record that the caller passes in the intent extra
 * "seaFirendInfoImpl". The record is forwarded under the same key to SeaNewFriendDetailFragment.
 * initView runs before initEvent because initEvent sets the listener on mHeader, which initView
 * looks up.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaNewFriendDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.SeaFirendInfoImpl;

public class SeaNewFriendDetailActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	private FragmentManager fm;

	private SeaFirendInfoImpl seaFirendInfoImpl;
	private SeaNewFriendDetailFragment friendDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_new_friend_detail);

		fm = getSupportFragmentManager();
		
		// If the extra is absent the cast yields null, and that null is forwarded to the fragment
		// as it is.
		seaFirendInfoImpl = (SeaFirendInfoImpl) getIntent().getSerializableExtra(
				"seaFirendInfoImpl");

		initView();

		initEvent();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		/**
		 * 显示内容的fragment容器
		 */
		Bundle b = new Bundle();
		// The fragment gets the same key the caller used, so both ends must use this name.
		b.putSerializable("seaFirendInfoImpl",
				seaFirendInfoImpl);
		friendDetailFragment = new SeaNewFriendDetailFragment();
		friendDetailFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, friendDetailFragment);
		trans.commit();

	}

	private void initEvent() {

		// Only the back button acts here; it ends the activity.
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

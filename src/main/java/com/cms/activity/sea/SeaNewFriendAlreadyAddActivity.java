/*
 * Shows the friends already added, in a list read from the SeaFriendsHolder singleton during
 * onCreate. The list is passed unchanged to SeaNewFriendAlreadyAddFragment under the key
 * "alreadyInfos". It must be read before intView runs, because intView puts it into the fragment's
 * arguments. The header's back button is the only header action that does anything.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.common.SeaFriendsHolder;
import com.cms.activity.sea.fragment.SeaNewFriendAlreadyAddFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.util.ArrayList;

public class SeaNewFriendAlreadyAddActivity extends BaseFragmentActivity{
	private FragmentManager fm;
	private SeaNewFriendAlreadyAddFragment newFirendFragment;
	private View rootView;
	private String tag = SeaNewFriendAlreadyAddActivity.class.getName();
	private SharedPreferencesUtils sharedPrefsUtils;
	private UIHeaderBarView mHeader;
	/**
	 * Filled in onCreate from the holder and then only passed on as a fragment argument.
	 */
	ArrayList<SeaFriendSysmsgInfo> alreadyInfos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_main_new_firends_alreadyadd, null);
		setContentView(rootView);
		// 显示内容的fragment容器
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		alreadyInfos = SeaFriendsHolder.getInstance().getAlreadyInfos();
		intView();
		
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		newFirendFragment = new SeaNewFriendAlreadyAddFragment();
		// 初始化界面内容
		Bundle b = new Bundle();
		// The argument key must match the key the fragment reads.
		b.putSerializable("alreadyInfos", alreadyInfos);
		newFirendFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// add attaches the fragment to frg_container, which is empty when the activity is first
		// created.
		trans.add(R.id.frg_container, newFirendFragment);
		trans.commit();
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

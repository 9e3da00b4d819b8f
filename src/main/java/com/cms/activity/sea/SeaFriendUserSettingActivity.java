/*
 * Hosts the friend settings fragment for the record passed in the intent and keeps that record in
 * step with edits broadcast from other screens. Only tag edits and remark or description edits are
 * applied to the record. The header's previous button closes the screen, and its next button opens
 * SeaPhoneFriendsActivity.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaFriendUserSettingFragment;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.SeaFirendInfoImpl;

public class SeaFriendUserSettingActivity extends BaseFragmentActivity{
	
	private FragmentManager fm;
	private SeaFirendInfoImpl seaFirendInfoImpl;
	private UIHeaderBarView mHeader;
	private SeaFriendUserSettingFragment friendUserSettingFragment;
	private SharedPreferencesUtils sharedPrefsUtils;
	private String tag=SeaFriendUserSettingActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_user_setting);
		// Required extra: the broadcast handler dereferences this record whenever a message
		// arrives.
		seaFirendInfoImpl = (SeaFirendInfoImpl) getIntent().getSerializableExtra(
				"seaFirendInfoImpl");
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		friendUserSettingFragment=new SeaFriendUserSettingFragment();
		Bundle b=new Bundle();
		b.putSerializable(
				"seaFirendInfoImpl",
				seaFirendInfoImpl);
		friendUserSettingFragment.setArguments(b);
		FragmentTransaction trans=fm.beginTransaction();
		trans.add(R.id.frg_container,friendUserSettingFragment);
		trans.commit();
		
		// Listens on the same action as the detail screen, so one broadcast updates both screens'
		// records. If both flags are 1, the tag edit wins over the remark edit. Unlike the detail
		// screen, this one sets no refresh flags and does not handle star or circle changes.
		new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SeaFirendInfoImpl seaFirendInfo = (SeaFirendInfoImpl) intent
						.getSerializableExtra("extraData");
				if (seaFirendInfo != null) {
					boolean isEditTag = false;
					boolean isEditFdescribe = false;
					if (seaFirendInfo.isEditTag == 1) {
						isEditTag = true;
					} else {
						isEditTag = false;
					}
					if (seaFirendInfo.isEditFdescribe == 1) {
						isEditFdescribe = true;
					} else {
						isEditFdescribe = false;
					}
					if (isEditTag == true) {
						seaFirendInfoImpl.setTagsString(seaFirendInfo.getTagsString());
					} else if (isEditFdescribe == true) {
						// Remarks, description and attachments are copied together, so a message
						// carrying only new remarks also overwrites the other two with its own
						// values.
						seaFirendInfoImpl.setFriendremarks(seaFirendInfo
								.getFriendremarks());
						seaFirendInfoImpl.setFdescribe(seaFirendInfo.getFdescribe());
						seaFirendInfoImpl.setAtts(seaFirendInfo.getAtts());
					}
				}
			}
		}).regist("com.cms.sea.ACTION_REFRESH_FRIEND_DETAIL");
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();

			}

			@Override
			public void onButtonNextClick(View view) {
				// Starts the phone friends screen without passing this friend's record.
				Intent intent = new Intent(
						SeaFriendUserSettingActivity.this,
						SeaPhoneFriendsActivity.class);
				startActivity(intent);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}

}

/*
 * Lists the users attached to an announcement. The header title and the users come from the
 * starting Intent extras "headerTitle" and "announUsers", and the users are handed to
 * AnnouncementUserAdapter for the list view. Only the header's back button acts: it closes the
 * screen with a slide-out animation.
 */
package com.cms.activity.activity_announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.R;
import com.cms.adapter.AnnouncementUserAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.AnnouncementViewUserInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDetailUsersActivity extends BaseFragmentActivity {
	private Context mContext;
	private UIHeaderBarView mHeader;
	private String headerTitle;
	private List<AnnouncementViewUserInfoImpl> announUsers;
	private AnnouncementUserAdapter announcementUserAdapter;
	private ListView userlistview_lv;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_detail_people);
		mContext = this;
		Intent i = getIntent();
		headerTitle = i.getStringExtra("headerTitle");
		// The extra must have been put as an ArrayList of AnnouncementViewUserInfoImpl; the cast
		// is unchecked, which is why the warning is suppressed on this method.
		announUsers = (ArrayList<AnnouncementViewUserInfoImpl>) i.getSerializableExtra("announUsers");
		initView();
		initEvent();
	}

	public void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(headerTitle);
		// The next button is hidden, which matches its empty click handler below.
		mHeader.setButtonNextVisible(false);
		userlistview_lv=(ListView)findViewById(R.id.userlistview_lv);
		announcementUserAdapter=new AnnouncementUserAdapter(this, announUsers);
		userlistview_lv.setAdapter(announcementUserAdapter);
	}

	/**
	 * @special : 事件处理
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				// Enters with no animation and slides this screen out to the right.
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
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

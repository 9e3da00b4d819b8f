/*
 * Shows a user's photo album by hosting a SeaFriendAlbumFragment inside this screen. The album
 * owner comes from the "userId" extra and defaults to the logged-in user from XmppManager. This id
 * and the "isCanFinishAlbumActivity" flag are passed to the fragment as arguments. When the album
 * belongs to someone else the header's next button is hidden; otherwise it opens
 * SeaMyInfosActivity. Activity results are forwarded to the fragment.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaFriendAlbumFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

/**
 * 我相册
 * 
 */
public class SeaAlbumActivity extends BaseFragmentActivity {

	 private String tag = SeaAlbumActivity.class.getName();
	private SharedPreferencesUtils sharedPrefsUtils;
	
	private UIHeaderBarView mHeader;
	private SeaFriendAlbumFragment sriendAlbumFragment;

	private FragmentManager fm;
	private View rootView;

	/**
	 * Read from the "isFriend" extra with default 0 and exposed only through getIsFriend; it is
	 * not put into the fragment's arguments.
	 */
	private int isFriend;
	
	private boolean isCanFinishAlbumActivity;
	
	/**
	 * userId is the owner of the album being shown, while iUserId is always the logged-in user;
	 * comparing them decides whether the next button is shown.
	 */
	private int userId;
	private int iUserId;

	public int getIsFriend() {
		return isFriend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_album, null);
		setContentView(rootView);
		userId = getIntent().getIntExtra("userId", XmppManager
				.getInstance().getUserId());
		
		isFriend = getIntent().getIntExtra("isFriend", 0);
		
		isCanFinishAlbumActivity = getIntent().getBooleanExtra("isCanFinishAlbumActivity", false);
		
		iUserId = XmppManager
				.getInstance().getUserId();
		
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is created in intView during onCreate, so it exists by the time any result
		// arrives here.
		sriendAlbumFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void intView() {
		mHeader = findViewById(R.id.ui_navigation_header);
		sriendAlbumFragment = new SeaFriendAlbumFragment();
		Bundle b = new Bundle();
		b.putInt("userId", userId);
		b.putBoolean("isCanFinishAlbumActivity", isCanFinishAlbumActivity);
		sriendAlbumFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, sriendAlbumFragment);
		trans.commit();

		// Viewing another user's album hides the next button that leads to editing one's own info.
		if (userId != iUserId) {
			mHeader.setButtonNextVisible(false);
		}
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				Intent i = new Intent(SeaAlbumActivity.this,
						SeaMyInfosActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}

	/**
	 * Reports the album owner's id, which may differ from the logged-in id kept in iUserId.
	 */
	@Override
	public int getUserId() {
		return userId;
	}

	/**
	 * Changes only the field; the fragment's arguments and the header button visibility were set
	 * in intView and keep the earlier id.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
}

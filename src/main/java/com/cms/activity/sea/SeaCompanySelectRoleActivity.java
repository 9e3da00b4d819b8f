/*
 * Opens role selection for a user by adding a SeaCynelinCompanyTryFragment to frg_container, with
 * that user's id as the mUserId argument. The id comes from the mUserId extra and defaults to the
 * logged-in XMPP user, so starting the screen without extras selects a role for oneself. The
 * header's next button is hidden, and only the back button acts, closing the screen.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCynelinCompanyTryFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

/**
 * Hosts SeaCynelinCompanyTryFragment for choosing a role.
 */
public class SeaCompanySelectRoleActivity extends BaseFragmentActivity
{
	private UIHeaderBarView mHeader;
	private SeaCynelinCompanyTryFragment seaCynelinCompanyTryFragment;
	private FragmentManager fm;
	private int iUserId;
	private int mUserId;
	private String mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_companys);
		
		this.iUserId = XmppManager.getInstance().getUserId();
		Intent i = this.getIntent();
		// With current user 7 and no extra, mUserId is 7; an extra of 12 overrides it to 12.
		this.mUserId = i.getIntExtra("mUserId", this.iUserId);
		this.mUserName = i.getStringExtra("mUserName");

		Bundle b=new Bundle();
		b.putInt("mUserId", this.mUserId);
		
		fm=this.getSupportFragmentManager();
		seaCynelinCompanyTryFragment=new SeaCynelinCompanyTryFragment();
		seaCynelinCompanyTryFragment.setArguments(b);
		FragmentTransaction trans=fm.beginTransaction();
		trans.add(R.id.frg_container, seaCynelinCompanyTryFragment);
		trans.commit();
		
		mHeader=(UIHeaderBarView)this.findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("选择角色");
		mHeader.setButtonNextVisible(false);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				SeaCompanySelectRoleActivity.this.finish();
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

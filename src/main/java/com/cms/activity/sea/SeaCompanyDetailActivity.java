/*
 * Shows one company's details by passing the intent's companyInfo, userId, isFamliyUser and
 * itemPosition extras, under the same keys, to a SeaCompanyDetailFragment in frg_container. The
 * header shows the company's short name, closes the screen on back and opens
 * SeaPhoneFriendsActivity on its next button.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCompanyDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.GetCompanyInfo;

public class SeaCompanyDetailActivity extends BaseFragmentActivity
{
	private UIHeaderBarView mHeader;
	private SeaCompanyDetailFragment companyDetailFragment;
	private FragmentManager fm;
	private GetCompanyInfo companyInfo;
	private boolean isFamliyUser;
	private int userId;
	private int itemPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		companyInfo = (GetCompanyInfo) getIntent().getSerializableExtra("companyInfo");
		// Missing extras fall back to 0 for userId, false for isFamliyUser and -1 for
		// itemPosition, and the fragment receives those defaults.
		userId = this.getIntent().getIntExtra("userId", 0);
		isFamliyUser = this.getIntent().getBooleanExtra("isFamliyUser", false);
		itemPosition = this.getIntent().getIntExtra("itemPosition", -1);

		fm=this.getSupportFragmentManager();
		
		Bundle b=new Bundle();
		b.putSerializable("companyInfo", companyInfo);
		b.putInt("userId", userId);
		b.putBoolean("isFamliyUser", isFamliyUser);
		b.putInt("itemPosition", itemPosition);

		companyDetailFragment=new SeaCompanyDetailFragment();
		companyDetailFragment.setArguments(b);
		FragmentTransaction trans=fm.beginTransaction();
		trans.add(R.id.frg_container, companyDetailFragment);
		trans.commit();
		
		mHeader=(UIHeaderBarView)this.findViewById(R.id.ui_navigation_header);
		// The title is read straight from companyInfo, so a caller must supply the companyInfo
		// extra.
		mHeader.setTitle(companyInfo.getSmallname());
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				
				SeaCompanyDetailActivity.this.finish();
			}
			
			@Override
			public void onButtonNextClick(View view) {
				// Opens SeaPhoneFriendsActivity with no extras, and this screen stays beneath it
				// on the back stack.
				Intent i=new Intent(SeaCompanyDetailActivity.this,SeaPhoneFriendsActivity.class);
				SeaCompanyDetailActivity.this.startActivity(i);
			}
			
			@Override
			public void onButtonLastClick(View view) {
			}
		});

	}
}

/*
 * Shows the current user's collections by adding a SeaCollectionsFragment, with an empty argument
 * Bundle, to frg_container. The header's back button closes the screen. Its last button opens
 * SeaCollectionMemoActivity with no extras, which therefore starts a new memo rather than editing
 * one.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCollectionsFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

public class SeaCollectionsActivity extends BaseFragmentActivity {
	private int iUserId;
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private SeaCollectionsFragment collectionsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_collections);

		// The id is read once from the XmppManager singleton when the screen is created.
		iUserId = XmppManager.getInstance().getUserId();

		Bundle b = new Bundle();
		fm = this.getSupportFragmentManager();

		collectionsFragment = new SeaCollectionsFragment();
		collectionsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// The fragment is placed in frg_container, so the activity_sea_collections layout must
		// define that view.
		trans.add(R.id.frg_container, collectionsFragment);
		trans.commit();

		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("我的收藏");
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SeaCollectionsActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				
			}

			@Override
			public void onButtonLastClick(View view) {
				Intent i = new Intent(SeaCollectionsActivity.this, SeaCollectionMemoActivity.class);
				SeaCollectionsActivity.this.startActivity(i);
			}});
	}
}

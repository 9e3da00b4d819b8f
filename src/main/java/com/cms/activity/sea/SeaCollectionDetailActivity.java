/*
 * Shows one collection item by reading a SeaCollectionInfo from the "collectionInfo" extra and
 * passing it to a SeaCollectionDetailFragment in frg_container. The header's back button closes
 * the screen, and its last button opens SeaCollectionMemoActivity.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCollectionDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

public class SeaCollectionDetailActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private SeaCollectionDetailFragment collectionDetailFragment;
	private int iUserId;
	private SeaCollectionInfo collectionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_collection_detail);
		// Stored here but not read again in this class.
		iUserId = XmppManager.getInstance().getUserId();
		collectionInfo = (SeaCollectionInfo) getIntent().getSerializableExtra("collectionInfo");
		initFragment();
		// 找到对象
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// 设置相应
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent(SeaCollectionDetailActivity.this, SeaCollectionMemoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reuses a detail fragment already in the container, such as one restored after recreation, so
	 * a second one is not added on top.
	 */
	private void initFragment() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("collectionInfo", collectionInfo);
		fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.frg_container) instanceof SeaCollectionDetailFragment) {
			collectionDetailFragment = (SeaCollectionDetailFragment) fm.findFragmentById(R.id.frg_container);
			return;
		}
		collectionDetailFragment = new SeaCollectionDetailFragment();
		// The info travels as a fragment argument, so it is kept when the fragment is recreated.
		collectionDetailFragment.setArguments(bundle);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.frg_container, collectionDetailFragment);
		transaction.commit();
	}
}

/*
 * Hosts a friend-circle fragment and passes it the intent's "keyword" extra as an argument under
 * the same key; the header's back button closes the screen.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaFriendCircleFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class SeaSearchActivity extends BaseFragmentActivity {
	private FragmentManager fm ;
	private UIHeaderBarView mHeader;
	private SeaFriendCircleFragment friendCircleFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_search);
		
		// If the extra is missing the keyword is null and the fragment receives a null argument.
		String keyword = getIntent().getStringExtra("keyword");
		Bundle b = new Bundle();
		b.putString("keyword", keyword);
		
		fm = getSupportFragmentManager();
		friendCircleFragment = new SeaFriendCircleFragment();
		friendCircleFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, friendCircleFragment);
		trans.commit();
		
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Only the back button acts; the other two header callbacks do nothing.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			public void onButtonPrevClick(View view) {
				SeaSearchActivity.this.finish();
			}

			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}
}

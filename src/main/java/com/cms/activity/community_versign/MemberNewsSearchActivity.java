/*
 * Shows a member news search by swapping one container between a condition-entry fragment and a
 * result fragment. The search fragment is shown first. query stores the given conditions as the
 * result fragment's arguments, swaps it in and shows the header's next button. That button clears
 * the results, hides itself and puts the search fragment back.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpMemberNewsSearchFragment;
import com.cms.activity.fragment.MemberNewsFragment;
import com.cms.base.widget.UIHeaderBarView;

public class MemberNewsSearchActivity extends FragmentActivity {

	private Context context;
	private UIHeaderBarView mHeader;
	
	private FragmentManager fmanger;
	private MemberNewsFragment resultFragment;
	private CorpMemberNewsSearchFragment searchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membernews_search);
		context = this;
		fmanger = getSupportFragmentManager();
		// Both fragments are created once and reused, so the same two instances replace each other
		// in search_container.
		resultFragment = new MemberNewsFragment();
		searchFragment = new CorpMemberNewsSearchFragment();
		
		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.search_container, searchFragment );
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				mHeader.setButtonNextVisible(false);
				resultFragment.clearData();
				FragmentTransaction ft = fmanger.beginTransaction();
				ft.replace(R.id.search_container, searchFragment );
				ft.commit();
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

	}
	
	public void query(CorpMemberNewsSearchFragment.Conditions conditions) {
		mHeader.setButtonNextVisible(true);

		Bundle b = new Bundle();
		// Stored under the key "conditions"; each query gives the result fragment a new arguments
		// bundle holding only these conditions.
		b.putSerializable("conditions", conditions);
		resultFragment.setArguments(b);
		
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.search_container, resultFragment );
		ft.commit();
	}
}

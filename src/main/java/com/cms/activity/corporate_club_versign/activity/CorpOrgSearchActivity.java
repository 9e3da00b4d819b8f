/*
 * Opens the organisation search screen. It reads the search type and the department info from the
 * starting intent. It passes them, with the department's id, to a CorporgSearchFragment placed in
 * fl_content, and the header's back button closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorporgSearchFragment;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpOrgSearchActivity extends BaseFragmentActivity {
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	
	 DepartmentTreeAdapter.DepartInfo departInfo;
	 private int searchType;
	 private int departid;

	private CorporgSearchFragment corporgSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corp_org_search);
		
		fm = getSupportFragmentManager();
		
		Intent intent=getIntent();
		// When the intent carries no searchType, the value falls back to 0.
		searchType=intent.getIntExtra("searchType", 0);
		departInfo = (DepartmentTreeAdapter.DepartInfo)intent.getSerializableExtra("departInfo");
		// The departInfo extra must be present, because departId is read from it straight away.
		departid=departInfo.departId;
		
		initEvents();

	}

	/**
	 * Besides wiring the header, this builds the search fragment and its arguments, so it must run
	 * after onCreate has read the extras.
	 */
	private void initEvents() {
		mHeader = (UIHeaderBarView)findViewById(R.id.navigation_header);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				CorpOrgSearchActivity.this.finish();
			}
			@Override
			public void onButtonNextClick(View view) {
				
			}
			@Override
			public void onButtonLastClick(View view) {
			}
		});
		mHeader.setTitle("检索");
		
		corporgSearchFragment=new CorporgSearchFragment();
		
		Bundle bundle=new Bundle();
		bundle.putInt("searchType", searchType);
		bundle.putSerializable("departInfo", departInfo);
		bundle.putInt("departid", departid);
		corporgSearchFragment.setArguments(bundle);

		FragmentTransaction trans = fm.beginTransaction();
		// replace swaps out any fragment that fl_content already holds instead of stacking a
		// second one on top.
		trans.replace(R.id.fl_content, corporgSearchFragment);
		trans.commit();
		
	}
}

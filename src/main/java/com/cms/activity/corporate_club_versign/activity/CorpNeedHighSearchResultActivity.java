/*
 * Shows search results for the category id and keyword sent by CorpNeedHighSearchActivity, by
 * hosting a CorpNeedClassifySearchResultFragment that receives both as arguments.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpNeedClassifySearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpNeedHighSearchResultActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private EditText keyword_et;
	private TextView type_et;
	private CorpNeedClassifySearchResultFragment searchResultFragment;
	private int groupId;
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateservice_high_result);
		// Falls back to -1 when the extra is absent, the same value the search screen uses for no
		// category.
		groupId = getIntent().getIntExtra("groupId", -1);
		keyword = getIntent().getStringExtra("keyword");
		initView();
		initEvent();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("需要搜索结果");
		
		FragmentManager fm = getSupportFragmentManager();
		// If the container already holds a fragment, as after the activity is recreated, that
		// fragment is kept instead of stacking a second one on top.
		searchResultFragment = (CorpNeedClassifySearchResultFragment) fm.findFragmentById(R.id.reuslt_fl);
		if (searchResultFragment != null) {
			return;
		}
		searchResultFragment = new CorpNeedClassifySearchResultFragment();
		Bundle b = new Bundle();
		// The keyword is null if its extra was missing. Both values go into the fragment's
		// arguments, which the fragment manager keeps with the fragment.
		b.putSerializable("groupId", groupId);
		b.putSerializable("keyword", keyword);
		searchResultFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.reuslt_fl, searchResultFragment);
		trans.commit();
	}
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// Returns to the search form that started this screen.
				finish();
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

/*
 * Shows the results of a group search in a TogetherClassifySearchResultFragment. The group id and
 * keyword come from the launching Intent and are passed on as the fragment's arguments. The
 * header's back button closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.TogetherClassifySearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class TogetherHighSearchResultActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private EditText keyword_et;//关键字
	private TextView type_et;//类型
	private int groupId;
	private String keyword;
	private TogetherClassifySearchResultFragment searchResultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateservice_high_result);
		// Defaults to -1, the same value the search screen sends when no category was chosen.
		groupId=getIntent().getIntExtra("groupId", -1);
		keyword=getIntent().getStringExtra("keyword");
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("一起吧搜索结果");
		FragmentManager fm = getSupportFragmentManager();
		searchResultFragment = (TogetherClassifySearchResultFragment) fm.findFragmentById(R.id.reuslt_fl);
		// When the activity is recreated, the fragment manager has already restored the earlier
		// fragment, so returning here avoids adding a second one.
		if (searchResultFragment != null) {
			return;
		}
		searchResultFragment = new TogetherClassifySearchResultFragment();
		Bundle b=new Bundle();
		// The fragment receives the same "groupId" and "keyword" keys, stored as Serializable
		// extras.
		b.putSerializable("groupId", groupId);
		b.putSerializable("keyword", keyword);
		searchResultFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.reuslt_fl, searchResultFragment);
		trans.commit();
	}

	private void initEvent() {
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
				
			}
		});
	}
}

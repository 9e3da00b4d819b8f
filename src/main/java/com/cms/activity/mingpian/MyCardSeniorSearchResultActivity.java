/*
 * Shows advanced search results by placing a MySendCardFragment in the layout's list container.
 * The QueryParams received under the "queryParams" extra is handed to the fragment, unchanged, as
 * an argument under the same key. Apart from that, the activity only wires the header's back
 * button.
 */
package com.cms.activity.mingpian;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.activity.mingpian.fragment.MySendCardFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class MyCardSeniorSearchResultActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	MySendCardFragment resultFragment;
	WorkTaskSearchDialog.QueryParams queryParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_senior_search_result);
		fmanger = getSupportFragmentManager();

		resultFragment = new MySendCardFragment();
		// Null when the activity is started without this extra; it is then forwarded as null.
		queryParams = (WorkTaskSearchDialog.QueryParams) getIntent().getSerializableExtra("queryParams");
		initView();
		initEvent();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);

		Bundle b = new Bundle();
		b.putSerializable("queryParams", queryParams);
		// setArguments has to be called before the fragment is added, which is why it comes before
		// the transaction.
		resultFragment.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		// replace removes anything already in search_list_container and tags this fragment
		// "search_list_frg".
		ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		ft.commit();
		
	}

	private void initEvent() {
		
		

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}

		});

	}
}

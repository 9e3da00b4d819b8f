/*
 * Shows search results for users by handing the Serializable "conditions" intent extra to a result
 * fragment placed in the container. The activity only reads the extra and sets up the fragment
 * once in onCreate. The header's back button closes it, and the other header buttons do nothing.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaAllConditionSearchFragment;
import com.cms.activity.sea.fragment.SeaSearchwlingusersResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

public class SeaSearchCynelinUsersResultActivity extends BaseFragmentActivity {
	private String tag = SeaSearchCynelinUsersResultActivity.class.getName();
	private View rootView;
	private SharedPreferencesUtils sharedPrefsUtils;
	private SeaSearchwlingusersResultFragment phoneFirendsFragment;
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private SeaAllConditionSearchFragment.Conditions conditions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_search_otherwlingusers_firends_result, null);
		setContentView(rootView);
		// Must be read before intView, which places it in the fragment's arguments; a missing
		// extra yields null and the fragment gets null conditions.
		conditions = (SeaAllConditionSearchFragment.Conditions) getIntent().getSerializableExtra("conditions");
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		phoneFirendsFragment = new SeaSearchwlingusersResultFragment();
		Bundle b = new Bundle();
		// The fragment reads the conditions under the same "conditions" key it was sent with.
		b.putSerializable("conditions", conditions);
		phoneFirendsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, phoneFirendsFragment);
		trans.commit();

		// Only back is handled; next and last clicks are ignored.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			public void onButtonPrevClick(View view) {
				SeaSearchCynelinUsersResultActivity.this.finish();
			}

			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}
}

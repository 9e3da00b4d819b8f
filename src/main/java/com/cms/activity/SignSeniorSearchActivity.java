/*
 * Shows a sign search fragment under a header bar whose title opens a state filter dialog.
 * onCreate initializes the Baidu map SDK before inflating the layout. initView then reuses or adds
 * the fragment, and initEvent wires the header. The id of the chosen dialog item is sent to the
 * fragment's queryByState, and the header title is updated to match. There is no keyword search
 * here; the back button finishes with a slide-out animation.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.cms.activity.fragment.SignSearchFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;

public class SignSeniorSearchActivity extends BaseFragmentActivity{

	private String tag = SignSeniorSearchActivity.class.getName();
	private UIHeaderBarView mHeader;
    
	private SignSearchFragment signFragment;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized with the application context before setContentView, since
		// its views must not be inflated before initialization.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sign_senior_search);
		fm = getSupportFragmentManager();
		
		initView();
		initEvent();
	}

	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// After recreation the FragmentManager has already restored the fragment into the
		// container. Looking it up first keeps that instance and avoids stacking a second one in
		// the same container.
		signFragment = (SignSearchFragment) fm.findFragmentById(R.id.sign_container);
		if (signFragment == null) {
			signFragment = new SignSearchFragment();
			FragmentTransaction trans = fm.beginTransaction();
			// A new fragment is added when none was restored, so the list starts unfiltered.
			trans.add(R.id.sign_container, signFragment);
			trans.commit();
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View v) {
				
			}

			@Override
			public void onButtonNextClick(View v) {
				
			}
		});
		// 标题
		mHeader.setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WRHTitleDialog dlg = new WRHTitleDialog(SignSeniorSearchActivity.this, mHeader, WRHTitleDialog.DialogType.TYPE_SIGN, 4, 0, 0);
				dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(DialogUtils.Menu menu) {
						// Id 0 resets the title to the CharSequence stored as the header's tag,
						// and any other id shows the menu name. queryByState then receives the id
						// either way.
						if (menu.id == 0) {
							mHeader.setTitle((CharSequence) mHeader.getTag());
						} else {
							mHeader.setTitle(menu.name);
						}
						signFragment.queryByState(menu.id);
					}
				});
				dlg.show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
		}
	}

}

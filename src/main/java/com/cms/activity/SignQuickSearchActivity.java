/*
 * Hosts a sign search fragment under a header bar and a keyword search bar, and forwards filter
 * changes from both to that fragment. onCreate initializes the Baidu map SDK, inflates the layout,
 * then runs initView, which creates and adds the fragment, before initEvent, which installs
 * listeners that call into it. A title tap opens a WRHTitleDialog whose chosen menu id drives
 * queryByState, while every text change in the search bar drives queryByKeyword. The back button
 * finishes with a slide-out-to-right animation.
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
import com.cms.base.widget.WorkRequestHelpSearchView;

public class SignQuickSearchActivity extends BaseFragmentActivity{

	private String tag = SignQuickSearchActivity.class.getName();
	private UIHeaderBarView mHeader;
	private WorkRequestHelpSearchView searchView; 
    
	private SignSearchFragment signFragment;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized with the application context before setContentView, because
		// the Baidu SDK must be initialized before any of its views are inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sign_quick_search);
		fm = getSupportFragmentManager();
		
		initView();
		initEvent();
	}

	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		// The hint asks for a person's name, matching the keyword search wired in initEvent.
		searchView.getKeywordEditText().setHint("请输入人员名称");
		// The fragment field is assigned here so it is set before initEvent registers the handlers
		// that dereference it.
		signFragment = new SignSearchFragment();
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.sign_container, signFragment);
		trans.commit();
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
				WRHTitleDialog dlg = new WRHTitleDialog(SignQuickSearchActivity.this, mHeader, WRHTitleDialog.DialogType.TYPE_SIGN, 4, 0, 0);
				dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(DialogUtils.Menu menu) {
						// Menu id 0 restores the header's original title from its tag, which must
						// already hold a CharSequence. Any other id shows the menu name. The id is
						// then passed to the fragment in both cases.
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
		
		// 按关键字搜索人员
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String text) {
				// This runs on each text change, not on submit, so the fragment re-queries while
				// the user types.
				if(signFragment!=null){//搜索关键字
					signFragment.queryByKeyword(text);
				}
			}
			
			@Override
			public void onButtonClick() {
			}

			@Override
			public void onCancel() {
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

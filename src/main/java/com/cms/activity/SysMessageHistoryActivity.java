/*
 * Lists historical system notifications in a SysMessageHistoryFragment. It reuses the system
 * message layout, retitles the header and hides its read-status selector. onCreate adds the
 * fragment before initEvent wires the handlers. The IME search action and the search button both
 * send the keyword to the fragment's two-argument query. The header's back button finishes with a
 * slide-out animation, and its next button does nothing.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SysMessageHistoryFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class SysMessageHistoryActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	private EditText search_keyword;
	private SysMessageHistoryFragment promptFragment;

	private TextView readStatus;

	private ImageView quickSearchBtn;
	
	private MainType mainType; 
	private FragmentManager fmanger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_msg_prompt);
		
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("历史系统通知");
		readStatus = (TextView) findViewById(R.id.time_tv);
		// The status selector is hidden because history filtering here uses only the keyword.
		readStatus.setVisibility(View.GONE);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		mainType=MainType.getObj();
		if(mainType.isCommunity()){
			readStatus.setTextColor(getResources().getColor(R.color.black));
		}
		
		fmanger = getSupportFragmentManager();
		promptFragment = new SysMessageHistoryFragment();
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.prompt_container, promptFragment);
		trans.commit();
		initEvent();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed. It hides the keyboard when active, then
				// queries with the box text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager im = (InputMethodManager) v.getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					if (im.isActive()) {
						im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
					String keyword = v.getText().toString();
					search(keyword);
					return true;
				}
				return false;
			}
		});
		
		// Unlike the IME path, the button searches without hiding the keyboard.
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(search_keyword.getText().toString());
			}
		});
	}
	
	/**
	 * The first query argument is the framework constant android.R.attr.type, not a value read
	 * from any view in this screen.
	 */
	private void search(String keyword) {
		if(promptFragment!=null){
			promptFragment.query(android.R.attr.type, keyword);
		}
	}
}

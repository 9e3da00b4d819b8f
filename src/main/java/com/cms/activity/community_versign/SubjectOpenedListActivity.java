/*
 * Lists all promoted entries through SubjectOpenedListFragment under a fixed title. The header's
 * add button and title menu are turned off. Tapping the search row opens
 * SubjectOpenedListSeniorSearchActivity for a result with request code 100. onActivityResult
 * passes the returned keyword and module to the fragment's query.
 */
package com.cms.activity.community_versign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectOpenedListFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

public class SubjectOpenedListActivity extends BaseFragmentActivity {

	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	public static final String PARAMS_USER_ID = "userId";
	public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
	public static final String PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL";
	public static final String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
	public static final String MODULEID = "moduleid";
	private UIHeaderBarView mHeader;

	RelativeLayout search_rl;
	private ProgressBar loading_progressbar;

	private FragmentManager fmanger;
	private SubjectOpenedListFragment fragment;


	private int iUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_open_list);
		fmanger = getSupportFragmentManager();
		getIntent();

		iUserId = XmppManager.getInstance().getUserId();
		initView();
		initEvent();


	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);


		String type = "全部推广信息";

		mHeader.setTitle(type);
		// Turns off title clicks, so no state menu can change what the list shows.
		mHeader.setTitleClickEventEnable(false);

		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		search_rl = (RelativeLayout) findViewById(R.id.search_rl);

		fragment = SubjectOpenedListFragment.newInstance();
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.list_container, fragment);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SubjectOpenedListActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			// This does nothing, and initView has already hidden the button.
			@Override
			public void onButtonLastClick(View view) {

			}
		});
		search_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(SubjectOpenedListActivity.this, SubjectOpenedListSeniorSearchActivity.class);
				// Request code 100 must match the check in onActivityResult, or the returned
				// search is ignored.
				startActivityForResult(intent,100);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 is used, and data is then read directly. "module"
		// defaults to 0 when the search screen did not set it.
		if (RESULT_OK == resultCode && requestCode == 100) {
			String keyword = data.getStringExtra("keyword");
			int module=data.getIntExtra("module",0);
			fragment.queryByKeyword(keyword,module);
		}
	}

	@Override
	public void onBackPressed() {
		// The transition is set after super.onBackPressed so it applies to this activity's closing
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

	}

}

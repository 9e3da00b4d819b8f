/*
 * Search screen for finding users while picking within a department. onCreate reads the search
 * type, department, preselected user ids, level filter and department filter from the intent.
 * initEvents then wires the header's back button to finish and hosts a SelectUserOrgSearchFragment
 * in fl_content. That fragment gets these values plus the department id as arguments, so the
 * fragment does the actual searching.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.fragment.SelectUserOrgSearchFragment;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;

/**
 * 协同用户协同机构的时候搜索新的好友的界面
 * 
 * 
 */
public class SelectUserOrgSearchActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private SelectUserOrgSearchFragment corporgSearchFragment;
	private FragmentManager fm;
	private int searchType;
	private int departid;
	DepartmentTreeAdapter.DepartInfo departInfo;

	ArrayList<Integer> selectedUsers;

	String checkdepartids; // 过滤的机构或者部门

	UserLevel mUserLevel;// 过滤的等级

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.corp_org_search);
		fm = getSupportFragmentManager();
		Intent i = getIntent();
		// Defaults to 0 when the caller sets no searchType.
		searchType = i.getIntExtra("searchType", 0);
		departInfo = (DepartmentTreeAdapter.DepartInfo) i.getSerializableExtra("departInfo");
		// The departInfo extra is required; without it this line fails before the view is set up.
		departid = departInfo.departId;
		selectedUsers = (ArrayList<Integer>) i
				.getSerializableExtra("selectedUsers");
		mUserLevel = (UserLevel) i.getSerializableExtra("mUserLevel");
		checkdepartids = i.getStringExtra("checkdepartids");
		initEvents();
	}

	private void initEvents() {
		mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);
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
		// The department id is passed both on its own and inside departInfo, so the fragment can
		// read either one.
		this.corporgSearchFragment = new SelectUserOrgSearchFragment();
		Bundle b = new Bundle();
		b.putInt("searchType", searchType);
		b.putInt("departid", departid);
		b.putSerializable("departInfo", departInfo);
		b.putSerializable("selectedUsers", selectedUsers);
		b.putSerializable("mUserLevel", mUserLevel);
		// Unlike the organisation picker, the department filter goes in as a plain string here.
		b.putString("checkdepartids", checkdepartids);
		corporgSearchFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// replace keeps a single search fragment in fl_content.
		trans.replace(R.id.fl_content, this.corporgSearchFragment);
		trans.commit();
	}

}

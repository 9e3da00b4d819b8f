/*
 * Shows the results of a user search made while picking users. onCreate reads the search
 * conditions, department, preselected user ids, level filter and department filter from the
 * intent. intView then hands them to a SelectUserOrgSearchResultFragment placed in frg_container,
 * which runs the search and lists the matches. The activity itself only binds the header and
 * closes on back. The fields must be filled before intView runs, since the bundle is built from
 * them.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.fragment.SelectUserOrgSearchFragment;
import com.cms.activity.fragment.SelectUserOrgSearchResultFragment;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;

/**
 * 协同用户选择的时候搜索新的好友的界面
 * 
 * 
 */
public class SelectUserOrgSearchResultActivity extends BaseFragmentActivity {

	private View rootView;
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private SelectUserOrgSearchResultFragment phoneFirendsFragment = null;
	/**
	 * Search criteria filled in on the search screen and passed through unchanged to the result
	 * fragment.
	 */
	private SelectUserOrgSearchFragment.Conditions conditions;

	DepartmentTreeAdapter.DepartInfo departInfo;
	ArrayList<Integer> selectedUsers;

	String checkdepartids; // 过滤的机构或者部门

	UserLevel mUserLevel;// 过滤的等级

	private SharedPreferencesUtils sharedPrefsUtils;
	private String tag = SelectUserOrgSearchResultActivity.class.getName();

	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so the root's layout_* attributes are not applied here;
		// setContentView(View) then gives it full-screen size.
		rootView = View.inflate(this,
				R.layout.activity_search_otherwlingusers_firends_result,
				null);
		setContentView(rootView);

		Intent i = getIntent();
		// A missing extra leaves conditions null, and null is forwarded to the fragment as is.
		this.conditions = (SelectUserOrgSearchFragment.Conditions) i.getSerializableExtra("conditions");
		departInfo = (DepartmentTreeAdapter.DepartInfo) i.getSerializableExtra("departInfo");
		selectedUsers = (ArrayList<Integer>) i
				.getSerializableExtra("selectedUsers");
		mUserLevel = (UserLevel) i.getSerializableExtra("mUserLevel");
		checkdepartids = i.getStringExtra("checkdepartids");
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}

	private void intView() {
		// This layout names its header ui_navigation_header, not navigation_header as on the
		// search screen.
		this.mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		phoneFirendsFragment = new SelectUserOrgSearchResultFragment();

		Bundle b = new Bundle();
		b.putSerializable("conditions", conditions);
		b.putSerializable("selectedUsers", selectedUsers);
		// departInfo goes in whole, and no separate department id is added here.
		b.putSerializable("departInfo", departInfo);
		b.putSerializable("mUserLevel", mUserLevel);
		// The department filter is forwarded as a String, matching how it was read.
		b.putString("checkdepartids", checkdepartids);
		phoneFirendsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// replace removes any fragment already attached to frg_container, such as one restored
		// after recreation, so only this new one sits in it.
		trans.replace(R.id.frg_container, phoneFirendsFragment);
		trans.commit();

		this.mHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
					@Override
					public void onButtonPrevClick(View view) {
						// Back returns to the search screen without setting a result.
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

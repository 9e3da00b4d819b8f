/*
 * Lets the user pick people inside one department of a company. onCreate reads the company,
 * department, preselected and excluded user ids, department filter and level filter from the
 * launching intent, then hosts a SelectUserOrgEnterrpisesFragment that gets all of these except
 * the department as arguments. The department only supplies the header title. The extras must be
 * read before initview, because initview copies the fields into the fragment's bundle. The
 * header's back button closes the activity.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.fragment.SelectUserOrgEnterrpisesFragment;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;

import java.util.ArrayList;

/**
 * 选择机构下的人员
 * 
 */

public class SelectUserOrgEnterrpisesActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private UIHeaderBarView mHeader;
	SelectUserOrgEnterrpisesFragment orgEnterrpisesUserFragment;
	/**
	 * 接收的一些参数
	 */
	CorpSpaceEnterrpiseInfo enterrpiseInfo;
	/**
	 * Used only for the header title and not forwarded to the fragment.
	 */
	DepartmentTreeAdapter.DepartInfo departInfo;
	/** 默认选择的用户id*/
	private ArrayList<Integer> selectedUsers;
	/** 或此时不可选择的用户id*/
	private ArrayList<Integer> exceptUsers;

	/**
	 * Read with getStringExtra but forwarded with putSerializable; a String is Serializable, so
	 * the bundle accepts it.
	 */
	private String checkdepartids; // 过滤的机构或者部门

	private UserLevel mUserLevel;// 过滤的等级

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corp_orgusers);
		fm = getSupportFragmentManager();
		Intent i = getIntent();
		enterrpiseInfo = (CorpSpaceEnterrpiseInfo) i
				.getSerializableExtra("enterrpiseInfo");
		departInfo = (DepartmentTreeAdapter.DepartInfo) i.getSerializableExtra("departInfo");
		selectedUsers = (ArrayList<Integer>) i
				.getSerializableExtra("selectedUsers");
		exceptUsers = (ArrayList<Integer>) i.getSerializableExtra("exceptUsers");
		checkdepartids = i.getStringExtra("checkdepartids");
		mUserLevel = (UserLevel) i.getSerializableExtra("mUserLevel");
		// initview needs the fields above set, and initOnClickLitener needs mHeader, which
		// initview binds.
		initview();
		initOnClickLitener();
	}

	private void initview() {
		this.mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);
		// Requires the departInfo extra; a null value fails here before the fragment is added.
		mHeader.setTitle(departInfo.departName);
		orgEnterrpisesUserFragment = SelectUserOrgEnterrpisesFragment
				.newInstance();
		Bundle b = new Bundle();
		b.putSerializable("enterrpiseInfo", enterrpiseInfo);
		b.putSerializable("selectedUsers", selectedUsers);
		b.putSerializable("exceptUsers", exceptUsers);
		b.putSerializable("checkdepartids", checkdepartids);
		b.putSerializable("mUserLevel", mUserLevel);
		orgEnterrpisesUserFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// replace puts only this fragment in container_ll, even if one was left from an earlier
		// creation.
		trans.replace(R.id.container_ll, orgEnterrpisesUserFragment);
		trans.commit();
	}

	private void initOnClickLitener() {
		this.mHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
					@Override
					public void onButtonLastClick(View view) {

					}

					@Override
					public void onButtonPrevClick(View view) {
						// Back closes the screen without returning a result.
						finish();
					}

					@Override
					public void onButtonNextClick(View view) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}

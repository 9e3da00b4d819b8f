/*
 * Lists the staff of one department in an enterprise space. It reads "enterrpiseInfo" and
 * "departInfo" from the Intent and titles the header with the department name. It then passes only
 * the enterprise info to a CorpOrgEnterrpisesUserFragment placed in container_ll. The header's
 * back button closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpOrgEnterrpisesUserFragment;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;

/**
 * 企业空间组织架构员工展示界面
 */
public class CorpOrgEnterrpisesUsersActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	private UIHeaderBarView mHeader;

	CorpOrgEnterrpisesUserFragment orgEnterrpisesUserFragment;
	private FragmentManager fm;
	/**
	 * Both values come from the launching Intent. departInfo must be non-null, because initview
	 * reads its departName for the title.
	 */
	CorpSpaceEnterrpiseInfo enterrpiseInfo;
	DepartmentTreeAdapter.DepartInfo departInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corp_orgusers);
		fm = getSupportFragmentManager();
		Intent i = getIntent();
		enterrpiseInfo = (CorpSpaceEnterrpiseInfo) i
				.getSerializableExtra("enterrpiseInfo");
		departInfo = (DepartmentTreeAdapter.DepartInfo) i.getSerializableExtra("departInfo");
		
		initview();
		initOnClickLitener();
	}

	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);
		mHeader.setTitle(departInfo.departName);
		// A new fragment is made on every onCreate; replace swaps out whatever container_ll
		// already holds, so only one list is shown.
		orgEnterrpisesUserFragment = CorpOrgEnterrpisesUserFragment
				.newInstance();
		Bundle b = new Bundle();
		b.putSerializable("enterrpiseInfo", enterrpiseInfo);
		orgEnterrpisesUserFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.container_ll, orgEnterrpisesUserFragment);
		trans.commit();
	}

	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Back closes the screen without calling overridePendingTransition, so no exit
				// animation is set here.
				CorpOrgEnterrpisesUsersActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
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

/*
 * Hosts the department-selection fragment for registration inside a screen with a header bar.
 * onCreate reads the organization from the "companyinfo" intent extra, wires the header's back
 * button and title, and then attaches the fragment. The fragment receives that organization and
 * the "argument_isinner" flag as its arguments.
 */
package com.cms.activity.activity_regist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.fragment.RegistSelectDepartFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.OrgInfo;

public class RegistSelectDepartActivity extends BaseFragmentActivity{
	public static final String ROOTID = "rootid";

	private RegistSelectDepartFragment registSelectDepartFragment;
	private UIHeaderBarView header;
	private OrgInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Stays null when the caller supplied no "companyinfo" extra, and is forwarded to the
		// fragment unchanged.
		info = (OrgInfo) getIntent().getSerializableExtra("companyinfo");
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		header = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so this exit uses these animations instead of the
				// default ones.
				RegistSelectDepartActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.setTitle("选择部门");
	}

	private void initEvents() {
		
	}

	private void initData() {
		FragmentManager manager = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment into
		// the container, so it is reused rather than added a second time.
		if (manager.findFragmentById(R.id.fragmentContainer) != null) {
			registSelectDepartFragment = (RegistSelectDepartFragment) manager.findFragmentById(R.id.fragmentContainer);
			return;
		}
		registSelectDepartFragment = new RegistSelectDepartFragment();
		Bundle b = new Bundle();
		b.putSerializable("companyinfo", info);
		// Defaults to false when the starting intent did not carry the flag.
		b.putBoolean("argument_isinner", getIntent().getBooleanExtra("argument_isinner", false));
		
		registSelectDepartFragment.setArguments(b);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.fragmentContainer, registSelectDepartFragment)
				.commit();
	}

	
}

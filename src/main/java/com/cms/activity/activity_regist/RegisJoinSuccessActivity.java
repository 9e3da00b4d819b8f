/*
 * Shows the join-enterprise success page by hosting a JoinEnterpriseSuccessFragment, which
 * receives the "companyinfo" OrgInfo and the "successtype" string from the launching intent. The
 * header's back button and the system back key both open a confirmation dialog instead of leaving.
 * Confirming starts EnterSelectCompanyActivity with changedCompany set to true and finishes this
 * screen; cancelling leaves the user here.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.EnterSelectCompanyActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.JoinEnterpriseSuccessFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.xmpp.packet.model.OrgInfo;

public class RegisJoinSuccessActivity extends BaseFragmentActivity{

	private UIHeaderBarView header;
	private JoinEnterpriseSuccessFragment joinEnterpriseSuccessFragment;
	private OrgInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		info = (OrgInfo) getIntent().getSerializableExtra("companyinfo");
		initView();
		initEvents();
		initData();
	}
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTheDialog();
			}
		});
	}
	private void initEvents() {
	}
	private void initData() {
		FragmentManager fm = getSupportFragmentManager();
		// When the activity is recreated, the fragment manager has already restored the fragment,
		// together with its arguments, into the container, so adding a new one would stack a
		// duplicate.
		if (fm.findFragmentById(R.id.fragmentContainer) != null) {
			return;
		}
		joinEnterpriseSuccessFragment = new JoinEnterpriseSuccessFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("companyinfo", info);
		// Passed through unchanged, and null when the caller set no "successtype".
		bundle.putString("successtype", getIntent().getStringExtra("successtype"));
		joinEnterpriseSuccessFragment.setArguments(bundle);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragmentContainer, joinEnterpriseSuccessFragment).commit();
	}
	@Override
	public void onBackPressed() {
		// Back never finishes directly; the only way out is the dialog's submit path.
		showTheDialog();
	}
	private void showTheDialog()
	{
		DialogTitleWithContent.getInstance("提醒", "是否跳转到选择组织界面？", new DialogTitleWithContent.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick() {
				// Carries changedCompany true and needRelogin false, so the selection screen opens
				// without a new login.
				Intent toSelectComany = new Intent(RegisJoinSuccessActivity.this, EnterSelectCompanyActivity.class);
				toSelectComany.putExtra("needRelogin", false);
				toSelectComany.putExtra("changedCompany",true);
				// CLEAR_TASK together with NEW_TASK clears the task, so the
				// organization picker becomes the only screen and back cannot return to the
				// registration flow.
				toSelectComany.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(toSelectComany);
		        finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		},new DialogTitleWithContent.OnCancleClickListener() {
			
			@Override
			public void onCancleClick() {
				
			}
		}).show(getSupportFragmentManager(), "");
	}
}

/*
 * Shows an organization-editing menu with department, duty and member rows. Which rows appear
 * depends on the InviteUsersInfo permission object in the launching intent, and their labels
 * depend on the app variant from MainType.getObj(). onCreate reads that object before initView,
 * because initView hides rows based on it. initEvents then sends row taps to onClick, which starts
 * EditOrganizationActivity or EditRoleActivity.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.OrganizationFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.InviteUsersInfo;

public class EditOrgActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Set in initView; onClick reuses it to choose the department screen title, so initView must
	 * run before any click.
	 */
	private MainType mainType;
	private UIHeaderBarView header;
	private RelativeLayout dutyLayout, departLayout, memberLayout;
	private InviteUsersInfo inviteUsersInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_org);
		inviteUsersInfo = (InviteUsersInfo) getIntent().getSerializableExtra(
				OrganizationFragment.INTENT_EXTRA_INVITE_POWER);

		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		departLayout = (RelativeLayout) findViewById(R.id.departLayout);
		dutyLayout = (RelativeLayout) findViewById(R.id.dutyLayout);
		memberLayout = (RelativeLayout) findViewById(R.id.memberLayout);

		TextView btnEditDepart = (TextView) findViewById(R.id.btnEditDepart);
		TextView btnEditDuty = (TextView) findViewById(R.id.btnEditDuty);

		mainType = MainType.getObj();
		// The community variant relabels only the department button, and the four other variant
		// checks relabel only the duty button, so one button keeps its layout text in each case.
		if (mainType.isCommunity()) {
			btnEditDepart.setText("楼区管理");
		} else if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku()) {
			btnEditDuty.setText("身份管理");
		}

		// Rows are hidden rather than removed, so the listeners initEvents attaches to them stay
		// in place but cannot be tapped.
		if (!inviteUsersInfo.haveDepartPower()) {
			departLayout.setVisibility(View.GONE);
		}
		if (!inviteUsersInfo.haveRolePower()) {
			dutyLayout.setVisibility(View.GONE);
		}
		if (!inviteUsersInfo.haveUserPower()) {
			memberLayout.setVisibility(View.GONE);
		}

	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditOrgActivity.this.finish();
						EditOrgActivity.this.overridePendingTransition(
								R.anim.in_from_left_half, R.anim.out_of_right);
					}

				});
		header.getButtonNext().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		departLayout.setOnClickListener(this);
		dutyLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.departLayout:
			// The title follows the same community test as the label in initView, so the next
			// header matches the row that was tapped.
			EditOrganizationActivity.startEditDepartActivity(
					EditOrgActivity.this, mainType.isCommunity() ? "楼区管理"
							: "部门管理");
			break;
		case R.id.dutyLayout:
			EditRoleActivity.startActivity(EditOrgActivity.this,
					EditRoleActivity.TYPE_EDIT, null);
			break;
		case R.id.memberLayout:
			// Arguments map by position to hasUserPower, hasInviteUserPower and hasRolePower, so
			// getP_manage is what the member screen receives as its invite power.
			EditOrganizationActivity.startEditMemberActivity(
					EditOrgActivity.this, "人员管理",
					inviteUsersInfo.getP_user(),
					inviteUsersInfo.getP_manage(),
					inviteUsersInfo.getP_role());
			break;

		default:
			break;
		}

	}

}

/*
 * Hosts one EditDepartFragment under a header whose title comes from the intent. The two static
 * starters store an int "argument_type": 2 for department editing and 3 for member editing, which
 * also carries three permission ints. onCreate reads these back, with 0 for any missing value.
 * initView then builds the matching fragment and attaches it to the container.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.fragment.EditDepartFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

/** 组织架构管理 */
public class EditOrganizationActivity extends BaseFragmentActivity {

	public static final String INTENT_EXTRA_Depart_POWER = "INTENT_EXTRA_Depart_POWER";
	public static final String INTENT_EXTRA_user_POWER = "INTENT_EXTRA_user_POWER";
	public static final String INTENT_EXTRA_user_Invite_POWER = "INTENT_EXTRA_user_Invite_POWER";

	private UIHeaderBarView header;
	private EditDepartFragment editDepartFragment;
	private String title; // 标题
	private int type;

	private int hasInviteUserPower; // 是否有权限邀请用户
	private int hasUserPower; // 是否有权限编辑用户
	private int hasRolePower; // 是否有权限编辑角色

	public static void startEditDepartActivity(Activity context, String title) {
		Intent intent = new Intent(context, EditOrganizationActivity.class);
		// Type 2 makes initView build the fragment with getInstanceEditDepart, and no permission
		// extras are sent.
		intent.putExtra("argument_type", 2);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public static void startEditMemberActivity(Activity context, String title,
			int hasUserPower, int hasInviteUserPower, int hasRolePower) {
		Intent intent = new Intent(context, EditOrganizationActivity.class);
		intent.putExtra("argument_type", 3);
		intent.putExtra("title", title);
		intent.putExtra(INTENT_EXTRA_user_POWER, hasUserPower);
		intent.putExtra(INTENT_EXTRA_user_Invite_POWER, hasInviteUserPower);
		// This key is a literal string rather than a constant, and onCreate reads the same
		// literal, so the two must change together.
		intent.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_organization);

		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("argument_type", 0);

		// Missing extras read as 0, so on the department path, which sets none of them, all three
		// permissions are 0.
		hasRolePower = getIntent().getIntExtra("INTENT_EXTRA_POWER_ROLE", 0);
		hasInviteUserPower = getIntent().getIntExtra(
				INTENT_EXTRA_user_Invite_POWER, 0);
		hasUserPower = getIntent().getIntExtra(INTENT_EXTRA_user_POWER, 0);

		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle(title);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// 插入编辑部门，邀请成员的fragment
		if (type == 2) {
			editDepartFragment = EditDepartFragment.getInstanceEditDepart();
		} else if (type == 3) {
			editDepartFragment = EditDepartFragment
					.getInstanceEditInviteMember(hasInviteUserPower,
							hasUserPower, hasRolePower);
		}
		// After the activity is recreated, the fragment manager restores the fragment already in
		// the container, so adding only when it is empty avoids stacking a second copy.
		if (fragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragmentContainer, editDepartFragment).commit(); // 将fragment添加到内容区域
		}
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditOrganizationActivity.this.finish();
				EditOrganizationActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}

		});
		header.getButtonNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

}

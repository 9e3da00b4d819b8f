/*
 * Menu screen offering department, duty and member management as rows. Each row is shown only when
 * the InviteUsersInfo passed in the intent grants that power. A tap hands off to
 * CorpEditOrganizationActivity in department or member mode, or to EditRoleActivity. The member
 * row also forwards the user, manage and role powers from the same InviteUsersInfo. In community
 * mode the department row's label and the title passed on use 楼区管理 instead of 部门管理.
 */
package com.cms.activity.corporate_club_versign;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.EditRoleActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.OrganizationFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.InviteUsersInfo;

public class CorpEditOrgActivity extends BaseFragmentActivity implements View.OnClickListener {
    private UIHeaderBarView header;

    private RelativeLayout departLayout;
    private RelativeLayout dutyLayout;
    private RelativeLayout memberLayout;
    private MainType mainType;
    private InviteUsersInfo inviteUsersInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_org);

        // initView dereferences this with no null check, so the screen must be started with
        // INTENT_EXTRA_INVITE_POWER set.
        inviteUsersInfo = (InviteUsersInfo) getIntent().getSerializableExtra(OrganizationFragment
                .INTENT_EXTRA_INVITE_POWER);

        // initView runs first because initEvents attaches listeners to the layouts that initView
        // finds.
        initView();
        initEvents();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        departLayout = (RelativeLayout) findViewById(R.id.departLayout);
        dutyLayout = (RelativeLayout) findViewById(R.id.dutyLayout);
        memberLayout = (RelativeLayout) findViewById(R.id.memberLayout);
        TextView btnEditDepart = (TextView) findViewById(R.id.btnEditDepart);

        // Read once here and reused by onClick to pick the department title.
        mainType = MainType.getObj();
        if (mainType.isCommunity()) {
            btnEditDepart.setText("楼区管理");
        }

        // A hidden row cannot be tapped, so onClick only receives rows the user has power for.
        if (!inviteUsersInfo.haveDepartPower()) {
            departLayout.setVisibility(View.GONE);
        }

        if(!inviteUsersInfo.haveRolePower()){
            dutyLayout.setVisibility(View.GONE);
        }

        if(!inviteUsersInfo.haveUserPower()){
            memberLayout.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the slide-back transition in place of the default exit animation.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        header.getButtonNext().setOnClickListener(new View.OnClickListener() {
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
                CorpEditOrganizationActivity.startEditDepartActivity(CorpEditOrgActivity.this,
                        mainType.isCommunity() ? "楼区管理" : "部门管理");
                break;
            case R.id.dutyLayout:
                EditRoleActivity.startActivity(CorpEditOrgActivity.this, 2, null);
                break;
            case R.id.memberLayout:
                // The powers are passed in the order user, manage, role. In
                // CorpEditOrganizationActivity they arrive as hasUserPower, hasInviteUserPower and
                // hasRolePower, so the manage power becomes the invite power.
                CorpEditOrganizationActivity.startEditMemberActivity(CorpEditOrgActivity.this, "人员管理",
                        inviteUsersInfo.getP_user(),
                        inviteUsersInfo.getP_manage(), inviteUsersInfo.getP_role());
                break;
            default:
                break;
        }

    }
}

/*
 * Single host for the department and member editing screens, selected by an int type in the
 * intent. The static starters write type 2 (department) or 3 (member) and a title; the member
 * starter also writes three power ints. onCreate reads these extras, and initData sets the header
 * title and adds the matching CorpEditDepartFragment to the container.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpEditDepartFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpEditOrganizationActivity extends BaseFragmentActivity {

    public static final String INTENT_EXTRA_Depart_POWER = "INTENT_EXTRA_Depart_POWER";
    public static  final String INTENT_EXTRA_user_POWER="INTENT_EXTRA_user_POWER";
    public static  final String INTENT_EXTRA_user_Invite_POWER="INTENT_EXTRA_user_Invite_POWER";
    private UIHeaderBarView header;
    private int type;//2 编辑部门 3编辑人员
    private CorpEditDepartFragment editDepartFragment;
    private String title;
    private int hasRolePower;
    private int hasInviteUserPower;
    private int hasUserPower;
    /**
     * Department mode writes no power extras, so all three power fields read 0 in onCreate.
     */
    public static void startEditDepartActivity(Activity context,String title){
        Intent in =new Intent(context,CorpEditOrganizationActivity.class);
        in.putExtra("argument_type",2);
        in.putExtra("title",title);
        context.startActivity(in);
    }
    public static void startEditMemberActivity(Activity context,String title,int hasUserPower,int hasInviteUserPower,int hasRolePower){
        Intent in =new Intent(context,CorpEditOrganizationActivity.class);
        in.putExtra("argument_type",3);
        in.putExtra("title",title);
        in.putExtra(INTENT_EXTRA_user_POWER, hasUserPower);
        in.putExtra(INTENT_EXTRA_user_Invite_POWER, hasInviteUserPower);
        // The role power uses a literal key rather than a constant; onCreate reads it with the
        // same literal, and the two must stay in sync.
        in.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_organization);
        title=getIntent().getStringExtra("title");
        // Defaults to 0 when absent. Any value other than 2 or 3 leaves editDepartFragment null
        // when it reaches the transaction below.
        type=getIntent().getIntExtra("argument_type",0);
        hasRolePower=getIntent().getIntExtra("INTENT_EXTRA_POWER_ROLE",0);
        hasInviteUserPower=getIntent().getIntExtra(INTENT_EXTRA_user_Invite_POWER,0);
        hasUserPower=getIntent().getIntExtra(INTENT_EXTRA_user_POWER,0);
        initView();
        initEvents();
        initData();
    }
    private void initData(){
        header.setTitle(title);
        FragmentManager fm=getSupportFragmentManager();
        if(type==2){
            editDepartFragment=CorpEditDepartFragment.getInstanceEditDepart();
        }else if(type==3){
            // The factory takes invite, user, role, which differs from the order of the starter's
            // parameters.
            editDepartFragment=CorpEditDepartFragment.getInstanceEditInviteMember(hasInviteUserPower,hasUserPower,hasRolePower);
        }
        // Adds only when the container is empty. After recreation, the fragment restored by the
        // FragmentManager is kept and the newly built instance is never attached.
        if(fm.findFragmentById(R.id.fragmentContainer)==null){
            FragmentTransaction ft;
            ft = fm.beginTransaction();
            ft.add(R.id.fragmentContainer,editDepartFragment).commit();
        }
    }
    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
    }

    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        header.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}

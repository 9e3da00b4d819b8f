/*
 * Hosts a CreateDepartFragment in one of two modes chosen by the "argument_type" extra: 2 builds a
 * department and 3 invites members. The static start methods set that extra along with the OrgInfo
 * and the title. The header's skip button checks the fragment's isSave(). In mode 2 it continues
 * to EditRoleActivity, otherwise to InviteResultDisplayActivity with an invite count of 0, asking
 * first through a dialog when isSave() is false. The back button asks for confirmation when the
 * fragment's memberNum is above zero.
 */
package com.cms.activity.activity_regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.EditRoleActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.CreateDepartFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.xmpp.packet.model.OrgInfo;

public class RegistCreateDepartActivity extends BaseFragmentActivity{

	public static final String TITLE = "title";
	private String companyName; // 公司名
	private String companyId; // 公司编号
	private UIHeaderBarView header;
	private int type;
	private CreateDepartFragment createDepartFragment;
	private OrgInfo orgInfo;
	private String title;
	private String intentFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_createorg);
		type = getIntent().getIntExtra("argument_type", 0);
		orgInfo = (OrgInfo) getIntent().getSerializableExtra("orginfo");
		// The "orginfo" extra must be present. The root id is turned into a decimal string, so 12
		// gives "12".
		companyName = orgInfo.getSmallName() == null ? "" : orgInfo.getSmallName();// 企业名称
		companyId = orgInfo.getRootId() + "";// 企业编号
		title = getIntent().getStringExtra(TITLE);
		intentFrom = getIntent().getStringExtra("intent_from");// 外部的intent
		initView();
		initEvents();
		initData();
	}
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// && binds tighter than ||, so this branch runs when intent_from is "sea" or when the
		// OrgInfo reports BaseFragmentActivity as its source, and it hides the skip button in
		// either case.
		if(intentFrom != null && intentFrom.equals("sea") || orgInfo.getIntentFrom() != null && orgInfo.getIntentFrom().equals(BaseFragmentActivity.class.getSimpleName())){
			header.getButtonLastLast().setVisibility(View.GONE);
			
			header.getButtonPrev().setVisibility(View.VISIBLE);
			header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RegistCreateDepartActivity.this.finish();
				}
			});
		}
		
		// This listener is set unconditionally and replaces any click listener assigned above, so
		// the back button always goes through the memberNum check.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A positive memberNum shows the discard dialog, while zero finishes at once.
				if(createDepartFragment.memberNum > 0){
					DialogTitleWithContent.getInstance("提示", "您输入的邀请信息还没有提交，现在退出的话，刚才输入的信息将丢失。您确认不保存信息直接退出吗？",
							new DialogTitleWithContent.OnSubmitClickListener() {
								
								@Override
								public void onSubmitClick() {
									finish();
								}
							}).show(getSupportFragmentManager(), "DialogFragmentChat");
				}else{
					finish();
				}
			}
		});
		header.getButtonLastLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 goes on to EditRoleActivity with argument 1; every other type goes to the
				// invite result screen.
				if(type == 2){
					if (createDepartFragment.isSave()) {
						EditRoleActivity.startActivity(RegistCreateDepartActivity.this, 1,orgInfo);
					}else {
						DialogTitleWithContent.getInstance("提示", "您修改的信息尚未保存，是否仍要跳过？",new DialogTitleWithContent.OnSubmitClickListener() {
							
							@Override
							public void onSubmitClick() {
								EditRoleActivity.startActivity(RegistCreateDepartActivity.this, 1,orgInfo);
							}
						}).show(getSupportFragmentManager(), "DialogFragmentChat");
					}
				}else{
					if (createDepartFragment.isSave()) {
						Intent intent = new Intent(RegistCreateDepartActivity.this, InviteResultDisplayActivity.class);
						intent.putExtra("orginfo", orgInfo);
						// Skipping reports zero invites, so the result screen shows 共邀请0人.
						intent.putExtra(InviteResultDisplayActivity.INTENT_INVITE_NUM,0);
						startActivity(intent);
					}else {
						DialogTitleWithContent.getInstance("提示", "您修改的人员信息尚未保存，是否仍要跳过？",new DialogTitleWithContent.OnSubmitClickListener() {
							
							@Override
							public void onSubmitClick() {
								Intent intent = new Intent(RegistCreateDepartActivity.this, InviteResultDisplayActivity.class);
								intent.putExtra("orginfo", orgInfo);
								intent.putExtra(InviteResultDisplayActivity.INTENT_INVITE_NUM,0);
								startActivity(intent);
							}
						}).show(getSupportFragmentManager(), "DialogFragmentChat");
					}
				}
			}
		});
	}
	
	private void initEvents() {

	}
	
	private void initData() {
		if(title != null){
			header.setTitle(title);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation, the restored fragment is reused and only the field is rebound, so the
		// header listeners still reach a live fragment.
		if (fragmentManager.findFragmentById(R.id.fragmentContainer) != null) {
			createDepartFragment = (CreateDepartFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
			return;
		}
		// 创建部门
		if(type == 2){
			createDepartFragment = CreateDepartFragment.getInstanceCreateDepart(orgInfo);
		}else if(type == 3){// 邀请成员
			createDepartFragment = CreateDepartFragment.getInstanceInviteDepart(orgInfo);
		}
		// Only types 2 and 3 build a fragment above, and the start methods below only ever set
		// those two values.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.fragmentContainer, createDepartFragment).commit();
	}
	/**
	 * 以创建部门方式打开此界面
	 */
	public static void startCreateDepartActivity(Activity context,OrgInfo orgInfo ,String title){
		Intent intent = new Intent(context,RegistCreateDepartActivity.class);
		intent.putExtra("argument_type", 2);
		intent.putExtra("orginfo",orgInfo);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
		// The animation is applied on the calling activity right after startActivity, so it covers
		// the transition into this screen.
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	/**
	 * 以邀请成员方式打开此界面
	 */
	public static void startInviteMemberActivity(Activity context,OrgInfo orgInfo ,String title){
		Intent intent = new Intent(context,RegistCreateDepartActivity.class);
		intent.putExtra("argument_type", 3);
		intent.putExtra("orginfo",orgInfo);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	/**
	 * 以邀请成员方式打开此界面,并带上来源
	 */
	public static void startInviteMemberActivity(Activity context,OrgInfo orgInfo ,String title,String intentFrom){
		Intent intent = new Intent(context,RegistCreateDepartActivity.class);
		intent.putExtra("argument_type", 3);
		intent.putExtra("intent_from", intentFrom);
		intent.putExtra("orginfo",orgInfo);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
}

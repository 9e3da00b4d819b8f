/*
 * Hosts a fragment container that starts on CreateEnterpriseFragment and, when that fragment
 * reports success through CreateEnterpriseListener, swaps it for CreateEnterpriseSuccessFragment
 * carrying the new OrgInfo. The header's back button and the system back key both open the same
 * abandon-confirmation dialog, so the screen never closes without it. Confirming finishes the
 * activity and, unless intentFrom names one of two known callers, first restarts
 * EnterSelectCompanyActivity as the root of a fresh task. Touches that no child view consumes hide
 * the soft keyboard.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.cms.activity.EnterSelectCompanyActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.CreateEnterpriseFragment;
import com.cms.activity.fragment.CreateEnterpriseSuccessFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.OrgInfo;

public class RegistCreateOrJoinActivity extends BaseFragmentActivity implements CreateEnterpriseFragment.CreateEnterpriseListener
{

	/**
	 * Intent extra key naming the calling screen; it is read once in initData and decides in
	 * showTheDialog whether the company selector is relaunched.
	 */
	public static final String INTENT_FROM= "intent_from";
	/**
	 * Assigned only when the container starts empty, so after the activity is recreated this field
	 * stays null even though the fragment is shown.
	 */
	private CreateEnterpriseFragment createOrJoinFragment;
	private CreateEnterpriseSuccessFragment createEnterpriseSuccessFragment;
	private UIHeaderBarView header;
	private String intentFrom;
	/**
	 * Optional intent extra key for the header title; when it is absent the header keeps the title
	 * from the layout.
	 */
	public static final String TITLE = "title"; 
	/**
	 * initView must run before initData, because initData writes to the header that initView looks
	 * up.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		initEvents();
		initData();
	}

	private void initView()
	{
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				showTheDialog();
			}
		});
	}

	private void initEvents()
	{

	}

	private void initData()
	{
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing fragment on its own, so one
		// is added only when the container is empty; adding unconditionally would stack a second
		// form.
		if (fm.findFragmentById(R.id.fragmentContainer) == null)
		{
			createOrJoinFragment = new CreateEnterpriseFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragmentContainer, createOrJoinFragment).commit();
		}
		
		// Null when the caller passed no extra; showTheDialog treats null like any unknown caller.
		intentFrom = getIntent().getStringExtra(INTENT_FROM);
		if(getIntent().getStringExtra(TITLE)!=null)
		{
			header.setTitle(getIntent().getStringExtra(TITLE));
		}
	}

	

	@Override
	public void onBackPressed()
	{
		showTheDialog();
	}

	/**
	 * Called by CreateEnterpriseFragment; hiding the header back button keeps the user off the
	 * form, though the system back key still reaches showTheDialog.
	 */
	@Override
	public void onCreateEnterpriseSuccess(OrgInfo orgInfo)
	{
		header.getButtonPrev().setVisibility(View.GONE);
		header.setTitle("成功");
		createEnterpriseSuccessFragment  = new CreateEnterpriseSuccessFragment();
		Bundle b = new Bundle();
		// Passing OrgInfo through fragment arguments lets it survive recreation of the success
		// fragment.
		b.putSerializable("orginfo", orgInfo);
		createEnterpriseSuccessFragment.setArguments(b);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// No addToBackStack call, so the replaced form cannot be restored by popping the back
		// stack.
		ft
				.replace(R.id.fragmentContainer, createEnterpriseSuccessFragment)
				.commit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent only sees touches that no view handled, so tapping empty space
		// dismisses the keyboard.
		Util.hideSoftInputWindow(RegistCreateOrJoinActivity.this, header);
		return super.onTouchEvent(event);
	}
	
	private void showTheDialog() {
		DialogTitleWithContent.getInstance("提醒", "是否放弃创建组织？",
				"放弃", new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						// Example: intentFrom "RegistSuccessActivity" or
						// "SeaCynelinCompanyFragment" just finishes; null or any other value first
						// starts EnterSelectCompanyActivity.
						if(intentFrom==null||(!intentFrom.equals("RegistSuccessActivity")&&!intentFrom.equals("SeaCynelinCompanyFragment")))
						{
							Intent intent = new Intent(RegistCreateOrJoinActivity.this,EnterSelectCompanyActivity.class);
							intent.putExtra("needRelogin", false);
							intent.putExtra("changedCompany", true);
							// CLEAR_TASK together with NEW_TASK discards the current task, so the
							// selector becomes its only activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
		
						}
						// Runs on both branches; overridePendingTransition must follow finish to
						// set this screen's exit animation.
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);

					}
				}, new DialogTitleWithContent.OnCancleClickListener() {

					// Cancelling only dismisses the dialog and leaves the screen unchanged.
					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "");
	}

}

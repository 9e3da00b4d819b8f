/*
 * Hosts the performance screen: a tab title fragment above a content area that switches between a
 * personal fragment and a group fragment. initView adds the tab title and personal fragments only
 * on a fresh start. onTabClick, called back by the tab title fragment, hides one content fragment
 * and shows the other, adding it the first time. The content fragments are found by tag, so
 * instances restored by the fragment manager are reused.
 */
package com.cms.activity.efficiency;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.EfficiencyMainGroupFragment;
import com.cms.activity.efficiency.fragment.EfficiencyMainMyFragment;
import com.cms.activity.efficiency.fragment.EfficiencyMainTabTitleFragment;
import com.cms.activity.efficiency.fragment.EfficiencyMainTitleFragment;
import com.cms.base.BaseFragmentActivity;

/**
 * 我的绩效考核
 * 
 * 
 */
public class EfficiencyMainActivity extends BaseFragmentActivity implements EfficiencyMainTabTitleFragment.OnTabClickListener{
	EfficiencyMainTitleFragment titleFragment;
	EfficiencyMainTabTitleFragment tabTitleFragment;
	EfficiencyMainMyFragment mainMyFragment;
	EfficiencyMainGroupFragment mainGroupFragment;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciency_main);
		fm = getSupportFragmentManager();
		initView();
	}
	
	private void initView(){
		titleFragment = new EfficiencyMainTitleFragment();
		tabTitleFragment = new EfficiencyMainTabTitleFragment();
		mainMyFragment = new EfficiencyMainMyFragment();
		mainGroupFragment = new EfficiencyMainGroupFragment();
		// Fragments restored with the saved state are already in place.
		if (fm.findFragmentById(R.id.title_fl) != null) {
			return;
		}
		
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.title_fl, tabTitleFragment);
		trans.add(R.id.container_fl, mainMyFragment,"mainMyFragment");
		trans.commit();
	}

	@Override
	public void onTabClick(int index) {
		FragmentTransaction tran = fm.beginTransaction();
		// Looks fragments up by tag rather than through the fields, because after a restore the
		// fields hold new instances that were never added.
		Fragment myfrg = fm.findFragmentByTag("mainMyFragment");
		Fragment mnfrg = fm.findFragmentByTag("mainGroupFragment");
		if(index == 1){
			if (mnfrg != null) {
				tran.hide(mnfrg);
			}
			if (myfrg != null) {
				tran.show(myfrg);
			}else{
				// On the first visit the fragment is added under its tag, so later clicks find it
				// and only hide or show it.
				tran.add(R.id.container_fl, mainMyFragment, "mainMyFragment");
			}  
		} else if(index == 2){
			if (myfrg != null) {
				tran.hide(myfrg);
			}
			if(mnfrg != null){
				tran.show(mnfrg);
			}else{
				// Same first-visit add for the group fragment under the tag looked up above.
				tran.add(R.id.container_fl, mainGroupFragment, "mainGroupFragment");
			}
		}
		// For an index other than 1 or 2 this commits an empty transaction.
		tran.commit();
	}
}

/*
 * Pager adapter for a two-tab exchange screen. Each tab is a fresh IntegralExchangeFragment whose
 * arguments carry the tab index under "isdraw" and the exchange info given to the constructor.
 */
package com.cms.activity.efficiency.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cms.activity.efficiency.fragment.IntegralExchangeFragment;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;

public class TabPageExchangeAdapter extends FragmentPagerAdapter {  
       private final static String[] TITLE={"奖励兑换","我要抽奖"};
       EfficiencyExchangesInfo exchangesInfo;
	  
       public TabPageExchangeAdapter(FragmentManager fm,EfficiencyExchangesInfo result) {
		super(fm);
		this.exchangesInfo=result;
	}

	public TabPageExchangeAdapter(FragmentManager fm) {  
		 super(fm);
	 }  
	 @Override  
	 public Fragment getItem(int position) {  
		 IntegralExchangeFragment fragment=new IntegralExchangeFragment();
		 Bundle args=new Bundle();  
         args.putInt("isdraw", position);
         // This stays null when the one-argument constructor was used.
         args.putSerializable("exchangesInfo",exchangesInfo);
	     fragment.setArguments(args);
         return fragment;  
	 }  
	 @Override  
	 public CharSequence getPageTitle(int position)  { 
	     // The modulo keeps any index in range; for example, position 3 maps to 3 % 2 = 1, the
	     // second title.
	     return TITLE[position%TITLE.length];  
	 } 
	 
	@Override
	public int getCount() {
		return TITLE.length;
	}
}

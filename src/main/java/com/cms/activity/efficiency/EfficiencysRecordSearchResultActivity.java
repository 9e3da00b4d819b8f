/*
 * Shows exchange-history search results, following the same pattern as the punishment result
 * screen: the criteria from the intent are copied into the arguments of an ExchangeRecordFragment
 * marked isSearch, which is added to R.id.result_fl. This screen also carries an exchange-method
 * id. When a fragment was restored, nothing new is added.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.ExchangeRecordFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

//兑换历史查询
public class EfficiencysRecordSearchResultActivity extends BaseFragmentActivity {

	private Context context;
	private UIHeaderBarView mHeader;

	
	String begintime;
	String endtime;
	//考核周期对象
	EfficiencyCycleInfo cycleInfo;
	
     int duihuanfangshiId;
	
	int zhongLeiId;
	
	String userids;
	
	FragmentManager fm ;  	
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_integral_record_searchresult);

		fm = getSupportFragmentManager();  
			
		Intent i=getIntent();
		begintime		= i.getStringExtra("begintime");
		endtime 		= i.getStringExtra("endtime");
		//获取考核周期
		cycleInfo = (EfficiencyCycleInfo) i.getSerializableExtra("cycleInfo");
		// Falls back to -1 when the starting screen does not send "duiHuanFangShi"; the same
		// default applies to "zhongLei" below.
		duihuanfangshiId = i.getIntExtra("duiHuanFangShi", -1);
		zhongLeiId      = i.getIntExtra("zhongLei", -1);
		userids         = i.getStringExtra("userids");

		initView();
		initEvent();							
	}
	
	private void initView()
	{
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);		
        		
		ExchangeRecordFragment df = new ExchangeRecordFragment();
		 
		 // The argument keys differ from the intent keys ("duiHuanFangShi" becomes
		 // "duihuanfangshiId" and "zhongLei" becomes "zhongLeiId"), so a change on either side
		 // must match what the fragment reads.
		 Bundle b=new Bundle();  
		 b.putBoolean("isSearch", true);
		 b.putString("begintime", begintime);
		 b.putString("endtime", endtime);
		 //传递考核周期对象到下个界面
		 b.putSerializable("cycleInfo", cycleInfo);
		 b.putInt("duihuanfangshiId", duihuanfangshiId); 
		 
		 b.putInt("zhongLeiId", zhongLeiId); 
		 b.putString("userids", userids);
		 df.setArguments(b);
		         
		 // A restored fragment keeps its own saved arguments, so the bundle built above is
		 // discarded and no duplicate is added.
		 if (fm.findFragmentById(R.id.result_fl) != null) {
			 return;
		 }
	     FragmentTransaction ft = fm.beginTransaction();
		 ft.add(R.id.result_fl, df);
		 ft.commit();	
	}

	private void initEvent()
	{
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			// Finishing with a slide animation is the only way the header's back button leaves the
			// screen.
			public void onButtonPrevClick(View v) {
				EfficiencysRecordSearchResultActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			public void onButtonNextClick(View v) {
				
			}

			public void onButtonLastClick(View v) {
			}
		});
	}
}

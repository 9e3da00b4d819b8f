/*
 * Lets the user pick a day count on a wheel, starting at the "day" extra, and returns the choice
 * as a String "day" extra with RESULT_OK. Index 0 is a cancel entry, and the others read 1 to 9
 * days. The wheel's tag holds the selected label, set at start and on each change, and confirm
 * turns that label back into a number.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.spinnerwheel.AbstractWheel;
import com.cms.base.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;
import com.cms.base.widget.spinnerwheel.adapters.ArrayWheelAdapter;

public class WorkTaskAutoDayActivity extends BaseFragmentActivity {
	
	private int day;
	private ArrayWheelAdapter<String> dayWheelAdapter;
	private WheelVerticalView spinner_wheel_day;
	private UIHeaderBarView mHeader;
	/**
	 * Index 0 holds the cancel label, and index n holds n followed by the day suffix, for n from 1
	 * to 9.
	 */
	private String[] replyDays=new String[10];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_day);
		for(int i=0;i<10;i++){
			if(i==0){
				replyDays[i]="取消";
			}else {
				replyDays[i]=i+"天";
			}
		}
		day=getIntent().getIntExtra("day", 0);
		initView();
		initEvent();
	}
	
	private void initView() {
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		spinner_wheel_day=(WheelVerticalView) findViewById(R.id.spinner_wheel_day);
		int position=getPosition();
		// The tag is set before any scroll so that confirm has a label even if the wheel is never
		// moved.
		spinner_wheel_day.setTag(replyDays[position]);
        dayWheelAdapter = new ArrayWheelAdapter<String>(this, replyDays);
        spinner_wheel_day.addOnWheelChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
               String item=String.valueOf(dayWheelAdapter.getItemText(newValue));
               spinner_wheel_day.setTag(item);
            }
        });
		spinner_wheel_day.setViewAdapter(dayWheelAdapter);
		spinner_wheel_day.setCurrentItem(position);
		spinner_wheel_day.invalidateItemsLayout(true);
	}
	
	/**
	 * Day 3 matches "3天" at index 3; 0, negative values and values above 9 match nothing and fall
	 * back to index 0, the cancel entry.
	 */
	private int getPosition(){
		int i=0;
		for(;i<replyDays.length;i++){
			String sd=replyDays[i];
			if((day+"天").equals(sd)){
				return i;
			}
		}
		return 0;
	}
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View v) {
				confirm();
			}
			@Override
			public void onButtonLastClick(View v) {}
		});
	}
	
	private void confirm() {
		// Removing the suffix turns "5天" into "5"; the cancel label has no suffix and is mapped to
		// "0".
		String sday=(String) spinner_wheel_day.getTag();
		sday=sday.replace("天", "");
		if(sday.equals("取消")){
			sday="0";
		}
		Intent i=new Intent();
		i.putExtra("day", sday);
		setResult(RESULT_OK,i);
		finish();
	}
}

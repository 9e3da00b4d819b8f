/*
 * Home screen of the network disk that turns its entry rows and header buttons into navigation.
 * One shared click listener dispatches on view id: the recently-used row opens ResponsiveActivity,
 * and the my, team and common disk rows open DiskDetailsActivity with a "disktype" extra of 1, 2
 * and 3. The header's back button closes the screen and its last button opens DiskDownloadActivity
 * at tab index 1. Every forward transition slides in from the right, and closing plays the
 * mirrored animation.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ResponsiveActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;

/**
 * 网络硬盘首页
 */
public class DiskActivity extends BaseFragmentActivity {
	
	private UIHeaderBarView mHeader;
	private LinearLayout ly_recently_used,ly_my_disk,ly_common_disk,ly_team_disk;
	private TextView txt_my_disk_capacity,txt_common_disk_capacity,txt_team_disk_capacity,txt_disk_dynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up after setContentView and before initEvents, which attaches listeners
		// to them.
		setContentView(R.layout.activity_disk_main);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		ly_recently_used =(LinearLayout) findViewById(R.id.ly_recently_used);
		ly_my_disk =(LinearLayout) findViewById(R.id.ly_my_disk);
		ly_common_disk =(LinearLayout) findViewById(R.id.ly_common_disk);
		ly_team_disk =(LinearLayout)findViewById(R.id.ly_team_disk);
		txt_my_disk_capacity =(TextView) findViewById(R.id.txt_my_disk_capacity);
		txt_common_disk_capacity=(TextView) findViewById(R.id.txt_common_disk_capacity);
		txt_team_disk_capacity=(TextView) findViewById(R.id.txt_team_disk_capacity);
		txt_disk_dynamic=(TextView) findViewById(R.id.txt_disk_dynamic);
		initEvents();
	}

	private void initEvents() {
		// One listener serves all four rows and chooses the target by the clicked view's id.
		android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				  case R.id.ly_recently_used:
					  Intent intent1 = new Intent(DiskActivity.this,ResponsiveActivity.class);
					  startActivity(intent1);
					  overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					  break;
				  case R.id.ly_my_disk:
					  Intent intent2 = new Intent(DiskActivity.this,DiskDetailsActivity.class);
					  intent2.putExtra("disktype", 1);
					  startActivity(intent2);
					  overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					  break;
				  case R.id.ly_common_disk:
					  Intent intent3 = new Intent(DiskActivity.this,DiskDetailsActivity.class);
					  // Common disk uses type 3 while team disk uses 2, so the numbers do not
					  // follow the row order.
					  intent3.putExtra("disktype", 3);
					  startActivity(intent3);
					  overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					  break;
				  case R.id.ly_team_disk:
					  Intent intent4 = new Intent(DiskActivity.this,DiskDetailsActivity.class);
					  intent4.putExtra("disktype", 2);
					  startActivity(intent4);
					  overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					  break;
				default:
					break;
				}
			}
		};
		
		ly_recently_used.setOnClickListener(clickListener);
		ly_my_disk.setOnClickListener(clickListener);
		ly_common_disk.setOnClickListener(clickListener);
		ly_team_disk.setOnClickListener(clickListener);
		
		// Both buttons are made visible, but the next button's handler below does nothing.
		mHeader.setButtonLastVisible(true);
		mHeader.setButtonNextVisible(true);
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				
				finish();
				// Mirrors the forward slide so leaving animates back to the left.
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
				Intent intent5 = new Intent(DiskActivity.this,DiskDownloadActivity.class);
				// Opens the download screen preselected on tab index 1.
				intent5.putExtra("currentTabItemIndex", 1);
				startActivity(intent5);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

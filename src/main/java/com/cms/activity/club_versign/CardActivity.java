/*
 * Shows the card list screen with an edit icon in the header. The header's next button and the add
 * button both open CardEditActivity, and the header's previous button closes this screen.
 */
package com.cms.activity.club_versign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CardActivity extends BaseFragmentActivity implements View.OnClickListener{

	
	private UIHeaderBarView mHeader;
	private LinearLayout content_layout;
	private Button addButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_card);
		
		initView();
	}
	
	void initView( ) {
		
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		addButton = (Button) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		
		// Replaces the header's next button image with the edit icon that the next button's
		// handler responds to.
		mHeader.setButtonNextDrawable(R.drawable.edit_icon);
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				finish();		
			}
			
			@Override
			public void onButtonNextClick(View v) {
				//编辑名片
				Intent intent = new Intent(getApplicationContext(), CardEditActivity.class);
				startActivity(intent);

				
			}

			@Override
			public void onButtonLastClick(View v) {
				
			}
		});
	}

		@Override
		public void onClick(View v) {
			// Only add_btn is registered with this listener, so other ids fall through with no
			// effect.
			switch (v.getId()) {
			// 添加名片
			case R.id.add_btn:
				Intent intent = new Intent(getApplicationContext(), CardEditActivity.class);
				startActivity(intent);
			
				break;
			}

		}
	}

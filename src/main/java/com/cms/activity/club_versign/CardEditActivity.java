/*
 * Inflates the card editing layout and looks up its header, content area and add button. Clicks on
 * the add button are routed to this activity's onClick.
 */
package com.cms.activity.club_versign;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CardEditActivity extends BaseFragmentActivity implements View.OnClickListener{

	
	private UIHeaderBarView mHeader;
	private LinearLayout content_layout;
	private Button addButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_edit);
		
		initView();
	}
	
	void initView( ) {
		
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		addButton = (Button) findViewById(R.id.add_btn);
		// Clicks on add_btn arrive at onClick below, where the add_btn case performs no action
		// before its break.
		addButton.setOnClickListener(this);

	}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 添加名片
			case R.id.add_btn:
				
				break;
			}

		}
	}

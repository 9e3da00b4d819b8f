/*
 * Shows the photo-taking requirements for one of four document kinds, picked by the integer "type"
 * extra, and closes on the header back button or the close button. onCreate reads the type before
 * initview runs, because initview switches on it to choose the title and body text.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UIHeaderBarView;

public class CmtAuthRequireActivity extends Activity {
	private UIHeaderBarView mHeader;
	private Button close_btn;
	private TextView title_tv,content_tv;
	/**
	 * Starts at 1, the same default as the getIntExtra call, so the ID-card requirements are shown
	 * when no type is given.
	 */
	private int type=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.activity_cmt_auth_require);
    	// A missing extra gives 1. Values outside 1–4 fall to the default branch and leave the
    	// layout's own texts in place.
    	type=getIntent().getIntExtra("type", 1);
    	initview();
    	initOnClickLitener();
	}
	
	private void initview(){
		mHeader=(UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		close_btn=(Button) findViewById(R.id.close_btn);
		title_tv=(TextView) findViewById(R.id.title_tv);
		content_tv=(TextView) findViewById(R.id.content_tv);
		switch (type) {
		case 1:
			title_tv.setText("身份证件拍照要求");
			content_tv.setText(R.string.auth_id_require);
			break;
		case 2:
			title_tv.setText("房产证件拍照要求");
			content_tv.setText(R.string.auth_property_require);
			break;
		case 3:
			title_tv.setText("购房合同拍照要求");
			content_tv.setText(R.string.auth_contract_require);
			break;
		case 4:
			// Only the business-card case (4) also renames the header; the other cases keep the
			// layout's header title.
			mHeader.setTitle("上传名片");
			title_tv.setText("名片拍照要求");
			content_tv.setText(R.string.auth_card_require);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The back arrow and the close button both just finish this screen; the header's other two
	 * buttons do nothing.
	 */
	private void initOnClickLitener(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonNextClick(View v) {
			}
			
			@Override
			public void onButtonPrevClick(View v) {
				finish();
			}
			
			@Override
			public void onButtonLastClick(View v) {
			}
		});
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}

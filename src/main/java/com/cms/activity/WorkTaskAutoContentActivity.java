/*
 * Edits the text passed in as the "content" extra; the header's next button returns the edited
 * text under the same key with RESULT_OK, and the back button closes without setting a result.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class WorkTaskAutoContentActivity extends BaseFragmentActivity {
	
	private EditText content_et;
	private UIHeaderBarView mHeader;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_content);
		// A missing extra gives null, and the EditText then starts empty.
		content=getIntent().getStringExtra("content");
		initView();
		initEvent();
	}

	private void initView() {
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		content_et=(EditText) findViewById(R.id.content_et);
		content_et.setText(content);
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
		// This local variable hides the field, so the text returned is what is in the box now, not
		// the text first passed in.
		String content=content_et.getText().toString();
		Intent i=new Intent();
		i.putExtra("content", content);
		setResult(RESULT_OK,i);
		finish();
	}
}

/*
 * Collects feedback text plus optional phone, QQ and email and posts it to the bug-report
 * endpoint. On success it broadcasts refreshFeedbackList so the feedback list reloads, then
 * closes. onCreate binds the views before wiring the submit button, because initEvent uses
 * bottom_btn.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class FeedbackAddActivity extends BaseFragmentActivity {
	EditText et_content;

	EditText mobile_et;
	EditText qq_et;
	EditText email_et;
	Button bottom_btn;
    /**
     * Context used for toasts and NetManager; it is this activity.
     */
    Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_add);
		initView();
		initEvent();
	}

	private void initView() {
		UIHeaderBarView mainUildHeaderBar = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mainUildHeaderBar.getButtonPrev().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes the screen with the slide-out animation pair.
						FeedbackAddActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				});
		et_content = (EditText) findViewById(R.id.et_content);

		mobile_et = (EditText) findViewById(R.id.mobile_et);
		qq_et = (EditText) findViewById(R.id.qq_et);
		email_et = (EditText) findViewById(R.id.email_et);
		bottom_btn = (Button) findViewById(R.id.bottom_btn);

	}

	private void initEvent() {
		bottom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	private void submit()
	{
		String url = "/api/bug/AddBug";
		HashMap<String, String> params = new HashMap<>();
		// Content is required. Without it only a toast is shown and nothing is sent.
		if (!TextUtils.isEmpty(et_content.getText().toString())) {
			params.put("Content", et_content.getText().toString());
			// Each contact field is added only when it is not empty, so the server never receives
			// blank Phone, TouchQQ or Email keys.
			if (!TextUtils.isEmpty(mobile_et.getText().toString())) {
				params.put("Phone", mobile_et.getText().toString());
			}
			if (!TextUtils.isEmpty(qq_et.getText().toString())) {
				params.put("TouchQQ", qq_et.getText().toString());
			}
			if (!TextUtils.isEmpty(email_et.getText().toString())) {
				params.put("Email", email_et.getText().toString());
			}
			NetManager netManager=new NetManager(context);
			netManager.post("", url, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res =new NetManager.JSONResult(response.body());
					// Only a positive code counts as saved. Zero or below leaves the screen open
					// with the input intact and no message.
					int code=res.getCode();
					if (code > 0) {
						Intent intent = new Intent();
						// This action string must match the filter that FeedbackListActivity
						// registers, or the list will not reload.
						intent.setAction("refreshFeedbackList");
						sendBroadcast(intent);
						finish();
					}
				}
			});

		} else {
			Toast.makeText(context, "请先输入反馈意见,再提交", Toast.LENGTH_SHORT).show();
		}
	}
}

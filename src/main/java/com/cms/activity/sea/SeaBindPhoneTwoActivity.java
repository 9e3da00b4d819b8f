/*
 * Second step of phone binding. It shows the number passed as the "phone" extra and takes the SMS
 * code the user enters. Submitting a non-empty code sends the phone and code through
 * SubmitBindPhoneTask. The no-code link sends the phone with a null code. A successful request
 * with a code updates the app-wide user's mobile, broadcasts the bind-phone action, sets RESULT_OK
 * and finishes. A successful request without a code only shows a toast.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitBindPhoneTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;

public class SeaBindPhoneTwoActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private View rootView;

	private CProgressDialog dialog ;
	private String tag = SeaBindPhoneTwoActivity.class.getName();
	
	private EditText code_et;
	private TextView phone_tv, nocode_tv;

	private SubmitBindPhoneTask submitBindPhoneTask;
	private Button submit_btn;

	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_bind_phone_two,
				null);
		setContentView(rootView);

		// The number from step one is used both for display and in every request from this screen.
		phone = getIntent().getStringExtra("phone");
		
		intView();

	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		code_et = (EditText) findViewById(R.id.code_et);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		nocode_tv = (TextView) findViewById(R.id.nocode_tv);
		
		phone_tv.setText(phone);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
		});
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = code_et.getText().toString();
				// An empty code is ignored without any message.
				if(!Util.isNullOrEmpty(code)){
					submitPhone(phone, code);
				}
				
			}
		});
		
		// Without a code the request only resends the verification SMS
		nocode_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPhone(phone, null);
				
			}
		});
	}
	
	private void submitPhone(final String phone, final String code){
		dialog = new CProgressDialog(SeaBindPhoneTwoActivity.this);
		dialog.setMsg("正在提交...");
		dialog.show();

		submitBindPhoneTask = new SubmitBindPhoneTask(this,new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				// The branch depends on the code captured when the request was made, not on the
				// result value. For example, a code of "1234" leads to onBindPhoneSuccess, while
				// null shows the sent toast.
				if(!Util.isNullOrEmpty(code))
					onBindPhoneSuccess();
				else
					Toast.makeText(SeaBindPhoneTwoActivity.this, "发送成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				Toast.makeText(SeaBindPhoneTwoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
		submitBindPhoneTask.setPhone(phone);
		// The code is null when the request comes from the no-code link.
		submitBindPhoneTask.setCode(code);
		submitBindPhoneTask.request();
	}
	
	private void onBindPhoneSuccess(){
		UserInfoImpl user = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		// The mobile is written onto the user object that BaseApplication holds.
		user.setMobile(phone);
		Toast.makeText(this, "绑定成功!", Toast.LENGTH_SHORT).show();
		MsgSender<String> msgSender = new MsgSender<String>(this, phone);
		// The broadcast carries the phone number. SeaBindPhoneOneActivity listens for this action
		// and finishes when it arrives.
		msgSender.send("com.cms.activity.sea.ACTION_BIND_PHONE");

		Intent intent = getIntent();
		// The launching intent is reused as the result data. Because step one forwarded the
		// result, this result reaches whoever started step one for a result.
		setResult(RESULT_OK, intent);
		finish();
	}
}

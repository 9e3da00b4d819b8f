/*
 * First step of binding a phone number. The number must be non-empty and pass
 * SeaPhoneUploadFragment.isDataRight. The user then confirms it in a dialog that shows it with a
 * +86 prefix. Confirming runs SubmitBindPhoneTask with only the phone set, and a success opens
 * SeaBindPhoneTwoActivity with the number as the "phone" extra. A MsgReceiver listens for the
 * bind-phone action that step two sends once binding succeeds, so this screen closes as well. A
 * clear icon appears only while the field holds text.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaPhoneUploadFragment;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitBindPhoneTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

public class SeaBindPhoneOneActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private View rootView;

	private CProgressDialog dialog ;
	private String tag = SeaBindPhoneOneActivity.class.getName();
	
	private EditText phone_et;
	
	
	private SubmitBindPhoneTask submitBindPhoneTask;
	private ImageView phone_clear_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into rootView and then set as the content, so the findViewById
		// calls in intView work afterwards.
		rootView = View.inflate(this, R.layout.activity_bind_phone_one,
				null);
		setContentView(rootView);
		
		intView();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		phone_et = (EditText) findViewById(R.id.phone_et);
		phone_clear_iv = (ImageView) findViewById(R.id.phone_clear_iv);
		// The icon starts hidden because the field starts empty. The TextWatcher below shows or
		// hides it after that.
		phone_clear_iv.setVisibility(View.INVISIBLE);
		
		// Close this screen once the phone has been bound
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.activity.sea.ACTION_BIND_PHONE");
		// The receiver is bound to this activity's context and starts listening only once regist
		// is called with the action list.
		MsgReceiver msgReciever = new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getAction();
				finish();
			}
		});
		msgReciever.regist(actions);
		// Validation and submission are driven by the header's Next button. The Last button does
		// nothing.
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
				final String phone = phone_et.getText().toString();

				// The checks run in order: an empty field is reported first, and only a non-empty
				// value is checked for format.
				if(Util.isNullOrEmpty(phone)){
					Toast.makeText(SeaBindPhoneOneActivity.this, "电话号码不能为空!", Toast.LENGTH_SHORT).show();
				}else if(!SeaPhoneUploadFragment.isDataRight(phone)){
					Toast.makeText(SeaBindPhoneOneActivity.this, "电话号码格式不正确!", Toast.LENGTH_SHORT).show();
				}else{
					// The actual request happens only when the user confirms. Cancel runs no code
					// of its own.
					DialogTitleWithContent.getInstance("确认手机号码", 
							"我们将发送验证码短信到这个号码：+86" + phone , 
							new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							submitPhone(phone);
						}
					}, new DialogTitleWithContent.OnCancleClickListener() {

						@Override
						public void onCancleClick() {
						}
					}).show(getSupportFragmentManager(), "DialogFragmentChat");
					
				}
			}
		});
		
		phone_clear_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which hides the icon again.
				phone_et.setText(null);
			}
		});
		
		phone_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String lastName = s.toString();
				// The icon is visible exactly while the field holds at least one character.
				if(!Util.isNullOrEmpty(lastName))
					phone_clear_iv.setVisibility(View.VISIBLE);
				else
					phone_clear_iv.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void submitPhone(final String phone){
		dialog = new CProgressDialog(SeaBindPhoneOneActivity.this);
		dialog.setMsg("正在提交...");
		dialog.show();

		// Only the phone is set, not a code, matching how step two asks for a code to be sent.
		submitBindPhoneTask = new SubmitBindPhoneTask(this,new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				startBindTwoActivity(phone);

			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				// The server's error message is shown as it is, and the screen stays on this step.
				Toast.makeText(SeaBindPhoneOneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// The dialog opened at the start of this call is dismissed whether the request
				// succeeds or fails.
				dialog.dismiss();
			}
		});
		submitBindPhoneTask.setPhone(phone);
		submitBindPhoneTask.request();
	}
	

	private void startBindTwoActivity(String phone){
		Intent i = new Intent(SeaBindPhoneOneActivity.this, SeaBindPhoneTwoActivity.class);
		// With FLAG_ACTIVITY_FORWARD_RESULT, if this screen was started for a result, the result
		// that step two sets goes back to the activity that started this one.
		i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); 
		i.putExtra("phone", phone);
		startActivity(i);
	}
}

/*
 * Shows the signed-in user's mobile number, read from the application's user details, and uploads
 * it through SubmitFriendPhonesTask. Tapping upload checks the number in the edit box only when
 * that box is visible. submitData() then shows a progress dialog and starts the task, and its
 * success callback closes the dialog and either notifies the host activity or shows a failure
 * toast. Tapping change opens the phone binding screen, and setTextPhone() lets the host refresh
 * the shown number afterwards. A pending task is cancelled in onDestroy.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaBindPhoneOneActivity;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitFriendPhonesTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeaPhoneUploadFragment extends SeaBaseFragment {
	private Button upload_btn;
	private Button changephone_btn;

	private String phone;
	private TextView phone_tip;
	private TextView phone_tv;
	private EditText phone_et;

	private SubmitFriendPhonesTask submitFriendPhonesTask;

	private CProgressDialog dialog;

	/**
	 * The host activity must implement this, because a successful upload casts getActivity() to
	 * it.
	 */
	public interface OnUploadPhonesFinishListener {
		public void onUploadPhonesFinish();
	}

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_sea_phone_upload, null);

		upload_btn = (Button) view.findViewById(R.id.upload_btn);
		changephone_btn = (Button) view.findViewById(R.id.changephone_btn);
		phone_tip = (TextView) view.findViewById(R.id.phone_tip);
		phone_tv = (TextView) view.findViewById(R.id.phone_tv);
		phone_et = (EditText) view.findViewById(R.id.phone_et);
		// The edit box starts hidden, so by default upload sends the stored mobile number without
		// checking it.
		phone_et.setVisibility(View.GONE);

		UserInfoImpl userDetailInfoImpl = BaseApplication
				.getInstance().getSeaUserDetailInfoImpl();
		phone = userDetailInfoImpl.getMobile();
		phone_tv.setText(phone);

		upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Typed input is checked first for emptiness and then for format; either failure
				// shows a toast and returns before anything is sent.
				if (phone_et.getVisibility() == View.VISIBLE) {
					phone = phone_et.getText().toString();
					if (Util.isNullOrEmpty(phone) == true) {
						Toast.makeText(getActivity(), "手机号码不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean b = isDataRight(phone);
					if (b == false) {
						Toast.makeText(getActivity(), "手机号码不正确！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				submitData();
			}
		});

		changephone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SeaBindPhoneOneActivity.class);
				// Request code 100 identifies the rebinding screen when it returns a result.
				startActivityForResult(intent, 100);

			}
		});
		return view;
	}

	public void setTextPhone() {
		// phone_tv is null until onCreateView has run, so a call before that does nothing.
		if (phone_tv != null) {
			UserInfoImpl userDetailInfoImpl = BaseApplication
					.getInstance().getSeaUserDetailInfoImpl();
			phone = userDetailInfoImpl.getMobile();
			phone_tv.setText(phone);
		}

	}

	/**
	 * Accepts one or more numbers separated by ASCII or full-width commas and returns false as
	 * soon as one part fails. Each part must be 1 followed by exactly ten digits.
	 * "13800001111，13900002222" passes, "1380000111" fails with only ten digits, and an empty
	 * string fails because it splits into one empty part.
	 */
	public static boolean isDataRight(String phone) {

		// Full-width commas are turned into ASCII commas first, so one split handles both
		// separators.
		phone = phone.replace("，", ",");
		String[] phoneb = phone.split(",");

		Pattern pattern = Pattern.compile("^1\\d{10}$");
		for (String phone1 : phoneb) {
			Matcher matcher = pattern.matcher(phone1);
			if (matcher.matches() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (submitFriendPhonesTask != null) {
			submitFriendPhonesTask.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 提交用户修改的通迅录
	 */
	private void submitData() {
		Log.i(SeaPhoneUploadFragment.class.getName(), phone);
		dialog = new CProgressDialog(getActivity());
		dialog.setMsg("正在上传通讯录...");
		dialog.show();

		submitFriendPhonesTask = new SubmitFriendPhonesTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(Boolean result) {
						// The dialog opened in submitData is closed before the result is checked.
						// A false result keeps the user on this screen with a toast.
						dialog.dismiss();
						if (result == true) {
							((OnUploadPhonesFinishListener) getActivity())
									.onUploadPhonesFinish();
						} else {
							Toast.makeText(getActivity(), "上传失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The number has to be set before request() so the task sends the current value of phone.
		submitFriendPhonesTask.setPhone(phone);
		submitFriendPhonesTask.request();



	}
   
}

/*
 * Lets the user edit their personal signature, capped at 30 characters, and submit it to the
 * server. onCreate reads the current user id, wires the views and listeners, then fills the field
 * from the SIGN intent extra. While the user types, the text watcher trims overlong input and
 * refreshes a counter label through changeTip. Tapping the change button calls submitSignChange,
 * which shows a progress dialog and runs SubmitSexRealNameSignTask. On a true result it writes the
 * new signature into the local user record, broadcasts a refresh action and closes the screen
 * after one second.
 */
package com.cms.activity.sea;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitSexRealNameSignTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

public class SeaSignChangeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key holding the current signature, used to pre-fill the input field.
	 */
	public final static String SIGN = "sign";
	public final static String BROADCAST_CHANGE_SIGN = "broadcast_change_sign";

	private UIHeaderBarView header;
	private EditText etSign;
	private Button btnChange;
	private TextView tvTip;

	private SubmitSexRealNameSignTask submitSexNickNameTask;
	private CProgressDialog dialog;
	/**
	 * Read once in onCreate; after a successful submit it is used to find the local user row to
	 * update.
	 */
	private int iUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_sign_change);
		iUserId = XmppManager.getInstance().getUserId();
		initView();
		initEvents();
		initData(getIntent().getStringExtra(SIGN));

	}

	private void initView() {
		btnChange = (Button) findViewById(R.id.btnChange);
		etSign = (EditText) findViewById(R.id.etSign);
		tvTip = (TextView) findViewById(R.id.tvTip);
	}

	private void initEvents() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle("个性签名");
		header.getButtonPrev()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SeaSignChangeActivity.this.finish();
						SeaSignChangeActivity.this
								.overridePendingTransition(
										R.anim.in_from_left_half,
										R.anim.out_of_right);

					}
				});

		btnChange.setOnClickListener(this);
		etSign.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Reads the field itself rather than the callback arguments; when the field is
				// empty, the count argument stands in for the length.
				String disContent = etSign.getText().toString();

				int lenghth;
				if (!Util.isNullOrEmpty(disContent)) {
					lenghth = disContent.length();
				} else {
					lenghth = arg3;
				}

				// Cut the input down to at most 30 characters
				if (lenghth > 30) {
					disContent = disContent.substring(0, 30);
					etSign.setText(disContent);
					etSign.setSelection(disContent.length());
					lenghth = 30;
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "输入字数在30字以内");
				}
				changeTip(lenghth);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	private void initData(String sign) {
		if (sign == null) {
			sign = "";
		}
		etSign.setText(sign);
		changeTip(sign.length());
	}

	private void changeTip(int lenghth) {
		// The prefix is 3 characters and the suffix 2, so the span from 3 to length minus 2 colors
		// only the number red. For 12 the text has 8 characters and the span covers indices 3 to
		// 5.
		SpannableString spanText = new SpannableString("已输入" + lenghth + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTip.setText(spanText);
	}

	@Override
	public void onClick(View v) {
		String sign;
		switch (v.getId()) {
		case R.id.btnChange:// 修改个性签名
			// An empty field is submitted as a single space instead of an empty string.
			sign = " ";
			if (Util.isNullOrEmpty(etSign.getText().toString())) {
				submitSignChange(sign);
			} else {
				submitSignChange(etSign.getText().toString());
			}
			Log.e("R.id.btnChange", sign);
			break;

		}
	}

	private void submitSignChange(final String sign) {
		dialog = new CProgressDialog(SeaSignChangeActivity.this);
		dialog.setMsg("正在提交...");
		dialog.show();
		Log.e("submitSignChange1", sign);
		// The callback captures the final sign parameter, so the value written to the local
		// database is exactly the one sent.
		submitSexNickNameTask = new SubmitSexRealNameSignTask(
				SeaSignChangeActivity.this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						dialog.dismiss();
						Log.e("submitSignChange2", sign);
						if (result) {
							Toast.makeText(SeaSignChangeActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							Log.e("submitSignChange3", sign);

							IUserProvider userProvider = DBHelper.getInstance()
									.getProvider(IUserProvider.class);
							UserInfoImpl userInfoImpl = userProvider
									.getUserById(iUserId);
							// Marks the signature as edited and stores it as the user's
							// description before persisting, so screens reading the local record
							// see the new value.
							userInfoImpl.seaIsEditSign = 1;
							userInfoImpl.setDescription(sign);
							userProvider.updateUser(userInfoImpl);

							new MsgSender<UserInfoImpl>(
									BaseApplication.getContext(), userInfoImpl)
									.send("com.cms.sea.ACTION_REFRESH_USER_AVATAR");

							// Finishing waits 1000 ms so the success toast can be seen first.
							header.postDelayed(new Runnable() {
								@Override
								public void run() {
									SeaSignChangeActivity.this.finish();
								}
							}, 1000);

						} else {
							Toast.makeText(SeaSignChangeActivity.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The sign must be set before request() so the task carries it.
		submitSexNickNameTask.setSign(sign);

		submitSexNickNameTask.request();
	}

}

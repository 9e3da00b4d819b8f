/*
 * Lets the user edit their name in one text field, filled from the "userName" intent extra and
 * capped at 30 characters with a live count tip. initData and the text watcher both call
 * changeTip, so the tip stays in step with the field. An empty field is rejected before any
 * request. Otherwise the name goes out through SubmitSexRealNameSignTask. On a true result the new
 * name is written to the local user record, the cached user detail in BaseApplication and the
 * friends table, a refresh broadcast is sent, and the screen closes one second later.
 */
package com.cms.activity.sea;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

public class SeaUserNameChangeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final String BROADCAST_CHANGE_SIGN = "broadcast_change_sign";
	public static final String SIGN = "sign";
	private EditText etSign;
	private TextView tvTip;
	private Button btnChange;
	private SubmitSexRealNameSignTask submitSexNickNameTask;
	private String userName;
	private UIHeaderBarView header;
	/**
	 * Logged-in user id, read from XmppManager at creation; it is the key for every local update
	 * after a successful submit.
	 */
	private int iUserId ;
	private CProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_username_change);
		iUserId = XmppManager.getInstance().getUserId();
		userName = getIntent().getStringExtra("userName");
		initView();
		initEvents();		
		// Runs after initView and initEvents, so the watcher is attached and tvTip exists when the
		// first text is set; the setText inside initData fires the watcher as well as the explicit
		// changeTip call.
		initData(userName);
	}

	private void initView() {
		btnChange = (Button) findViewById(R.id.btnChange);
		etSign = (EditText) findViewById(R.id.etSign);
		tvTip = (TextView) findViewById(R.id.tvTip);
	}

	private void initEvents() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				SeaUserNameChangeActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
		header.getButtonNext().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitChange();
			}
		});

		btnChange.setOnClickListener(this);
		etSign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field instead of trusting the count argument, which holds only
				// the number of characters just inserted; when the field is empty the argument is
				// kept as it came.
				String disContent = etSign.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// The truncating setText re-enters this method, and the nested call sees exactly
				// 30 characters, so it does not truncate again. Moving the cursor to index 30 puts
				// it at the end, so typing goes on after the kept text.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					etSign.setText(disContent);
					etSign.setSelection(30);
					count = 30;

					DialogUtils.showTips(SeaUserNameChangeActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "输入字数在30字以内");
					
				}
				changeTip(count);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * A null extra becomes an empty string, so the field and the tip start at 0.
	 */
	private void initData(String sign) {
		if (sign == null)
			sign = "";
		etSign.setText(sign);
		changeTip(sign.length());
	}

	private void changeTip(int count) {
		// The red span starts at index 3, just after the three-character prefix, and ends two
		// characters before the end, so only the digits are coloured; for count 12 the text has 7
		// characters and the span covers indices 3 and 4, the "12".
		SpannableString spanText = new SpannableString("已输入" + count + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTip.setText(spanText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChange:
			submitChange();
			break;
		}
	}

	private void submitChange() {
		// Final so the success callback can store the same value that was checked here.
		final String realname = etSign.getText().toString();
		if (Util.isNullOrEmpty(realname)) {
			Toast.makeText(SeaUserNameChangeActivity.this, "昵称不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog = new CProgressDialog(this);
			dialog.setMsg("正在提交...");
			dialog.show();
			submitSexNickNameTask = new SubmitSexRealNameSignTask(
					SeaUserNameChangeActivity.this,
					new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
						@Override
						public void onSuccess(Boolean r) {
							// The progress dialog is closed in onSuccess, whichever way the result
							// goes.
							dialog.dismiss();
							if (r) {
								Toast.makeText(SeaUserNameChangeActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								
								// 更新本地数据库中用户信息
								IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
								UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
								// Marks the local record as having edited its real name, as well
								// as storing the new value.
								userInfoImpl.seaIsEditRealName = 1;
								userInfoImpl.setRealname(realname);
								userProvider.updateUser(userInfoImpl);
								// 更新应用程序缓存中的信息
								BaseApplication.getInstance().getSeaUserDetailInfoImpl().setRealname(realname);
								
								ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
								provider.updateFriendUserRealName(iUserId, iUserId, realname);
								
								new MsgSender<UserInfoImpl>(BaseApplication.getContext(), userInfoImpl).send("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
							
								// Finishing is posted through the header view with a one-second
								// delay, so the success toast is seen before the screen closes.
								header.postDelayed(new Runnable() {								
									@Override
									public void run() {
										SeaUserNameChangeActivity.this.finish();
									}
								}, 1000);
							} else {
								Toast.makeText(SeaUserNameChangeActivity.this,
										"修改失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
			submitSexNickNameTask.setNickName(etSign.getText().toString());
			submitSexNickNameTask.request();
		}

	}
}

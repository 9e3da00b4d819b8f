/*
 * Lets the user edit a verification message and send a friend request with it. onCreate reads the
 * target and caller details from the intent, pre-fills the message, and wires the header buttons.
 * The Next button submits one of two request tasks: by friend user id when one was passed,
 * otherwise by phone account. Both tasks share one progress dialog field. It is shown in onPre and
 * dismissed on success or failure. On success a refresh action may be broadcast through MsgSender,
 * a toast is shown, and the screen closes.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

/**
 * 添加好友验证消息对话框
 * 
 */
public class SeaAddFriendMsgTextActivity extends BaseFragmentActivity {
	public static final String SIGN = "sign";// 用户的签名

	private UIHeaderBarView header;
	private EditText etSign;

	private String phone;
	private String userName;// 邀请人的名字
	private int iUserId;

	private CProgressDialog dialog;
	private SubmitAddPhoneFriendTask submitAgreeFriendTask;
	private int itemPosition;// 列表的位置
	private String intentfrom;
	private int frienduserid;
	private String friendSource;
	private SubmitAddFriendTask submitAddFriendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sea_addfriendmsgtext);

		iUserId = XmppManager.getInstance().getUserId();
		phone = getIntent().getStringExtra("phone");
		userName = getIntent().getStringExtra("userName");
		// Defaults to -1 when the caller passes no position; the value is sent back on success so
		// the caller can refresh that list row.
		itemPosition = getIntent().getIntExtra("itemPosition", -1);
		intentfrom = getIntent().getStringExtra("intentfrom");
		// Defaults to 0, and any value not above zero sends the Next button down the phone-account
		// path.
		frienduserid = getIntent().getIntExtra("frienduserid", 0);
		friendSource = getIntent().getStringExtra("friendSource");
		// initView must run first because initEvents and initData both use etSign, which is null
		// until it is looked up.
		initView();
		initEvents();
		initData(userName);
	}

	private void initView() {
		etSign = (EditText) findViewById(R.id.etSign);
	}

	private void initEvents() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		// 返回上一页
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		// 发送申请
		header.getButtonNext().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// For example, frienduserid 42 calls submitAdd2, while 0 (extra absent) calls
				// submitAdd1 with the phone extra.
				if (frienduserid > 0) {
					submitAdd2();
				} else {
					submitAdd1();
				}

			}
		});

		etSign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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

	/**
	 * The text comes from the application's cached sea user info; if that is null, the field keeps
	 * whatever the layout gives it.
	 */
	private void initData(String sign) {
		UserInfoImpl uinfo = BaseApplication.getInstance()
				.getSeaUserDetailInfoImpl();
		if (uinfo != null) {
			String s = "";
			// The real name is preferred; with an empty real name and user name "abc", the field
			// reads "我是abc".
			if (!Util.isNullOrEmpty(uinfo.getRealname())) {
				s = uinfo.getRealname();
			} else {
				s = uinfo.getUserName();
			}

			etSign.setText("我是" + s);
		}
	}

	/**
	 * 申请添加好友
	 */
	private void submitAdd2() {
		// The text is read at click time, so the user's edits are sent and an empty field sends an
		// empty string.
		String msgtxt = etSign.getText().toString();
		submitAddFriendTask = new SubmitAddFriendTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						// 处理成功回调
						if (dialog != null) {
							dialog.dismiss();
						}
						// Searches from SeaSearchwlingusersResultFragment get the phone-friend
						// position action carrying itemPosition; every other caller gets the
						// new-friend action carrying "OK".
						String action = "com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND";
						if (intentfrom != null
								&& intentfrom.equals("SeaSearchwlingusersResultFragment")) {
							action = "com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION";

							MsgSender<Integer> sender1 = new MsgSender<Integer>(
									SeaAddFriendMsgTextActivity.this,
									itemPosition);
							sender1.send(action);
						} else {
							MsgSender<String> sender = new MsgSender<String>(
									SeaAddFriendMsgTextActivity.this, "OK");
							sender.send(action);
						}
						Toast.makeText(SeaAddFriendMsgTextActivity.this,
								"发送申请成功", Toast.LENGTH_SHORT).show();
						// The screen closes only on success; on failure it stays open so the user
						// can send again.
						finish();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						// 处理失败回调
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(SeaAddFriendMsgTextActivity.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}

					// A new dialog is stored in the shared field on each request, and the
					// callbacks check it for null before dismissing.
					@Override
					public void onPre() {
						// 处理预加载回调
						dialog = new CProgressDialog(
								SeaAddFriendMsgTextActivity.this);
						dialog.setMsg("正在提交申请...");
						dialog.show();
					}
				});
		submitAddFriendTask.setSource(friendSource);
		submitAddFriendTask.setMessagetext(msgtxt);// 消息体里有内容
		submitAddFriendTask.setFriendUserId(frienduserid);
		// The setters must run before request(), since the task sends the values set here.
		submitAddFriendTask.request();
	}

	/**
	 * 申请添加好友
	 */
	private void submitAdd1() {
		String msgtxt = etSign.getText().toString();
		submitAgreeFriendTask = new SubmitAddPhoneFriendTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						// 处理成功回调
						if (dialog != null) {
							dialog.dismiss();
						}
						// With no intentfrom, no refresh is broadcast; only the toast and finish
						// happen.
						if (intentfrom != null) {
							String action = "com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND_POSITION";
							// SeaPhoneFriendsAdapter2 callers get the phone-friend action, and
							// every other non-null caller gets the new-friend position action,
							// both carrying itemPosition.
							if (intentfrom
									.equals("SeaPhoneFriendsAdapter2")) {
								action = "com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION";
							}

							MsgSender<Integer> sender1 = new MsgSender<Integer>(
									SeaAddFriendMsgTextActivity.this,
									itemPosition);
							sender1.send(action);
						}
						Toast.makeText(SeaAddFriendMsgTextActivity.this,
								"申请发送成功!", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						// 处理失败回调
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(SeaAddFriendMsgTextActivity.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPre() {
						// 处理预加载回调
						dialog = new CProgressDialog(
								SeaAddFriendMsgTextActivity.this);
						dialog.setMsg("正在发送申请...");
						dialog.show();
					}
				});
		submitAgreeFriendTask.setSource(friendSource);
		submitAgreeFriendTask.setMessagetext(msgtxt);// 消息体里有内容
		// The account is the "phone" extra and is null if the caller omitted it.
		submitAgreeFriendTask.setAccount(phone);
		submitAgreeFriendTask.request();
	}
}

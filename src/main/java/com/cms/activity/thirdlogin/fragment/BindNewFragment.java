/*
 * Binds the token from the "wxbean" argument by asking the server to create a new account with the
 * typed username and password, sending a BindWeiXinPacket SET IQ with iscreatenew 1. After
 * validating the fields, submit starts BindTask on a worker pool. The task waits for the reply
 * that matches its packet ID, and on a non-error reply it logs XmppManager out and back in, then
 * saves the user id and credentials. Unlike BindExsitFragment, failures are reported through the
 * errormsg text rather than distinct result codes, and there is no forgot-password link.
 */
package com.cms.activity.thirdlogin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.thirdlogin.ThirdMainActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BindWeiXinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class BindNewFragment extends Fragment{

	private SharedPreferencesUtils sharedPrefsUtils;
	EditText phone_tv;
	EditText password_tv;
	Button ok_btn;
	/**
	 * Supplies the token in doInBackground; it stays null when no arguments were given.
	 */
	private ThirdMainActivity.WinXinInfoBean wxbean;
	CProgressDialog dialog;

	private Context context;

	public static BindNewFragment newInstance() {
		return new BindNewFragment();
	}
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			wxbean = (ThirdMainActivity.WinXinInfoBean) bundle.getSerializable("wxbean");
		}

		// Uses context, which onAttach sets before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bindnew_account_frg, container,
				false);

		phone_tv = (EditText) view.findViewById(R.id.phone_tv);
		password_tv = (EditText) view.findViewById(R.id.password_tv);
		ok_btn = (Button) view.findViewById(R.id.ok_btn);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fragment渲染完成回调,在这里可进行事件监听处理。

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nId = v.getId();
				if (nId == R.id.ok_btn) {
					submit();
				}
			}
		};

		ok_btn.setOnClickListener(onClickListener);
	}

	private void submit() {
		String username = phone_tv.getText().toString();
		// An empty username or password shows a toast and returns without starting the task.
		if (Util.isNullOrEmpty(username)) {
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_LONG).show();
			return;
		}

		String password = password_tv.getText().toString();
		if (Util.isNullOrEmpty(password)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}

		BindTask task = new BindTask(username, password);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	class BindTask extends AsyncTask<Void, Void, Integer> {

		String username;
		String password;

		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when connected but no
		 * reply arrives before the timeout.
		 */
		String errormsg;

		public BindTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(context);
			dialog.show();

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null)
				dialog.dismiss();
			// Only 1 means success; every other result shows errormsg.
			if (result == 1) {
				Intent intent = new Intent(context, SeaMainActivity.class);
				intent.putExtra("intentFrom", "BindNewFragment");
				intent.putExtra("defaultseltabcard", 0);
				context.startActivity(intent);

				((Activity) context).finish();
			} else {
				Toast.makeText(context, "错误信息:" + errormsg, Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager instance = XmppManager.getInstance();
			// Stays 0 on every failure path; the cause is carried only in errormsg.
			Integer result = 0;// 无连接
			if (instance.isConnected()) {
				XMPPConnection connection = instance.getConnection();

				BindWeiXinPacket packet = new BindWeiXinPacket();
				packet.setType(org.jivesoftware.smack.packet.IQ.IqType.SET);
				packet.isweixinaccountbindlogin = 1;
				// Asks for a new account, where BindExsitFragment sends 0 with otherwise the same
				// packet.
				packet.iscreatenew = 1;
				packet.token = wxbean.token;
				packet.username = username;
				packet.password = password;

				PacketCollector collector = null;
				IQ iQ = null;
				try {
					// Registered before sending so the reply carrying this packet ID cannot be
					// missed.
					collector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));

					connection.sendPacket(packet);
					// Returns null if no matching reply arrives within the Smack reply timeout.
					iQ = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					// Unregisters the collector even if sending throws.
					if (collector != null)
						collector.cancel(); // Stop queuing results
				}
				if (iQ != null
						&& iQ.getType() != org.jivesoftware.smack.packet.IQ.IqType.ERROR) {
					// Re-logs in with the new account's credentials, keeping the stored auto-login
					// setting, which defaults to true.
					instance.logout();
					instance.setUsername(username);
					instance.setPassword(password);
					instance.setAutoLogin(sharedPrefsUtils.getParam(
							"ACCOUNT_AUTO_LOGIN",
							true));
					boolean loggedIn = instance.login();
					if (loggedIn) {
						sharedPrefsUtils.saveParam(
								"LOGIN_USER_ID",
								instance.getUserId());
						sharedPrefsUtils.saveParam(
								"USERNAME",
								username);
						sharedPrefsUtils.saveParam(
								"PASSWORD",
								password);
						result = 1;
					} else {
						// The server accepted the bind, but the follow-up login failed.
						errormsg = "登录失败";
					}
				} else {
					if (iQ != null) {
						// Uses the error element's message, or an empty string when the reply has
						// no error element.
						errormsg = iQ.getError() != null ? iQ.getError()
								.getMessage() : "";
					}
				}
			} else {
				errormsg = "无连接";
			}

			return result;
		}

	}

}

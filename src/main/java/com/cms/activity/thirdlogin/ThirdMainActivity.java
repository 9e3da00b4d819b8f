/*
 * Screen that shows the WeChat avatar and nickname from the "wxbean" extra and lets the user
 * either bind an existing account or register a generated one. Both choices run BindTask, which
 * sends a SET BindWeiXinPacket with the WeChat token and the credentials. On a non-error reply,
 * BindTask logs out and logs back in through XmppManager with those credentials, then saves them
 * in shared preferences. A result of 1 opens SeaMainActivity and closes this screen; 2 and 0 show
 * different error toasts.
 */
package com.cms.activity.thirdlogin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.PasswordCreate;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BindWeiXinPacket;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 微信登录后绑定已有账号或注册新账号的页面
 *
 */
public class ThirdMainActivity extends BaseFragmentActivity
{
	LinearLayout input_ll;
	Button regist_btn, bing_btn;
	Button ok_btn, cancel_btn;
	CProgressDialog dialog;
	private SharedPreferencesUtils sharedPrefsUtils;
	private UIHeaderBarView mHeader;
	EditText phone_tv, password_tv;
	TextView tip_tv, tip2_tv;
	private int selectedIndex;
	TextView name_tv;
	CircularImage photo_iv;
	private WinXinInfoBean wxbean;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdlogin_main);
		// May be null when the intent has no "wxbean" extra; initView then skips the avatar and
		// nickname.
		wxbean = (WinXinInfoBean) getIntent().getSerializableExtra("wxbean");

		UniversalImageLoader.init(this);
		// Empty or failed avatar URLs fall back to the sex_null drawable, and loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.sex_null).showImageOnFail(R.drawable.sex_null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		initView();
		initEvent();
	}

	private void initView()
	{
		// content
		photo_iv = (CircularImage) findViewById(R.id.photo_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		phone_tv = (EditText) findViewById(R.id.phone_tv);
		password_tv = (EditText) findViewById(R.id.password_tv);

		ok_btn = (Button) findViewById(R.id.ok_btn);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		bing_btn = (Button) findViewById(R.id.bing_btn);

		input_ll = (LinearLayout) findViewById(R.id.input_ll);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip2_tv = (TextView) findViewById(R.id.tip2_tv);

		if (wxbean != null)
		{
			ImageLoader.getInstance().displayImage(wxbean.avatar, photo_iv, options); // 设置图片
			name_tv.setText("微信昵称：" + wxbean.nickname);
		}
		// header
		/**
		 * init header
		 */
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
	}

	private void initEvent()
	{
		/**
		 * init header event
		 */
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
		{
			@Override
			public void onButtonPrevClick(View v)
			{
				ThirdMainActivity.this.finish();
				ThirdMainActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view)
			{

			}

			@Override
			public void onButtonLastClick(View view)
			{

			}
		});
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == R.id.ok_btn)
				{
					bindSubmit();

				} else if (id == R.id.regist_btn)
				{
					registSubmit();

				} else if (id == R.id.cancel_btn)
				{
					finish();

				} else if (id == R.id.bing_btn)
				{
					// Hides both tips and the bind button and reveals the input row whose fields
					// bindSubmit reads.
					tip_tv.setVisibility(View.GONE);
					tip2_tv.setVisibility(View.GONE);
					input_ll.setVisibility(View.VISIBLE);
					bing_btn.setVisibility(View.GONE);

				}
			}
		};

		ok_btn.setOnClickListener(onClickListener);
		regist_btn.setOnClickListener(onClickListener);

		cancel_btn.setOnClickListener(onClickListener);
		bing_btn.setOnClickListener(onClickListener);
	}

	private void bindSubmit()
	{
		// Both fields must be non-empty; otherwise a toast is shown and no task starts.
		String username = phone_tv.getText().toString();

		if (Util.isNullOrEmpty(username))
		{
			Toast.makeText(ThirdMainActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
			return;
		}

		String password = password_tv.getText().toString();
		if (Util.isNullOrEmpty(password))
		{
			Toast.makeText(ThirdMainActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}

		// iscreatenew 0 asks the server to bind the WeChat token to this existing account.
		BindTask loginTask = new BindTask(username, password, 0);
		loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void registSubmit()
	{
		new SimpleDateFormat("MMddHHmmssSSS", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		long times = cal.getTimeInMillis();
		// The current epoch milliseconds make the generated name differ on each tap, giving
		// weixin_<millis>@mail.example; the password comes from PasswordCreate with argument 6.
		String username = "weixin_" + times + "@mail.example";
		String password = new PasswordCreate().createPassWord(6);

		// iscreatenew 1 asks the server to create this generated account and bind it.
		BindTask loginTask = new BindTask(username, password, 1);
		loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns 1 when the bind reply is not an error and the re-login succeeds. It returns 2 when
	 * the server replies with an error or the re-login fails. It returns 0 when not connected or
	 * when no reply arrives within the timeout.
	 */
	class BindTask extends AsyncTask<Void, Void, Integer>
	{
		String username, password;
		int iscreatenew;

		public BindTask(String username, String password, int iscreatenew)
		{
			this.username = username;
			this.password = password;
			this.iscreatenew = iscreatenew;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is stored in the activity's field, so onPostExecute dismisses the one
			// shown most recently.
			dialog = new CProgressDialog(ThirdMainActivity.this);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (dialog != null)
			{
				dialog.dismiss();
			}
			if (result == 1)
			{
				// Opens the main screen on tab 0 and finishes this activity, so pressing back does
				// not return here.
				Intent intent = new Intent(ThirdMainActivity.this, SeaMainActivity.class);
				intent.putExtra("intentFrom", "BindExsitFragment");
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				finish();

			} else if (result == 2)
			{
				Toast.makeText(ThirdMainActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();

			} else
			{
				Toast.makeText(ThirdMainActivity.this, "绑定失败，服务器错误", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params)
		{

			XmppManager xmppManager = XmppManager.getInstance();
			if (xmppManager.isConnected())
			{
				XMPPConnection connection = xmppManager.getConnection();
				BindWeiXinPacket bindWeiXinPacket = new BindWeiXinPacket();
				bindWeiXinPacket.setType(IQ.IqType.SET);
				bindWeiXinPacket.isweixinaccountbindlogin = 1;
				bindWeiXinPacket.iscreatenew = iscreatenew;
				bindWeiXinPacket.token = wxbean.token;
				bindWeiXinPacket.username = username;
				bindWeiXinPacket.password = password;

				IQ response = null;
				PacketCollector collector = null;
				try
				{
					// The collector is registered before sending so a fast reply is caught; the
					// finally block unregisters it even if sending throws.
					collector = connection.createPacketCollector(new PacketIDFilter(bindWeiXinPacket.getPacketID()));
					connection.sendPacket(bindWeiXinPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally
				{
					if (collector != null)
					{
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					// The current session is dropped and a fresh login is made with the bound
					// credentials, so the connection ends up authenticated as that account.
					xmppManager.logout();
					xmppManager.setUsername(username);
					xmppManager.setPassword(password);
					// The auto-login preference defaults to true when it was never saved.
					xmppManager.setAutoLogin(sharedPrefsUtils.getParam("ACCOUNT_AUTO_LOGIN", true));
					boolean loggedIn = xmppManager.login();
					if (loggedIn)
					{
						// Credentials are persisted only after the re-login succeeds.
						sharedPrefsUtils.saveParam("LOGIN_USER_ID", xmppManager.getUserId());
						sharedPrefsUtils.saveParam("USERNAME", username);
						sharedPrefsUtils.saveParam("PASSWORD", password);
						return 1;

					} else
					{
						return 2;
					}
				}
				// A null response (timeout) skips this check and falls through to 0, so "no
				// answer" stays distinct from a server error.
				if (response != null && response.getType() == IQ.IqType.ERROR)
				{
					return 2;
				}
			}
			return 0;
		}

	}

	/**
	 * Serializable so it can travel as the "wxbean" intent extra; token goes into the bind
	 * request, while nickname and avatar are only displayed.
	 */
	public static class WinXinInfoBean implements Serializable
	{
		public String token;
		public String nickname;
		public String avatar;

	}
}

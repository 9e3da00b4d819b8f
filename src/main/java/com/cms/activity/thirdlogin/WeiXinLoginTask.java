/*
 * Signs in with a WeChat authorization code. It connects to the XMPP server using the host and
 * ports from shared preferences and sends an Authentication GET. It then sends a SET
 * BindWeiXinPacket with the code, client 3 and the version from that Authentication packet. If the
 * reply carries no token, the connection is marked authenticated as the returned user, the
 * credentials are saved and the task opens SeaMainActivity itself. Otherwise the listener gets the
 * result, any error message and the reply packet: 1 when a token came back, 0 when not connected,
 * on timeout or on an error reply.
 */
package com.cms.activity.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.activity.sea.SeaMainActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BindWeiXinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.IQ;

/**
 * 微信登录网络异步任务
 * 
 *
 */
public class WeiXinLoginTask extends AsyncTask<Void, Void, Integer>
{
	/**
	 * Holds the login reply for the listener; stays null unless a non-error reply arrives.
	 */
	BindWeiXinPacket bindWeiXinPacket;
	private PacketCollector collector = null;
	private String code = null;// 微信授权返回的code
	private String errormsg;// 错误信息
	private SharedPreferencesUtils sharedPrefsUtils;
	private CProgressDialog dialog;
	Context context;
	private OnWeiXinLoginFinishListener onWeiXinLoginFinishListener;// 微信登录完成后回调监听

	public WeiXinLoginTask(Context context, String code, OnWeiXinLoginFinishListener onWeiXinLoginFinishListener)
	{
		this.onWeiXinLoginFinishListener = onWeiXinLoginFinishListener;
		this.code = code;
		this.context = context;
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);

	}

	@Override
	protected void onPreExecute()
	{
		dialog = new CProgressDialog(context);
		dialog.show();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		// already bound and logged in, jump to the sea main
		if (result == 2)
		{
			// context must be an Activity, because it is cast below to finish the current screen.
			Intent intent = new Intent(context, SeaMainActivity.class);
			intent.putExtra("intentFrom", "WeiXinLoginTask");
			intent.putExtra("defaultseltabcard", 0);
			context.startActivity(intent);
			((Activity) context).finish();

		} else
		{
			if (onWeiXinLoginFinishListener != null)
			{
				onWeiXinLoginFinishListener.onLoginFinish(result, errormsg, bindWeiXinPacket);
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.setXmppHost(sharedPrefsUtils.getParam("HOST", ""));
		xmppManager.setXmppPort(Integer.parseInt(sharedPrefsUtils.getParam("MOBILE_PORT", "")));
		xmppManager.setHttpPort(Integer.parseInt(sharedPrefsUtils.getParam("HTTP_PORT", "")));
		// connectServer must run after the host and ports are set; isConnected then decides
		// whether any request is sent.
		xmppManager.connectServer();

		if (xmppManager.isConnected())
		{
			Authentication authentication = new Authentication();
			authentication.setType(IQ.IqType.GET);
			authentication.setUsername("1");
			authentication.setClient("3");

			XMPPConnection connection = xmppManager.getConnection();
			// Created before sending so the reply carrying this packet id is caught.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(authentication.getPacketID()));
			connection.sendPacket(authentication);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			// An error here only records errormsg; the login request below is still sent, and an
			// error reply to it overwrites this message.
			if (response != null && response.getType() == IQ.IqType.ERROR)
			{
				errormsg = response.getError().getMessage();
			}
			collector.cancel();

			BindWeiXinPacket packet = new BindWeiXinPacket();
			packet.setType(IQ.IqType.SET);
			packet.isweixinlogin = 1;
			packet.code = code;
			packet.client=3;
			packet.version=authentication.getVersion();

			IQ loginResponse = null;
			try
			{
				// Reuses the local collector, which the finally block cancels even if sending
				// throws.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				loginResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally
			{
				if (collector != null)
				{
					collector.cancel();
				}
			}
			if (loginResponse != null && loginResponse.getType() != IQ.IqType.ERROR)
			{
				bindWeiXinPacket = (BindWeiXinPacket) loginResponse;
				String token = bindWeiXinPacket.token;
				// A null or empty token is the already-bound case. The reply's user id and
				// credentials are applied to the connection and saved, and result 2 makes
				// onPostExecute open the main screen.
				if (Util.isNullOrEmpty(token))
				{
					connection.setAuthenticated(true);
					connection.setUserId(bindWeiXinPacket.userid);
					sharedPrefsUtils.saveParam("LOGIN_USER_ID", bindWeiXinPacket.userid);
					sharedPrefsUtils.saveParam("USERNAME", bindWeiXinPacket.username);
					sharedPrefsUtils.saveParam("PASSWORD", bindWeiXinPacket.password);
					return 2;

				} else
				{
					// A token in the reply leads to result 1, and the listener receives the packet
					// holding that token.
					return 1;
				}

			} else if (loginResponse != null)
			{
				// Only an error reply reaches here; on timeout loginResponse is null and any
				// message from the authentication step is kept.
				errormsg = loginResponse.getError().getMessage();
			}
		}

		return 0;
	}

	/**
	 * resulttype is only 0 or 1, because result 2 is handled inside the task and never reaches the
	 * listener.
	 */
	public interface OnWeiXinLoginFinishListener
	{
		void onLoginFinish(int resulttype, String errormsg, BindWeiXinPacket bindWeiXinPacket);
	}
}

/*
 * Keeps a sticky service that follows the XMPP session and logs the user out when an
 * ACTION_TIRENT_LOGOUT broadcast carries logout=1. onCreate registers for XmppManager connection
 * events, for that broadcast and for data-connection changes. It then starts a timer that every
 * 180000 ms (three minutes) queues a QueryLoginStateTask on SERIAL_EXECUTOR. The timer stops
 * itself once the session is no longer authenticated. logout clears stored login values,
 * disconnects, cancels the timer and broadcasts that reconnection should stop, and onDestroy
 * undoes the registrations.
 */
package com.cms.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cms.activity.utils.loginchecktask.QueryLoginStateTask;
import com.cms.base.ActivityStack;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.LogUtil;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;

public class NotificationService extends Service implements ConnectionListener{
	/**
	 * Intent action that getIntent uses to address this service.
	 */
	public static final String SERVICE_NAME = "com.mos.service.NOTIFICATION_SERVICE";
	public static final String ACTION_CANCEL_TIMER = "ACTION_CANCEL_TIMER";
	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	private QueryLoginStateTask queryLoginStateTask;
	private boolean isTimerStart;
	private Timer timer;
	private boolean isReconnecting=false;
	/**
	 * Lock held by startCheckLoginState while it replaces the timer.
	 */
	private Object object = new Object();
	private ExecutorService SERIAL_EXECUTOR = new ThreadUtils.DefaultThreadPool(1, 1, 1l, new ThreadUtils.DefaultThreadFactory("Serial"));
	private BroadcastReceiver mTirentReceiver;
	private PhoneStateChangeListener phoneStateListener;
	private SharedPreferencesUtils sharedPrefsUtils;
	public static Intent getIntent(){
		return new Intent(NotificationService.SERVICE_NAME);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		startForeground(0, null);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		XmppManager xmpp = XmppManager.getInstance();
		// Registered for the service's lifetime so the reconnect callbacks below run; onDestroy
		// removes it.
		xmpp.addConnectionListener(this);

		mTirentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("ACTION_TIRENT_LOGOUT")){
					int logout = intent.getIntExtra("logout", 0);
					// Only a value of 1 acts; any other value, including a missing extra that
					// defaults to 0, is ignored.
					if(logout==1){
						String msg = intent.getStringExtra("msg");
						// When Util.isTopActivity returns false, the user gets a notification with
						// the message, the database is closed and every activity is finished;
						// logout runs in both cases.
						boolean f = Util.isTopActivity(context, "com.cms.activity");
						if(!f){
							NotifyManager notifier = NotifyManager.getInstance(context);
							notifier.cancelAll();
							notifier.notifyTirentUser(msg);
							DBHelper.getInstance().close();
							ActivityStack.getInstance().finishAllActivity();
						}
						logout();
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction("ACTION_TIRENT_LOGOUT");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; before that, only senders holding the app's signature permission do.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mTirentReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mTirentReceiver, mFilter, BaseFragmentActivity.APP_BROADCAST_PERMISSION, null);
		}

		// Kept in a field so onDestroy can unregister this same instance with LISTEN_NONE.
		phoneStateListener = new PhoneStateChangeListener();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		// The first login check runs at once because the timer's delay is 0.
		startCheckLoginState(xmpp);
	}

	/**
	 * Stored login values and the saved company data are removed first, then a non-null connection
	 * is closed; a null connection just skips disconnect.
	 */
	private void logout() {
		sharedPrefsUtils.removeParam("PASSWORD");
		sharedPrefsUtils.removeParam("LOGIN_USER_ID");
		sharedPrefsUtils.removeParam("rootid");
		sharedPrefsUtils.removeParam("company_count");
		SerializableUtils.clear("company");

		sharedPrefsUtils.removeParam("loginId");

		XmppManager xmp = XmppManager.getInstance();
		XMPPConnection connection = xmp.getConnection();
		if(connection != null){
			connection.disconnect();
		}
		// Cancelling stops further login checks, and since startCheckLoginState is called only
		// from onCreate, checks stay off until the service is created again.
		if(timer != null){
			Log.d(LOGTAG, "startCheckLoginState timer is cancel.");
			isTimerStart = false;
			timer.cancel();
			timer = null;
		}

		//退出登录之后不再自动重连
		Intent disintent = new Intent(ReconnectionManager.ACTION_RECONNECTION_MANAGER_DISRECONNECTION);
		sendBroadcast(disintent);
	}

	@Override
	public void onDestroy() {
		// Each cleanup step is null-guarded, so nothing happens for a timer or receiver that
		// logout or an earlier call already cleared.
		if(timer != null){
			Log.d(LOGTAG, "startCheckLoginState timer is cancel.");
			isTimerStart = false;
			timer.cancel();
			timer = null;
		}
		if(mTirentReceiver != null){
			unregisterReceiver(mTirentReceiver);
			mTirentReceiver = null;
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.removeConnectionListener(this);
	}

	@Override
	public void onRebind(Intent intent) {
	}
	/**
	 * Any existing timer is cancelled and replaced, so one check schedule runs per call.
	 */
	private void startCheckLoginState(final XmppManager xmpp) {
		Log.d(LOGTAG, "startCheckLoginState method called.");
		synchronized(object){
			if(timer != null){
				isTimerStart = false;
				Log.d(LOGTAG, "startCheckLoginState timer is cancel.");
				timer.cancel();
				timer = null;
			}
			Log.d(LOGTAG, "startCheckLoginState timer is null then create it.");

			timer = new Timer();
			// A delay of 0 runs the first check immediately, then the period is 180000 ms, three
			// minutes.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					//未认证时停止定时检查
					if ( xmpp != null && !xmpp.isAuthenticated() ) {
						// The timer cancels itself from its own thread; the return sits inside the
						// null check, so when timer is already null this run goes on to the query
						// below.
						isTimerStart = false;
						if(timer != null){
							Log.d(LOGTAG, "startCheckLoginState timer is cancel.");
							timer.cancel();
							timer = null;
							return;
						}
					}
					isTimerStart = true;
					// Each tick builds a new task with the application context and queues it on
					// SERIAL_EXECUTOR instead of running it on the timer thread.
					queryLoginStateTask = new QueryLoginStateTask(BaseApplication.getContext());
					queryLoginStateTask.executeOnExecutor(SERIAL_EXECUTOR);

				}
			}, 0, 180000);
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to restart the service after its process is killed, which
		// runs onCreate again and restarts the checks.
		return START_STICKY ;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
	}

	@Override
	public void reconnectingIn(int seconds) {
		// Set when a reconnect is scheduled; reconnectionSuccessful leaves it true and only
		// reconnectionFailed clears it.
		isReconnecting=true;
		Log.d(LOGTAG, "reconnectingIn()..." + isReconnecting);
	}

	@Override
	public void reconnectionSuccessful() {

	}

	@Override
	public void reconnectionFailed(Exception e) {
		isReconnecting=false;
	}
}

/*
 * Connects XMPP connection events and app connection-state broadcasts to re-login handling for one
 * Activity. register() adds this object as an XmppManager connection listener and registers a
 * receiver for ACTION_UPDATE_NET_STATUS_TIP broadcasts. Each broadcast's int CONNECTION_STATE
 * extra selects the success, failure or connecting branch, and unRegister() undoes both
 * registrations. A success broadcast starts the Login task, which runs LoginProcess off the main
 * thread and then, unless the listener was built with isSea set, restores the saved company and
 * broadcasts ACTION_UPDATE_NET_RELOGIN when that restore succeeds. Close, close-on-error and
 * reconnection-failure callbacks, and failure broadcasts, all clear the application's root-id
 * registration flag.
 */
package com.cms.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cms.activity.tasks.LoginProcess;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.widget.MainProgressDialog;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import org.jivesoftware.smack.ConnectionListener;

public class NetConnectionListener implements ConnectionListener {

    public static final String ACTION_UPDATE_NET_RELOGIN = "ACTION_UPDATE_NET_RELOGIN";
    public static final String ACTION_UPDATE_NET_STATUS_TIP = "ACTION_UPDATE_NET_STATUS_TIP";

    /**
     * State codes carried in the CONNECTION_STATE extra; any other value, including the -1 default
     * used when the extra is missing, is ignored by the receiver.
     */
    public static final int CONNECTION_SUCCESS = 1;
    public static final int CONNECTION_FAILED = 2;
    public static final int CONNECTION_INING = 3;
    public static final String CONNECTION_STATE = "CONNECTION_STATE";

    BaseApplication app;

    private boolean hasNet;
    private final Activity context;
    /**
     * When true, a successful login skips restoring the saved company and only dismisses the
     * dialog.
     */
    private boolean isSea = false;
    private MainProgressDialog loginLoading;
    private String tag = NetConnectionListener.class.getName();

    /**
     * Fetched once, so the same singleton is used both to add and to remove this listener.
     */
    private final XmppManager xmpp = XmppManager.getInstance();
    private BroadcastReceiver netStateBroadcastReceiver;

    /**
     * The constructor takes a first network snapshot, so hasNet is set before register() runs; the
     * progress dialog is built here and needs a live Activity.
     */
    public NetConnectionListener(Activity context, boolean isSea) {
        this.context = context;
        this.isSea = isSea;
        app = BaseApplication.getInstance();
        loginLoading = new MainProgressDialog(context);
        checkNet();
    }

    /**
     * Call once before unRegister(): a second call registers another receiver, but the field keeps
     * only the latest one, so only that one can be removed.
     */
    public void register() {
        xmpp.addConnectionListener(this);
        initNetLayout();

        netStateBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback when the broadcast lacks the extra; it matches none of the
                // three codes.
                int state = intent.getIntExtra(CONNECTION_STATE, -1);
                Log.i(tag, "netStateBroadcastReceiver state :........" + state);
                if (state == CONNECTION_SUCCESS) {
                    connectionSuccessful();
                } else if (state == CONNECTION_FAILED) {
                    connectionFailed();
                } else if (state == CONNECTION_INING) {
                    connectingIn();
                }
            }
        };

        IntentFilter netmFilter = new IntentFilter();
        netmFilter.addAction(ACTION_UPDATE_NET_STATUS_TIP);
        context.registerReceiver(netStateBroadcastReceiver, netmFilter);
    }

    private void connectionSuccessful() {
        // Each success broadcast starts a fresh Login task on ThreadUtils.DUAL_MAIN_EXECUTOR
        // rather than AsyncTask's default executor, so repeated broadcasts can run overlapping
        // logins.
        new Login().executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
    }

    private void connectionFailed() {
        app.setRegistRootId(false);
    }

    private void connectingIn() {

    }

    /**
     * The XMPP listener is removed first, so its callbacks stop even if removing the receiver then
     * fails.
     */
    public void unRegister() {
        xmpp.removeConnectionListener(this);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when register() never ran or unRegister() is called twice; the exception is
        // caught and logged so teardown continues.
        try {
            context.unregisterReceiver(netStateBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initNetLayout() {
        checkNet();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as no
     * network; otherwise hasNet mirrors isConnected, so a network that is still connecting also
     * gives false.
     */
    private void checkNet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            hasNet = networkInfo.isConnected();
        } else {
            hasNet = false;
        }
    }

    @Override
    public void connectionClosed() {
        app.setRegistRootId(false);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(tag, "connectionClosedOnError()........" + e.getMessage());
        app.setRegistRootId(false);
    }

    /**
     * Reconnect attempts and reconnect success are only logged and change no state.
     */
    @Override
    public void reconnectingIn(int seconds) {
        Log.i(tag, "reconnectingIn()........");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(tag, "reconnectionSuccessful()........");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.i(tag, "reconnectionFailed()........");
        app.setRegistRootId(false);
    }

    /**
     * The result is 1 when LoginProcess reports success and 0 otherwise; onPostExecute branches on
     * that value.
     */
    private class Login extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            // Company restore follows only a successful login for the non-sea variant; for
            // example, result 0 or isSea true goes straight to dismissing the dialog.
            if (result == 1 && !isSea) {
                int rootid = 0;

                // Loads the GetCompanyInfo saved under "company"; a missing object leaves rootid
                // at 0, and any rootid of 0 or less skips the restore.
                GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
                        .load("company");
                if (info != null) {
                    rootid = info.getRootid();
                }
                if (rootid > 0) {
                    if (info != null) {

                        SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(
                                context, rootid, info, false);
                        setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

                            @Override
                            public void onSuccess() {
                                XmppManager xmpp = XmppManager.getInstance();
                                try {
                                    SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
                                            .getInstance(BaseApplication
                                                    .getContext());

                                    // Stores the family-user flag under a per-user key, for
                                    // example user 42 gives "USER_NORMAL_42"; any exception is
                                    // only logged, so the relogin broadcast still goes out.
                                    sharedPrefsUtils.saveParam("USER_NORMAL_"
                                                    + xmpp.getUserId(),
                                            xmpp.isFamliyUser());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Tells ACTION_UPDATE_NET_RELOGIN receivers that login and company
                                // selection have both finished.
                                Intent intent = new Intent(ACTION_UPDATE_NET_RELOGIN);
                                context.sendBroadcast(intent);
                            }

                            @Override
                            public void onFail(String result) {
                                Toast.makeText(context, "进入组织失败", Toast.LENGTH_LONG).show();
                            }
                        });
                        setSelectCompanyTask.setShowEnterErrorMsg(true);

                        setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }

            }
            // Dismissed on every outcome, including failed logins and the sea variant.
            if (loginLoading != null) {
                loginLoading.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (loginLoading != null) {
                loginLoading.setMsg("正在登录系统...");
            }
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; the boolean from processLogin is folded into 1 or 0.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            Log.i(tag, "doLogin()....");
            LoginProcess loginProcess = new LoginProcess(context);
            boolean loginSuccess = loginProcess.processLogin();

            if (!loginSuccess) {
                return 0;
            }
            return 1;
        }
    }
}

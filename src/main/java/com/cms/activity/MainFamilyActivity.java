/*
 * Main screen for a family account, hosting two pages (personal info, then chat history) in a
 * pager driven by a top tab bar. onCreate registers the database providers, starts the image
 * loader, builds the pages, restarts the APK download polling and then calls login(). If the
 * launching intent sets needRelogin, a Login task signs in first and then starts LoadDataTask;
 * otherwise LoadDataTask runs at once. LoadDataTask loads the roster when connected and broadcasts
 * a refresh to the personal page. selectedIndex is shared between the tab listener and onResume so
 * the chosen page is restored, and the chat fragment's search callbacks hide or show the tab bar.
 */
package com.cms.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.fragment.ChatLastHistoryFragment;
import com.cms.activity.fragment.PersonalFamilyFragment;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LoginProcess;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.ActivityStack;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIMainFamilyTabBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ProviderFactory;
import com.cms.service.DownloadApkService;
import com.cms.service.NotificationService;
import com.cms.service.PollingUtils;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.NotificationPromptPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 主界面的工易家
 *
 */
public class MainFamilyActivity extends BaseFragmentActivity
        implements ChatLastHistoryFragment.OnChatHistorySearchListener {


    /**
     * Action handed to the tab bar's number receiver in onCreate.
     */
    public static final String ACTION_MOS_NOTICE_NUM = "com.mos.action.NOTICE.NUM";

    /**
     * 前往个人模块
     */
    public static final String MOS_ACTION_GOTO_PERSONAL = "mos.action.goto.personal";
    /**
     * 个人模块，对应行为的个数
     */
    public static final String NUM_TYPE = "num_type";
    public static final int NUM_TYPE_PERSONAL = 1;
    public static final int NUM_TYPE_CHAT = 2;

    public static final int NUM_TYPE_MODULE = 3;
    /**
     * 服务器端对应的信息表 id
     */
    public static final String NUM_DATAID = "num_dataid";

    public static final String NUM_MODULEID = "num_moduleId";

    public static final String NUM_NUM = "num_num";

    public static final String NUM_SHOW = "num_show";
    //顶部导航条
    private UIMainFamilyTabBarView mTabBar;
    //viewpager
    private ChildrenViewPager mViewPager;
    /**
     * Page order is fixed: index 0 is the personal page and index 1 is the chat history. Tab
     * numbers are passed straight to the pager as these positions.
     */
    private List<Fragment> fragmentList;
    //会话列表界面
    private ChatLastHistoryFragment histroyFragment;
    private PersonalFamilyFragment personalFamilyFragment;
    /**
     * Created in login(), so it exists after onCreate. Both tasks and onDestroy still null-check
     * it before use.
     */
    private CProgressDialog loadingDialog;

    /**
     * 当前选中的对象
     */
    private int selectedIndex = 0;
    /**
     * loadDataTask and loginTask are kept in fields so onDestroy can cancel whichever one is still
     * running.
     */
    private LoadDataTask loadDataTask;
    private Login loginTask;
    private LoginProcess loginProcess;
    private SharedPreferencesUtils sharedPrefsUtils;


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last tab picked, so the highlighted tab and the visible page agree when
        // the activity comes back to the front.
        if (mTabBar != null) {
            mTabBar.setSelectedItem(selectedIndex);
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(selectedIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Providers are created only when DBHelper returns an instance; with null this step is
        // skipped silently.
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper != null) {
            ProviderFactory.createAllProviders(dbHelper);
        }
        UniversalImageLoader.init(this);
        setContentView(
                R.layout.activity_main_family);
        loginProcess = new LoginProcess(this);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        mTabBar = (UIMainFamilyTabBarView) findViewById(R.id.tbv_navigation);
        mTabBar.initNumBroadcastReceiver(ACTION_MOS_NOTICE_NUM);
        mTabBar.setFamilyAccount(true);
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // A limit of 3 is above the two pages, so neither fragment is torn down when it is
        // off-screen.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setEnableMotionEvent(false);
        personalFamilyFragment = PersonalFamilyFragment.newInstance();
        //将会话列表的fragment新建出来
        histroyFragment = ChatLastHistoryFragment.newInstance();

        fragmentList = new ArrayList<>();
        fragmentList.add(personalFamilyFragment);
        fragmentList.add(histroyFragment);

        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mTabBar.setOnTabItemSelectedChangedListener(new OnTabItemClickListener());

        // 停止轮询，并开启新的下载轮询
        PollingUtils.stopPollingService(BaseApplication.getContext(), DownloadApkService.class,
                "com.mos.service.DOWNLOADAPK_SERVICE");
        // Any earlier polling for this service and action is stopped first, then rescheduled with
        // an interval of 120 * 60 = 7200.
        PollingUtils.startPollingService(BaseApplication.getContext(), 120 * 60,
                DownloadApkService.class, "com.mos.service.DOWNLOADAPK_SERVICE");
        // Runs last, because the tasks it starts use loadingDialog and histroyFragment, which must
        // already be set up.
        login();
    }

    private void login() {
        loadingDialog = new CProgressDialog(this);
        loadingDialog.setCancelable(false);
        // Missing extra defaults to false, which skips login and goes straight to data loading
        // without showing the dialog.
        boolean needRelogin = getIntent().getBooleanExtra("needRelogin", false);
        if (needRelogin) {
            loadingDialog.setMsg("登录中...");
            loadingDialog.show();
            loginTask = new Login();
            loginTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else {
            loadDataTask = new LoadDataTask();
            loadDataTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        // If the chat fragment reports that it closed an open search, the back press ends there.
        // Otherwise the activity handles it as usual.
        if (!histroyFragment.dismissSearch())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background work, and the task's onCancelled then
        // dismisses the dialog.
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
            loadDataTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        // Dismissed before the window goes away so the dialog is not left attached to a destroyed
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSearchStart() {
        // Hides the tab bar while the chat fragment is in search mode. onSearchEnd shows it again.
        mTabBar.setVisibility(View.GONE);
    }

    @Override
    public void onSearchEnd() {
        mTabBar.setVisibility(View.VISIBLE);
    }

    private void showIpErrorDialog() {
        AlertDialog dialog = DialogUtils.showSingleButtonAlterDialog(MainFamilyActivity.this, "提示", "您没有访问权限",
                new DialogUtils.DefaultOnDialogListener<Void>() {
                    @Override
                    public void onDialogSubmit(Void entry) {

                        // On confirm: log out of XMPP, clear the stored password and user id,
                        // close the database and finish every activity. Then open the login screen
                        // in a fresh task and cancel all notifications.
                        XmppManager xmppManager = XmppManager.getInstance();
                        xmppManager.logout();
                        sharedPrefsUtils.removeParam("PASSWORD");
                        sharedPrefsUtils.removeParam("LOGIN_USER_ID");

                        DBHelper.getInstance().close();
                        ActivityStack.getInstance().finishAllActivity();

                        Intent intent = new Intent();
                        // 清空任务栈后打开登录界面
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(MainFamilyActivity.this, LoginActivity.class);
                        startActivity(intent);

                        NotifyManager notifyManager = NotifyManager.getInstance(MainFamilyActivity.this);
                        notifyManager.cancelAll();

                    }

                    @Override
                    public void onDialogCancel() {
                    }
                });
        // Neither back nor an outside touch closes it, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private class LoadDataTask extends AsyncTask<Void, String, Boolean> {


        @Override
        protected void onCancelled() {
            // Closes the dialog when onDestroy cancels the task.
            super.onCancelled();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            if (loadingDialog != null) {
                // Only the first published string is used as the dialog message.
                loadingDialog.setMsg(values[0]);

            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On the relogin path, Login leaves the dialog open after a successful sign-in, and it
            // is closed here.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // 通知个人界面刷新用户信息
            Intent persernalItent = new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO");
            // The roster was just loaded in doInBackground, so the personal page is told not to
            // fetch it again.
            persernalItent.putExtra("canLoadRemoteUserRoster", false);
            sendBroadcast(persernalItent);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            XmppManager xm = XmppManager.getInstance();
            // Without a connected and authenticated session the roster load is skipped, but true
            // is still returned, so the refresh broadcast is always sent.
            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection connection = xm.getConnection();

                LoadRosterUtil.loadRoster(connection);

            }

            return true;
        }

        @SuppressWarnings("unused")
        private void loadNotification(XMPPConnection connection) {
            NotificationPacket notificationPacket = new NotificationPacket();
            @SuppressWarnings("rawtypes")
            PacketCollector collector = connection
                    .createPacketCollector(new PacketIDFilter(notificationPacket.getPacketID()));
            IQ result = null;
            try {
                connection.sendPacket(notificationPacket);
                result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel();

            }
        }


        @SuppressWarnings({"unused", "rawtypes"})
        private void loadNotificationPrompt(XMPPConnection connection) {
            NotificationPromptPacket notificationPacket = new NotificationPromptPacket();
            PacketCollector collector = connection
                    .createPacketCollector(new PacketIDFilter(notificationPacket.getPacketID()));
            IQ result = null;
            try {
                connection.sendPacket(notificationPacket);
                result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel();

            }
        }

    }

    private class Login extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {

            // Success: start NotificationService if it is not already running, then chain
            // LoadDataTask. The dialog stays open until that task finishes.
            if (result == 1) {
                Handler handler = new Handler();
                handler.post(new Thread() {

                    public void run() {

                        if (!Util.isServiceRunning(MainFamilyActivity.this, NotificationService.class.getName())) {
                            startService(NotificationService.getIntent());
                        }

                    }
                });

                loadDataTask = new LoadDataTask();
                loadDataTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            } else if (result == 2) {
                // USER_ERROR:IpAddress Error
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showIpErrorDialog();
            } else {
                // Any other result closes the dialog and shows a login-failed toast, and no data
                // load follows.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(MainFamilyActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
            // Network state on the activity and the chat fragment is refreshed whatever the login
            // outcome.
            updateNetState();
            histroyFragment.upDateNetState();
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Converts the boolean login result into the codes onPostExecute checks: true gives 1,
            // false gives 0.
            boolean bool = loginProcess.processLogin();
            if (!bool) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    class OnTabItemClickListener implements UIMainFamilyTabBarView.OnTabItemSelectedChangedListener {

        @Override
        public void onTabItemSelectedChanged(int num, boolean recorder) {
            // false switches without the scroll animation. The index is kept so onResume can
            // restore it.
            mViewPager.setCurrentItem(num, false);
            selectedIndex = num;
        }
    }
}

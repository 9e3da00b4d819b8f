/*
 * Serves an authorization request from another app over XMPP and returns a code to that app.
 * getData reads the app id, secret, package, state and redirect URI from the intent extras. If the
 * session is not connected and authenticated, onCreate starts LoginActivity with the app's
 * credentials and still shows its own layout. Tapping authorize runs BaseAsyncTask, which sends an
 * AuthorityPacket IQ and waits for the reply matching its packet id while a modal dialog is shown.
 * OnSendResult returns the code together with the request's state, and the result is OK only when
 * the code is non-empty.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.ActivityStack;
import com.cms.base.BaseActivity;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AuthorityPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AuthorityActivity extends BaseActivity {
    
    // 授权button
    private TextView btnOk;
    private TextView userNameTv;
    private TextView goBackBtn;
    private CheckBox getBaseInfo;
    // 服务器返回的错误信息
    private String errorMsg;
    
    protected PacketCollector mCollector;
    
    protected XMPPConnection connection;
    
    private XmppManager xmppManager;
    
    private Dialog downLoadDialog;
    private Bundle bundle;
    
    private int userName;
    private String userPassword;
    private String appId;
    private String secret;
    private String packageName;
    private String redirectUris;
    private String state;
    private String allowedScopes;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        initXmppManager();
        // Both checks must pass: a connection that is up but not authenticated still counts as
        // logged out.
        Boolean isLogin = xmppManager.isAuthenticated() && xmppManager.isConnected();
        if (!isLogin) {
            Intent authorityIntent = new Intent(this, LoginActivity.class);
            Bundle authorityBundle = new Bundle();
            // Passes a marker value plus the requesting app's id, secret and package on to the
            // login screen.
            authorityBundle.putString("authorityToLogin", "authorityToLogin");
            authorityBundle.putString("userAppId", appId);
            authorityBundle.putString("userAppSecret", secret);
            authorityBundle.putString("userAppPackageName", packageName);
            authorityIntent.putExtras(authorityBundle);
            startActivity(authorityIntent);
        }
        setContentView(R.layout.activity_authority);
        ActivityStack.getInstance().addActivity(this);
        initWidget();
        initEvent();
    }
    private void initEvent() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap starts a new task on AsyncTask's default executor.
                BaseAsyncTask aaseAsyncTask = new BaseAsyncTask();    
                aaseAsyncTask.execute();
            }
        } );
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The empty code makes OnSendResult return RESULT_CANCELED, and the first argument
                // never goes into the result.
                OnSendResult(userNameTv.getText() + " : " + "授权失败", "");
            }
        } );
    }

    private void initWidget() {
        btnOk = (TextView) findViewById(R.id.authority);   
        userNameTv = (TextView) findViewById(R.id.userName);  
        goBackBtn = (TextView) findViewById(R.id.go_back);
        getBaseInfo = (CheckBox) findViewById(R.id.is_choose);  
    }
    
    private void initXmppManager() {
        xmppManager = XmppManager.getInstance();
        connection = xmppManager.getConnection();
    }
    protected void getData() {
        // The fields are filled only when the "from" extra equals "UserApp". Any exception, such
        // as a missing extras bundle or a missing "from" extra, is caught and printed, and the
        // fields stay null.
        try {
            bundle = getIntent().getExtras();
            if (bundle.getString("from").equals("UserApp")) {
                appId = bundle.getString("appid");
                secret = bundle.getString("secret");
                String callingPackage = getCallingPackage();
                // getCallingPackage is non-null only when this activity was started for a result;
                // otherwise the package name comes from the "package" extra.
                packageName = callingPackage != null ? callingPackage : bundle.getString("package");
                state = bundle.getString("state");
                redirectUris = bundle.getString("redirect_uri");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }    
    }

    /**
     * 操作结束后返结果，向调用的应用程序发送回执信息
     */
    public void OnSendResult(String appName, String oauth2Code) {
        // Only the code and the echoed state go into the result; appName is not used. State is
        // returned unchanged so the caller can match the reply to its request.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("code", oauth2Code);
        bundle.putString("state", state);
        intent.putExtras(bundle);
        // For example, code "abc" gives RESULT_OK and "" gives RESULT_CANCELED; callers pass ""
        // rather than null.
        setResult(oauth2Code.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        finish();
    }
    
    class BaseAsyncTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog blocks the screen and does not close on an outside touch; it is closed
            // either by onProgressUpdate on success or by onPostExecute on failure.
            View view = View.inflate(AuthorityActivity.this, R.layout.dialog_text, null);
            downLoadDialog = new Dialog(AuthorityActivity.this, R.style.selectorDialog);
            downLoadDialog.setContentView(view);
            downLoadDialog.setCanceledOnTouchOutside(false);// 手机点击外部不消失
            downLoadDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            // Runs the manager's setup with default params, then rechecks the session; if it is
            // still not logged in, returning null leads onPostExecute to show the failure toast.
            xmppManager.xmppPreExecute(xmppParams);
            if (!xmppManager.isAuthenticated() || !xmppManager.isConnected())return null;
            connection = xmppManager.getConnection();
            allowedScopes = "cmsapi_base";

            AuthorityPacket packet = new AuthorityPacket();
            packet.setType(IQ.IqType.GET);
            packet.setAppId(appId);
            boolean isGetAuth = true;
            if (isGetAuth) {
                packet.setPackageName(packageName);
                packet.setAllowedScopes(allowedScopes);
                packet.setRedirectUris(redirectUris);
                packet.setIsGetOauth2Info(1);
                packet.setIsGetAppName(0);
            }
            // The collector is created before sending so that a fast reply with this packet id is
            // not missed. It is cancelled in finally on every path.
            mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(packet); // 发送其包
                // nextResult returns null when no reply comes within Smack's reply timeout, and
                // the check below treats that as failure.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
 
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if ((response != null) && (response.getType() != IQ.IqType.ERROR)) {
                if (isGetAuth) {
                    String appName = ((AuthorityPacket)response).getAppName();
                    String oauth2Code = ((AuthorityPacket)response).getOauth2();
                    // The result is set and finish is requested here, before publishProgress
                    // closes the dialog.
                    OnSendResult(appName != null ? appName : "", oauth2Code != null ? oauth2Code : "");
                }
                // publishProgress with no values runs onProgressUpdate on the UI thread, which
                // cancels the dialog.
                publishProgress();
                return response.toString();
            } else {
                if (response != null) {
                    // Keeps the server's error text for the toast; a timeout leaves errorMsg
                    // unchanged, which is null unless an earlier attempt set it.
                    errorMsg = response.getError().getMessage();
                }
                return null;
            }
        }
        @Override
        protected void onProgressUpdate(String... values) {
            downLoadDialog.cancel();
        }
        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the dialog was already cancelled through onProgressUpdate,
            // so only failure dismisses it and shows a toast.
            if (result == null) {
                downLoadDialog.dismiss();
                Toast.makeText(AuthorityActivity.this, errorMsg != null ? errorMsg : "授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

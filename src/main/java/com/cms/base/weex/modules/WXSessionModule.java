/*
 * Exposes login-session handling to Weex JavaScript. It keeps the server address, the last
 * credentials, the root id, the user id and a session cookie in one private SharedPreferences
 * file, and reads them back on demand. getSession reports the stored values without a network
 * call. checkSession merges the caller's JSON options with the stored defaults and validates them,
 * then either answers from the stored session when it matches and is fresh, or posts the
 * credentials to the server's login endpoint. A successful server login rewrites the stored
 * credentials, ids, cookie and login time, which the next checkSession compares against.
 */
package com.cms.base.weex.modules;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.utils.WXLogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSessionModule extends WXModule {
    public static final String STATUS = "status";
    /**
     * Key under which the failure maps sent to JavaScript carry their message text.
     */
    public static final String STATUS_TEXT = "statusText";
    /**
     * Preference keys; the save path in checkSession writes these same strings as literals, so
     * renaming a constant here without changing those literals would make reads and writes use
     * different keys.
     */
    private static final String ROOT_ID = "rootid";
    private static final String FILE_NAME = "share_data";
    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String HOST = "HOST";
    private static final String HTTP_PORT = "HTTP_PORT";

    private static final String LOGIN_USER_ID = "LOGIN_USER_ID";

    /**
     * Every stored session value lives in this one app-private file, so each read sees whatever
     * the last successful login committed.
     */
    private static SharedPreferences _getSharedPreferences() {
        return WXEnvironment.getApplication().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
    }

    private static String _getHttpHostUrl() {
        String host = _getDefaultHost();
        int port = _getDefaultHttpPort();
        String url;
        if (port == 80)
            url = String.format("http://%s", host);
        else if (port == 443)
            url = String.format("https://%s", host);
        else
            url = String.format("http://%s", host + ":" + port);
        return url;
    }

    private static String _getDefaultHost() {
        SharedPreferences shared = _getSharedPreferences();
        return shared.getString(HOST, "server.example");
    }

    private static int _getDefaultHttpPort() {
        SharedPreferences shared = _getSharedPreferences();
        // The port is stored as a string and parsed here, so a non-numeric stored value throws
        // NumberFormatException; with nothing stored, the default 443 selects https.
        return Integer.parseInt(shared.getString(HTTP_PORT, "443"));
    }

    private String _getDefaultUserName() {
        SharedPreferences shared = _getSharedPreferences();
        // Null until a login has been saved, in which case LoginInfo fails validation unless the
        // caller supplies a username.
        return shared.getString(USERNAME, null);
    }

    private String _getDefaultPassword() {
        SharedPreferences shared = _getSharedPreferences();
        return shared.getString(PASSWORD, null);
    }

    private int _getDefaultRootId() {
        SharedPreferences shared = _getSharedPreferences();
        return shared.getInt(ROOT_ID, 0);
    }

    private int _getUserId() {
        SharedPreferences shared = _getSharedPreferences();
        // Zero means no user id is stored, and checkSession then treats the stored session as not
        // reusable.
        return shared.getInt(LOGIN_USER_ID, 0);
    }

    /**
     * Reports the stored session to JavaScript without checking it or contacting the server; with
     * nothing saved, userid and rootid come back as 0 and username as null. The host value follows
     * the same scheme rule as _getHttpHostUrl.
     */
    @JSMethod(uiThread = true)
    public void getSession(JSCallback callback) {
        // Without a callback there is nowhere to deliver the result, so nothing is read.
        if (callback != null) {
            String host = _getDefaultHost();
            int port = _getDefaultHttpPort();
            String url;

            if (port == 80)
                url = String.format("%s://%s", "http", host);
            else if (port == 443)
                url = String.format("%s://%s", "https", host);
            else
                url = String.format("%s://%s", "http", host + ":" + port);

            Map<String, Object> ret = new HashMap<String, Object>();

            ret.put("ok", true);
            ret.put("host", url);
            ret.put("userid", _getUserId());
            ret.put("rootid", _getDefaultRootId());
            ret.put("username", _getDefaultUserName());

            callback.invoke(ret);
        }
    }

    @JSMethod(uiThread = true)
    public void checkSession(String options, final JSCallback callback) {
        final LoginInfo loginInfo = new LoginInfo(options);
        // Validation failures are already reported through the callback by isValid, so the method
        // continues only when the options parsed and give a non-empty username and password.
        if (loginInfo.isValid(callback)) {
            SharedPreferences shared = _getSharedPreferences();
            // Time in milliseconds of the last successful server login, written by saveCookie;
            // with none stored it is 0, which makes the freshness check below fail.
            long timeout = shared.getLong("mosoa_timeout", 0);
            // reuse the stored session for 23 hours after the last login
            if ((_getUserId() != 0) && ((_getDefaultRootId() == loginInfo.rootid)) && TextUtils.equals(_getDefaultUserName(), loginInfo.username) && TextUtils.equals(_getDefaultPassword(), loginInfo.password) && (23 * 60 * 60 * 1000 + timeout) > System.currentTimeMillis()) {
                JSONObject obj = new JSONObject();
                // Code 3 marks an answer built from the stored session rather than from the
                // server; the cookie is the one saved at the last server login, or empty if none
                // was saved.
                obj.put("code", 3);
                obj.put("msg", "登陆成功(3)");
                obj.put("userid",_getUserId());
                obj.put("username",loginInfo.username);
                obj.put("rootid",loginInfo.rootid);
                obj.put("cookie", shared.getString("mosoa_cookie", ""));

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("ok", true);
                data.put("data", obj);
                if (callback != null)
                    callback.invoke(data);
            }
            else {
                // Otherwise the credentials are posted to the server as a form body, and the
                // request gives up after 10 seconds.
                IWXHttpAdapter adapter = WXSDKManager.getInstance().getIWXHttpAdapter();
                WXRequest request = new WXRequest();
                request.method = "POST";
                request.url = String.format("%s/api/loginapi/dologin", _getHttpHostUrl());
                request.timeoutMs = 10 * 1000;
                request.body = loginInfo.toBody();
                adapter.sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
                    // Only the finished response is used; the start, header and progress callbacks
                    // are left empty.
                    @Override
                    public void onHttpStart() {
                    }

                    @Override
                    public void onHeadersReceived(int i, Map<String, List<String>> map) {
                    }

                    @Override
                    public void onHttpUploadProgress(int i) {
                    }

                    @Override
                    public void onHttpResponseProgress(int i) {
                    }

                    @Override
                    public void onHttpFinish(WXResponse wxResponse) {
                        // A non-null error code means the request itself failed, so the adapter's
                        // error message is passed up and no body is parsed.
                        if (wxResponse.errorCode != null) {
                            if (callback != null) {
                                Map<String, Object> data = new HashMap<String, Object>();
                                data.put("ok", false);
                                data.put(STATUS_TEXT, wxResponse.errorMsg);
                                callback.invoke(data);
                            }
                        }
                        else {
                            if (callback != null) {
                                LoginResult result = new LoginResult(wxResponse.originalData);
                                // IsValid reports a non-positive code, including a body that
                                // failed to parse, through the callback and returns false, so
                                // nothing is stored for a rejected login.
                                if (result.IsValid(callback)) {
                                    SharedPreferences shared = _getSharedPreferences();
                                    SharedPreferences.Editor edit = shared.edit();
                                    // The submitted credentials are saved, not the server's, so
                                    // the next checkSession can compare them with its own options;
                                    // the two ids come from the server reply.
                                    edit.putString("USERNAME", loginInfo.username);
                                    edit.putString("PASSWORD", loginInfo.password);
                                    edit.putInt("rootid", result.rootid);
                                    edit.putInt("LOGIN_USER_ID", result.userid);
                                    // commit writes synchronously, so the new values are persisted
                                    // before JavaScript is called back.
                                    edit.commit();
                                    saveCookie(result.cookie);

                                    Map<String, Object> data = new HashMap<String, Object>();
                                    data.put("ok", true);
                                    data.put("data", result.jsonObj);
                                    callback.invoke(data);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the cookie together with the current time; that time starts the 23-hour reuse window
     * checked in checkSession.
     */
    private void saveCookie(String cookie)
    {
        SharedPreferences shared = _getSharedPreferences();

        final long timeout = System.currentTimeMillis();

        SharedPreferences.Editor edit = shared.edit();
        edit.putString("mosoa_cookie", cookie);
        edit.putLong("mosoa_timeout", timeout);
        edit.commit();
    }

    /**
     * Login request built from the caller's JSON options, with any absent field taken from the
     * stored values.
     */
    private class LoginInfo {
        private JSONObject optionsObj;
        public String username;
        public String password;
        public int rootid;

        public LoginInfo(String options) {
            try {
                // A parse failure is only logged; optionsObj then stays null, and isValid reports
                // ERR_INVALID_REQUEST.
                optionsObj = JSON.parseObject(options);
            }
            catch (JSONException ex) {
                WXLogUtils.e("", ex);
            }

            if (optionsObj != null) {
                // The presence of the key decides which value is used, so an explicit null
                // username replaces the stored one and then fails validation.
                if (optionsObj.containsKey("username")) {
                    username = optionsObj.getString("username");
                }
                else {
                    username = _getDefaultUserName();
                }

                if (optionsObj.containsKey("password")) {
                    password = optionsObj.getString("password");
                }
                else {
                    password = _getDefaultPassword();
                }

                if (optionsObj.containsKey("rootid")) {
                    rootid = optionsObj.getIntValue("rootid");
                }
                else {
                    rootid = _getDefaultRootId();
                }

                // A negative root id is clamped, so -5 becomes 0.
                if (rootid < 0)
                    rootid = 0;
            }
        }

        /**
         * Checks the parse result, then the username, then the password, and reports only the
         * first failure through the callback; returns true only when all three pass.
         */
        public boolean isValid(JSCallback callback) {
            boolean ok = false;
            if (optionsObj == null) {
                if (callback != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("ok", false);
                    data.put(STATUS_TEXT, "ERR_INVALID_REQUEST");
                    callback.invoke(data);
                }
            }
            else if (username == null || TextUtils.isEmpty(username)) {
                if (callback != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("ok", false);
                    data.put(STATUS_TEXT, "用户名不能为空");
                    callback.invoke(data);
                }
            }
            else if (password == null || TextUtils.isEmpty(password)) {
                if (callback != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("ok", false);
                    data.put(STATUS_TEXT, "密码不能为空");
                    callback.invoke(data);
                }
            }
            else {
                ok = true;
            }

            return ok;
        }

        public String toBody() {
            // Produces a form-encoded body; for example, username "a b", password "p&q" and rootid
            // 2 give "username=a+b&password=p%26q&rootid=2".
            String url = String.format("username=%s&password=%s&rootid=%d", encodeFormValue(username), encodeFormValue(password), rootid);
            return url;
        }

        private String encodeFormValue(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                return value;
            }
        }
    }

    /**
     * Parsed login reply; any field missing from the JSON keeps its default of 0 or null.
     */
    private class LoginResult {
        public int code;
        public String msg;
        public int userid;
        public int rootid;
        public String username;
        public String cookie;
        public JSONObject jsonObj;

        public LoginResult(byte[] data) {
            try {
                // The bytes are decoded with the platform default charset.
                jsonObj = JSON.parseObject(new String(data));
            }
            catch (JSONException ex) {
                WXLogUtils.e("", ex);
            }
            if (jsonObj == null) {
                // -1 marks a reply that could not be parsed, so IsValid treats it as a failure and
                // passes on this message.
                code = -1;
                msg = "JSON 解析失败";
            }
            else {
                if (jsonObj.containsKey("code")) {
                    code = jsonObj.getIntValue("code");
                }
                if (jsonObj.containsKey("userid")) {
                    userid = jsonObj.getIntValue("userid");
                }
                if (jsonObj.containsKey("rootid")) {
                    rootid = jsonObj.getIntValue("rootid");
                }
                if (jsonObj.containsKey("msg")) {
                    msg = jsonObj.getString("msg");
                }
                if (jsonObj.containsKey("username")) {
                    username = jsonObj.getString("username");
                }
                if (jsonObj.containsKey("cookie")) {
                    cookie = jsonObj.getString("cookie");
                }
            }
        }

        public boolean IsValid(JSCallback callback) {
            boolean ok = false;
            // Any code of 0 or below is a failure, including a reply with no code key. The
            // callback is invoked without a null check, so the caller must pass a non-null one, as
            // checkSession does.
            if (code <= 0) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("ok", false);
                data.put(STATUS_TEXT, msg);
                callback.invoke(data);
            }
            else {
                ok = true;
            }
            return ok;
        }
    }
}

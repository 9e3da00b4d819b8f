/*
 * Sends HTTP requests to a server whose host and port are read from shared preferences, and
 * attaches a "mosoa" session cookie to each one. Every request method first rebuilds the URL, then
 * asks getAuthority for a cookie. A cached value is used directly; otherwise GetCookieForNet
 * fetches one on a thread pool and the request continues in its callback. The cookie is written
 * into OkGo's cookie store for that URL before the OkGo call runs with the caller's tag and
 * callback, and JSONResult wraps a response body for typed reads and conversion.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.tasks.MqttManager;
import com.cms.common.ACache;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.https.HttpsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class NetManager {
    /**
     * Only a prefix here; the constructor appends the server and user identity, so the key is
     * fixed once the object is built.
     */
    private String COOKIE_CACHE_KEY = "cookie_cache_key";
    Context context;
    int iuserid;
    private String host;
    private String port;
    private int rootid;
    ACache aCache;
    SharedPreferencesUtils preferencesUtils;

    public NetManager(Context context) {
        this.context = context;
        // The user id is read once, so a NetManager built before login keeps that earlier id in
        // its cache key.
        iuserid = XmppManager.getInstance().getUserId();
        preferencesUtils = SharedPreferencesUtils.getInstance(context);
        host = preferencesUtils.getParam("HOST", "");
        port = preferencesUtils.getParam("HTTP_PORT", "80");
        rootid = preferencesUtils.getParam("rootid", -1);

        COOKIE_CACHE_KEY = COOKIE_CACHE_KEY + "." + host + "." + port + "." + rootid + "." + iuserid;

        aCache = ACache.get(context);
    }

    /**
     * The cache entry lives 86400 seconds (one day); after that getAuthority misses and fetches a
     * new cookie. "mosoa" is overwritten only by a non-null value, while "mosoa_cookie" and the
     * timestamp are always written.
     */
    public synchronized void saveCookie(String mosoa) {
        if (aCache != null) {
            aCache.put(COOKIE_CACHE_KEY, mosoa, 86400);
        }

        if (mosoa != null) {
            preferencesUtils.saveParam("mosoa", mosoa);
        }
        preferencesUtils.saveParam("mosoa_cookie", mosoa);
        preferencesUtils.saveParam("mosoa_timeout", System.currentTimeMillis());

    }

    /**
     * The listener runs synchronously on the caller's thread on a cache hit, or later from
     * GetCookieForNet's finish callback on a miss, so callers must not assume either timing.
     */
    public void getAuthority(final OnGetAuthorityListener onGetAuthorityListener) {
        // The cache may be null if ACache.get failed in the constructor, so it is retried here
        // before the lookup.
        if (aCache == null) {
            aCache = ACache.get(context);
        }
        String cookie = null;
        if (aCache != null) {
            cookie = aCache.getAsString(COOKIE_CACHE_KEY);
        }

        // Any non-null cached string counts as valid; there is no further check of its content.
        if (cookie != null) {
            if (onGetAuthorityListener != null) {
                onGetAuthorityListener.onGetAuthority(cookie);
            }
        } else {
            GetCookieForNet getCookie = new GetCookieForNet(context);
            getCookie.setGetCookieFinishListener(new GetCookieForNet.GetCookieFinishListener() {
                @Override
                public void onFinish(String s) {
                    if (onGetAuthorityListener != null) {
                        onGetAuthorityListener.onGetAuthority(s);
                    }
                }
            });
            // The fetch runs on the shared ThreadUtils pool, and the answer arrives only through
            // onFinish.
            getCookie.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    public interface OnGetAuthorityListener {
        public void onGetAuthority(String s);
    }

    public void get(final String tag, String uri, final Map params,
                    final StringCallback stringCallback) {
        // Host and port are re-read on every call so a changed server address is used for the URL
        // at once.
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String url = "http://" + host + ":" + port + uri;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String s) {
                // With a null cookie the request is still sent, just without a freshly stored
                // "mosoa" cookie.
                if (s != null) {
                    // 请求前为该地址再保存一遍cookie
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    Cookie cookie = new Cookie.Builder()
                            .name("mosoa")
                            .value(s)
                            .domain(getDomain(httpUrl.host()))
                            .build();
                    CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                    cookieStore.saveCookie(httpUrl, cookie);
                }

                HttpsUtils.getSslSocketFactory();
                // The tag lets cancel(tag) stop this request later; params become query
                // parameters.
                OkGo.<String>get(url)
                        .tag(tag)
                        .params(params)
                        .execute(stringCallback);
            }
        });
    }

    public void cancelAll() {
        OkGo.getInstance().cancelAll();
    }

    /**
     * Matches the tag given to get, post or getFile; requests with other tags keep running.
     */
    public void cancel(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * Same cookie-then-request flow as get, but params are sent as a POST body.
     */
    public void post(final String tag, String uri, final Map params,
                     final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String url = "http://" + host + ":" + port + uri;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String s) {
                if (s != null) {
                    // 请求前为该地址再保存一遍cookie
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    Cookie cookie = new Cookie.Builder()
                            .name("mosoa")
                            .value(s)
                            .domain(getDomain(httpUrl.host()))
                            .build();
                    CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                    cookieStore.saveCookie(httpUrl, cookie);
                }

                OkGo.<String>post(url)
                        .tag(tag)
                        .params(params)
                        .execute(stringCallback);
            }
        });

    }

    /**
     * Issues a POST and lets the FileCallback write the response body to a file.
     */
    public void getFile(final String tag, String uri, final HashMap params,
                        final FileCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String url = "http://" + host + ":" + port + uri;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String s) {
                if (s != null) {
                    // 请求前为该地址再保存一遍cookie
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    Cookie cookie = new Cookie.Builder()
                            .name("mosoa")
                            .value(s)
                            .domain(getDomain(httpUrl.host()))
                            .build();
                    CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                    cookieStore.saveCookie(httpUrl, cookie);
                }
                OkGo.<File>post(url)
                        .tag(tag)
                        .params(params)
                        .execute(stringCallback);
            }
        });

    }


    /**
     * Sends the file under the form key "icon" together with params as multipart/form-data, after
     * the same cookie step as get.
     */
    public void uploadFile(String uri, final HashMap params, final File file,
                           final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String url = "http://" + host + ":" + port + uri;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String s) {
                if (s != null) {
                    // 请求前为该地址再保存一遍cookie
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    Cookie cookie = new Cookie.Builder()
                            .name("mosoa")
                            .value(s)
                            .domain(httpUrl.host())
                            .build();
                    CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                    cookieStore.saveCookie(httpUrl, cookie);
                }
                OkGo.<String>post(url)
                        .tag(this)
                        .params("icon", file)// 这种方式为一个key，对应一个文件
                        .params(params)
                        .isMultipart(true)// 强制使用multipart/form-data表单上传
                        .execute(stringCallback);
            }
        });

    }

    /**
     * A null or empty host yields "". A host containing the fixed domain string is mapped to that
     * domain, and any other host is returned unchanged.
     */
    private String getDomain(String host) {
        String domain = host;
        if (TextUtils.isEmpty(host)) {
            domain = "";
        } else {
            int length = host.length();

            MqttManager mqttManager = MqttManager.getInstance(context);
            if (host.contains("company.example")) {
                domain = "company.example";
            }
        }
        return domain;
    }

    /**
     * Wraps one parsed response object. Every getter reads from it, so a missing key gives 0,
     * false or null instead of an exception.
     */
    public static class JSONResult {
        private JSONObject jsonObj;

        public JSONResult(String str) {
            // Malformed JSON is only logged, and the wrapper falls back to an empty object.
            try {
                jsonObj = JSON.parseObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty body parses to null without an exception.
            if (jsonObj == null)
                jsonObj = new JSONObject();
        }

        /**
         * Some endpoints report status as "Result" and others as "code"; callers pick the one
         * their endpoint uses.
         */
        public int getResult() {
            return jsonObj.getIntValue("Result");
        }

        public int getCode() {
            return jsonObj.getIntValue("code");
        }

        public String getMessage() {
            return jsonObj.getString("Message");
        }

        /**
         * Pairs with getCode: responses using "code" carry their text in "msg" rather than
         * "Message".
         */
        public String getMessage2() {
            return jsonObj.getString("msg");
        }

        /**
         * Returns null when the response has no "data" object.
         */
        public JSONObject getData() {
            return jsonObj.getJSONObject("data");
        }

        /**
         * Paged responses put their rows under "PageData".
         */
        public JSONArray getJSONArrayData() {
            return jsonObj.getJSONArray("PageData");
        }

        // 解析不用PageData的返回值
        public JSONArray getJSONArrayData(String key) {
            return jsonObj.getJSONArray(key);
        }

        /**
         * 返回整个结果对象
         */
        public JSONObject getJSONObject() {
            return jsonObj;
        }

        public int getIntValue(String name) {
            return jsonObj.getIntValue(name);
        }

        public JSONObject getJSONObject(String name) {
            return jsonObj.getJSONObject(name);
        }

        public String getStringValue(String name) {
            return jsonObj.getString(name);
        }

        public boolean getBooleanValue(String name) {
            return jsonObj.getBooleanValue(name);
        }


        /**
         * Parses the given text and ignores the wrapped object.
         */
        public <T> T toObject(String txt, Class<T> clazz) {
            T ret = null;
            ret = JSON.parseObject(txt, clazz);
            return ret;
        }

        // JSONObject转换为Object
        public <T> T toObject(Class<T> clazz) {
            T ret = null;
            ret = JSONObject.toJavaObject(getJSONObject(), clazz);
            return ret;
        }

        /**
         * The array is serialized back to text and parsed again so that each element is converted
         * to clazz.
         */
        public <T> List<T> toList(JSONArray ja, Class<T> clazz) {
            List<T> ret = null;
            ret = (List<T>) (ArrayList<T>) JSON.parseArray(JSON.toJSONString(ja), clazz);
            return ret;
        }

        /**
         * Parses raw text directly, independent of the wrapped object.
         */
        public <T> List<T> toList(String txt, Class<T> clazz) {
            List<T> ret = null;
            ret = (List<T>) (ArrayList<T>) JSON.parseArray(txt, clazz);
            return ret;
        }

    }
}

/*
 * Asks the server's HTTP port for the latest Android version code and, when it is higher than the
 * installed one, downloads the update log and caches it. The listener's onCheckPre runs on the UI
 * thread before the check starts. doInBackground then fills the result fields, and onPostExecute
 * passes them to onCheckFinish together with the true/false outcome. getMd5 returns the fourth
 * field of the server reply once the task has run. Both fetch helpers read a whole HTTP body as
 * text and return an empty string when the request fails.
 */
package com.cms.activity.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cms.activity.sea.request.VersionUpdateInfoCache;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnCheckVersionListener {
        void onCheckPre();

        /**
         * state is true only when the remote code is higher than the installed one; the other
         * values hold whatever the reply contained and stay zero or null when the reply was short
         * or missing.
         */
        void onCheckFinish(boolean state, int forcedUpdate, int remoteVersionCode, String updateinfo, String downloadUrl);
    }

    private Context mContext;
    private OnCheckVersionListener onCheckVersionListener;
    private int forcedUpdate;
    private int remoteVersionCode;
    private String updateinfo;
    private String downloadUrl;
    private String md5;
    private VersionUpdateInfoCache infoCache;

    public OnCheckVersionListener getOnCheckVersionListener() {
        return onCheckVersionListener;
    }

    /**
     * Returns this so the call can be chained, as in new
     * CheckVersionTask(ctx).setOnCheckVersionListener(l).execute().
     */
    public CheckVersionTask setOnCheckVersionListener(
            OnCheckVersionListener onCheckVersionListener) {
        this.onCheckVersionListener = onCheckVersionListener;
        return this;
    }

    public CheckVersionTask(Context context) {
        super();
        this.mContext = context;
        // The cache is built from the caller's context here but is only written after a newer
        // version is found.
        this.infoCache = new VersionUpdateInfoCache(context);
    }

    @Override
    protected void onPreExecute() {
        if (onCheckVersionListener != null)
            onCheckVersionListener.onCheckPre();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onCheckVersionListener != null)
            onCheckVersionListener.onCheckFinish(result, forcedUpdate, remoteVersionCode, updateinfo, downloadUrl);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            XmppManager xmpp = XmppManager.getInstance();
            String url = String.format("http://%s:%s/custom/checkandroidversion",
                    xmpp.getXmppHost(), xmpp.getHttpPort());
            Log.i("CheckVersionTask url: ", url);
            String content = getRemoteVersionCode(url);
            if (content != null && content.length() > 0) {
                // The reply is pipe-separated as version code, forced-update flag, download URL
                // and MD5; for "42|1" only remoteVersionCode 42 and forcedUpdate 1 are set, while
                // downloadUrl and md5 stay null.
                String[] cc = content.split("\\|");
                // A non-numeric first field throws NumberFormatException, which the catch below
                // turns into a false result.
                remoteVersionCode = Integer.parseInt(cc[0]);
                if (cc.length > 1) {
                    forcedUpdate = Integer.parseInt(cc[1]);
                }
                if (cc.length > 2) {
                    downloadUrl = cc[2];
                }
                if (cc.length > 3) {
                    md5 = cc[3];
                }
                int thisVersion = Util.getAppVersionCode(mContext);
                // Only a strictly higher remote code counts; an equal code falls through to false.
                if (remoteVersionCode > thisVersion) {
                    Random random = new Random();
                    int r = random.nextInt();
                    // Appending a random integer as the query string makes successive request URLs
                    // differ, so a cache between app and server cannot answer with an older log.
                    String uurl = String.format("http://%s:%s/Client/UpdateLogAndroid.txt?" + r,
                            xmpp.getXmppHost(), xmpp.getHttpPort());
                    updateinfo = loadUpdataInfo(uurl);
                    // The log is cached even when its fetch failed, in which case it is an empty
                    // string; the result is still true.
                    infoCache.put(updateinfo);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an empty reply, a remote code not above the installed one, or any exception.
        return false;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Joins the body's lines with no separator, so a multi-line reply becomes one string; a
     * non-200 status or an exception yields an empty string, never null.
     */
    public String getRemoteVersionCode(String geturl) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection uRLConnection = null;
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer response = new StringBuffer();
        try {
            URL url = new URL(geturl);
            uRLConnection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 s and each read up to 20 s before an exception, which
            // the catch absorbs.
            uRLConnection.setConnectTimeout(10000);
            uRLConnection.setReadTimeout(20000);
            uRLConnection.setRequestMethod("GET");
            uRLConnection.connect();
            if (uRLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = uRLConnection.getInputStream();
                // Decodes with the platform default charset, while loadUpdataInfo reads UTF-8.
                br = new BufferedReader(new InputStreamReader(is));
                String readLine = br.readLine();
                while (readLine != null) {
                    response.append(readLine);
                    readLine = br.readLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }
        }
        return response.toString();
    }

    /**
     * Same request pattern as getRemoteVersionCode, but decodes as UTF-8 and appends a newline
     * after every line, so the log keeps its line layout and ends with a newline.
     */
    public String loadUpdataInfo(String geturl) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection uRLConnection = null;
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer response = new StringBuffer();
        try {
            URL url = new URL(geturl);
            uRLConnection = (HttpURLConnection) url.openConnection();
            uRLConnection.setConnectTimeout(10000);
            uRLConnection.setReadTimeout(20000);
            uRLConnection.setRequestMethod("GET");
            uRLConnection.connect();
            if (uRLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = uRLConnection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String readLine = br.readLine();
                while (readLine != null) {
                    response.append(readLine);
                    response.append("\n");
                    readLine = br.readLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (uRLConnection != null) {
                uRLConnection.disconnect();
            }
        }
        return response.toString();
    }

    public void disableConnectionReuseIfNecessary() {
        // Turn off keep-alive on API levels below Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}

/*
 * Fetches a plain-text update log over HTTP and shows it in an AlertDialog. The server's host and
 * port come from shared preferences. get() runs load() on a background AsyncTask through a serial
 * executor, and onPostExecute shows the dialog if any text came back. A preference flag allows
 * only one attempt per stored preferences, and cancel() stops a pending task.
 */
package com.cms.activity.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateInfo {
    private String uri = "/Client/UpdateLogAndroid.txt";

    private AsyncTask<Void, Void, String> asyncTask;
    private Context context;
    private SharedPreferencesUtils sharedPrefsUtils;
    private String HTTP_BASE;
    private String SHOW_KEY = "updateInfo_isshow_key";

    public VersionUpdateInfo(Context context) {
        this.context = context;
        this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        String host = sharedPrefsUtils.getParam("HOST", "");
        String port = sharedPrefsUtils.getParam("HTTP_PORT", "80");
        HTTP_BASE = "http://" + host + ":" + port;
    }

    public void get() {
        boolean f = sharedPrefsUtils.getParam(SHOW_KEY, false);
        if (!f) {
            // The flag is set before the download starts, so a failed or empty fetch still counts
            // and later calls never try again.
            sharedPrefsUtils.saveParam(SHOW_KEY, true);

            asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPostExecute(String result) {
                    // load() returns an empty string on errors or non-200 replies, so those cases
                    // show nothing.
                    if (!Util.isNullOrEmpty(result)) {
                        try {
                            // Any exception thrown while building or showing the dialog is printed
                            // and swallowed.
                            Dialog dlg = new Builder(context).setMsg(result)
                                    .build();
                            dlg.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    return load(HTTP_BASE + uri);
                }
            };
            asyncTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,
                    new Void[] {});
        }
    }

    public void cancel() {
        if (asyncTask != null) {
            // Passing true lets the task interrupt its background thread. A cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so no dialog appears.
            asyncTask.cancel(true);
        }
    }

    /**
     * Reads the whole response body as UTF-8, but only for HTTP 200, with a 10 s connect timeout
     * and a 20 s read timeout. readLine strips each line's terminator and the loop adds "\n", so a
     * body of a\r\nb returns a\nb\n. Any exception is printed, and whatever was read so far is
     * returned.
     */
    public String load(String geturl) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection uRLConnection = null;
        StringBuffer returnStringBuffer = new StringBuffer();

        InputStream is = null;
        BufferedReader br = null;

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
                String tempLine = null;
                while ((tempLine = br.readLine()) != null) {
                    returnStringBuffer.append(tempLine);
                    returnStringBuffer.append("\n");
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

        return returnStringBuffer.toString();
    }

    /**
     * On versions before Froyo, turns off HTTP keep-alive for the whole process, so connections
     * are not pooled and reused.
     */
    public void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Builds the log dialog with a fixed title, the fetched text as its message and one negative
     * button. That button's empty handler leaves the dialog's default dismiss to close it.
     */
    private static class Builder {
        private Context context;
        private String msg;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Dialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("版本更新内容");
            builder.setMessage(msg);
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = builder.create();

            return dialog;
        }
    }
}

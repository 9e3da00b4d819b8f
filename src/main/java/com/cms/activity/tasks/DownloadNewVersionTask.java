/*
 * Downloads the new APK over HTTP into the application's temporary root directory and reports
 * progress and outcome to a listener. The constructor fixes the save path and a whole-number
 * percent format. doInBackground streams the body in 8 KB chunks, publishing bytes read against
 * the content length, and onProgressUpdate turns each pair into a percent string. On finish a
 * toast is shown if the download failed, then the listener receives the result and the file path.
 */
package com.cms.activity.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

import org.jivesoftware.smack.SmackConfiguration;

public class DownloadNewVersionTask extends
        AsyncTask<Void, Integer, Boolean> {
    public interface OnDownloadNewVersionListener {
        void onDownloadFinish(boolean state, String filename);

        void onDownloading(String percent);
    }

    public OnDownloadNewVersionListener getOnDownloadNewVersionListener() {
        return onDownloadNewVersionListener;
    }

    public void setOnDownloadNewVersionListener(
            OnDownloadNewVersionListener onDownloadNewVersionListener) {
        this.onDownloadNewVersionListener = onDownloadNewVersionListener;
    }

    private Context mContext;

    private OnDownloadNewVersionListener onDownloadNewVersionListener;
    private final String pathRoot;
    private final NumberFormat numFormat;
    private final String fileName;
    private int remoteVersionCode;
    private String downloadUrl;

    public DownloadNewVersionTask(Context context, int remoteVersionCode, String downloadUrl) {
        super();
        this.mContext = context;
        this.pathRoot = BaseApplication.getTempRootDir();
        numFormat = NumberFormat.getPercentInstance();
        numFormat.setMaximumFractionDigits(0);
        numFormat.setMinimumFractionDigits(0);
        fileName = getSavePath();
        this.remoteVersionCode = remoteVersionCode;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Static so other code can locate the saved file without a task instance; the name is fixed,
     * so each download overwrites the previous file.
     */
    public static String getSavePath() {
        String pathRoot = BaseApplication.getTempRootDir();
        String fileName = pathRoot + File.separator + "cynelin.apk";
        return fileName;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result)
            Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
        if (onDownloadNewVersionListener != null)
            onDownloadNewVersionListener.onDownloadFinish(result, fileName);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values are (bytes read, total): 4096 of 16384 gives 0.25, formatted as "25%", while a
        // total of 0 or -1 gives an empty string.
        String percent = values[1] > 0 ? numFormat.format(Float.valueOf(values[0]) / Float.valueOf(values[1])) : "";
        if (onDownloadNewVersionListener != null)
            onDownloadNewVersionListener.onDownloading(percent);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Reports 0% before the connection is opened.
        publishProgress(0, 100);
        XmppManager xmpp = XmppManager.getInstance();
        BufferedInputStream in = null;
        FileOutputStream file = null;
        URL url;
        HttpURLConnection conn = null;
        try {
            // With no URL from the version check, builds the server's default download address,
            // passing the remote version code as the r parameter.
            if (Util.isNullOrEmpty(downloadUrl))
                downloadUrl = String.format("http://%s:%s/custom/downloadclient?fileName=cynelin.apk&r=" + remoteVersionCode,
                        xmpp.getXmppHost(), xmpp.getHttpPort());
            url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, taken from the Smack packet reply timeout; reads
            // get no explicit limit here.
            conn.setConnectTimeout(SmackConfiguration.getPacketReplyTimeout());
            int curLength = 0;
            // getContentLength returns -1 when the server sends no length, and progress then shows
            // an empty percent.
            int maxLength = conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            File dir = new File(pathRoot + File.separator);
            if (!dir.exists())
                dir.mkdir();
            file = new FileOutputStream(fileName);
            byte[] bytes = new byte[8192];
            while (true) {
                int len = in.read(bytes, 0, bytes.length);
                if (len == -1)
                    break;
                file.write(bytes, 0, len);
                curLength += len;
                publishProgress(curLength, maxLength);
            }
            // Returned once read reports end of stream; any exception before that is swallowed and
            // the method returns false.
            return true;
        } catch (Exception ex) {
        } finally {
            if (conn != null)
                conn.disconnect();
            // The output is flushed before the streams are closed, and each flush or close failure
            // is ignored so the remaining steps still run.
            if (file != null)
                try {
                    file.flush();
                } catch (IOException e) {
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
            if (file != null)
                try {
                    file.close();
                } catch (IOException e) {
                }
        }
        return false;
    }
}

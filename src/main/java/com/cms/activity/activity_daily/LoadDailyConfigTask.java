/*
 * Fetches the daily-report configuration over XMPP on a background thread and hands it to a
 * listener on the main thread. doInBackground sends a GET DailyConfigPacket, waits for the reply
 * that matches its packet id and keeps the first config. It returns null after a failure, timeout
 * or error reply, and onPostExecute passes that result, null included, to the listener. The
 * collector field is shared with onCancelled, so cancelling the task also cancels the collector.
 */
package com.cms.activity.activity_daily;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyConfigPacket;
import com.cms.xmpp.packet.model.DailyConfigInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadDailyConfigTask extends AsyncTask<String, Void, DailyConfigInfo> {


    private PacketCollector collector;

    private OnLoadDialyConfigFinishListener onLoadDialyConfigFinishListener;


    public LoadDailyConfigTask(OnLoadDialyConfigFinishListener onLoadDialyConfigFinishListener) {
        this.onLoadDialyConfigFinishListener = onLoadDialyConfigFinishListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        if (collector != null) {
            collector.cancel();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(DailyConfigInfo result) {
        if (onLoadDialyConfigFinishListener != null) {
            onLoadDialyConfigFinishListener.onFinish(result);
        }
        super.onPostExecute(result);
    }


    @Override
    protected DailyConfigInfo doInBackground(String... params) {
        DailyConfigInfo configInfo = null;
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        // Without an authenticated, connected session nothing is sent and null is returned.
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            DailyConfigPacket seekPacket = new DailyConfigPacket();
            seekPacket.setType(IQ.IqType.GET);
            // The collector is created before sending, so a fast reply with this packet id is not
            // missed.
            this.collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
            IQ response = null;
            try {
                conn.sendPacket(seekPacket);
                // Blocks for at most Smack's packet reply timeout; a timeout leaves response null.
                response = (IQ) this.collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The collector is cancelled after every wait, so it stops gathering packets
                // whether the wait succeeded or threw.
                if (this.collector != null)
                    this.collector.cancel();
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                DailyConfigPacket configPack = (DailyConfigPacket) response;
                List<DailyConfigInfo> configs = configPack.getConfigs();
                // Only the first config is used; an empty list leaves the result null.
                if (configs.size() > 0)
                    configInfo = configs.get(0);
            }
        }
        return configInfo;
    }


    public interface OnLoadDialyConfigFinishListener {
        void onFinish(DailyConfigInfo result);
    }


}

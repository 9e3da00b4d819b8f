/*
 * Fetches a login cookie over XMPP on a background thread and delivers it on the UI thread.
 * doInBackground can first run the connection setup, then loadCookie sends a GET LoginCookiePacket
 * and waits for the reply with the same packet id. The cookie from a non-error reply is saved
 * through NetManager and returned. onPostExecute stores a non-null cookie under the mosoa key in
 * shared preferences, then notifies the listener, which receives null on any failure.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LoginCookiePacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class GetCookieForNet extends AsyncTask<Void, Void, String> {
    private Context context;
    public static final String MOSOA = "mosoa";

    public GetCookieForNet(Context cont) {
        context = cont;
    }

    /**
     * When false, no connection setup is attempted, and a cookie is fetched only if the connection
     * is already authenticated and connected.
     */
    public boolean isAutoConnectNet = true;

    GetCookieFinishListener getCookieFinishListener;

    public void setGetCookieFinishListener(GetCookieFinishListener glistener) {
        getCookieFinishListener = glistener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        cancelled();
        super.onCancelled();
    }

    PacketCollector mCollector;

    /**
     * Cancels the collector so a pending wait can end early; onCancelled also calls it.
     */
    public void cancelled() {
        if (mCollector != null)
            mCollector.cancel();
    }

    @Override
    public String doInBackground(Void... params) {

        XmppManager xm = XmppManager.getInstance();
        if (isAutoConnectNet)
            xm.xmppPreExecute(new XmppManager.XmppParams());
        return loadCookie(xm);
    }

    public String loadCookie(XmppManager xm) {

        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();

            LoginCookiePacket packet = new LoginCookiePacket();

            // The collector is registered before the packet is sent, so a fast reply is not
            // missed.
            mCollector = conn.createPacketCollector(new PacketIDFilter(packet
                    .getPacketID()));
            packet.setType(IQ.IqType.GET);

            IQ response;
            try {
                response = null;
                try {
                    conn.sendPacket(packet);
                    // Waits at most Smack's packet reply timeout. A send or wait exception is only
                    // logged and leaves response null, so the method returns null.
                    response = (IQ) mCollector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                Log.d("RequestPacket", "login cookie received");
                // The reply is cast to LoginCookiePacket, so a non-error reply of any other IQ
                // type would throw here.
                String cookie = ((LoginCookiePacket) response).getCookie();
                NetManager nm = new NetManager(context);
                nm.saveCookie(cookie);
                return cookie;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String request) {

        SharedPreferencesUtils sp = new SharedPreferencesUtils(context);
        if (request != null) {
            sp.saveParam(MOSOA, request);
        }
        if (getCookieFinishListener != null) {
            getCookieFinishListener.onFinish(request);
        }
        super.onPostExecute(request);
    }

    public interface GetCookieFinishListener {
        public void onFinish(String cookie);
    }

}

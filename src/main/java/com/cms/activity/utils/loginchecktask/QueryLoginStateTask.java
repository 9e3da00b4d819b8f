/*
 * Asks the server in the background whether this login has been forced out, sending the stored
 * "loginId" token in a GET IQ and waiting for the matching reply. If the reply's first item has
 * logout equal to 1, its message is kept and an ACTION_TIRENT_LOGOUT broadcast carrying logout=1
 * and that message is sent from onPostExecute. Any other outcome yields false and no broadcast: no
 * connection, a timeout, an error reply, no items, or an exception.
 */
package com.cms.activity.utils.loginchecktask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.UserTirenPacket;
import com.cms.xmpp.packet.model.UserTirenInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class QueryLoginStateTask extends AsyncTask<Void, Void, Boolean> {


    private PacketCollector collector;

    /**
     * Action string that receivers must register for to learn of a forced logout.
     */
    public static final String ACTION_TIRENT_LOGOUT = "ACTION_TIRENT_LOGOUT";

    private Context context;

    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
     * former completes.
     */
    private String msg;

    public QueryLoginStateTask(Context context) {
        super();
        this.context = context;
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Intent disintent = new Intent(ACTION_TIRENT_LOGOUT);
            disintent.putExtra("logout", 1);
            disintent.putExtra("msg", msg);
            context.sendBroadcast(disintent);
        }
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {
            UserTirenPacket tirentPacket = new UserTirenPacket();
            tirentPacket.setType(IQ.IqType.GET);
            XMPPConnection conn = xm.getConnection();
            String md5LoginId = sharedPrefsUtils.getString("loginId");
            UserTirenInfo tirentInfo = new UserTirenInfo();
            tirentInfo.setToken(md5LoginId);
            tirentPacket.addItem(tirentInfo);
            collector = conn
                    .createPacketCollector(new PacketIDFilter(tirentPacket
                            .getPacketID()));

            try {
                conn.sendPacket(tirentPacket);
                // nextResult returns null on timeout, which the following null check turns into a
                // false result.
                IQ response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    tirentPacket = (UserTirenPacket) response;
                    // Only the first returned item is consulted; any further items are ignored.
                    if (tirentPacket.getItemCount() > 0) {
                        UserTirenInfo uti = tirentPacket
                                .getItems().get(0);
                        if (uti.getLogout() == 1) {
                            msg = uti.getMsg();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cancelling in finally unregisters the collector whether the wait succeeded,
                // timed out or threw.
                if (collector != null) {
                    collector.cancel();
                }
            }
        }
        return false;
    }
}

/*
 * Asks the server over XMPP for the companies linked to the current user and returns them as a
 * list. The user id is captured once in the constructor, and the request is made only when the
 * connection is both up and authenticated. The result separates three cases: a list of items, an
 * empty list when the server answers without error but has no items, and null when the request
 * could not be made, timed out, threw, or came back as an error. The reply collector is always
 * cancelled once the wait ends.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class LoadMyCompanysTask extends AsyncTask<Void, Void, List<GetCompanyInfo>> {
    private Context context;
    private MyCompanyCache myCompaniesCache;
    private int msgCount;
    private int iUserId;
    private boolean isCreateCompanyFull;
    private PacketCollector collector;

    public LoadMyCompanysTask(Context context) {
        this.context = context;
        myCompaniesCache = new MyCompanyCache(context);
        // Read at construction, so a later login change does not affect a task that has already
        // been built.
        iUserId = XmppManager.getInstance().getUserId();
    }

    public int getMsgCount() {
        return msgCount;
    }

    @Override
    protected void onPostExecute(List<GetCompanyInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    public List<GetCompanyInfo> doInBackground(Void... params) {

        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {
            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.GET);
            packet.setIsSeaHimUserId(iUserId);
            XMPPConnection conn = xm.getConnection();

            // Registered before the send so that a reply matched by packet id is caught even if it
            // arrives at once.
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

            try {
                conn.sendPacket(packet);

                // already in milliseconds
                int timeOut = SmackConfiguration.getPacketReplyTimeout();

                // Blocks this worker thread until the reply or the timeout; on timeout the
                // response is null and the method falls through to return null.
                IQ response = (IQ) collector.nextResult(timeOut);

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    packet = (CompanyGetPacket) response;
                    int count = packet.getItemCount();
                    // A count of 0 (or less) gives an empty list rather than null, so callers can
                    // tell "no companies" from "request failed".
                    if (count > 0) {
                        return packet.getItems();
                    }
                    return new ArrayList<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
        }

        // Reached when not connected or authenticated, on timeout, on an error reply, or after an
        // exception.
        return null;
    }


}

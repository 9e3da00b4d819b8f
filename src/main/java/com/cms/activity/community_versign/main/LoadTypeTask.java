/*
 * Downloads the list of subject types and caches it as an id-to-name map in shared preferences.
 * The caller sets isShangTan before executing, and doInBackground copies it into the packet's mod
 * field, sends the request and waits for the reply matched by packet ID. A result is returned only
 * when the reply is not an error, has at least one item and that item lists at least one type.
 * Otherwise null is returned and nothing is saved. The collector is kept in a field so onCancelled
 * can stop a pending wait.
 */
package com.cms.activity.community_versign.main;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SubjectTypeInfo;
import com.cms.xmpp.packet.model.SubjectTypePacket;
import com.cms.xmpp.packet.model.SubjectTypesInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadTypeTask extends AsyncTask<String, Void, SubjectTypesInfo> {

    PacketCollector collector = null;
    Context context;
    /**
     * Left at 0 unless the caller assigns it before execute.
     */
    public int isShangTan;

    public LoadTypeTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(SubjectTypesInfo result) {

        if (result != null) {
            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
            // Insertion order follows the reply; a repeated type id keeps its first position but
            // takes the later name, e.g. (1,A),(2,B),(1,C) saves 1=C then 2=B.
            HashMap<Integer, String> type_map = new LinkedHashMap<Integer, String>();
            for (SubjectTypeInfo info : result.getRestypeInfo()) {
                type_map.put(info.getTypeid(), info.getTypename());
            }
            sp.saveDownloadInfo(type_map);
        }
        super.onPostExecute(result);
    }

    protected void onCancelled() {
        if (collector != null)
            collector.cancel();
        super.onCancelled();
    }

    @Override
    protected SubjectTypesInfo doInBackground(String... params) {
        XmppManager xmpp = XmppManager.getInstance();
        XmppManager.XmppParams xp = new XmppManager.XmppParams();
        xmpp.xmppPreExecute(xp);

        // Returns before any collector exists, so onCancelled has nothing to stop in this case.
        if (!xmpp.isConnected() || !xmpp.isAuthenticated()) return null;
        XMPPConnection connection = xmpp.getConnection();
        IQ response = null;

        SubjectTypePacket packet = new SubjectTypePacket();
        packet.mod = isShangTan;
        SubjectTypesInfo item = new SubjectTypesInfo();
        packet.addItem(item);

        try {
            this.collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            connection.sendPacket(packet);
            response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (collector != null)
                collector.cancel();
        }

        if (response != null && response.getType() != IQ.IqType.ERROR) {
            SubjectTypePacket userPacket = (SubjectTypePacket) response;
            if (userPacket.getItemCount() > 0) {
                SubjectTypesInfo info = userPacket.getItems().get(0);
                if (info.getRestypeInfo().size() > 0) {
                    return info;
                }
            }

        }
        return null;
    }
}

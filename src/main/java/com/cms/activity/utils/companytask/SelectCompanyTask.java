/*
 * Requests the list of companies available to a user over XMPP and reports it together with the
 * server's company limit. Callers set iUserId and rootid, and optionally the listener, before
 * executing. doInBackground sends a GET CompanyGetPacket and waits for its reply; onPostExecute
 * records the list size in preferences and calls the listener on the main thread.
 */
package com.cms.activity.utils.companytask;

import android.os.AsyncTask;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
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

public class SelectCompanyTask extends AsyncTask<Void, Void, List<GetCompanyInfo>> {

    private PacketCollector collector;
    /**
     * Stays 0 unless a non-error reply arrives.
     */
    private int limitCompanyCount;

    /**
     * Copied into the request, so it must be set before execute.
     */
    public int iUserId;
    private SharedPreferencesUtils sharedPrefsUtils;
    public int rootid;
    private OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener;

    public SelectCompanyTask() {
    }

    public OnLoadSelectCompanyFinishListener getOnLoadSelectCompanyFinishListener() {
        return onLoadSelectCompanyFinishListener;
    }

    public void setOnLoadSelectCompanyFinishListener(
            OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener) {
        this.onLoadSelectCompanyFinishListener = onLoadSelectCompanyFinishListener;
    }

    public interface OnLoadSelectCompanyFinishListener {
        void onSuccess(List<GetCompanyInfo> clubcategports, int limitCount);
    }

    @Override
    protected void onPostExecute(List<GetCompanyInfo> getCompanyInfos) {
        // A null list, meaning no connection, timeout, error reply or exception, leaves the stored
        // company_count unchanged; an empty list stores 0.
        if (getCompanyInfos != null) {
            sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
            sharedPrefsUtils.saveParam("company_count", getCompanyInfos.size());
        }
        if (onLoadSelectCompanyFinishListener != null) {
            // Called even when the list is null, so the listener has to handle null as well as an
            // empty list.
            onLoadSelectCompanyFinishListener.onSuccess(getCompanyInfos, limitCompanyCount);
        }
        super.onPostExecute(getCompanyInfos);
    }

    @Override
    protected List<GetCompanyInfo> doInBackground(Void... params) {
        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {

            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.GET);
            packet.setIsSeaHimUserId(iUserId);
            packet.setIsseacompanyinfos(rootid);

            XMPPConnection conn = xm.getConnection();
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                conn.sendPacket(packet);

                // Waits twenty times the default reply timeout; a 5000 ms default, for example,
                // allows up to 100000 ms.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 20);

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    packet = (CompanyGetPacket) response;

                    // The empty-or-not decision uses the reply's item count rather than the list
                    // size, so a count of 0 yields a new empty list.
                    int count = packet.getItemCount();
                    limitCompanyCount = packet.getLimitcompanynumber();
                    if (count > 0) {
                        return packet.getItems();
                    } else {
                        return new ArrayList<GetCompanyInfo>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
        }
        return null;
    }

}

/*
 * Fetches the list of industries offered when creating a company, through an XMPP IQ GET with
 * industryinfo set to 1. It proceeds when the session is authenticated or when connectServer
 * succeeds; the short-circuit means connectServer is only tried when not authenticated. The reply
 * matching the packet ID yields the industry list, and an error reply's message is stored in
 * errorMsg. No connection, timeout, an error reply or a missing payload all return null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.CreateOrgPacket;
import com.cms.xmpp.packet.model.SeaIndustryinfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 创建企业 加载企业行业数据
 */
public class LoadCompanyIndustryTask extends BaseSeaAsyncTask<List<SeaIndustryinfo>> {


    private Context context;

    public LoadCompanyIndustryTask(OnRequestEvent<List<SeaIndustryinfo>> onRequestEvent) {
        super(onRequestEvent);
    }

    @Override
    protected List<SeaIndustryinfo> doInBackground(Void... voids) {

        xmppManager.xmppPreExecute(xmppParams);

        // Before a login (a new number's registration) the industries are asked on a stream
        // that is only connected.
        if (xmppManager.isAuthenticated() || xmppManager.connectServer()) {

            connection = xmppManager.getConnection();

            CreateOrgPacket packet = new CreateOrgPacket();

            packet.setType(IQ.IqType.GET);

            packet.industryinfo = 1;//请求行业数据

            // Registered before sending so that the reply with this packet ID is captured.
            mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

            IQ response = null;

            try {

                connection.sendPacket(packet);

                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {

                packet = (CreateOrgPacket) response;

                if (packet.seaIndustrysInfo != null) {
                    return packet.seaIndustrysInfo.getIndustryinfos();
                }
            } else {
                if (response != null) {
                    // Only a real error reply sets errorMsg; a timeout leaves response null and
                    // skips this.
                    errorMsg = response.getError().getMessage();
                }
            }
        }

        return null;

    }
}

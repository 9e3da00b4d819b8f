/*
 * Fetches the tags attached to one seek-help record over XMPP and turns them into
 * CustomTagInfoImpl objects, which are appended to the inherited tagInfos list. The background
 * step runs loadRemoteTags. That method sends a GET IQ carrying the record id and waits on the
 * inherited collector for the reply with the same packet ID. It then flattens every tag of every
 * returned group through convertTo.
 */
package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.model.SeekHelpTagInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpTagTask extends BaseCustomTagTask {

    /**
     * Id of the seek-help record whose tags are requested; fixed at construction.
     */
    private int seekHelpId;
    public SeekHelpTagTask(int seekHelpId){
        this.seekHelpId = seekHelpId;
    }

    @Override
    protected String doInBackground(String... params) {
        // Results go into tagInfos rather than the return value, so this always returns null.
        loadRemoteTags();
        return null;
    }

    /**
     * Copies only the name and tag id; any other data on the entry is dropped.
     */
    private CustomTagInfoImpl convertTo(SeekHelpTagInfo entry) {
        CustomTagInfoImpl to = new CustomTagInfoImpl();
        to.setName(entry.getName());
        to.setId(entry.getTagId());
        return to;
    }





    @Override
    public void loadRemoteTags() {
        XmppManager xm = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        xm.xmppPreExecute(params);
        // Without an authenticated, connected session nothing is sent and tagInfos is left
        // unchanged.
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection connection = xm.getConnection();
            SeekHelpTagPacket tagPacket = new SeekHelpTagPacket();
            tagPacket.setType(IQ.IqType.GET);
            // The collector is registered before sending so that a fast reply matching the packet
            // ID cannot arrive before anything is listening for it.
            collector = connection.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
            SeekHelpTagsInfo tags=new SeekHelpTagsInfo();
            tags.setAskHelpId(seekHelpId);
            tags.setIsRead(1);
            tagPacket.addItem(tags);
            try {
                connection.sendPacket(tagPacket);
                // Blocks this background thread for up to Smack's reply timeout; nextResult yields
                // null on timeout, which the check below treats the same as an error reply.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    tagPacket = (SeekHelpTagPacket) response;
                    if (tagPacket.getItemCount() > 0) {
                        List<SeekHelpTagsInfo> items = tagPacket.getItems();
                        if (items != null) {
                            for (SeekHelpTagsInfo item : items) {
                                List<SeekHelpTagInfo> itemTag = item.getSeekHelpTags();
                                for (SeekHelpTagInfo entry : itemTag) {
                                    tagInfos.add(convertTo(entry));
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Any failure in sending, casting or reading the reply is printed and swallowed;
                // tags added before the failure stay in tagInfos.
                e.printStackTrace();
            }finally {
                // Removes the collector from the connection whether the reply arrived, timed out
                // or failed.
                if (collector != null){
                    collector.cancel();
                }
            }
        }
    }

}

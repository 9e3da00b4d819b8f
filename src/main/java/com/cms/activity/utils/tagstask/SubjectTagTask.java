/*
 * Fetches the tags of one subject over XMPP and appends them, as CustomTagInfoImpl objects, to the
 * inherited tagInfos list. loadRemoteTags runs as the background step. It picks a module type from
 * the subject list screen's static ModID and sends a GET IQ with the subject id. It then waits on
 * the inherited collector for the reply with the same packet ID and flattens each returned tag
 * group through convertTo. The task itself returns no value.
 */
package com.cms.activity.utils.tagstask;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.SubjectTagInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubjectTagTask extends BaseCustomTagTask {

    /**
     * Id of the subject whose tags are requested.
     */
    private long id;
    public SubjectTagTask(long id){
        this.id = id;
    }



    @Override
    protected String doInBackground(String... params) {
        loadRemoteTags();
        return null;
    }

    private CustomTagInfoImpl convertTo(SubjectTagInfo entry){
        CustomTagInfoImpl to = new CustomTagInfoImpl();
        to.setName(entry.getName());
        to.setId(entry.getTagId());
        return to;
    }


    @Override
    public  void loadRemoteTags(){

        XmppManager xm = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        xm.xmppPreExecute(params);
        if(xm.isAuthenticated()&&xm.isConnected()){
            XMPPConnection connection=xm.getConnection();
            // The module type comes from the static ModID of the subject list screen: 35 gives 2,
            // 29 gives 1, and any other value leaves 0. For example, a ModID of 29 builds the
            // packet with moduleType 1.
            int moduleType = 0;
            if(SubjectListActivity.ModID == 35){
                moduleType = 2 ;
            }else if(SubjectListActivity.ModID == 29){
                moduleType = 1 ;
            }
            SubjectTagPacket tagPacket=new SubjectTagPacket(moduleType);
            tagPacket.setType(IQ.IqType.GET);
            SubjectTagsInfo tags=new SubjectTagsInfo();
            tags.setSubjectid(id);
            tags.setIsRead(1);
            tagPacket.addItem(tags);

            // Created after the packet is built but before it is sent, so the filter uses the
            // final packet ID and no matching reply can be missed.
            collector = connection.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));

            try {
                connection.sendPacket(tagPacket);
                // Waits up to Smack's reply timeout; a timeout gives null and is handled like an
                // error reply.
                IQ response=(IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // The reply is expected to have been parsed into a SubjectTagPacket; any other
                    // type throws here and ends up in the catch below.
                    tagPacket = (SubjectTagPacket) response;
                    if (tagPacket.getItemCount() > 0) {
                        List<SubjectTagsInfo> items = tagPacket.getItems();
                        if (items != null) {
                            for (SubjectTagsInfo item : items) {
                                List<SubjectTagInfo> itemTag =
                                        item.getSubjecttags();
                                // Each group's tags are added in reply order, so two groups of
                                // three tags add six entries.
                                for (SubjectTagInfo entry : itemTag) {
                                    tagInfos.add(convertTo(entry));
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Failures are only printed; tags already added before the failure remain in
                // tagInfos.
                e.printStackTrace();
            } finally {
                // Releases the collector on every path once the wait is over.
                if (collector != null){
                    collector.cancel();
                }
            }
        }
    }
}

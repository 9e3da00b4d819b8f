/*
 * Loads the tags of one work task over XMPP into the inherited tagInfos list as CustomTagInfoImpl
 * objects. loadRemoteTags runs as the background step. It sends a GET TaskTagPacket carrying the
 * task id and waits on the inherited collector for the matching reply. It then copies every tag of
 * every returned group through convertTo.
 */
package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskTagTask extends BaseCustomTagTask {

    /**
     * Id of the work task whose tags are fetched.
     */
    private long taskId;
    public WorkTaskTagTask(long taskId){
        this.taskId= taskId;
    }

    @Override
    protected String doInBackground(String... params) {
        // Output lives in tagInfos; the returned value is always null.
        loadRemoteTags();
        return null;
    }

    /**
     * Keeps only the tag name and id.
     */
    private CustomTagInfoImpl convertTo(TaskTagInfo entry){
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

        // With no authenticated, connected session the method returns without sending, and
        // tagInfos keeps its previous contents.
        if(xm.isAuthenticated()&& xm.isConnected()){
            XMPPConnection connection = xm.getConnection();
            TaskTagPacket tagpacket = new TaskTagPacket();
            tagpacket.setType(IQ.IqType.GET);
            TaskTagsInfo tagsInfo =  new TaskTagsInfo();
            tagsInfo.setTaskId(taskId);
            tagsInfo.setIsRead(1);
            tagpacket.addItem(tagsInfo);


            // Registering the collector before sendPacket ensures the reply, matched by packet ID,
            // is captured even if it comes back at once.
            collector = connection.createPacketCollector(new PacketIDFilter(tagpacket.getPacketID()));
            try {
                connection.sendPacket(tagpacket);
                // Returns null after Smack's reply timeout, which skips the parsing below.
                IQ response=(IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if(response != null && response.getType() != IQ.IqType.ERROR){
                    tagpacket =(TaskTagPacket)response;
                    // An empty reply adds nothing.
                    if(tagpacket.getItemCount()>0){
                        List<TaskTagsInfo> TagsInfos = tagpacket.getItems();
                        if(TagsInfos!=null){
                            for(TaskTagsInfo Tags:TagsInfos){
                                List<TaskTagInfo> itemTag=Tags.getTaskTags();
                                // Tags from all groups are flattened into the one list in reply
                                // order.
                                for(TaskTagInfo tag:itemTag){
                                    tagInfos.add(convertTo(tag));
                                }
                            }
                        }
                    }

                }
            }catch (Exception e){
                // Errors are printed and swallowed, so callers see only the tags added before the
                // failure.
                e.printStackTrace();
            }finally{
                // Always removes the collector from the connection after the wait.
                if (collector != null){
                    collector.cancel();
                }
            }

        }

    }
}

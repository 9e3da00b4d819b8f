/*
 * Stores per-user tags for a request from an XMPP packet. When the first item's read flag is
 * positive, each tag is converted using the item's request id and the current XMPP connection's
 * user id. The tags are then written in one batch through the tag provider.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRequestTagProvider;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestTagInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class RequestTagPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestTagPacket) {
            saveRequestTag((RequestTagPacket) packet);
        }
    }
    protected void saveRequestTag(RequestTagPacket tagPacket) {
        int count = tagPacket.getItemCount();
        if (count > 0) {
            RequestTagsInfo requestTags = tagPacket.getItems().get(0);
            if(requestTags.getIsRead()>0) {
                // The user id comes from the live connection rather than from the packet, so
                // XmppManager must hold a connection when a tag packet arrives.
                XmppManager xm = XmppManager.getInstance();
                XMPPConnection conn = xm.getConnection();
                int userId = conn.getUserId();
                List<RequestTagInfoImpl> tags = new ArrayList<RequestTagInfoImpl>();
                for (RequestTagInfo entry : requestTags.getRequestTags()) {
                    tags.add(convertTo(entry, userId, requestTags.getRequestId()));
                }
                IRequestTagProvider dbProvider=DBHelper.getInstance().getProvider(IRequestTagProvider.class);
                dbProvider.updateRequestTags(tags);
            }
        }
    }

    /**
     * Copies id, name, tagId and client from the tag. userId and requestId come from the caller,
     * so every tag in a batch shares them.
     */
    private RequestTagInfoImpl convertTo(RequestTagInfo from,int userId,long requestId){
        RequestTagInfoImpl to=new RequestTagInfoImpl();
        to.setId(from.getId());
        to.setName(from.getName());
        to.setRequestId(requestId);
        to.setTagId(from.getTagId());
        to.setUserId(userId);
        to.setClient(from.getClient());
        return to;
    }
}

/*
 * Stores media records that arrive in XMPP packets. Only the first item of a RequestMediaPacket is
 * read, and only when its read flag is positive. Each media entry is then converted into a
 * database model carrying the item's request id, and the batch goes to the media provider in a
 * single update.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRequestMediaProvider;
import com.cms.db.model.RequestMediaInfoImpl;
import com.cms.xmpp.packet.RequestMediaPacket;
import com.cms.xmpp.packet.model.RequestMediaInfo;
import com.cms.xmpp.packet.model.RequestMediasInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestMediaPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestMediaPacket) {
            saveRequestMedia((RequestMediaPacket) packet);
        }
    }
    /**
     * Zero items, or a read flag of zero or less, leave the database untouched.
     */
    protected void saveRequestMedia(RequestMediaPacket mediaPacket) {
        int count = mediaPacket.getItemCount();
        if (count > 0) {
            RequestMediasInfo requestMedias = mediaPacket.getItems().get(0);
            if(requestMedias.getIsRead()>0) {
                List<RequestMediaInfoImpl> medias = new ArrayList<RequestMediaInfoImpl>();
                for (RequestMediaInfo entry : requestMedias.getRequestMedias()) {
                    medias.add(convertTo(entry, requestMedias.getRequestId()));
                }
                IRequestMediaProvider dbProvider=DBHelper.getInstance().getProvider(IRequestMediaProvider.class);
                dbProvider.updateRequestMedias(medias);
            }
        }
    }
    /**
     * Copies all fields as they are. requestId is passed in from the enclosing item, so every
     * media row in one batch points at the same request.
     */
    private RequestMediaInfoImpl convertTo(RequestMediaInfo from,long requestId){
        RequestMediaInfoImpl to=new RequestMediaInfoImpl();
        to.setCreateTime(from.getCreateTime());
        to.setId(from.getId());
        to.setMediaPath(from.getMediaPath());
        to.setMediaType(from.getMediaType());
        to.setRequestId(requestId);
        to.setTimeLength(from.getTimeLength());
        to.setUserId(from.getUserId());
        to.setFileName(from.getFileName());
        to.setFileExt(from.getFileExt());
        to.setUpdateTime(from.getUpdateTime());
        to.setClient(from.getClient());

        return to;
    }
}

/*
 * Persists attachment lists that arrive in XMPP packets into the local database. processPacket
 * passes only RequestAttachmentPacket instances to saveRequestAttachment. That method reads only
 * the first item, and only when the item's read flag is positive. It then converts each attachment
 * into a database model stamped with the item's request id and hands the whole batch to the
 * attachment provider in one update call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRequestAttachmentProvider;
import com.cms.db.model.RequestAttachmentInfoImpl;
import com.cms.xmpp.packet.RequestAttachmentPacket;
import com.cms.xmpp.packet.model.RequestAttachmentInfo;
import com.cms.xmpp.packet.model.RequestAttachmentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestAttachmentPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestAttachmentPacket) {
            saveRequestAttachment((RequestAttachmentPacket) packet);
        }
    }
    /**
     * A packet with zero items is ignored, and items after the first are never read.
     */
    protected void saveRequestAttachment(RequestAttachmentPacket attPacket) {
        int count = attPacket.getItemCount();
        if (count > 0) {
            // The first item is taken to be a RequestAttachmentsInfo; any other type throws
            // ClassCastException here.
            RequestAttachmentsInfo requestAtts = attPacket.getItems().get(0);
            // A read flag of zero or less skips the write entirely, even when attachments are
            // present.
            if(requestAtts.getIsRead()>0) {
                List<RequestAttachmentInfoImpl> atts = new ArrayList<RequestAttachmentInfoImpl>();
                for (RequestAttachmentInfo entry : requestAtts.getRequestAtts()) {
                    atts.add(convertTo(entry,requestAtts.getRequestId()));
                }
                IRequestAttachmentProvider dbProvider=DBHelper.getInstance().getProvider(IRequestAttachmentProvider.class);
                dbProvider.updateRequestAtts(atts);
            }
        }
    }

    /**
     * Copies the fields one to one. The request id comes from the enclosing item rather than the
     * attachment, so every attachment in one batch shares it.
     */
    private RequestAttachmentInfoImpl convertTo(RequestAttachmentInfo from,long requestId){
        RequestAttachmentInfoImpl to=new RequestAttachmentInfoImpl();
        to.setCreateTime(from.getCreateTime());
        to.setFileExt(from.getFileExt());
        to.setFileId(from.getFileId());
        to.setId(from.getId());
        to.setName(from.getName());
        to.setPath(from.getPath());
        to.setRequestId(requestId);
        to.setUserId(from.getUserId());
        to.setClient(from.getClient());
        return to;
    }

}

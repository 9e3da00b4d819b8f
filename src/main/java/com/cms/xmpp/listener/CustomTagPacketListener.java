/*
 * Replaces the locally stored custom tags with the full set sent in an incoming XMPP packet.
 * processPacket passes only CustomTagPacket instances to saveCustomTag; because that method is
 * protected, a subclass can override it.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ICustomTagProvider;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.packet.CustomTagPacket;
import com.cms.xmpp.packet.model.CustomTagInfo;
import com.cms.xmpp.packet.model.CustomTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CustomTagPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet){
        if(packet instanceof CustomTagPacket){
            saveCustomTag((CustomTagPacket)packet);
        }
    }

    protected void saveCustomTag(CustomTagPacket tagPacket){
        if(tagPacket.getItemCount() > 0){
            CustomTagsInfo customTags = tagPacket.getItems().get(0);
            // Only a positive isread value triggers the save; zero or a negative value leaves the
            // stored tags untouched.
            if(customTags.getIsread() > 0)
            {
                List<CustomTagInfoImpl> tags = new ArrayList<CustomTagInfoImpl>();
                for(CustomTagInfo entry : customTags.getCustomTags()){
                    tags.add(convertTo(entry));
                }

                // All tags are converted before the database is touched. The existing tags are
                // then deleted and the new list inserted, so an empty tag list clears the stored
                // tags.
                ICustomTagProvider dbProvider = DBHelper.getInstance().getProvider(ICustomTagProvider.class);
                dbProvider.deleteAllCustomTag();
                dbProvider.updateCustomTags(tags);
            }
        }
    }

    /**
     * Copies the id, name and client into the database model.
     */
    private CustomTagInfoImpl convertTo(CustomTagInfo from){
        CustomTagInfoImpl to = new CustomTagInfoImpl();
        to.setId(from.getId());
        to.setName(from.getName());
        to.setClient(from.getClient());
        return to;
    }
}

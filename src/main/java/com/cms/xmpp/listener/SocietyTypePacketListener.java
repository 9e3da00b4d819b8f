/*
 * Copies the society types carried by the first item of a type packet into SocietyTypeInfoImpl
 * rows and hands them to the type provider in one batch update. Only the type id, name, update
 * time and delete flag are carried over. An empty item list or an empty type list results in no
 * database call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyTypeProvider;
import com.cms.db.model.SocietyTypeInfoImpl;
import com.cms.db.provider.SocietyTypeProviderImpl;
import com.cms.xmpp.packet.SocietyTypePacket;
import com.cms.xmpp.packet.model.SocietyTypeInfo;
import com.cms.xmpp.packet.model.SocietyTypesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SocietyTypePacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof SocietyTypePacket) {
            SocietyTypePacket typePacket = (SocietyTypePacket) packet;
            List<SocietyTypesInfo> societyTypesList = typePacket.getItems();
            // An empty item list stops here. Only item 0 is read below, and any further items are
            // ignored.
            if(societyTypesList.size() == 0) {
                return;
            }
            SocietyTypesInfo societyTypes = societyTypesList.get(0);
            ArrayList<SocietyTypeInfo> typeInfoList = (ArrayList<SocietyTypeInfo>) societyTypes.getTypes();
                
            // 重新封装数据为数据库能够识别的类型
            ArrayList<SocietyTypeInfoImpl> typeInfoImplList = new ArrayList<SocietyTypeInfoImpl>();
            for (SocietyTypeInfo societyTypeInfo : typeInfoList) {
                SocietyTypeInfoImpl typeInfo = new SocietyTypeInfoImpl();
                typeInfo.setTypeid(societyTypeInfo.getTypeid());
                typeInfo.setTypename(societyTypeInfo.getTypename());
                typeInfo.setUpdatetime(societyTypeInfo.getUpdatetime());
                // Types flagged as deleted are not filtered out; they go into the batch with their
                // isdel value.
                typeInfo.setIsdel(societyTypeInfo.getIsdel());
                
                typeInfoImplList.add(typeInfo);
            }
                
            // This is skipped when the packet held no types, so no provider is fetched for an
            // empty batch.
            if(typeInfoImplList.size() != 0) {
                SocietyTypeProviderImpl societyProvider =
                    (SocietyTypeProviderImpl) DBHelper.getInstance().getProvider(ISocietyTypeProvider.class);
                // 批量更新数据库
                societyProvider.updateSocietyType(typeInfoImplList);
            }
        }
    }
}

/*
 * Stores the group list carried by a group packet. saveGroup takes the groups of the first packet
 * item. It upserts the groups not flagged deleted and removes by id those with isDel equal to 1,
 * using one provider for both.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpNeedGroupImpl;
import com.cms.db.provider.CorpNeedGroupProviderImpl;
import com.cms.xmpp.packet.CorpNeedGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 激活企业品牌时所需要的分组列表
 * 
 */
public class CorpNeedGroupPacketListener implements PacketListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof CorpNeedGroupPacket) {
            saveGroup((CorpNeedGroupPacket) packet);
        }
    }

    /**
     * The method is protected rather than private, so subclasses can reuse or override this save
     * step. It does nothing when the packet has no items or the first item has no groups.
     */
    protected void saveGroup(CorpNeedGroupPacket groupPacket) {
        if (groupPacket.getItemCount() > 0) {
            ForumGroupsInfo groups = groupPacket.getItems().get(0);
            List<ForumGroupInfo> gs = groups.getGroupInfos();
            if (gs.size() > 0) {
                List<CorpNeedGroupImpl> groupList = new ArrayList<CorpNeedGroupImpl>();
                List<Integer> delIds = new ArrayList<Integer>();
                for (ForumGroupInfo entry : gs) {
                    // Example: groups with ids 1 (isDel 0) and 2 (isDel 1) give a groupList
                    // holding group 1 and delIds holding [2].
                    if (entry.getIsDel() == 1) {
                        delIds.add(entry.getGroupId());
                        continue;
                    }
                    groupList.add(convertTo(entry));
                }
                CorpNeedGroupProviderImpl groupProvider = new CorpNeedGroupProviderImpl();
                if (groupList.size() > 0) {
                    // Upserts are written first and deletes second. Each call is skipped when its
                    // list is empty.
                    groupProvider.updateGroups(groupList);
                }
                if (delIds.size() > 0) {
                    int[] delGroupIds = convertTo(delIds);
                    groupProvider.deleteGroups(delGroupIds);
                }
            }
        }
    }

    private CorpNeedGroupImpl convertTo(ForumGroupInfo from) {
        CorpNeedGroupImpl to = new CorpNeedGroupImpl();
        to.setGroupId(from.getGroupId());
        to.setGroupName(from.getGroupName());
        to.setIsdel(from.getIsDel());
        to.setSort(from.getSort());
        to.setUpdatetime(from.getUpdateTime());
        return to;
    }

    /**
     * Copies the boxed ids into a new int array of the same length and order.
     */
    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }

}

/*
 * Stores the forum section list carried by a section packet. saveSections reads the sections of
 * the first packet item. It upserts those not flagged deleted through one provider, then deletes
 * the flagged ones by forum id.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.provider.CorpNeedSectionProviderImpl;
import com.cms.xmpp.packet.CorpNeedSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 激活企业品牌时所需要的版块
 * 
 * 
 */
public class CorpNeedSectionPacketListener implements PacketListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof CorpNeedSectionPacket) {
            saveSections((CorpNeedSectionPacket) packet);
        }
    }

    private void saveSections(CorpNeedSectionPacket packet) {

        // Nothing happens when the packet has no items or the first item has no sections.
        if (packet.getItemCount() > 0) {
            ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
            List<ForumSectionInfo> gs = sectionsInfo.getForumSectionInfos();
            if (gs.size() > 0) {
                List<CorpNeedSectionImpl> sectionList = new ArrayList<CorpNeedSectionImpl>();
                List<Integer> delIds = new ArrayList<Integer>();
                for (ForumSectionInfo entry : gs) {
                    // Sections are keyed by forum id, and a section with isDel 1 sends only that
                    // id to the delete list. For example, forum ids 3 (isDel 0) and 5 (isDel 1)
                    // give one upserted section and a delete array of {5}.
                    if (entry.getIsDel() == 1) {
                        delIds.add(entry.getForumId());
                        continue;
                    }
                    sectionList.add(convertTo(entry));
                }
                CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
                // Upserts come before deletes, and each call is skipped when its list is empty.
                if (sectionList.size() > 0) {
                    sectionProvider.updateForumSections(sectionList);
                }
                if (delIds.size() > 0) {
                    int[] delGroupIds = convertTo(delIds);
                    sectionProvider.deleteForumSection(delGroupIds);
                }
            }
        }
    }

    /**
     * Copies each section field into the database model one to one, including the post and thread
     * counts, moderators, group id and sort order.
     */
    private CorpNeedSectionImpl convertTo(ForumSectionInfo from) {
    	CorpNeedSectionImpl to = new CorpNeedSectionImpl();
        to.setAllPostNum(from.getAllPostNum());
        to.setAllThreadNum(from.getAllThreadNum());
        to.setForumDescription(from.getForumDescription());
        to.setForumId(from.getForumId());
        to.setForumModerators(from.getForumModerators());
        to.setForumModeratorNames(from.getForummoderatornames());
        to.setForumName(from.getForumName());
        to.setForumPic(from.getForumPic());
        to.setGroupId(from.getGroupId());
        to.setIsDel(from.getIsDel());
        to.setSort(from.getSort());
        to.setTodayNum(from.getTodayNum());
        to.setUpdateTime(from.getUpdateTime());
        return to;
    }

    /**
     * Copies the boxed ids, in order, into an int array sized to the list.
     */
    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }
}

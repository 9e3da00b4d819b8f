/*
 * Assembles the list of recent chat entries for display. Builder.build first syncs with the XMPP
 * server through a request-reply packet exchange. It then reads the local history table and
 * appends one ChatLastHistoryItem per stored row. The PacketCollector from the sync is kept on the
 * result so cancel() can stop a pending wait.
 */
package com.cms.activity.tasks;

import android.content.Context;

import com.cms.adapter.ChatLastHistoryAdapter.ChatLastHistoryItem;
import com.cms.common.UnSendMsgUtils;
import com.cms.db.DbResult;
import com.cms.db.model.ChatLastHistoryInfo;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatLastHistoryPacket;
import com.cms.xmpp.packet.ChatMessageReceivePacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 最近联系人缓存.
 */
public class ChatLastHistoryItems {
    /**
     * Filled only by Builder.buildFromLocal; getItems returns this same list object.
     */
    private List<ChatLastHistoryItem> historys = new ArrayList<ChatLastHistoryItem>();

    /**
     * Instances are created only through Builder.
     */
    private ChatLastHistoryItems() {
    }

    private PacketCollector collector;

    public void cancel() {
        if (collector != null)
            collector.cancel();
    }

    public List<ChatLastHistoryItem> getItems() {
        return historys;
    }

    public static class Builder {
        private Context context;
        private ChatLastHistoryItems items;
        public boolean isAutoConnectNet = true;     //是否自动连接xmpp
        /**
         * Copied unchanged onto the outgoing history packet.
         */
        public int isloadUnreadMsgCount;

        public Builder(Context context) {
            this.context = context;
            items = new ChatLastHistoryItems();
        }

        /**
         * The server step runs before the local read, and both work on the single items instance,
         * so calling build or buildFromLocal again appends every stored row a second time.
         */
        public ChatLastHistoryItems build() {
            buildFromServer();
            buildFromLocal();
            return items;
        }

        public ChatLastHistoryItems buildFromLocal() {
            ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
            DbResult<ChatLastHistoryInfo> groups = chatLastHistoryProvider.getChatLastHistories();
            for (ChatLastHistoryInfo history : groups.getList()) {
                ChatLastHistoryItem item = new ChatLastHistoryItem();
                item.setEventCount(history.getUnreadCount());
                item.setHistoryId(history.getHistoryId());
                item.setHistoryName(history.getHistoryName());
                // Group and single chats pass different type codes so UnSendMsgUtils can put an
                // unsent draft in place of the stored last message.
                item.setLastMessage(UnSendMsgUtils.getUnSendMsg(context, history.isGroup() ? "4" : "3", history.getHistoryId() + "", history.getLastMessage()));
                item.setLastTime(history.getLastTime());
                // Type 1 marks a group, 0 a single chat.
                item.setType(history.isGroup() ? 1 : 0);
                item.setHistoryIconPath(history.getHistoryIcon());
                item.setSex(history.getHimSex());
                item.setGroup(history.isGroup());
                items.historys.add(item);
            }
            return items;
        }

        private ChatLastHistoryItems buildFromServer() {
            ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
            // 从xmpp服务端同步最近联系人信息
            XmppManager xm = XmppManager.getInstance();
            // When enabled, XmppManager is asked to connect first; without a connected,
            // authenticated session the whole server step is skipped.
            if (isAutoConnectNet) {
                xm.xmppPreExecute(new XmppManager.XmppParams());
            }
            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection connection = xm.getConnection();
                ChatLastHistoryPacket packet = new ChatLastHistoryPacket();
                packet.setUserId(XmppManager.getInstance().getUserId());
                // Sends the largest history id and latest group update time held locally.
                packet.setMessageId(chatLastHistoryProvider.getMaxChatLastHistoryId());
                packet.setGroupTime(chatLastHistoryProvider.getMaxChatGroupUpdateTime());
                packet.isloadUnreadMsgCount = isloadUnreadMsgCount;
                // The collector, filtered on this packet's id, is created before sending so the
                // reply cannot arrive unseen.
                items.collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                try {
                    connection.sendPacket(packet);
                    // Blocks up to Smack's reply timeout; null means no reply came in time.
                    packet = (ChatLastHistoryPacket) items.collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (packet != null && packet.getType() != IQ.IqType.ERROR) {
                        // Example: reply ids 5, 9 and 7 give startId 5 and endId 9, and a receive
                        // packet covering that range is sent; an empty reply leaves both sentinels
                        // unchanged, so none is sent.
                        long startId = Long.MAX_VALUE;
                        long endId = Long.MIN_VALUE;
                        for (com.cms.xmpp.packet.model.ChatLastHistoryInfo info : packet.getHistorys()) {
                            startId = Math.min(startId, info.getId());
                            endId = Math.max(endId, info.getId());
                        }
                        if (startId != Long.MAX_VALUE && endId != Long.MIN_VALUE) {
                            ChatMessageReceivePacket receivePacket = new ChatMessageReceivePacket(xm.getUserId());
                            receivePacket.setStartId(startId);
                            receivePacket.setEndId(endId);
                            connection.sendPacket(receivePacket);
                        }
                        if (packet.getGroups().size() > 0) {

                        }
                        if (packet.getHistorys().size() > 0) {

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelled once the exchange ends, whether it succeeded or threw.
                    items.collector.cancel();
                }
            }

            return items;
        }
    }
}

/*
 * Fetches the recent sea-chat conversation list from the server with an XMPP IQ GET request and
 * keeps a local copy in ChatLastedHistoryCache. When isFirstLoad is set and the cache holds
 * entries, doInBackground returns them without touching the network. Otherwise it prepares the
 * connection, sends the request, waits for the reply with the same packet ID, caches the returned
 * messages and returns them. With no authenticated connection, or an error or timed-out reply, it
 * returns the cached list instead. An exception while sending or waiting, or a reply without a
 * payload, ends in null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载海聊中最近联系人的历史会话
 */
public class LoadChatLastHistoryTask extends BaseSeaAsyncTask<List<SeaChatMessageInfo>> {

    private ChatLastedHistoryCache chatLastedHistoryCache = null;

    //为true时优先返回本地缓存的数据
    public boolean isFirstLoad  = false;

    private Context context = null;

    public LoadChatLastHistoryTask(Context context,
            OnRequestEvent<List<SeaChatMessageInfo>> onRequestListener) {
        super(onRequestListener);
        this.context = context;
        chatLastedHistoryCache = new ChatLastedHistoryCache(context);
    }

    @Override
    protected List<SeaChatMessageInfo> doInBackground(Void... params) {

        List<SeaChatMessageInfo> infos = null;

        // Only a non-empty cache short-circuits; a null or empty cache still goes on to ask the
        // server.
        if (isFirstLoad) {
			ArrayList<SeaChatMessageInfo> list = chatLastedHistoryCache.get();

			if (list != null && list.size() > 0) {

				infos = list;

				return infos;
			}
        }

        xmppManager.xmppPreExecute(xmppParams);

        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {

            connection = xmppManager.getConnection();

            SeaChatMessagePacket packet = new SeaChatMessagePacket();

            packet.setType(IQ.IqType.GET);

            SeaChatMessagesInfo msgInfos = new SeaChatMessagesInfo();

            //是海聊的历史记录
            msgInfos.isseanews = 1;

            packet.seaChatMessagesInfo = msgInfos;

            // The collector is created before sending so that the reply carrying this packet ID is
            // captured even if it arrives at once.
            mCollector = connection.createPacketCollector(
                    new PacketIDFilter(packet.getPacketID()));

            try {

                connection.sendPacket(packet);

                IQ response = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());

                if (response != null && response.getType() != IQ.IqType.ERROR) {

                    packet = (SeaChatMessagePacket) response;

                    SeaChatMessagesInfo finfos = packet.seaChatMessagesInfo;

                    if (finfos != null) {
                        // Storing the server list here lets later offline, error or timeout loads
                        // fall back to it.
                        chatLastedHistoryCache.put((ArrayList<SeaChatMessageInfo>) finfos.chatMsgs);
                    }
                    if (finfos != null) {
                        return finfos.chatMsgs;
                    }
                } else {
                    // A null response means the reply timed out; both timeout and an error reply
                    // fall back to the cached list.
                    return chatLastedHistoryCache.get();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cancelling in finally removes the collector from the connection whether the
                // reply arrived, timed out or an exception was thrown.
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
        } else {
            return chatLastedHistoryCache.get();
        }

        return null;
    }

}

/*
 * Loads the address book for display, either from ChatPhoneBookCache or from the server. A cached
 * list is returned at once only when cache loading is enabled, no pull type is set and the cache
 * is non-empty. Otherwise an XMPP GET is sent. On a good reply, the stored friends are cleared,
 * the packet is processed by SeaFriendPacketListener, and a display list is built with starred
 * friends in a section ahead of all contacts, then written back to the cache. A missing
 * connection, a timeout or an error reply yields null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.listener.SeaFriendPacketListener;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 通讯录异步请求任务
 */
@Deprecated
public class LoadFriendPhoneBookTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>> {

    private Context mContext;
    /**
     * Used both for the fast path and for the write-back, so the next cached load sees the latest
     * server list.
     */
    private ChatPhoneBookCache chatPhoneBookCache;
    /**
     * False by default, so the cache is bypassed unless setLoadCache(true) is called.
     */
    private boolean isLoadCache;
    //Pullup获取下拉者
    private String pullType;

    public LoadFriendPhoneBookTask(Context context, OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
        super(onRequestListener);
        chatPhoneBookCache = new ChatPhoneBookCache(context);
    }

    public void setLoadCache(boolean isLoadCache) {
        this.isLoadCache = isLoadCache;
    }

    /**
     * Any non-null value forces a server request, even when cache loading is on.
     */
    public void setPullType(String pullType) {
        this.pullType = pullType;
    }

    /**
     * Cancels the collector when the task is cancelled, in addition to the cancel in the finally
     * block of doInBackground.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (mCollector != null) {
            mCollector.cancel();
        }
    }

    @Override
    public List<SeaFirendInfoImpl> doInBackground(Void... params) {
        if(isLoadCache && pullType == null){
            ArrayList<SeaFirendInfoImpl> datas = chatPhoneBookCache.get();
            // An empty or missing cache falls through to the network request.
            if(datas != null && datas.size()>0){
                return datas;
            }
        }

        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);

            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.GET);
            mCollector = connection.createPacketCollector(new PacketIDFilter(
                    friedsPacket.getPacketID()));

            IQ response = null;

            try {
                connection.sendPacket(friedsPacket);
                response = (IQ) mCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {
                //先删除所有数据 (only once the reply has come; its listener has stored the friends
                // already, so they are stored again)
                provider.deleteAllFriendUsers();
                new SeaFriendPacketListener().processPacket(response);
                List<SeaFirendInfoImpl> list = new ArrayList<>();
                SeaFriendsInfo finfos = ((SeaFriedsPacket) response).getSeaFriendsInfo();
                // A missing or empty friend list returns an empty list and leaves the cache as it
                // was.
                if (finfos != null && finfos.getFriends().size() > 0) {
                    List<SeaFirendInfoImpl> clist = new ArrayList<>();
                    List<SeaFirendInfoImpl> slist = new ArrayList<>();

                    List<SeaFriendInfo> users = finfos.getFriends();
                    for (SeaFriendInfo entry : users) {
                        // Friends in state 3 are left out of both the full list and the starred
                        // list.
                        if(entry.getFriendstate() == 3)
                            continue;
                        // Every listed entry is marked as a friend before conversion, so the
                        // converted objects carry that flag.
                        entry.setIsyourfrienduser(1);
                        SeaFriendPacketListener packListener = new SeaFriendPacketListener();
                        SeaFirendInfoImpl user = new SeaFirendInfoImpl();
                        packListener.convertTo(entry,user);
                        clist.add(user);
                        // A star value of 2 with a positive friend id adds a second, separate copy
                        // flagged isTop, so a starred friend appears twice: once at the top and
                        // once in the full list.
                        if(entry.getIsstar() == 2) {
                            if(entry.getFriendid() > 0) {
                                SeaFirendInfoImpl suser = new SeaFirendInfoImpl();
                                packListener.convertTo(entry, suser);
                                suser.isTop = 1;
                                slist.add(suser);
                            }
                        }
                    }
                    if(slist.size()>0) {
                        // A blank entry with viewType 3 is inserted only when at least one starred
                        // friend exists, heading that section.
                        SeaFirendInfoImpl info = new SeaFirendInfoImpl();
                        info.viewType = 3;
                        list.add(info);
                    }
                    // Final order is the optional header, then the starred copies, then all
                    // friends. For example, friends A and starred B give [header, B(top), A, B].
                    list.addAll(slist);
                    list.addAll(clist);
                    // The raw cast stores the same ordered list, header included, so a cached load
                    // returns it already in display form.
                    chatPhoneBookCache.put((ArrayList)list);
                }
                return list;
            } else if (response != null) {
                errorMsg = response.getError().getMessage();
            }
        }
        return null;
    }

}

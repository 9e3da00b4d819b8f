/*
 * Caches one SeaFriendUserInfo in an ACache named seauserinfo, plus the current XMPP user id, plus
 * .dat. The user id is read once at construction, so an instance keeps using that user's file
 * afterwards. For example, user 7 gives seauserinfo7.dat, used as both the file name and the key.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.File;

public class SeaUserInfoCache {

    private String fileName = "seauserinfo";
    private ACache aCache;

    public SeaUserInfoCache(Context context) {
        AttLocalPath.init(context);
        int userId = XmppManager.getInstance().getUserId();
        fileName = fileName +userId+".dat";
        String cachePath = AttLocalPath.localRecordPath+fileName;
        File f = new File(cachePath);
        aCache = ACache.get(f);
    }

    public void put(SeaFriendUserInfo seaFriendUserInfo) {
        aCache.put(fileName,seaFriendUserInfo);
    }

    /**
     * The stored object is cast to SeaFriendUserInfo without a type check.
     */
    public SeaFriendUserInfo get() {
        return (SeaFriendUserInfo) aCache.getAsObject(fileName);
    }
}

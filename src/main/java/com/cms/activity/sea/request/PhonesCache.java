/*
 * Caches a list of SeaFriendAddressInfo in an ACache. Both the cache file and the key are built
 * from phoneslasted, the user id, the stored host and .dat, so each user and server pair gets its
 * own entry.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.io.File;
import java.util.ArrayList;

public class PhonesCache {

    private String fileName = "phoneslasted";
    private ACache aCache;
    private int userId;
    private SharedPreferencesUtils sharedPrefsUtils;

    public PhonesCache(Context context,int userId) {
        this.userId  = userId;
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        // The host comes from the preferences key HOST, with the second argument used when it is
        // unset. For example, userId 12 with host h gives the name phoneslasted12h.dat.
        String strHostAddress = sharedPrefsUtils.getParam("HOST","server.example");
        // fileName is changed once here and then serves as both the file name and the cache key.
        fileName = fileName +userId+strHostAddress+".dat";
        AttLocalPath.init(context);
        String cachePath = AttLocalPath.localRecordPath+fileName;
        File f = new File(cachePath);
        aCache = ACache.get(f);
    }

    public void put(ArrayList<SeaFriendAddressInfo> companyInfos) {
        aCache.put(fileName,companyInfos);
    }

    public ArrayList<SeaFriendAddressInfo> get() {
        return (ArrayList<SeaFriendAddressInfo>) aCache.getAsObject(fileName);
    }
}

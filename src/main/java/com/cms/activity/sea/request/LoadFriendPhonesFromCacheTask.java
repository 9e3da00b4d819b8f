/*
 * Returns the cached phone contacts for the current user, prefixed by one entry with viewType 1,
 * without any network request; a missing cache yields just that entry.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class LoadFriendPhonesFromCacheTask extends BaseSeaAsyncTask<List<SeaFriendAddressInfo>> {

    private PhonesCache phonesCache;
    private Context context;
    /**
     * Field initializers run before the constructor body, so the cache is keyed by the user id
     * current when the task is created.
     */
    private int iUserId = XmppManager.getInstance().getUserId();


    public LoadFriendPhonesFromCacheTask(Context context, OnRequestEvent<List<SeaFriendAddressInfo>> onRequestListener) {
        super(onRequestListener);
        phonesCache = new PhonesCache(context, iUserId);
    }

    @Override
    protected List<SeaFriendAddressInfo> doInBackground(Void... params) {
        List<SeaFriendAddressInfo> allList = new ArrayList<>();
        SeaFriendAddressInfo infoHead = new SeaFriendAddressInfo();
        infoHead.viewType = 1;
        allList.add(infoHead);
        // Only a null cache result is skipped; an empty list adds nothing after the header.
        ArrayList<SeaFriendAddressInfo> list = phonesCache.get();
        if (list != null)
            allList.addAll(list);
        return allList;
    }
}

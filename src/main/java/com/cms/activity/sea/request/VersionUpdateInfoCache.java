/*
 * Stores and reads back one JSON string per user through an ACache backed by a file under
 * AttLocalPath.localRecordPath. The file name is "versionupdateinfo" plus the user id plus ".dat",
 * and it also serves as the cache key. For example, user 7 gives "versionupdateinfo7.dat". put and
 * get are synchronized, so calls on one instance do not interleave.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.XmppManager;

import java.io.File;

/**
 * 最新信息缓存
 */
public class VersionUpdateInfoCache {
    private ACache aCache;
    private String fileName="versionupdateinfo";

    public VersionUpdateInfoCache(Context context) {
        // AttLocalPath is initialised first because localRecordPath is read two lines below.
        AttLocalPath.init(context);
        // The user id is read once, so this instance stays bound to the user who was logged in
        // when it was constructed.
        int userId=XmppManager.getInstance().getUserId();
        fileName= fileName+userId + ".dat";
        String filePath=AttLocalPath.localRecordPath + fileName;
        File file=new File(filePath);
        this.aCache = ACache.get(file);
    }

    /**
     * 保存缓存数据
     */
    public synchronized void put(String jsonString) {

        this.aCache.put(fileName, jsonString);
    }

    public synchronized String get() {
        return this.aCache.getAsString(fileName);
    }

}

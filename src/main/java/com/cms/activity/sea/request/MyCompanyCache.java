/*
 * Stores and reads the company list as one serialized object in an ACache. The cache is created at
 * the record path plus the fixed name companylasted.dat and keyed by that same name. The name has
 * no user part, so every instance reads and writes the same entry.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.io.File;
import java.util.ArrayList;

public class MyCompanyCache {

    private String fileName = "companylasted.dat";
    private ACache aCache;

    public MyCompanyCache(Context context) {
        AttLocalPath.init(context);
        String cachePath = AttLocalPath.localRecordPath+fileName;
        File f = new File(cachePath);
        aCache = ACache.get(f);
    }

    public void put(ArrayList<GetCompanyInfo> companyInfos) {
        aCache.put(fileName,companyInfos);
    }

    /**
     * The object is cast without a type check to a GetCompanyInfo list.
     */
    public ArrayList<GetCompanyInfo> get() {
        return (ArrayList<GetCompanyInfo>) aCache.getAsObject(fileName);
    }
}

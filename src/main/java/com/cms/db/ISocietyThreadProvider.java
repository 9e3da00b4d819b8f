/*
 * Declares storage for society threads (SocietyThreadInfoImpl): paging before a time, a max-time
 * query, batch saves and a single lookup.
 */
package com.cms.db;

import com.cms.db.model.SocietyThreadInfoImpl;

import java.util.ArrayList;

/**
 * Description:帖子的接口
 */
public interface ISocietyThreadProvider {

    DbResult<SocietyThreadInfoImpl> getSocietyThreadBeforTime(int currentCommunity, String time, int count);

    DbResult<SocietyThreadInfoImpl> getMaxTime(int id);

    int updateSocietyThread(ArrayList<SocietyThreadInfoImpl> si);

    /**
     * Takes a long, unlike the int ids elsewhere here, and returns nothing.
     */
    void updateThreadNewPostNum(long topicId);

    SocietyThreadInfoImpl getSocietyThreadInfoImpl(int id);
}

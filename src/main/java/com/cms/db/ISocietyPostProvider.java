/*
 * Declares storage for society posts (SocietyPostInfoImpl) within a thread, with time and
 * global-number bounds and paged reads.
 */
package com.cms.db;

import com.cms.db.model.SocietyPostInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * Description:帖子的接口
 */
public interface ISocietyPostProvider {

    String getMaxTime(int threadId);

    String getMinTime(int threadId);

    int getMaxGlobalNo(int threadId);

    /**
     * Takes isAuthor as an int and isDesc as a boolean, and pages by currentIndex and count.
     */
    List<SocietyPostInfoImpl> getAllSocietyPosts(int threadId, int isAuthor, boolean isDesc, int currentIndex, int count);

    int updateSocietyPost(Collection<SocietyPostInfoImpl> si);

    SocietyPostInfoImpl getSocietyPostInfoByGlobalNo(int threadId, int globalNo);

    DbResult<SocietyPostInfoImpl> getSocietyPostBeforTime(int id, String time, int count);
}

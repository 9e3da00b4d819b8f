/*
 * Declares reading, saving and a max-time query for society details (SocietyInfoImpl) by int id.
 */
package com.cms.db;

import com.cms.db.model.SocietyInfoImpl;

/**
 * Description:圈子详情
 */
public interface ISocietyDetaiProvider {

    DbResult<SocietyInfoImpl> getSociety(int id);

    int updateSocietyDetail(SocietyInfoImpl info);

    DbResult<SocietyInfoImpl> getMaxTime(int id);

}

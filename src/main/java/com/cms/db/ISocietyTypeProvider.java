/*
 * Declares saving, deleting by stcId, listing and a max-time query for society types
 * (SocietyTypeInfoImpl).
 */
package com.cms.db;

import com.cms.db.model.SocietyTypeInfoImpl;

import java.util.List;

/**
 * Description:圈子类型
 */
public interface ISocietyTypeProvider {

    int updateSocietyType(List<SocietyTypeInfoImpl> societyType);

    int deleteSocietyType(int stcId);

    DbResult<SocietyTypeInfoImpl> getAllSocietyType();

    DbResult<SocietyTypeInfoImpl> getMaxTime();
}

/*
 * Declares storage for society members (SocietyUserInfoImpl), read by id with a count or with a
 * state, and saved singly or as an ArrayList.
 */
package com.cms.db;

import com.cms.db.model.SocietyUserInfoImpl;

import java.util.ArrayList;

/**
 * 用户缓存基础service
 * Description:圈子成员
 */
public interface ISocietyUserProvider {

    DbResult<SocietyUserInfoImpl> getSocietyUser(int id, int currentCount);

    DbResult<SocietyUserInfoImpl> getSocietyUserByState(int id, int state);

    int updateSocietyUser(SocietyUserInfoImpl info);

    int updateSocietyUser(ArrayList<SocietyUserInfoImpl> info);

    DbResult<SocietyUserInfoImpl> getMaxTime(int id);

}

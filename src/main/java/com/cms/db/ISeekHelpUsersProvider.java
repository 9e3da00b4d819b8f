/*
 * Declares storage for users attached to a seek-help item (SeekHelpUserInfoImpl), with separate
 * insert and update methods for collections.
 */
package com.cms.db;

import com.cms.db.model.SeekHelpUserInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ISeekHelpUsersProvider {

    List<SeekHelpUserInfoImpl> getSeekHelpUserInfoImpls(int id);

    SeekHelpUserInfoImpl getSeekHelpUserInfoImpl(int id, int userId);

    int insertSeekHelpUsers(Collection<SeekHelpUserInfoImpl> info);

    int updateSeekHelpUserInfoImpls(Collection<SeekHelpUserInfoImpl> info);

    /**
     * This is the int overload; a Collection<Integer> argument goes to the overload below instead.
     */
    int deleteSeekHelpUserInfoImpls(int id);

    /**
     * 删除非以下的人
     *
     * @param ids
     * @return
     */
    int deleteSeekHelpUserInfoImpls(Collection<Integer> ids);
}

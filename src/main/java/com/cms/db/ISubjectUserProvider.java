/*
 * Declares storage for users linked to a subject (SubjectUserInfoImpl). A single link is addressed
 * by subject id, uid and type together.
 */
package com.cms.db;

import com.cms.db.model.SubjectUserInfoImpl;

import java.util.Collection;

public interface ISubjectUserProvider {
    boolean existsSubjectUser(long id, int uid, int type);

    SubjectUserInfoImpl getSingleSubjectUser(long id, int uid, int type);

    DbResult<SubjectUserInfoImpl> getSubjectUsers(long id);

    DbResult<SubjectUserInfoImpl> getSubjectUsersAndUserNames(long id);

    public DbResult<SubjectUserInfoImpl> getSubjectUsers(long id, int type);

    public int updateSubjectUser(SubjectUserInfoImpl info);

    int updateSubjectUsers(Collection<SubjectUserInfoImpl> info);

    int deleteSubjectUser(long id, int userId, int type);

    int deleteSubjectUsers(long id, int type);

    /**
     * Scoped to one subject id; the no-argument overload below carries no filter.
     */
    int deleteAllSubjectUser(long id);

    int deleteAllSubjectUser();
}

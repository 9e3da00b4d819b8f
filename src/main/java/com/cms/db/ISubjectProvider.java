/*
 * Declares storage for subjects (SubjectInfoImpl) keyed by long id, with a count, time bounds and
 * paging of one creator's subjects.
 */
package com.cms.db;

import com.cms.db.model.SubjectInfoImpl;

import java.util.Collection;

public interface ISubjectProvider {
    void deleteAll(long subjectId);

    boolean existsSubject(long id);

    SubjectInfoImpl getSubjectById(long id);


    int updateSubject(SubjectInfoImpl info);

    int updateSubjects(Collection<SubjectInfoImpl> info);

    int getSubjectCount();

    String getSubjectMinTime();

    String getSubjectMaxtime();

    DbResult<SubjectInfoImpl> getMySubjects(int createId, String time, int startIndex, int count);
}

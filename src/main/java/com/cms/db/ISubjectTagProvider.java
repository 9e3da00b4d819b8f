/*
 * Declares storage for subject tags (SubjectTagInfoImpl), by id or by subjectId and tagType.
 */
package com.cms.db;

import com.cms.db.model.SubjectTagInfoImpl;

import java.util.Collection;

public interface ISubjectTagProvider {
    public boolean existsRequestTag(int id);

    public SubjectTagInfoImpl getRequestTagById(int id);

    public DbResult<SubjectTagInfoImpl> getRequestTags(long subjectId, int tagType);

    public int updateRequestTag(SubjectTagInfoImpl info);

    public int updateRequestTags(Collection<SubjectTagInfoImpl> info);

    public int deleteRequestTag(int id);

    public int deleteRequestTags(int... ids);

    /**
     * Two int arguments widen into this overload ahead of the varargs delete.
     */
    public int deleteRequestTags(long subjectId, int tagType);
}

/*
 * Declares storage for subject comments (SubjectCommentInfoImpl), looked up, saved and deleted by
 * id.
 */
package com.cms.db;

import com.cms.db.model.SubjectCommentInfoImpl;

import java.util.Collection;

public interface ISubjectCommentProvider {

    boolean existsRequestComment(int id);

    SubjectCommentInfoImpl getRequestCommentById(int id);

    DbResult<SubjectCommentInfoImpl> getRequestComments(int id);

    DbResult<SubjectCommentInfoImpl> getCommentsAndUser(int id);

    String getCommentMaxTime(int subjectId);

    public int updateRequestComment(SubjectCommentInfoImpl info);

    int updateRequestComments(Collection<SubjectCommentInfoImpl> info);

    int deleteRequestComment(int id);

    int deleteRequestComments(int... ids);

    /**
     * A single int argument resolves to this fixed-arity overload before the varargs one above is
     * considered.
     */
    int deleteRequestComments(int subjectId);
}

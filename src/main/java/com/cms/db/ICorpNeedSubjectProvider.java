/*
 * Declares subject operations: lookup by thread id, single and batch updates, varargs deletes, and
 * time bounds per forum. It also declares paged and keyword listings, top subjects per forum, and
 * deleteAll.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedSubjectInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedSubjectProvider{
	CorpNeedSubjectInfoImpl getForumSubjectInfoById(int theradId);

	int updateForumSubjects(Collection<CorpNeedSubjectInfoImpl> subjects);

	int deleteForumSubjects(int... categorys);

	String getMaxTime(int forumId);

	String getMinTime(int forumId);

	List<CorpNeedSubjectInfoImpl> getAllForumSubjects( int forumId, String maxTime, String minTime, int pageNo, int pageSize);

	/**
	 * Same filters as the overload above without forumId, so the query is not limited to one
	 * forum.
	 */
	List<CorpNeedSubjectInfoImpl> getAllForumSubjects( String maxTime, String minTime, int pageNo, int pageSize);

	int updateForumSubject(CorpNeedSubjectInfoImpl subject);

	List<CorpNeedSubjectInfoImpl> queryForumSubjects(int forumId, String keyword);

	List<CorpNeedSubjectInfoImpl> getAllTopForumSubjects(int forumId);

	void deleteAll();
}

/*
 * Declares the same subject operations as ICorpNeedSubjectProvider, typed to
 * CorporateServiceSubjectInfoImpl: lookup by thread id, updates, varargs deletes, time bounds,
 * paged and keyword listings, top subjects and deleteAll.
 */
package com.cms.db;

import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorporateServiceSubjectProvider {
	CorporateServiceSubjectInfoImpl getForumSubjectInfoById(int threadId);

	int updateForumSubjects(Collection<CorporateServiceSubjectInfoImpl> subjects);

	int deleteForumSubjects(int... threadIds);

	String getMaxTime(int forumId);

	String getMinTime(int forumId);

	List<CorporateServiceSubjectInfoImpl> getAllForumSubjects(int forumId, String maxDate, String minDate, int pageNo, int pageSize);

	/**
	 * Same date and page filters as the overload above without forumId, so the query is not
	 * limited to one forum.
	 */
	List<CorporateServiceSubjectInfoImpl> getAllForumSubjects(String maxDate, String minDate, int pageNo, int pageSize);

	int updateForumSubject(CorporateServiceSubjectInfoImpl subject);

	List<CorporateServiceSubjectInfoImpl> queryForumSubjects(int forumId, String keyword);

	List<CorporateServiceSubjectInfoImpl> getAllTopForumSubjects(int forumId);

	void deleteAll();
}

/*
 * Declares section operations: add, single and batch updates, varargs deletes, time bounds,
 * keyword and group queries, and deleteAll.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedSectionImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedSectionProvider{
	long addForumSction(CorpNeedSectionImpl group);

	DbResult<CorpNeedSectionImpl> getAllForumSections();

	int updateForumSection(CorpNeedSectionImpl section);

	int updateForumSections(Collection<CorpNeedSectionImpl> sections);

	int deleteForumSection(int... categorys);

	String getMaxTime();

	String getMinTime();

	/**
	 * Unlike the no-argument overload returning DbResult, this one filters by group, time bounds
	 * and page and returns a List.
	 */
	List<CorpNeedSectionImpl> getAllForumSections(int groupId, String maxTime, String minTime, int pageNo, int pageSize);

	List<CorpNeedSectionImpl> queryAllForumSections(int groupId, String keyword);

	List<CorpNeedSectionImpl> queryGroupId(int groupId);

	void deleteAll();
}

/*
 * Declares section operations like ICorpNeedSectionProvider, typed to CorporateServiceSectionImpl,
 * with an added lookup by section id.
 */
package com.cms.db;

import com.cms.db.model.CorporateServiceSectionImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorporateServiceSectionProvider {
	CorporateServiceSectionImpl getForumSectionById(int sectionID);

	long addForumSction(CorporateServiceSectionImpl group);

	DbResult<CorporateServiceSectionImpl> getAllForumSections();

	int updateForumSection(CorporateServiceSectionImpl sectionImpl);

	int updateForumSections( Collection<CorporateServiceSectionImpl> sections);

	int deleteForumSection(int... sectionids);

	String getMaxTime();

	String getMinTime();

	/**
	 * Unlike the no-argument overload returning DbResult, this filters by group, time bounds and
	 * page and returns a List.
	 */
	List<CorporateServiceSectionImpl> getAllForumSections(int groupId, String maxTime, String minNime, int page, int pageSize);

	List<CorporateServiceSectionImpl> queryAllForumSections( int groupId, String key);

	List<CorporateServiceSectionImpl> queryGroupId(int forumId);

	void deleteAll();
}

/*
 * Declares the contract for EveryDayJoinSectionImpl records: add, update of one or many, deletion
 * by varargs ids or of all, max and min time, lookup by id, and a search by user id and keyword.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinSectionImpl;

import java.util.Collection;
import java.util.List;

public interface IEveryDayJoinSectionProvider
{

	long addForumSction(EveryDayJoinSectionImpl section);

	void deleteAll();
	
	int deleteForumSection(int... sectionId);

	String getMaxTime();

	String getMinTime();

	EveryDayJoinSectionImpl getForumSectionById(int sectionId);

	DbResult<EveryDayJoinSectionImpl> getAllForumSections();
	
	/**
	 * This getAllForumSections overload takes a type, order and orderType strings, and int start
	 * and end bounds, and returns a List instead of a DbResult.
	 */
	List<EveryDayJoinSectionImpl> getAllForumSections(int type,String order,String orderType,int start,int end);

	int updateForumSection(EveryDayJoinSectionImpl section);
	
	int updateForumSections(Collection<EveryDayJoinSectionImpl> sections);
	
	List<EveryDayJoinSectionImpl> queryAllForumSections(int userId,String keyword);
}

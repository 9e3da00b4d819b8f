/*
 * Declares the contract for ForumSectionImpl records: an add returning long, deletion of all or by
 * varargs ids, max and min time, lookup by id, reads of all sections, updates, and a search by
 * user id and keyword.
 */
package com.cms.db;

import com.cms.db.model.ForumSectionImpl;

import java.util.Collection;
import java.util.List;

public interface IForumSectionProvider
{

	long addForumSction(ForumSectionImpl section);

	void deleteAll();

	int deleteForumSection(int... sectionId);

	String getMaxTime();

	String getMinTime();

	ForumSectionImpl getForumSectionById(int sectionId);

	DbResult<ForumSectionImpl> getAllForumSections();
	
	/**
	 * This overload returns a List and takes a type, order and orderType strings, and int start
	 * and end bounds.
	 */
	List<ForumSectionImpl> getAllForumSections(int type,String order,String orderType,int start,int end);

	int updateForumSection(ForumSectionImpl section);
	
	int updateForumSections(Collection<ForumSectionImpl> sections);
	
	List<ForumSectionImpl> queryAllForumSections(int userId,String keyword);
}

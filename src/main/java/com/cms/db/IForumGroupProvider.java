/*
 * Declares the contract for ForumGroupImpl records: an add returning long, deletion of all or by
 * varargs ids, a max time, reads by id or of all, and single and collection updates.
 */
package com.cms.db;

import com.cms.db.model.ForumGroupImpl;

import java.util.Collection;

public interface IForumGroupProvider
{
	long addGroup(ForumGroupImpl group);

	void deleteAll();

	int deleteGroups(int... ids);

	String getMaxTime();

	ForumGroupImpl getGroupById(int id);

	DbResult<ForumGroupImpl> getAllGroups();

	int updateGroup(ForumGroupImpl group);

	int updateGroups(Collection<ForumGroupImpl> threadCategories);

}

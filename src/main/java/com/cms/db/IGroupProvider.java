/*
 * Declares the contract for GroupInfoImpl records under a parent id: add, updates, deletion by
 * parent plus varargs ids, lookup by id, max sort, reads of all, and max time per parent.
 */
package com.cms.db;

import com.cms.db.model.GroupInfoImpl;

import java.util.Collection;

public interface IGroupProvider
{
	long addGroup(GroupInfoImpl group);

	int updateGroup(GroupInfoImpl group);

	int updateGroups(Collection<GroupInfoImpl> groups);

	int deleteGroups(int parentId, int... ids);

	GroupInfoImpl getGroupById(int id);

	int getMaxSort(int parentId);

	DbResult<GroupInfoImpl> getAllGroups(int parentId);

	String getMaxTime(int parentId);
}

/*
 * Declares the contract for EveryDayJoinGroupImpl records: an add returning long, updates of one
 * or many, deletion by varargs ids or of all, a max time, and reads by id or of all records.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinGroupImpl;

import java.util.Collection;

public interface IEveryDayJoinGroupProvider
{
	long addGroup(EveryDayJoinGroupImpl group);

	void deleteAll();
	
	int deleteGroups(int... ids);

	String getMaxTime();

	EveryDayJoinGroupImpl getGroupById(int id);

	DbResult<EveryDayJoinGroupImpl> getAllGroups();

	int updateGroup(EveryDayJoinGroupImpl group);

	int updateGroups(Collection<EveryDayJoinGroupImpl> threadCategories);
	
}

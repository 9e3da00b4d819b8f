/*
 * Declares group operations: lookup by id, add returning a long, single and batch updates, varargs
 * deletes, a full listing as DbResult, the latest time, and deleteAll.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedGroupImpl;
import java.util.Collection;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedGroupProvider{
	CorpNeedGroupImpl getGroupById(int GroupId);

	long addGroup(CorpNeedGroupImpl group);

	int updateGroup(CorpNeedGroupImpl group);

	int updateGroups(Collection<CorpNeedGroupImpl> groups);

	int deleteGroups(int... groupIds);

	DbResult<CorpNeedGroupImpl> getAllGroups();

	String getMaxTime();

	void deleteAll();
}

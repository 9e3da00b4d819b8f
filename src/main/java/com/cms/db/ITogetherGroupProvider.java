package com.cms.db;

import com.cms.db.model.TogetherGroupImpl;

import java.util.Collection;

/**
 * Declares the group storage contract: full listing in DbResult, add returning long, bulk delete
 * by ids, single and collection updates, lookup by id, the latest time and a full delete.
 */
public interface ITogetherGroupProvider {

	public DbResult<TogetherGroupImpl> getAllGroups();

	public long addGroup(TogetherGroupImpl group);

	public int deleteGroups(int... groupIds);

	public int updateGroups(Collection<TogetherGroupImpl> groups);

	public int updateGroup(TogetherGroupImpl group);

	public TogetherGroupImpl getGroupById(int groupId);

	public String getMaxTime();

	public void deleteAll();
}

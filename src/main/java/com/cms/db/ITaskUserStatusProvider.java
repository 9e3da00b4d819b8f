/*
 * Declares the user status storage contract: add, update, lookup by id, a full listing, a record
 * count, and deletes for one owner or for all rows.
 */
package com.cms.db;

import com.cms.db.model.TaskUserStatusInfoImpl;

public interface ITaskUserStatusProvider {
	public int addUserStatus(TaskUserStatusInfoImpl userStatus);

	public int deleteUserStatus(int ownUserId);

	/**
	 * This no-argument overload takes no key, unlike deleteUserStatus(int ownUserId) above.
	 */
	public int deleteUserStatus();

	public DbResult<TaskUserStatusInfoImpl> getUserStatus();

	public TaskUserStatusInfoImpl getUserStatusById(int id);

	public int updateUserStatus(TaskUserStatusInfoImpl userStatus);

	public boolean existsUserStatus(int from);
	
	public int getRecordCount();
}

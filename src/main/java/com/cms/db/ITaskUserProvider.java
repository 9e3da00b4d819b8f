/*
 * Declares the storage contract for users attached to a task by role: deletes by user and role, by
 * roles or all at once, listings with role filters, single and collection updates, and a
 * role-aware existence check.
 */
package com.cms.db;

import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;

import java.util.Collection;

public interface ITaskUserProvider {

	public int deleteTaskUser(long projectId, int userId, TaskUserRole role);

	public int deleteTaskUsers(long projectId, TaskUserRole... roles);

	public int deleteAllTaskUser(long projectId);

	/**
	 * With no roles given, a call with projectId and an int binds here with an empty role array,
	 * while a call with projectId and one role binds to the filterRole overload below.
	 */
	public DbResult<TaskUserInfoImpl> getTaskUsers(long projectId,
			int excludedUserId, TaskUserRole... whiteRoles);

	public DbResult<TaskUserInfoImpl> getTaskUsers(long projectId,
			TaskUserRole filterRole);

	public DbResult<TaskUserInfoImpl> getTaskUsers(long projectId);

	public int updateTaskUser(TaskUserInfoImpl projectUser);

	public int updateTaskUsers(Collection<TaskUserInfoImpl> projectUsers);

	/**
	 * Existence is keyed by task, user and role together, so one user can appear under several
	 * roles.
	 */
	public boolean existsTaskUser(long projectId, int userId,
			TaskUserRole currentRole);
	
}

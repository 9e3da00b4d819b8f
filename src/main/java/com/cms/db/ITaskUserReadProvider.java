/*
 * Declares the storage contract for per-user read state of a task, keyed by the pair of projectId
 * and userId.
 */
package com.cms.db;

import com.cms.db.model.TaskUserReadInfoImpl;

public interface ITaskUserReadProvider {

	public int deleteTaskUserRead(long projectId, int userId);

	public TaskUserReadInfoImpl getTaskUserRead(long projectId, int userId);

	public int updateTaskUserRead(TaskUserReadInfoImpl projectUserRead);

	public boolean existsTaskUserRead(long projectId, int userId);

}

/*
 * Declares the task type storage contract: full and bulk deletes, delete by id, lookup by id, a
 * full listing in DbResult, single and collection updates, and an existence check.
 */
package com.cms.db;

import com.cms.db.model.TaskTypeInfoImpl;

import java.util.Collection;

public interface ITaskTypeProvider {

	public int deleteAllTaskType();

	public int deleteTaskTypes(int... pcs);

	public int deleteTaslTypeById(int ptid);

	public TaskTypeInfoImpl getTaskTypeById(int ptid);

	public DbResult<TaskTypeInfoImpl> getTaskTypes();

	public int updateTaskType(TaskTypeInfoImpl taskType);

	public int updateTaskTypes(Collection<TaskTypeInfoImpl> taskTypes);

	public boolean existsTaskType(int ptid);

}

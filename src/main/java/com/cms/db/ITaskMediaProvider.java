/*
 * Declares the task media storage contract: deletes, lookups by media id or task, single and
 * collection updates, and an existence check.
 */
package com.cms.db;

import com.cms.db.model.TaskMediaInfoImpl;

import java.util.Collection;

public interface ITaskMediaProvider {

	public int deleteTaskMedia(int tmid);

	public int deleteTaskMedias(long projectId);

	/**
	 * Overload resolution widens a single int to the long projectId form above, so one media id
	 * must be passed as an array to reach this overload; getTaskMedias behaves the same way.
	 */
	public int deleteTaskMedias(int... tmid);

	public TaskMediaInfoImpl getTaskMediaById(int tmid);

	public DbResult<TaskMediaInfoImpl> getTaskMedias(long taskId);

	public DbResult<TaskMediaInfoImpl> getTaskMedias(int... _ids);

	public int updateTaskMedia(TaskMediaInfoImpl taskMedia);

	public int updateTaskMedias(Collection<TaskMediaInfoImpl> taskMedias);
	
	public boolean existsTaskMedia(int mid);

}

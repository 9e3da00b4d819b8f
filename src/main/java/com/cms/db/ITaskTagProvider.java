/*
 * Declares the task tag storage contract: deletes by tag id or by project and tag scope, lookups,
 * single and collection updates, and an existence check.
 */
package com.cms.db;

import com.cms.db.model.TaskTagInfoImpl;

import java.util.Collection;

public interface ITaskTagProvider {

	public int deleteTaskTag(int ptid);

	/**
	 * Two int arguments bind here with the first widened to long, so deleteTaskTags(1, 2) deletes
	 * by project and scope, not tags 1 and 2.
	 */
	public int deleteTaskTags(long projectId, int tagScope);

	public int deleteTaskTags(int... pms);

	public TaskTagInfoImpl getTaskTagById(int ptid);

	public DbResult<TaskTagInfoImpl> getTaskTags(long projectId, int tagScope);

	public int updateTaskTag(TaskTagInfoImpl taskTag);

	public int updateTaskTags(Collection<TaskTagInfoImpl> projectTags);

	public boolean existsTaskTag(int ptid);

}

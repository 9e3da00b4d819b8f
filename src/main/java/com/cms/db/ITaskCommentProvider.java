/*
 * Declares the task comment storage contract: deletes by comment id or task id, lookups, single
 * and collection updates, and existence and latest-time queries, with multi-row reads wrapped in
 * DbResult.
 */
package com.cms.db;

import com.cms.db.model.TaskCommentInfoImpl;

import java.util.Collection;

public interface ITaskCommentProvider {
    
	public int deleteTaskComment(int commentId);

	public int deleteTaskComments(int taskId);

	/**
	 * A single int argument binds to the taskId overload above, so deleting one comment through
	 * this varargs form needs an explicit array.
	 */
	public int deleteTaskComments(int... commentIds);

	public TaskCommentInfoImpl getTaskCommentById(int commentId);

	public DbResult<TaskCommentInfoImpl> getTaskComments(int taskId);

	public int updateTaskComment(TaskCommentInfoImpl taskProjectComment);

	public int updateTaskComments(
			Collection<TaskCommentInfoImpl> projectComments);

	public DbResult<TaskCommentInfoImpl> getCommentsAndUser(int taskId);

	public String getCommentMaxTime(int taskId);

	public boolean existsTaskComment(int mid);

}

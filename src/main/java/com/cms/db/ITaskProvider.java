/*
 * Declares the task storage contract: paged task lists for assistor, author and executor views,
 * lists keyed by sector and by same, higher or lower level, single and collection updates, lookup
 * by id, time bounds, a count and a full delete. The list queries return DbResult, and the author
 * and executor lists take TaskStatus arrays named as white and black lists.
 */
package com.cms.db;

import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.enums.TaskReplyStatus;
import com.cms.db.model.enums.TaskStatus;

import java.util.Collection;

public interface ITaskProvider {

	/**
	 * Here taskStatus is an int and replyStatus is the TaskReplyStatus enum, the reverse of the
	 * author and executor lists, where replyStatus is an int and task status comes as TaskStatus
	 * arrays.
	 */
	public DbResult<TaskInfoImpl> getTaskListForAssistor(int pageNo,
			int taskStatus, String keyword, int pageSize, boolean ascending,
			TaskReplyStatus replyStatus);

	/**
	 * Only this list takes both a white and a black TaskStatus array; the executor list takes just
	 * the white one.
	 */
	public DbResult<TaskInfoImpl> getTaskListForAuthor(int pageNo,
			int replyStatus, String keyword, int pageSize, boolean ascending,
			TaskStatus[] whiteTaskStatus, TaskStatus[] blackTaskStatus);

	public DbResult<TaskInfoImpl> getTaskListForExecutor(
			int pageNo, int replyStatus, String keyword, int pageSize,
			boolean ascending, TaskStatus[] whiteTaskStatus);

	public DbResult<TaskInfoImpl> getTaskListForNotification(int userId);

	public int updateTask(TaskInfoImpl task);

	public int updateTasks(Collection<TaskInfoImpl> tasks);

	public TaskInfoImpl getTaskById(long taskId);

	public String getTaskMaxTime();

	public boolean existsTask(long taskId);

	public String getTaskMinTime();

	/**
	 * Unlike the level lists below, state is an int here and there is no pageNo parameter.
	 */
	public DbResult<TaskInfoImpl> getMyTaskList(int myUserId, int sectorId,
			int pageSize, String keyword, boolean canDifOrg, int state,
			String orderColumn);

	public DbResult<TaskInfoImpl> getMyTaskTopList(int sectorId, int pageSize,
			String keyword, int searchType);

	/**
	 * The same, high and low level lists share one parameter order, with state passed as a String
	 * and pageNo placed after canDifOrg, so arguments must be matched by position.
	 */
	public DbResult<TaskInfoImpl> getSameLevelTaskList(int sectorId, int pageSize,
			int currentUserId, int taskId, String state, boolean canDifOrg,
			int pageNo, String orderColumn);

	public DbResult<TaskInfoImpl> getHighLevelTaskList(int sectorId, int pageSize,
			int currentUserId, int taskId, String state, boolean canDifOrg,
			int pageNo, String orderColumn);

	public DbResult<TaskInfoImpl> getLowLevelTaskList(int sectorId, int pageSize,
			int currentUserId, int taskId, String state, boolean canDifOrg,
			int pageNo, String orderColumn);

	public void deleteAll();

	public int getTaskCount();
}

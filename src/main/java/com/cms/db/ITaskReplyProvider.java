/*
 * Declares the task reply storage contract: deletes by reply id, task id or project id, paged and
 * keyed reply reads, top and non-top reads, single and collection updates, and reply id and time
 * bounds per task. Several getTaskReplies overloads differ only in their parameters, and
 * getNoTopTaskReplies takes the same six parameters as the longest one.
 */
package com.cms.db;

import com.cms.db.model.TaskReplyInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITaskReplyProvider {

	public int deleteTaskReply(int replyId);

	/**
	 * A single int argument widens to long and binds here rather than to the varargs overload
	 * below, so deleting one reply by id needs an explicit array.
	 */
	public int deleteTaskReplies(long _tid);

	public int deleteTaskReplies(int... _mids);

	public TaskReplyInfoImpl getTaskReplyById(int replyId);

	public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int pageNo);

	public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int replyId,
			int pageSize);
	
	public DbResult<TaskReplyInfoImpl> getNoTopTaskReplies(long taskId, int replyId,
			int pageSize, int offset, boolean earlier, String keyword);
	
	public DbResult<TaskReplyInfoImpl> getTopTaskReplies(long taskId);
	
	public DbResult<TaskReplyInfoImpl> getSingleTopTaskReplies(long taskId,int offset, int pageNo);

	/**
	 * This overload takes a content string and returns a plain List rather than a DbResult.
	 */
	public List<TaskReplyInfoImpl> getTaskReplies(String subContent);
	
	public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int replyId, int pageSize, int offset, 
			   boolean earlier, String keyword);
	
	public int updateTaskReply(TaskReplyInfoImpl taskReply);

	public int updateTaskReplies(Collection<TaskReplyInfoImpl> taskReplies);

	public int getMaxReplyId(long taskId);

	public boolean existsTaskReply(int replyId);

	public String getReplyMaxTime(long taskId);

	public String getReplyMinTime(long taskId);

	/**
	 * Both ids come back in one int array, whose layout this signature does not fix.
	 */
	public int[] getMaxReplyAndCommentId(long taskId);

	public int deleteAllSameBaseIdReplies(int projectId);

	public int getMinReplyId(long taskId);

	/**
	 * Returns reply ids only, filtered by assistor, reply status and the logged-in user.
	 */
	List<Integer> getTaskReplyIdsBy(long taskId, int assistorId,
			int replyStatus, int currentLoginUserId);
}
